/*
 * Shows the splash layout and icon from AppRuntime, then, on one background thread, fetches and
 * parses the state and city list and saves the reply to the preference store. When that returns,
 * the main-thread handler opens LoginActivity after SPLASH_MILLIS and finishes the splash. Login
 * therefore opens only after the fetch ends, whether it succeeded or logged an IOException.
 */
package com.minolia.ottobuddy.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.util.ClaimApplication;

import java.io.IOException;
import java.util.concurrent.Executors;

import app.guard.AppRuntime;
import app.peltatro.PreferenceStore;
import app.peltatro.XmlParser;
import logging.ErrorLogger2;

/**
 * The launcher: shows the splash layout and icon that the app gave AppRuntime.showSplash, stores
 * the states and cities that the claim screens read back (StateCityList), then opens the login screen.
 */
public class SplashScreen extends AppCompatActivity {
    /**
     * The delay counts from the end of the fetch, not from onCreate, so the splash lasts the fetch
     * time plus 1.5 seconds.
     */
    static final long SPLASH_MILLIS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppRuntime.getSplashLayout());
        ((ImageView) findViewById(R.id.splash_icon)).setImageResource(AppRuntime.getSplashIcon());
        // The handler is bound to the main looper, so the screen switch posted from the executor
        // thread runs on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        Executors.newSingleThreadExecutor().execute(() -> {
            storeStatesAndCities();
            handler.postDelayed(() -> {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }, SPLASH_MILLIS);
        });
    }

    /**
     * This runs on the executor thread, keeping the blocking fetch and save off the UI thread.
     */
    private void storeStatesAndCities() {
        try {
            XmlParser parser = new XmlParser(ClaimApplication.getInstance().getApiList().getStateAndCities());
            PreferenceStore.PreferenceStoreFactory.create(this).saveResponse(parser.fetch(this, "", 2));
        } catch (IOException e) {
            ErrorLogger2.getInstance().logException(e);
        }
    }
}
