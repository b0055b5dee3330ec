/*
 * Receives landmark information as JSON together with a status string.
 */
package com.valvano.reader.Callback;

import org.json.JSONObject;

public interface ValvanoGhostCallback {
    void scanLandmarkInformation(JSONObject landmarkInformation, String status);
}
