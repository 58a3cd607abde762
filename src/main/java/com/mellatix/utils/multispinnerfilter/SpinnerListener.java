/*
 * Callback that receives the full list of selected items.
 */
package com.mellatix.utils.multispinnerfilter;

import java.util.List;

public interface SpinnerListener {
	void onItemsSelected(List<KeyPairBoolData> items);
}
