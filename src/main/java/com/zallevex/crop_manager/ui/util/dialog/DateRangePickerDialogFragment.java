/*
 * Shows two date pickers, one for the start day and one for the end day, both limited to the same
 * min and max bounds, stacked in a scrolling alert dialog. On OK the chosen days become midnight
 * Dates, with the end moved one day on. If the end is not after the start, the days are swapped,
 * so the listener always gets start before end. The listener comes from newInstance; when that is
 * null, such as in a fragment the system rebuilt through the no-argument constructor, it comes
 * from the parent fragment or else the activity, whichever implements DateRangeListener.
 */
package com.zallevex.crop_manager.ui.util.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zallevex.crop_manager.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Asks for a date range between two bounds. The listener gets the first chosen day at 00:00 and
 * the day after the last chosen day at 00:00 (the end is exclusive).
 */
public class DateRangePickerDialogFragment extends DialogFragment {

    public interface DateRangeListener {
        void onDateRangeSelected(Date start, Date end);
    }

    private static final String ARG_MIN = "min";
    private static final String ARG_MAX = "max";

    private DateRangeListener listener;

    /**
     * min and max are epoch milliseconds passed to each picker's setMinDate and setMaxDate. The
     * listener is kept only in a field, not in the arguments Bundle.
     */
    public static DateRangePickerDialogFragment newInstance(long min, long max, DateRangeListener listener) {
        DateRangePickerDialogFragment fragment = new DateRangePickerDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_MIN, min);
        args.putLong(ARG_MAX, max);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        long min = requireArguments().getLong(ARG_MIN);
        long max = requireArguments().getLong(ARG_MAX);
        // A listener passed to newInstance wins, then the parent fragment, then the activity.
        if (listener == null && getParentFragment() instanceof DateRangeListener) {
            listener = (DateRangeListener) getParentFragment();
        } else if (listener == null && getActivity() instanceof DateRangeListener) {
            listener = (DateRangeListener) getActivity();
        }

        final DatePicker startPicker = newPicker(min, max);
        final DatePicker endPicker = newPicker(min, max);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(startPicker);
        layout.addView(endPicker);
        android.widget.ScrollView scrollView = new android.widget.ScrollView(requireContext());
        scrollView.addView(layout);

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.title_date_range)
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Date start = dayOf(startPicker, 0);
                    Date end = dayOf(endPicker, 1);
                    // Example: start picker on 10 May and end picker on 3 May give 10 May 00:00
                    // and 4 May 00:00. The end is not after the start, so the result becomes 3 May
                    // 00:00 to 11 May 00:00. The same day on both pickers gives that day to the
                    // next day, and it passes unchanged.
                    if (!end.after(start)) {
                        Date first = dayOf(endPicker, 0);
                        end = dayOf(startPicker, 1);
                        start = first;
                    }
                    // If none of the three sources gave a listener, OK only closes the dialog.
                    // Cancel also only closes it.
                    if (listener != null) {
                        listener.onDateRangeSelected(start, end);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private DatePicker newPicker(long min, long max) {
        DatePicker picker = new DatePicker(requireContext());
        picker.setCalendarViewShown(false);
        picker.setMinDate(min);
        picker.setMaxDate(max);
        return picker;
    }

    /**
     * clear() zeroes every field first, so the time is 00:00:00.000 in the default time zone.
     * add() rolls over months and years, so 31 Dec plus one day gives 1 Jan of the next year.
     * DatePicker months are 0-based, the same as Calendar's.
     */
    private static Date dayOf(DatePicker picker, int daysAfter) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        calendar.add(Calendar.DATE, daysAfter);
        return calendar.getTime();
    }
}
