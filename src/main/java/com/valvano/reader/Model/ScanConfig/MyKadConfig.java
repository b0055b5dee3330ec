/*
 * Card configuration in which every inherited check flag is stored and returned as set. It adds
 * its own flags for name, address, citizenship, religion, gender, chip number, old IC handling,
 * gender-religion checking and OCR checking. Landmark checking and front-back scanning are linked:
 * enabling landmark turns front-back on both when it is read and when it is set. Name and address
 * count as wanted whenever default config is on, which it is by default, so turning either off
 * also needs setScanDefaultConfig(false). getScanType returns 1.
 */
package com.valvano.reader.Model.ScanConfig;

public class MyKadConfig extends CardConfig {

    /**
     * Starting values: name, address and religion are on, and every other flag here is off,
     * including ocrCheck.
     */
    private boolean scanName = true,
            scanAddress = true,
            scanCitizen = false,
            scanReligion = true,
            scanGender = false,
            scanChipNumber = false,
            scanOldICNumber = false,
            rejectOldIC = false,
            warnOldIC = false,
            checkGenderReligion = false,
            ocrCheck = false;

    /**
     * Reads true when either landmark checking or the stored flag is on, so with checkLandmark
     * true this still returns true after setScanFrontBack(false).
     */
    public boolean isScanFrontBack() {
        return checkLandmark || scanFrontBack;
    }

    public boolean isCheckGenderReligion() {
        return checkGenderReligion;
    }

    public boolean isCheckLandmark() {
        return checkLandmark;
    }

    @Override
    public boolean isCheckFontSize() {
        return checkFontSize;
    }

    public boolean isCheckHologram() {
        return checkHologram;
    }

    @Override
    public boolean isCheckHoloSwap() {
        return checkHoloSwap;
    }

    @Override
    public boolean isCheckHoloFRSwap() {
        return checkHoloFRSwap;
    }

    @Override
    public boolean isCheckHoloOCRSwap() {
        return checkHoloOCRSwap;
    }

    @Override
    public boolean isCheckHoloMaterial() {
        return checkHoloMaterial;
    }

    @Override
    public boolean isCheckMaterialOnly() {
        return checkMaterialOnly;
    }

    public boolean isOCRCheck() {
        return ocrCheck;
    }

    public boolean isRejectOldIC() {
        return rejectOldIC;
    }

    /**
     * ORed with default config. With scanDefaultConfig at its starting value of true,
     * setScanAddress(false) still leaves this returning true; it returns false only when both are
     * false.
     */
    public boolean isScanAddress() {
        return scanAddress || isScanDefaultConfig();
    }

    public boolean isScanChipNumber() {
        return scanChipNumber;
    }

    public boolean isScanCitizen() {
        return scanCitizen;
    }

    public boolean isScanDefaultConfig() {
        return scanDefaultConfig;
    }

    public boolean isScanGender() {
        return scanGender;
    }

    /**
     * Same rule as isScanAddress: this returns false only when scanName and scanDefaultConfig are
     * both false.
     */
    public boolean isScanName() {
        return scanName || isScanDefaultConfig();
    }

    public boolean isScanOldICNumber() {
        return scanOldICNumber;
    }

    /**
     * Unlike name and address, religion is not ORed with default config, so its setter alone
     * decides the result.
     */
    public boolean isScanReligion() {
        return scanReligion;
    }

    public boolean isWarnOldIC() {
        return warnOldIC;
    }

    public void setCheckFontSize(boolean checkFontSize) {
        this.checkFontSize = checkFontSize;
    }

    public void setCheckGenderReligion(boolean checkGenderReligion) {
        this.checkGenderReligion = checkGenderReligion;
    }

    @Override
    public void setCheckHoloFRSwap(boolean checkHoloFRSwap) {
        this.checkHoloFRSwap = checkHoloFRSwap;
    }

    @Override
    public void setCheckHoloMaterial(boolean checkHoloMaterial) {
        this.checkHoloMaterial = checkHoloMaterial;
    }

    @Override
    public void setCheckHoloOCRSwap(boolean checkHoloOCRSwap) {
        this.checkHoloOCRSwap = checkHoloOCRSwap;
    }

    public void setCheckHoloSwap(boolean checkHoloSwap) {
        this.checkHoloSwap = checkHoloSwap;
    }

    public void setCheckHologram(boolean checkHologram) {
        this.checkHologram = checkHologram;
    }

    /**
     * The field is set before the call so that isScanFrontBack sees the new value. Enabling stores
     * front-back as true, while disabling writes the stored front-back value back unchanged. For
     * example, setCheckLandmark(true) followed by setCheckLandmark(false) leaves isScanFrontBack
     * returning true.
     */
    public void setCheckLandmark(boolean checkLandmark) {
        this.checkLandmark = checkLandmark;
        setScanFrontBack(checkLandmark || isScanFrontBack());
    }

    @Override
    public void setCheckMaterialOnly(boolean checkMaterialOnly) {
        this.checkMaterialOnly = checkMaterialOnly;
    }

    /**
     * Unlike the other setters, this name has an Is prefix; it sets the field that isWarnOldIC
     * reads.
     */
    public void setIsWarnOldIC(boolean warnOldIC) {
        this.warnOldIC = warnOldIC;
    }

    public void setOCRCheck(boolean ocrCheck) {
        this.ocrCheck = ocrCheck;
    }

    public void setRejectOldIC(boolean rejectOldIC) {
        this.rejectOldIC = rejectOldIC;
    }

    public void setScanAddress(boolean scanAddress) {
        this.scanAddress = scanAddress;
    }

    public void setScanChipNumber(boolean scanChipNumber) {
        this.scanChipNumber = scanChipNumber;
    }

    public void setScanCitizen(boolean scanCitizen) {
        this.scanCitizen = scanCitizen;
    }

    /**
     * Also affects isScanName and isScanAddress, because both OR this flag into their result.
     */
    public void setScanDefaultConfig(boolean scanDefaultConfig) {
        this.scanDefaultConfig = scanDefaultConfig;
    }

    public void setScanFrontBack(boolean scanFrontBack) {
        this.scanFrontBack = scanFrontBack;
    }

    public void setScanGender(boolean scanGender) {
        this.scanGender = scanGender;
    }

    public void setScanName(boolean scanName) {
        this.scanName = scanName;
    }

    public void setScanOldICNumber(boolean scanOldICNumber) {
        this.scanOldICNumber = scanOldICNumber;
    }

    public void setScanReligion(boolean scanReligion) {
        this.scanReligion = scanReligion;
    }

    @Override
    public int getScanType() {
        // 1 is the scan type number for this config; no other class in this package returns it.
        return 1;
    }
}
