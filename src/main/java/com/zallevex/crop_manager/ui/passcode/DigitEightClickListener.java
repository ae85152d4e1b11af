package com.zallevex.crop_manager.ui.passcode;

import android.view.View;

/** Keypad button "8": adds the digit to the KeyboardFragment's entry. */
final class DigitEightClickListener implements View.OnClickListener {

    private final KeyboardFragment fragment;

    DigitEightClickListener(KeyboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.addDigit("8");
    }
}
