/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
package com.microblink.view.viewfinder.points;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.microblink.metadata.detection.points.DisplayablePointsDetection;

public class PointSetView extends View {
    public PointSetView(Context context, AttributeSet attrs, int hostScreenOrientation, int pointRadius, int color) {
        super(context, attrs);
    }

    public void setDisplayablePointsDetection(DisplayablePointsDetection detection) {
    }

    public void clearDisplayedContent() {
    }
}
