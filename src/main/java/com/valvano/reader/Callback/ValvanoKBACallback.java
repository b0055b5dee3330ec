/*
 * Receives KBA question lists, KBA verification results, and ID verification responses with status
 * code, JSON and tid.
 */
package com.valvano.reader.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ValvanoKBACallback {
    void KBARequestStatus(JSONArray questions, String msg);
    void KBAVerificationStatus(int results, String msg);
    void IDVerificationStatus(int statusCode, JSONObject responseJSON, String tid);
}
