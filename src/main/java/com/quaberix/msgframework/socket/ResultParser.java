/*
 * Dispatches each result packet on its Task string. conversation_history is handled first whatever
 * its outcome; any other task stops at an explicit false Success. The remaining tasks write server
 * data into UserInfo.database, store sync dates through Utility.saveString and update open
 * screens. Database work runs on the thread that calls parse; screens are updated either through
 * Runnables posted to MessageApplication.mainHandler or by direct calls on static instances. The
 * helpers getString, getList and getMessages read missing fields as null or as empty lists, so a
 * partial packet just skips those parts.
 */
package com.quaberix.msgframework.socket;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.db.BaseConversation;
import com.quaberix.msgframework.db.Call;
import com.quaberix.msgframework.db.Channel;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Group;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.db.MessageStatus;
import com.quaberix.msgframework.db.Participant;
import com.quaberix.msgframework.db.converters.ListConverter;
import com.quaberix.msgframework.manager.StarManager;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.ui.chat.MessageInfoActivity;
import com.quaberix.msgframework.ui.main.ConversationFragment;
import com.quaberix.msgframework.ui.main.MainActivity;
import com.quaberix.msgframework.ui.star.StarMessagesActivity;
import com.quaberix.msgframework.utils.BaseResponse;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Handles "result" packets, the server's answers to "get" and "set" requests, by their "Task".
 * The socket login answer is handled by SpexMesajSocketClient.
 */
public class ResultParser extends BaseParser {

