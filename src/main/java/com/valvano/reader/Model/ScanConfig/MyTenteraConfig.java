/*
 * Card configuration where, of the flags, only front-back scanning is stored and changeable; every
 * other check flag reads false and default config reads true. Their setters are empty, so calling
 * them has no effect. The stable frame count and high resolution flag keep the CardConfig setters
 * and remain adjustable. getScanType returns 2.
 */
package com.valvano.reader.Model.ScanConfig;

public class MyTenteraConfig extends CardConfig {

	@Override
	public boolean isScanFrontBack() {
		// Reads the inherited field, which starts false until setScanFrontBack changes it.
		return scanFrontBack;
	}

	@Override
	public void setScanFrontBack(boolean scanFrontBack) {
		this.scanFrontBack = scanFrontBack;
	}

	@Override
	public int getScanType() {
		return 2;
	}

	public boolean isScanDefaultConfig() {
		return true;
	}

	public boolean isCheckLandmark() {
		return false;
	}

	public boolean isCheckFontSize() {
		return false;
	}

	public boolean isCheckHologram() {
		return false;
	}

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
	 * The remaining setters are empty, so the getters above keep returning their constants.
	 */
	public void setScanDefaultConfig(boolean scanDefaultConfig) {

	}

	@Override
	public void setCheckLandmark(boolean checkLandmark) {

	}

	public void setCheckFontSize(boolean checkFontSize) {

	}

	public void setCheckHologram(boolean checkHologram) {

	}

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
