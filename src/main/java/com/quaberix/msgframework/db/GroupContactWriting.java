/*
 * Carries a group ID, a contact ID and a writing flag together. It is the value passed to
 * setGroupWriting and emitted by getGroupConversationWriting.
 */
package com.quaberix.msgframework.db;

public class GroupContactWriting {
    public String GroupID;
    public String ContactID;
    public boolean isWriting;

    public GroupContactWriting(String groupID,String contactID, boolean _isWriting) {
        GroupID = groupID;
        ContactID = contactID;
        isWriting = _isWriting;
    }
}
