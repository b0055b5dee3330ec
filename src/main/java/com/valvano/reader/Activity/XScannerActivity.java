/*
 * Hosts a Microblink RecognizerRunnerView camera scanner and ties it to the shared
 * ScanSessionManager session. Subclasses must implement the abstract hooks, which are named for
 * front, back, hologram and font-size scans. onCreate builds the recognizer bundle from the
 * session's recognizers and configures resolution, aspect, orientation and metadata callbacks
 * before calling create() on the view. onStart, onResume, onPause, onStop and onDestroy each
 * forward to the view's matching lifecycle call. Result, state and camera events go to handler
 * objects built with this activity, and a points listener draws into the overlays that
 * addChildView installs.
 */
package com.valvano.reader.Activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.metadata.MetadataCallbacks;
import com.microblink.metadata.detection.FailedDetectionCallback;
import com.microblink.metadata.detection.points.DisplayablePointsDetection;
import com.microblink.metadata.detection.points.PointsDetectionCallback;
import com.microblink.metadata.detection.points.PointsType;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.ocrResult.OcrResultDotsView;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.microblink.view.recognition.ScanResultListener;
import com.microblink.view.viewfinder.points.PointSetView;
import com.valvano.reader.R;
import com.valvano.reader.ValvanoSDK;
import com.valvano.reader.core.scanner.ScanSessionManager;
import com.valvano.reader.listener.ScanStateListener;
import com.valvano.reader.Dialog.ErrorDialogHelper;
import com.valvano.reader.Dialog.HintDialogHelper;
import com.valvano.reader.Dialog.ProgressDialogHelper;

public abstract class XScannerActivity extends Activity {

    protected abstract void startScanFront();

    protected abstract void hasScanFront(Bitmap frontImage);

    protected abstract void startScanBack();

    protected abstract void hasScanBack(Bitmap backImage);

    protected abstract void startScanHologram();

    protected abstract void setHologramProgress(double progress);

    protected abstract void hasScanHologram();

    protected abstract void startScanFontSize();

    protected abstract void hasScanFontSize();

    protected abstract void passHologramICCheck();

    protected abstract void passHologramNameCheck();

    protected abstract void passHologramGhostCheck();

    RecognizerRunnerView recognizerRunnerView;
    RecognizerBundle recognizerBundle;
    /**
     * Static and final, so every instance applies AUTOMATIC frame quality estimation to its bundle
     * in onCreate.
     */
    static final RecognizerBundle.FrameQualityEstimationMode frameQualityMode = RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC;
    /**
     * Holds a player only between its creation in onCreate (and again in each onResume) and its
     * release in onPause, where it is set back to null.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Taken from the intent extra "ScanCounter", or 0 when that extra is absent.
     */
    private int scanCounter = 0;
    /**
     * Both overlays stay null until addChildView runs, which is why onPointsDetection checks them
     * before use.
     */
    private PointSetView pointSetView;
    private OcrResultDotsView ocrResultDotsView;

    /**
     * Adds the caller's view first, then the MRTD point overlay and the OCR dots overlay, so the
     * overlays are added after it. The dots view is also registered for orientation changes, and
     * both overlays take the view's host screen orientation, so this may only be called after
     * onCreate has set recognizerRunnerView.
     */
    protected void addChildView(View theView) {
        recognizerRunnerView.addChildView(theView, false);
        pointSetView = new PointSetView(this, null, recognizerRunnerView.getHostScreenOrientation(), 7, getResources().getColor(R.color.mb_mrz_point_color));
        recognizerRunnerView.addChildView(pointSetView, false);
        ocrResultDotsView = new OcrResultDotsView(this, recognizerRunnerView.getHostScreenOrientation(), recognizerRunnerView.getInitialOrientation());
        recognizerRunnerView.addOrientationChangeListener(ocrResultDotsView);
        recognizerRunnerView.addChildView(ocrResultDotsView.getView(), false);
    }

    /**
     * Pauses scanning before handing this activity to ScanSessionManager, so recognition is halted
     * while deployment completes.
     */
    protected void bypassOCRChecksCompleteDeployScanner() {
        recognizerRunnerView.pauseScanning();
        ScanSessionManager.completeScannerDeployment(this);
    }

    public XScannerActivity() {
    }

    /**
     * Sends each detection to one overlay by its points type and clears the other. For example, an
     * MRTD_DETECTION updates the point set and clears the OCR dots, an OCR_RESULT adds dots and
     * clears the point set, and any other type clears both.
     */
    private class PointsOverlayListener implements PointsDetectionCallback, FailedDetectionCallback {

