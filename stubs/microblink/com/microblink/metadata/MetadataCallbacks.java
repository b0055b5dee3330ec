/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
package com.microblink.metadata;

import com.microblink.metadata.detection.points.PointsDetectionCallback;
import com.microblink.metadata.recognition.FirstSideRecognitionCallback;

public class MetadataCallbacks {
    private PointsDetectionCallback pointsDetectionCallback;
    private FirstSideRecognitionCallback firstSideRecognitionCallback;

    public void setPointsDetectionCallback(PointsDetectionCallback callback) {
        pointsDetectionCallback = callback;
    }

    public void setFirstSideRecognitionCallback(FirstSideRecognitionCallback callback) {
        firstSideRecognitionCallback = callback;
    }

    public PointsDetectionCallback getPointsDetectionCallback() {
        return pointsDetectionCallback;
    }

    public FirstSideRecognitionCallback getFirstSideRecognitionCallback() {
        return firstSideRecognitionCallback;
    }
}
