/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView (not served by Maven Central): a plain
 * ImageView that shows the whole picture centred (no pinch or double-tap zoom).
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
