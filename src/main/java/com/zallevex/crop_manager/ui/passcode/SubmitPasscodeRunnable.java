package com.zallevex.crop_manager.ui.passcode;

/**
 * Runs 500 ms after the fourth digit: joins the four digits, clears the boxes and hands the code
 * to the host's PasscodeListener.
 */
final class SubmitPasscodeRunnable implements Runnable {

    private final KeyboardFragment fragment;

    SubmitPasscodeRunnable(KeyboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        String passcode = fragment.digitView1.getText().toString()
                + fragment.digitView2.getText()
                + fragment.digitView3.getText()
                + fragment.digitView4.getText();
        fragment.digitView1.setText("");
        fragment.digitView2.setText("");
        fragment.digitView3.setText("");
        fragment.digitView4.setText("");
        fragment.digitCount = 0;
        fragment.listener.onPasscodeEntered(passcode);
    }
}
