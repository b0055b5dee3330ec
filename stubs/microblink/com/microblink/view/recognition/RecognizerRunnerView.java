/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 * The camera view. It has no camera: the host feeds it frames with feedFrame, each a picture of
 * what the camera sees and the text lines read from it. While the camera runs (created, started
 * with the camera permission granted, and resumed) and scanning is not paused, every recognizer
 * of the bundle reads the frame, then the metadata callbacks and the scan result listener hear
 * what came of it.
 */
package com.microblink.view.recognition;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Process;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.metadata.MetadataCallbacks;
import com.microblink.metadata.detection.points.DisplayablePointsDetection;
import com.microblink.metadata.detection.points.PointsType;
import com.microblink.recognition.RecognitionSuccessType;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.OrientationAllowedListener;
import com.microblink.view.OrientationChangeListener;

public class RecognizerRunnerView extends FrameLayout {
    private static final int CAMERA_OFF = 0;
    private static final int CAMERA_CREATED = 1;
    private static final int CAMERA_STARTED = 2;
    private static final int CAMERA_RESUMED = 3;

    private RecognizerBundle recognizerBundle;
    private ScanResultListener scanResultListener;
    private CameraEventsListener cameraEventsListener;
    private MetadataCallbacks metadataCallbacks;
    private Orientation initialOrientation = Orientation.ORIENTATION_PORTRAIT;
    private int cameraState = CAMERA_OFF;
    private boolean scanningPaused = false;

    public RecognizerRunnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The host's camera feed: one frame and the text lines the OCR read from it. Every recognizer
     * reads it. When any recognizer found its document, the points detection callback hears of it
     * (MRZ lines, which hold "<<", as MRTD points, other text as OCR points). A finished first
     * side goes to the first-side callback. The scan result listener then gets SUCCESSFUL when
     * every recognizer is done, PARTIAL when some are, and UNSUCCESSFUL when a document was seen
     * but could not be read; a frame with nothing in it gives no result. Returns false, and reads
     * nothing, while the camera is not running or scanning is paused.
     */
    public boolean feedFrame(Bitmap frame, String... textLines) {
        if (cameraState != CAMERA_RESUMED || scanningPaused)
            return false;
        boolean found = false, firstSide = false, uncertain = false, anyDone = false, allDone = true;
        for (Recognizer recognizer : recognizerBundle.getRecognizers()) {
            Recognizer.State state = recognizer.recognize(frame, textLines);
            found |= state != Recognizer.State.EMPTY;
            firstSide |= state == Recognizer.State.STAGE_VALID;
            uncertain |= state == Recognizer.State.UNCERTAIN;
            anyDone |= state == Recognizer.State.VALID;
            allDone &= state == Recognizer.State.VALID;
        }
        if (found && metadataCallbacks != null && metadataCallbacks.getPointsDetectionCallback() != null) {
            boolean mrz = String.join("\n", textLines).contains("<<");
            metadataCallbacks.getPointsDetectionCallback().onPointsDetection(
                    new DisplayablePointsDetection(mrz ? PointsType.MRTD_DETECTION : PointsType.OCR_RESULT));
        }
        if (firstSide && metadataCallbacks != null && metadataCallbacks.getFirstSideRecognitionCallback() != null)
            metadataCallbacks.getFirstSideRecognitionCallback().onFirstSideRecognitionFinished();
        if (anyDone)
            scanResultListener.onScanningDone(allDone ? RecognitionSuccessType.SUCCESSFUL : RecognitionSuccessType.PARTIAL);
        else if (uncertain)
            scanResultListener.onScanningDone(RecognitionSuccessType.UNSUCCESSFUL);
        return true;
    }

    public void setRecognizerBundle(RecognizerBundle bundle) {
        recognizerBundle = bundle;
    }

    public void setScanResultListener(ScanResultListener listener) {
        scanResultListener = listener;
    }

    public void setCameraEventsListener(CameraEventsListener listener) {
        cameraEventsListener = listener;
    }

    public void setMetadataCallbacks(MetadataCallbacks callbacks) {
        metadataCallbacks = callbacks;
    }

    public void setVideoResolutionPreset(VideoResolutionPreset preset) {
    }

    public void setHighResFrameCaptureEnabled(boolean enabled) {
    }

    public void setAspectMode(CameraAspectMode mode) {
    }

    public void setInitialOrientation(Orientation orientation) {
        initialOrientation = orientation;
    }

    public Orientation getInitialOrientation() {
        return initialOrientation;
    }

    public int getHostScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    public void setOrientationAllowedListener(OrientationAllowedListener listener) {
    }

    public void addOrientationChangeListener(OrientationChangeListener listener) {
    }

    public void addChildView(View view, boolean rotatable) {
        addView(view);
    }

    public void setTorchState(boolean on) {
    }

    public void changeConfiguration(Configuration newConfig) {
    }

    public void create() {
        cameraState = CAMERA_CREATED;
    }

    /**
     * Opens the camera, which needs the camera permission.
     */
    public void start() {
        if (getContext().checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            if (cameraEventsListener != null)
                cameraEventsListener.onCameraPermissionDenied();
            return;
        }
        cameraState = CAMERA_STARTED;
        if (cameraEventsListener != null)
            cameraEventsListener.onCameraPreviewStarted();
    }

    public void resume() {
        if (cameraState == CAMERA_STARTED)
            cameraState = CAMERA_RESUMED;
    }

    public void pauseScanning() {
        scanningPaused = true;
    }

    /**
     * With resetState the recognizers drop what they have read, so a half-read two-sided
     * document starts again.
     */
    public void resumeScanning(boolean resetState) {
        scanningPaused = false;
        if (resetState) {
            for (Recognizer recognizer : recognizerBundle.getRecognizers())
                recognizer.reset();
        }
    }

    public void pause() {
        if (cameraState == CAMERA_RESUMED)
            cameraState = CAMERA_STARTED;
    }

    public void stop() {
        if (cameraState < CAMERA_STARTED)
            return;
        cameraState = CAMERA_CREATED;
        if (cameraEventsListener != null)
            cameraEventsListener.onCameraPreviewStopped();
    }

    public void destroy() {
        cameraState = CAMERA_OFF;
    }
}
