package com.minolia.ottobuddy.util;

import java.io.IOException;
import java.io.UncheckedIOException;

import insurer.InsurerServer;

/**
 * The Application that Robolectric creates in place of ClaimApplication (Test + its name): the
 * stand-ins (InsurerServer, with the SDK's server at its address) start before ClaimApplication's
 * onCreate, so the app's start reaches them; they stop when the application is torn down.
 */
public class TestClaimApplication extends ClaimApplication {
    public InsurerServer server;

    @Override
    public void onCreate() {
        try {
            // Started before super.onCreate so the app's start already reaches the server.
            server = InsurerServer.start();
        } catch (IOException e) {
            // onCreate cannot throw a checked exception.
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        try {
            // Closed before super.onTerminate, mirroring the start.
            server.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onTerminate();
    }
}
