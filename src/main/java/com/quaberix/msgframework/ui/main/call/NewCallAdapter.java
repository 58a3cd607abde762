/*
 * Shows a searchable list of contacts, each with audio and video call buttons. The full list is
 * kept in contacts, and the rows actually shown are kept in filteredContacts, which is public and
 * read directly by NewCallActivity for its letter index and scrolling. setContacts swaps in new
 * data, while filter rebuilds the shown rows and refreshes the view, so callers run filter after
 * setContacts. Button taps go to the NewCallListener along with the contact currently bound to
 * that row.
 */
package com.quaberix.msgframework.ui.main.call;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.utils.Config;
import com.quaberix.msgframework.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Contact} and makes a call to the
 * specified {@link NewCallAdapter.NewCallListener}.
 */
public class NewCallAdapter extends RecyclerView.Adapter<NewCallAdapter.ViewHolder> {
    /**
     * The full list; filter rebuilds filteredContacts from it each time.
     */
    private List<Contact> contacts = new ArrayList<>();
    /**
     * The shown rows, in adapter order; indexes here are the RecyclerView positions.
     */
    public List<Contact> filteredContacts = new ArrayList<>();
    private final NewCallListener mListener;

    /**
     * Keeps a reference to the caller's list and appends it to filteredContacts without clearing
     * or notifying; a following filter call makes the shown rows match the data.
     */
    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;

        filteredContacts.addAll(contacts);
    }

    /**
     * Matches a case-insensitive substring of VisibleName; for example, "li" matches "Alice" and
     * "LINDA". An empty query shows every contact, including those without a name, while a
     * non-empty query skips contacts whose name is null.
     */
    public void filter(String search) {
        filteredContacts.clear();

        if (search.length() > 0) {
            for (Contact contact : contacts) {
                if (contact.VisibleName != null && contact.VisibleName.toLowerCase().contains(search.toLowerCase())) {
                    filteredContacts.add(contact);
                }
            }
        } else {
            filteredContacts.addAll(contacts);
        }

        // A full refresh is used because the filtered list can change at any position.
        this.notifyDataSetChanged();
    }

    public NewCallAdapter(NewCallListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_new_call, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Any exception while binding is printed, and the row keeps whatever it showed before.
        try {
            holder.mItem = filteredContacts.get(position);
            holder.mVisibleNameView.setText(holder.mItem.VisibleName);
            holder.mStatusTextView.setText(holder.mItem.StatusText);

            // Contacts with a valid PhotoURL load it through Utility.getProfileURLString. Others
            // get the default avatar, which also replaces an old image left on a recycled row.
            if (Utility.isValid(filteredContacts.get(position).PhotoURL)) {
                String url = Utility.getProfileURLString(filteredContacts.get(position).PhotoURL);

                Glide.with(holder.mProfileImageView).load(url).into(holder.mProfileImageView);
            } else {
                Glide.with(holder.mProfileImageView).load(R.drawable.ic_default_user).into(holder.mProfileImageView);
            }

            // Each button is hidden with GONE unless its Config flag is on.
            holder.ivAudio.setVisibility(Config.audioCallEnabled ? View.VISIBLE : View.GONE);
            holder.ivVideo.setVisibility(Config.videoCallEnabled ? View.VISIBLE : View.GONE);

            // The listener reads holder.mItem at click time, so it reports the contact currently
            // bound to this row.
            holder.ivAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callback mListener passing the clicked item
                        mListener.onAudio(holder.mItem);
                    }
                }
            });

            holder.ivVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callback mListener passing the clicked item
                        mListener.onVideo(holder.mItem);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // filteredContacts is set at declaration, so the zero branch applies only if the public
        // field is later assigned null.
        return (filteredContacts != null) ? filteredContacts.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mVisibleNameView;
        public final TextView mStatusTextView;
        public final CircleImageView mProfileImageView;
        public final ImageView ivVideo;
        public final ImageView ivAudio;
        /**
         * The contact bound to this row, set on every bind and read by the click listeners.
         */
        public Contact mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            ivAudio = (ImageView)view.findViewById(R.id.ivAudio);
            ivVideo = (ImageView)view.findViewById(R.id.ivVideo);
            mVisibleNameView = (TextView) view.findViewById(R.id.tv_visible_name);
            mStatusTextView = (TextView) view.findViewById(R.id.tv_status_text);
            mProfileImageView = (CircleImageView) view.findViewById(R.id.iv_profile_image);
        }
    }

    /**
     * NewCallActivity implements this; each method receives the contact of the tapped row.
     */
    public interface NewCallListener {
        void onAudio(Contact contact);
        void onVideo(Contact contact);
    }
}
