package com.valvano.reader.scanner;

import android.app.Activity;

import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.ValvanoSDK;
import com.valvano.reader.core.scanner.ScanSessionManager;

import app.valvano.api.AppState;

/**
 * One hologram scan run: it opens the host's hologram screen for the card config and reports the
 * run's outcome under the run's transaction ID, which ValvanoSDK makes new for every run.
 */
public class HologramDeployer {
    private CardConfig cardConfig;
    private ValvanoScannerCallback callback;

    public HologramDeployer(CardConfig cardConfig, ValvanoScannerCallback callback) {
        this.cardConfig = cardConfig;
        this.callback = callback;
    }

    public void deploy(int retryCounter, Activity context, Class aClassName) {
        ScanSessionManager.open(cardConfig, true, retryCounter, context, aClassName);
    }

    /**
     * Reports a passed run, and to the white-label callback, when one is set, the average time of
     * the run's uploads in seconds.
     */
    public void complete(String debugLog, double averageUpload) {
        callback.hologramScanResults(AppState.transactionId, "PASSED", debugLog);
        if (ValvanoSDK.whiteLabelCallback != null)
            ValvanoSDK.whiteLabelCallback.hologramAverageUpload(averageUpload);
    }

    /**
     * Reports a failed run with its error "code-message".
     */
    public void fail(String codeMessage) {
        callback.hologramScanResults(AppState.transactionId, "FAILED", codeMessage);
    }
}
