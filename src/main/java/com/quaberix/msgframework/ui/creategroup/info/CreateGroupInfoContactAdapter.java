/*
 * Grid adapter showing the contacts picked for a new group, each with a name, a profile picture
 * and a remove button. It keeps no list of its own: the item count and each row are read from the
 * static CreateGroupContactAdapter.selectedContacts list at bind time, so removing a row changes
 * the shared selection. After a removal it redraws every row and tells the GroupInfoListener so
 * the owning screen can update its counter and create button.
 */
package com.quaberix.msgframework.ui.creategroup.info;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.ui.creategroup.participant.CreateGroupContactAdapter;
import com.quaberix.msgframework.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

public class CreateGroupInfoContactAdapter extends RecyclerView.Adapter<CreateGroupInfoContactAdapter.ViewHolder> {


    /**
     * Receives onRemove after each removal; when null, only the callback is skipped.
     */
    private GroupInfoListener listener;

    CreateGroupInfoContactAdapter(GroupInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_create_group_info_contact, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        try {
            // Row positions map one to one onto selectedContacts positions.
            holder.mItem = CreateGroupContactAdapter.selectedContacts.get(position);

            holder.mVisibleNameView.setText(holder.mItem.VisibleName);

            // Contacts with a valid PhotoURL load through the profile URL built by Utility; others
            // show the default user drawable.
            if (Utility.isValid(holder.mItem.PhotoURL)) {
                String profileURLString = Utility.getProfileURLString(holder.mItem.PhotoURL);
                Glide.with(holder.mProfileImageView).load(profileURLString).into(holder.mProfileImageView);
            } else {
                Glide.with(holder.mProfileImageView).load(R.drawable.ic_default_user).into(holder.mProfileImageView);
            }

            // The click handler reads the holder's current adapter position at tap time and ignores
            // taps while the data set is changed and the position is not yet known.
            holder.mRemoveImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION
                            || currentPosition >= CreateGroupContactAdapter.selectedContacts.size()) {
                        return;
                    }
                    // Removes by element, that is, the first entry in the list equal to the tapped
                    // contact.
                    CreateGroupContactAdapter.selectedContacts.remove(CreateGroupContactAdapter.selectedContacts.get(currentPosition));
                    // A full refresh, because every row after the removed one shifts up a
                    // position.
                    notifyDataSetChanged();

                    if(listener != null) {
                        listener.onRemove();
                    }
                }
            });


        } catch (Exception e) {
            // An error during binding is printed and leaves the row partly bound.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Read live on every call so the count follows removals from the shared list.
        return CreateGroupContactAdapter.selectedContacts.size();
    }

    public interface GroupInfoListener{
        void onRemove();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final CircleImageView mProfileImageView;
        public final CircleImageView mRemoveImageView;
        public final TextView mVisibleNameView;

        /**
         * Contact last bound to this row.
         */
        public Contact mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mVisibleNameView = view.findViewById(R.id.tv_visible_name);
            mRemoveImageView = view.findViewById(R.id.iv_remove);
            mProfileImageView = view.findViewById(R.id.iv_profile_image);

        }

    }
}
