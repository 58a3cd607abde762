/*
 * Gives colors for selectable list rows: a selection background color read from resources into a
 * static field, and the resource id of the theme's selectable item background.
 */
package com.quaberix.msgframework.utils;

import android.content.Context;
import android.util.TypedValue;

import com.quaberix.msgframework.R;

public class ColorUtil {

    private static int selectionBgColor = -1;
    public static int getSelectionBgColor(Context context) {
        if (selectionBgColor < 0){
            selectionBgColor = context.getResources().getColor(R.color.colorSelectionBg);
        }
        return selectionBgColor;
    }

    private static int selectableBg = -1;
    public static int getSelectableBg(Context context) {
        if (selectableBg < 0){
            TypedValue typedValue = new TypedValue();
            // Passing true makes resolveAttribute follow references, so typedValue.resourceId
            // holds the drawable's resource id.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            return typedValue.resourceId;
        }
        return selectableBg;
    }
}
