package com.mellatix.utils.multispinnerfilter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.mellatix.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A Spinner that picks several names: a tap opens a list of check boxes, and the spinner shows the
 * chosen names joined by commas.
 */
public class MultiSpinner extends Spinner {
    private String[] names = new String[0];
    private boolean[] selected = new boolean[0];

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The map's keys are the names in display order, its values whether each starts selected. The
     * listener is not called (the only caller gives none).
     */
    public void setItems(LinkedHashMap<String, Boolean> items, SpinnerListener listener) {
        names = items.keySet().toArray(new String[0]);
        selected = new boolean[names.length];
        int i = 0;
        for (Boolean value : items.values()) {
            selected[i++] = value;
        }
        showSelection();
    }

    public List<String> getSelectedItems() {
        List<String> selectedItems = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if (selected[i]) selectedItems.add(names[i]);
        }
        return selectedItems;
    }

    /**
     * The dialog writes the ticks into the selected array itself, but only when it has a click
     * listener.
     */
    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(names, selected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        selected[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showSelection();
                    }
                })
                .show();
        return true;
    }

    private void showSelection() {
        String text = TextUtils.join(", ", getSelectedItems());
        if (text.length() == 0) text = getContext().getString(R.string.multi_spinner_none);
        setAdapter(new ArrayAdapter<>(getContext(), R.layout.textview_for_spinner, new String[]{text}));
    }
}
