package com.valvano.reader.Activity;

/**
 * Direct variant of the card scanner: the deployment completes straight after the card's sides
 * are read. When the config asks for a hologram step it is bypassed, and a font-size step
 * completes the scan at once, so a subclass implements only the side hooks.
 */
public abstract class XScannerDirectActivity extends XScannerActivity {

    @Override
    protected void startScanHologram() {
        bypassHologramScan();
    }

    @Override
    protected void startScanFontSize() {
        bypassOCRChecksCompleteDeployScanner();
    }

    @Override
    protected void setHologramProgress(double progress) {
    }

    @Override
    protected void hasScanHologram() {
    }

    @Override
    protected void hasScanFontSize() {
    }

    @Override
    protected void passHologramICCheck() {
    }

    @Override
    protected void passHologramNameCheck() {
    }

    @Override
    protected void passHologramGhostCheck() {
    }
}
