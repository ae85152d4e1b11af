package com.zallevex.crop_manager.ui.passcode;

import android.view.View;

/** Keypad button "0": adds the digit to the KeyboardFragment's entry. */
final class DigitZeroClickListener implements View.OnClickListener {

    private final KeyboardFragment fragment;

    DigitZeroClickListener(KeyboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.addDigit("0");
    }
}
