/*
 * Reports the SDK initialization outcome as a boolean status and message.
 */
package com.valvano.reader.Callback;

public interface ValvanoSDKCallback {
    void InitSDKStatus(boolean status, String message);
}
