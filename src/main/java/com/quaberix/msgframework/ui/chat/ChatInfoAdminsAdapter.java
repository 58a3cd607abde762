/*
 * Shows the group's admins as a sorted list of contact rows. The constructor looks up each admin
 * user ID in the local contact database. It keeps only IDs that resolve to a contact and sorts
 * them by visible name. The resulting list is fixed, and each row binds the contact's name, status
 * text, profile photo and role label. AdminInfo pairs an ID with its contact and supplies the
 * ordering, while ViewHolder caches the row's views.
 */
package com.quaberix.msgframework.ui.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatInfoAdminsAdapter extends RecyclerView.Adapter<ChatInfoAdminsAdapter.ViewHolder> {

    private ChatInfoActivity activity;
    private List<AdminInfo> admins;

    /**
     * The admin IDs are resolved once, here on the calling thread, so later changes to the contact
     * table are not reflected. The admins argument must be non-null because its size is read
     * first. IDs with no stored contact are silently skipped, so getItemCount can be smaller than
     * the number of IDs passed in.
     */
    public ChatInfoAdminsAdapter(ChatInfoActivity activity, List<String> admins)
    {
        this.activity = activity;

        this.admins = new ArrayList<>(admins.size());
        for (String row: admins)
        {
            Contact contact = UserInfo.database.contactModel().getContactById(row);
            AdminInfo contactInfo = new AdminInfo(row, contact);
            if(contactInfo.contact != null)
                this.admins.add(contactInfo);
        }
        Collections.sort(this.admins);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_chat_info_contact,parent,false);
        return new ViewHolder(view);
    }

    /**
     * An exception while binding is printed and swallowed. A recycled row then keeps whatever it
     * showed for its previous item.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            holder.pi = this.admins.get(position);
            holder.bind();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (this.admins != null ? this.admins.size() : 0);
    }

    class AdminInfo implements Comparable<AdminInfo>
    {
        public AdminInfo(String userID, Contact contact)
        {
            this.userID = userID;
            this.contact = contact;
        }

        String userID;
        Contact contact;

        /**
         * Compares visible names case-insensitively, and names that are null sort after all named
         * contacts. For example, "bob" vs "Alice" compares "bob" with "alice", giving a positive
         * result, so Alice comes first. Two contacts with null names compare equal. The comparison
         * dereferences both contacts, which the constructor guarantees are non-null.
         */
        @Override
        public int compareTo(AdminInfo other) {
            int retVal = 0;
            if(contact.VisibleName != null)
            {
                if(other.contact.VisibleName != null)
                {
                    retVal = contact.VisibleName.toLowerCase().compareTo(other.contact.VisibleName.toLowerCase());
                }
                else
                {
                    retVal = -1;
                }
            }
            else
            {
                if(other.contact.VisibleName != null)
                {
                    retVal = 1;
                }
            }

            return retVal;
        }
    }
    class ViewHolder extends RecyclerView.ViewHolder {

        final View mView;
        AdminInfo pi;
        final TextView mRoleView;
        final TextView mVisibleNameView;
        final TextView mStatusTextView;
        final CircleImageView mProfileImageView;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mRoleView = view.findViewById(R.id.tv_role);
            mVisibleNameView = view.findViewById(R.id.tv_visible_name);
            mStatusTextView = view.findViewById(R.id.tv_status_text);
            mProfileImageView = view.findViewById(R.id.iv_profile_image);
        }

        /**
         * The null check always passes for rows built by this adapter, since the constructor drops
         * entries without a contact.
         */
        void bind() {

            if(pi.contact != null) {
                mVisibleNameView.setText(pi.contact.VisibleName);
                mStatusTextView.setText(pi.contact.StatusText);

                // Contacts without a usable photo URL get the bundled default user drawable, so a
                // recycled row never keeps another contact's photo.
                if(Utility.isValid(pi.contact.PhotoURL)) {

                    String url = Utility.getProfileURLString(pi.contact.PhotoURL);
                    Glide.with(UserInfo.context).load(url).into(mProfileImageView);
                }
                else
                {
                    Glide.with(UserInfo.context).load(R.drawable.ic_default_user).into(mProfileImageView);
                }

                // Every row gets the same role label, because the role value is fixed rather than
                // read from the contact.
                mRoleView.setText(Utility.getRoleText(1));
            }
        }
    }

}
