/*
 * Pins or unpins conversations, groups and channels by updating their pin fields, storing them
 * again through the matching DAO, and then syncing all settings through SettingsManager. isPinned
 * reads the stored flag by ID from the database, not the fields of the object passed in.
 */
package com.quaberix.msgframework.manager;

import com.quaberix.msgframework.db.BaseConversation;
import com.quaberix.msgframework.db.Channel;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Group;
import com.quaberix.msgframework.utils.UserInfo;

import java.util.Date;

public class PinManager {
    public static void addPin(BaseConversation conversation){
        setPinned(conversation, true);
        SettingsManager.sendSettings();
    }

    public static void removePin(BaseConversation conversation){
        setPinned(conversation, false);
        SettingsManager.sendSettings();
    }

    /**
     * Returns false for an object that is none of the three kinds.
     */
    public static boolean isPinned(BaseConversation conversation) {
        if(conversation.isConversation())
            return UserInfo.database.conversationModel().isPinned(((Conversation)conversation).ConversationID);
        else if(conversation.isGroup())
            return UserInfo.database.groupModel().isPinned(((Group)conversation).GroupID);
        else if(conversation.isChannel())
            return UserInfo.database.channelModel().isPinned(((Channel)conversation).ChannelID);

        return false;
    }

    /**
     * pinDate is stamped on pin and on unpin alike, so after removePin it holds the time of the
     * unpin; SettingsManager sends it as CreateDate for pinned items.
     */
    private static void setPinned(BaseConversation conversation, boolean isPinned){
        conversation.isPinned = isPinned;
        conversation.pinDate = new Date();

        if(conversation.isConversation()){
            UserInfo.database.conversationModel().insertConversation((Conversation) conversation);
        }
        else if(conversation.isGroup()){
            UserInfo.database.groupModel().insertGroup((Group) conversation);
        }else if(conversation.isChannel()){
            UserInfo.database.channelModel().insertChannel((Channel) conversation);
        }
    }
}
