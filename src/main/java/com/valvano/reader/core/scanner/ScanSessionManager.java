package com.valvano.reader.core.scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.microblink.entities.recognizers.DocumentRecognizer;
import com.microblink.entities.recognizers.Recognizer;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Dialog.HintDialogHelper;
import com.valvano.reader.Dialog.ProgressDialogHelper;
import com.valvano.reader.Model.Enum.ErrorCode;
import com.valvano.reader.Model.Enum.IdTypes;
import com.valvano.reader.Model.LabelResult;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.ScanConfig.SingaporeDLConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.listener.ScanStateListener;

import java.util.ArrayList;
import java.util.List;

import app.support.AppUtils;
import app.valvano.api.ApiRequester;
import app.valvano.api.AppState;

/**
 * The one scan session, shared by the card scanner (XScannerActivity) and the hologram scanner
 * (XHoloScannerActivity). A deployer prepares it with the card config before its screen opens;
 * the screen builds its recognizer view from getRecognizers(), starts the session and hands over
 * each recognized frame with the view it came from. The session walks the steps the config asks
 * for (front, back when both sides are scanned, hologram, font size), tells the screen through
 * its ScanStateListener, and gives the outcome to the deployer: the card scan to
 * AppState.scanDeployer, the hologram scan to AppState.hologramDeployer.
 */
public class ScanSessionManager {
    public static final int STEP_FRONT = 0;
    public static final int STEP_BACK = 1;
    public static final int STEP_HOLOGRAM = 2;
    public static final int STEP_FONT_SIZE = 3;

    private static CardConfig cardConfig;
    private static boolean hologramOnly;
    private static ScanStateListener scanStateListener;
    private static DocumentRecognizer documentRecognizer;
    private static RecognizerRunnerView recognizerView;
    private static final List<Integer> nextSteps = new ArrayList<>();
    private static int step = STEP_FRONT;
    private static boolean active = false;
    /**
     * Counts the sessions started, so an answer asked for by an earlier session is dropped.
     */
    private static int session = 0;
    private static String errorMessage = "";
    private static XCardResult cardResult = new XCardResult();
    private static Bitmap frontImage;
    private static Bitmap backImage;
    private static Bitmap faceImage;
    private static boolean icNumberPassed, namePassed, ghostPassed, hologramPassed;
    private static int uploads = 0;
    private static long uploadTime = 0;

    /**
     * Called by the deployers: prepares the session for the card config and starts the host's
     * screen with the attempt count as "ScanCounter". A hologram scan reads the card's front for
     * its single hologram step; a card scan takes the steps its config asks for. Every attempt
     * after the first is a rescan.
     */
    public static void open(CardConfig config, boolean hologramScan, int retryCounter, Activity context, Class aClassName) {
        cardConfig = config;
        hologramOnly = hologramScan;
        AppState.rescan = retryCounter > 1;
        Intent intent = new Intent(context, aClassName);
        intent.putExtra("ScanCounter", retryCounter);
        context.startActivity(intent);
    }

    /**
     * One document recognizer for the config's card type, named as IdTypes names it. The front
     * is read when it shows the card number and the fields the config asks for; a card scanned on
     * both sides is done when its back shows the back number.
     */
    public static Recognizer[] getRecognizers() {
        List<String> front = new ArrayList<>();
        front.add("NUMBER");
        if (cardConfig instanceof MyKadConfig) {
            MyKadConfig myKad = (MyKadConfig) cardConfig;
            addIf(front, myKad.isScanName(), "NAME");
            addIf(front, myKad.isScanAddress(), "ADDRESS");
            addIf(front, myKad.isScanReligion(), "RELIGION");
            addIf(front, myKad.isScanGender(), "GENDER");
            addIf(front, myKad.isScanCitizen(), "CITIZENSHIP");
        } else if (cardConfig instanceof SingaporeDLConfig) {
            SingaporeDLConfig licence = (SingaporeDLConfig) cardConfig;
            addIf(front, licence.isScanName(), "NAME");
            addIf(front, licence.isScanDateOfBirth(), "DATE OF BIRTH");
            addIf(front, licence.isScanDateIssued(), "DATE OF ISSUE");
            addIf(front, licence.isScanDateExpiry(), "DATE OF EXPIRY");
        } else {
            front.add("NAME");
        }
        String[] back = !hologramOnly && cardConfig.isScanFrontBack() ? new String[]{"BACK NUMBER"} : new String[0];
        documentRecognizer = new DocumentRecognizer(IdTypes.nameOf(cardConfig.getScanType()), front.toArray(new String[0]), back);
        return new Recognizer[]{documentRecognizer};
    }

    private static void addIf(List<String> labels, boolean wanted, String label) {
        if (wanted)
            labels.add(label);
    }

    public static CardConfig getScannerConfig() {
        return cardConfig;
    }

    public static void setScanStateListener(ScanStateListener listener) {
        scanStateListener = listener;
    }

