package com.valvano.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import app.valvano.api.AppState;

import com.google.android.gms.vision.CameraSource;
import com.valvano.reader.Activity.XFaceMatchActivity;
import com.valvano.reader.Activity.XFaceRecordActivity;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Callback.ValvanoWhitelabelCallback;
import com.valvano.reader.Camera.CameraMotionPreview;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The face screens as a host app runs them: face liveness (a recorded clip) and face match (a
 * blink, then a smile, each compared with a reference image). The test is the device: it feeds
 * the camera's frames and plays the recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceScreensTest extends ServerSession {
    public static class MatchScreen extends XFaceMatchActivity {
        boolean firstPassed, failed, timedOut;
        float secondProgress;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initViews();
        }

        protected float getScaleX() { return 1F; }
        protected float getScaleY() { return 1F; }
        protected long getScanDuration() { return 60000; }
        protected void onScanTimeout() { timedOut = true; }
        protected void setFirstProgress(float f) { }
        protected void setSecondProgress(float f) { secondProgress = f; }
        protected void onFirstMatchPassed() { firstPassed = true; }
        protected void onSecondMatchPassed() { }
        protected void onSelfieFailed() { failed = true; }
    }

    public static class RecordScreen extends XFaceRecordActivity {
        boolean prepared, recording;

        protected void showInstructions() { }
        protected void showUploading() { }
        protected void onPrepareUi() { prepared = true; }
        protected void showCountdown() { }
        protected void resetUi() { }
        protected void onRecordStarted() { recording = true; }
    }

    /** A recorder whose camera is busy: it cannot be prepared, and cannot start unprepared. */
    @Implements(MediaRecorder.class)
    public static class BusyRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            throw new IllegalStateException("camera busy");
        }

        @Implementation
        protected void start() {
            throw new IllegalStateException("not prepared");
        }
    }

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String EXPIRED = "504-Server Access Token has expired. Kindly refresh the Access Token.";

    private final List<String> results = new ArrayList<>();
    private final List<Bitmap> faces = new ArrayList<>();
    private final ValvanoFaceCallback callback = new ValvanoFaceCallback() {
        public void faceMatchMetaResult(Bitmap faceImage, String faceMeta) {
            faces.add(faceImage);
        }

        public void faceMatchResult(boolean isIdentical, double scoreSimilarity, String debugLog) {
            results.add(isIdentical + " " + scoreSimilarity + " " + debugLog);
        }
    };

    @Before
    public void setUp() {
        // The device: a back camera that records 480p, and a front camera turned by 270 degrees.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                3000, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
    }

    /**
     * A face as the camera sees it: a lit oval (200 x 260, its box at x, y) on a dark ground, with
     * round eyes when open and lines when shut, and a mouth wide when smiling.
     */
    private static Bitmap face(int w, int h, int x, int y, boolean eyesOpen, boolean smiling) {
        int[] pixels = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                float u = (i - x - 100) / 100F, v = (j - y - 130) / 130F;
                int c = u * u + v * v <= 1 ? 0xffe0b090 : 0xff202020;
                for (int ex : new int[]{x + 60, x + 140}) {
                    int dx = i - ex, dy = j - y - 91;
                    if (eyesOpen ? dx * dx + dy * dy <= 144 : Math.abs(dx) <= 15 && Math.abs(dy) <= 1)
                        c = 0xff101010;
                }
                if (Math.abs(i - x - 100) <= (smiling ? 60 : 30) && Math.abs(j - y - 203) <= 4)
                    c = 0xff101010;
                pixels[j * w + i] = c;
            }
        }
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.setPixels(pixels, 0, w, 0, 0, w, h);
        return frame;
    }

    /** The same face in the 480 x 640 frames of the face match camera. */
    private static Bitmap face(boolean eyesOpen, boolean smiling) {
        return face(480, 640, 140, 150, eyesOpen, smiling);
    }

    /** A camera preview frame in NV21: the picture's luminance, then neutral colour. */
    private static byte[] nv21(Bitmap picture) {
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] data = new byte[w * h * 3 / 2];
        Arrays.fill(data, w * h, data.length, (byte) 128);
        for (int i = 0; i < w * h; i++)
            data[i] = (byte) ((299 * ((pixels[i] >> 16) & 0xff) + 587 * ((pixels[i] >> 8) & 0xff) + 114 * (pixels[i] & 0xff)) / 1000);
        return data;
    }

    /** The reference face: the open-eyed face of the match frames with a margin around it. */
    private String uploadReference() {
        return new ServerCalls().upload(host, Bitmap.createBitmap(face(true, false), 124, 134, 232, 292));
    }

    private ActivityController<? extends Activity> launched;

    /** Starts the screen the last deploy asked for, the camera permission already granted. */
    private <T extends Activity> T launch(Class<T> screen) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(host).getNextStartedActivity()).setup();
        launched = controller;
        return controller.get();
    }

    private void blink() {
        assertTrue(CameraSource.feedFrame(face(true, false)));
        CameraSource.feedFrame(face(false, false));
    }

    @Test
    public void faceMatchJob() throws Exception {
        String reference = uploadReference();
        ValvanoSDK.deployFaceMatch("holo-ref", reference, host, MatchScreen.class, callback);
        ActivityController<MatchScreen> controller = Robolectric.buildActivity(MatchScreen.class,
                shadowOf(host).getNextStartedActivity()).setup();
        MatchScreen screen = controller.get();

        // The camera waits for the permission; once it is granted, the camera starts on resume.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        screen.onRequestPermissionsResult(2, PERMISSIONS, new int[]{0, 0, 0});
        controller.resume();

        blink();
        assertTrue(SdkTestSupport.idleUntil(() -> screen.firstPassed));
        // The smile is asked for only some time after the blink has passed.
        CameraSource.feedFrame(face(true, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0F, screen.secondProgress, 0F);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        CameraSource.feedFrame(face(true, true));
        assertTrue(SdkTestSupport.idleUntil(() -> !results.isEmpty()));

        assertTrue(results.get(0), results.get(0).matches("true (9\\d|100)\\.\\d+ "));
        assertEquals(2, faces.size());
        assertTrue(screen.isFinishing());
        assertEquals("", AppState.faceReference);
        List<JSONObject> matches = server.requests("/v2/webservices/face-match");
        assertEquals(Arrays.asList(1, 2), Arrays.asList(matches.get(0).getInt("counter"), matches.get(1).getInt("counter")));
        List<JSONObject> saved = server.requests("/v2/webservices/save-face");
        assertEquals(1, saved.size());
        assertTrue(new JSONObject(saved.get(0).getString("face_result")).getBoolean("face_identical"));
    }

    @Test
    public void matchRefusedAtStartIsCommittedAsFailed() {
        ValvanoSDK.deployFaceMatch("holo-ref", "", host, MatchScreen.class, callback);
        MatchScreen first = launch(MatchScreen.class);
        assertTrue(SdkTestSupport.idleUntil(() -> results.size() == 1));
        // A host that starts the screen itself, without the access a deploy grants.
        MatchScreen second = Robolectric.buildActivity(MatchScreen.class,
                new Intent(host, MatchScreen.class).putExtra("image_ref", "IMG1")).setup().get();
        assertTrue(SdkTestSupport.idleUntil(() -> results.size() == 2));

        assertEquals("false 0.0 312-Missing Reference Image to be compared against Selfie.", results.get(0));
        assertEquals("false 0.0 401-No Access Granted to Face Match Feature. Please contact Acmeware Admin.", results.get(1));
        assertTrue(first.isFinishing() && second.isFinishing());
        assertEquals(2, server.requests("/v2/webservices/save-face").size());
        // The deploy counted an attempt; the reported result starts the count again.
        assertEquals(0, AppState.getInstance(host).getInt("valvano_local_counter"));
    }

    @Test
    public void failedMatchUploadsReportTheirCodes() {
        // The server knows no such reference image, so the comparison fails.
        ValvanoSDK.deployFaceMatch("holo-ref", "IMG404", host, MatchScreen.class, callback);
        MatchScreen screen = launch(MatchScreen.class);
        blink();
        assertTrue(SdkTestSupport.idleUntil(() -> results.size() == 1));
        assertTrue(results.get(0), results.get(0).startsWith("false 0.0 313-Unable to process Selfie Image for Face Match.\n501-"));
        assertTrue(screen.failed);

        // With the token expired, the capture is not uploaded and the result cannot be committed.
        ValvanoSDK.deployFaceMatch("holo-ref", "IMG1", host, MatchScreen.class, callback);
        launch(MatchScreen.class);
        AppState.getInstance(host).putString("valvano_local_expiry", "2000-01-01 00:00:00");
        blink();
        assertTrue(SdkTestSupport.idleUntil(() -> results.size() >= 2));
        assertEquals("false 0.0 315-Unable to commit Face Match Result to Server.\n" + EXPIRED
                + "\n306-Unable to upload Eye Blink Image to server for processing.\n" + EXPIRED, results.get(1));
        // One face has one tracker, so the blink is captured, and reported, once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
    }

    @Test
    public void aPictureTakenWhileTheLastIsUploadingIsDropped() {
        ValvanoSDK.deployFaceMatch("holo-ref", uploadReference(), host, MatchScreen.class, callback);
        MatchScreen screen = launch(MatchScreen.class);
        // The face leaves and comes back twice, a new face each time, and each one blinks.
        for (int face = 0; face < 3; face++) {
            CameraSource.feedFrame(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
            blink();
        }
        assertTrue(SdkTestSupport.idleUntil(() -> screen.firstPassed));
        // The reference image, then the one capture.
        assertEquals(2, server.requests("/v2/image/save").size());
        assertEquals(1, server.requests("/v2/webservices/face-match").size());
    }

    @Test
    public void matchFailureRetryCancelAndTimeout() {
        String other = new ServerCalls().upload(host, Bitmap.createBitmap(face(true, false), 0, 0, 232, 292));
        ValvanoSDK.deployFaceMatch("holo-ref", other, host, MatchScreen.class, callback);
        MatchScreen screen = launch(MatchScreen.class);
        blink();
        assertTrue(SdkTestSupport.idleUntil(() -> results.size() == 1));
        assertTrue(results.get(0), results.get(0).matches("false [1-8]?\\d\\.\\d+ "));
        assertTrue(screen.failed);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.retryButton).getVisibility());

        // Retry starts the screen again against the same reference.
        screen.findViewById(R.id.retryButton).performClick();
        Intent again = shadowOf(host).getNextStartedActivity();
        assertEquals(other, again.getStringExtra("image_ref"));
        MatchScreen retried = Robolectric.buildActivity(MatchScreen.class, again).setup().get();

        // The countdown running out is left to the screen; cancel leaves without a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(retried.timedOut);
        retried.findViewById(R.id.cancelButton).performClick();
        assertTrue(retried.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
    }

    /**
     * Plays the device for a recording: the face holds still before the front camera until the
     * recording starts.
     */
    private RecordScreen startRecording() {
        ValvanoSDK.deployFaceRecord("face-ref", host, RecordScreen.class, callback);
        RecordScreen screen = launch(RecordScreen.class);
        holdStill(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.recording);
        return screen;
    }

    /** The face holds still until the countdown to the recording starts. */
    private void holdStill(RecordScreen screen) {
        Camera camera = ((CameraMotionPreview) screen.findViewById(R.id.cameraPreview)).camera;
        for (int i = 0; i <= 10; i++)
            shadowOf(camera).invokePreviewCallback(nv21(face(640, 480, 220, 110, true, false)));
        assertTrue(screen.prepared);
    }

    /** The recorder writes the clip of the moving face (JPEG frames) and reaches its time limit. */
    private File reachLimit(RecordScreen screen) throws Exception {
        MediaRecorder recorder = ReflectionHelpers.getField(screen, "recorder");
        File clip = new File(shadowOf(recorder).getOutputPath());
        try (FileOutputStream out = new FileOutputStream(clip)) {
            for (int x = 100; x <= 340; x += 80)
                face(640, 480, x, 110, true, false).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        return clip;
    }

    @Test
    public void faceRecordJob() throws Exception {
        RecordScreen screen = startRecording();
        File clip = reachLimit(screen);
        assertTrue(SdkTestSupport.idleUntil(() -> !results.isEmpty()));

        assertEquals("true 100.0 ", results.get(0));
        assertEquals(640, faces.get(0).getWidth());
        assertTrue(screen.isFinishing());
        assertFalse(clip.exists());
        assertTrue(server.requests("/v2/webservices/liveness").get(0).getJSONObject("ocr")
                .getString("video").startsWith("data:video/mp4;base64,/9j/"));
        assertNull(AppState.faceCallback);
    }

    @Test
    public void recordingCutShortByAPauseCanBeRecordedAgain() throws Exception {
        RecordScreen screen = startRecording();
        launched.pause().resume();
        screen.recording = false;
        screen.findViewById(R.id.recordButton).performClick();
        assertTrue(screen.recording);
        reachLimit(screen);
        assertTrue(SdkTestSupport.idleUntil(() -> !results.isEmpty()));
        assertEquals("true 100.0 ", results.get(0));
    }

    @Test
    @Config(shadows = BusyRecorder.class)
    public void aRecordingThatCannotStartLeavesTheScreen() {
        // Cancelled during the second before the recording starts.
        ValvanoSDK.deployFaceRecord("face-ref", host, RecordScreen.class, callback);
        RecordScreen cancelled = launch(RecordScreen.class);
        holdStill(cancelled);
        cancelled.findViewById(R.id.cancelButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The camera is busy, so the recorder cannot be prepared.
        ValvanoSDK.deployFaceRecord("face-ref", host, RecordScreen.class, callback);
        RecordScreen busy = launch(RecordScreen.class);
        holdStill(busy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(cancelled.recording || busy.recording);
        assertTrue(cancelled.isFinishing() && busy.isFinishing());
    }

    @Test
    public void failedLivenessUploadReports314() throws Exception {
        RecordScreen screen = startRecording();
        AppState.getInstance(host).putString("valvano_local_expiry", "2000-01-01 00:00:00");
        reachLimit(screen);
        assertTrue(SdkTestSupport.idleUntil(() -> !results.isEmpty()));

        assertEquals("false 0.0 314-Unable to process Face Liveness.\n" + EXPIRED, results.get(0));
        assertTrue(screen.isFinishing());
        assertTrue(server.requests("/v2/webservices/liveness").isEmpty());
    }

    @Test
    public void attemptsAreCountedUntilMaxRetryReached() {
        final int[] maxReached = {0};
        ValvanoSDK.setWhiteLabelCallback(new ValvanoWhitelabelCallback() {
            public void ServiceOrderSequences(String msg, String[] orders) {
            }

            public void hologramAverageUpload(double averageUploadTime) {
            }

            public void maxRetryReached() {
                maxReached[0]++;
            }
        });
        // Both face deploys share one count of attempts, three at most.
        for (int attempt = 1; attempt <= 3; attempt++) {
            if (attempt == 2)
                ValvanoSDK.deployFaceRecord("face-ref", host, RecordScreen.class, callback);
            else
                ValvanoSDK.deployFaceMatch("holo-ref", "IMG1", host, MatchScreen.class, callback);
            assertEquals(attempt, shadowOf(host).getNextStartedActivity().getIntExtra("ScanningCounter", 0));
        }
        ValvanoSDK.deployFaceMatch("holo-ref", "IMG1", host, MatchScreen.class, callback);
        ValvanoSDK.deployFaceRecord("face-ref", host, RecordScreen.class, callback);

        assertEquals(2, maxReached[0]);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(results.isEmpty());
    }
}
