package com.microblink.fragment.overlay.blinkcard.scanlineui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.microblink.fragment.overlay.OverlayResources;
import com.microblink.library.R;

/**
 * Implementation of {@link OverlayResources} for scanline overlay
 */
class ScanLineOverlayResources extends OverlayResources {

    /**
     * These initialisers run only after the superclass constructor returns, so they rely on
     * whatever it prepared from the style ids. They cannot move before super().
     */
    final Drawable torchOnDrawable = getDrawable(
            R.styleable.BlinkCardScanLineOverlay_mb_torchOnDrawable);

    final Drawable torchOffDrawable = getDrawable(
            R.styleable.BlinkCardScanLineOverlay_mb_torchOffDrawable);

    final Drawable exitScanDrawable = getDrawable(
            R.styleable.BlinkCardScanLineOverlay_mb_exitScanDrawable);

    /**
     * This is stored as a resource id, not resolved, because StatusTextStyler.Default takes the id
     * and applies it itself.
     */
    final int instructionsTextAppearance = getResourceId(
            R.styleable.BlinkCardScanLineOverlay_mb_instructionsTextAppearance);

    /**
     * Creates new ScanLineOverlayResources instance using attribute set from style with given style
     * id.
     *
     * @param context context used for retrieving resources
     * @param styleResId id of style resource which should be used as source of style attributes
     */
    ScanLineOverlayResources(Context context, int styleResId) {
        super(context, styleResId, R.style.MB_default_scan_line_overlay_style);
    }

    /**
     * The attribute indices read in the field initialisers index into this array, so they must all
     * come from BlinkCardScanLineOverlay.
     */
    @Override
    protected final int[] getStyleableAttributes() {
        return R.styleable.BlinkCardScanLineOverlay;
    }
}
