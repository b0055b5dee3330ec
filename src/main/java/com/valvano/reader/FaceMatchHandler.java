package com.valvano.reader;

import android.app.Activity;
import android.graphics.Bitmap;

import app.valvano.api.ApiRequester;

import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoFaceCallback;
import com.valvano.reader.Model.Enum.ErrorCode;

/**
 * processFaceMatch after the upload: the new image reference goes to faceMatchMetaResult with the
 * captured face, then the server compares imageFace with it and faceMatchResult gets the verdict.
 * The attempt number is sent as the counter.
 */
class FaceMatchHandler extends ApiCallback {
    private final Activity context;
    private final String imageFace;
    private final ValvanoFaceCallback callback;
    private final Bitmap imageCaptured;
    private boolean imageCreated = false;

    FaceMatchHandler(Activity context, String imageFace, ValvanoFaceCallback callback, Bitmap imageCaptured) {
        this.context = context;
        this.imageFace = imageFace;
        this.callback = callback;
        this.imageCaptured = imageCaptured;
    }

    @Override
    public void onImageCreated(String refId, String url) {
        imageCreated = true;
        callback.faceMatchMetaResult(imageCaptured, refId);
        ApiRequester.getInstance(context).faceMatch(imageFace, refId, ValvanoSDK.retryCounter, this);
    }

    @Override
    public void onFaceMatchResult(boolean identical, double confidence, String serviceReferenceId) {
        callback.faceMatchResult(identical, confidence, serviceReferenceId);
    }

    @Override
    public void onError(String codeMessage) {
        String reason = imageCreated ? ErrorCode.SDK_RESPONSE_FACE_MATCH_ERROR : String.format(ErrorCode.SDK_RESPONSE_IMAGE_CREATION, "Selfie");
        callback.faceMatchResult(false, 0, reason + "\n" + codeMessage);
    }
}
