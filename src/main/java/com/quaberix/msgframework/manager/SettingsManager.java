/*
 * Builds a snapshot of the user's settings from the local database and sends it over the socket as
 * one update_settings message. Pins, mutes and ringtones are each gathered into a JSON array by a
 * helper and placed in an org.json object. That object is then embedded as a string property in a
 * Gson message envelope. Each call sends the full current state, so the mute, pin and ringtone
 * managers only write their change to the database and then call sendSettings.
 */
package com.quaberix.msgframework.manager;

import com.google.gson.JsonObject;
import com.quaberix.msgframework.db.Channel;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Group;
import com.quaberix.msgframework.utils.GsonDateFormatAdapter;
import com.quaberix.msgframework.utils.UserInfo;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsManager {
    /**
     * Each helper catches its own errors and returns what it built so far, so a failure in one
     * section still sends a message, with that array partly filled or empty.
     */
    public static void sendSettings(){
        try{
            JSONObject object = new JSONObject();
            object.put("Pins",getPins());
            object.put("Muteds",getMuteds());
            object.put("Ringtone",getRingTone());

            JsonObject data = new JsonObject();
            data.addProperty("Type","set");
            data.addProperty("Task","update_settings");
            data.addProperty("From", UserInfo.myUserID);
            // The settings go in as a JSON string inside the JSON message, not as a nested object,
            // so they are escaped and travel as text.
            data.addProperty("UserSettings",object.toString());

            UserInfo.sendToSocket(data.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Calls the two update queries with the current time before reading the muted lists; channels
     * are not part of this array. If formatting throws, e.g. for a null mutedUntil, the catch
     * returns only the entries added before it.
     */
    private static JSONArray getMuteds(){
        JSONArray array = new JSONArray();

        try{
            UserInfo.database.groupModel().updateMutedGroups(new Date());
            UserInfo.database.conversationModel().updateMutedConversations(new Date());

            List<Group> groups = UserInfo.database.groupModel().getMutedGroups();
            List<Conversation> users = UserInfo.database.conversationModel().getMutedConversations();

            for(Group group : groups){
                JSONObject object = new JSONObject();
                object.put("isGroup",true);
                object.put("MutedUntil",GsonDateFormatAdapter.sdf.format(group.mutedUntil));
                object.put("UniqueID",group.GroupID);
                array.put(object);
            }

            for(Conversation conversation : users){
                JSONObject object = new JSONObject();
                object.put("isGroup",false);
                object.put("MutedUntil",GsonDateFormatAdapter.sdf.format(conversation.mutedUntil));
                object.put("UniqueID",conversation.ConversationID);
                array.put(object);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Same shape as the mute array, with pinDate sent as CreateDate; pinned channels are not read
     * here, so they are never sent.
     */
    private static JSONArray getPins(){
        JSONArray array = new JSONArray();

        try{
            List<Group> groups = UserInfo.database.groupModel().getPinnedGroups();
            List<Conversation> users = UserInfo.database.conversationModel().getPinnedConversations();

            for(Group group : groups){
                JSONObject object = new JSONObject();
                object.put("isGroup",true);
                object.put("CreateDate",GsonDateFormatAdapter.sdf.format(group.pinDate));
                object.put("UniqueID",group.GroupID);
                array.put(object);
            }

            for(Conversation conversation : users){
                JSONObject object = new JSONObject();
                object.put("isGroup",false);
                object.put("CreateDate",GsonDateFormatAdapter.sdf.format(conversation.pinDate));
                object.put("UniqueID",conversation.ConversationID);
                array.put(object);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return array;
    }

    /**
     * Covers all three kinds, marked by ConversationType 0 for a conversation, 1 for a group and 2
     * for a channel; channels also carry isGroup true, so only ConversationType tells them apart
     * from groups.
     */
    private static JSONArray getRingTone(){
        JSONArray array = new JSONArray();

        try {
            List<Group> groups = UserInfo.database.groupModel().getNotNullRingToneGroups();
            List<Conversation> users = UserInfo.database.conversationModel().getNotNullRingToneConversations();
            List<Channel> channels = UserInfo.database.channelModel().getNotNullRingToneChannels();

            for(Group group : groups){
                JSONObject object = new JSONObject();
                object.put("isGroup",true);
                object.put("ConversationType",1);
                object.put("RingTonePath",group.ringTonePath);
                object.put("UniqueID",group.GroupID);
                array.put(object);
            }

            for(Conversation conversation : users){
                JSONObject object = new JSONObject();
                object.put("isGroup",false);
                object.put("ConversationType",0);
                object.put("RingTonePath",conversation.ringTonePath);
                object.put("UniqueID",conversation.ConversationID);
                array.put(object);
            }

            for(Channel channel : channels){
                JSONObject object = new JSONObject();
                object.put("isGroup",true);
                object.put("ConversationType",2);
                object.put("RingTonePath",channel.ringTonePath);
                object.put("UniqueID",channel.ChannelID);
                array.put(object);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return array;
    }
}
