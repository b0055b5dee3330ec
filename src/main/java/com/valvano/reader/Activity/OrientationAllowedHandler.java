package com.valvano.reader.Activity;

import com.microblink.hardware.orientation.Orientation;
import com.microblink.view.OrientationAllowedListener;

/**
 * The card scanner scans in portrait only, the orientation it starts in.
 */
class OrientationAllowedHandler implements OrientationAllowedListener {
    OrientationAllowedHandler(XScannerActivity activity) {
    }

    @Override
    public boolean isOrientationAllowed(Orientation orientation) {
        return orientation == Orientation.ORIENTATION_PORTRAIT;
    }
}
