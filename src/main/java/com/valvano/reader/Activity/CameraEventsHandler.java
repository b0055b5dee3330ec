package com.valvano.reader.Activity;

import android.graphics.Rect;

import com.microblink.view.CameraEventsListener;
import com.valvano.reader.Model.Enum.ErrorCode;
import com.valvano.reader.core.scanner.ScanSessionManager;

/**
 * Camera events of the card scanner. A camera that cannot be used (no permission, or an error)
 * ends the scan with 303; focus and preview events need nothing.
 */
class CameraEventsHandler implements CameraEventsListener {
    CameraEventsHandler(XScannerActivity activity) {
    }

    @Override
    public void onCameraPreviewStarted() {
    }

    @Override
    public void onCameraPreviewStopped() {
    }

    @Override
    public void onCameraPermissionDenied() {
        ScanSessionManager.fail(ErrorCode.SDK_RESPONSE_NO_CAMERA_SUPPORT);
    }

    @Override
    public void onAutofocusFailed() {
    }

    @Override
    public void onAutofocusStarted(Rect[] focusAreas) {
    }

    @Override
    public void onAutofocusStopped(Rect[] focusAreas) {
    }

    @Override
    public void onError(Throwable exception) {
        ScanSessionManager.fail(ErrorCode.SDK_RESPONSE_NO_CAMERA_SUPPORT);
    }
}
