/*
 * Mutes or unmutes a conversation, group or channel by setting its mute fields, storing it again
 * through the matching DAO insert, and then sending the user's full settings to the server through
 * SettingsManager.
 */
package com.quaberix.msgframework.manager;

import com.quaberix.msgframework.db.BaseConversation;
import com.quaberix.msgframework.db.Channel;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Group;
import com.quaberix.msgframework.utils.UserInfo;

import java.util.Date;

public class MuteManager {
    public static void mute(BaseConversation conversation, Date muteUntil){
        setMuted(conversation, true, muteUntil);
        SettingsManager.sendSettings();
    }

    public static void unmute(BaseConversation conversation){
        setMuted(conversation,false,null);
        SettingsManager.sendSettings();
    }

    /**
     * Chooses the DAO by the type predicates; an object that matches none of them is changed only
     * in memory. Unmuting sets mutedUntil to null.
     */
    private static void setMuted(BaseConversation conversation, boolean isMuted, Date muteUntil){
        conversation.isMuted = isMuted;
        conversation.mutedUntil = muteUntil;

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
