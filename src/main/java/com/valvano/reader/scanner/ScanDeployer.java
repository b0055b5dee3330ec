package com.valvano.reader.scanner;

import android.app.Activity;

import com.valvano.reader.Callback.ValvanoScannerCallback;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.XCardResult;

import org.json.JSONObject;

/**
 * Placeholder of the card scan deployment until the scan flow fills it.
 */
public class ScanDeployer {
    private CardConfig cardConfig;
    private ValvanoScannerCallback callback;

    public ScanDeployer(CardConfig cardConfig, ValvanoScannerCallback callback) {
        this.cardConfig = cardConfig;
        this.callback = callback;
    }

    public ScanDeployer(ValvanoScannerCallback callback) {
        this.callback = callback;
    }

    public void deploy(int retryCounter, Activity context, Class aClassName) {
    }

    public void setResult(JSONObject reference, XCardResult cardResult, CardConfig cardConfig, ValvanoScannerCallback callback) {
    }

    public void complete(Activity context) {
    }

    public CardConfig getCardConfig() {
        return cardConfig;
    }

    public void verifyLandmark(Activity context) {
    }
}
