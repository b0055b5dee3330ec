/*
 * Gates each onboarding feature (card, direct and hologram scans, barcode, signature, face record
 * and match, ID verification and KBA) on the flags in accessFlags, then either starts the caller's
 * activity class or passes the work to ApiRequester with a handler that reports back to the
 * caller's callback. initSDK comes first: it checks for root, clears the stored AppState data,
 * sets the base URL and requests an access token. Scan and face deploys share one flow. They read
 * the attempt counter from storage, increment it, check it against a maximum when a white-label
 * callback is registered, write it back and then launch. Onboarding and transaction IDs are
 * created on demand from a random string and a timestamp. Completion methods pick up the
 * ScanDeployer kept in AppState, or create one if none exists.
 */
package com.valvano.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.scottyab.rootbeer.RootBeer;
import com.valvano.reader.Activity.XBarcodeActivity;
import com.valvano.reader.Activity.XScannerDirectActivity;
import com.valvano.reader.Activity.XSignatureActivity;
import com.valvano.reader.Activity.XFaceMatchActivity;
import com.valvano.reader.Activity.XFaceRecordActivity;
import com.valvano.reader.Activity.XHoloScannerActivity;
import com.valvano.reader.Activity.XScannerActivity;
import com.valvano.reader.Callback.ValvanoBarcodeCallback;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Callback.ValvanoGhostCallback;
import com.valvano.reader.Callback.ValvanoKBACallback;
import com.valvano.reader.Callback.ValvanoPreDeployCallback;
import com.valvano.reader.Callback.ValvanoSDKCallback;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Callback.ValvanoSignatureCallback;
import com.valvano.reader.Callback.ValvanoWhitelabelCallback;
import com.valvano.reader.Dialog.XCustomDialog;
import com.valvano.reader.Model.AnswerKBA;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.Model.UploadRequest;
import com.valvano.reader.Model.AccessRights;
import com.valvano.reader.Model.Enum.ErrorCode;
import app.support.AppUtils;
import app.valvano.api.ApiConfig;
import app.valvano.api.ApiRequester;
import app.valvano.api.AppState;
import com.valvano.reader.scanner.HologramDeployer;
import com.valvano.reader.scanner.ScanDeployer;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry point for the SDK. All state is held in static fields here and in AppState,
 * so only one onboarding flow runs at a time per process. Errors reach callbacks as "code-message"
 * strings: 400 for a wrong activity class, 401 for a feature not granted by accessFlags, and 525
 * for a rooted device.
 */
public class ValvanoSDK {

    public static int ScanningSound = R.raw.modern_data_beep;
    public static int LoadingImage = R.drawable.valvano_logo_white;
    public static boolean LOG_DETAILS = false; //Enable to view Hidden Logs;
    public static int CERT_DETAILS = -1;
    public static XCustomDialog SDKLoadingDialog = null;

    public static int HologramQuality = 50;

    /**
     * In-memory copy of the attempt count stored under "valvano_local_counter". Scan, hologram
     * and face flows all share this one counter.
     */
    static int retryCounter = 0;
    static int initialRetryLimit = 3;
    /**
     * When this is null, every deploy skips its attempt-limit check. When it is set, it receives
     * maxRetryReached once the incremented counter exceeds the relevant maximum.
     */
    public static ValvanoWhitelabelCallback whiteLabelCallback;
    /**
     * Holds the feature gates and attempt maxima. The methods shown here only read it, starting
     * from a default-constructed AccessRights.
     */
    static AccessRights accessFlags = new AccessRights();

    public static String getSDKVersion() {
        return "1.4.1";
    }

    public static void setAPIEncrypt(boolean isAPIEcrypted) {
        ApiConfig.encrypted = isAPIEcrypted;
    }

    public static void setAPIVersion(int apiVersion) {
        // Mode 2 is the only mode in which setPreviewOCR keeps a true preview flag. Mode 1 also
        // opens ID verification and KBA to callers that have scanner access alone.
        ApiConfig.mode = apiVersion;
    }

    public static void setOnBoardingID(String aOnBoardingID) {
        AppState.onboardingId = aOnBoardingID;
    }

    public static void setReferenceID(String aReferenceID) {
        AppState.referenceId = aReferenceID;
    }

