/*
 * Drives signature capture end to end under Robolectric. A plain activity makes the call, and the
 * screen is built from the intent deploySignatureScanner started. Strokes reach the pad as touch
 * events, and the Done button's report is caught by a lambda. Each test checks the reported bitmap
 * or error, the IDs passed back, and that the screen finishes.
 */
package com.valvano.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.valvano.api.AppState;

import com.valvano.reader.Activity.XSignatureActivity;
import com.valvano.reader.Callback.ValvanoSignatureCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Signature capture as a host app runs it: deploySignatureScanner starts the host's screen, the
 * user signs on the pad, and Done reports through the callback. Legacy graphics record the strokes
 * drawn into the bitmap on every machine (the pinned native runtime has no Linux Arm build).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SignatureCaptureTest {
    /**
     * A concrete host screen whose two hooks do nothing, so only the capture itself runs.
     */
    public static class HostSignatureActivity extends XSignatureActivity {
        protected void showInstructions() {
        }

        protected void resetUi() {
        }
    }

    private final List<Object[]> results = new ArrayList<>();
    /**
     * Stores each report as image, message and transaction ID, in that order.
     */
    private final ValvanoSignatureCallback callback = (image, msg, tid) -> results.add(new Object[]{image, msg, tid});
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.grantAccess(host);
        // AppState holds an empty onboarding ID and a set transaction ID. The reports below
        // therefore carry the ID given to deploySignatureScanner and the transaction ID from
        // AppState.
        AppState.onboardingId = "";
        AppState.transactionId = "tid-from-scan";
    }

    private HostSignatureActivity deploy() {
        ValvanoSDK.deploySignatureScanner("onboard-1", host, HostSignatureActivity.class, callback);
        // Builds the screen from the intent deploySignatureScanner started, so the screen gets
        // whatever that intent carries.
        return Robolectric.buildActivity(HostSignatureActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * One stroke: down at the start, a move to the midpoint, a move to the end, then up, each 10
     * ms apart. From (10,50) to (110,50) the midpoint is (60,50), giving the three points the
     * bitmap's description is checked for.
     */
    private static void stroke(View pad, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void drawnSignatureIsReportedAsBitmap() {
        HostSignatureActivity screen = deploy();
        View pad = screen.findViewById(R.id.signaturePad);
        stroke(pad, 10, 50, 110, 50);
        screen.findViewById(R.id.doneButton).performClick();

        assertEquals(1, results.size());
        Bitmap image = (Bitmap) results.get(0)[0];
        // The reported bitmap is as wide as the pad.
        assertEquals(pad.getWidth(), image.getWidth());
        String drawn = shadowOf(image).getDescription();
        assertTrue(drawn, drawn.contains("Point(10.0,50.0,MOVE_TO), Point(60.0,50.0,LINE_TO), Point(110.0,50.0,LINE_TO)"));
        assertEquals("onboard-1", results.get(0)[1]);
        assertEquals("tid-from-scan", results.get(0)[2]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void clearedOrEmptyPadGets317() {
        HostSignatureActivity screen = deploy();
        stroke(screen.findViewById(R.id.signaturePad), 10, 50, 110, 50);
        // Clearing wipes the stroke, so Done finds an empty pad. The report has no image, and the
        // 317 message arrives in the third slot in place of a transaction ID.
        screen.findViewById(R.id.clearButton).performClick();
        screen.findViewById(R.id.doneButton).performClick();

        assertEquals(1, results.size());
        assertNull(results.get(0)[0]);
        assertEquals("317-Unable to process Signature Image.", results.get(0)[2]);
        assertTrue(screen.isFinishing());
    }
}
