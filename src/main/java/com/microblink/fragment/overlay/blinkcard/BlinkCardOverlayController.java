/*
 * Drives a two-sided card scanning overlay on top of a recognizer runner view. It builds a
 * recognizer bundle for the current side, sends detection metadata to a feedback handler, and
 * reacts to recognition events. When the first side finishes, the first-side callback may capture
 * a high resolution frame, switches currentSide to the second side and reconfigures the
 * recognizers. When scanning finishes, onScanningDone delivers the result to the listener and
 * resumes. currentSide, the high-res image bundle and the recognizer manager are shared across
 * these paths, and resetState brings everything back to the first side.
 */
package com.microblink.fragment.overlay.blinkcard;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.microblink.entities.recognizers.HighResImagesBundle;
import com.microblink.fragment.RecognizerRunnerFragment;
import com.microblink.fragment.overlay.BaseOverlayController;
import com.microblink.fragment.overlay.DocumentRecognizerManager;
import com.microblink.fragment.overlay.DocumentSide;
import com.microblink.fragment.overlay.components.feedback.RecognitionFeedbackHandler;
import com.microblink.fragment.overlay.components.feedback.RecognitionFeedbackHandlerFactory;
import com.microblink.image.highres.HighResImageWrapper;
import com.microblink.metadata.MetadataCallbacks;
import com.microblink.metadata.detection.FailedDetectionCallback;
import com.microblink.metadata.detection.points.DisplayablePointsDetection;
import com.microblink.metadata.detection.points.PointsDetectionCallback;
import com.microblink.metadata.recognition.FirstSideRecognitionCallback;
import com.microblink.recognition.RecognitionSuccessType;
import com.microblink.view.recognition.HighResImageListener;
import com.microblink.view.recognition.ScanResultListener;

public class BlinkCardOverlayController extends BaseOverlayController {

    /**
     * Chosen in the constructor from the settings' OCR result display mode. It receives points
     * detections and is cleared on failed detection, on a side change and on reset.
     */
    @NonNull
    RecognitionFeedbackHandler feedbackHandler;

    @NonNull
    private BlinkCardOverlaySettings settings;

    @NonNull
    private BlinkCardOverlayView overlayView;

    /**
     * Starts at the first side. The first-side callback flips it to the second side and resetState
     * flips it back. It selects which recognizer bundle is built and which scan prompt is shown.
     */
    @NonNull
    private DocumentSide currentSide = DocumentSide.FIRST_SIDE;

    /**
     * Collects the frames captured when the first side completes and when scanning succeeds. Its
     * images are discarded only when a reset happens while on the second side.
     */
    @NonNull
    private HighResImagesBundle highResImagesBundle = new HighResImagesBundle();

    @NonNull
    private DocumentRecognizerManager recognizerManager = new DocumentRecognizerManager();

    /**
     * Called when scanning is done. Unsuccessful results are ignored; otherwise scanning is paused,
     * the beep is played, a high resolution image is captured if enabled, and the result is
     * delivered to the {@link ScanResultListener}.
     *
     * @param recognitionSuccessType type of recognition success
     */
    @Override
    public void onScanningDone(@NonNull RecognitionSuccessType recognitionSuccessType) {
        // Unsuccessful results return before pausing, so scanning continues undisturbed.
        if (recognitionSuccessType == RecognitionSuccessType.UNSUCCESSFUL) {
            return;
        }

        pauseScanning();
        beepPlayer.play();

        // With capture on, delivery waits for the asynchronous image callback, so the bundle
        // already holds the frame when the listener is notified. Scanning stays paused until then.
        if (settings.isHighResFrameCaptureEnabled()) {
            recognizerRunnerView.captureHighResImage(new HighResImageListener() {
                @Override
                public void onHighResImageAvailable(HighResImageWrapper highResImageWrapper) {
                    highResImagesBundle.addImage(highResImageWrapper);
                    
                    // The reported success type comes from the recognizer manager, not from the
                    // recognitionSuccessType argument.
                    deliverScanResult(recognizerManager.getScanSuccessType());
                }
            });
        } else {
            deliverScanResult(recognizerManager.getScanSuccessType());
        }
    }

