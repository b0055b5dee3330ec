package com.microblink.metadata.detection.points;

/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
public enum PointsType {
    MRTD_DETECTION,
    OCR_RESULT
}