    public static ScanStateListener getScanStateListener() {
        return scanStateListener;
    }

    /**
     * Starts from the first step with nothing read, resuming a view paused by an earlier session.
     * The hologram step of a card scan is left out when the hologram has already passed in this
     * onboarding.
     */
    public static void startSession() {
        session++;
        active = true;
        errorMessage = "";
        cardResult = new XCardResult();
        frontImage = null;
        backImage = null;
        faceImage = null;
        icNumberPassed = namePassed = ghostPassed = hologramPassed = false;
        uploads = 0;
        uploadTime = 0;
        documentRecognizer.reset();
        nextSteps.clear();
        if (hologramOnly) {
            nextSteps.add(STEP_HOLOGRAM);
        } else {
            nextSteps.add(STEP_FRONT);
            if (cardConfig.isScanFrontBack())
                nextSteps.add(STEP_BACK);
            if (cardConfig.isCheckHologram() && !AppState.hologramScanned)
                nextSteps.add(STEP_HOLOGRAM);
            if (cardConfig.isCheckFontSize())
                nextSteps.add(STEP_FONT_SIZE);
        }
        nextStep();
    }

    public static int getStep() {
        return step;
    }

    public static String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Begins the next step, or tells the screen that none is left. The card scanner calls it
     * when it has shown a finished step for its state delay.
     */
    public static void nextStep() {
        if (!active)
            return;
        if (nextSteps.isEmpty()) {
            scanStateListener.onScanIdle();
            return;
        }
        int begun = nextSteps.remove(0);
        step = begun;
        scanStateListener.onDetectionStarted();
        // The screen may have bypassed the step while showing it.
        if (active && step == begun)
            resumeScanning();
    }

    private static void resumeScanning() {
        // The back of the card completes what the front began; any other step reads afresh.
        if (recognizerView != null)
            recognizerView.resumeScanning(step != STEP_BACK);
        scanStateListener.onScanResumed();
    }

    /**
     * The hologram step is skipped: at once when it is the current step, otherwise when its turn
     * comes.
     */
    public static void bypassHologram() {
        nextSteps.remove(Integer.valueOf(STEP_HOLOGRAM));
        if (active && step == STEP_HOLOGRAM)
            nextStep();
    }

    /**
     * A screen hands over the frame its recognizer view has just read, with scanning paused. The
     * front and back give the card's fields and pictures; the hologram step uploads the front; the
     * font-size step reads the card number again from a close-up and passes when it is the number
     * of the front.
     */
    public static void handleRecognition(RecognizerRunnerView view) {
        recognizerView = view;
        if (!active)
            return;
        switch (step) {
            case STEP_FRONT:
                frontImage = documentRecognizer.getFullDocumentFrontImage();
                faceImage = documentRecognizer.getFaceImage();
                cardResult = readCard();
                scanStateListener.onDocumentImage(frontImage);
                scanStateListener.onFaceImage(faceImage);
                break;
            case STEP_BACK:
                backImage = documentRecognizer.getFullDocumentBackImage();
                cardResult = readCard();
                scanStateListener.onDocumentImage(backImage);
                break;
            case STEP_HOLOGRAM:
                if (hologramOnly)
                    cardResult = readCard();
                uploadHologram(documentRecognizer.getFullDocumentFrontImage());
                break;
            default:
                if (readCard().mDocumentNumber.equals(cardResult.mDocumentNumber)) {
                    scanStateListener.onScanSuccess();
                } else {
                    scanStateListener.onDocumentError();
                    resumeScanning();
                }
        }
    }

    private static XCardResult readCard() {
        XCardResult card = new XCardResult();
        card.mDocumentType = IdTypes.nameOf(cardConfig.getScanType());
        card.mDocumentNumber = documentRecognizer.getField("NUMBER");
        card.mBackDocumentNumber = documentRecognizer.getField("BACK NUMBER");
        card.mFrontName = documentRecognizer.getField("NAME");
        card.mAddress = documentRecognizer.getField("ADDRESS");
        card.mReligion = documentRecognizer.getField("RELIGION");
        // MyKad prints the gender in words; the session keeps its code (M or F).
        card.mGender = AppUtils.mapGenderCode(documentRecognizer.getField("GENDER").toLowerCase());
        card.mCitizenship = documentRecognizer.getField("CITIZENSHIP");
        card.mNationality = documentRecognizer.getField("NATIONALITY");
        card.mDateOfBirth = documentRecognizer.getField("DATE OF BIRTH");
        card.mFrontDateIssued = documentRecognizer.getField("DATE OF ISSUE");
        card.mFrontExpiry = documentRecognizer.getField("DATE OF EXPIRY");
        return card;
    }

