/*
 * Runs each server job once for every entry of MODES, checking both what the host's callback gets
 * and what the server received. Each MODES entry gives an API version in its first slot, and
 * ServerCalls.mode applies the entry. Session setup and teardown come from ServerSession.
 * Callbacks land in a ServerCalls object and are taken back with next and the callback's name.
 * Request bodies are read through last. Paths and body shapes differ between versions 1 and 2, so
 * several tests pick the path or field layout by version.
 */
package com.valvano.reader;

import static com.valvano.reader.ServerCalls.MODES;
import static com.valvano.reader.ServerCalls.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.valvano.api.ApiRequester;
import app.valvano.api.AppState;

import com.valvano.reader.Model.AccessRights;
import com.valvano.reader.Model.AnswerKBA;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

/**
 * Each server job as a host app calls it: ValvanoSDK, its handler, ApiRequester, Volley, the
 * server stand-in and back, in every API version and encryption setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends ServerSession {
    /**
     * Receives every job's callbacks. next takes one by callback name, and the tests read its
     * arguments by index.
     */
    private final ServerCalls calls = new ServerCalls();

    /**
     * Returns the newest body received on path and fails the test when none came. A body with
     * exactly one key whose value is a JSON object is unwrapped: {"data":{"api_key":"k"}} gives
     * {"api_key":"k"}. A flat {"api_key":"k"}, or a single key holding a string, comes back whole.
     * So the same field checks work on wrapped and flat bodies.
     */
    private JSONObject last(String path) {
        List<JSONObject> bodies = server.requests(path);
        assertFalse("nothing received on " + path, bodies.isEmpty());
        JSONObject body = bodies.get(bodies.size() - 1);
        return body.length() == 1 && body.keys().hasNext() && body.optJSONObject(body.keys().next()) != null
                ? body.optJSONObject(body.keys().next()) : body;
    }

    @Test
    public void initSDKIsRefusedByTheLicenceServerAndGrantsNothing() throws Exception {
        for (Object[] mode : MODES) {
            ServerCalls.mode(mode);
            // Fresh default rights each round, so the last check shows that a refused initSDK
            // granted neither scanner nor face access.
            ValvanoSDK.accessFlags = new AccessRights();
            ValvanoSDK.initSDK("licence-key-00042", server.baseUrl(), host, false, calls);
            Object[] status = calls.next("InitSDKStatus");
            assertEquals(false, status[1]);
            // The message chains two codes: it opens with the token failure (300) and closes with
            // the server's refusal (501).
            assertTrue((String) status[2], ((String) status[2]).startsWith("300-Unable to Require Access Token.")
                    && ((String) status[2]).endsWith("501-Fail Response by Server.|Refer to Debug Logs."));
            // The licence key reaches the get-token path of the mode's version as api_key.
            assertEquals("licence-key-00042", last("/v" + mode[0] + "/auth/get-token").getString("api_key"));
            assertEquals("", AppState.getInstance(host).getString("valvano_local_token"));
            assertFalse(ValvanoSDK.accessFlags.scannerAccess || ValvanoSDK.accessFlags.faceAccess);
        }
        // A rooted device is refused before anything is sent.
        ShadowBuild.setTags("test-keys");
        // With the test-keys build tag set, initSDK reports 525 instead of contacting the server.
        ValvanoSDK.initSDK("licence-key-00042", server.baseUrl(), host, false, calls);
        assertEquals("525-Possible Root Device.", calls.next("InitSDKStatus")[2]);
        // The two version 2 token requests are the ones the loop's rounds sent, so the rooted call
        // added none.
        assertEquals(2, server.requests("/v2/auth/get-token").size());
    }

    @Test
    public void setPreDeploymentSendsTheTextSimilarityData() throws Exception {
        for (Object[] mode : MODES) {
            ServerCalls.mode(mode);
            ValvanoSDK.setPreDeployment("REF-1", new JSONObject().put("documentNumber", "900214-10-5542")
                    .put("fullName", "NUR AISYAH BINTI HASSAN"), host, calls);
            Object[] done = calls.next("completePreDeployment");
            assertEquals("Initial data saved for text similarity.", done[1]);
            assertEquals("200", done[2]);
            JSONObject body = last("/v" + mode[0] + "/webservices/pre-deploy");
            // OB-TEST is the onboarding ID in force for the session, and the document fields
            // travel under id_info.
            assertEquals("OB-TEST", body.getString("onboarding_id"));
            assertEquals("NUR AISYAH BINTI HASSAN", body.getJSONObject("id_info").getString("fullName"));
            // The ref_id sent here is 24 characters long rather than the given REF-1. REF-1 itself
            // turns up later in the save-face body.
            assertEquals(24, body.getString("ref_id").length());
        }
        // The reference ID goes with the results saved later; the API key stays the one stored.
        ServerCalls.mode(MODES[0]);
        // The paths read below are version 2 ones, so this relies on the first mode being a
        // version 2 mode.
        ApiRequester.getInstance(host).saveFaceResult(true, 99, calls.api());
        calls.next("onFaceSaved");
        assertEquals("REF-1", last("/v2/webservices/save-face").getString("ref_id"));
        assertEquals("test-api-key-0001", last("/v2/webservices/save-face").getString("api_key"));
    }

    @Test
    public void processFaceMatchUploadsTheSelfieAndComparesItWithTheFace() throws Exception {
        for (Object[] mode : MODES) {
            ServerCalls.mode(mode);
            // The same picture serves as stored face and selfie, which is why the score must reach
            // 90 or more.
            String face = calls.upload(host, picture(3, true));
            ValvanoSDK.processFaceMatch(host, "HOLO-1", face, picture(3, true), calls);
            // Slot 2 of the meta callback is the reference the selfie was saved under. It is
            // checked against what the match request named.
            String selfie = (String) calls.next("faceMatchMetaResult")[2];
            Object[] result = calls.next("faceMatchResult");
            assertEquals(true, result[1]);
            assertTrue((Double) result[2] >= 90);
            // Version 2 posts to face-match with flat image_ref_1 and image_ref_2, and version 1
            // posts to face-match2 with a nested references object. Both are read into ref1 and
            // ref2 so one pair of checks serves both versions.
            JSONObject match = last(mode[0].equals(2) ? "/v2/webservices/face-match" : "/v1/webservices/face-match2");
            JSONObject refs = mode[0].equals(2) ? new JSONObject().put("ref1", match.get("image_ref_1"))
                    .put("ref2", match.get("image_ref_2")) : match.getJSONObject("references");
            assertEquals(face, refs.get("ref1"));
            assertEquals(selfie, refs.get("ref2"));
        }
    }

    @Test
    public void commitFaceMatchJudgesTheScoreAndSavesTheResult() throws Exception {
        for (Object[] mode : MODES) {
            ServerCalls.mode(mode);
            // released is tried both ways in each mode. On version 2 it decides whether the two
            // image references appear in the saved body.
            for (boolean released : new boolean[]{true, false}) {
                String face = calls.upload(host, picture(5, true));
                ValvanoSDK.commitFaceMatch(host, face, picture(5, true), "ACC-1", released, 95, calls);
                Object[] result = calls.next("faceMatchResult");
                assertEquals(true, result[1]);
                JSONObject saved = last("/v" + mode[0] + "/webservices/save-face");
                // Version 2 sends face_result as a JSON string that must be parsed, and version 1
                // sends it as an object.
                JSONObject faceResult = mode[0].equals(2) ? new JSONObject(saved.getString("face_result")) : saved.getJSONObject("face_result");
                // The confidence saved equals the score the callback reported.
                assertEquals(result[2], faceResult.getDouble("face_confidence"));
                if (mode[0].equals(2))
                    assertEquals(released, saved.has("image_ref_1") && saved.has("image_ref_2"));
            }
        }
        // Another face scores under the threshold and is saved as not identical.
        ServerCalls.mode(MODES[0]);
        // A selfie from a different picture number than the stored face, at threshold 95, must
        // fail: result false, score below 95, and face_identical false in the saved body.
        ValvanoSDK.commitFaceMatch(host, calls.upload(host, picture(5, true)), picture(11, true), "ACC-1", true, 95, calls);
        Object[] result = calls.next("faceMatchResult");
        assertEquals(false, result[1]);
        assertTrue((Double) result[2] < 95);
        assertFalse(new JSONObject(last("/v2/webservices/save-face").getString("face_result")).getBoolean("face_identical"));
    }

    @Test
    public void commitGhostMatchComparesTheFaceWithTheHologramPicture() throws Exception {
        // run numbers the onboarding IDs (OB-GHOST-0, OB-GHOST-1 and so on), so each mode works
        // under an onboarding of its own.
        int run = 0;
        for (Object[] mode : MODES) {
            ServerCalls.mode(mode);
            ValvanoSDK.configureOnBoardingID("", "OB-GHOST-" + run++, host);
            // The hologram is uploaded first from picture 7. The ghost match then compares a face
            // made from the same picture against it, so the score reaches 90 and the status reads
            // MATCHED.
            ApiRequester.getInstance(host).uploadHologram(picture(7, true), ServerCalls.card("900214-10-5542", "NUR AISYAH BINTI HASSAN", "F"),
                    false, false, new MyKadConfig(), calls.api());
            calls.next("onHologramResult");
            ValvanoSDK.commitGhostMatch(host, calls.upload(host, picture(7, true)), true, 90, calls);
            Object[] ghost = calls.next("scanLandmarkInformation");
            assertEquals("MATCHED", ghost[2]);
            assertTrue(((JSONObject) ghost[1]).getDouble("ghost_score") >= 90);
            // The threshold of 90 given to commitGhostMatch is sent as max_threshold, and the path
            // differs by version.
            assertEquals(90.0, last(mode[0].equals(2) ? "/v2/landmark/ghost-match" : "/v1/images/ghost-match").getDouble("max_threshold"), 0);
        }
    }

    @Test
    public void idVerificationInBothFormsFindsTheAccount() throws Exception {
        for (Object[] mode : MODES) {
            ServerCalls.mode(mode);
            // This form sends the last four digits. The shorter form below sends none, which
            // reaches the server as an empty last4_ssn.
            ValvanoSDK.IDVerificationForOnBoarding("60123456789", "4821", host, calls);
            Object[] status = calls.next("IDVerificationStatus");
            assertEquals(200, status[1]);
            assertEquals("NUR AISYAH BINTI HASSAN", ((JSONObject) status[2]).getString("full_name"));
            // Slot 3 carries a transaction ID starting with TID.
            assertTrue(((String) status[3]).startsWith("TID"));
            ValvanoSDK.IDVerificationForOnBoarding("60198765432", host, calls);
            // The second number belongs to a suspended account: the job still returns the account
            // data, with status SUSPENDED.
            assertEquals("SUSPENDED", ((JSONObject) calls.next("IDVerificationStatus")[2]).getString("status"));
            assertEquals("", last("/v" + mode[0] + "/webservices/verify-id").getString("last4_ssn"));
        }
        // Runs once, in whichever mode the loop left set: wrong digits give 401.
        ValvanoSDK.IDVerificationForOnBoarding("60123456789", "0000", host, calls);
        assertEquals(401, calls.next("IDVerificationStatus")[1]);
    }

    @Test
    public void kbaQuestionsAreRequestedAndTheAnswersVerified() throws Exception {
        for (Object[] mode : MODES) {
            ServerCalls.mode(mode);
            // Each row holds three answers and then the status KBAVerificationStatus should
            // report. Answers YES, NO, YES give 1, and all YES gives 0.
            for (String[] given : new String[][]{{"YES", "NO", "YES", "1"}, {"YES", "YES", "YES", "0"}}) {
                ValvanoSDK.RequestKBAForOnBoarding("60123456789", "Nur Aisyah binti Hassan", host, calls);
                Object[] request = calls.next("KBARequestStatus");
                JSONArray questions = (JSONArray) request[1];
                assertEquals(3, questions.length());
                AnswerKBA[] answers = new AnswerKBA[questions.length()];
                for (int i = 0; i < answers.length; i++) {
                    answers[i] = new AnswerKBA();
                    answers[i].setQuestionID(questions.getJSONObject(i).getString("id"));
                    answers[i].setAnswer(given[i].equals("YES"));
                }
                // Slot 2 of the request callback holds a token that is passed back together with
                // the answers.
                ValvanoSDK.VerifyKBAForOnBoarding("60123456789", (String) request[2], answers, host, calls);
                assertEquals(Integer.parseInt(given[3]), calls.next("KBAVerificationStatus")[1]);
            }
        }
    }
}
