package com.microblink.entities.recognizers;

/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
public abstract class Recognizer {
}
