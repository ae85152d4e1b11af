package com.zallevex.crop_manager.ui.sync;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The farm account's signup screen.
 */
public class SignupActivity extends AppCompatActivity {
}