    /**
     * Called when recognizer runner is created and recognizer runner view has been constructed
     *
     * @param rrFragment recognizer runner fragment
     */
    @Override
    public void onRecognizerRunnerViewCreated(@NonNull RecognizerRunnerFragment rrFragment) {
        super.onRecognizerRunnerViewCreated(rrFragment);
        // On a fresh controller currentSide is the first side, so only first-side recognition is
        // configured.
        recognizerRunnerView.setRecognizerBundle(recognizerManager.buildRecognizerBundle(currentSide));
        recognizerRunnerView.setHighResFrameCaptureEnabled(settings.isHighResFrameCaptureEnabled());

        settings.getCameraSettings().apply(recognizerRunnerView);

        // Every callback is registered on this object before it is handed to the feedback handler
        // and to the view, so both receive the complete set.
        MetadataCallbacks metadataCallbacks = new MetadataCallbacks();
        metadataCallbacks.setFailedDetectionCallback(new FailedDetectionCallback() {
            @Override
            public void onDetectionFailed() {
                // A failed detection removes feedback left over from earlier points detections.
                clearFeedback();
            }
        });
        metadataCallbacks.setPointsDetectionCallback(new PointsDetectionCallback() {
            @Override
            public void onPointsDetection(DisplayablePointsDetection pointsDetection) {
                feedbackHandler.onPointsDetection(pointsDetection);
            }
        });
        // Hooks in the side transition defined in the field at the end of this class.
        metadataCallbacks.setFirstSideRecognitionCallback(firstSideRecognitionCallback);
        metadataCallbacks.setDebugImageCallback(settings.getDebugImageListener());
        View feedbackView = feedbackHandler.createView(recognizerRunnerView, metadataCallbacks);
        recognizerRunnerView.addChildView(feedbackView, false);
        recognizerRunnerView.setMetadataCallbacks(metadataCallbacks);

        View overlayLayout = overlayView.createLayout(rrFragment.getActivity(), recognizerRunnerView);
        recognizerRunnerView.addChildView(overlayLayout, false);
        // Created after the overlay layout, from the same overlay view.
        torchController = overlayView.createTorchController(recognizerRunnerView);
    }

    @Override
    protected final boolean isFirstSide() {
        return currentSide == DocumentSide.FIRST_SIDE;
    }

    @Override
    protected final int getBeepSoundResourceId() {
        return settings.getBeepSoundResourceId();
    }

    @Override
    protected final int getSplashResourceId() {
        return settings.getSplashResourceId();
    }

    @NonNull
    public HighResImagesBundle getHighResImagesBundle() {
        return highResImagesBundle;
    }

    /**
     * Notifies the listener first, then resumes through the overridden resumeScanning, which also
     * updates the overlay view.
     */
    private void deliverScanResult(@NonNull RecognitionSuccessType recognitionSuccessType) {
        scanResultListener.onScanningDone(recognitionSuccessType);

        resumeScanning();
    }

