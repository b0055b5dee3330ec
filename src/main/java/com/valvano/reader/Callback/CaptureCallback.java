package com.valvano.reader.Callback;

/**
 * Steps of the face recording screen driven by the face tracker.
 */
public interface CaptureCallback {
    void onCountdownStart();

    void onProgress(int progress);

    void onPrepare();
}
