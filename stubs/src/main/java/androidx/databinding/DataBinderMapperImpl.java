// Stand-in for the layout-to-binding mapping that the data binding compiler generates (androidx.databinding.
// DataBinderMapperImpl merging com.quaberix.baselibrary.DataBinderMapperImpl); the build runs no such compiler.
package androidx.databinding;

import android.view.View;

import com.quaberix.baselibrary.R;
import com.quaberix.baselibrary.databinding.MosaicviewBindingImpl;

/** The one data-bound layout of the tree: R.layout.mosaicview, whose root carries the tag "layout/mosaicview_0". */
class DataBinderMapperImpl {
    ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.mosaicview) {
            Object tag = view.getTag();
            if ("layout/mosaicview_0".equals(tag)) {
                return new MosaicviewBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for mosaicview is invalid. Received: " + tag);
        }
        return null;
    }
}
