package com.valvano.reader.Activity;

import resources.LayoutIds;
import resources.RawIds;
import resources.SdkConfig;
import resources.ViewIds;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.microblink.entities.recognizers.a_2;
import com.microblink.view.recognition.RecognizerRunnerView;

import ui.LoadingDialog;
import ui.ResourceCleaner;
import ui.ScanSession;

import scanner.ScanListener;

import callback.ScanEventListener;

import result.ScanResult;

/**
 * Base screen hosting the recognizer view. Scan events are forwarded to abstract UI methods that
 * subclasses implement.
 */
abstract public class XHoloScannerActivity extends Activity {
    private RecognizerRunnerView recognizerView;
    private MediaPlayer player = null;

    private int scanCounter = 0;

    private static final a_2.b_2 scanMode = a_2.b_2.AUTOMATIC;

    abstract protected void resumeScanning();

    abstract protected void showProcessing();

    abstract protected void showResultPending();

    abstract protected void showDocumentError();

    abstract protected void updateProgress(final double value);

    abstract protected void onScanFinished();

    private final ScanListener scanListener = new ScanListener() {
        @Override
        public void onScanningDone(ScanResult result) {
            Log.d("XHoloScannerActivity", "onScanningDone: called");
            // Only successful or partial results are acted on. Any other result is ignored.
            if (result == ScanResult.SUCCESSFUL || result == ScanResult.PARTIAL) {
                recognizerView.O0();
                throw null;
            }
        }

        @Override
        public void onScanError(final Throwable error) {
        }
    };

    /**
     * Callbacks that touch the UI are posted with runOnUiThread so the subclass methods run on the
     * main thread.
     */
    private final ScanEventListener uiListener = new ScanEventListener() {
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
                    // The resume sound plays before the scanning UI is restored.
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
                    recognizerView.R0(flashEnabled);
                }
            });
        }

        @Override
        public void onCloseRequested() {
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

        // Does nothing while the player is null, as after onPause.
        private void playSound() {
            if (player != null) {
                player.start();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // The player releases itself only if the activity dropped its reference
                        // while the sound played. Otherwise it is kept for the next play.
                        if (player == null)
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
                    throw null;
                }
            });
        }
    };

    /**
     * Every callback of this listener is empty, so these view events are ignored.
     */
    private final com.microblink.view.d_2 overlayListener = new com.microblink.view.d_2() {
        @Override
        public void h() {
        }

        @Override
        public void n(Rect[] rects) {

        }

        @Override
        public void p() {

        }

        @Override
        public void q() {

        }

        @Override
        public void l(Rect[] rects) {
        }

        @Override
        public void i() {
        }

        @Override
        public void r(Throwable exception) {
        }
    };

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recognizerView.s(newConfig);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.holoScannerLayout);
        // Defaults to 0 when the starting intent carries no count.
        scanCounter = getIntent().getIntExtra("ScanCounter", 0);

        recognizerView = (RecognizerRunnerView) findViewById(ViewIds.recognizerView);
        // onResume replaces this player with the resume sound.
        player = MediaPlayer.create(this, SdkConfig.startSound);
        throw null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recognizerView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoadingDialog.dismiss();

        // The scan session ends and shared resources are cleaned before the view pauses.
        ScanSession.end();
        ResourceCleaner.cleanUp();
        recognizerView.pause();

        if (player != null)
            player = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        recognizerView.resume();
        // A new player is created on every resume.
        player = MediaPlayer.create(this, RawIds.resumeSound);

    }

    @Override
    protected void onStart() {
        super.onStart();
        throw null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoadingDialog.dismiss();

        // A normal pause then stop runs ScanSession.end and cleanUp twice.
        ScanSession.end();
        ResourceCleaner.cleanUp();
        recognizerView.stop();
    }

}
