package com.zallevex.crop_manager.ui.passcode;

import android.view.View;

/** Keypad button "6": adds the digit to the KeyboardFragment's entry. */
final class DigitSixClickListener implements View.OnClickListener {

    private final KeyboardFragment fragment;

    DigitSixClickListener(KeyboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.addDigit("6");
    }
}
