package com.valvano.reader;

import android.app.Activity;

import app.valvano.api.ApiRequester;
import app.valvano.api.AppState;

import com.valvano.reader.Callback.ApiCallback;
import com.valvano.reader.Callback.ValvanoSDKCallback;
import com.valvano.reader.Model.AccessRights;
import com.valvano.reader.Model.Enum.ErrorCode;

/**
 * Second half of initSDK: the access token is stored, then the subscription view fills the access
 * flags. Both calls are the licence check, so a refusal of either ends initialisation with the
 * reason. The domain and bypassVPNChecking arguments are already applied by ValvanoSDK.initSDK
 * (ApiConfig.baseUrl, AppState.bypassVPNChecking).
 */
class InitSDKHandler extends ApiCallback {
    private final Activity context;
    private final String apiKey;
    private final ValvanoSDKCallback callback;
    private boolean tokenReceived = false;

    InitSDKHandler(Activity context, String apiKey, ValvanoSDKCallback callback, String domain, boolean bypassVPNChecking) {
        this.context = context;
        this.apiKey = apiKey;
        this.callback = callback;
    }

    /**
     * The key, the token and its expiry are what every later request reads from the preferences.
     */
    @Override
    public void onAccessToken(String accessToken, String expiredAt) {
        tokenReceived = true;
        AppState prefs = AppState.getInstance(context);
        prefs.putString("valvano_local_api_key", apiKey);
        prefs.putString("valvano_local_token", accessToken);
        prefs.putString("valvano_local_expiry", expiredAt);
        AppState.apiKey = apiKey;
        ApiRequester.getInstance(context).getApiAccess(this);
    }

    @Override
    public void onApiAccess(AccessRights access) {
        ValvanoSDK.accessFlags = access;
        if (ValvanoSDK.whiteLabelCallback != null)
            ValvanoSDK.whiteLabelCallback.ServiceOrderSequences("Service order granted to the API key.", access.serviceOrder);
        callback.InitSDKStatus(true, "SDK initialised.");
    }

    /**
     * A failed token request is reported as 300, a failed subscription view as 301, each followed
     * by the server's reason.
     */
    @Override
    public void onError(String codeMessage) {
        callback.InitSDKStatus(false, (tokenReceived ? ErrorCode.SDK_RESPONSE_LICENSE_ERROR : ErrorCode.SDK_RESPONSE_TOKEN_ERROR) + "\n" + codeMessage);
    }
}
