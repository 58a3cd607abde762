// Stand-in for the layout-to-binding mapping that the data binding compiler generates (androidx.databinding.
// DataBinderMapperImpl merging com.quaberix.baselibrary.DataBinderMapperImpl); the build runs no such compiler.
package androidx.databinding;

import android.view.View;

import com.quaberix.baselibrary.R;
import com.quaberix.baselibrary.databinding.MosaicviewBindingImpl;

/** The one data-bound layout of the tree: R.layout.mosaicview. */
class DataBinderMapperImpl {
    ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return layoutId == R.layout.mosaicview ? new MosaicviewBindingImpl(component, view) : null;
    }
}
