/*
 * Reports the pre-deployment outcome as a message, status and debug log.
 */
package com.valvano.reader.Callback;

public interface ValvanoPreDeployCallback {
    void completePreDeployment(String msg, String status, String debugLog);
}
