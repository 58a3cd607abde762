/*
 * Routes each socket JSON payload, by its Task string, to a branch that reads only the fields that
 * task needs. Each branch writes them through UserInfo.database, then calls notifyListener, and
 * refreshes ChatActivity when the affected conversation is open there. Typing events share
 * writingRunnableList with delayed IsWritingRunnable tasks posted on
 * MessageApplication.mainHandler; every start or stop cancels the pair's pending task first. The
 * nested payload classes are filled by UserInfo.gson and carry their own database writes, such as
 * CreateGroupInfo storing a group together with its membership rows.
 */
package com.quaberix.msgframework.socket;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.db.Channel;
import com.quaberix.msgframework.db.ContactWriting;
import com.quaberix.msgframework.db.Group;
import com.quaberix.msgframework.db.GroupContactWriting;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.db.MessageStatus;
import com.quaberix.msgframework.db.Participant;
import com.quaberix.msgframework.db.converters.ListConverter;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.utils.BaseResponse;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Dispatches socket payloads by their "Task" field to database writes, listener notifications and
 * the open chat screen. Unknown tasks are ignored. Also keeps at most one pending typing timeout
 * per conversation and typer.
 */
public class InfoParser extends BaseParser {
    /**
     * Pending typing timeouts. Every start or stop for a uniqueID and contactID removes that pair's
     * earlier entry before adding, so each pair has at most one entry here.
     */
    private List<IsWritingRunnable> writingRunnableList = new ArrayList<>();


