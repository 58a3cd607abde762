/*
 * Concrete binding for the mosaicview layout. The public constructor collects the layout's views
 * into an array and passes them by index to the parent constructor, then schedules a first binding
 * pass. The only binding work is passing the font file name OpenSans-Light.ttf and the text view
 * to BindUtil.setTypeface. That step is driven by a single dirty bit in mDirtyFlags, read and
 * written only inside synchronized blocks.
 */
package com.quaberix.baselibrary.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quaberix.baselibrary.R;
import com.quaberix.baselibrary.utils.binding.BindUtil;

public class MosaicviewBindingImpl extends MosaicviewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // contentImage is registered by its id at array index 2, the slot the private constructor
        // casts to ImageView; slots 0 and 1 feed content and contentText.
        sViewsWithIds.put(R.id.contentImage, 2);
    }

    public MosaicviewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the size of the bindings array, one slot for each view handed to the parent
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private MosaicviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.content.setTag(null);
        this.contentText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the one dirty bit, so the next executeBindings applies the typeface again.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored: any id and value are accepted, and true is returned.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are read and cleared together under the lock, so an invalidateAll that runs
        // meanwhile is either seen now or leaves the bit set for another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            BindUtil.setTypeface(this.contentText, "OpenSans-Light.ttf");
        }
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll narrows it to bit 0x1 before the
     * first pass.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
