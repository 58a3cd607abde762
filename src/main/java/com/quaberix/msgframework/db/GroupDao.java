/*
 * Declares data access for groups, in parallel with ConversationDao: live and one-shot reads of
 * all groups or of one group by ID, and an update that overwrites name, description, photo, owner,
 * message authorisation and LDAP flag for one group ID. It also has two insert variants, and
 * setters for pin date, mute date, deleted flag, clear date and ringtone that take the value first
 * and the group ID second.
 */
package com.quaberix.msgframework.db;

import androidx.lifecycle.LiveData;

import java.util.Date;
import java.util.List;

public interface GroupDao {
    LiveData<List<Group>> getAllGroups();

    public void updateGroup(String groupID, String groupName, String groupDescription, String photoURL, String owner, int messageAuth, boolean isLDAPGroup);

    public void insertGroupFail(Group group);

    public void insertGroup(Group group);

    public LiveData<Group> getGroupWithInfo(String groupID);

    public Group getGroup(String groupID);

    public void clearPins();

    public void clearMuteds();

    public void setPinned(Date pinDate, String groupID);

    public void setMuted(Date muteDate, String groupID);

    public void setDeleted(boolean isDeleted,String groupID);

    public void setClearDate(Date clearDate,String groupID);

    public void setRingtone(String ringtone,String groupID);

    public void updateMutedGroups(Date now);

    public List<Group> getMutedGroups();

    public List<Group> getPinnedGroups();

    public List<Group> getNotNullRingToneGroups();

    public boolean isPinned(String groupID);

    public List<Group> getAllGroupsNotLive();

    String getGroupVisibleName(String groupID);

    void deleteAll();
}
