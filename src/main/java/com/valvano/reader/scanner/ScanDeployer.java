package com.valvano.reader.scanner;

import android.app.Activity;
import android.graphics.Bitmap;

import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Model.Enum.ErrorCode;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.UploadRequest;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.core.scanner.ScanSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.support.AppUtils;
import app.valvano.api.ApiRequester;
import app.valvano.api.AppState;

/**
 * One card scan deployment: it opens the host's scanner screen and commits what the scan read,
 * or what the host hands back through ValvanoSDK.completeScanDeployment.
 *
 * Committing uploads each captured picture that has no image reference yet (front, back and face
 * photo, under "refFrontID", "refBackID" and "refFace"), saves the card data under the onboarding
 * ID and reports, in this order: scanMetaResults (the save's answer as JSON), scanImageResults
 * (the image references), scanMetaResults (the pictures with their references), scanResults
 * (the card, the transaction ID and "SAVED"), then the landmark check when the config asks for it,
 * and last scanCompleteDeployment. A preview (the scan's end with preview OCR on) stops after the
 * uploads and reports the pictures and the card with "PREVIEW"; the host then commits. A failure
 * is reported as scanResults(null, transaction ID, "FAILED", error) and
 * scanCompleteDeployment(false, error).
 */
public class ScanDeployer {
    private static final String[] REFERENCES = {"refFrontID", "refBackID", "refFace"};
    private static final String[] PICTURES = {"Front", "Back", "Face"};

    private CardConfig cardConfig;
    private ValvanoScannerCallback callback;
    private XCardResult cardResult = new XCardResult();
    private JSONObject reference = new JSONObject();
    private Bitmap[] images = new Bitmap[3];
    private boolean previewing = false;

    public ScanDeployer(CardConfig cardConfig, ValvanoScannerCallback callback) {
        this.cardConfig = cardConfig;
        this.callback = callback;
    }

    public ScanDeployer(ValvanoScannerCallback callback) {
        this.callback = callback;
    }

    public void deploy(int retryCounter, Activity context, Class aClassName) {
        ScanSessionManager.open(cardConfig, false, retryCounter, context, aClassName);
    }

    /**
     * What the scan read: the card and its pictures, none uploaded yet. A missing picture is null.
     */
    public void setScan(XCardResult cardResult, Bitmap frontImage, Bitmap backImage, Bitmap faceImage) {
        this.cardResult = cardResult;
        this.reference = new JSONObject();
        this.images = new Bitmap[]{frontImage, backImage, faceImage};
    }

    /**
     * What the host commits: image references, the card data, and the config (a null config keeps
     * the current one).
     */
    public void setResult(JSONObject reference, XCardResult cardResult, CardConfig cardConfig, ValvanoScannerCallback callback) {
        this.reference = reference;
        this.cardResult = cardResult;
        this.cardConfig = cardConfig == null ? this.cardConfig : cardConfig;
        this.callback = callback;
    }

    public void complete(Activity context) {
        previewing = false;
        commit(context);
    }

    public void preview(Activity context) {
        previewing = true;
        commit(context);
    }

    private void commit(Activity context) {
        for (int i = 0; i < REFERENCES.length; i++) {
            if (images[i] != null && !reference.has(REFERENCES[i])) {
                upload(context, i);
                return;
            }
        }
        if (previewing) {
            report("PREVIEW");
        } else {
            save(context);
        }
    }

    /**
     * Front, back and face photo are uploaded as types 1, 2 and 3, filed under the transaction
     * and the onboarding. Each answer uploads the next picture.
     */
    private void upload(final Activity context, final int picture) {
        UploadRequest request = new UploadRequest();
        request.apiKey = AppState.getInstance(context).getString("valvano_local_api_key");
        request.imageData = AppUtils.encodeJpegBase64(images[picture], 100);
        request.type = picture + 1;
        request.reference = AppState.transactionId;
        request.onboardingId = AppState.onboardingId;
        ApiRequester.getInstance(context).createImage(request, new ApiCallback() {
            @Override
            public void onImageCreated(String refId, String url) {
                try {
                    reference.put(REFERENCES[picture], refId);
                } catch (JSONException e) {
                }
                commit(context);
            }

            @Override
            public void onError(String codeMessage) {
                fail(String.format(ErrorCode.SDK_RESPONSE_IMAGE_CREATION, PICTURES[picture]) + "|" + codeMessage);
            }
        });
    }

    /**
     * A commit without a scan and without a config (the deprecated form) saves the card as a
     * MyKad. Status 108, 110 and 111 of the save are reported as 417, 406 and 418.
     */
    private void save(final Activity context) {
        final CardConfig options = cardConfig == null ? new MyKadConfig() : cardConfig;
        ApiRequester.getInstance(context).saveData(cardResult, reference, options, AppState.onboardingId, new ApiCallback() {
            @Override
            public void onDataSaved(String refId, int status, boolean nameSimilar, boolean documentNumberSimilar, boolean frontBackNumberSimilar) {
                JSONObject meta = new JSONObject();
                try {
                    meta.put("ref_id", refId);
                    meta.put("status", status);
                    meta.put("name_similarity_status", nameSimilar);
                    meta.put("document_number_similarity_status", documentNumberSimilar);
                    meta.put("frontback_number_similarity_status", frontBackNumberSimilar);
                } catch (JSONException e) {
                }
                callback.scanMetaResults(meta);
                if (status != 200) {
                    fail(status == 111 ? ErrorCode.SERVER_RESPONSE_ID_CARD_TAMPERED : status == 110 ? ErrorCode.SERVER_RESPONSE_HOLOGRAM_MISMATCHED : ErrorCode.SERVER_RESPONSE_ID_CARD_HOLO_MISMATCHED);
                    return;
                }
                report("SAVED");
                if (options.isCheckLandmark())
                    verifyLandmark(context);
                else
                    callback.scanCompleteDeployment(true, "");
            }

            @Override
            public void onError(String codeMessage) {
                fail(ErrorCode.SDK_RESPONSE_SAVE_DATA_ERROR + "|" + codeMessage);
            }
        });
    }

    private void report(String status) {
        callback.scanImageResults(reference);
        callback.scanMetaResults(images[0], reference.optString(REFERENCES[0]), images[1], reference.optString(REFERENCES[1]),
                images[2], reference.optString(REFERENCES[2]), "");
        callback.scanResults(cardResult, AppState.transactionId, status, "");
    }

    public void fail(String codeMessage) {
        callback.scanResults(null, AppState.transactionId, "FAILED", codeMessage);
        callback.scanCompleteDeployment(false, codeMessage);
    }

    public CardConfig getCardConfig() {
        return cardConfig;
    }

    /**
     * Checks the card's gender and religion against the landmark data held for the onboarding,
     * reports the answer and completes the deployment.
     */
    public void verifyLandmark(Activity context) {
        ApiRequester.getInstance(context).uploadLandmarkV2(cardResult.mGender, cardResult.mReligion, new ApiCallback() {
            @Override
            public void onLandmarkResult(JSONObject totalLandmark) {
                callback.scanLandmarkInformation(totalLandmark);
                callback.scanCompleteDeployment(true, "");
            }

            @Override
            public void onError(String codeMessage) {
                callback.scanCompleteDeployment(false, ErrorCode.SDK_RESPONSE_LANDMARK_ERROR + "|" + codeMessage);
            }
        });
    }
}
