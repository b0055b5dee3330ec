/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
package com.microblink.view;

public enum CameraAspectMode {
    ASPECT_FILL
}
