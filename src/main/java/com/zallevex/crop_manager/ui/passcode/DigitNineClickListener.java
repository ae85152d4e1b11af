package com.zallevex.crop_manager.ui.passcode;

import android.view.View;

/** Keypad button "9": adds the digit to the KeyboardFragment's entry. */
final class DigitNineClickListener implements View.OnClickListener {

    private final KeyboardFragment fragment;

    DigitNineClickListener(KeyboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.addDigit("9");
    }
}
