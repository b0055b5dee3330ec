package com.microblink.metadata.detection;

/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
public interface FailedDetectionCallback {
    void onDetectionFailed();
}
