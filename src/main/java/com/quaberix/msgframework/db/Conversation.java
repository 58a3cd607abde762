/*
 * Conversation record for one contact, extending BaseConversation, with Gson exposure set per
 * field. The single-argument constructor derives the ID from both user IDs. The three-argument one
 * takes a supplied ID, and the no-argument one only clears the inherited isDeleted.
 */
package com.quaberix.msgframework.db;

import com.google.gson.annotations.Expose;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.util.Date;

public class Conversation extends BaseConversation {

    @Expose
    public String ConversationID;

    @Expose
    public String ContactID;

    @Expose
    public Date CreateDate;

    @Expose
    public String PhotoURL;

    @Expose(serialize = false, deserialize = false)
    public String VisibleName;

    @Expose
    public int Status;

    public Conversation() {
        this.isDeleted = false;
    }

    public Conversation(String contactID) {
        // The ID is the hash of both user IDs, ordered so that both sides get the same value
        if (UserInfo.myUserID.compareTo(contactID) < 0) {
            this.ConversationID = Utility.hashKeyForDisk(UserInfo.myUserID + contactID);
        } else {
            this.ConversationID = Utility.hashKeyForDisk(contactID + UserInfo.myUserID);
        }
        this.ContactID = contactID;
        this.CreateDate = new Date();
        this.Status = 0;
        // Unlike the no-argument constructor, a conversation built this way starts with isDeleted
        // true. The three-argument constructor leaves isDeleted at its field default.
        this.isDeleted = true;
    }

    public Conversation(String contactID, String conversationID, Date createDate) {
        this.ConversationID = conversationID;
        this.ContactID = contactID;
        this.CreateDate = createDate;
        this.Status = 0;
    }
}
