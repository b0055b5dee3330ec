package com.valvano.reader.scanner;

import android.app.Activity;

import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Model.ScanConfig.CardConfig;

/**
 * Placeholder of the hologram deployment until the hologram flow fills it.
 */
public class HologramDeployer {
    private CardConfig cardConfig;
    private ValvanoScannerCallback callback;

    public HologramDeployer(CardConfig cardConfig, ValvanoScannerCallback callback) {
        this.cardConfig = cardConfig;
        this.callback = callback;
    }

    public void deploy(int retryCounter, Activity context, Class aClassName) {
    }
}
