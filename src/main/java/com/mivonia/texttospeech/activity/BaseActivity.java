/*
 * Base for the app's activities that applies the StatusBarUtils status bar setup to the window
 * after the standard creation step.
 */
package com.mivonia.texttospeech.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.storage.StatusBarUtils;

public class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.adaptStatusBarToTheme(this, getWindow());
    }
}
