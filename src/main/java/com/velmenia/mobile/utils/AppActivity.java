package com.velmenia.mobile.utils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens.
 */
public class AppActivity extends AppCompatActivity {
}
