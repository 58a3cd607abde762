/*
 * Stores one Message from the socket, whether sent by another user or echoed back from this user,
 * and then updates the screens that show it. Before the insert it creates a missing one-to-one
 * conversation for an incoming sender, updates incoming status through Utility, and for this
 * user's own group messages adds a status row per other participant. After the insert it adds the
 * message to an open ChatActivity, notifies when that chat is not showing, and refreshes an open
 * ConversationFragment.
 */
package com.quaberix.msgframework.socket;

import com.google.gson.JsonObject;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.db.MessageStatus;
import com.quaberix.msgframework.db.Participant;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.ui.main.ConversationFragment;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class MessageParser extends BaseParser {


    @Override
    public void parse(JsonObject jsonObject) {

    }

    public void parse(Message message) {
        // Only incoming type 0 messages create a conversation, keyed by the sender; types 1 and 2
        // are addressed by To and named through the group and channel tables below.
        if(!message.fromMe() && message.ConversationType==0) {
            Conversation conversation = UserInfo.database.conversationModel().getConversation(message.From);
            if (conversation == null) {
                conversation = new Conversation(
                        message.From,
                        message.ConversationID,
                        message.CreateDate);
                UserInfo.database.conversationModel().insertConversation(conversation);
            }
        }
        if(!message.fromMe()) {
            Utility.updateMessageStatus(message, 2);
        }

        if (message.fromMe()) {
            message.isSync = true;
            if(message.ConversationType==1){
                // For this user's own group message, each participant except the local user gets a
                // status row with value 1 for this MessageID, and all are inserted in one batch
                // before the message itself.
                List<Participant> participants=UserInfo.database.participantModel().getParticipants(message.To);
                ArrayList<MessageStatus> messageStatusList=new ArrayList<>();
                for(Participant participant:participants){
                    if(!participant.UserID.contentEquals(UserInfo.myUserID)){
                        MessageStatus status=new MessageStatus(message.MessageID,participant.UserID,1,null,null,message.getUniqueID());
                        status.initPK();
                        messageStatusList.add(status);
                    }
                }
                UserInfo.database.messageStatusModel().insertMessageStatus(messageStatusList);
            }
        }
        UserInfo.database.insertMessage(message);
        if(ChatActivity.isOpen(message.getUniqueID())){
            ChatActivity.getInstance().addNewMessage(message);
        }
        if(!message.fromMe()){
            // The title is the sender's visible name, prefixed for type 1 or 2 by the group or
            // channel name, giving "GroupName: SenderName"; no notification is raised while this
            // conversation's chat is showing.
            if(!(ChatActivity.isOpen && ChatActivity.uniqueID.contentEquals(message.getUniqueID()))){
                String title;
                title=UserInfo.database.contactModel().getContactVisibleName(message.From);
                if(message.ConversationType==1){
                    title=UserInfo.database.groupModel().getGroupVisibleName(message.To)+ ": "+title;
                }else if(message.ConversationType==2){
                    title=UserInfo.database.channelModel().getChannelVisibleName(message.To)+ ": "+title;
                }
                MessageApplication.generateNotification(title,null,message);
            }
        }
        if(ConversationFragment.isOpen){
            ConversationFragment.instance.updateConversations();
        }
    }

}