    /**
     * The hologram frame goes to the server: the material check alone when the config asks for
     * it, the hologram check otherwise. The step passes once every label check (card number,
     * name, ghost photo and the hologram itself) has passed on some frame; a hologram swap check,
     * which gives a reference instead, and an earlier pass (skip) pass it at once.
     */
    private static void uploadHologram(Bitmap frame) {
        final int asked = session;
        final long sent = System.currentTimeMillis();
        scanStateListener.onProcessingStarted();
        ApiCallback answer = new ApiCallback() {
            @Override
            public void onHologramResult(String refId, LabelResult labelResult, boolean skipped, String rawResponse) {
                if (!answered(asked, sent))
                    return;
                if (skipped || labelResult == null || !refId.isEmpty()) {
                    passHologram(skipped ? "Hologram already verified for this onboarding." : "Hologram swap check passed.");
                    return;
                }
                if (labelResult.labelFullIcNumberPass && !icNumberPassed) {
                    icNumberPassed = true;
                    scanStateListener.onICNumberCheckPassed();
                }
                if (labelResult.labelNamePass && !namePassed) {
                    namePassed = true;
                    scanStateListener.onNameCheckPassed();
                }
                if (labelResult.labelGhostPass && !ghostPassed) {
                    ghostPassed = true;
                    scanStateListener.onGhostCheckPassed();
                }
                hologramPassed |= labelResult.overallLabelStatus;
                if (icNumberPassed && namePassed && ghostPassed && hologramPassed) {
                    passHologram("Hologram label checks passed after " + uploads + " upload(s).");
                } else {
                    scanStateListener.onProgress(25 * ((icNumberPassed ? 1 : 0) + (namePassed ? 1 : 0) + (ghostPassed ? 1 : 0) + (hologramPassed ? 1 : 0)));
                    scanStateListener.onResultPending();
                    resumeScanning();
                }
            }

            @Override
            public void onMaterialResult(boolean skipped, boolean failed) {
                if (!answered(asked, sent))
                    return;
                if (failed) {
                    scanStateListener.onResultPending();
                    resumeScanning();
                } else {
                    passHologram(skipped ? "Material already verified for this onboarding." : "Material check passed after " + uploads + " upload(s).");
                }
            }

            @Override
            public void onError(String codeMessage) {
                if (answered(asked, sent))
                    fail(codeMessage);
            }
        };
        ApiRequester requester = ApiRequester.getInstance(recognizerView.getContext());
        if (cardConfig.isCheckMaterialOnly())
            requester.uploadMaterial(frame, cardResult, cardConfig.isCheckLandmark(), AppState.rescan, cardConfig, answer);
        else
            requester.uploadHologram(frame, cardResult, cardConfig.isCheckLandmark(), AppState.rescan, cardConfig, answer);
    }

    /**
     * Counts the answered upload and its time; false when the answer belongs to an earlier
     * session.
     */
    private static boolean answered(int asked, long sent) {
        ProgressDialogHelper.dismiss();
        if (asked != session)
            return false;
        uploads++;
        uploadTime += System.currentTimeMillis() - sent;
        return true;
    }

    private static void passHologram(String debugLog) {
        AppState.hologramScanned = true;
        scanStateListener.onProgress(100);
        if (hologramOnly) {
            end();
            AppState.hologramDeployer.complete(debugLog, uploadTime / 1000.0 / uploads);
            scanStateListener.onScanSuccess();
            scanStateListener.onCloseRequested();
        } else {
            scanStateListener.onScanSuccess();
        }
    }

    /**
     * Ends the session with an error "code-message": the deployer reports it and the screen
     * shows it.
     */
    public static void fail(String codeMessage) {
        end();
        errorMessage = codeMessage;
        if (hologramOnly)
            AppState.hologramDeployer.fail(codeMessage);
        else
            AppState.scanDeployer.fail(codeMessage);
        scanStateListener.onScanError();
    }

    /**
     * The card scan is done (or the screen bypasses the steps left): what was read goes to the
     * scan deployer, which uploads and commits it, or with preview OCR on reports it for the host
     * to commit, and the screen closes. A scan without its front fails with 307.
     */
    public static void completeScannerDeployment(Activity activity) {
        end();
        HintDialogHelper.dismiss();
        if (frontImage == null) {
            fail(String.format(ErrorCode.SDK_RESPONSE_IMAGE_MISSING, "Front"));
            return;
        }
        AppState.scanDeployer.setScan(cardResult, frontImage, backImage, faceImage);
        if (AppState.previewOCR)
            AppState.scanDeployer.preview(activity);
        else
            AppState.scanDeployer.complete(activity);
        scanStateListener.onCloseRequested();
    }

    /**
     * No further frame is taken and no step begins. Answers already asked for are still
     * reported.
     */
    public static void end() {
        active = false;
    }

    public static void reset() {
        end();
    }

    /**
     * Drops the pictures the session holds.
     */
    public static void cleanUp() {
        frontImage = null;
        backImage = null;
        faceImage = null;
        if (documentRecognizer != null)
            documentRecognizer.reset();
    }

    public static void release() {
        cleanUp();
    }
}
