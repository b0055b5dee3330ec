/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
package com.microblink.view;

import com.microblink.hardware.orientation.Orientation;

public interface OrientationChangeListener {
    void onOrientationChange(Orientation orientation);
}
