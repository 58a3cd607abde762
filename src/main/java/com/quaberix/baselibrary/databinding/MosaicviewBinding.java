/*
 * Holds typed references to the three views of the mosaicview layout and offers static entry
 * points that either inflate that layout or bind a view that is already inflated. The inflate and
 * bind overloads without a component pass DataBindingUtil's default component to the deprecated
 * overloads. Those call inflateInternal or the base bind method with R.layout.mosaicview.
 * Subclasses supply the views through the protected constructor.
 */
package com.quaberix.baselibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quaberix.baselibrary.R;

public abstract class MosaicviewBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout content;

  @NonNull
  public final ImageView contentImage;

  @NonNull
  public final TextView contentText;

  /**
   * The three views are assigned once here and the fields are final, so callers can read them as
   * soon as inflate or bind returns.
   */
  protected MosaicviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout content, ImageView contentImage, TextView contentText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.content = content;
    this.contentImage = contentImage;
    this.contentText = contentText;
  }

  @NonNull
  public static MosaicviewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MosaicviewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MosaicviewBinding>inflateInternal(inflater, R.layout.mosaicview, root, attachToRoot, component);
  }

  @NonNull
  public static MosaicviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MosaicviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the caller must add the returned root view
    // to a container itself.
    return ViewDataBinding.<MosaicviewBinding>inflateInternal(inflater, R.layout.mosaicview, null, false, component);
  }

  @NonNull
  public static MosaicviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MosaicviewBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for the view by the mosaicview layout id and casts the result to this
    // type.
    return (MosaicviewBinding)bind(component, view, R.layout.mosaicview);
  }
}
