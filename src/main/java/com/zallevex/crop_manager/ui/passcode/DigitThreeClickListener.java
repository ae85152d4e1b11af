package com.zallevex.crop_manager.ui.passcode;

import android.view.View;

/** Keypad button "3": adds the digit to the KeyboardFragment's entry. */
final class DigitThreeClickListener implements View.OnClickListener {

    private final KeyboardFragment fragment;

    DigitThreeClickListener(KeyboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.addDigit("3");
    }
}
