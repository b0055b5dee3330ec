package com.valvano.reader.Activity;

import android.app.Activity;

import com.valvano.reader.Callback.ValvanoSignatureCallback;

/**
 * Placeholder of the signature screen until the signature flow fills it. The callback is static
 * because an Intent cannot carry it; ValvanoSDK sets it before the screen starts.
 */
public abstract class XSignatureActivity extends Activity {
    public static ValvanoSignatureCallback callback;
}
