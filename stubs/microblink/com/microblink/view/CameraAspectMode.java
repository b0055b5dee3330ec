package com.microblink.view;

/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
public enum CameraAspectMode {
    ASPECT_FILL
}
