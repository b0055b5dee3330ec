package com.valvano.reader.listener;

import android.graphics.Bitmap;

/**
 * Events the scan session sends to the screen that shows it. The card scanner and the hologram
 * scanner each register one with ScanSessionManager.setScanStateListener; every event arrives on
 * the thread that fed the frame or answered the request, so screens post UI work themselves.
 */
public interface ScanStateListener {
    /** The hologram or font-size check of the current step passed. */
    void onScanSuccess();

    /** Scanning goes on with the next frame. */
    void onScanResumed();

    /** A frame was taken and is being checked by the server. */
    void onProcessingStarted();

    /** A side of the card was read; this is its picture. */
    void onDocumentImage(Bitmap b);

    /** The face photo cut from the card's front. */
    void onFaceImage(Bitmap b);

    /** A frame showed the card, but it could not be read; the next frame is awaited. */
    void onDocumentError();

    /** The checked frame did not pass every check yet; another frame is awaited. */
    void onResultPending();

    void onFlashChanged(boolean flashEnabled);

    /** The session is over and the screen should close. */
    void onCloseRequested();

    /** Progress of the hologram check, 0 to 100. */
    void onProgress(double value);

    /** Every step of the session is done; the scan can be completed. */
    void onScanIdle();

    void onTimeout();

    void onCameraReady();

    /** A step begins; ScanSessionManager.getStep() tells which. */
    void onDetectionStarted();

    /** The session failed; ScanSessionManager.getErrorMessage() tells why. */
    void onScanError();

    /** The hologram's label check of the card number passed. Only the card scanner shows it. */
    default void onICNumberCheckPassed() {
    }

    /** The hologram's label check of the holder's name passed. */
    default void onNameCheckPassed() {
    }

    /** The hologram's label check of the ghost photo passed. */
    default void onGhostCheckPassed() {
    }
}