    public static void configureOnBoardingID(String apiKey, String aOnBoardingID, Activity context) {
        // Resets both the stored counter and its in-memory copy, so a new onboarding gets the full
        // allowance. For example, with maxScanAttempts 3 the next scan reads 0, increments to 1
        // and passes.
        AppState.getInstance(context).putInt("valvano_local_counter", 0);
        retryCounter = 0;
        // An empty apiKey keeps the existing AppState.apiKey. A null apiKey throws on isEmpty, so
        // callers must pass a non-null string.
        AppState.apiKey = apiKey.isEmpty() ? AppState.apiKey : apiKey;
        AppState.onboardingId = aOnBoardingID;
    }

    public static void setWhiteLabelCallback(ValvanoWhitelabelCallback whiteLabelCallback) {
        ValvanoSDK.whiteLabelCallback = whiteLabelCallback;
    }

    public static boolean getPreviewOCR(){
        return AppState.previewOCR;
    }

    public static void setPreviewOCR(boolean preview){
        // Any mode other than 2 forces preview off. setAPIVersion must therefore run before this
        // call for a true value to stick.
        if(ApiConfig.mode == 2)
            AppState.previewOCR = preview;
        else
            AppState.previewOCR = false;
    }

    public static int getScanningLeftOver(){
        // Subtracts the in-memory counter, which reflects the last read or increment rather than
        // the stored value. For example, max 3 after two deploys gives 1, and the result can go
        // below zero when no white-label callback enforces the limit.
        return accessFlags.maxScanAttempts - retryCounter;
    }

    public static int getFaceMatchLeftOver(){
        // Subtracts the same counter that scans advance, so card and hologram attempts reduce this
        // figure as well.
        return accessFlags.maxFaceAttempts - retryCounter;
    }

    public static void setPreDeployment(String referenceID, JSONObject hologramData, final Activity context, final ValvanoPreDeployCallback callback) {
        AppState.referenceId = referenceID;
        // Writes the in-memory counter back to storage without incrementing it, so both copies
        // match before the pre-deploy request.
        AppState.getInstance(context).putInt("valvano_local_counter", retryCounter);
        // Starts from a temporary result and overwrites only the document number and name.
        // optString gives an empty string for a missing key.
        XCardResult holoData = XCardResult.initWithTempValue();
        holoData.mDocumentNumber = hologramData.optString("documentNumber");
        holoData.mFrontName = hologramData.optString("fullName");
        // A fresh code from randomString(24) goes with the data, so each call pre-deploys under a
        // new code.
        String holoCode = AppUtils.randomString(24);
        ApiRequester.getInstance(context).preDeploy(holoData, holoCode, new PreDeployHandler(callback));
    }

    /**
     * INITIALIZE SDK
     *
     * @param apiKey            API Key
     * @param domain            API domain; the current one is kept when empty
     * @param context           Context of Current Activity
     * @param bypassVPNChecking Whether VPN checking is bypassed
     * @param callback          Callback for Initializing Function
     */
    public static void initSDK(String apiKey, String domain, Activity context, boolean bypassVPNChecking, final ValvanoSDKCallback callback) {
        // The root check runs before any state is touched. A rooted device gets the possible-root
        // error code, and stored data is left as it was.
        RootBeer rootBeer = new RootBeer(context);
        if (rootBeer.isRootedWithoutBusyBoxCheck()) {
            callback.InitSDKStatus(false, ErrorCode.SDK_RESPONSE_POSSIBLE_ROOT);
        } else {
            AppState prefs = AppState.getInstance(context);
            // Clearing happens before the token request, so data stored by an earlier session is
            // dropped before this session writes its own values.
            prefs.clear();

            AppState.bypassVPNChecking = bypassVPNChecking;
            // An empty domain keeps the current ApiConfig.baseUrl. The handler still receives the
            // raw argument.
            ApiConfig.baseUrl = domain.isEmpty() ? ApiConfig.baseUrl : domain;
            // The token request's result reaches the callback through InitSDKHandler, not through
            // a return value of this method.
            ApiRequester.getInstance(context).getAccessToken(apiKey, ApiConfig.baseUrl, new InitSDKHandler(context, apiKey, callback, domain, bypassVPNChecking));
        }
    }

