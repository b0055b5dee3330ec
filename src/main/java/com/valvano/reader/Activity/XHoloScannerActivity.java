/*
 * Runs a document scan on a Microblink RecognizerRunnerView whose session state lives in
 * ScanSessionManager. onCreate configures the view with the session's recognizers and scanner
 * settings and registers uiListener as the session's state listener. scanListener pauses scanning
 * on a full or partial result and hands the view to ScanSessionManager.handleRecognition, and the
 * session reports progress, errors and completion back through uiListener. That listener forwards
 * each event to the abstract hooks on the UI thread. Each lifecycle callback calls the view method
 * of the same name; onResume starts a new session, while onPause and onStop end it and clean it
 * up.
 */
package com.valvano.reader.Activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.hardware.camera.VideoResolutionPreset;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.recognition.RecognitionSuccessType;
import com.microblink.view.CameraAspectMode;
import com.microblink.view.CameraEventsListener;
import com.microblink.view.recognition.RecognizerRunnerView;
import com.microblink.view.recognition.ScanResultListener;
import com.valvano.reader.R;
import com.valvano.reader.ValvanoSDK;
import com.valvano.reader.Dialog.ErrorDialogHelper;
import com.valvano.reader.Dialog.ProgressDialogHelper;
import com.valvano.reader.Model.Enum.ErrorCode;
import com.valvano.reader.core.scanner.ScanSessionManager;
import com.valvano.reader.listener.ScanStateListener;

abstract public class XHoloScannerActivity extends Activity {
    private RecognizerRunnerView recognizerView;
    /**
     * Plays a beep when the session reports a resumed scan; onPause releases it and sets the field
     * to null, and onResume creates a new one.
     */
    private MediaPlayer player = null;

    private int scanCounter = 0;

    /**
     * Applied to the recognizer bundle in onCreate before the view is created.
     */
    private static final RecognizerBundle.FrameQualityEstimationMode frameQualityMode = RecognizerBundle.FrameQualityEstimationMode.AUTOMATIC;

    abstract protected void resumeScanning();

    abstract protected void showProcessing();

    abstract protected void showResultPending();

    abstract protected void showDocumentError();

    abstract protected void updateProgress(final double value);

    abstract protected void onScanFinished();

    private final ScanResultListener scanListener = new ScanResultListener() {
        @Override
        public void onScanningDone(RecognitionSuccessType result) {
            Log.d("XHoloScannerActivity", "onScanningDone: called");
            // Full and partial success both stop frame processing before the session handles the
            // result; any other result leaves scanning running.
            if (result == RecognitionSuccessType.SUCCESSFUL || result == RecognitionSuccessType.PARTIAL) {
                recognizerView.pauseScanning();
                ScanSessionManager.handleRecognition(recognizerView);
            }
        }

        @Override
        public void onUnrecoverableError(final Throwable error) {
            // Every unrecoverable scanner error is reported to the session under the same
            // scanner-results error code.
            ScanSessionManager.fail(ErrorCode.SDK_RESPONSE_SCANNER_RESULTS_ERROR);
        }
    };

