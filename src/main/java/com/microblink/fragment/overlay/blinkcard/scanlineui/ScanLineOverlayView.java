/*
 * Builds and drives the BlinkCard scan-line overlay. createLayout inflates the layout, wires up
 * the instruction text switcher, the card-flip container, the scan-line animator and the back and
 * torch buttons, and stores these helpers in fields that later callbacks read. createLayout must
 * therefore run before createTorchController and before the scan callbacks, because those use
 * resources, strings, statusTextManager, flipManager and scanLineAnimator. Each scan callback
 * posts its work to a main-looper handler, so the views are updated on the UI thread whichever
 * thread reports scanning progress.
 */
package com.microblink.fragment.overlay.blinkcard.scanlineui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;

import com.microblink.fragment.overlay.blinkcard.BlinkCardOverlayView;
import com.microblink.fragment.overlay.components.FlipManager;
import com.microblink.fragment.overlay.components.TorchController;
import com.microblink.fragment.overlay.components.statusmsg.StatusTextManager;
import com.microblink.fragment.overlay.components.statusmsg.StatusTextStyler;
import com.microblink.library.R;
import com.microblink.recognition.Right;
import com.microblink.recognition.RightsManager;
import com.microblink.view.animation.DefaultScanLineAnimator;
import com.microblink.view.animation.ScanLineAnimator;
import com.microblink.view.blinkid.BlinkidCameraOverlay;
import com.microblink.view.recognition.RecognizerRunnerView;

public class ScanLineOverlayView implements BlinkCardOverlayView {

    private ScanLineAnimator scanLineAnimator;
    private FlipManager flipManager;
    private StatusTextManager statusTextManager;
    private ImageView torchButton;
    private boolean showBackButton;
    /**
     * Bound to the main looper so every posted runnable runs on the UI thread, where view updates
     * are allowed.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ScanLineOverlayStrings strings;
    private ScanLineOverlayResources resources;
    private final int styleResId;

    public ScanLineOverlayView(boolean showBackButton, ScanLineOverlayStrings strings,
                               int styleResId) {
        this.showBackButton = showBackButton;
        this.strings = strings;
        this.styleResId = styleResId;
    }

    @Override
    public View createLayout(final Activity activity, ViewGroup parent) {
        // A null strings argument falls back to the default texts, which are loaded here because
        // this is the first point where a Context is available.
        if (strings == null) {
            strings = ScanLineOverlayStrings.createDefault(activity);
        }
        // Style attributes come from styleResId, with the default scan line overlay style as the
        // fallback passed by ScanLineOverlayResources.
        resources = new ScanLineOverlayResources(activity, styleResId);
        final LayoutInflater inflater = activity.getLayoutInflater();

        View topView = inflater.inflate(R.layout.mb_overlay_blink_card, parent, false);

        statusTextManager = new StatusTextManager((TextSwitcher) topView.findViewById(R.id.scanInstructionsTv),
                new StatusTextStyler.Default(resources.instructionsTextAppearance));

        statusTextManager.setShouldAnimate(true);

        final View flipContainer = topView.findViewById(R.id.flipCardView);
        flipManager = new FlipManager(flipContainer);

        final BlinkidCameraOverlay animationChild = (BlinkidCameraOverlay) topView
                .findViewById(R.id.scan_frame_layout);

        // The production overlay is shown unless RightsManager is both initialized and grants the
        // right, so an uninitialized manager is treated as not allowed.
        if (!RightsManager.isInitialized() ||
                !RightsManager.isAllowed(Right.ALLOW_REMOVE_PRODUCTION_OVERLAY)) {
            animationChild.setMicroblinkAdVisibility(View.VISIBLE);
        }

        scanLineAnimator = new DefaultScanLineAnimator(animationChild);

        // update the window fits property
        final View topButtonsContainer = topView.findViewById(R.id.top_buttons_container);
        // The button bar fits system windows only when its buttons are shown.
        topButtonsContainer.setFitsSystemWindows(showBackButton);

        ImageView cancelButton = (ImageView) topView.findViewById(R.id.defaultBackButton);
        if (!showBackButton) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setImageDrawable(resources.exitScanDrawable);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        torchButton = (ImageView) topView.findViewById(R.id.defaultTorchButton);
        // Torch visibility follows showBackButton rather than a flag of its own; when hidden, the
        // field is nulled, so createTorchController passes null as the button to
        // TorchController.setup.
        if (!showBackButton) {
            torchButton.setVisibility(View.GONE);
            torchButton = null;
        } else {
            torchButton.setVisibility(View.VISIBLE);
        }

        View toolbarSpace = topView.findViewById(R.id.toolbarSpace);
        // The layout may not contain this view, hence the null check; when present it is shown
        // only while the button bar is hidden.
        if (toolbarSpace != null) {
            toolbarSpace.setVisibility(showBackButton ? View.GONE : View.VISIBLE);
        }

        return topView;
    }

    @Override
    public TorchController createTorchController(RecognizerRunnerView recognizerRunnerView) {
        TorchController torchController = new TorchController();
        // The off drawable is passed before the on drawable; setup expects them in this order.
        torchController.setup(torchButton, recognizerRunnerView, resources.torchOffDrawable, resources.torchOnDrawable);
        return torchController;
    }

    @Override
    public void onFirstSideScanStarted() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                statusTextManager.updateStatusImmediately(strings.frontSideInstructions);
                scanLineAnimator.onScanStart();
            }
        });
    }

    @Override
    public void onSecondSideScanStarted() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clears the front-side text before the flip, so no outdated instruction stays
                // visible while the card turns.
                statusTextManager.updateStatusImmediately("");

                // flipToBackSide returns the flip animation length, and the back-side text is
                // posted after that delay so it appears as the flip ends; for example, a 500 ms
                // flip shows it 500 ms later.
                final long flipDuration = flipManager.flipToBackSide();

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        statusTextManager.updateStatusImmediately(strings.backSideInstructions);
                    }
                }, flipDuration);
            }
        });

    }

    @Override
    public void onScanningPaused() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check covers a pause or resume that arrives before createLayout has
                // created the animator.
                if (scanLineAnimator != null) {
                    scanLineAnimator.onScanPause();
                }
            }
        });
    }

    @Override
    public void onScanningResumed() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scanLineAnimator != null) {
                    scanLineAnimator.onScanResume();
                }
            }
        });
    }
}
