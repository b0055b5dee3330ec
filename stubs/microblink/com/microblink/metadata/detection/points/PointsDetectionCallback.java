/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
package com.microblink.metadata.detection.points;

public interface PointsDetectionCallback {
    void onPointsDetection(DisplayablePointsDetection displayablePointsDetection);
}
