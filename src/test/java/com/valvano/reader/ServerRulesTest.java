/*
 * Checks the guards around the server jobs rather than their normal paths. Each test starts from
 * the session ServerSession prepares and changes one shared setting. These settings are the access
 * flags, API version, white-label callback, stored expiry, token or API key, or ApiConfig's mode
 * and encryption. The outcome is read from the callbacks gathered by ServerCalls and from the
 * server's request lists. Messages are matched by numeric prefix or suffix, since many jobs join
 * their own numbered message to a shared 50x text with a newline.
 */
package com.valvano.reader;

import static com.valvano.reader.ServerCalls.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.valvano.api.ApiConfig;
import app.valvano.api.ApiRequester;
import app.valvano.api.AppState;

import com.valvano.reader.Model.AccessRights;
import com.valvano.reader.Model.AnswerKBA;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the server jobs rest on: access flags and the version 1 fallback, the shared attempt
 * counter and its limit, preview OCR, the token expiry check and the 500 to 504 error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest extends ServerSession {
    /**
     * Expected suffixes, which several jobs append after a newline to their own numbered message.
     */
    private static final String FATAL = "500-Server Response is Fatal.|Internal Server Error.";
    private static final String EXPIRED = "504-Server Access Token has expired. Kindly refresh the Access Token.";
    private final ServerCalls calls = new ServerCalls();

    /** Runs the ID verification, KBA request and KBA verification jobs once each. */
    private void idAndKbaJobs() {
        // The KBA verification sends a made-up token and no answers, so wherever it gets through
        // to the server it comes back as a 320 failure.
        ValvanoSDK.IDVerificationForOnBoarding("60123456789", "4821", host, calls);
        ValvanoSDK.RequestKBAForOnBoarding("60123456789", "NUR AISYAH BINTI HASSAN", host, calls);
        ValvanoSDK.VerifyKBAForOnBoarding("60123456789", "no-token", new AnswerKBA[0], host, calls);
    }

    @Test
    public void accessFlagsGateTheJobsAndVersion1FallsBackOnScannerAccess() {
        // A new AccessRights grants no feature. Only the scanner flag is switched on, which on
        // version 2 is not enough for ID, KBA or face match.
        ValvanoSDK.accessFlags = new AccessRights();
        ValvanoSDK.accessFlags.scannerAccess = true;
        idAndKbaJobs();
        // ID verification reports its message in slot 3, and the KBA jobs report theirs in slot 2.
        assertTrue(((String) calls.next("IDVerificationStatus")[3]).startsWith("401-No Access Granted to ID Verification Feature."));
        assertTrue(((String) calls.next("KBARequestStatus")[2]).startsWith("401-No Access Granted to KBA Request Feature."));
        assertTrue(((String) calls.next("KBAVerificationStatus")[2]).startsWith("401-No Access Granted to KBA Verification Feature."));
        ValvanoSDK.processFaceMatch(host, "HOLO", "IMG0", picture(1, true), calls);
        assertTrue(((String) calls.next("faceMatchResult")[3]).startsWith("401-No Access Granted to Face Match Feature."));
        // The refused jobs sent nothing: neither the ID check nor the face match's selfie upload
        // reached the server.
        assertTrue(server.requests("/v2/webservices/verify-id").isEmpty() && server.requests("/v2/image/save").isEmpty());

        // On version 1, scanner access alone lets the ID and KBA jobs through.
        ValvanoSDK.setAPIVersion(1);
        idAndKbaJobs();
        assertEquals(200, calls.next("IDVerificationStatus")[1]);
        assertEquals(3, ((org.json.JSONArray) calls.next("KBARequestStatus")[1]).length());
        assertTrue(((String) calls.next("KBAVerificationStatus")[2]).startsWith("320-"));

        // Without the scanner flag, version 1 refuses as well.
        ValvanoSDK.accessFlags.scannerAccess = false;
        ValvanoSDK.IDVerificationForOnBoarding("60123456789", host, calls);
        assertTrue(((String) calls.next("IDVerificationStatus")[3]).startsWith("401-"));
    }

    @Test
    public void faceAttemptsShareTheCounterUpToTheLimitWhenAWhiteLabelCallbackIsSet() {
        // The limit of 2 applies only because a white-label callback is set.
        ValvanoSDK.setWhiteLabelCallback(calls);
        ValvanoSDK.accessFlags.maxFaceAttempts = 2;
        String face = calls.upload(host, picture(4, true));
        // Worked through: the face left-over starts at 2 and drops to 1, then 0, after each
        // attempt. The scanning left-over drops from 2 to 1 alongside it.
        assertEquals(2, ValvanoSDK.getFaceMatchLeftOver());
        for (int attempt = 1; attempt <= 2; attempt++) {
            ValvanoSDK.processFaceMatch(host, "HOLO", face, picture(4, true), calls);
            calls.next("faceMatchMetaResult");
            calls.next("faceMatchResult");
            assertEquals(2 - attempt, ValvanoSDK.getFaceMatchLeftOver());
            assertEquals(3 - attempt, ValvanoSDK.getScanningLeftOver());
        }
        // A third attempt gets maxRetryReached. The stored counter stops at 2 and the left-over
        // reads -1.
        ValvanoSDK.processFaceMatch(host, "HOLO", face, picture(4, true), calls);
        calls.next("maxRetryReached");
        assertEquals(3, server.requests("/v2/image/save").size());
        assertEquals(2, AppState.getInstance(host).getInt("valvano_local_counter"));
        assertEquals(-1, ValvanoSDK.getFaceMatchLeftOver());

        // A new onboarding starts counting again; without a white-label callback there is no limit.
        ValvanoSDK.configureOnBoardingID("", "OB-NEXT", host);
        assertEquals(0, AppState.getInstance(host).getInt("valvano_local_counter"));
        assertEquals(2, ValvanoSDK.getFaceMatchLeftOver());
        assertEquals("OB-NEXT", AppState.onboardingId);
        // With no callback and a limit of 0, the attempt goes on to the meta result instead of
        // being refused.
        ValvanoSDK.setWhiteLabelCallback(null);
        ValvanoSDK.accessFlags.maxFaceAttempts = 0;
        ValvanoSDK.processFaceMatch(host, "HOLO", face, picture(4, true), calls);
        calls.next("faceMatchMetaResult");
    }

    @Test
    public void previewOCRIsOnlyKeptOnVersion2() {
        // On version 1, setPreviewOCR(true) does not stick. On version 2 it does.
        ValvanoSDK.setAPIVersion(1);
        ValvanoSDK.setPreviewOCR(true);
        assertEquals(false, ValvanoSDK.getPreviewOCR());
        ValvanoSDK.setAPIVersion(2);
        ValvanoSDK.setPreviewOCR(true);
        assertEquals(true, ValvanoSDK.getPreviewOCR());
    }

    @Test
    public void anExpiredTokenSendsNothingAndEachJobReports504() throws Exception {
        // A past expiry in the stored date format. Each job below checks it before sending
        // anything.
        AppState.getInstance(host).putString("valvano_local_expiry", "2020-01-01 00:00:00");
        ValvanoSDK.setPreDeployment("REF", new JSONObject().put("documentNumber", "1"), host, calls);
        assertEquals(EXPIRED, calls.next("completePreDeployment")[3]);
        ValvanoSDK.commitGhostMatch(host, "IMG1", true, 90, calls);
        // The ghost match prefixes 308 and the face match prefixes 306, each joined to the 504
        // text by a newline. The ID and KBA jobs end with that text.
        assertEquals("308-Unable to process Landmark Details from ID Card.\n" + EXPIRED, calls.next("scanLandmarkInformation")[2]);
        ValvanoSDK.processFaceMatch(host, "HOLO", "IMG1", picture(1, true), calls);
        assertEquals("306-Unable to upload Selfie Image to server for processing.\n" + EXPIRED, calls.next("faceMatchResult")[3]);
        idAndKbaJobs();
        assertTrue(((String) calls.next("IDVerificationStatus")[3]).endsWith(EXPIRED));
        assertTrue(((String) calls.next("KBARequestStatus")[2]).endsWith(EXPIRED));
        assertTrue(((String) calls.next("KBAVerificationStatus")[2]).endsWith(EXPIRED));
        // None of the six job paths received any request.
        for (String path : new String[]{"/v2/webservices/pre-deploy", "/v2/landmark/ghost-match", "/v2/image/save",
                "/v2/webservices/verify-id", "/v2/webservices/kba-request", "/v2/webservices/kba-verify"})
            assertTrue(path, server.requests(path).isEmpty());
    }

    @Test
    public void failuresArriveAs500To503() {
        // 500: the server turns a request without a token away with an HTTP error.
        AppState.getInstance(host).putString("valvano_local_token", "");
        ValvanoSDK.IDVerificationForOnBoarding("60123456789", host, calls);
        Object[] status = calls.next("IDVerificationStatus");
        // The failed ID check reports -1 and no data, with 318 chained to the fatal text.
        assertEquals(-1, status[1]);
        assertNull(status[2]);
        assertEquals("318-Unable to Verify ID in the Server. Please try again later.\n" + FATAL, status[3]);
        // Access and token are restored before the next job.
        SdkTestSupport.grantAccess(host);
        // 501: the server refuses the request (no KBA record for this name).
        ValvanoSDK.RequestKBAForOnBoarding("60123456789", "SOMEONE ELSE", host, calls);
        assertTrue(((String) calls.next("KBARequestStatus")[2]).endsWith("\n501-Fail Response by Server.|Refer to Debug Logs."));
        // On version 1 the version check is sent plain, as its answer is read, with encryption on.
        ApiConfig.mode = 1;
        ApiConfig.encrypted = true;
        ApiRequester.getInstance(host).uploadVersionCheck(picture(2, true), false, calls.api());
        calls.next("onVersionChecked");
        // 502: an encrypted answer that does not decrypt under the key stored by the time it comes.
        ApiConfig.mode = 2;
        ApiRequester.getInstance(host).uploadVersionCheck(picture(2, true), false, calls.api());
        // The request goes out first and the stored key is replaced afterwards, so the answer
        // meets a key other than the one the request was sent under.
        AppState.getInstance(host).putString("valvano_local_api_key", "other-api-key-0001");
        assertEquals("502-Decrypted Response from Server is not JSON format.", calls.next("onError")[1]);
        // Back on version 1 for the 503 case.
        ApiConfig.mode = 1;
        // 503: a score that JSON cannot hold.
        ApiRequester.getInstance(host).saveFaceResult(true, Double.NaN, calls.api());
        assertEquals("503-Unable to create JSON Request.|Unable to encrypt request body.", calls.next("onError")[1]);
    }
}
