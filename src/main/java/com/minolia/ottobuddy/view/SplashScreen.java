package com.minolia.ottobuddy.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.minolia.ottobuddy.R;

import app.guard.AppRuntime;

/** The launcher: shows the splash layout and icon that the app gave AppRuntime.showSplash, then the login screen. */
public class SplashScreen extends AppCompatActivity {
    static final long SPLASH_MILLIS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppRuntime.getSplashLayout());
        ((ImageView) findViewById(R.id.splash_icon)).setImageResource(AppRuntime.getSplashIcon());
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }, SPLASH_MILLIS);
    }
}
