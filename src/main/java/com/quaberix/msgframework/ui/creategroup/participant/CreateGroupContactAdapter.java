/*
 * Binds contacts to checkable rows for the participant picker, keeps the ticked contacts in a
 * shared static list, and narrows the visible rows with a name search. The adapter keeps two
 * lists: the full list given by setContacts and a filtered copy that the RecyclerView actually
 * shows. Clicking a row flips its checkbox, updates the selection and reports the new count to the
 * listener.
 */
package com.quaberix.msgframework.ui.creategroup.participant;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupContactAdapter extends RecyclerView.Adapter<CreateGroupContactAdapter.ViewHolder> {

    private final ContactListListener mListener;
    /**
     * contacts holds the list given by the activity; filteredContacts is the adapter's own list
     * and is refilled on every setContacts or filter call.
     */
    private List<Contact> contacts = new ArrayList<>(), filteredContacts = new ArrayList<>();

    /**
     * Static so the activity can read the picks directly; creating a new adapter replaces it with
     * an empty list, which drops any earlier selection.
     */
    public static List<Contact> selectedContacts = new ArrayList<>();

    public CreateGroupContactAdapter(ContactListListener listener) {
        selectedContacts = new ArrayList<>();
        mListener = listener;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
        filteredContacts.clear();
        filteredContacts.addAll(contacts);
    }

    public void filter(String text) {
        filteredContacts.clear();
        // Matching is a case-insensitive substring test, so "al" keeps both "Ali" and "Halil";
        // empty text restores the full list.
        if (text.length() > 0) {
            for (Contact contact : contacts) {
                // While a search is active, contacts with no VisibleName never match and stay
                // hidden.
                if (contact.VisibleName != null &&
                        contact.VisibleName.toLowerCase().contains(text.toLowerCase())) {
                    filteredContacts.add(contact);
                }
            }
        } else {
            filteredContacts.addAll(contacts);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_create_group_contact, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            holder.mItem = filteredContacts.get(position);
            holder.mVisibleNameView.setText(holder.mItem.VisibleName);
            holder.mStatusTextView.setText(holder.mItem.StatusText);
            // The checkbox state comes from the selection list rather than the recycled view, so a
            // reused row does not keep the previous contact's tick; contains compares with
            // Contact.equals.
            holder.cbSelected.setChecked(selectedContacts.contains(holder.mItem));

            // Contacts without a usable PhotoURL get the default user image, which also replaces a
            // picture left in a recycled row.
            if (Utility.isValid(filteredContacts.get(position).PhotoURL)) {
                String photoURL = Utility.getProfileURLString(filteredContacts.get(position).PhotoURL);
                Glide.with(holder.mProfileImageView).load(photoURL).into(holder.mProfileImageView);
            } else {
                Glide.with(holder.mProfileImageView).load(R.drawable.ic_default_user).into(holder.mProfileImageView);
            }

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checkbox is flipped first and its new state decides whether to add or
                    // remove, so each click toggles the contact once.
                    holder.cbSelected.setChecked(!holder.cbSelected.isChecked());
                    if (holder.cbSelected.isChecked()) {
                        selectedContacts.add(holder.mItem);
                    } else {
                        selectedContacts.remove(holder.mItem);
                    }
                    if (mListener != null) {
                        // Reports the total selection size, which includes ticked contacts that
                        // the current search hides.
                        mListener.onSelect(selectedContacts.size());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero rather than failing if the filtered list is null.
        return filteredContacts != null ? filteredContacts.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mVisibleNameView;
        public final TextView mStatusTextView;
        public final CheckBox cbSelected;
        /**
         * Not final because each bind points the recycled holder at a new contact, and the click
         * listener reads it at click time.
         */
        public Contact mItem;
        public final CircleImageView mProfileImageView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mVisibleNameView = view.findViewById(R.id.tv_visible_name);
            mStatusTextView = view.findViewById(R.id.tv_status_text);
            mProfileImageView = view.findViewById(R.id.iv_profile_image);
            cbSelected = view.findViewById(R.id.cb_selected);
        }
    }

    public interface ContactListListener {
        public void onSelect(int size);
    }
}
