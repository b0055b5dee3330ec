/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
package com.microblink.hardware.orientation;

public enum Orientation {
    ORIENTATION_PORTRAIT
}
