package com.zallevex.crop_manager.ui.passcode;

import android.view.View;

/** Keypad button "2": adds the digit to the KeyboardFragment's entry. */
final class DigitTwoClickListener implements View.OnClickListener {

    private final KeyboardFragment fragment;

    DigitTwoClickListener(KeyboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.addDigit("2");
    }
}
