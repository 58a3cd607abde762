/*
 * Declares a single callback that hands a list of KeyPairBoolData items to whoever implements it.
 */
package com.quaberix.baselibrary.ui.multispinnerfilter;

import java.util.List;

public interface SpinnerListener {
    void onItemsSelected(List<KeyPairBoolData> items);
}
