package com.microblink.recognition;

/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
public enum RecognitionSuccessType {
    UNSUCCESSFUL,
    PARTIAL,
    SUCCESSFUL
}
