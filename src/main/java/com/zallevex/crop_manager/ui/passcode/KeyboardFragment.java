/*
 * Provides a four-digit numeric keypad for passcode entry. Each key gets a click listener holding
 * this fragment, and addDigit fills digitView1 to digitView4 in order, counting them in
 * digitCount. After the fourth digit, SubmitPasscodeRunnable is posted half a second later. The
 * host activity must implement PasscodeListener, which onAttach enforces.
 */
package com.zallevex.crop_manager.ui.passcode;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevex.crop_manager.R;

public class KeyboardFragment extends androidx.fragment.app.Fragment {

    /**
     * The host activity receives the entered passcode through this callback.
     */
    public interface PasscodeListener {
        void onPasscodeEntered(String passcode);
    }

    /**
     * Set in onAttach from the host activity; null before the fragment is attached.
     */
    PasscodeListener listener;

    TextView digitView1;
    TextView digitView2;
    TextView digitView3;
    TextView digitView4;
    /**
     * Holds how many slots are filled, from 0 to 4; addDigit raises it by one for each digit it
     * accepts and never goes past 4.
     */
    int digitCount = 0;

    /**
     * The slot to fill is digitCount + 1. For example, with digitCount 2, case 3 writes digitView3
     * and the count becomes 3. With all four slots filled, the value 5 hits default and the digit
     * is ignored.
     */
    final void addDigit(String digitString) {
        switch (digitCount + 1) {
            case 1:
                digitView1.setText(digitString);
                break;
            case 2:
                digitView2.setText(digitString);
                break;
            case 3:
                digitView3.setText(digitString);
                break;
            case 4:
                digitView4.setText(digitString);
                // The count is raised here before the return, which skips the shared increment
                // below, so it reads 4 when the runnable runs and is not counted twice.
                digitCount++;
                // The handler posts to the thread that created it, here the click's main thread,
                // and the 500 ms delay lets the fourth digit show before submission.
                new Handler().postDelayed(new SubmitPasscodeRunnable(this), 500L);
                return;
            default:
                return;
        }
        digitCount++;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PasscodeListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement " + PasscodeListener.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_numeric_keyboard, container, false);
        digitView1 = layout.findViewById(R.id.passcode1);
        digitView2 = layout.findViewById(R.id.passcode2);
        digitView3 = layout.findViewById(R.id.passcode3);
        digitView4 = layout.findViewById(R.id.passcode4);
        layout.findViewById(R.id.one_btn).setOnClickListener(new DigitOneClickListener(this));
        layout.findViewById(R.id.two_btn).setOnClickListener(new DigitTwoClickListener(this));
        layout.findViewById(R.id.three_btn).setOnClickListener(new DigitThreeClickListener(this));
        layout.findViewById(R.id.four_btn).setOnClickListener(new DigitFourClickListener(this));
        layout.findViewById(R.id.five_btn).setOnClickListener(new DigitFiveClickListener(this));
        layout.findViewById(R.id.six_btn).setOnClickListener(new DigitSixClickListener(this));
        layout.findViewById(R.id.seven_btn).setOnClickListener(new DigitSevenClickListener(this));
        layout.findViewById(R.id.eight_btn).setOnClickListener(new DigitEightClickListener(this));
        layout.findViewById(R.id.nine_btn).setOnClickListener(new DigitNineClickListener(this));
        layout.findViewById(R.id.zero_btn).setOnClickListener(new DigitZeroClickListener(this));
        layout.findViewById(R.id.delete_btn).setOnClickListener(new DeleteClickListener(this));
        return layout;
    }
}
