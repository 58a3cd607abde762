/*
 * Callback for taps and long presses on a list row, given the row's adapter position.
 */
package com.quaberix.baselibrary.activity.file;

import android.view.View;

public interface ClickListener {
  public void onClick(View view, int position);
  public void onLongClick(View view, int position);
}
