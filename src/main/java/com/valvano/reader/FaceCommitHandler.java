package com.valvano.reader;

import android.app.Activity;

import app.valvano.api.ApiRequester;
import app.valvano.api.AppState;

import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Model.Enum.ErrorCode;

/**
 * commitFaceMatch after the upload: the new image is compared with the session face reference, the
 * score decides the verdict against maxThreshold, and the result is committed to the server before
 * faceMatchResult gets it. A released result is saved with both image references, an unreleased
 * one without them (saveFaceResult). The account number has no field in the save-face request.
 */
class FaceCommitHandler extends ApiCallback {
    private final Activity context;
    private final boolean isReleased;
    private final double maxThreshold;
    private final ValvanoFaceCallback callback;
    private String imageRef = "";
    private boolean identical = false;
    private double score = 0;
    private int step = 0;

    FaceCommitHandler(Activity context, String accountNumber, boolean isReleased, double maxThreshold, ValvanoFaceCallback callback) {
        this.context = context;
        this.isReleased = isReleased;
        this.maxThreshold = maxThreshold;
        this.callback = callback;
    }

    @Override
    public void onImageCreated(String refId, String url) {
        step = 1;
        imageRef = refId;
        ApiRequester.getInstance(context).faceMatch(AppState.faceReference, refId, ValvanoSDK.retryCounter, this);
    }

    @Override
    public void onFaceMatchResult(boolean identical, double confidence, String serviceReferenceId) {
        step = 2;
        this.identical = confidence >= maxThreshold;
        score = confidence;
        if (isReleased)
            ApiRequester.getInstance(context).saveFace(AppState.faceReference, imageRef, this.identical, score, this);
        else
            ApiRequester.getInstance(context).saveFaceResult(this.identical, score, this);
    }

    @Override
    public void onFaceSaved() {
        callback.faceMatchResult(identical, score, "");
    }

    /**
     * The reason tells the failed step: 306 upload, 313 face match, 315 saving the result.
     */
    @Override
    public void onError(String codeMessage) {
        String reason = step == 0 ? String.format(ErrorCode.SDK_RESPONSE_IMAGE_CREATION, "Selfie")
                : step == 1 ? ErrorCode.SDK_RESPONSE_FACE_MATCH_ERROR : ErrorCode.SDK_RESPONSE_SAVE_FACE_ERROR;
        callback.faceMatchResult(false, 0, reason + "\n" + codeMessage);
    }
}
