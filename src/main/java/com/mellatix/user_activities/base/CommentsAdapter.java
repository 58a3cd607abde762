/*
 * Binds one row per CommentItem. Each row shows the writer's name and the comment text. The photo
 * is loaded with Picasso from IMAGE_BASE_URL plus the stored path, or replaced by the default
 * drawable. The adapter holds the caller's list by reference, so the row count follows that list.
 */
package com.mellatix.user_activities.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellatix.R;
import com.mellatix.application.Consts;
import com.mellatix.models.CommentItem;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Lists the comments on a host: the writer's photo and name and the comment text.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    /**
     * Not copied: the caller must call the notify methods after changing the list.
     */
    private List<CommentItem> commentItems;
    private Context context;

    public CommentsAdapter(List<CommentItem> commentItems, Context context) {
        this.commentItems = commentItems;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comments_row_eas, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CommentItem commentItem = commentItems.get(position);
        // Every comment must carry a user, and that user must have a non-null image path, or
        // binding throws.
        holder.tvName.setText(commentItem.getUserItem().getNameSurname());
        holder.tvComment.setText(commentItem.getComment());
        // Like the other rows, a photo path of one character or less ("-") means no photo.
        // A recycled row must not keep the previous writer's photo.
        if (commentItem.getUserItem().getImgUrl().length() > 1)
            Picasso.with(context).load(Consts.IMAGE_BASE_URL + commentItem.getUserItem().getImgUrl()).into(holder.ivProfile);
        else {
            Picasso.with(context).cancelRequest(holder.ivProfile);
            // Without the cancel, a slow earlier load could still finish into this reused view
            // after the default is set.
            holder.ivProfile.setImageResource(R.drawable.ic_profile_eas);
        }
    }

    @Override
    public int getItemCount() {
        return commentItems.size();
    }

    /**
     * Looks the views up once per row view, so rebinding does not search again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView ivProfile;
        public TextView tvName;
        public TextView tvComment;

        public ViewHolder(View v) {
            super(v);
            ivProfile = (CircleImageView) v.findViewById(R.id.profile_image);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvComment = (TextView) v.findViewById(R.id.tv_comment);
        }
    }
}
