package com.valvano.reader;

import static com.valvano.reader.ScanCalls.FRONT;
import static com.valvano.reader.ScanCalls.NUMBER;
import static com.valvano.reader.ScanCalls.camera;
import static com.valvano.reader.ScanCalls.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import app.support.AppUtils;
import app.valvano.api.AppState;

import com.valvano.reader.Activity.XBarcodeActivity;
import com.valvano.reader.Activity.XHoloScannerActivity;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The hologram and barcode scans as a host app runs them: ValvanoSDK's deploy, the host's screen,
 * frames fed to the Microblink stand-in, the answers in the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HologramBarcodeTest extends ScanSession {
    /**
     * Each stage hook appends a label to hooks in place of any screen update. Progress is cast to
     * int, so 100.0 is recorded as "progress 100" and 99.9 as "progress 99".
     */
    public static class HostHoloScanner extends XHoloScannerActivity {
        protected void resumeScanning() { hooks.add("resumeScanning"); }
        protected void showProcessing() { hooks.add("showProcessing"); }
        protected void showResultPending() { hooks.add("showResultPending"); }
        protected void showDocumentError() { hooks.add("showDocumentError"); }
        protected void updateProgress(double value) { hooks.add("progress " + (int) value); }
        protected void onScanFinished() { hooks.add("onScanFinished"); }
    }

    /**
     * Adds nothing to XBarcodeActivity. It gives the deploy call a concrete class to start, and
     * open() checks the Intent against that class.
     */
    public static class HostBarcode extends XBarcodeActivity {
    }

    /**
     * Takes every callback for this test. Tests clear calls.calls between two scans, because await
     * returns the first call with a given name and would otherwise return the earlier result
     * again.
     */
    private final ScanCalls calls = new ScanCalls();

    /**
     * open() asserts that the next started Intent targets HostHoloScanner and consumes that
     * Intent. So it must follow the deploy directly, before anything else starts an activity.
     */
    private HostHoloScanner deployHologram(MyKadConfig config) {
        ValvanoSDK.deployHologramScanner(config, host, HostHoloScanner.class, calls);
        return ScanCalls.open(host, HostHoloScanner.class);
    }

    @Test
    public void deployHologramScannerUploadsTheHologramAndReportsIt() throws Exception {
        // Registers calls as the white-label callback, which is where the test reads
        // hologramAverageUpload from further down.
        ValvanoSDK.setWhiteLabelCallback(calls);
        HostHoloScanner screen = deployHologram(new MyKadConfig());
        assertTrue(camera(screen).feedFrame(card(true), FRONT));

        Object[] result = calls.await("hologramScanResults");
        // A result is {name, tid, status, debugLog}, so subList(1, 3) takes the tid and the
        // status. The tid must be the transactionId that the deploy stored in AppState.
        assertEquals(Arrays.asList(AppState.transactionId, "PASSED"), Arrays.asList(result).subList(1, 3));
        assertTrue((Double) calls.find("hologramAverageUpload")[1] >= 0);
        assertTrue(AppState.hologramScanned);
        // The list is compared whole, so an extra hook or a change of order fails the test.
        assertEquals(Arrays.asList("resumeScanning", "showProcessing", "progress 100", "onScanFinished"), hooks);
        assertTrue(screen.isFinishing());
        // The first perform-hologram request must carry the card number in
        // ocr_value.documentNumber. That number is read from the FRONT text lines fed with the
        // frame.
        assertEquals(NUMBER, server.requests("/v2/landmark/perform-hologram").get(0).getJSONObject("ocr_value").getString("documentNumber"));
    }

    @Test
    public void theScanRunsWhileItsScreenShowsAndANextScreenKeepsItsOwn() {
        ValvanoSDK.deployHologramScanner(new MyKadConfig(), host, HostHoloScanner.class, calls);
        // The screen is built here rather than through open() so that the controller is kept for
        // the pause, resume and stop steps below.
        ActivityController<HostHoloScanner> first = Robolectric.buildActivity(HostHoloScanner.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // Paused and resumed without being stopped, as under a dialog.
        first.pause().resume();
        assertTrue(camera(first.get()).feedFrame(card(true), FRONT));
        assertEquals("PASSED", calls.await("hologramScanResults")[2]);

        // The host starts the next scan from the result; the first screen stops once it runs.
        calls.calls.clear();
        // The order mirrors Android starting one activity from another: the first screen pauses,
        // the next is created and resumed, and only then does the first screen stop. The next scan
        // must pass even though the first screen stops while it runs.
        first.pause();
        HostHoloScanner next = deployHologram(new MyKadConfig());
        first.stop();
        assertTrue(camera(next).feedFrame(card(true), FRONT));
        assertEquals("PASSED", calls.await("hologramScanResults")[2]);
    }

    @Test
    public void hologramRunsAreCountedUpToTheAttemptLimit() {
        ValvanoSDK.setWhiteLabelCallback(calls);
        List<String> transactions = new ArrayList<>();
        // The counter goes up by one per deploy. For example, attempt 1 gives ScanCounter 1 with
        // rescan false, and attempt 2 gives ScanCounter 2 with rescan true.
        for (int attempt = 1; attempt <= 3; attempt++) {
            ValvanoSDK.deployHologramScanner(new MyKadConfig(), host, HostHoloScanner.class, calls);
            Intent intent = shadowOf(host).getNextStartedActivity();
            assertEquals(attempt, intent.getIntExtra("ScanCounter", 0));
            assertEquals(attempt > 1, AppState.rescan);
            // Every deploy must open a new transaction, so no transactionId may repeat across the
            // three attempts.
            assertFalse(transactions.contains(AppState.transactionId));
            transactions.add(AppState.transactionId);
        }
        // A fourth deploy past the three counted ones must start no screen and report nothing
        // except maxRetryReached.
        ValvanoSDK.deployHologramScanner(new MyKadConfig(), host, HostHoloScanner.class, calls);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(Arrays.asList("maxRetryReached"), calls.names());
    }

    @Test
    public void materialOnlyConfigUsesTheMaterialCheckAndAFailedUploadClosesTheScreen() {
        MyKadConfig config = new MyKadConfig();
        config.setCheckMaterialOnly(true);
        // card(false) has no rainbow patch, yet the scan passes. With material-only set, the frame
        // goes to material-check, and perform-hologram is never called.
        assertTrue(camera(deployHologram(config)).feedFrame(card(false), FRONT));
        assertEquals("PASSED", calls.await("hologramScanResults")[2]);
        assertEquals(1, server.requests("/v2/landmark/material-check").size());
        assertTrue(server.requests("/v2/landmark/perform-hologram").isEmpty());

        calls.calls.clear();
        hooks.clear();
        // An expiry at epoch zero puts the stored token in the past, so the upload fails and the
        // debug log starts with 504.
        AppState.getInstance(host).putString("valvano_local_expiry", AppUtils.formatDateGmt8(new Date(0), "yyyy-MM-dd HH:mm:ss"));
        HostHoloScanner screen = deployHologram(new MyKadConfig());
        assertTrue(camera(screen).feedFrame(card(true), FRONT));
        Object[] result = calls.await("hologramScanResults");
        // subList(2, 4) takes the status and the debug log.
        assertEquals(Arrays.asList("FAILED", "504-Server Access Token has expired. Kindly refresh the Access Token."),
                Arrays.asList(result).subList(2, 4));
        assertFalse(AppState.hologramScanned);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // The screen stays open while the error dialog shows. Clicking the positive button, then
        // idling the looper to run what it posted, is what finishes the screen.
        assertFalse(screen.isFinishing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deployBarcodeScannerReadsTheBarcodeFromTheCamera() {
        ValvanoSDK.deployBarcodeScanner("OB-BARCODE", host, HostBarcode.class, calls);
        HostBarcode screen = ScanCalls.open(host, HostBarcode.class);
        String text = "MYKAD|" + NUMBER;
        // Passing text.length() * 8 bars draws every bit of every character, so the whole text is
        // encoded.
        assertTrue(camera(screen).feedFrame(ScanCalls.barcode(text, text.length() * 8)));

        Object[] result = calls.await("barcodeResults");
        // A result is {name, documentType, image, documentMeta, debugLog}. The type must be
        // "MYKAD", the meta must be the full text, and the log must be empty.
        assertEquals(Arrays.asList("MYKAD", text, ""), Arrays.asList(result[1], result[3], result[4]));
        // The barcode result must carry a document image.
        assertNotEquals(null, result[2]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnreadableBarcodeGives316() {
        ValvanoSDK.deployBarcodeScanner("OB-BARCODE", host, HostBarcode.class, calls);
        HostBarcode screen = ScanCalls.open(host, HostBarcode.class);
        // A blank frame shows no barcode and gives no result; seven bars make no character.
        Bitmap blank = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertTrue(camera(screen).feedFrame(blank));
        // A white frame gives no callback at all, so the scanner keeps waiting rather than
        // failing.
        assertTrue(calls.calls.isEmpty());
        // Seven bars draw only the first 7 of the 8 bits of "M", so no whole character can be
        // read.
        assertTrue(camera(screen).feedFrame(ScanCalls.barcode("M", 7)));

        // An unreadable code gives an empty type, a null image, empty meta and the 316 message as
        // the debug log.
        assertEquals(Arrays.asList("", null, "", "316-Unable to process Barcode Image."), Arrays.asList(calls.await("barcodeResults")).subList(1, 5));
        assertTrue(screen.isFinishing());
    }
}
