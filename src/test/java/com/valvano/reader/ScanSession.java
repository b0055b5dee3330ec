package com.valvano.reader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import app.valvano.api.AppState;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * ServerSession for the scan tests: the camera is permitted, the onboarding is OB-SCAN, and no
 * transaction, preview OCR, hologram pass or deployer is left over from before or after a test.
 * The host screens of a test record the stage hooks they are called with in hooks.
 */
abstract class ScanSession extends ServerSession {
    static final List<String> hooks = new ArrayList<>();

    @Before
    public void startScan() {
        hooks.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ValvanoSDK.setOnBoardingID("OB-SCAN");
        AppState.transactionId = "";
        AppState.previewOCR = false;
        AppState.hologramScanned = false;
        AppState.scanDeployer = null;
    }

    @After
    public void endScan() {
        AppState.transactionId = "";
        AppState.previewOCR = false;
        AppState.rescan = false;
        AppState.hologramScanned = false;
        AppState.scanDeployer = null;
        AppState.hologramDeployer = null;
    }
}
