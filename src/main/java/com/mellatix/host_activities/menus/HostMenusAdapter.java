/*
 * Binds the host's own menus into RecyclerView rows showing an image, the items text, the price
 * and an approved/total participant count. Three icons per row act on that row's menu. Update
 * stores it as the application's selected menu and opens HostMenuDetailsActivity. Delete asks for
 * confirmation, then passes the menu id to RemoveMenuItemListener. Participants stores it as
 * selected and calls OpenParticipantsListener. Setting the selected menu first is how the next
 * screen learns which menu to act on; the inbox screen reads it back from EatAndShareApplication.
 */
package com.mellatix.host_activities.menus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellatix.R;
import com.mellatix.application.Consts;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.host_activities.base.HostMenuDetailsActivity;
import com.mellatix.models.MenuItem;
import com.mellatix.utils.AlertDialogUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HostMenusAdapter extends RecyclerView.Adapter<HostMenusAdapter.ViewHolder> {
    private List<MenuItem> menuItems;
    /**
     * Must be an Activity: the delete handler casts it to Activity for the confirmation dialog,
     * and it is also used to start activities and to load images with Picasso.
     */
    private Context context;
    private RemoveMenuItemListener listener;
    private OpenParticipantsListener participantsListener;

    public HostMenusAdapter(List<MenuItem> menuItems, Context context, RemoveMenuItemListener listener, OpenParticipantsListener participantsListener) {
        this.menuItems = menuItems;
        this.context = context;
        this.listener = listener;
        this.participantsListener = participantsListener;
    }

    @Override
    public HostMenusAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.host_menus_row, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final HostMenusAdapter.ViewHolder holder, int position) {
        MenuItem menuItem = menuItems.get(position);
        // The image address is the menu's image path appended to Consts.IMAGE_BASE_URL; Picasso
        // loads it asynchronously into the row's ImageView.
        Picasso.with(context).load(Consts.IMAGE_BASE_URL + menuItems.get(position).getImageUrl()).into(holder.ivImage);
        holder.tvItems.setText(menuItems.get(position).getMenuItems());
        holder.tvPrice.setText(menuItems.get(position).getPrice());
        // For example, 3 approved out of 5 total displays as 3/5.
        holder.tvParticipants.setText(menuItem.getApprovedCount() + "/" + menuItem.getTotalCount());
        holder.ivUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handlers use getAdapterPosition at click time rather than the bound position, so
                // they pick the item the row shows now even after earlier rows move.
                EatAndShareApplication.getInstance().setSelectedMenuItem(menuItems.get(holder.getAdapterPosition()));
                Intent intent = new Intent(context, HostMenuDetailsActivity.class);
                context.startActivity(intent);
            }
        });
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // HostMenusAdapter.this is needed because the local DialogInterface
                        // listener named listener shadows the adapter's field of the same name.
                        HostMenusAdapter.this.listener.onRemoveRequest(menuItems.get(holder.getAdapterPosition()).getId());
                    }
                };
                // The removal is requested only when the dialog calls the listener passed here.
                AlertDialogUtil.showTwoButtonAlert((Activity) context, context.getString(R.string.menu_remove_menu), listener);
            }
        });

        holder.ivParticipants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EatAndShareApplication.getInstance().setSelectedMenuItem(menuItems.get(holder.getAdapterPosition()));
                participantsListener.onParticipantsRequest();
            }
        });


    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    /**
     * Receives the menu's id, whereas OpenParticipantsListener gets no argument and relies on the
     * selected menu set just before it is called.
     */
    interface RemoveMenuItemListener {
        void onRemoveRequest(int id);
    }

    public interface OpenParticipantsListener {
        void onParticipantsRequest();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvItems;
        TextView tvPrice;
        ImageView ivUpdate;
        ImageView ivDelete;
        TextView tvParticipants;
        ImageView ivParticipants;

        public ViewHolder(View v) {
            super(v);
            tvItems = (TextView) v.findViewById(R.id.tv_host_menu_row_items);
            tvPrice = (TextView) v.findViewById(R.id.tv_host_menu_row_price);
            ivImage = (ImageView) v.findViewById(R.id.iv_host_menu_row);
            ivUpdate = (ImageView) v.findViewById(R.id.iv_update);
            ivDelete = (ImageView) v.findViewById(R.id.iv_delete);
            tvParticipants = (TextView) v.findViewById(R.id.tv_participants);
            ivParticipants = (ImageView) v.findViewById(R.id.iv_participants);

            // All three text views use the application-wide typeface from EatAndShareApplication.
            tvItems.setTypeface(EatAndShareApplication.getTypeface());
            tvPrice.setTypeface(EatAndShareApplication.getTypeface());
            tvParticipants.setTypeface(EatAndShareApplication.getTypeface());


        }
    }
}
