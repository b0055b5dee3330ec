/*
 * Configuration for a card that reads a name and three dates. Each field also counts as wanted
 * whenever default config is on, and default config is stored here, starting true from CardConfig.
 * A caller must therefore call setScanDefaultConfig(false) before any field setter can turn a
 * field off. Every check flag and front-back scanning read false and their setters are empty,
 * while stableFrame and highRes keep the base setters. getScanType returns 9.
 */
package com.valvano.reader.Model.ScanConfig;

public class SingaporeDLConfig extends CardConfig {

    /**
     * All four field flags start true.
     */
    private boolean scanName = true, scanDateOfBirth = true, scanDateIssued = true, scanDateExpiry = true;

    /**
     * Example: after setScanDateExpiry(false) this still returns true while default config is
     * true, and returns false only once setScanDefaultConfig(false) has also been called.
     */
    public boolean isScanDateExpiry() {
        return scanDateExpiry || isScanDefaultConfig();
    }

    public boolean isScanDateIssued() {
        return scanDateIssued || isScanDefaultConfig();
    }

    public boolean isScanDateOfBirth() {
        return scanDateOfBirth || isScanDefaultConfig();
    }

    /**
     * Unlike the fixed configs, this class stores default config, so the four field getters follow
     * whatever this returns.
     */
    public boolean isScanDefaultConfig() {
        return scanDefaultConfig;
    }

    public boolean isScanName() {
        return scanName || isScanDefaultConfig();
    }

    public void setScanDateExpiry(boolean scanDateExpiry) {
        this.scanDateExpiry = scanDateExpiry;
    }

    public void setScanDateIssued(boolean scanDateIssued) {
        this.scanDateIssued = scanDateIssued;
    }

    public void setScanDateOfBirth(boolean scanDateOfBirth) {
        this.scanDateOfBirth = scanDateOfBirth;
    }

    /**
     * Changing this flag changes the result of all four field getters at once, because each of
     * them ORs it in.
     */
    public void setScanDefaultConfig(boolean scanDefaultConfig) {
        this.scanDefaultConfig = scanDefaultConfig;
    }

    public void setScanName(boolean scanName) {
        this.scanName = scanName;
    }

    @Override
    public int getScanType() {
        return 9;
    }

    /**
     * Fixed at false and paired with an empty setter below, so this always reads false for this
     * card type.
     */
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
     * This and the following setters are empty, so the constant check flag getters above cannot be
     * changed through them.
     */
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
}
