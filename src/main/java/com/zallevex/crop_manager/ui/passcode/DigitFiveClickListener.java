package com.zallevex.crop_manager.ui.passcode;

import android.view.View;

/** Keypad button "5": adds the digit to the KeyboardFragment's entry. */
final class DigitFiveClickListener implements View.OnClickListener {

    private final KeyboardFragment fragment;

    DigitFiveClickListener(KeyboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.addDigit("5");
    }
}
