/*
 * Lists a chat's participants that have a locally stored contact, sorted by visible name, and
 * offers a popup of actions for each row. The constructor joins each Participant with its Contact
 * and drops those that have none. Each row shows the contact's name, status, photo and role.
 * Tapping a row builds a menu whose visible items depend on the viewer's role and the target's
 * role, and passes the chosen action with the target's user id to ChatInfoActivity.
 */
package com.quaberix.msgframework.ui.chat;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.db.Participant;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatInfoAdapter extends RecyclerView.Adapter<ChatInfoAdapter.ViewHolder> {

    /**
     * Holds only entries whose contact lookup succeeded, so it can be shorter than the participant
     * list passed in.
     */
    private List<ParticipantInfo> participants;
    private ChatInfoActivity activity;
    private int myRole;

    public ChatInfoAdapter(ChatInfoActivity activity, List<Participant> participants, int myRole) {
        this.myRole = myRole;
        this.activity = activity;
        this.participants = new ArrayList<>(participants.size());
        for (Participant p : participants) {
            ParticipantInfo info = new ParticipantInfo(p);
            // Runs one synchronous contact lookup per participant on the thread that builds the
            // adapter.
            info.contact = UserInfo.database.contactModel().getContactById(p.UserID);
            if (info.contact != null) {
                this.participants.add(info);
            }
        }

        // Sorting dereferences every contact, which the filter above guarantees is non-null.
        Collections.sort(this.participants);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_info_contact, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatInfoAdapter.ViewHolder holder, int position) {
        try {
            holder.pi = participants.get(position);
            holder.bind();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return participants != null ? participants.size() : 0;
    }

    /**
     * Pairs a participant with its contact. Ordering compares visible names case-insensitively and
     * puts null names after all named ones, for example "alice", then "Bob", then a null name.
     */
    class ParticipantInfo implements Comparable<ParticipantInfo> {
        Participant participant;
        Contact contact;

        public ParticipantInfo(Participant p) {
            participant = p;
        }

        @Override
        public int compareTo(ParticipantInfo other) {
            if (contact.VisibleName != null && other.contact.VisibleName != null) {
                return contact.VisibleName.toLowerCase().compareTo(other.contact.VisibleName.toLowerCase());
            } else {
                if (contact.VisibleName != null) {
                    return -1;
                } else if (other.contact.VisibleName != null) {
                    return 1;
                } else {
                    return 0;
                }
            }

        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mVisibleNameView;
        final TextView mStatusTextView;
        final CircleImageView mProfileImageView;
        final TextView mRoleView;
        ParticipantInfo pi;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mRoleView = mView.findViewById(R.id.tv_role);
            mVisibleNameView = mView.findViewById(R.id.tv_visible_name);
            mStatusTextView = mView.findViewById(R.id.tv_status_text);
            mProfileImageView = mView.findViewById(R.id.iv_profile_image);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenu();
                }
            });
        }

        /**
         * Entries built by the constructor always have a contact. A PhotoURL that fails
         * Utility.isValid loads the default user drawable instead.
         */
        void bind() {
            if (pi.contact != null) {
                mVisibleNameView.setText(pi.contact.VisibleName);
                mStatusTextView.setText(pi.contact.StatusText);

                if (Utility.isValid(pi.contact.PhotoURL)) {
                    String url = Utility.getProfileURLString(pi.contact.PhotoURL);
                    Glide.with(UserInfo.context).load(url).into(mProfileImageView);
                } else {
                    Glide.with(UserInfo.context).load(R.drawable.ic_default_user).into(mProfileImageView);
                }

                mRoleView.setText(Utility.getRoleText(pi.participant.Role));
            }
        }

        /**
         * Shows no menu on the viewer's own row. Otherwise the code starts from the full menu and
         * hides items: make admin and remove admin need an admin or owner viewer, and only the one
         * matching the target's current admin state stays.
         */
        private void showMenu() {
            if (pi.participant.UserID.contentEquals(UserInfo.myUserID)) {
                return;
            }
            PopupMenu popupMenu = new PopupMenu(activity, mView);

            popupMenu.inflate(R.menu.participant);

            Menu menu = popupMenu.getMenu();

            if (myRole == Consts.PARTICIPANT_ROLE_ADMIN || myRole == Consts.PARTICIPANT_ROLE_OWNER) {
                if (pi.participant.Role == Consts.PARTICIPANT_ROLE_ADMIN) {
                    //user is admin
                    menu.findItem(R.id.participant_make_admin).setVisible(false);
                } else {
                    menu.findItem(R.id.participant_remove_admin).setVisible(false);
                }
            } else {
                menu.findItem(R.id.participant_make_admin).setVisible(false);
                menu.findItem(R.id.participant_remove_admin).setVisible(false);
            }

            // Remove is hidden for any viewer role numerically above PARTICIPANT_ROLE_ADMIN, and
            // for a non-owner viewing an admin. For example, an admin viewing another admin loses
            // make admin because the target is an admin, loses remove here, and loses remove admin
            // at the next check.
            if (myRole > Consts.PARTICIPANT_ROLE_ADMIN || (myRole != Consts.PARTICIPANT_ROLE_OWNER && pi.participant.Role == Consts.PARTICIPANT_ROLE_ADMIN)) {
                menu.findItem(R.id.participant_remove).setVisible(false);
            }

            // Remove admin is visible only to the owner, whatever the earlier checks allowed.
            if (myRole != Consts.PARTICIPANT_ROLE_OWNER) {
                menu.findItem(R.id.participant_remove_admin).setVisible(false);
            }

            // This runs last, so from this menu an owner target can never be made admin, demoted
            // or removed, whatever the viewer's role.
            if (pi.participant.Role == Consts.PARTICIPANT_ROLE_OWNER) {
                //user is owner
                menu.findItem(R.id.participant_make_admin).setVisible(false);
                menu.findItem(R.id.participant_remove_admin).setVisible(false);
                menu.findItem(R.id.participant_remove).setVisible(false);
            }

            // Each action passes the target's user id to ChatInfoActivity; removal goes through
            // onSelect with a one-element list and the group_remove_participant tag. Item ids not
            // listed return false, so the click is reported as unhandled.
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.participant_remove) {
                        activity.onSelect(Collections.singletonList(pi.participant.UserID), "group_remove_participant");
                        return true;
                    } else if (id == R.id.participant_make_admin) {
                        activity.makeAdmin(pi.participant.UserID);
                        return true;
                    } else if (id == R.id.participant_remove_admin) {
                        activity.removeAdmin(pi.participant.UserID);
                        return true;
                    } else if (id == R.id.participant_send_message) {
                        activity.sendMessage(pi.participant.UserID);
                        return true;
                    } else if (id == R.id.participant_info) {
                        activity.showInfo(pi.participant.UserID);
                        return true;
                    }
                    return false;
                }
            });

            popupMenu.show();
        }
    }
}
