/*
 * Contract for turning a font name into a Typeface using a Context.
 */
package com.quaberix.baselibrary.utils.binding;

import android.content.Context;
import android.graphics.Typeface;

public interface TypefaceLoader {
    Typeface load(Context context, String fontName);
}
