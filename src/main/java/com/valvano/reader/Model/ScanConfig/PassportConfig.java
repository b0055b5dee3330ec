/*
 * Fixed configuration for one card type: every check flag and front-back scanning read false,
 * default config reads true, and every flag setter and setStableFrame does nothing. The inherited
 * high resolution flag is the only setting a caller can still change, and getScanType returns 0.
 */
package com.valvano.reader.Model.ScanConfig;

public class PassportConfig extends CardConfig {

    @Override
    public int getStableFrame() {
        return super.getStableFrame();
    }

    @Override
    public boolean isScanDefaultConfig() {
        return true;
    }

    @Override
    public boolean isScanFrontBack() {
        return false;
    }

    @Override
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
     * This and the following setters are empty, so calling them leaves every getter result above
     * unchanged.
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
     * This empty override blocks the base setter, so the stable frame count is always 2 for this
     * config.
     */
    @Override
    public void setStableFrame(int stableFrame) {

    }

    @Override
    public int getScanType() {
        return 0;
    }
}