    public static void deployScanner(CardConfig config, Activity context, Class aClassName, ValvanoScannerCallback callback) {
        // isAssignableFrom accepts XScannerActivity or any subclass of it. Any other class gets
        // the class error code with a null result and empty strings, and nothing starts.
        if (XScannerActivity.class.isAssignableFrom(aClassName)) {
            startScanner(config, context, aClassName, callback);
        } else {
            Log.w("ValvanoSDK", "deployScanner: Inputted Class is not Instance of XScannerActivity");
            callback.scanResults(null, "", "", String.format(ErrorCode.SDK_RESPONSE_CLASS_ERROR, "XScannerActivity"));
        }
    }

    public static void deployScannerDirect(CardConfig config, Activity context, Class aClassName, ValvanoScannerCallback callback) {
        // Uses the same gate as deployScanner but checks against XScannerDirectActivity. Both
        // routes then share startScanner, so their access and attempt rules are identical.
        if (XScannerDirectActivity.class.isAssignableFrom(aClassName)) {
            startScanner(config, context, aClassName, callback);
        } else {
            Log.w("ValvanoSDK", "deployScanner: Inputted Class is not Instance of XScannerDirectActivity");
            callback.scanResults(null, "", "", String.format(ErrorCode.SDK_RESPONSE_CLASS_ERROR, "XScannerActivity"));
        }
    }

    /**
     * Barcode Scanner
     *
     * @param onBoardingId On Boarding ID
     * @param context      Context of Current Activity
     * @param aClassName   Barcode activity class to start
     * @param callback     Callback for Capturing Barcode
     */
    public static void deployBarcodeScanner(String onBoardingId, final Activity context, Class aClassName, ValvanoBarcodeCallback callback) {
        if (XBarcodeActivity.class.isAssignableFrom(aClassName)) {
            // Unlike the card and face flows, barcode capture neither reads nor advances the
            // attempt counter.
            if (accessFlags.scannerAccess) {
                // The given onboarding ID is used only when none is set yet, so an ID set by
                // configureOnBoardingID or by an earlier deploy takes precedence.
                AppState.onboardingId = AppState.onboardingId.isEmpty() ? onBoardingId : AppState.onboardingId;
                // The callback is passed through a static field on the activity class. A second
                // barcode deploy before the first finishes therefore replaces the first caller's
                // callback.
                XBarcodeActivity.callback = callback;
                context.startActivity(new Intent(context, aClassName));
            } else {
                callback.barcodeResults("", null, "", String.format("401" + "-No Access Granted to %s. Please contact Acme Admin.", "Barcode Scanner Feature"));
            }
        } else {
            Log.w("ValvanoSDK", "deployBarcodeScanner: Inputted Class is not Instance of XBarcodeActivity");
            callback.barcodeResults("", null, "", String.format(ErrorCode.SDK_RESPONSE_CLASS_ERROR, "XBarcodeActivity"));
        }
    }

