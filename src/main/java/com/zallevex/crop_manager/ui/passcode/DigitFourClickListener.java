package com.zallevex.crop_manager.ui.passcode;

import android.view.View;

/** Keypad button "4": adds the digit to the KeyboardFragment's entry. */
final class DigitFourClickListener implements View.OnClickListener {

    private final KeyboardFragment fragment;

    DigitFourClickListener(KeyboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.addDigit("4");
    }
}
