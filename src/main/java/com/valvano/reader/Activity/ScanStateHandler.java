/*
 * Turns the scan session's stage events into calls on the card scanner screen, and moves most of
 * them onto the UI thread with runOnUiThread before any dialog or view is touched. Each finished
 * side or check first marks the screen through its has... hook, then schedules
 * ScanSessionManager.nextStep on a main-looper Handler, so the session advances only after the
 * delay. ScanSessionManager.getStep decides which screen hook runs for a start, an image or a
 * success. onScanIdle hands control back to the session to finish the deployment.
 */
package com.valvano.reader.Activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.valvano.reader.Dialog.ErrorDialogHelper;
import com.valvano.reader.Dialog.HintDialogHelper;
import com.valvano.reader.Dialog.ProgressDialogHelper;
import com.valvano.reader.R;
import com.valvano.reader.core.scanner.ScanSessionManager;
import com.valvano.reader.listener.ScanStateListener;

/**
 * Shows the scan session on the card scanner through its stage hooks. A finished side, hologram
 * or font-size step is shown for getStateDelay() before the session moves to the next step; when
 * none is left, the scan is completed. Hints, the upload progress dialog and the error dialog
 * come from the Dialog helpers.
 */
class ScanStateHandler implements ScanStateListener {
    private final XScannerActivity activity;
    /**
     * Bound to the main looper, so the delayed nextStep always runs on the UI thread, whichever
     * thread scheduled it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    ScanStateHandler(XScannerActivity activity) {
        this.activity = activity;
    }

    /**
     * Posting instead of calling nextStep keeps the finished state on screen for getStateDelay()
     * milliseconds, the unit postDelayed uses.
     */
    private void nextStepAfterDelay() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScanSessionManager.nextStep();
            }
        }, activity.getStateDelay());
    }

    @Override
    public void onDetectionStarted() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any step other than front, back or hologram falls to the font-size hook, so a
                // new step constant would start the font-size scan unless it gets its own case
                // here.
                switch (ScanSessionManager.getStep()) {
                    case ScanSessionManager.STEP_FRONT:
                        activity.startScanFront();
                        break;
                    case ScanSessionManager.STEP_BACK:
                        activity.startScanBack();
                        break;
                    case ScanSessionManager.STEP_HOLOGRAM:
                        activity.startScanHologram();
                        break;
                    default:
                        activity.startScanFontSize();
                }
            }
        });
    }

    @Override
    public void onScanResumed() {
        // mediaPlayer may be null, so it is checked before playback restarts on each resume.
        if (activity.mediaPlayer != null)
            activity.mediaPlayer.start();
    }

    @Override
    public void onDocumentImage(final Bitmap b) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HintDialogHelper.dismiss();
                // Any step other than the front is treated as the back here, so the image is shown
                // as the back side for every other step.
                if (ScanSessionManager.getStep() == ScanSessionManager.STEP_FRONT)
                    activity.hasScanFront(b);
                else
                    activity.hasScanBack(b);
                nextStepAfterDelay();
            }
        });
    }

    @Override
    public void onFaceImage(Bitmap b) {
    }

    @Override
    public void onProcessingStarted() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogHelper.show(activity);
            }
        });
    }

    @Override
    public void onProgress(final double value) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setHologramProgress(value);
            }
        });
    }

    @Override
    public void onICNumberCheckPassed() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.passHologramICCheck();
            }
        });
    }

    @Override
    public void onNameCheckPassed() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.passHologramNameCheck();
            }
        });
    }

    @Override
    public void onGhostCheckPassed() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.passHologramGhostCheck();
            }
        });
    }

    @Override
    public void onResultPending() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HintDialogHelper.show(activity, R.string.hint_tilt_card);
            }
        });
    }

    @Override
    public void onDocumentError() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HintDialogHelper.show(activity, R.string.hint_card_unreadable);
            }
        });
    }

    @Override
    public void onScanSuccess() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HintDialogHelper.dismiss();
                // Likewise, any step other than the hologram is taken as the font-size check.
                if (ScanSessionManager.getStep() == ScanSessionManager.STEP_HOLOGRAM)
                    activity.hasScanHologram();
                else
                    activity.hasScanFontSize();
                nextStepAfterDelay();
            }
        });
    }

    /**
     * Runs on the UI thread because completing the deployment is given the screen itself.
     */
    @Override
    public void onScanIdle() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScanSessionManager.completeScannerDeployment(activity);
            }
        });
    }

    /**
     * Sets the torch on the recognizer view to whatever the session asks for, on the UI thread.
     */
    @Override
    public void onFlashChanged(final boolean flashEnabled) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.recognizerRunnerView.setTorchState(flashEnabled);
            }
        });
    }

    @Override
    public void onCloseRequested() {
        // Closes the screen with no dialog; unlike most events here, it is not posted to the UI
        // thread.
        activity.finish();
    }

    @Override
    public void onScanError() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text comes from the session, not from the event, and the dialog's OK button
                // closes the screen.
                ErrorDialogHelper.show(activity, ScanSessionManager.getErrorMessage());
            }
        });
    }

    /**
     * Neither a timeout nor a ready camera changes anything on this screen.
     */
    @Override
    public void onTimeout() {
    }

    @Override
    public void onCameraReady() {
    }
}
