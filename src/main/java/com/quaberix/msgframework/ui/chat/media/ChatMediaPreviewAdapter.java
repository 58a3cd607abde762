/*
 * Runs the horizontal thumbnail strip for the activity's media list, which it holds by reference,
 * so changes show after a notify. The row at selectedIndex gets a highlight background, and
 * tapping a row passes its position to the activity's setAdapter, which rebuilds the pager and
 * moves the highlight.
 */
package com.quaberix.msgframework.ui.chat.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.msgframework.R;
import com.quaberix.msgframework.utils.Utility;

import java.util.List;

public class ChatMediaPreviewAdapter extends RecyclerView.Adapter<ChatMediaPreviewAdapter.ViewHolder> {

    private List<ChatMediaPagerAdapter.MediaItem> items;
    private ChatMediaActivity activity;
    /**
     * Set directly by the activity; the matching row gets the preview_selected background and all
     * others none, so -1 highlights nothing.
     */
    public int selectedIndex = 0;

    public ChatMediaPreviewAdapter(List<ChatMediaPagerAdapter.MediaItem> items, ChatMediaActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_media_preview, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPreview;

        public ViewHolder(View view) {
            super(view);
            ivPreview = view.findViewById(R.id.ivPreview);
        }


        public void setSelected(boolean selected) {
            if (selected) {
                ivPreview.setBackgroundResource(R.drawable.preview_selected);
            } else {
                ivPreview.setBackgroundResource(0);
            }
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // A row whose thumbnail fails to bind only has its exception printed, and the other
            // rows are unaffected.
            Utility.showImage(activity, holder.ivPreview, 1, items.get(position).filePath);
            holder.setSelected(position == selectedIndex);
            holder.ivPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the holder's current adapter position at click time rather than the
                    // bound position, so a tap maps to the right item after the list changes.
                    activity.setAdapter(holder.getAdapterPosition());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty strip.
        return items != null ? items.size() : 0;
    }
}
