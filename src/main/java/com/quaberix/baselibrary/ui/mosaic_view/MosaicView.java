/*
 * A grid tile that inflates the mosaicview layout into itself, fills its image and text from the
 * itemSrc and itemText attributes, and starts fully transparent. It stays invisible until
 * animateView runs, which MosaicLayout schedules on attach. The animation rotates the tile from 90
 * degrees about the X axis to flat while fading it in. setItemText later replaces the label
 * through the stored binding.
 */
package com.quaberix.baselibrary.ui.mosaic_view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import com.quaberix.baselibrary.R;
import com.quaberix.baselibrary.databinding.MosaicviewBinding;

public class MosaicView extends RelativeLayout {
    private static final int FLIP_DURATION = 450;
    private String mText;
    private Drawable mDrawable;
    private MosaicviewBinding layoutAdapter;

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MosaicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        initWithStyleable(attrs);
        attachContent();
        // Alpha 0 hides the tile until animateView; a tile that is never animated stays invisible.
        setAlpha(0);
    }

    private void initWithStyleable(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.GridChildViewAttr);
        mDrawable = typedArray.getDrawable(R.styleable.GridChildViewAttr_itemSrc);
        mText = typedArray.getString(R.styleable.GridChildViewAttr_itemText);
        typedArray.recycle();
    }

    private void attachContent() {
        // attachToRoot true adds the inflated layout as a child of this RelativeLayout; the
        // binding is kept so setItemText can reach contentText.
        layoutAdapter = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.mosaicview, this, true);
        // Missing attributes leave mDrawable and mText null, so the image and label start empty.
        layoutAdapter.contentImage.setImageDrawable(mDrawable);
        layoutAdapter.contentText.setText(mText);
    }

    public void animateView() {
        // Both animators run together for 450 ms with one ease-in-out interpolator; each call
        // starts a new set without cancelling one already running.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(this, "rotationX", 90, 0);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(rotationAnimator, alphaAnimator);
        animatorSet.setDuration(FLIP_DURATION);
        animatorSet.start();
    }

    public void setItemText(String text) {
        this.mText = text;
        layoutAdapter.contentText.setText(mText);
    }
}
