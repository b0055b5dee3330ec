/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
package com.microblink.metadata.detection.points;

public enum PointsType {
    MRTD_DETECTION,
    OCR_RESULT
}
