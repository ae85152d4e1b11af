package com.zallevex.crop_manager.ui.sync;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The farm account's subscription screen.
 */
public class SubscriptionActivity extends AppCompatActivity {
}
