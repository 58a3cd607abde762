/*
 * Binds a list of history items to rows that show each entry's menu image, item text, price and
 * status, plus a delete icon. Tapping the icon opens a confirm dialog. The listener given to that
 * dialog passes the entry's menu item id to the RemoveMenuItemListener, which the owning fragment
 * implements to call the remove service. The adapter itself never changes its list.
 */
package com.mellatix.user_activities.history;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellatix.R;
import com.mellatix.application.Consts;
import com.mellatix.models.HistoryItem;
import com.mellatix.utils.AlertDialogUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class UserHistoryAdapter extends RecyclerView.Adapter<UserHistoryAdapter.ViewHolder> {
    private Context context;
    /**
     * Stored as passed in, with no copy. Binding and getItemCount read it directly, so any change
     * to the list must be followed by a notify call or a new adapter.
     */
    List<HistoryItem> historyItems;
    private RemoveMenuItemListener listener;

    /**
     * Callback for a confirmed delete. It receives the menu item id, not the row position.
     */
    interface RemoveMenuItemListener {
        public void onRemoveRequest(int menuItemId);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvItems;
        public TextView tvPrice;
        public ImageView ivImage;
        public TextView tvStatus;
        public ImageView ivDelete;

        public ViewHolder(View v) {
            super(v);

            tvItems = (TextView) v.findViewById(R.id.tv_user_history_row_items);
            tvPrice = (TextView) v.findViewById(R.id.tv_user_history_row_price);
            ivImage = (ImageView) v.findViewById(R.id.iv_user_history_row);
            tvStatus = (TextView) v.findViewById(R.id.tv_status);
            ivDelete = (ImageView) v.findViewById(R.id.iv_delete);
        }
    }

    public UserHistoryAdapter(List<HistoryItem> historyItems, Context context, RemoveMenuItemListener listener) {
        this.historyItems = historyItems;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public UserHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_history_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(UserHistoryAdapter.ViewHolder holder, final int position) {
        // The item's image path is appended to the shared base URL, so it must be relative.
        // Picasso loads it asynchronously into this row's image view.
        Picasso.with(context).load(Consts.IMAGE_BASE_URL + historyItems.get(position).getMenuItem().getImageUrl()).into(holder.ivImage);

        HistoryItem historyItem = historyItems.get(position);
        holder.tvItems.setText(historyItem.getMenuItem().getMenuItems());
        holder.tvPrice.setText(historyItem.getMenuItem().getPrice());
        holder.tvStatus.setText(historyItem.getStatus().toString());

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Looks up the item id using the position captured when this row was
                        // bound.
                        listener.onRemoveRequest(historyItems.get(position).getMenuItem().getId());
                    }
                };
                // The context is cast to Activity here, so the adapter must be built with an
                // Activity context, as the history fragment does with getActivity().
                AlertDialogUtil.showTwoButtonAlert((Activity) context, context.getString(R.string.menu_remove_menu), dialogListener);
            }
        });
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }
}
