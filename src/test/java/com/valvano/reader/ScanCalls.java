/*
 * Records every callback from the scan, barcode and white-label interfaces into one list. Each
 * entry is an Object array holding the callback name followed by the arguments in order, so tests
 * read the arguments by index. Static helpers open the screen a deploy started, find its
 * recognizer view, and paint card and barcode frames with fill(). await idles the main looper
 * through SdkTestSupport.idleUntil until a call with the given name is present, then returns the
 * first one.
 */
package com.valvano.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.microblink.view.recognition.RecognizerRunnerView;
import com.valvano.reader.Callback.ValvanoBarcodeCallback;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Callback.ValvanoWhitelabelCallback;
import com.valvano.reader.Model.XCardResult;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Records what the scan, hologram and barcode jobs tell a host, and makes the camera frames the
 * tests feed to the Microblink stand-in. Frames are painted pixel by pixel (setPixels), which
 * Robolectric's legacy graphics keep on every machine.
 */
class ScanCalls implements ValvanoScannerCallback, ValvanoBarcodeCallback, ValvanoWhitelabelCallback {
    /**
     * The same number appears in FRONT and BACK, and the tests compare it against what the server
     * receives.
     */
    static final String NUMBER = "900101-14-5678";
    static final String[] FRONT = {"MYKAD", "NUMBER: " + NUMBER, "NAME: ALI BIN ABU", "ADDRESS: 12 JALAN SATU, KUALA LUMPUR",
            "RELIGION: ISLAM", "GENDER: LELAKI"};
    static final String[] BACK = {"MYKAD", "BACK NUMBER: " + NUMBER};

    /**
     * Entries are kept in arrival order and never removed here. Tests clear the list when they
     * need a later call of the same name.
     */
    final List<Object[]> calls = new ArrayList<>();

    /** The screen the last deploy started, built from that Intent as Android would. */
    static <T extends Activity> T open(Activity host, Class<T> screen) {
        // getNextStartedActivity removes the Intent it returns. A second open() without a new
        // deploy gets null and fails on getComponent().
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume, so its recognizer view exists
        // before a frame is fed.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static RecognizerRunnerView camera(Activity screen) {
        return screen.findViewById(R.id.scanner_recognizer_view);
    }

    /** A card: white, dark text rows, a grey photo and, if asked, a rainbow hologram patch. */
    static Bitmap card(boolean hologram) {
        // The layout is four 20 px dark rows from x 40 to 360 at y 50, 100, 150 and 200, with a
        // grey photo block spanning x 430 to 600 and y 90 to 330.
        Bitmap card = Bitmap.createBitmap(640, 400, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.WHITE);
        for (int row = 0; row < 4; row++)
            fill(card, 40, 50 + row * 50, 360, 70 + row * 50, Color.DKGRAY);
        fill(card, 430, 90, 600, 330, Color.GRAY);
        if (hologram) {
            // The patch is three 100 px bands (red, green, blue) running from x 40 to 340 and y
            // 290 to 390, below the text rows.
            int[] rainbow = {Color.RED, Color.GREEN, Color.BLUE};
            for (int band = 0; band < 3; band++)
                fill(card, 40 + band * 100, 290, 140 + band * 100, 390, rainbow[band]);
        }
        return card;
    }

    /** The stand-in's bar code of the text: a 1 bit is a 6 px bar, a 0 bit a 2 px one. */
    static Bitmap barcode(String text, int bars) {
        // The width gives a 20 px margin on each side plus 9 px per bar, which is the widest bar
        // (6 px) and its 3 px gap. For example, 7 bars make a bitmap 103 px wide.
        Bitmap code = Bitmap.createBitmap(40 + bars * 9, 120, Bitmap.Config.ARGB_8888);
        code.eraseColor(Color.WHITE);
        int x = 20;
        for (int i = 0; i < bars; i++) {
            // Bar i takes bit 7 - i % 8 of character i / 8, most significant bit first. For
            // example, "M" is 77, binary 01001101, which draws bars of 2, 6, 2, 2, 6, 6, 2 and 6
            // px. A bars value above text.length() * 8 makes charAt throw.
            int width = (text.charAt(i / 8) >> (7 - i % 8) & 1) == 1 ? 6 : 2;
            fill(code, x, 10, x + width, 110, Color.BLACK);
            x += width + 3;
        }
        return code;
    }

    private static void fill(Bitmap bitmap, int left, int top, int right, int bottom, int color) {
        // right and bottom are exclusive, so the filled area is (right - left) by (bottom - top).
        // The stride passed to setPixels equals that width.
        int[] pixels = new int[(right - left) * (bottom - top)];
        Arrays.fill(pixels, color);
        bitmap.setPixels(pixels, 0, right - left, left, top, right - left, bottom - top);
    }

    /** The first call of that name, once it has come. */
    Object[] await(String name) {
        // If the call does not come within idleUntil's ten seconds, the assertion fails and lists
        // the names of the calls that did come.
        assertTrue("no " + name + " in " + names(), SdkTestSupport.idleUntil(() -> find(name) != null));
        return find(name);
    }

    Object[] find(String name) {
        // Returns the earliest entry with that name, or null if none has come.
        for (Object[] call : calls) {
            if (call[0].equals(name))
                return call;
        }
        return null;
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (Object[] call : calls)
            names.add((String) call[0]);
        return names;
    }

    public void scanCompleteDeployment(boolean isSuccess, String debugLog) {
        calls.add(new Object[]{"scanCompleteDeployment", isSuccess, debugLog});
    }

    public void scanResults(XCardResult resultsResponse, String tid, String status, String debugLog) {
        calls.add(new Object[]{"scanResults", resultsResponse, tid, status, debugLog});
    }

    public void scanMetaResults(JSONObject scanMeta) {
        calls.add(new Object[]{"scanMetaResults", scanMeta});
    }

    /**
     * This overload is recorded as "scanMetaPictures" so it is not confused with the JSON
     * scanMetaResults.
     */
    public void scanMetaResults(Bitmap front, String frontMeta, Bitmap back, String backMeta, Bitmap face, String faceMeta, String log) {
        calls.add(new Object[]{"scanMetaPictures", front, frontMeta, back, backMeta, face, faceMeta, log});
    }

    public void scanLandmarkInformation(JSONObject landmarkInformation) {
        calls.add(new Object[]{"scanLandmarkInformation", landmarkInformation});
    }

    public void scanImageResults(JSONObject scanResultsImages) {
        calls.add(new Object[]{"scanImageResults", scanResultsImages});
    }

    public void hologramScanResults(String tid, String status, String debugLog) {
        calls.add(new Object[]{"hologramScanResults", tid, status, debugLog});
    }

    public void barcodeResults(String documentType, Bitmap documentImage, String documentMeta, String debugLog) {
        calls.add(new Object[]{"barcodeResults", documentType, documentImage, documentMeta, debugLog});
    }

    /**
     * This callback is accepted but not recorded, so it never appears in calls.
     */
    public void ServiceOrderSequences(String msg, String[] Orders) {
    }

    public void hologramAverageUpload(double averageUploadTime) {
        calls.add(new Object[]{"hologramAverageUpload", averageUploadTime});
    }

    public void maxRetryReached() {
        calls.add(new Object[]{"maxRetryReached"});
    }
}
