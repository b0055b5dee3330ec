/*
 * Receives the results of ApiRequester's server calls as event methods that do nothing by default.
 * A subclass overrides only the events of the request it sends, and the other events pass
 * silently.
 */
package com.valvano.reader.Callback;

import com.valvano.reader.Model.AccessRights;
import com.valvano.reader.Model.LabelResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the answers of ApiRequester. Every method is empty, so a caller overrides only the
 * events of the request it sends. Failures arrive in onError as one "code-message" string.
 */
public abstract class ApiCallback {
    /**
     * Errors are dropped silently unless this is overridden, so a caller that must react to a
     * failed request has to override it as well as its success event.
     */
    public void onError(String codeMessage) {
    }

    public void onAccessToken(String accessToken, String expiredAt) {
    }

    public void onApiAccess(AccessRights access) {
    }

    public void onImageCreated(String refId, String url) {
    }

    public void onFaceMatchResult(boolean identical, double confidence, String serviceReferenceId) {
    }

    public void onFaceSaved() {
    }

    public void onDataSaved(String refId, int status, boolean nameSimilar, boolean documentNumberSimilar, boolean frontBackNumberSimilar) {
    }

    public void onLandmarkResult(JSONObject totalLandmark) {
    }

    public void onHologramResult(String refId, LabelResult labelResult, boolean skipped, String rawResponse) {
    }

    public void onMaterialResult(boolean skipped, boolean failed) {
    }

    public void onVersionChecked(boolean isDocType2) {
    }

    public void onLivenessResult(boolean identical, double percentage, String bestFrame) {
    }

    public void onOcrResult(String ocr) {
    }

    public void onTransactionInitialised(String message) {
    }

    public void onTransactionCommitted(String serviceReferenceId) {
    }

    public void onPreDeployed(String message) {
    }

    public void onGhostMatchResult(JSONObject ghostLandmark, String status) {
    }

    public void onIDVerified(int status, JSONObject idRecord, String tid) {
    }

    public void onKBAQuestions(JSONArray questions, String tokenKey) {
    }

    public void onKBAVerified(int results, String message) {
    }
}
