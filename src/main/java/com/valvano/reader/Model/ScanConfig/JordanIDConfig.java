/*
 * Card configuration where, of the flags, only front-back scanning can be changed; it is stored in
 * the inherited field and read back as set. Every other check flag reads false and default config
 * reads true, and their setters do nothing. This class does not override the stable frame or high
 * resolution setters, so both stay adjustable through CardConfig. getScanType returns 14.
 */
package com.valvano.reader.Model.ScanConfig;

public class JordanIDConfig extends CardConfig {
	private boolean scanName = true,
		scanAddress = true,
		scanCitizen = true,
		scanReligion = true,
		scanGender = true,
		scanChipNumber = true,
		scanOldICNumber = true,
		rejectOldIC = true,
		warnOldIC = true,
		checkGenderReligion = true;

	/**
	 * Starts false from the base field and stays false until setScanFrontBack is called.
	 */
	public boolean isScanFrontBack() {
		return scanFrontBack;
	}

	public void setScanFrontBack(boolean scanFrontBack) {
		this.scanFrontBack = scanFrontBack;
	}

	@Override
	public int getScanType() {
		return 14;
	}

	public boolean isScanDefaultConfig() {
		return true;
	}

	public boolean isCheckFontSize() {
		return false;
	}

	@Override
	public boolean isCheckHoloFRSwap() {
		return false;
	}

	@Override
	public boolean isCheckHoloMaterial() {
		return false;
	}

	@Override
	public boolean isCheckHoloOCRSwap() {
		return false;
	}

	public boolean isCheckHoloSwap() {
		return false;
	}

	public boolean isCheckHologram() {
		return false;
	}

	@Override
	public boolean isCheckLandmark() {
		return false;
	}

	public boolean isCheckMaterialOnly() {
		return false;
	}

	/**
	 * The setters from here to the end of the class are empty, so the matching getters keep
	 * returning their constants.
	 */
	public void setScanDefaultConfig(boolean scanDefaultConfig) {

	}

	public void setCheckFontSize(boolean checkFontSize) {

	}

	@Override
	public void setCheckHoloFRSwap(boolean checkHoloFRSwap) {

	}

	@Override
	public void setCheckHoloMaterial(boolean checkHoloMaterial) {

	}

	@Override
	public void setCheckHoloOCRSwap(boolean checkHoloOCRSwap) {

	}

	public void setCheckHoloSwap(boolean checkHoloSwap) {

	}

	public void setCheckHologram(boolean checkHologram) {

	}

	@Override
	public void setCheckLandmark(boolean checkLandmark) {

	}

	@Override
	public void setCheckMaterialOnly(boolean checkMaterialOnly) {

	}
}
