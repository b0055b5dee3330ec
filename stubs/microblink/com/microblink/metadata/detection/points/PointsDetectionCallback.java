package com.microblink.metadata.detection.points;

/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
public interface PointsDetectionCallback {
    void onPointsDetection(DisplayablePointsDetection displayablePointsDetection);
}
