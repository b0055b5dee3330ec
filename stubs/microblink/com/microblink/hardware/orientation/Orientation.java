package com.microblink.hardware.orientation;

/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
public enum Orientation {
    ORIENTATION_PORTRAIT
}
