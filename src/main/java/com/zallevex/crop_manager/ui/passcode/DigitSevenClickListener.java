package com.zallevex.crop_manager.ui.passcode;

import android.view.View;

/** Keypad button "7": adds the digit to the KeyboardFragment's entry. */
final class DigitSevenClickListener implements View.OnClickListener {

    private final KeyboardFragment fragment;

    DigitSevenClickListener(KeyboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.addDigit("7");
    }
}
