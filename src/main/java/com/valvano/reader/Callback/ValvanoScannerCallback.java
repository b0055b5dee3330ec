/*
 * Receives scanner outcomes: deployment success, an XCardResult with tid, status and debug log,
 * and scan metadata. The metadata comes either as JSON or as front, back and face images with
 * their metadata strings. It also receives landmark JSON, result images JSON and hologram scan
 * results.
 */
package com.valvano.reader.Callback;

import android.graphics.Bitmap;

import com.valvano.reader.Model.XCardResult;

import org.json.JSONObject;

public interface ValvanoScannerCallback {
    void scanCompleteDeployment(boolean isSuccess, String debugLog);
    void scanResults(XCardResult resultsResponse, String tid, String status, String debugLog);
    void scanMetaResults(JSONObject scanMeta);
    void scanMetaResults(Bitmap frontImage, String frontImageMeta, Bitmap backImage, String backImageMeta, Bitmap faceImage, String faceImageMeta, String scanDebugLog);
    void scanLandmarkInformation(JSONObject landmarkInformation);
    void scanImageResults(JSONObject scanResultsImages);
    void hologramScanResults(String tid, String status, String debugLog);
}
