package com.valvano.reader.Activity;

import android.app.Activity;

import com.valvano.reader.Callback.ValvanoBarcodeCallback;

/**
 * Placeholder of the barcode screen until the barcode flow fills it. The callback is static
 * because an Intent cannot carry it; ValvanoSDK sets it before the screen starts.
 */
public abstract class XBarcodeActivity extends Activity {
    public static ValvanoBarcodeCallback callback;
}
