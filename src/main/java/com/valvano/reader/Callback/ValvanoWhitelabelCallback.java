/*
 * Receives service order sequences, average hologram upload time and max-retry notice.
 */
package com.valvano.reader.Callback;

public interface ValvanoWhitelabelCallback {
    void ServiceOrderSequences(String msg, String[] Orders);
    void hologramAverageUpload(double averageUploadTime);
    void maxRetryReached();
}
