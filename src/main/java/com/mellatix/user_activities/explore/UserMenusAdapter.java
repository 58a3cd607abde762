/*
 * Binds each menu item to a row that shows its items, price, approved/total count, menu image and
 * host photo. Tapping the menu image stores the item on the application object and opens
 * UserMenuDetailsActivity; tapping the host photo sets UserShowHostProfile.user and opens that
 * screen. The list passed in is used as given, both for binding and for clicks.
 */
package com.mellatix.user_activities.explore;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellatix.R;
import com.mellatix.application.Consts;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.models.MenuItem;
import com.mellatix.user_activities.base.UserMenuDetailsActivity;
import com.mellatix.user_activities.base.UserShowHostProfile;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserMenusAdapter extends RecyclerView.Adapter<UserMenusAdapter.ViewHolder> {
    List<MenuItem> menuItems;
    Context context;

    public UserMenusAdapter(List<MenuItem> menuItems, Context context) {
        this.menuItems = menuItems;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_menus_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvItems.setText(menuItems.get(position).getMenuItems());
        holder.tvPrice.setText(menuItems.get(position).getPrice());
        // Shows approved over total: for example, 3 approved out of 8 gives "3/8".
        holder.tvCount.setText(menuItems.get(position).getApprovedCount()+"/"+menuItems.get(position).getTotalCount());
        Picasso.with(context).load(Consts.IMAGE_BASE_URL + menuItems.get(position).getImageUrl()).into(holder.ivImage);
        Log.e("test",Consts.IMAGE_BASE_URL + menuItems.get(position).getUserItem().getImgUrl());

        // Host URLs of length 0 or 1 count as missing.
        if (menuItems.get(position).getUserItem().getImgUrl().length() > 1) {
            Picasso.with(context).load(Consts.IMAGE_BASE_URL + menuItems.get(position).getUserItem().getImgUrl()).into(holder.ivHost);
        } else {
            // A recycled holder may still have a host-photo load pending from an earlier row;
            // cancelling it stops that load from overwriting the placeholder.
            Picasso.with(context).cancelRequest(holder.ivHost);
            holder.ivHost.setImageResource(R.drawable.ic_profile_eas);
        }


        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the row is tapped, not when it is bound, so the
                // handler follows the row if items have moved since binding.
                EatAndShareApplication.getInstance().setSelectedMenuItem(menuItems.get(holder.getAdapterPosition()));
                Intent i = new Intent(context, UserMenuDetailsActivity.class);
                context.startActivity(i);
            }
        });


        holder.ivHost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile screen reads its user from this static field, so the field is set
                // before the activity starts.
                UserShowHostProfile.user=menuItems.get(holder.getAdapterPosition()).getUserItem();
                Intent i=new Intent(context,UserShowHostProfile.class);
                context.startActivity(i);
            }
        });
    }


    @Override
    public int getItemCount() {
        return menuItems.size();
    }


    /**
     * Looks up the row views once per holder and applies the app typeface to the three text views,
     * so binding only has to set content.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tvItems,tvPrice,tvCount;
        public ImageView ivImage;
        public CircleImageView ivHost;

        public ViewHolder(View itemView) {
            super(itemView);
            tvItems=(TextView)itemView.findViewById(R.id.tv_user_menu_row_items);
            tvPrice=(TextView)itemView.findViewById(R.id.tv_user_menu_row_price);
            tvCount=(TextView)itemView.findViewById(R.id.tv_user_menu_row_count);
            ivImage=(ImageView) itemView.findViewById(R.id.iv_user_menu_row);
            ivHost=(CircleImageView) itemView.findViewById(R.id.profile_image);
            tvItems.setTypeface(EatAndShareApplication.getTypeface());
            tvPrice.setTypeface(EatAndShareApplication.getTypeface());
            tvCount.setTypeface(EatAndShareApplication.getTypeface());
        }
    }
}
