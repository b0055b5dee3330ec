/*
 * Fixed configuration for one card type: every check flag reads false, default config reads true,
 * and every flag setter and setStableFrame does nothing. Only the inherited high resolution flag
 * can still be set, and getScanType returns 4.
 */
package com.valvano.reader.Model.ScanConfig;

public class MyDLConfig extends CardConfig {

    @Override
    public int getStableFrame() {
        return super.getStableFrame();
    }

    @Override
    public boolean isScanDefaultConfig() {
        return true;
    }

    public boolean isScanFrontBack() {
        return false;
    }

    public boolean isCheckLandmark() {
        return false;
    }

    @Override
    public boolean isCheckFontSize() {
        return false;
    }

    @Override
    public boolean isCheckHologram() {
        return false;
    }

    @Override
    public boolean isCheckHoloSwap() {
        return false;
    }

    @Override
    public boolean isCheckHoloFRSwap() {
        return false;
    }

    @Override
    public boolean isCheckHoloOCRSwap() {
        return false;
    }

    @Override
    public boolean isCheckHoloMaterial() {
        return false;
    }

    @Override
    public boolean isCheckMaterialOnly() {
        return false;
    }

    /**
     * This and the following setters are empty, so each call leaves the constant results of the
     * getters unchanged.
     */
    @Override
    public void setScanDefaultConfig(boolean scanDefaultConfig) {

    }

    @Override
    public void setScanFrontBack(boolean scanFrontBack) {

    }

    @Override
    public void setCheckLandmark(boolean checkLandmark) {

    }

    @Override
    public void setCheckFontSize(boolean checkFontSize) {

    }

    @Override
    public void setCheckHologram(boolean checkHologram) {

    }

    @Override
    public void setCheckHoloSwap(boolean checkHoloSwap) {

    }

    @Override
    public void setCheckHoloFRSwap(boolean checkHoloFRSwap) {

    }

    @Override
    public void setCheckHoloOCRSwap(boolean checkHoloOCRSwap) {

    }

    @Override
    public void setCheckHoloMaterial(boolean checkHoloMaterial) {

    }

    @Override
    public void setCheckMaterialOnly(boolean checkMaterialOnly) {

    }

    /**
     * Overrides the base setter with a no-op, so no caller can move this card's stable frame count
     * away from 2.
     */
    @Override
    public void setStableFrame(int stableFrame) {

    }

    @Override
    public int getScanType() {
        return 4;
    }
}
