/*
 * One callback that asks for the reply UI for the item at a given list position.
 */
package com.quaberix.msgframework.ui.chat.adapters.swipe;

public interface SwipeControllerActions {
    void showReplyUI(int position);
}
