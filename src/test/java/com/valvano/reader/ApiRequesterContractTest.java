/*
 * Tests ApiRequester against a test server: ServerSession supplies the host context and a server
 * whose state can be set and whose received requests can be read. Each test makes calls with a
 * callback from ServerCalls, then takes the next recorded callback by name with calls.next, which
 * returns the callback's name first and its arguments after it. Order inside a test matters,
 * because the server keeps what earlier calls sent, such as pre-deployed data, the billing flag
 * and the last hologram scan, and answers later calls from it.
 */
package com.valvano.reader;

import static com.valvano.reader.ServerCalls.card;
import static com.valvano.reader.ServerCalls.jpegBytes;
import static com.valvano.reader.ServerCalls.picture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import app.support.AppUtils;
import app.valvano.api.ApiConfig;
import app.valvano.api.ApiRequester;

import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Model.LabelResult;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Each public ApiRequester call of the first commit gets the answer the server stand-in computed
 * from what it was sent and what it holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequesterContractTest extends ServerSession {
    /**
     * The whole codeMessage that onError carries for each refused call, compared as one string.
     */
    private static final String REFUSED = "501-Fail Response by Server.|Refer to Debug Logs.";
    private final ServerCalls calls = new ServerCalls();
    private ApiRequester api;
    private ApiCallback cb;

    @Before
    public void setUp() {
        // ApiRequester.getInstance is called again below with other contexts, and each call must
        // return this same object.
        api = ApiRequester.getInstance(host);
        cb = calls.api();
    }

    @Test
    public void everyCallOfTheApplicationSharesOneRequestQueue() {
        // A new instance would start a request queue, and its threads, that nothing stops.
        assertSame(api, ApiRequester.getInstance(host));
        // The application context also yields this instance, so the instance does not depend on
        // which context asks for it.
        assertSame(api, ApiRequester.getInstance(host.getApplicationContext()));
    }

    /**
     * Only the swap and material flags are set; every other MyKadConfig setting keeps its default.
     */
    private static MyKadConfig config(boolean holoSwap, boolean material) {
        MyKadConfig config = new MyKadConfig();
        config.setCheckHoloSwap(holoSwap);
        config.setCheckHoloMaterial(material);
        return config;
    }

    @Test
    public void licenceRefusesAndBillingStaysUnpaidUntilTheTestPays() {
        // With the licence refused, getAccessToken, getApiAccess and billingInitial all end in
        // onError with REFUSED.
        api.getAccessToken("licence-key", server.baseUrl(), cb);
        assertEquals(REFUSED, calls.next("onError")[1]);
        api.getApiAccess(cb);
        assertEquals(REFUSED, calls.next("onError")[1]);
        api.billingInitial(server.baseUrl(), "billing-token", cb);
        assertEquals(REFUSED, calls.next("onError")[1]);
        // Billing is refused until the server is marked as paid; after that, the same
        // billingInitial call initialises the transaction for OB-TEST.
        server.setBillingPaid(true);
        api.billingInitial(server.baseUrl(), "billing-token", cb);
        assertEquals("Transaction initialised for onboarding OB-TEST", calls.next("onTransactionInitialised")[1]);
        api.ocrTransaction("R1", "R2", server.baseUrl(), "billing-token", cb);
        // Only the shape of the committed ID is checked: "SR" followed by 12 lowercase hex digits.
        assertTrue(((String) calls.next("onTransactionCommitted")[1]).matches("SR[0-9a-f]{12}"));
    }

    @Test
    public void savedDataIsComparedWithThePreDeployedData() throws Exception {
        XCardResult aisyah = card("900214-10-5542", "NUR AISYAH BINTI HASSAN", "F");
        ApiRequester.getInstance(host).preDeploy(aisyah, "PRE-1", cb);
        // preDeploy's answer is not taken from calls; the test instead idles until the server has
        // logged the pre-deploy request, so the saves below are compared with it.
        SdkTestSupport.idleUntil(() -> !server.requests("/v2/webservices/pre-deploy").isEmpty());
        // Table: card saved -> name, number and front/back similarity.
        Object[][] rows = {
                {aisyah, true, true, true},
                {card("900214105542", "NUR AISYAH BT HASSAN", "F"), true, true, true},
                {card("851130-07-6613", "TAN WEI MING", "M"), false, false, true},
        };
        // The second row keeps the number without dashes and writes BT for BINTI, yet all three
        // checks still pass; the third row, another person, fails the name and number checks,
        // while the front/back check still passes.
        for (Object[] row : rows) {
            api.saveData((XCardResult) row[0], null, config(false, false), "OB-TEST", cb);
            Object[] saved = calls.next("onDataSaved");
            // A null reference sends the card without image references.
            assertArrayEquals(new Object[]{"onDataSaved", "OB-TEST", 200, row[1], row[2], row[3]}, saved);
        }
        // Aisyah's card is saved last, so the landmark check with her gender and religion reports
        // 2 matched.
        api.saveData(aisyah, null, config(false, false), "OB-TEST", cb);
        calls.next("onDataSaved");
        api.uploadLandmarkV2("F", "ISLAM", cb);
        JSONObject landmark = (JSONObject) calls.next("onLandmarkResult")[1];
        assertEquals(2, landmark.getInt("matched"));
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("documentNumber", "851130-07-6613");
        // A document number alone, taken from another card, gives status false.
        api.uploadLandmark(fields, cb);
        assertEquals(false, ((JSONObject) calls.next("onLandmarkResult")[1]).getBoolean("status"));
        // ApiConfig.mode is static, so each value stays set for every call after it in this test.
        ApiConfig.mode = 1;
        fields.put("onboarding_id", "OB-TEST");
        fields.put("gender", "PEREMPUAN");
        api.uploadLandmark(fields, cb);
        assertEquals(1, ((JSONObject) calls.next("onLandmarkResult")[1]).getInt("matched"));
        ApiConfig.mode = 2;
        api.ocrCheck(AppUtils.encodeJpegBase64(picture(1, true), 90), cb);
        assertEquals("900214-10-5542", new JSONObject((String) calls.next("onOcrResult")[1]).getString("documentNumber"));
        // A hologram scan of another card makes save-data2 report a different card (108).
        api.uploadHologram(picture(2, true), aisyah, false, false, config(false, false), cb);
        calls.next("onHologramResult");
        // With the swap check on, a save that follows another card's hologram scan answers 108,
        // with all three similarity checks false; ScanDeployer.save would report this as
        // SERVER_RESPONSE_ID_CARD_HOLO_MISMATCHED, since only 110 and 111 map to their own codes.
        api.saveData(card("851130-07-6613", "TAN WEI MING", "M"), null, config(true, false), "OB-TEST", cb);
        assertArrayEquals(new Object[]{"onDataSaved", "OB-TEST", 108, false, false, false}, calls.next("onDataSaved"));
    }

    @Test
    public void facesAreComparedSavedAndRecordedLive() throws Exception {
        // Uploading the same picture twice gives two separate references, so faceMatch compares
        // two images rather than one reference with itself.
        String a = calls.upload(host, picture(2, true));
        String same = calls.upload(host, picture(2, true));
        String other = calls.upload(host, picture(9, true));
        api.faceMatch(a, same, 1, cb);
        Object[] match = calls.next("onFaceMatchResult");
        assertEquals(true, match[1]);
        assertTrue((Double) match[2] >= 90);
        api.faceMatch(a, other, 2, cb);
        assertEquals(false, calls.next("onFaceMatchResult")[1]);
        api.saveFace(a, same, true, 97.5, cb);
        calls.next("onFaceSaved");
        // saveFaceResult sends no references; it is the second save-face request, index 1, and its
        // face_result field is a JSON string holding the confidence.
        api.saveFaceResult(false, 12.5, cb);
        calls.next("onFaceSaved");
        assertEquals(12.5, new JSONObject(server.requests("/v2/webservices/save-face").get(1).getString("face_result")).getDouble("face_confidence"), 0);
        // A clip whose frames move is live; one still frame repeated is not.
        for (boolean moving : new boolean[]{true, false}) {
            ByteArrayOutputStream clip = new ByteArrayOutputStream();
            // Four JPEGs are joined into one clip: the moving clip uses pictures 0 to 3, the still
            // clip repeats picture 0.
            for (int frame = 0; frame < 4; frame++)
                clip.write(jpegBytes(picture(moving ? frame : 0, true)));
            api.uploadLiveness("data:video/mp4;base64," + Base64.encodeToString(clip.toByteArray(), Base64.NO_WRAP), cb);
            Object[] live = calls.next("onLivenessResult");
            assertEquals(moving, live[1]);
            // A live clip scores 100.0 and a still clip 0.0; either way a JPEG data URI comes
            // back.
            assertEquals(moving ? 100.0 : 0.0, live[2]);
            assertTrue(((String) live[3]).startsWith("data:image/jpg;base64,"));
        }
        // A picture the SDK encoded decodes again.
        assertEquals(picture(2, true).getWidth(), AppUtils.decodeBase64Image(AppUtils.encodeJpegBase64(picture(2, true), 90)).getWidth());
    }

    @Test
    public void hologramMaterialAndVersionChecksComeFromThePicture() {
        XCardResult aisyah = card("900214-10-5542", "NUR AISYAH BINTI HASSAN", "F");
        // Picture 3 with true passes every label check; with false, and the material check on, the
        // overall label status fails.
        api.uploadHologram(picture(3, true), aisyah, false, false, config(false, false), cb);
        LabelResult label = (LabelResult) calls.next("onHologramResult")[2];
        assertTrue(label.overallLabelStatus && label.labelFullIcNumberPass && label.labelNamePass && label.labelGhostPass);
        api.uploadHologram(picture(3, false), aisyah, false, false, config(false, true), cb);
        label = (LabelResult) calls.next("onHologramResult")[2];
        assertEquals(false, label.overallLabelStatus);
        api.uploadHologram(picture(3, true), aisyah, false, true, config(false, false), cb);
        // The fourth argument set to true makes the fourth callback value true.
        assertEquals(true, calls.next("onHologramResult")[3]);
        // Swap check: the same card again passes with its distance, another card is refused.
        api.uploadHologram(picture(3, true), aisyah, false, false, config(true, false), cb);
        Object[] swap = calls.next("onHologramResult");
        // A passing swap check answers with an ID starting with IMG and a non-null distance.
        assertTrue(((String) swap[1]).startsWith("IMG"));
        assertNotNull(swap[2]);
        api.uploadHologram(picture(12, false), aisyah, false, false, config(true, false), cb);
        // With the swap check on, a different picture is refused with 406, while picture 3 sent
        // with another person's card data is refused with 418.
        assertTrue(((String) calls.next("onError")[1]).startsWith("406-"));
        api.uploadHologram(picture(3, true), card("851130-07-6613", "TAN WEI MING", "M"), false, false, config(false, false), cb);
        assertTrue(((String) calls.next("onError")[1]).startsWith("418-"));
        // Table: picture -> material failed, version is doc type 2.
        Object[][] rows = {{picture(3, true), false, true}, {picture(3, false), false, false}};
        // Material is reported as failed for both pictures; the version check is true only for
        // picture 3 with true.
        for (Object[] row : rows) {
            api.uploadMaterial((android.graphics.Bitmap) row[0], aisyah, false, false, config(false, true), cb);
            assertArrayEquals(new Object[]{"onMaterialResult", false, row[1]}, calls.next("onMaterialResult"));
            api.uploadVersionCheck((android.graphics.Bitmap) row[0], false, cb);
            assertEquals(row[2], calls.next("onVersionChecked")[1]);
        }
    }
}
