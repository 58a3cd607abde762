/*
 * Lays children out on a grid of equal cells, placing each child by the row, column and span
 * attributes in its layout params. On attach it plays a staggered flip-in of MosaicView children.
 * onMeasure hands each child a spec the size of its span in cells, with the row height taken as
 * the available height over 5, and sizes the layout itself to rowCount such rows. onLayout then
 * places each child in its cells, using the anchor view's measured height when parentAnchor is
 * set. With more than 5 rows the direct parent must be a ScrollView, which is scrolled down and
 * back up around the animation.
 */
package com.quaberix.baselibrary.ui.mosaic_view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.quaberix.baselibrary.R;

public class MosaicLayout extends ViewGroup {
    /**
     * DEFAULT_ROW_COUNT also divides the available height in onMeasure and the anchor height in
     * onLayout, so changing it resizes every row, not only the fallback count.
     */
    private static int DEFAULT_ROW_COUNT = 5, DEFAULT_COLUMN_COUNT = 3;
    /**
     * parentId 0 means no anchor; any other value is the id of this view or an ancestor, looked up
     * during onLayout.
     */
    private int rowCount, columnCount, parentId;

    public MosaicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MosaicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TileAttr);
        columnCount = typedArray.getInt(R.styleable.TileAttr_columnCount, DEFAULT_COLUMN_COUNT);
        rowCount = typedArray.getInt(R.styleable.TileAttr_rowCount, DEFAULT_ROW_COUNT);
        // A missing parentAnchor attribute yields 0, which hasAnchor treats as no anchor.
        parentId = typedArray.getResourceId(R.styleable.TileAttr_parentAnchor, 0);
        typedArray.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animateMosaicViewsWhenAttached();
    }

    private void animateMosaicViewsWhenAttached() {
        // With more rows than fit on screen, the parent ScrollView scrolls down and back up while tiles appear
        boolean shouldScroll = rowCount > DEFAULT_ROW_COUNT;
        if (shouldScroll) {
            // The cast throws ClassCastException unless the direct parent is a ScrollView.
            ScrollView scrollView = (ScrollView) getParent();
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The target is the ScrollView's own bottom edge coordinate, reached 600 ms
                    // after attach over 1800 ms.
                    ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getBottom()).setDuration(1800).start();
                }
            }, 600);
        }
        for (int index = 0; index < getChildCount(); index++) {
            final int i = index;
            // Child i starts its flip after i*150 ms, so with 9 children the last starts at 1200
            // ms; the child is read again at run time and skipped unless it is a MosaicView.
            getChildAt(index).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getChildAt(i) instanceof MosaicView)
                        ((MosaicView) getChildAt(i)).animateView();
                }
            }, (index * 150));
        }
        if (shouldScroll) {
            ScrollView scrollView = (ScrollView) getParent();
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Starts 150 ms after the last child's delay: with 9 children, (9+1)*150 =
                    // 1500 ms.
                    ObjectAnimator.ofInt(scrollView, "scrollY", 0).setDuration(900).start();
                }
            }, ((getChildCount() + 1) * 150));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int maxHeight = 0;
        int maxWidth = 0;
        int childState = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                int cSpaces = layoutParams.columnSpan;
                int rSpaces = layoutParams.rowSpan;
                // The spec passed in is the span's cell size: width 1080, 3 columns and columnSpan
                // 2 give 720; height 1920 and rowSpan 1 give 1920/5*1 = 384.
                // measureChildWithMargins then derives the child's own spec from it and the
                // child's layout params.
                measureChildWithMargins(
                        child,
                        MeasureSpec.makeMeasureSpec((width / columnCount) * cSpaces, MeasureSpec.EXACTLY),
                        0,
                        MeasureSpec.makeMeasureSpec((height / DEFAULT_ROW_COUNT) * rSpaces, MeasureSpec.EXACTLY),
                        0);
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin);
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
                childState = combineMeasuredStates(childState, child.getMeasuredState());
            }
        }
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        // The layout's height is rowCount rows of height/5: with height 1920 and rowCount 8 it is
        // 384*8 = 3072. The width is always the spec size, whatever its mode.
        int heightSpec = height / DEFAULT_ROW_COUNT;
        heightSpec *= rowCount;
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int minLeft = getPaddingLeft();
        int maxRight = r - l - getPaddingRight();
        int minTop = getPaddingTop();
        int maxBottom = b - t - getPaddingBottom();
        // Integer division drops the remainder, so up to columnCount-1 pixels stay unused at the
        // right edge.
        int cellWidth = (maxRight - minLeft) / columnCount;
        // The row height comes from the anchor's measured height when parentAnchor is set,
        // divided by 5, otherwise from this layout's inner height divided by rowCount.
        int cellHeight = hasAnchor() ? getDeterminedHeight(maxBottom - minTop) / DEFAULT_ROW_COUNT : (maxBottom - minTop) / rowCount;
        // Row height example: an anchor 1600 tall gives cellHeight 320, and with no anchor an
        // inner height of 3072 over 8 rows gives 384. A child whose row lies beyond rowCount is
        // still placed, below the bottom edge.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                // Child padding insets the cell bounds; margins are not used here. For column 1,
                // span 2 and cell width 360, the bounds are 360 to 1080 past the layout's own
                // padding, before the child's.
                int childLeft = minLeft + (layoutParams.column * cellWidth) + child.getPaddingLeft();
                int childRight = minLeft + ((layoutParams.column + layoutParams.columnSpan) * cellWidth) - child.getPaddingRight();
                int childTop = minTop + (layoutParams.row * cellHeight) + child.getPaddingTop();
                int childBottom = minTop + ((layoutParams.row + layoutParams.rowSpan) * cellHeight) - child.getPaddingBottom();
                child.layout(childLeft, childTop, childRight, childBottom);
            }
        }
    }

    private boolean hasAnchor() {
        return parentId != 0;
    }

    private int getDeterminedWidth(int parentWidth) {
        return hasAnchor() ? ((View) findParentRecursively(this, parentId)).getMeasuredWidth() : parentWidth;
    }

    private int getDeterminedHeight(int parentHeight) {
        // If neither this view nor any ancestor has parentId, the search returns null and the
        // getMeasuredHeight call throws NullPointerException.
        return hasAnchor() ? ((View) findParentRecursively(this, parentId)).getMeasuredHeight() : parentHeight;
    }

    /**
     * Walks up through getParent, starting with view itself, and returns the first view whose id
     * equals parentId, or null once getParent returns null.
     */
    private ViewParent findParentRecursively(View view, int parentId) {
        if (view.getId() == parentId) {
            return (ViewParent) view;
        }
        View parent = (View) view.getParent();
        if (parent == null) {
            return null;
        }
        return findParentRecursively(parent, parentId);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Params built here or copied from another ViewGroup.LayoutParams leave column, row and
        // both spans at 0, so such a child gets a zero-size cell until the fields are set.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other param types makes ViewGroup convert them through
        // generateLayoutParams(p) when the child is added.
        return p instanceof LayoutParams;
    }

    /**
     * Grid position and span of a child, in cells; when built from XML the defaults are column 0,
     * row 0 and a 1 by 1 span.
     */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public int column, row;
        public int columnSpan, rowSpan;

        public LayoutParams(Context context, AttributeSet attr) {
            super(context, attr);
            TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.MosaicLayoutAttr);
            column = typedArray.getInt(R.styleable.MosaicLayoutAttr_column, 0);
            row = typedArray.getInt(R.styleable.MosaicLayoutAttr_row, 0);
            columnSpan = typedArray.getInt(R.styleable.MosaicLayoutAttr_columnSpan, 1);
            rowSpan = typedArray.getInt(R.styleable.MosaicLayoutAttr_rowSpan, 1);
            typedArray.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false means a press on a child is shown at once rather than after a tap delay.
        return false;
    }
}
