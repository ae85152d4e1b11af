package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows a list of labels in a spinner, with the same layout for the closed spinner and its rows.
 */
public class SpinnerListAdapter extends ArrayAdapter<String> {

    public SpinnerListAdapter(Context context, int layoutId, List<String> items) {
        super(context, layoutId, items);
        setDropDownViewResource(layoutId);
    }
}
