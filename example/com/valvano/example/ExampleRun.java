package com.valvano.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SdkServer;

/**
 * Starts the example host app under Robolectric, with the server stand-in from stubs/ on this
 * machine, and prints what the host received. It checks nothing: it is the example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws InterruptedException {
        SdkServer server = SdkServer.start();
        Intent intent = new Intent().putExtra(ExampleActivity.EXTRA_DOMAIN, server.baseUrl());
        ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (host.getOutput().split("\n").length < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("== What the example host app received:\n" + host.getOutput());
        server.stop();
    }
}