    public static void deployHologramScanner(CardConfig config, final Activity context, Class aClassName, ValvanoScannerCallback callback) {
        if (XHoloScannerActivity.class.isAssignableFrom(aClassName)) {
            if (accessFlags.scannerAccess) {
                // The counter is reloaded from storage before incrementing, because the in-memory
                // value may be stale from another flow. For example, stored 2 becomes 3 here and
                // passes with maxScanAttempts 3, while the next call becomes 4 and is refused.
                retryCounter = AppState.getInstance(context).getInt("valvano_local_counter");
                retryCounter++;
                // The limit applies only when a white-label callback is registered. Without one,
                // deploys continue past maxScanAttempts.
                if ((whiteLabelCallback == null) || (retryCounter <= accessFlags.maxScanAttempts)) {
                    AppState.hologramScanned = false;
                    // Generate an onboarding ID when none is set
                    if (AppState.onboardingId.isEmpty()) {
                        AppState.onboardingId = AppUtils.randomString(12) + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss");
                        // Backslashes and forward slashes are removed from the digest text, so the
                        // length of the ID can vary from call to call.
                        AppState.onboardingId = AppUtils.md5Base64(AppState.onboardingId).replace("\\", "");
                        AppState.onboardingId = AppState.onboardingId.replace("/", "");
                    }
                    // The incremented count is saved before the scanner starts, so the attempt
                    // counts even if the activity is abandoned.
                    AppState.getInstance(context).putInt("valvano_local_counter", retryCounter);
                    // Unlike startScanner, the hologram flow mints a new transaction ID on every
                    // accepted deploy and replaces any existing one.
                    AppState.transactionId = AppUtils.randomString(12) + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss");
                    AppState.transactionId = AppUtils.md5Base64(AppState.transactionId).replace("\\", "");
                    AppState.transactionId = AppState.transactionId.replace("/", "");
                    // Each accepted hologram deploy replaces the HologramDeployer held in
                    // AppState, and that new deployer receives the attempt number.
                    AppState.hologramDeployer = new HologramDeployer(config, callback);
                    AppState.hologramDeployer.deploy(retryCounter, context, aClassName);
                } else {
                    // At refusal the counter has been incremented in memory but not written back.
                    // For example, with stored 3 and max 3, memory holds 4, storage keeps 3, and
                    // getScanningLeftOver returns -1.
                    whiteLabelCallback.maxRetryReached();
                }
            } else {
                // The access flags are written to the log file only when LOG_DETAILS is set; the
                // 401 reply follows either way.
                if (LOG_DETAILS)
                    AppUtils.logMessageToFile("deployHologramScanner => " + accessFlags.toString(), context);
                callback.hologramScanResults("", "", String.format("401" + "-No Access Granted to %s. Please contact Acme Admin.", "Hologram Scanner Feature"));
            }
        } else {
            Log.w("ValvanoSDK", "deployScanner: Inputted Class is not Instance of XHologramScannerActivity");
            callback.hologramScanResults("", "", String.format(ErrorCode.SDK_RESPONSE_CLASS_ERROR, "XHologramScannerActivity"));
        }
    }

    /**
     * Card Scan
     *
     * @param cardConfig Card scanning configuration
     * @param context    Context of Current Activity
     * @param aClassName Scanner activity class to start
     * @param callback   Callback for Card Scanning
     */
    private static void startScanner(CardConfig cardConfig, final Activity context, Class aClassName, ValvanoScannerCallback callback) {
        if (accessFlags.scannerAccess) {
            retryCounter = AppState.getInstance(context).getInt("valvano_local_counter");
            retryCounter++;
            if ((whiteLabelCallback == null) || (retryCounter <= accessFlags.maxScanAttempts)) {
                // Generate onboarding and transaction IDs when none are set
                if (AppState.onboardingId.isEmpty()) {
                    AppState.onboardingId = AppUtils.randomString(12) + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss");
                    AppState.onboardingId = AppUtils.md5Base64(AppState.onboardingId).replace("\\", "");
                    AppState.onboardingId = AppState.onboardingId.replace("/", "");
                }
                AppState.getInstance(context).putInt("valvano_local_counter", retryCounter);
                // An existing transaction ID is kept, so repeated card scans in one session share
                // it, whereas hologram deploys replace it.
                if (AppState.transactionId.isEmpty()) {
                    AppState.transactionId = AppUtils.randomString(12) + AppUtils.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss");
                    AppState.transactionId = AppUtils.md5Base64(AppState.transactionId).replace("\\", "");
                    AppState.transactionId = AppState.transactionId.replace("/", "");
                }
                // A new ScanDeployer is created for each accepted attempt and kept in AppState,
                // where completeScanDeployment reuses it.
                AppState.scanDeployer = new ScanDeployer(cardConfig, callback);
                AppState.scanDeployer.deploy(retryCounter, context, aClassName);
            } else {
                whiteLabelCallback.maxRetryReached();
            }
        } else {
            if (LOG_DETAILS)
                AppUtils.logMessageToFile("deployMainScanner => " + accessFlags.toString(), context);
            callback.scanResults(null, "", "", String.format("401" + "-No Access Granted to %s. Please contact Acme Admin.", "ID Scanner Feature"));
        }
    }

