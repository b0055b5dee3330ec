/*
 * Records the answers of the server jobs for the SDK tests. Each SDK callback and each event of
 * the ApiCallback built by api() appends its name and arguments to calls. next() waits for an
 * entry with a given name and removes the oldest one, so repeated answers of the same name are
 * taken in turn even when different answers arrive out of order. Static helpers reset the static
 * SDK, ApiConfig and AppState settings before and after a session, apply one MODES row, and build
 * the pictures, JPEG bytes and card results that tests upload.
 */
package com.valvano.reader;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import app.support.AppUtils;
import app.valvano.api.ApiConfig;
import app.valvano.api.ApiRequester;
import app.valvano.api.AppState;

import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Callback.ValvanoGhostCallback;
import com.valvano.reader.Callback.ValvanoKBACallback;
import com.valvano.reader.Callback.ValvanoPreDeployCallback;
import com.valvano.reader.Callback.ValvanoSDKCallback;
import com.valvano.reader.Callback.ValvanoWhitelabelCallback;
import com.valvano.reader.Model.AccessRights;
import com.valvano.reader.Model.LabelResult;
import com.valvano.reader.Model.UploadRequest;
import com.valvano.reader.Model.XCardResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubs.server.SdkServer;

/**
 * Records every answer the server jobs give a host: the SDK callbacks and, through
 * api(), ApiRequester's events. Also makes the pictures the tests upload.
 */
