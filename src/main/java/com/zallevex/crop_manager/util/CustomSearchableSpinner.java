/*
 * Replaces the spinner's dropdown with a dialog holding a search box, a list of every adapter
 * item's String.valueOf text, and a cancel button. items holds the full labels, and shown maps
 * each visible row back to its index in the adapter. Both are rebuilt from the adapter on every
 * click. Typing refilters by case-insensitive substring and keeps both lists in the same order.
 * Tapping a row selects the mapped index and closes the dialog.
 */
package com.zallevex.crop_manager.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner whose list opens in a dialog with a search box; typing narrows the list and a tap
 * selects the item at its place in the full list.
 */
public class CustomSearchableSpinner extends AppCompatSpinner {

    /**
     * Read each time performClick builds the dialog, so a change takes effect at the next opening.
     */
    private String title;

    public CustomSearchableSpinner(Context context) {
        super(context);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        // With no adapter, the normal spinner click runs instead.
        if (adapter == null) {
            return super.performClick();
        }
        final List<String> items = new ArrayList<>();
        final List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
            shown.add(i);
        }
        Context context = getContext();
        // The list adapter gets a copy of items, so clear and add on it leave the full list intact
        // for later filters.
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>(items));
        EditText search = new EditText(context);
        search.setHint(android.R.string.search_go);
        ListView listView = new ListView(context);
        listView.setAdapter(listAdapter);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(listView);
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(layout)
                .setNegativeButton(android.R.string.cancel, null).create();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: with items "Apple", "Banana", "Grape", the query "ap" keeps Apple at 0
                // and Grape at 2, so shown becomes [0, 2]. Tapping row 1 then selects adapter
                // index 2. An empty query keeps every item.
                String query = s.toString().toLowerCase();
                listAdapter.clear();
                shown.clear();
                for (int i = 0; i < items.size(); i++) {
                    String item = items.get(i);
                    if (item.toLowerCase().contains(query)) {
                        listAdapter.add(item);
                        shown.add(i);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // shown.get(position) turns the filtered row number into the index in the full
            // adapter.
            setSelection(shown.get(position));
            dialog.dismiss();
        });
        dialog.show();
        // super.performClick is not called, so the built-in dropdown never opens. True reports the
        // click as handled.
        return true;
    }
}
