package com.valvano.reader.core.scanner;

import android.app.Activity;

import com.microblink.entities.recognizers.Recognizer;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.listener.ScanStateListener;

/**
 * Placeholder of the scan session until the scan flow fills it.
 */
public class ScanSessionManager {
    private static ScanStateListener scanStateListener;

    public static void startSession() {
    }

    public static Recognizer[] getRecognizers() {
        return new Recognizer[0];
    }

    public static CardConfig getScannerConfig() {
        return null;
    }

    public static void setScanStateListener(ScanStateListener listener) {
        scanStateListener = listener;
    }

    public static void completeScannerDeployment(Activity activity) {
    }

    public static void bypassHologram() {
    }

    public static void end() {
    }

    public static void reset() {
        end();
    }

    public static void cleanUp() {
    }

    public static void release() {
        cleanUp();
    }
}