class ServerCalls implements ValvanoSDKCallback, ValvanoPreDeployCallback, ValvanoFaceCallback, ValvanoGhostCallback,
        ValvanoKBACallback, ValvanoWhitelabelCallback {
    /** API version and encryption of each run: v2 plain, v2 encrypted, v1 (which never encrypts). */
    static final Object[][] MODES = {{2, false}, {2, true}, {1, false}, {1, true}};

    /**
     * The SDK callbacks and every ApiCallback from api() all append here, so next() sees answers
     * from both.
     */
    final List<Object[]> calls = new ArrayList<>();

    /** A new onboarding with access granted, v2 plain, no white-label callback. */
    static void freshSession(Activity host) {
        // The reset must come before grantAccess. grantAccess writes into ValvanoSDK.accessFlags,
        // so replacing accessFlags afterwards would drop the grants.
        ApiConfig.mode = 2;
        ApiConfig.encrypted = false;
        ValvanoSDK.setWhiteLabelCallback(null);
        ValvanoSDK.accessFlags = new AccessRights();
        SdkTestSupport.grantAccess(host);
        ValvanoSDK.configureOnBoardingID("", "OB-TEST", host);
        AppState.faceReference = "";
    }

    /** Stops the server and puts back the settings other tests take for granted. */
    static void endSession(SdkServer server) {
        // The server is stopped first, and then each static setting changed by freshSession or
        // mode() is put back.
        server.stop();
        ApiConfig.mode = 2;
        ApiConfig.encrypted = false;
        ApiConfig.baseUrl = "";
        ValvanoSDK.setWhiteLabelCallback(null);
        ValvanoSDK.accessFlags = new AccessRights();
        AppState.onboardingId = "";
        AppState.referenceId = "";
    }

    /**
     * Takes one MODES row. For example, {1, true} selects API version 1 and asks for encryption.
     */
    static void mode(Object[] mode) {
        ValvanoSDK.setAPIVersion((Integer) mode[0]);
        ValvanoSDK.setAPIEncrypt((Boolean) mode[1]);
    }

    /** The oldest call of that name not taken yet, once it has come (answers may cross). */
    Object[] next(String name) {
        // Idles until any entry has the name. If none comes, the message lists every recorded call
        // in full.
        assertTrue("no answer for " + name + " among " + calls.stream().map(c -> Arrays.toString(c)).collect(Collectors.toList()),
                SdkTestSupport.idleUntil(() -> calls.stream().anyMatch(c -> c[0].equals(name))));
        Object[] call = calls.stream().filter(c -> c[0].equals(name)).findFirst().get();
        // The taken entry is removed, so the next call with the same name returns the following
        // answer rather than this one again.
        calls.remove(call);
        return call;
    }

    private void add(Object... call) {
        calls.add(call);
    }

    /** Uploads a face picture and gives its image reference. */
    String upload(Activity host, Bitmap picture) {
        // The picture is sent as base64 JPEG at quality 90 with type 4. The method returns the
        // refId, which is the first argument of onImageCreated.
        UploadRequest request = new UploadRequest();
        request.imageData = AppUtils.encodeJpegBase64(picture, 90);
        request.type = 4;
        ApiRequester.getInstance(host).createImage(request, api());
        return (String) next("onImageCreated")[1];
    }

    /** A picture that differs with the seed; colour false gives its grey copy. */
    static Bitmap picture(int seed, boolean colour) {
        int[] pixels = new int[120 * 90];
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 120; x++) {
                // Each channel is taken mod 256. For example, seed 1 at x 0, y 0 gives r 40, g 70
                // and b 20, so the grey value is 130 / 3 = 43.
                int r = (x * 3 + seed * 40) % 256, g = (y * 5 + seed * 70) % 256, b = ((x + y) * 2 + seed * 20) % 256;
                int grey = (r + g + b) / 3;
                // Multiplying grey by 0x010101 copies it into the red, green and blue bytes, so 43
                // becomes 0xff2b2b2b.
                pixels[y * 120 + x] = colour ? 0xff000000 | r << 16 | g << 8 | b : 0xff000000 | grey * 0x010101;
            }
        }
        return Bitmap.createBitmap(pixels, 120, 90, Bitmap.Config.ARGB_8888);
    }

    static byte[] jpegBytes(Bitmap picture) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The front and back numbers are set to the same value, and the religion is fixed, so only the
     * number, name and gender vary between tests.
     */
    static XCardResult card(String number, String name, String gender) {
        XCardResult card = new XCardResult();
        card.mDocumentNumber = number;
        card.mBackDocumentNumber = number;
        card.mFrontName = name;
        card.mGender = gender;
        card.mReligion = "ISLAM";
        return card;
    }

    public void InitSDKStatus(boolean status, String message) {
        add("InitSDKStatus", status, message);
    }

    public void completePreDeployment(String msg, String status, String debugLog) {
        add("completePreDeployment", msg, status, debugLog);
    }

    public void faceMatchMetaResult(Bitmap faceImage, String faceMeta) {
        add("faceMatchMetaResult", faceImage, faceMeta);
    }

    public void faceMatchResult(boolean isIdentical, double scoreSimilarity, String debugLog) {
        add("faceMatchResult", isIdentical, scoreSimilarity, debugLog);
    }

    public void scanLandmarkInformation(JSONObject landmarkInformation, String status) {
        add("scanLandmarkInformation", landmarkInformation, status);
    }

    public void KBARequestStatus(JSONArray questions, String msg) {
        add("KBARequestStatus", questions, msg);
    }

    public void KBAVerificationStatus(int results, String msg) {
        add("KBAVerificationStatus", results, msg);
    }

    public void IDVerificationStatus(int statusCode, JSONObject responseJSON, String tid) {
        add("IDVerificationStatus", statusCode, responseJSON, tid);
    }

    public void ServiceOrderSequences(String msg, String[] orders) {
        add("ServiceOrderSequences", msg, orders);
    }

    public void hologramAverageUpload(double averageUploadTime) {
        add("hologramAverageUpload", averageUploadTime);
    }

    public void maxRetryReached() {
        add("maxRetryReached");
    }

    /**
     * Each call builds a new ApiCallback, but every one of them appends to this instance's calls.
     */
    ApiCallback api() {
        return new ApiCallback() {
            public void onError(String codeMessage) {
                add("onError", codeMessage);
            }

            public void onAccessToken(String accessToken, String expiredAt) {
                add("onAccessToken", accessToken, expiredAt);
            }

            public void onApiAccess(AccessRights access) {
                add("onApiAccess", access);
            }

            public void onImageCreated(String refId, String url) {
                add("onImageCreated", refId, url);
            }

            public void onFaceMatchResult(boolean identical, double confidence, String serviceReferenceId) {
                add("onFaceMatchResult", identical, confidence, serviceReferenceId);
            }

            public void onFaceSaved() {
                add("onFaceSaved");
            }

            public void onDataSaved(String refId, int status, boolean name, boolean number, boolean frontBack) {
                add("onDataSaved", refId, status, name, number, frontBack);
            }

            public void onLandmarkResult(JSONObject totalLandmark) {
                add("onLandmarkResult", totalLandmark);
            }

            // The refId, label result, skipped flag and raw response are recorded in that order
            // after the name.
            public void onHologramResult(String refId, LabelResult labelResult, boolean skipped, String rawResponse) {
                add("onHologramResult", refId, labelResult, skipped, rawResponse);
            }

            public void onMaterialResult(boolean skipped, boolean failed) {
                add("onMaterialResult", skipped, failed);
            }

            public void onVersionChecked(boolean isDocType2) {
                add("onVersionChecked", isDocType2);
            }

            public void onLivenessResult(boolean identical, double percentage, String bestFrame) {
                add("onLivenessResult", identical, percentage, bestFrame);
            }

            public void onOcrResult(String ocr) {
                add("onOcrResult", ocr);
            }

            public void onTransactionInitialised(String message) {
                add("onTransactionInitialised", message);
            }

            public void onTransactionCommitted(String serviceReferenceId) {
                add("onTransactionCommitted", serviceReferenceId);
            }
        };
    }
}
