/*
 * Base settings object for a card scan. It holds the check flags and frame settings, and leaves
 * the flag accessors abstract so each card type decides which flags it stores and which it fixes.
 * The scan type number is left to subclasses, while the high resolution flag and the stable frame
 * count are read and written here directly.
 */
package com.valvano.reader.Model.ScanConfig;

public abstract class CardConfig {

	/**
	 * Subclasses that store real flags read and write these fields; subclasses that return
	 * constants leave them at these starting values. Only scanDefaultConfig starts as true.
	 */
	protected boolean scanDefaultConfig = true;
	protected boolean scanFrontBack = false;
	protected boolean checkLandmark = false;
	protected boolean checkFontSize = false;
	protected boolean checkHologram = false;
	protected boolean checkHoloSwap = false;
	protected boolean checkHoloFRSwap = false;
	protected boolean checkHoloOCRSwap = false;
	protected boolean checkHoloMaterial = false;
	protected boolean checkMaterialOnly = false;
	protected boolean highRes = false;
	/**
	 * Starts at 2. The setter below accepts any int, including zero or a negative value, without
	 * checking it.
	 */
	protected int stableFrame = 2;

	/**
	 * Package-private, so only classes in com.valvano.reader.Model.ScanConfig can extend this
	 * type.
	 */
	CardConfig() {}

	public abstract int getScanType();
	public abstract boolean isScanDefaultConfig();
	public abstract boolean isScanFrontBack();
	public abstract boolean isCheckLandmark();
	public abstract boolean isCheckFontSize();
	public abstract boolean isCheckHologram();
	public abstract boolean isCheckHoloSwap();
	public abstract boolean isCheckHoloFRSwap();
	public abstract boolean isCheckHoloOCRSwap();
	public abstract boolean isCheckHoloMaterial();
	public abstract boolean isCheckMaterialOnly();

	public abstract void setScanDefaultConfig(boolean scanDefaultConfig);
	public abstract void setScanFrontBack(boolean scanFrontBack);
	public abstract void setCheckLandmark(boolean checkLandmark);
	public abstract void setCheckFontSize(boolean checkFontSize);
	public abstract void setCheckHologram(boolean checkHologram);
	public abstract void setCheckHoloSwap(boolean checkHoloSwap);
	public abstract void setCheckHoloFRSwap(boolean checkHoloFRSwap);
	public abstract void setCheckHoloOCRSwap(boolean checkHoloOCRSwap);
	public abstract void setCheckHoloMaterial(boolean checkHoloMaterial);
	public abstract void setCheckMaterialOnly(boolean checkMaterialOnly);

	public int getStableFrame() {
		return stableFrame;
	}

	public boolean isHighRes() {
		return highRes;
	}

	public void setHighRes(boolean highRes) {
		this.highRes = highRes;
	}

	public void setStableFrame(int stableFrame) {
		this.stableFrame = stableFrame;
	}
}