    public static void deployFaceRecord(String refFace, final Activity context, Class aClassName, ValvanoFaceCallback callback) {
        if (XFaceRecordActivity.class.isAssignableFrom(aClassName)) {
            if (accessFlags.faceAccess) {
                retryCounter = AppState.getInstance(context).getInt("valvano_local_counter");
                retryCounter++;
                // Compares maxFaceAttempts against the same stored counter that scans advance. For
                // example, after two card scans with maxFaceAttempts 3, the first face record runs
                // as attempt 3 and the second is refused.
                if ((whiteLabelCallback == null) || (retryCounter <= accessFlags.maxFaceAttempts)) {
                    AppState.getInstance(context).putInt("valvano_local_counter", retryCounter);
                    // The first non-empty face reference sticks; refFace is used only while
                    // AppState.faceReference is empty.
                    AppState.faceReference = AppState.faceReference.isEmpty() ? refFace : AppState.faceReference;
                    // The callback for the most recent face deploy replaces any earlier one held
                    // in AppState.
                    AppState.faceCallback = callback;
                    Intent intent = new Intent(context, aClassName);
                    intent.putExtra("ScanningCounter", retryCounter);
                    context.startActivity(intent);
                } else {
                    // Both face deploys zero the in-memory counter on refusal, while storage keeps
                    // its value. getFaceMatchLeftOver then reports the full maximum until the
                    // counter is next read from storage.
                    retryCounter = 0;
                    whiteLabelCallback.maxRetryReached();
                }
            } else {
                callback.faceMatchResult(false, 0, String.format("401" + "-No Access Granted to %s. Please contact Acme Admin.", "Face Liveness Feature"));
            }
        } else {
            Log.w("ValvanoSDK", "deployScanner: Inputted Class is not Instance of XFaceRecordActivity");
            callback.faceMatchResult(false, 0, String.format(ErrorCode.SDK_RESPONSE_CLASS_ERROR, "XFaceRecordActivity"));
        }
    }

    public static void deployFaceMatch(String holoData, String imageFace, final Activity context, Class aClassName, ValvanoFaceCallback callback) {
        if (XFaceMatchActivity.class.isAssignableFrom(aClassName)) {
            if (accessFlags.faceAccess) {
                retryCounter = AppState.getInstance(context).getInt("valvano_local_counter");
                retryCounter++;
                if ((whiteLabelCallback == null) || (retryCounter <= accessFlags.maxFaceAttempts)) {
                    AppState.getInstance(context).putInt("valvano_local_counter", retryCounter);
                    // Only this flow stores the launching activity in AppState, and it does so
                    // through a weak reference, so the activity is not held alive by that
                    // reference.
                    AppState.activityRef = new WeakReference<Activity>(context);
                    AppState.faceReference = AppState.faceReference.isEmpty() ? holoData : AppState.faceReference;
                    AppState.faceCallback = callback;
                    Intent intent = new Intent(context, aClassName);
                    intent.putExtra("image_ref", imageFace);
                    // This extra is true here in every case, because the enclosing branch requires
                    // faceAccess.
                    intent.putExtra("allowed_access", accessFlags.faceAccess);
                    // face_match_attempt is the constant 1 whatever the counter holds; the real
                    // attempt number travels separately as ScanningCounter.
                    intent.putExtra("face_match_attempt", 1);
                    intent.putExtra("ScanningCounter", retryCounter);
                    context.startActivity(intent);
                } else {
                    retryCounter = 0;
                    whiteLabelCallback.maxRetryReached();
                }
            } else {
                callback.faceMatchResult(false, 0, String.format("401" + "-No Access Granted to %s. Please contact Acme Admin.", "Face Match Feature"));
            }
        } else {
            Log.w("ValvanoSDK", "deployBarcodeScanner: Inputted Class is not Instance of XFaceMatchActivity");
            callback.faceMatchResult(false, 0, String.format(ErrorCode.SDK_RESPONSE_CLASS_ERROR, "XFaceMatchActivity"));
        }
    }

    public static void processFaceMatch(final Activity context, String holoData, String imageFace, Bitmap faceMatchCaptured, ValvanoFaceCallback callback) {
        // Applies the same face gate and counter as deployFaceMatch but uploads the captured
        // bitmap directly instead of starting an activity. Unlike the deploys, a refusal here does
        // not zero the in-memory counter.
        if (accessFlags.faceAccess) {
            retryCounter = AppState.getInstance(context).getInt("valvano_local_counter");
            retryCounter++;
            if ((whiteLabelCallback == null) || (retryCounter <= accessFlags.maxFaceAttempts)) {
                AppState.getInstance(context).putInt("valvano_local_counter", retryCounter);
                AppState.faceReference = AppState.faceReference.isEmpty() ? holoData : AppState.faceReference;
                submitFaceMatch(context, imageFace, faceMatchCaptured, callback);
            } else {
                whiteLabelCallback.maxRetryReached();
            }
        } else {
            callback.faceMatchResult(false, 0, String.format("401" + "-No Access Granted to %s. Please contact Acme Admin.", "Face Match Feature"));
        }
    }

