package com.microblink.hardware.camera;

/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
public enum VideoResolutionPreset {
    VIDEO_RESOLUTION_DEFAULT,
    VIDEO_RESOLUTION_MAX_AVAILABLE
}
