/*
 * Checks the codes ValvanoSDK reports when a deploy is refused. Each callback records only the
 * message that carries the code: the debug log, or the signature callback's third argument. These
 * messages are collected in deploy order, so a test can check both how many refusals occurred and
 * which deploy produced each one. Before every test, setUp builds a plain host activity and
 * replaces ValvanoSDK.accessFlags with a fresh AccessRights, so no grant carries over between
 * tests.
 */
package com.valvano.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.valvano.reader.Activity.XBarcodeActivity;
import com.valvano.reader.Activity.XFaceMatchActivity;
import com.valvano.reader.Activity.XFaceRecordActivity;
import com.valvano.reader.Activity.XHoloScannerActivity;
import com.valvano.reader.Activity.XScannerActivity;
import com.valvano.reader.Activity.XSignatureActivity;
import com.valvano.reader.Callback.ValvanoBarcodeCallback;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Callback.ValvanoSignatureCallback;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The refusals a host app meets before any server is reached: a screen class of the wrong type
 * gets 400, and a deploy before access is granted gets 401. No screen starts in either case.
 */
@RunWith(RobolectricTestRunner.class)
public class DeployRefusalTest {
    /**
     * Messages are stored in call order, so an index identifies the deploy that produced each one.
     */
    private final List<String> messages = new ArrayList<>();
    private Activity host;

    /**
     * Only scanResults and hologramScanResults record anything; the other callbacks are left
     * empty, so they add no messages.
     */
    private final ValvanoScannerCallback scanner = new ValvanoScannerCallback() {
        public void scanCompleteDeployment(boolean isSuccess, String debugLog) {
        }

        public void scanResults(XCardResult resultsResponse, String tid, String status, String debugLog) {
            messages.add(debugLog);
        }

        public void scanMetaResults(JSONObject scanMeta) {
        }

        public void scanMetaResults(Bitmap f, String fm, Bitmap b, String bm, Bitmap c, String cm, String log) {
        }

        public void scanLandmarkInformation(JSONObject landmarkInformation) {
        }

        public void scanImageResults(JSONObject scanResultsImages) {
        }

        public void hologramScanResults(String tid, String status, String debugLog) {
            messages.add(debugLog);
        }
    };

    private final ValvanoFaceCallback face = new ValvanoFaceCallback() {
        public void faceMatchMetaResult(Bitmap faceImage, String faceMeta) {
        }

        public void faceMatchResult(boolean isIdentical, double scoreSimilarity, String debugLog) {
            messages.add(debugLog);
        }
    };

    /**
     * The barcode callback records its fourth argument, the log.
     */
    private final ValvanoBarcodeCallback barcode = (type, image, meta, log) -> messages.add(log);
    /**
     * The signature callback records its third argument, which is named tid here.
     */
    private final ValvanoSignatureCallback signature = (image, msg, tid) -> messages.add(tid);

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // This replaces the static access state, which otherwise would carry over from earlier
        // tests in the same process.
        ValvanoSDK.accessFlags = new com.valvano.reader.Model.AccessRights();
    }

    /**
     * The raw Class type lets a single class be passed to every deploy, whatever screen type each
     * one expects.
     */
    private void deployAll(Class screen) {
        ValvanoSDK.deployScanner(new MyKadConfig(), host, screen, scanner);
        ValvanoSDK.deployScannerDirect(new MyKadConfig(), host, screen, scanner);
        ValvanoSDK.deployHologramScanner(new MyKadConfig(), host, screen, scanner);
        ValvanoSDK.deployBarcodeScanner("", host, screen, barcode);
        ValvanoSDK.deploySignatureScanner("", host, screen, signature);
        ValvanoSDK.deployFaceRecord("ref", host, screen, face);
        ValvanoSDK.deployFaceMatch("holo", "ref", host, screen, face);
    }

    @Test
    public void wrongScreenClassGets400() {
        deployAll(Activity.class);
        // Each of the seven deploys reports one message; a deploy that reported twice, or not at
        // all, would change this count.
        assertEquals(7, messages.size());
        for (String m : messages)
            assertEquals("400", m.substring(0, 3));
        // Index 6 is the seventh call, deployFaceMatch.
        assertEquals("400-Inputted Class is not Instance of XFaceMatchActivity.", messages.get(6));
        // No refused deploy starts an activity from the host.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void deployBeforeAccessIsGrantedGets401() {
        // The screen classes themselves pass the type check; nothing is started, so they need no
        // host subclass here.
        ValvanoSDK.deployScanner(new MyKadConfig(), host, XScannerActivity.class, scanner);
        ValvanoSDK.deployHologramScanner(new MyKadConfig(), host, XHoloScannerActivity.class, scanner);
        ValvanoSDK.deployBarcodeScanner("", host, XBarcodeActivity.class, barcode);
        ValvanoSDK.deploySignatureScanner("", host, XSignatureActivity.class, signature);
        ValvanoSDK.deployFaceRecord("ref", host, XFaceRecordActivity.class, face);
        ValvanoSDK.deployFaceMatch("holo", "ref", host, XFaceMatchActivity.class, face);
        // Six deploys are made, because deployScannerDirect is not called here.
        assertEquals(6, messages.size());
        for (String m : messages)
            assertEquals("401", m.substring(0, 3));
        // Index 0 is the message from deployScanner.
        assertEquals("401-No Access Granted to ID Scanner Feature. Please contact Acme Admin.", messages.get(0));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