    /**
     * Task is read before any branch; a payload without it makes get return null, so getAsString
     * throws. Branches are exclusive and compared with contentEquals, so a task matches only on
     * the exact, case-sensitive string.
     */
    @Override
    public void parse(JsonObject jsonObject) {
        String task=jsonObject.get("Task").getAsString();
        // md acknowledges one message: only when s is true is it marked synced, listeners told and
        // the open chat refreshed; a false s changes nothing.
        if(task.contentEquals("md")){
            boolean success=jsonObject.get("s").getAsBoolean();
            if(success){
                String messageID=jsonObject.get("mid").getAsString();
                String uniqueID=jsonObject.get("uid").getAsString();
                UserInfo.database.messageModel().setMessageSync(messageID);
                notifyListener(UpdateType.MESSAGE_STATUS,messageID);
                if(ChatActivity.isOpen(uniqueID)){
                    ChatActivity.getInstance().updateMessageStatus(messageID);
                }
            }
        }
        else if(task.contentEquals("start_typing") || task.contentEquals("stop_typing")){
            // isGroup is a boxed Boolean, so a payload without it yields null, which the next
            // lines treat as a one-to-one conversation.
            StartStopWritingInfo startStopWritingInfo=UserInfo.gson.fromJson(jsonObject,StartStopWritingInfo.class);
            boolean isWriting=startStopWritingInfo.Task.contentEquals("start_typing");
            boolean isGroup=startStopWritingInfo.isGroup!=null && startStopWritingInfo.isGroup;
            // In a group the conversation is the group in To and the typer in From becomes
            // contactID; in a direct chat the sender is the conversation and contactID is empty.
            // Example: From=u1, To=g1, isGroup=true gives uniqueID g1, contactID u1; isGroup
            // absent gives uniqueID u1, contactID empty.
            String uniqueID= isGroup?startStopWritingInfo.To:startStopWritingInfo.From;
            String contactID= isGroup?startStopWritingInfo.From:"";
            if(isGroup){
                UserInfo.database.conversationModel().setGroupWriting(
                        new GroupContactWriting(uniqueID,startStopWritingInfo.From,isWriting));
            }else{
                UserInfo.database.conversationModel().setConversationWriting(new ContactWriting(uniqueID,isWriting));
            }
            // This also runs for stop_typing, so a stop cancels the pending timeout for that
            // conversation and typer.
            checkRunnableList(isWriting,isGroup,uniqueID,contactID);
        }
        else if(task.contentEquals("ums")){
            // ums carries one status for one message; setMessageSyncInConversation runs with its
            // MessageID for every ums payload, before the status check.
            MessageStatus messageStatus=UserInfo.gson.fromJson(jsonObject, MessageStatus.class);
            UserInfo.database.messageModel().setMessageSyncInConversation(messageStatus.MessageID);
            // A seen status reported by the local user only flags the message seen, with no
            // listener call or chat refresh; any other status is stored as its own row and
            // announced.
            if(messageStatus.Status==Consts.MESSAGE_STATUS_SEEN && messageStatus.UserID.contentEquals(UserInfo.myUserID)){
                UserInfo.database.messageStatusModel().setMessageSeen(messageStatus.MessageID);
            }else{
                messageStatus.initPK();
                UserInfo.database.messageStatusModel().insertMessageStatus(messageStatus);
                notifyListener(UpdateType.MESSAGE_STATUS,messageStatus.MessageID);
                if(ChatActivity.isOpen(messageStatus.UniqueID)){
                    ChatActivity.getInstance().updateMessageStatus(messageStatus.MessageID);
                }
            }
        }
        else if(task.contentEquals("delete_message")){
            // The message is read first because its conversation ID comes only from the stored
            // row; an unknown MessageID ends parsing with nothing written.
            String messageID=jsonObject.get("MessageID").getAsString();
            Message message=UserInfo.database.messageModel().getMessageById(messageID);
            if(message==null)
                return;
            String uniqueID=message.getUniqueID();
            int deleteStatus=jsonObject.get("DeleteStatus").getAsInt();
            UserInfo.database.messageModel().deleteMessage(messageID,deleteStatus);
            if(ChatActivity.isOpen(uniqueID)){
                // The row is read again after deleteMessage so the open chat receives the stored
                // state after the delete, not the copy read before it.
                Message newMessage=UserInfo.database.messageModel().getMessageById(messageID);
                ChatActivity.getInstance().updateMessage(newMessage);
            }
        }
        else if(task.contentEquals("update_profile")){
            // update_profile reuses ResultParser.ContactResult and stores its Data as a contact;
            // no listener or chat screen is told.
            ResultParser.ContactResult result=UserInfo.gson.fromJson(jsonObject, ResultParser.ContactResult.class);
            UserInfo.database.contactModel().insertContact(result.Data);
        }
        else if(task.contentEquals("update_group")){
            // Data is parsed as a Group, then insertGroupFail is tried and any exception, not only
            // a duplicate key, falls back to updateGroup with the listed fields. Unlike the other
            // group branches, no listener is notified.
            Group group=UserInfo.gson.fromJson(jsonObject.getAsJsonObject("Data"), Group.class);
            try {
                UserInfo.database.groupModel().insertGroupFail(group);
            }catch (Exception e){
                UserInfo.database.groupModel().updateGroup(group.GroupID,
                        group.GroupName,
                        group.PhotoURL,
                        group.GroupDescription,group.Owner,group.MessageAuth,group.isActive);
            }

        }else if(task.contentEquals("create_group")){
            // create_group takes its fields from the nested Group object rather than the top
            // level, and listeners get ROLE with the parsed GroupID.
            CreateGroupInfo groupInfo=UserInfo.gson.fromJson(jsonObject.getAsJsonObject("Group"), CreateGroupInfo.class);
            groupInfo.insertToDB();
            notifyListener(UpdateType.ROLE,groupInfo.GroupID);
        }else if(task.contentEquals("upsert_channel")){
            Channel channel=UserInfo.gson.fromJson(jsonObject.getAsJsonObject("Channel"), Channel.class);
            try {
                // Same insert-then-update-on-exception pattern as groups; the update path passes
                // Admins flattened by ListConverter.fromList. Listeners are notified after either
                // path.
                UserInfo.database.channelModel().insertChannelFail(channel);
            }catch (Exception e){
                UserInfo.database.channelModel().updateChannel(channel.ChannelID,
                        channel.ChannelName,
                        channel.PhotoURL,
                        channel.ChannelDescription,ListConverter.fromList(channel.Admins), channel.ParticipantCount,channel.isActive);
            }
            notifyListener(UpdateType.ROLE,channel.ChannelID);
        }
        else if(task.contentEquals("group_add_participant")){
            // Membership deltas are parsed from the top-level payload; a missing Participants list
            // writes nothing, yet listeners are still notified with GroupID.
            CreateGroupInfo groupInfo=UserInfo.gson.fromJson(jsonObject, CreateGroupInfo.class);
            groupInfo.insertParticipants();
            notifyListener(UpdateType.ROLE,groupInfo.GroupID);
        }
        else if(task.contentEquals("group_remove_participant")){
            CreateGroupInfo groupInfo=UserInfo.gson.fromJson(jsonObject, CreateGroupInfo.class);
            groupInfo.removeParticipants();
            notifyListener(UpdateType.ROLE,groupInfo.GroupID);
        }
        else if(task.contentEquals("group_make_admin")|| task.contentEquals("group_remove_admin")|| task.contentEquals("group_make_owner")){
            // One payload class serves all three role tasks; apply picks the role by checking Task
            // again.
            MakeRemoveAdmin makeRemoveAdmin=UserInfo.gson.fromJson(jsonObject, MakeRemoveAdmin.class);
            makeRemoveAdmin.apply();
            notifyListener(UpdateType.ROLE,makeRemoveAdmin.GroupID);
        }
        else if(task.contentEquals("update_conversation")){
            // update_conversation changes status for one user across one conversation. The
            // matching message IDs are queried before the status write, with the same arguments,
            // so the query sees the rows as they were. Both paths are the same except that the
            // direct one also calls setConversationSync.
            ResultParser.MessageStatusInfo messageInfo=UserInfo.gson.fromJson(jsonObject, ResultParser.MessageStatusInfo.class);
            List<String> messageIDs;
            if(messageInfo.isGroup){
                messageIDs=UserInfo.database.messageStatusModel().userGetMessageStatus(messageInfo.UserID,messageInfo.UniqueID,messageInfo.Status);
                // A Status other than delivered or seen writes nothing here, but the queried IDs
                // are still announced below.
                if(messageInfo.Status==Consts.MESSAGE_STATUS_DELIVERED){
                    UserInfo.database.messageStatusModel().userSetMessageStatusDelivered(messageInfo.UserID,messageInfo.UniqueID,messageInfo.Status,messageInfo.UpdateDate);
                }else if(messageInfo.Status==Consts.MESSAGE_STATUS_SEEN){
                    UserInfo.database.messageStatusModel().userSetMessageStatusSeen(messageInfo.UserID,messageInfo.UniqueID,messageInfo.Status,messageInfo.UpdateDate);
                }
            }else{
                messageIDs=UserInfo.database.messageStatusModel().userGetMessageStatus(messageInfo.UserID,messageInfo.UniqueID,messageInfo.Status);
                if(messageInfo.Status==Consts.MESSAGE_STATUS_DELIVERED){
                    UserInfo.database.messageStatusModel().userSetMessageStatusDelivered(messageInfo.UserID,messageInfo.UniqueID,messageInfo.Status,messageInfo.UpdateDate);
                }else if(messageInfo.Status==Consts.MESSAGE_STATUS_SEEN){
                    UserInfo.database.messageStatusModel().userSetMessageStatusSeen(messageInfo.UserID,messageInfo.UniqueID,messageInfo.Status,messageInfo.UpdateDate);
                }
                UserInfo.database.messageModel().setConversationSync(messageInfo.UniqueID);
            }
            // A null or empty list skips the listener calls, but the open chat is still handed
            // messageIDs as returned, null included.
            if(messageIDs!=null && messageIDs.size()>0){
                for(String messageID:messageIDs)
                    notifyListener(UpdateType.MESSAGE_STATUS,messageID);
            }
            if(ChatActivity.isOpen(messageInfo.UniqueID)){
                ChatActivity.getInstance().updateMessageStatusses(messageIDs);
            }
        }else if(task.contentEquals("clear_chat")){
            // ClearData carries its own clearing logic; parsing returns early when Gson gives
            // null.
            ResultParser.ClearData clearData=UserInfo.gson.fromJson(jsonObject, ResultParser.ClearData.class);
            if(clearData!=null)
                clearData.clearConversation(false);
        }
    }

