package com.minolia.ottobuddy.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.minolia.ottobuddy.R;

/** The app's login screen, opened after the splash and on logout. */
public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}
