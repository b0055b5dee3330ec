package com.microblink.view.recognition;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.metadata.MetadataCallbacks;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.OrientationAllowedListener;
import com.microblink.view.OrientationChangeListener;

/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
public class RecognizerRunnerView extends FrameLayout {
    private RecognizerBundle recognizerBundle;
    private ScanResultListener scanResultListener;
    private CameraEventsListener cameraEventsListener;
    private MetadataCallbacks metadataCallbacks;
    private Orientation initialOrientation = Orientation.ORIENTATION_PORTRAIT;

    public RecognizerRunnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
    }

    public void start() {
    }

    public void resume() {
    }

    public void pauseScanning() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void destroy() {
    }
}
