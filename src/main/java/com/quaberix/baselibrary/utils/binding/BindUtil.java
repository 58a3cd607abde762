/*
 * Applies a font from the app's assets to a TextView, fetched through the shared caching provider.
 */
package com.quaberix.baselibrary.utils.binding;

import android.graphics.Typeface;
import android.widget.TextView;

public class BindUtil {

    public static void setTypeface(TextView textView, String fontName) {
        Typeface typeFace = TypefaceAssetProvider.getInstance().load(textView.getContext(), fontName);
        textView.setTypeface(typeFace);
    }
}
