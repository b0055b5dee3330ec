package com.microblink.view;

import com.microblink.hardware.orientation.Orientation;

/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
public interface OrientationAllowedListener {
    boolean isOrientationAllowed(Orientation orientation);
}
