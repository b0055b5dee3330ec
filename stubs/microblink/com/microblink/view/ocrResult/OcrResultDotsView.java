/*
 * Stand-in for the Microblink scanning engine (camera + OCR), which is not served here.
 */
package com.microblink.view.ocrResult;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.microblink.hardware.orientation.Orientation;
import com.microblink.metadata.detection.points.DisplayablePointsDetection;
import com.microblink.view.OrientationChangeListener;

public class OcrResultDotsView implements OrientationChangeListener {
    private final FrameLayout view;

    public OcrResultDotsView(Context context, int hostScreenOrientation, Orientation initialOrientation) {
        view = new FrameLayout(context);
    }

    public View getView() {
        return view;
    }

    /**
     * Empty in this stub, so no dots ever show, unlike the library's view, which draws the
     * detected points.
     */
    public void addDisplayablePointsDetection(DisplayablePointsDetection detection) {
    }

    public void clearDisplayedContent() {
    }

    @Override
    public void onOrientationChange(Orientation orientation) {
    }
}