    private void updateScanPrompt() {
        // The first side shows its prompt without pausing.
        if (currentSide == DocumentSide.FIRST_SIDE) {
            overlayView.onFirstSideScanStarted();
        } else {
            // For the second side, scanning is paused while the second-side prompt shows. After
            // 1500 ms the posted runnable resumes it.
            pauseScanning();
            overlayView.onSecondSideScanStarted();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resumeScanning();
                }
            }, 1500);
        }
    }

    final void clearFeedback() {
        feedbackHandler.clear();
    }

    @Override
    protected final void resetState() {
        // clear inner recognizer state
        recognizerManager.clearBundleState();

        // clear saved high res images state
        highResImagesBundle.clearSavedState();

        clearFeedback();

        // A reset on the second side discards the collected images and rebuilds the recognizers
        // for the first side. A reset on the first side only refreshes the prompt.
        if (currentSide == DocumentSide.SECOND_SIDE) {
            // go back to scanning the first side
            currentSide = DocumentSide.FIRST_SIDE;
            highResImagesBundle.clearImages();

            clearFeedback();

            recognizerRunnerView.reconfigureRecognizers(recognizerManager.buildRecognizerBundle(currentSide));

            updateScanPrompt();
        } else {
            updateScanPrompt();
        }
    }

    @Override
    protected final void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Passes the host screen orientation to the feedback handler so its drawing follows
        // rotation.
        int screenOrientation = recognizerRunnerView.getHostScreenOrientation();
        feedbackHandler.onOrientationChange(screenOrientation);
    }

    @Override
    protected final void saveState(@NonNull Bundle outState) {
        // The state saved here is what resetState drops through clearBundleState and
        // clearSavedState.
        recognizerManager.saveBundleState();
        highResImagesBundle.saveState();
    }

    @Override
    public void pauseScanning() {
        super.pauseScanning();
        // Overriding both pause and resume keeps the overlay view in step with the scanning state.
        overlayView.onScanningPaused();
    }

    @Override
    public void resumeScanning() {
        super.resumeScanning();
        overlayView.onScanningResumed();
    }

    /**
     * Creates the overlay controller.
     *
     * @param settings settings to apply to scanning overlay
     * @param listener scan result listener
     * @param overlay  overlay view
     */
    public BlinkCardOverlayController(@NonNull BlinkCardOverlaySettings settings, @NonNull ScanResultListener listener, @NonNull BlinkCardOverlayView overlay) {
        super(listener);
        this.overlayView = overlay;
        this.settings = settings;

        // Sets up the manager before any bundle is built from it in onRecognizerRunnerViewCreated.
        recognizerManager.setup(settings.getRecognizerBundle(), settings.getCurrentImageListener());

        this.feedbackHandler = RecognitionFeedbackHandlerFactory.create(settings.getOcrResultDisplayMode());
    }

    /**
     * Runs when recognition of the first side completes.
     */
    private final FirstSideRecognitionCallback firstSideRecognitionCallback = new FirstSideRecognitionCallback() {
        @Override
        public void onFirstSideRecognitionFinished() {
            // Calls the view's pauseScanning directly, so overlayView.onScanningPaused is not
            // called on this path.
            BlinkCardOverlayController.this.recognizerRunnerView.pauseScanning();

            if (BlinkCardOverlayController.this.settings.isHighResFrameCaptureEnabled()) {
                BlinkCardOverlayController.this.recognizerRunnerView.captureHighResImage(new HighResImageListener() {
                    @Override
                    public void onHighResImageAvailable(@NonNull HighResImageWrapper image) {
                        BlinkCardOverlayController.this.highResImagesBundle.addImage(image);
                        // Advancing waits for the captured frame so that it lands in the bundle
                        // before the side changes.
                        advanceToSecondSide();
                    }
                });
            } else {
                advanceToSecondSide();
            }
        }

        // Order matters here: currentSide must be set before buildRecognizerBundle and
        // updateScanPrompt, because both read it.
        private void advanceToSecondSide() {
            BlinkCardOverlayController.this.beepPlayer.play();

            // first side is recognized. Now only the second side must be recognized
            BlinkCardOverlayController.this.currentSide = DocumentSide.SECOND_SIDE;
            // now reset recognizers to scan only second side
            BlinkCardOverlayController.this.recognizerRunnerView.reconfigureRecognizers(BlinkCardOverlayController.this.recognizerManager.buildRecognizerBundle(BlinkCardOverlayController.this.currentSide));

            BlinkCardOverlayController.this.clearFeedback();

            // re-show hint for scanning second side
            BlinkCardOverlayController.this.updateScanPrompt();

            // resume scanning
            BlinkCardOverlayController.this.recognizerRunnerView.resumeScanning(false);
        }
    };
}
