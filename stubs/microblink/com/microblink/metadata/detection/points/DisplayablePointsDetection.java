/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
package com.microblink.metadata.detection.points;

public class DisplayablePointsDetection {
    private final PointsType pointsType;

    public DisplayablePointsDetection(PointsType pointsType) {
        this.pointsType = pointsType;
    }

    public PointsType getPointsType() {
        return pointsType;
    }
}