    public static void commitFaceMatch(Activity context, String holoData, Bitmap faceMatchCaptured, String accountNumber, boolean isReleased, double maxThreshold, ValvanoFaceCallback callback) {
        // There is no access or attempt check here. The given holoData replaces any face
        // reference, instead of being used only when none is set.
        AppState.faceReference = holoData;
        UploadRequest model = new UploadRequest();
        model.apiKey = AppState.getInstance(context).getString("valvano_local_api_key");
        // The frame is encoded as JPEG at quality 100 and sent as type 4, the same upload that
        // submitFaceMatch makes.
        model.imageData = AppUtils.encodeJpegBase64(faceMatchCaptured, 100);
        model.type = 4;
        model.reference = AppState.faceReference;
        // FaceCommitHandler also receives the account number, the release flag and the threshold,
        // which the upload itself does not carry.
        ApiRequester.getInstance(context).createImage(model, new FaceCommitHandler(context, accountNumber, isReleased, maxThreshold, callback));
    }

    public static void commitGhostMatch(Activity context, String holoData, boolean isReleased, double maxThreshold, ValvanoGhostCallback callback) {
        // This method is also ungated. It overwrites faceReference before the ghost match request,
        // and the request call itself carries only isReleased and maxThreshold.
        AppState.faceReference = holoData;
        ApiRequester.getInstance(context).ghostMatch(isReleased, maxThreshold, new GhostMatchHandler(context, callback));
    }

    public static void IDVerificationForOnBoarding(String accountNumber, String last4SSN, final Activity context, final ValvanoKBACallback callback) {
        // Access comes from idVerificationAccess, or, in API mode 1, from scanner access alone.
        if (accessFlags.idVerificationAccess || (ApiConfig.mode == 1 && accessFlags.scannerAccess)) {
            // Reloads the counter without incrementing it, so ID verification does not use up an
            // attempt.
            retryCounter = AppState.getInstance(context).getInt("valvano_local_counter");
            ApiRequester.getInstance(context).verifyID(accountNumber, last4SSN, new IDVerificationHandler(context, callback));
        } else {
            callback.IDVerificationStatus(-1, null, String.format("401" + "-No Access Granted to %s. Please contact Acme Admin.", "ID Verification Feature"));
        }
    }

    public static void IDVerificationForOnBoarding(String mobileNumber, final Activity context, final ValvanoKBACallback callback) {
        // The single-number overload passes its argument as accountNumber with an empty last4SSN.
        IDVerificationForOnBoarding(mobileNumber, "", context, callback);
    }

    public static void RequestKBAForOnBoarding(String mobileNumber, String fullName, final Activity context, final ValvanoKBACallback callback) {
        // Uses the same gate as ID verification, but checks kbaAccess, with the mode 1
        // scanner-access alternative.
        if (accessFlags.kbaAccess || (ApiConfig.mode == 1 && accessFlags.scannerAccess)) {
            // Refreshes the in-memory counter from storage without changing it, so
            // getScanningLeftOver reflects the stored attempts afterwards.
            retryCounter = AppState.getInstance(context).getInt("valvano_local_counter");
            requestKBA(mobileNumber, fullName, context, callback);
        } else {
            callback.KBARequestStatus(null, String.format("401" + "-No Access Granted to %s. Please contact Acme Admin.", "KBA Request Feature"));
        }
    }

    public static void VerifyKBAForOnBoarding(String mobileNumber, String tokenKey, AnswerKBA[] answerKBA, final Activity context, final ValvanoKBACallback callback) {
        if (accessFlags.kbaAccess || (ApiConfig.mode == 1 && accessFlags.scannerAccess)) {
            // Unlike the request step, verification leaves the counter untouched and goes straight
            // to ApiRequester.
            ApiRequester.getInstance(context).verifyKBA(mobileNumber, tokenKey, answerKBA, new KBAVerificationHandler(context, callback));
        } else {
            callback.KBAVerificationStatus(0, String.format("401" + "-No Access Granted to %s. Please contact Acme Admin.", "KBA Verification Feature"));
        }
    }

