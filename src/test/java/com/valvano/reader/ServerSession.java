package com.valvano.reader;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubs.server.SdkServer;

/**
 * Setup shared by the tests whose jobs reach the server stand-in: before each test a host
 * activity, the started server and a new onboarding behind the licence (ServerCalls.freshSession);
 * after it the server stops and the shared settings go back (ServerCalls.endSession).
 */
abstract class ServerSession {
    Activity host;
    SdkServer server;

    @Before
    public void startSession() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        server = SdkTestSupport.startServer();
        ServerCalls.freshSession(host);
    }

    @After
    public void endSession() {
        ServerCalls.endSession(server);
    }
}
