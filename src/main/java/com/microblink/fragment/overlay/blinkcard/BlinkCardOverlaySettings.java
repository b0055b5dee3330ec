/*
 * Holds the options for the card overlay controller and can only be created through the nested
 * Builder. The getters are package-private and final, so only code in this package reads them. The
 * Builder requires a recognizer bundle and defaults to default camera settings, high-res capture
 * off and the ANIMATED_DOTS display mode. Listeners stay null and resource ids stay 0 unless they
 * are set.
 */
package com.microblink.fragment.overlay.blinkcard;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.microblink.entities.recognizers.RecognizerBundle;
import com.microblink.fragment.overlay.components.settings.OverlayCameraSettings;
import com.microblink.image.CurrentImageListener;
import com.microblink.image.DebugImageListener;
import com.microblink.uisettings.options.OcrResultDisplayMode;

public class BlinkCardOverlaySettings {

    /**
     * The controller applies these to the recognizer runner view once the view is created.
     */
    @NonNull
    private OverlayCameraSettings cameraSettings;

    /**
     * The controller passes this bundle to its recognizer manager, which builds a per-side bundle
     * from it.
     */
    @NonNull
    private RecognizerBundle recognizerBundle;

    /**
     * Registered as the debug image callback on the controller's metadata callbacks. It may be
     * null.
     */
    @Nullable
    private DebugImageListener debugImageListener;

    /**
     * Passed to the recognizer manager along with the recognizer bundle. It may be null.
     */
    @Nullable
    private CurrentImageListener currentImageListener;

    /**
     * When true, the controller enables high-res capture on the view and grabs a frame both at
     * first-side completion and at final success.
     */
    private boolean highResFrameCaptureEnabled;

    /**
     * Holds 0 if the builder never set it.
     */
    @RawRes
    private int beepResourceId;

    @DrawableRes
    private int splashResourceId;

    /**
     * Decides which feedback handler the controller's factory creates.
     */
    @NonNull
    private OcrResultDisplayMode ocrResultDisplayMode;

    /**
     * Called only from Builder.build. The splash id is the first argument, unlike its position
     * among the fields.
     */
    private BlinkCardOverlaySettings(int splashId, @NonNull OverlayCameraSettings cameraSettings, @NonNull RecognizerBundle recognizerBundle, @Nullable DebugImageListener debugImageListener, @Nullable CurrentImageListener currentImageListener, boolean highResFrameCaptureEnabled, @RawRes int beepResourceId, @NonNull OcrResultDisplayMode ocrResultDisplayMode) {
        this.cameraSettings = cameraSettings;
        this.recognizerBundle = recognizerBundle;
        this.debugImageListener = debugImageListener;
        this.currentImageListener = currentImageListener;
        this.highResFrameCaptureEnabled = highResFrameCaptureEnabled;
        this.beepResourceId = beepResourceId;
        this.splashResourceId = splashId;
        this.ocrResultDisplayMode = ocrResultDisplayMode;
    }

    @NonNull
    final OverlayCameraSettings getCameraSettings() {
        return cameraSettings;
    }

    @NonNull
    final RecognizerBundle getRecognizerBundle() {
        return recognizerBundle;
    }

    @Nullable
    final DebugImageListener getDebugImageListener() {
        return debugImageListener;
    }

    @Nullable
    final CurrentImageListener getCurrentImageListener() {
        return currentImageListener;
    }

    final boolean isHighResFrameCaptureEnabled() {
        return highResFrameCaptureEnabled;
    }

    @RawRes
    final int getBeepSoundResourceId() {
        return beepResourceId;
    }

    @DrawableRes
    final int getSplashResourceId() {
        return splashResourceId;
    }

    @NonNull
    final OcrResultDisplayMode getOcrResultDisplayMode() {
        return ocrResultDisplayMode;
    }

    /**
     * Its fields are package-private and carry the values that build copies into a new settings
     * object.
     */
    public static class Builder {

        @NonNull
        OverlayCameraSettings cameraSettings;

        @NonNull
        RecognizerBundle recognizerBundle;

        @Nullable
        DebugImageListener debugImageListener;

        @Nullable
        CurrentImageListener currentImageListener;

        boolean highResFrameCaptureEnabled;

        @RawRes
        int beepResourceId;

        @DrawableRes
        int splashResourceId;

        boolean frameCaptureAllowed;

        @NonNull
        OcrResultDisplayMode ocrResultDisplayMode;

        /**
         * The recognizer bundle is the one required input; everything else has a default or may
         * stay unset.
         */
        public Builder(@NonNull RecognizerBundle recognizerBundle) {
            this.recognizerBundle = recognizerBundle;
            // A default camera configuration, so build never passes a null camera setting unless
            // setCameraSettings is given null.
            this.cameraSettings = new OverlayCameraSettings.Builder().build();
            this.highResFrameCaptureEnabled = false;
            this.frameCaptureAllowed = true;
            this.ocrResultDisplayMode = OcrResultDisplayMode.ANIMATED_DOTS;
        }

        @NonNull
        public Builder setCameraSettings(@NonNull OverlayCameraSettings cameraSettings) {
            this.cameraSettings = cameraSettings;
            return this;
        }

        @NonNull
        public Builder setDebugImageListener(@Nullable DebugImageListener listener) {
            this.debugImageListener = listener;
            return this;
        }

        @NonNull
        public Builder setCurrentImageListener(@Nullable CurrentImageListener listener) {
            this.currentImageListener = listener;
            return this;
        }

        /**
         * This one flag controls both capture points in the controller.
         */
        @NonNull
        public Builder isHighResSuccessFrameCaptureEnabled(boolean enabled) {
            this.highResFrameCaptureEnabled = enabled;
            return this;
        }

        @NonNull
        public Builder setBeepResourceId(@RawRes int beepRawId) {
            this.beepResourceId = beepRawId;
            return this;
        }

        @NonNull
        public Builder setSplashResourceId(@DrawableRes int splashRawId) {
            this.splashResourceId = splashRawId;
            return this;
        }

        @NonNull
        public Builder setOcrResultDisplayMode(@NonNull OcrResultDisplayMode mode) {
            this.ocrResultDisplayMode = mode;
            return this;
        }

        /**
         * Each call creates a new settings object from the builder's current values, so the
         * builder can be changed and reused. Objects such as listeners and the bundle are shared
         * by reference.
         */
        @NonNull
        public BlinkCardOverlaySettings build() {
            return new BlinkCardOverlaySettings(splashResourceId, cameraSettings, recognizerBundle, debugImageListener, currentImageListener, highResFrameCaptureEnabled, beepResourceId, ocrResultDisplayMode);
        }
    }
}
