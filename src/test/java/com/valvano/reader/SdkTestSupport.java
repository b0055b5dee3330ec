package com.valvano.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.support.AppUtils;
import app.valvano.api.ApiConfig;
import app.valvano.api.AppState;

import java.util.Date;
import java.util.function.BooleanSupplier;

import stubs.server.SdkServer;

/**
 * Test setup shared by the SDK's tests: a host activity, access granted behind the licence as
 * InitSDKHandler would store it, and waiting for Volley's answers on the main looper.
 */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /**
     * Puts an API key, a token and an expiry a day ahead into the preferences and grants every
     * service, as a successful initSDK would.
     */
    public static void grantAccess(Activity host) {
        AppState prefs = AppState.getInstance(host);
        prefs.putString("valvano_local_api_key", "test-api-key-0001");
        prefs.putString("valvano_local_token", "test-token");
        prefs.putString("valvano_local_expiry", AppUtils.formatDateGmt8(new Date(System.currentTimeMillis() + 86400000L), "yyyy-MM-dd HH:mm:ss"));
        ValvanoSDK.accessFlags.scannerAccess = true;
        ValvanoSDK.accessFlags.faceAccess = true;
        ValvanoSDK.accessFlags.idVerificationAccess = true;
        ValvanoSDK.accessFlags.kbaAccess = true;
        ValvanoSDK.accessFlags.maxScanAttempts = 3;
        ValvanoSDK.accessFlags.maxFaceAttempts = 3;
    }

    /**
     * Starts the server stand-in and points ApiConfig.baseUrl at it.
     */
    public static SdkServer startServer() {
        SdkServer server = SdkServer.start();
        ApiConfig.baseUrl = server.baseUrl();
        return server;
    }

    /**
     * Idles the main looper until the condition holds, for at most ten seconds.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
