/*
 * Runs the ID card scan end to end under Robolectric. Each test deploys a scanner screen through
 * ValvanoSDK with a MyKadConfig and the ScanCalls recorder, opens the host's screen subclass, and
 * feeds card frames to its camera view. It then idles the main looper and checks the recorded
 * callbacks, the order of the screen's hooks and the requests the server received. The hook
 * overrides write into the hooks list shared through ScanSession, so each test can compare the
 * exact sequence of steps the screen took.
 */
package com.valvano.reader;

import static com.valvano.reader.ScanCalls.BACK;
import static com.valvano.reader.ScanCalls.FRONT;
import static com.valvano.reader.ScanCalls.NUMBER;
import static com.valvano.reader.ScanCalls.camera;
import static com.valvano.reader.ScanCalls.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import app.support.AppUtils;
import app.valvano.api.AppState;

import com.microblink.view.recognition.RecognizerRunnerView;
import com.valvano.reader.Activity.XScannerActivity;
import com.valvano.reader.Activity.XScannerDirectActivity;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The ID card scan as a host app runs it: ValvanoSDK's deploy, the host's scanner screen, frames
 * fed to the Microblink stand-in, the commit at the server stand-in, the answers in the callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CardScanTest extends ScanSession {
    /**
     * Each hook only appends a label to hooks; setHologramProgress truncates the value, so 75.9
     * would be recorded as "progress 75". A state delay of 0 lets a plain idle() move the session
     * to its next step, whereas the direct test below must wait out the default delay of 1500 ms.
     */
    public static class HostScanner extends XScannerActivity {
        protected void startScanFront() { hooks.add("startScanFront"); }
        protected void hasScanFront(Bitmap frontImage) { hooks.add("hasScanFront"); }
        protected void startScanBack() { hooks.add("startScanBack"); }
        protected void hasScanBack(Bitmap backImage) { hooks.add("hasScanBack"); }
        protected void startScanHologram() { hooks.add("startScanHologram"); }
        protected void setHologramProgress(double progress) { hooks.add("progress " + (int) progress); }
        protected void hasScanHologram() { hooks.add("hasScanHologram"); }
        protected void startScanFontSize() { hooks.add("startScanFontSize"); }
        protected void hasScanFontSize() { hooks.add("hasScanFontSize"); }
        protected void passHologramICCheck() { hooks.add("IC"); }
        protected void passHologramNameCheck() { hooks.add("name"); }
        protected void passHologramGhostCheck() { hooks.add("ghost"); }

        @Override
        protected long getStateDelay() {
            return 0;
        }
    }

    /**
     * Overrides only the front and back hooks and keeps the default state delay, which the direct
     * test times at 1499 ms plus 1 ms.
     */
    public static class HostDirectScanner extends XScannerDirectActivity {
        protected void startScanFront() { hooks.add("startScanFront"); }
        protected void hasScanFront(Bitmap frontImage) { hooks.add("hasScanFront"); }
        protected void startScanBack() { hooks.add("startScanBack"); }
        protected void hasScanBack(Bitmap backImage) { hooks.add("hasScanBack"); }
    }

    /**
     * Records every SDK callback with its arguments; index 0 of a record is not an argument, and
     * index 1 holds the callback's first argument.
     */
    private final ScanCalls calls = new ScanCalls();

    /**
     * Runs the tasks already due on the main looper without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Deploys the scanner for the config and feeds it the front and, if given, the back. */
    private HostScanner scan(MyKadConfig config, String[]... sides) {
        ValvanoSDK.deployScanner(config, host, HostScanner.class, calls);
        HostScanner screen = ScanCalls.open(host, HostScanner.class);
        for (String[] side : sides) {
            // Each side is a String[] of card text lines on a frame built by card(false); the
            // assertion requires the camera to accept the frame.
            assertTrue(camera(screen).feedFrame(card(false), side));
            // Lets the state change posted after each side run before the next side is fed; with a
            // zero delay this is enough.
            idle();
        }
        return screen;
    }

    @Test
    public void deployScannerReadsBothSidesAndCommitsThem() throws Exception {
        MyKadConfig config = new MyKadConfig();
        config.setScanFrontBack(true);
        HostScanner screen = scan(config, FRONT, BACK);

        // await waits for the callback to be recorded; index 1 is isSuccess.
        assertEquals(true, calls.await("scanCompleteDeployment")[1]);
        assertEquals(Arrays.asList("startScanFront", "hasScanFront", "startScanBack", "hasScanBack"), hooks);
        assertTrue(screen.isFinishing());
        Object[] results = calls.find("scanResults");
        XCardResult card = (XCardResult) results[1];
        assertEquals(NUMBER, card.mDocumentNumber);
        assertEquals(NUMBER, card.mBackDocumentNumber);
        assertEquals("ALI BIN ABU", card.mFrontName);
        assertEquals("M", card.mGender);
        // scanResults carries the card, then the transaction id, then the status.
        assertEquals(AppState.transactionId, results[2]);
        assertEquals("SAVED", results[3]);
        JSONObject references = (JSONObject) calls.find("scanImageResults")[1];
        // The back reference reported in the image results reappears as the fourth argument of
        // scanMetaPictures.
        assertEquals(references.getString("refBackID"), calls.find("scanMetaPictures")[4]);
        assertEquals(200, ((JSONObject) calls.find("scanMetaResults")[1]).getInt("status"));

        List<JSONObject> images = server.requests("/v2/image/save");
        assertEquals(3, images.size());
        // The three saves arrive in type order: index 0 holds type 1, index 1 holds type 2 and
        // index 2 holds type 3, and all three carry the transaction id.
        for (int type = 1; type <= 3; type++) {
            assertEquals(type, images.get(type - 1).getInt("type"));
            assertEquals(AppState.transactionId, images.get(type - 1).getString("reference"));
        }
        JSONObject saved = server.requests("/v2/webservices/save-data").get(0);
        assertEquals("OB-SCAN", saved.getString("onboarding_id"));
        assertEquals("MYKAD", saved.getString("id_type"));
        // The address comes from the back side, so a front-only scan cannot supply it.
        assertEquals("12 JALAN SATU, KUALA LUMPUR", saved.getJSONObject("id_info").getString("address"));
    }

    @Test
    public void deployScannerDirectCompletesAfterTheFrontAndBypassesTheHologram() {
        MyKadConfig config = new MyKadConfig();
        config.setCheckHologram(true);
        ValvanoSDK.deployScannerDirect(config, host, HostDirectScanner.class, calls);
        HostDirectScanner screen = ScanCalls.open(host, HostDirectScanner.class);
        assertTrue(camera(screen).feedFrame(card(false), FRONT));
        // The front is shown for the default state delay before the session moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertEquals(Arrays.asList("startScanFront", "hasScanFront"), hooks);
        assertNull(calls.find("scanResults"));
        // The extra millisecond reaches the 1500 ms delay, which ends the session without a back
        // side.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

        assertEquals(true, calls.await("scanCompleteDeployment")[1]);
        assertEquals(Arrays.asList("startScanFront", "hasScanFront"), hooks);
        assertTrue(server.requests("/v2/landmark/perform-hologram").isEmpty());
        // The unscanned back leaves an empty document number rather than null, and leaves no back
        // picture in scanMetaPictures.
        assertEquals("", ((XCardResult) calls.find("scanResults")[1]).mBackDocumentNumber);
        assertNull(calls.find("scanMetaPictures")[3]);
        // Two images are saved here, against three in the full two-sided scan.
        assertEquals(2, server.requests("/v2/image/save").size());
    }

    @Test
    public void hologramAndFontSizeStepsFollowTheSidesUntilTheirChecksPass() throws Exception {
        MyKadConfig config = new MyKadConfig();
        config.setCheckHologram(true);
        config.setCheckFontSize(true);
        // No sides are passed, so this only deploys and opens the screen; the frames below are fed
        // by hand.
        HostScanner screen = scan(config);
        RecognizerRunnerView camera = camera(screen);
        // A card without its name is seen but not read: a hint, and scanning goes on.
        assertTrue(camera.feedFrame(card(false), FRONT[0], FRONT[1], FRONT[3], FRONT[4]));
        // The hint appears as a dialog, and no hook beyond startScanFront has run.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("startScanFront"), hooks);
        assertTrue(camera.feedFrame(card(false), FRONT));
        idle();
        // Paused while the first hologram frame is checked; it shows no hologram colours.
        assertTrue(camera.feedFrame(card(false), FRONT));
        // While the paused check is running, the camera refuses the next frame.
        assertFalse(camera.feedFrame(card(true), FRONT));
        // idleUntil keeps running the looper until the condition holds.
        assertTrue(SdkTestSupport.idleUntil(() -> hooks.contains("progress 75")));
        assertTrue(camera.feedFrame(card(true), FRONT));
        assertTrue(SdkTestSupport.idleUntil(() -> hooks.contains("startScanFontSize")));
        assertTrue(AppState.hologramScanned);
        // The font-size close-up must show the front's number.
        assertTrue(camera.feedFrame(card(false), FRONT[0], "NUMBER: 900101-14-9999", FRONT[2], FRONT[3], FRONT[4]));
        // A different number is not accepted, so the font-size step stays open until the next
        // frame.
        assertFalse(hooks.contains("hasScanFontSize"));
        assertTrue(camera.feedFrame(card(false), FRONT));

        assertEquals(true, calls.await("scanCompleteDeployment")[1]);
        assertEquals(Arrays.asList("startScanFront", "hasScanFront", "startScanHologram", "IC", "name", "ghost",
                "progress 75", "progress 100", "hasScanHologram", "startScanFontSize", "hasScanFontSize"), hooks);
        // Two hologram checks reach the server, and the first one carries the front's document
        // number.
        assertEquals(2, server.requests("/v2/landmark/perform-hologram").size());
        assertEquals(NUMBER, server.requests("/v2/landmark/perform-hologram").get(0).getJSONObject("ocr_value").optString("documentNumber"));
    }

    @Test
    public void landmarksAreVerifiedAfterTheSaveAndOnAPreviewCommit() throws Exception {
        MyKadConfig config = new MyKadConfig();
        config.setCheckLandmark(true);
        scan(config, FRONT, BACK);
        JSONObject landmark = (JSONObject) calls.await("scanLandmarkInformation")[1];
        // The landmark result is delivered after scanResults and before completion.
        assertEquals(Arrays.asList("scanMetaResults", "scanImageResults", "scanMetaPictures", "scanResults",
                "scanLandmarkInformation", "scanCompleteDeployment"), calls.names());
        assertTrue(landmark.getBoolean("status"));
        assertEquals("LELAKI", server.requests("/v2/landmark/perform-landmark2").get(0).getString("gender"));
        assertEquals(true, calls.find("scanCompleteDeployment")[1]);

        // With preview OCR the scan reports the card for the host, which commits it.
        calls.calls.clear();
        // The preview flag is static SDK state and applies to every later scan in this test.
        ValvanoSDK.setPreviewOCR(true);
        scan(config, FRONT, BACK);
        Object[] preview = calls.await("scanResults");
        assertEquals("PREVIEW", preview[3]);
        // In preview the scan stops before completion and reports no scanMetaResults.
        assertEquals(Arrays.asList("scanImageResults", "scanMetaPictures", "scanResults"), calls.names());
        XCardResult card = (XCardResult) preview[1];
        // The host may edit the card before handing it to completeScanDeployment.
        card.mReligion = "BUDDHA";
        ValvanoSDK.completeScanDeployment("OB-SCAN", (JSONObject) calls.find("scanImageResults")[1], card, config, host, calls);
        assertFalse(((JSONObject) calls.await("scanLandmarkInformation")[1]).getBoolean("status"));
        assertEquals(true, calls.await("scanCompleteDeployment")[1]);
        // Across both runs exactly one save-data request reaches the server.
        assertEquals(1, server.requests("/v2/webservices/save-data").size());
    }

    @Test
    public void deprecatedCommitSavesTheThreeReferencesWithoutAScan() throws Exception {
        // API version 1 sends the commit to the /v1 path.
        ValvanoSDK.setAPIVersion(1);
        XCardResult card = new XCardResult();
        card.mDocumentNumber = NUMBER;
        ValvanoSDK.completeScanDeployment("OB-OTHER", "HOLO-1", "FACE-1", "TID-1", card, host, calls);

        assertEquals(true, calls.await("scanCompleteDeployment")[1]);
        JSONObject saved = server.requests("/v1/webservices/save-data").get(0);
        assertEquals("HOLO-1", saved.getString("id_image"));
        assertEquals("FACE-1", saved.getString("crop_image"));
        assertEquals("TID-1", saved.getString("id_back_image"));
        // The saved onboarding_id is OB-SCAN, although OB-OTHER was passed in.
        assertEquals("OB-SCAN", saved.getString("onboarding_id"));
        assertEquals("SAVED", calls.find("scanResults")[3]);
    }

    @Test
    public void aFailedUploadEndsTheDeploymentWith306() {
        // An expiry at the epoch, formatted in GMT+8, marks the access token as expired before the
        // scan starts.
        AppState.getInstance(host).putString("valvano_local_expiry", AppUtils.formatDateGmt8(new Date(0), "yyyy-MM-dd HH:mm:ss"));
        scan(new MyKadConfig(), FRONT);

        Object[] complete = calls.await("scanCompleteDeployment");
        assertEquals(false, complete[1]);
        // The debug log joins the 306 upload error and the 504 token error with a '|'.
        assertEquals("306-Unable to upload Front Image to server for processing.|504-Server Access Token has expired. "
                + "Kindly refresh the Access Token.", complete[2]);
        // subList(1, 5) takes arguments one to four of scanResults: no card, the transaction id,
        // FAILED and the same log.
        assertEquals(Arrays.asList(null, AppState.transactionId, "FAILED", complete[2]), Arrays.asList(calls.find("scanResults")).subList(1, 5));
        assertTrue(server.requests("/v2/image/save").isEmpty());
    }
}