    /**
     * Each event that touches views or subclass hooks is posted with runOnUiThread, so the hooks
     * run on the UI thread whichever thread the session calls from; the events with empty bodies
     * are ignored.
     */
    private final ScanStateListener uiListener = new ScanStateListener() {
        @Override
        public void onScanSuccess() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onScanFinished();
                }
            });

        }

        @Override
        public void onScanResumed() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playSound();
                    resumeScanning();
                }
            });
        }

        @Override
        public void onProcessingStarted() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProcessing();
                }
            });
        }

        @Override
        public void onDocumentImage(Bitmap b) {
        }

        @Override
        public void onFaceImage(Bitmap b) {
        }

        @Override
        public void onDocumentError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDocumentError();
                }
            });
        }

        @Override
        public void onResultPending() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showResultPending();
                }
            });
        }

        @Override
        public void onFlashChanged(final boolean flashEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recognizerView.setTorchState(flashEnabled);
                }
            });
        }

        @Override
        public void onCloseRequested() {
            // finish is called directly, without posting to the UI thread.
            finish();
        }

        @Override
        public void onProgress(final double value) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgress(value);
                }
            });
        }

        @Override
        public void onScanIdle() {
        }

        @Override
        public void onTimeout() {
        }

        @Override
        public void onCameraReady() {
        }

        @Override
        public void onDetectionStarted() {
        }

        // Does nothing after onPause has cleared the player. The completion listener releases a
        // player only once the field no longer holds it, so the current player stays for the next
        // beep.
        private void playSound() {
            if (player != null) {
                player.start();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (player != mediaPlayer)
                            mediaPlayer.release();
                    }
                });
            }
        }

        @Override
        public void onScanError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The message is read from the session at the moment the dialog is shown.
                    ErrorDialogHelper.show(XHoloScannerActivity.this, ScanSessionManager.getErrorMessage());
                }
            });
        }
    };

    private final CameraEventsListener cameraEventsListener = new CameraEventsListener() {
        @Override
        public void onCameraPreviewStarted() {
        }

        @Override
        public void onAutofocusStarted(Rect[] rects) {

        }

        @Override
        public void onCameraPreviewStopped() {

        }

        @Override
        public void onCameraPermissionDenied() {

        }

        @Override
        public void onAutofocusStopped(Rect[] rects) {
        }

        @Override
        public void onAutofocusFailed() {
        }

        @Override
        public void onError(Throwable exception) {
        }
    };

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards the new configuration to the view so it can rearrange itself without the
        // activity being recreated.
        recognizerView.changeConfiguration(newConfig);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xholoscanner);
        // Defaults to 0 when the starting intent carries no "ScanCounter" extra.
        scanCounter = getIntent().getIntExtra("ScanCounter", 0);

        recognizerView = findViewById(R.id.scanner_recognizer_view);
        player = MediaPlayer.create(this, ValvanoSDK.ScanningSound);
        RecognizerBundle recognizerBundle = new RecognizerBundle(ScanSessionManager.getRecognizers());
        recognizerBundle.setFrameQualityEstimationMode(frameQualityMode);
        recognizerView.setRecognizerBundle(recognizerBundle);
        recognizerView.setScanResultListener(scanListener);
        recognizerView.setCameraEventsListener(cameraEventsListener);
        // The scanner configuration chooses between the largest camera resolution available and
        // the default one.
        recognizerView.setVideoResolutionPreset(ScanSessionManager.getScannerConfig().isHighRes() ? VideoResolutionPreset.VIDEO_RESOLUTION_MAX_AVAILABLE : VideoResolutionPreset.VIDEO_RESOLUTION_DEFAULT);
        recognizerView.setHighResFrameCaptureEnabled(false);
        recognizerView.setAspectMode(CameraAspectMode.ASPECT_FILL);
        recognizerView.setInitialOrientation(Orientation.ORIENTATION_PORTRAIT);
        // Every setting and listener is applied by create(), so it comes last.
        recognizerView.create();
        // Registered once here; onStop compares the session's listener with this one to tell
        // whether a later screen has taken over the session.
        ScanSessionManager.setScanStateListener(uiListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the view's lifecycle, which create began in onCreate.
        recognizerView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog the subclass left open, so it doesn't outlive the visible
        // screen.
        ProgressDialogHelper.dismiss();

        // Ending and cleaning the session on every pause lets onResume start a new one from
        // scratch.
        ScanSessionManager.end();
        ScanSessionManager.cleanUp();
        recognizerView.pause();

        if (player != null) {
            // A sound still playing releases its player when it completes.
            if (!player.isPlaying())
                player.release();
            player = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session, which every pause ends, starts again before the camera resumes so its
        // state exists when recognition begins.
        ScanSessionManager.startSession();
        recognizerView.resume();
        // Replaces the player onPause released, so the beep works after returning to the screen.
        player = MediaPlayer.create(this, R.raw.modern_data_beep);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stop in onStop, inside the create and destroy pair.
        recognizerView.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ProgressDialogHelper.dismiss();

        // A normal pause then stop runs ScanSessionManager.end and cleanUp twice. A scan screen
        // started from this one's result has its own session by now, and keeps it.
        if (ScanSessionManager.getScanStateListener() == uiListener) {
            ScanSessionManager.end();
            ScanSessionManager.cleanUp();
        }
        recognizerView.stop();
    }

}
