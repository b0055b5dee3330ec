/*
 * Receives barcode output: document type, image, metadata string and debug log.
 */
package com.valvano.reader.Callback;

import android.graphics.Bitmap;

public interface ValvanoBarcodeCallback {
    void barcodeResults(String documentType, Bitmap documentImage, String documentMeta, String debugLog);
}