    public static void deploySignatureScanner(String onBoardingId, final Activity context, Class aClassName, ValvanoSignatureCallback callback) {
        // Follows the barcode pattern: it checks the class and scanner access, passes the callback
        // through a static field and leaves the attempt counter alone.
        if (XSignatureActivity.class.isAssignableFrom(aClassName)) {
            if (accessFlags.scannerAccess) {
                AppState.onboardingId = AppState.onboardingId.isEmpty() ? onBoardingId : AppState.onboardingId;
                XSignatureActivity.callback = callback;
                context.startActivity(new Intent(context, aClassName));
            } else {
                callback.signatureResult(null, "", String.format("401" + "-No Access Granted to %s. Please contact Acme Admin.", "Signature Capture Feature"));
            }
        } else {
            Log.w("ValvanoSDK", "deploySignatureScanner: Inputted Class is not Instance of XSignatureActivity");
            callback.signatureResult(null, "", String.format(ErrorCode.SDK_RESPONSE_CLASS_ERROR, "XSignatureActivity"));
        }
    }

    @Deprecated
    public static void completeScanDeployment(String onBoardingId, String hologramCode, String faceMatchCode, String transactionID, final XCardResult cardData, final Activity context, ValvanoScannerCallback callback) {
        // If no scan was deployed in this process, a deployer is created from the callback alone,
        // with no card configuration.
        if (AppState.scanDeployer == null)
            AppState.scanDeployer = new ScanDeployer(callback);

        // The three codes map to refFrontID, refFace and refBackID. With these literal keys put
        // does not throw, and a null code simply leaves its key out.
        JSONObject reference = new JSONObject();
        try {
            reference.put("refFrontID", hologramCode);
            reference.put("refFace", faceMatchCode);
            reference.put("refBackID", transactionID);
        } catch (JSONException e) {
        }
        AppState.onboardingId = AppState.onboardingId.isEmpty() ? onBoardingId : AppState.onboardingId;
        // Passes a null card config, unlike the newer overload, and then completes unconditionally
        // whatever the preview setting.
        AppState.scanDeployer.setResult(reference, cardData, null, callback);
        AppState.scanDeployer.complete(context);
    }

    public static void completeScanDeployment(String onBoardingId, JSONObject reference, final XCardResult cardData, CardConfig cardConfig, final Activity context, ValvanoScannerCallback callback) {
        if (AppState.scanDeployer == null)
            AppState.scanDeployer = new ScanDeployer(callback);

        AppState.scanDeployer.setResult(reference, cardData, cardConfig, callback);
        // With preview on, landmark verification runs only when the card config asks for it, and
        // nothing further runs here otherwise. With preview off, completion runs at once.
        if (AppState.previewOCR) {
            if (AppState.scanDeployer.getCardConfig().isCheckLandmark())
                AppState.scanDeployer.verifyLandmark(context);
        } else
            AppState.scanDeployer.complete(context);
    }

    /**
     * Reads the API key stored at initialisation rather than AppState.apiKey.
     */
    private static void submitFaceMatch(final Activity context, String imageFace, Bitmap faceMatchCaptured, final ValvanoFaceCallback callback) {
        UploadRequest model = new UploadRequest();
        // Uploads the frame as JPEG at quality 100 with type 4 and the current face reference.
        // FaceMatchHandler also receives the reference image string and the bitmap.
        model.apiKey = AppState.getInstance(context).getString("valvano_local_api_key");
        model.imageData = AppUtils.encodeJpegBase64(faceMatchCaptured, 100);
        model.type = 4;
        model.reference = AppState.faceReference;
        ApiRequester.getInstance(context).createImage(model, new FaceMatchHandler(context, imageFace, callback, faceMatchCaptured));
    }

    private static void requestKBA(String mobileNumber, String fullName, final Activity context, final ValvanoKBACallback callback) {
        // The context is used only to obtain the ApiRequester instance; the reply reaches the
        // callback through KBARequestHandler.
        ApiRequester.getInstance(context).requestKBA(mobileNumber, fullName, new KBARequestHandler(callback));
    }

}