        @Override
        public void onPointsDetection(DisplayablePointsDetection displayablePointsDetection) {
            if (pointSetView != null) {
                if (displayablePointsDetection.getPointsType() == PointsType.MRTD_DETECTION) {
                    pointSetView.setDisplayablePointsDetection(displayablePointsDetection);
                } else {
                    pointSetView.clearDisplayedContent();
                }
            }
            if (ocrResultDotsView != null) {
                if (displayablePointsDetection.getPointsType() == PointsType.OCR_RESULT) {
                    ocrResultDotsView.addDisplayablePointsDetection(displayablePointsDetection);
                } else {
                    ocrResultDotsView.clearDisplayedContent();
                }
            }
        }

        @Override
        public void onDetectionFailed() {
            pointSetView.clearDisplayedContent();
            ocrResultDotsView.clearDisplayedContent();
        }
    }

    /**
     * Posts the pause through runOnUiThread so subclasses may call it from a non-UI thread;
     * resumeCamera does the same for resuming.
     */
    protected void pauseCamera() {
        runOnUiThread(new PauseCameraAction(this));
    }

    protected void resumeCamera() {
        runOnUiThread(new ResumeCameraAction(this));
    }

    protected void bypassHologramScan() {
        ScanSessionManager.bypassHologram();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recognizerRunnerView.changeConfiguration(newConfig);
    }

    /**
     * Created once per activity at construction, each with this activity; these same instances are
     * registered with the view and the session in onCreate.
     */
    private final ScanResultListener scanResultListener = new ScanResultHandler(this);
    private final ScanStateListener scanStateListener = new ScanStateHandler(this);
    private final CameraEventsListener cameraEventsListener = new CameraEventsHandler(this);

    @Override
    protected void onResume() {
        super.onResume();
        recognizerRunnerView.resume();
        // Replaces the player created in onCreate. After every resume the beep resource is used
        // instead of ValvanoSDK.ScanningSound.
        mediaPlayer = MediaPlayer.create(this, R.raw.modern_data_beep);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are dismissed before the view is paused. The player is then released and nulled,
        // so the next onResume builds a fresh one rather than touching a released player.
        ErrorDialogHelper.dismiss();
        ProgressDialogHelper.dismiss();
        HintDialogHelper.dismiss();
        recognizerRunnerView.pause();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, including a return from onStop, and always before the view's
        // start().
        ScanSessionManager.startSession();
        recognizerRunnerView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ErrorDialogHelper.dismiss();
        ProgressDialogHelper.dismiss();
        HintDialogHelper.dismiss();
        recognizerRunnerView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recognizerRunnerView.destroy();
    }

    /**
     * Returns a fixed 1500; subclasses may override it to change the delay.
     */
    protected long getStateDelay() {
        return 1500;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first so that findViewById can find the recognizer view.
        setContentView(R.layout.activity_xscanner);
        scanCounter = getIntent().getIntExtra("ScanCounter", 0);
        recognizerRunnerView = findViewById(R.id.scanner_recognizer_view);
        mediaPlayer = MediaPlayer.create(this, ValvanoSDK.ScanningSound);
        // The bundle wraps whatever recognizers the session holds at this moment, so the session
        // must already be configured before this activity is created.
        recognizerBundle = new RecognizerBundle(ScanSessionManager.getRecognizers());
        recognizerBundle.setFrameQualityEstimationMode(frameQualityMode);
        recognizerRunnerView.setRecognizerBundle(recognizerBundle);
        recognizerRunnerView.setScanResultListener(scanResultListener);
        recognizerRunnerView.setCameraEventsListener(cameraEventsListener);
        // A high-res scanner config selects the largest available video resolution; otherwise the
        // default preset is used.
        recognizerRunnerView.setVideoResolutionPreset(ScanSessionManager.getScannerConfig().isHighRes() ? VideoResolutionPreset.VIDEO_RESOLUTION_MAX_AVAILABLE : VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT);
        recognizerRunnerView.setHighResFrameCaptureEnabled(false);
        recognizerRunnerView.setAspectMode(CameraAspectMode.ASPECT_FILL);
        recognizerRunnerView.setInitialOrientation(Orientation.ORIENTATION_PORTRAIT);
        recognizerRunnerView.setOrientationAllowedListener(new OrientationAllowedHandler(this));
        setupMetadataCallbacks();
        // All settings above, including the metadata callbacks, are applied before create(), which
        // comes last among the view setup calls.
        recognizerRunnerView.create();
        ScanSessionManager.setScanStateListener(scanStateListener);
    }


    @SuppressWarnings("unchecked")
    private void setupMetadataCallbacks() {
        final MetadataCallbacks metadataCallbacks = new MetadataCallbacks();
        // we want to receive detected points in viewfinder
        metadataCallbacks.setPointsDetectionCallback(new PointsOverlayListener());
        // notified when the first side of the document has been recognized
        metadataCallbacks.setFirstSideRecognitionCallback(new FirstSideRecognitionHandler(this));

        recognizerRunnerView.setMetadataCallbacks(metadataCallbacks);
    }
}