    @Override
    public void parse(JsonObject jsonObject) {
        String task = jsonObject.get("Task").getAsString();
        if (task.contentEquals("conversation_history")) {
            // Answered even on failure, so the waiting screens stop waiting.
            parseConversationHistory(jsonObject);
            return;
        }
        // A missing Success field counts as success; only an explicit false stops here, and the
        // Error element is logged as raw JSON.
        if (jsonObject.has("Success") && !jsonObject.get("Success").getAsBoolean()) {
            Utility.log("result " + task + " failed: " + jsonObject.get("Error"));
            return;
        }
        if (task.contentEquals("updated_data")) {
            parseUpdatedData(jsonObject);
        } else if (task.contentEquals("get_settings")) {
            // The answer's UpdateDate is stored under the UpdateSettingsDate key before the
            // settings themselves are applied.
            saveDate(jsonObject, "UpdateDate", "UpdateSettingsDate");
            // UserSettings arrives as a JSON string rather than an object, so it is parsed a
            // second time into UserSettings.
            String settings = getString(jsonObject, "UserSettings");
            if (settings != null)
                UserInfo.gson.fromJson(settings, UserSettings.class).apply();
        } else if (task.contentEquals("get_stars")) {
            for (Message message : getMessages(jsonObject, "Stars"))
                StarManager.addStar(message, false);
        } else if (task.contentEquals("get_calls")) {
            List<Call> calls = getList(jsonObject, "Calls", new TypeToken<List<Call>>() {
            });
            // An empty Calls array skips the insert, and the date is saved either way, after the
            // rows.
            if (calls.size() > 0)
                UserInfo.database.callModel().insertCalls(calls);
            saveDate(jsonObject, "UpdateDate", "UpdateCallsDate");
        } else if (task.contentEquals("gcmr")) {
            // The counts are read on this thread and captured as finals. The posted Runnable
            // updates the info screen only if it is still open when the Runnable runs.
            final int seenCount = jsonObject.get("SeenCount").getAsInt();
            final int deliverCount = jsonObject.get("DeliverCount").getAsInt();
            MessageApplication.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (MessageInfoActivity.messageInfoActivity != null)
                        MessageInfoActivity.messageInfoActivity.setChannelMessageReport(seenCount, deliverCount);
                }
            });
        } else if (task.contentEquals("update_profile")) {
            // The whole packet is mapped to ContactResult, but only Data is used; a null Data
            // changes nothing.
            ContactResult result = UserInfo.gson.fromJson(jsonObject, ContactResult.class);
            if (result.Data != null)
                saveContact(result.Data);
        }
    }

    /**
     * R1: contacts, groups with their participants, channels, conversations and messages changed
     * since the stored dates; then the new dates are stored.
     */
    private void parseUpdatedData(JsonObject jsonObject) {
        List<Contact> contacts = getList(jsonObject, "Contacts", new TypeToken<List<Contact>>() {
        });
        // The contacts go in as one batch; the loop below then finds the signed-in user's own row
        // so that UserInfo.myContact reflects the update.
        if (contacts.size() > 0)
            UserInfo.database.contactModel().insertContact(new ArrayList<>(contacts));
        for (Contact contact : contacts) {
            if (contact.UserID != null && contact.UserID.contentEquals(UserInfo.myUserID))
                UserInfo.myContact = contact;
        }

        List<Group> groups = getList(jsonObject, "Groups", new TypeToken<List<Group>>() {
        });
        for (Group group : groups) {
            // Tries an insert first; if insertGroupFail throws any exception, the catch updates
            // the existing group's listed fields instead.
            try {
                UserInfo.database.groupModel().insertGroupFail(group);
            } catch (Exception e) {
                UserInfo.database.groupModel().updateGroup(group.GroupID, group.GroupName, group.PhotoURL,
                        group.GroupDescription, group.Owner, group.MessageAuth, group.isActive);
            }
        }
        List<Participant> participants = getList(jsonObject, "Participants", new TypeToken<List<Participant>>() {
        });
        // Participants are replaced group by group. Every group in Groups, or named by any
        // participant, first loses all its stored participants. So a group sent with no
        // participant rows ends up with none, while a group named only by participants is rebuilt
        // from those rows.
        Set<String> groupIDs = new HashSet<>();
        for (Group group : groups)
            groupIDs.add(group.GroupID);
        for (Participant participant : participants)
            groupIDs.add(participant.GroupID);
        for (String groupID : groupIDs)
            UserInfo.database.participantModel().deleteParticipants(groupID);
        ArrayList<Participant> participantRows = new ArrayList<>();
        // New Participant objects are built from only GroupID, UserID and Role before the batch
        // insert.
        for (Participant participant : participants)
            participantRows.add(new Participant(participant.GroupID, participant.UserID, participant.Role));
        if (participantRows.size() > 0)
            UserInfo.database.participantModel().insertParticipant(participantRows);

        List<Channel> channels = getList(jsonObject, "Channels", new TypeToken<List<Channel>>() {
        });
        for (Channel channel : channels) {
            try {
                // Uses the same insert-or-update pattern as groups; for the update call, Admins is
                // converted with ListConverter.fromList.
                UserInfo.database.channelModel().insertChannelFail(channel);
            } catch (Exception e) {
                UserInfo.database.channelModel().updateChannel(channel.ChannelID, channel.ChannelName, channel.PhotoURL,
                        channel.ChannelDescription, ListConverter.fromList(channel.Admins), channel.ParticipantCount, channel.isActive);
            }
        }

        List<Conversation> conversations = getList(jsonObject, "Conversations", new TypeToken<List<Conversation>>() {
        });
        for (Conversation conversation : conversations) {
            // A conversation is inserted only when unknown; an existing row is left unchanged.
            if (UserInfo.database.conversationModel().getConversationWithID(conversation.ConversationID) == null)
                UserInfo.database.conversationModel().insertConversation(conversation);
        }

        for (Message message : getMessages(jsonObject, "Messages"))
            UserInfo.database.insertMessage(message);

        // The dates are saved only after every row above is written, so if any step throws,
        // neither date is stored.
        saveDate(jsonObject, "UpdateDate", "UpdateDate");
        saveDate(jsonObject, "MessageUpdateDate", "MessageUpdateDate");

        // Version is optional, and anything other than a JSON object is ignored.
        JsonElement version = jsonObject.get("Version");
        if (version != null && version.isJsonObject()) {
            final Version v = UserInfo.gson.fromJson(version, Version.class);
            // A MainActivity on screen is told at once; otherwise its next onCreate reads it.
            if (!MainActivity.isOpen || MainActivity.instance == null) {
                MainActivity.version = v;
            } else {
                MessageApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.instance.versionControl(v);
                    }
                });
            }
        }
        // Called directly on this thread, unlike the version notice, which is posted to the main
        // handler.
        if (ConversationFragment.isOpen)
            ConversationFragment.instance.updateConversations();
    }

    /**
     * R5: older messages of one chat, newest first, with the status rows of my own ones.
     */
    private void parseConversationHistory(JsonObject jsonObject) {
        // UniqueID may be missing; messages and statuses are still stored, but no screen is told.
        String uniqueID = getString(jsonObject, "UniqueID");
        List<Message> messages = getMessages(jsonObject, "Messages");
        for (Message message : messages)
            UserInfo.database.insertMessage(message);
        List<MessageStatus> statuses = getList(jsonObject, "MessageStatuses", new TypeToken<List<MessageStatus>>() {
        });
        for (MessageStatus status : statuses) {
            status.initPK();
            UserInfo.database.messageStatusModel().insertMessageStatus(status);
        }
        if (uniqueID == null)
            return;
        // Only a chat open on this UniqueID, or the star screen waiting for it, reacts to the
        // answer.
        if (ChatActivity.isOpen(uniqueID))
            ChatActivity.getInstance().addNewMessagesBackward(messages, false, null);
        if (StarMessagesActivity.isWaiting(uniqueID))
            StarMessagesActivity.getInstance().openChatActivity();
    }

    /**
     * Stores one contact and, when it belongs to UserInfo.myUserID, also makes it
     * UserInfo.myContact.
     */
    private static void saveContact(Contact contact) {
        UserInfo.database.contactModel().insertContact(contact);
        if (contact.UserID != null && contact.UserID.contentEquals(UserInfo.myUserID))
            UserInfo.myContact = contact;
    }

    /**
     * A missing or JSON-null field leaves the stored preference untouched rather than clearing it.
     */
    private static void saveDate(JsonObject jsonObject, String field, String prefKey) {
        String value = getString(jsonObject, field);
        if (value != null)
            Utility.saveString(prefKey, value);
    }

    private static String getString(JsonObject jsonObject, String field) {
        JsonElement element = jsonObject.get(field);
        if (element == null || element.isJsonNull())
            return null;
        // A JSON number or boolean comes back as its text, so 5 becomes "5".
        return element.getAsString();
    }

    /**
     * A missing or non-array field gives a new empty list, so callers can loop over it and check
     * its size without null checks.
     */
    private static <T> List<T> getList(JsonObject jsonObject, String field, TypeToken<List<T>> typeToken) {
        JsonElement element = jsonObject.get(field);
        if (element == null || !element.isJsonArray())
            return new ArrayList<>();
        List<T> list = UserInfo.gson.fromJson(element, typeToken.getType());
        return list != null ? list : new ArrayList<T>();
    }

    /**
     * Messages go through the Message adapter one by one, so encrypted bodies are decrypted.
     */
    private static List<Message> getMessages(JsonObject jsonObject, String field) {
        List<Message> messages = new ArrayList<>();
        JsonElement element = jsonObject.get(field);
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray())
                messages.add(UserInfo.gson.fromJson(item, Message.class));
        }
        return messages;
    }

    /**
     * Gson shape of an update_profile answer; Data holds the changed contact.
     */
    public static class ContactResult extends BaseResponse {
        @Expose
        public Contact Data;
    }

    /**
     * Read state of one conversation. Sent by ChatActivity (UserID = the other person, "" for
     * groups and channels) and received in update_conversation (UserID = the reader).
     */
    public static class MessageStatusInfo extends BaseResponse {
        @Expose
        public String UniqueID;
        @Expose
        public int ConversationType;
        @Expose
        public boolean isGroup;
        @Expose
        public int Status;
        @Expose
        public String UserID;
        @Expose
        public Date UpdateDate;

        /**
         * isGroup is true only for type 1, and UpdateDate is the local time at construction.
         */
        public MessageStatusInfo(String uniqueID, int conversationType, int status, String contactID) {
            UniqueID = uniqueID;
            ConversationType = conversationType;
            isGroup = conversationType == 1;
            Status = status;
            UserID = contactID;
            UpdateDate = new Date();
        }
    }

    /**
     * A cleared or removed chat (clear_chat). UniqueID is a ConversationID, or a GroupID when
     * isGroup.
     */
    public static class ClearData extends BaseResponse {
        @Expose
        public String UniqueID;
        @Expose
        public Date ClearDate;
        @Expose
        public boolean isRemove;
        @Expose
        public boolean isGroup;

        /**
         * Applies the clear locally; with sendToServer it is also sent as a clear_chat packet.
         */
        public void clearConversation(boolean sendToServer) {
            // isGroup decides the lookup: a group by GroupID, anything else by conversation ID.
            BaseConversation conversation;
            if (isGroup)
                conversation = UserInfo.database.groupModel().getGroup(UniqueID);
            else
                conversation = UserInfo.database.conversationModel().getConversationWithID(UniqueID);
            // An unknown UniqueID skips the local change, but with sendToServer the packet is
            // still sent.
            if (conversation != null) {
                if (isRemove)
                    conversation.deleteConversation(ClearDate);
                else
                    conversation.clearMessages(ClearDate);
                if (ConversationFragment.isOpen)
                    ConversationFragment.instance.updateConversations();
            }
            if (sendToServer) {
                // The packet is this object's Gson form plus Type "set", Task "clear_chat" and
                // From set to the signed-in user's ID.
                JsonObject packet = UserInfo.gson.toJsonTree(this).getAsJsonObject();
                packet.addProperty("Type", "set");
                packet.addProperty("Task", "clear_chat");
                packet.addProperty("From", UserInfo.myUserID);
                UserInfo.sendToSocket(packet.toString());
            }
        }
    }

    /**
     * Update notice from updated_data, handed to MainActivity.versionControl or kept in
     * MainActivity.version.
     */
    public static class Version extends BaseResponse {
        @Expose
        public double Version;
        @Expose
        public String Link;
        @Expose
        public String Description;
        @Expose
        public boolean isForced;
    }

    /**
     * The UserSettings string of get_settings, in the shape SettingsManager sends it.
     */
    private static class UserSettings {
        /**
         * Any of the three lists is null when its key is absent, and apply then skips it.
         */
        @Expose
        List<SettingEntry> Pins;
        @Expose
        List<SettingEntry> Muteds;
        @Expose
        List<SettingEntry> Ringtone;

        /**
         * Pins and mutes are wiped in all three tables before the lists are applied, so anything
         * absent from the lists ends up unpinned and unmuted. Ringtones are not cleared; only
         * listed entries are overwritten.
         */
        void apply() {
            UserInfo.database.conversationModel().clearPins();
            UserInfo.database.groupModel().clearPins();
            UserInfo.database.channelModel().clearPins();
            UserInfo.database.conversationModel().clearMuteds();
            UserInfo.database.groupModel().clearMuteds();
            UserInfo.database.channelModel().clearMuteds();
            if (Pins != null) {
                for (SettingEntry pin : Pins) {
                    // ConversationType 2 is checked before isGroup, so a channel entry goes to
                    // channels whatever its isGroup flag says.
                    if (pin.ConversationType == 2)
                        UserInfo.database.channelModel().setPinned(pin.CreateDate, pin.UniqueID);
                    else if (pin.isGroup)
                        UserInfo.database.groupModel().setPinned(pin.CreateDate, pin.UniqueID);
                    else
                        UserInfo.database.conversationModel().setPinned(pin.CreateDate, pin.UniqueID);
                }
            }
            if (Muteds != null) {
                for (SettingEntry mute : Muteds) {
                    if (mute.ConversationType == 2)
                        UserInfo.database.channelModel().setMuted(mute.MutedUntil, mute.UniqueID);
                    else if (mute.isGroup)
                        UserInfo.database.groupModel().setMuted(mute.MutedUntil, mute.UniqueID);
                    else
                        UserInfo.database.conversationModel().setMuted(mute.MutedUntil, mute.UniqueID);
                }
            }
            if (Ringtone != null) {
                for (SettingEntry ringtone : Ringtone) {
                    // Ringtones are routed by ConversationType alone (1 group, 2 channel, anything
                    // else conversation); isGroup is not read here.
                    if (ringtone.ConversationType == 1)
                        UserInfo.database.groupModel().setRingtone(ringtone.RingTonePath, ringtone.UniqueID);
                    else if (ringtone.ConversationType == 2)
                        UserInfo.database.channelModel().setRingtone(ringtone.RingTonePath, ringtone.UniqueID);
                    else
                        UserInfo.database.conversationModel().setRingtone(ringtone.RingTonePath, ringtone.UniqueID);
                }
            }
        }
    }

    /**
     * One entry of any of the three lists. Each branch reads only its own field: CreateDate for
     * pins, MutedUntil for mutes and RingTonePath for ringtones.
     */
    private static class SettingEntry {
        @Expose
        boolean isGroup;
        @Expose
        String UniqueID;
        @Expose
        Date CreateDate;
        @Expose
        Date MutedUntil;
        @Expose
        int ConversationType;
        @Expose
        String RingTonePath;
    }
}
