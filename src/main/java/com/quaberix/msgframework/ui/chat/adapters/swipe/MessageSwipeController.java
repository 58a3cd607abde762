package com.quaberix.msgframework.ui.chat.adapters.swipe;

import android.content.Context;
import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.msgframework.ui.chat.adapters.BaseMessageHolder;
import com.quaberix.msgframework.ui.chat.adapters.DeletedMessageHolder;

/**
 * Swiping a message row to the right starts a reply to it. The row follows the finger up to a
 * limit and always snaps back; it is never removed. Rows that are not messages (date, unread,
 * info, call) and deleted messages cannot be swiped.
 */
public class MessageSwipeController extends ItemTouchHelper.Callback {

    private final SwipeControllerActions swipeControllerActions;
    private final float replyThreshold; // px the row must be pulled to start a reply
    private boolean replyPending = false;

    public MessageSwipeController(Context context, SwipeControllerActions swipeControllerActions) {
        this.swipeControllerActions = swipeControllerActions;
        this.replyThreshold = 80 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof BaseMessageHolder && !(viewHolder instanceof DeletedMessageHolder)) {
            return makeMovementFlags(0, ItemTouchHelper.RIGHT);
        }
        return 0;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Never reached: the thresholds below keep every row from being swiped away.
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && isCurrentlyActive) {
            replyPending = dX >= replyThreshold;
        }
        // The row moves at most a little past the threshold.
        float limitedDX = Math.min(dX, replyThreshold * 1.25f);
        super.onChildDraw(c, recyclerView, viewHolder, limitedDX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Called once the released row is back in place.
        if (replyPending) {
            replyPending = false;
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                swipeControllerActions.showReplyUI(position);
            }
        }
    }
}
