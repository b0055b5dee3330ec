/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
package com.microblink.hardware.camera;

public enum VideoResolutionPreset {
    VIDEO_RESOLUTION_DEFAULT,
    VIDEO_RESOLUTION_MAX_AVAILABLE
}
