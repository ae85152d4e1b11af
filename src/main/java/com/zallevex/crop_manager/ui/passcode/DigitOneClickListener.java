package com.zallevex.crop_manager.ui.passcode;

import android.view.View;

/** Keypad button "1": adds the digit to the KeyboardFragment's entry. */
final class DigitOneClickListener implements View.OnClickListener {

    private final KeyboardFragment fragment;

    DigitOneClickListener(KeyboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.addDigit("1");
    }
}
