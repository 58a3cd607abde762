package com.quaberix.msgframework.ui.main.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays a {@link Contact} per row and reports a tapped row to
 * the {@link ContactAdapter.ContactListListener}.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    private final ContactListListener mListener;
    private List<Contact> contacts = new ArrayList<>();
    /**
     * Public because ContactActivity builds and follows its letter index from it.
     */
    public List<Contact> filteredContacts = new ArrayList<>();

    public ContactAdapter(ContactListListener listener) {
        mListener = listener;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
        filteredContacts.clear();
        filteredContacts.addAll(contacts);
    }

    public void filter(String text) {
        filteredContacts.clear();
        if (text.length() > 0) {
            for (Contact contact : contacts) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            holder.mItem = filteredContacts.get(position);
            holder.mVisibleNameView.setText(holder.mItem.VisibleName);
            holder.mStatusTextView.setText(holder.mItem.StatusText);

            if (Utility.isValid(holder.mItem.PhotoURL)) {
                String photoURL = Utility.getProfileURLString(holder.mItem.PhotoURL);
                Glide.with(holder.mProfileImageView).load(photoURL).into(holder.mProfileImageView);
            } else {
                Glide.with(holder.mProfileImageView).load(R.drawable.ic_default_user).into(holder.mProfileImageView);
            }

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

    @Override
    public int getItemCount() {
        return filteredContacts != null ? filteredContacts.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mVisibleNameView;
        public final TextView mStatusTextView;
        public final CircleImageView mProfileImageView;
        public Contact mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mVisibleNameView = view.findViewById(R.id.tv_visible_name);
            mStatusTextView = view.findViewById(R.id.tv_status_text);
            mProfileImageView = view.findViewById(R.id.iv_profile_image);
        }
    }

    public interface ContactListListener {
        public void onSelect(Contact contact);
    }
}
