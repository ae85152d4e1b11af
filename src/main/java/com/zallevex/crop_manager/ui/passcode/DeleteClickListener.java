/*
 * Undoes the last keypad entry: digitCount, expected from 0 to 4, picks the box to clear and then
 * drops by one. With digitCount 3, box 3 is emptied and the count becomes 2.
 */
package com.zallevex.crop_manager.ui.passcode;

import android.view.View;

/** Keypad delete button: clears the last filled box of the KeyboardFragment. */
final class DeleteClickListener implements View.OnClickListener {

    private final KeyboardFragment fragment;

    DeleteClickListener(KeyboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (fragment.digitCount) {
            case 1:
                fragment.digitView1.setText("");
                break;
            case 2:
                fragment.digitView2.setText("");
                break;
            case 3:
                fragment.digitView3.setText("");
                break;
            case 4:
                fragment.digitView4.setText("");
                break;
            // At 0, or any count outside 1 to 4, return instead of break so digitCount never goes
            // below zero.
            default:
                return;
        }
        fragment.digitCount--;
    }
}