    /**
     * Replaces any pending timeout for uniqueID and contactID. On a start it schedules one that
     * clears the typing flag after 20000 ms (20 s), unless another start or stop for that pair
     * arrives first.
     * Exceptions are printed and swallowed so parsing continues.
     */
    private void checkRunnableList(boolean isWriting, boolean isGroup, String uniqueID, String contactID) {
        try {
            removeFromWritingRunnableList(uniqueID, contactID);
            if (isWriting) {
                IsWritingRunnable isWritingRunnable = new IsWritingRunnable(isGroup, uniqueID, contactID);
                // The runnable is recorded before it is posted so that a later start or stop for
                // the pair can find and cancel it.
                writingRunnableList.add(isWritingRunnable);
                // Example: a start at 0 s posts a clear for 20 s; a second start at 5 s cancels it
                // and posts a new one, so the flag clears at 25 s.
                MessageApplication.mainHandler.postDelayed(isWritingRunnable, 20000);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Cancels and removes the first runnable for uniqueID and contactID. The break is required:
     * removing through the list and then advancing the iterator would throw
     * ConcurrentModificationException. One removal is enough because checkRunnableList always
     * removes before it adds.
     */
    private void removeFromWritingRunnableList(String uniqueID, String contactID) {
        try {
            Iterator<IsWritingRunnable> iterator = writingRunnableList.iterator();
            while (iterator.hasNext()) {
                IsWritingRunnable runnable = iterator.next();
                // Direct-chat entries have an empty contactID, so they effectively match on
                // uniqueID alone, while group entries need the group and the typer to match.
                if (runnable.uniqueID.contentEquals(uniqueID) && runnable.contactID.contentEquals(contactID)) {
                    // removeCallbacks stops the timeout only if it has not run yet; a runnable
                    // that already ran is still in the list until the next start or stop for that
                    // pair removes it here.
                    MessageApplication.mainHandler.removeCallbacks(runnable);
                    writingRunnableList.remove(runnable);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Payload for the three role tasks; apply writes one Participant row for UserID in GroupID
     * with role value 1, 2 or 0 according to Task, and writes nothing for any other Task.
     */
    public class MakeRemoveAdmin extends BaseResponse {
        @Expose
        String GroupID;
        @Expose
        String UserID;
        @Expose
        String Task;

        /**
         * group_remove_admin writes the same role value, 2, that insertParticipants gives every
         * added member.
         */
        public void apply() {
            if (Task.contentEquals("group_make_admin")) {
                Participant participant=new Participant(GroupID,UserID,1);
                UserInfo.database.participantModel().insertParticipant(participant);
            } else if (Task.contentEquals("group_remove_admin")) {
                Participant participant=new Participant(GroupID,UserID,2);
                UserInfo.database.participantModel().insertParticipant(participant);
            }
            else if (Task.contentEquals("group_make_owner")) {
                Participant participant=new Participant(GroupID,UserID,0);
                UserInfo.database.participantModel().insertParticipant(participant);
            }
        }
    }

    public class StartStopWritingInfo extends BaseResponse {
        @Expose
        String To;
        @Expose
        String From;
        @Expose
        String Task;
        @Expose
        Boolean isGroup;
    }

    /**
     * Group extended with three ID lists, used both for a full group snapshot through insertToDB
     * and for membership changes through insertParticipants and removeParticipants.
     */
    public class CreateGroupInfo extends Group {
        @Expose
        List<String> Deleteds;
        @Expose
        List<String> Admins;
        @Expose
        List<String> Participants;

        /**
         * isDeleted is set false before the insert; the update fallback does not pass it. Rows are
         * then written in order participants (2), admins (1), deleteds (3), owner (0), so for a
         * user listed in several places the later value is written last; a user in both
         * Participants and Admins gets 2 and then 1.
         */
        public void insertToDB() {
            isDeleted=false;
            try {
                UserInfo.database.groupModel().insertGroupFail(this);
            }catch (Exception e){
                UserInfo.database.groupModel().updateGroup(GroupID,GroupName,PhotoURL,GroupDescription,Owner,MessageAuth,isActive);
            }
            insertParticipants();
            insertAdmins();
            removeDeleteds();
            // The owner row is written only when Utility.isValid accepts Owner, and it comes after
            // all the lists, so it is the last write for that user.
            if (Utility.isValid(Owner)) {
                Participant participant=new Participant(GroupID,Owner,0);
                UserInfo.database.participantModel().insertParticipant(participant);
            }
        }

        public void insertParticipants() {
            if (Participants != null) {
                for (String participantID : Participants) {
                    Participant participant=new Participant(GroupID,participantID,2);
                    UserInfo.database.participantModel().insertParticipant(participant);
                }
            }
        }
        /**
         * Removal writes a row with role value 3 for each listed user instead of deleting it, the
         * same value removeDeleteds uses.
         */
        public void removeParticipants() {
            if (Participants != null) {
                for (String participantID : Participants) {
                    Participant participant=new Participant(GroupID,participantID,3);
                    UserInfo.database.participantModel().insertParticipant(participant);
                }
            }
        }
        public void removeDeleteds() {
            if (Deleteds != null) {
                for (String participantID : Deleteds) {
                    Participant participant=new Participant(GroupID,participantID,3);
                    UserInfo.database.participantModel().insertParticipant(participant);
                }
            }
        }

        public void insertAdmins() {
            if (Admins != null) {
                for (String participantID : Admins) {
                    Participant participant=new Participant(GroupID,participantID,1);
                    UserInfo.database.participantModel().insertParticipant(participant);
                }
            }
        }
    }

    /**
     * Carries the uniqueID and contactID pair that removeFromWritingRunnableList matches on.
     */
    private class IsWritingRunnable implements Runnable {

        boolean isGroup;
        String uniqueID;
        String contactID;

        public IsWritingRunnable(boolean isGroup, String uniqueID, String contactID) {
            this.isGroup = isGroup;
            this.uniqueID = uniqueID;
            this.contactID = contactID;
        }

        @Override
        public void run() {
            // Same branch as the stop case in parse: groups clear the typer's flag within the
            // group, direct chats clear the conversation's flag.
            if (isGroup) {
                UserInfo.database.conversationModel().setGroupWriting(new GroupContactWriting(uniqueID, contactID, false));
            } else {
                UserInfo.database.conversationModel().setConversationWriting(new ContactWriting(uniqueID, false));
            }
        }
    }
}
