/*
 * Binds each row of the inherited filteredContacts list to the row_contact layout, shows the
 * contact's photo or a default icon with Glide, and passes the tapped contact to the listener
 * given at construction.
 */
package com.quaberix.msgframework.ui.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.ui.main.call.NewCallAdapter;
import com.quaberix.msgframework.utils.Utility;

/**
 * The contact list of ContactActivity: NewCallAdapter's list, search and filteredContacts, with a
 * row that reports a tapped {@link Contact} to the {@link ContactAdapter.ContactListListener}
 * instead of call buttons.
 */
public class ContactAdapter extends NewCallAdapter {

    /**
     * May be null; taps are then ignored.
     */
    private final ContactListListener mListener;

    public ContactAdapter(ContactListListener listener) {
        // Passes null to the NewCallAdapter constructor; rows here report taps only through
        // mListener.
        super(null);
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Any exception while binding, such as a position outside filteredContacts, is printed and
        // the row stays partly bound.
        try {
            holder.mItem = filteredContacts.get(position);
            holder.mVisibleNameView.setText(holder.mItem.VisibleName);
            holder.mStatusTextView.setText(holder.mItem.StatusText);

            if (Utility.isValid(holder.mItem.PhotoURL)) {
                String photoURL = Utility.getProfileURLString(holder.mItem.PhotoURL);
                Glide.with(holder.mProfileImageView).load(photoURL).into(holder.mProfileImageView);
            } else {
                // The default icon is loaded explicitly so that a recycled row does not keep the
                // previous contact's photo.
                Glide.with(holder.mProfileImageView).load(R.drawable.ic_default_user).into(holder.mProfileImageView);
            }

            // The listener reads holder.mItem at tap time, so it reports the contact the holder
            // shows at that moment.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onSelect(holder.mItem);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ContactListListener {
        public void onSelect(Contact contact);
    }
}
