/*
 * Holds process-wide static state for the signed-in user (ID, push token, database, own contact,
 * Gson instances) and builds JSON command strings for the messaging socket. Every request carries
 * Type ("get" or "set"), Task and From. The "set" methods send straight away through sendToSocket,
 * while the "get" builders only return the string for the caller to send. Several builders include
 * a stored sync cursor read with Utility.getString, which defaults to "-1" when nothing is saved.
 * The builders read myUserID directly, so setUserID or getUserID should run first, and database
 * must be assigned before setUserID or saveUser.
 */
package com.quaberix.msgframework.utils;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.db.AppDatabase;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;

import java.util.Date;

public class UserInfo {
    public static String myUserID;
    public static String pushToken;
    public static AppDatabase database;
    public static Context context;
    public static Contact myContact;
    public static String source="mobile";
    public static Gson gson;
    public static Gson gsonForMessage;

    /**
     * Asks Firebase for a token only when the cached one fails Utility.isValid. Nothing is sent
     * unless both the user ID and the token pass that check, so the call does nothing until a user
     * is set.
     */
    public static void registerPushToken(){
        if(!Utility.isValid(pushToken)){
            pushToken = FirebaseInstanceId.getInstance().getToken();
        }
        if(Utility.isValid(myUserID) && Utility.isValid(pushToken)){
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("Type","set");
            jsonObject.addProperty("Task","register_push_token");
            jsonObject.addProperty("From",myUserID);
            jsonObject.addProperty("PushToken",pushToken);
            sendToSocket(jsonObject.toString());
        }
    }
    /**
     * Reuses the register_push_token task with an empty PushToken instead of a separate task, so
     * the server receives a blank token for this user.
     */
    public static void resetPushToken(){
        if(Utility.isValid(myUserID)){
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("Type","set");
            jsonObject.addProperty("Task","register_push_token");
            jsonObject.addProperty("From",myUserID);
            jsonObject.addProperty("PushToken","");
            sendToSocket(jsonObject.toString());
        }
    }
    /**
     * DeviceType is the fixed number 2. The two dates are the last stored cursors; on a first
     * launch with nothing saved, both are sent as "-1".
     */
    public static  String getUpdatedDataJsonString(){
        JsonObject jsonObject = new JsonObject(); //the message
        jsonObject.addProperty("Type","get");
        jsonObject.addProperty("Task","updated_data");
        jsonObject.addProperty("From",myUserID);
        jsonObject.addProperty("Version", MessageApplication.getVersionName());
        jsonObject.addProperty("DeviceType",2);
        jsonObject.addProperty("UpdateDate",Utility.getString("UpdateDate","-1"));
        jsonObject.addProperty("MessageUpdateDate",Utility.getString("MessageUpdateDate","-1"));
        return jsonObject.toString();
    }
    public static  String getUpdatedUserSettings(){
        JsonObject jsonObject = new JsonObject(); //the message
        jsonObject.addProperty("Type","get");
        jsonObject.addProperty("Task","get_settings");
        jsonObject.addProperty("From",myUserID);
        jsonObject.addProperty("UpdateDate",Utility.getString("UpdateSettingsDate","-1"));
        return jsonObject.toString();
    }
    /**
     * Unlike the other builders, this one always sends UpdateDate "-1" rather than a stored
     * cursor.
     */
    public static  String getUpdatedUserStars(){
        JsonObject jsonObject = new JsonObject(); //the message
        jsonObject.addProperty("Type","get");
        jsonObject.addProperty("Task","get_stars");
        jsonObject.addProperty("From",myUserID);
        jsonObject.addProperty("UpdateDate","-1");
        return jsonObject.toString();
    }
    public static  String getUpdatedUserCalls(){
        JsonObject jsonObject = new JsonObject(); //the message
        jsonObject.addProperty("Type","get");
        jsonObject.addProperty("Task","get_calls");
        jsonObject.addProperty("From",myUserID);
        jsonObject.addProperty("UpdateDate",Utility.getString("UpdateCallsDate","-1"));
        return jsonObject.toString();
    }

    /**
     * FromDate and ToDate are formatted with GsonDateFormatAdapter.sdf. The ToDate key is omitted
     * entirely when toDate is null.
     */
    public static String getConversationHistory(Date fromDate, Date toDate, String uniqueID){
        JsonObject jsonObject = new JsonObject(); //the message
        jsonObject.addProperty("Type","get");
        jsonObject.addProperty("Task","conversation_history");
        jsonObject.addProperty("From",myUserID);
        jsonObject.addProperty("FromDate",GsonDateFormatAdapter.sdf.format(fromDate));
        if(toDate!=null){
            jsonObject.addProperty("ToDate",GsonDateFormatAdapter.sdf.format(toDate));
        }
        jsonObject.addProperty("UniqueID", uniqueID);
        return jsonObject.toString();
    }

    /**
     * Writes myContact to the local database before sending, so the local copy is updated
     * regardless of the socket result, which is ignored here. From is taken from myContact.UserID,
     * not from myUserID.
     */
    public static void saveUser(){
        database.contactModel().insertContact(UserInfo.myContact);
        JsonObject jsonObject = new JsonObject(); //the message
        jsonObject.addProperty("Type","set");
        jsonObject.addProperty("Task","update_profile");
        jsonObject.addProperty("From",UserInfo.myContact.UserID);
        jsonObject.addProperty("VisibleName", UserInfo.myContact.VisibleName);
        jsonObject.addProperty("PhotoURL", UserInfo.myContact.PhotoURL);
        jsonObject.addProperty("StatusText", UserInfo.myContact.StatusText);
        sendToSocket(jsonObject.toString());
    }
    /**
     * The groupAuth value is sent under the key MessageAuth, and From comes from myContact, so
     * myContact must be set.
     */
    public static void updateGroup(String groupId, String imageUrl, String name, String description, int groupAuth){
        JsonObject jsonObject = new JsonObject(); //the message
        jsonObject.addProperty("Type","set");
        jsonObject.addProperty("Task","update_group");
        jsonObject.addProperty("From",UserInfo.myContact.UserID);
        jsonObject.addProperty("GroupID",groupId);
        jsonObject.addProperty("GroupName",name);
        jsonObject.addProperty("PhotoURL",imageUrl);
        jsonObject.addProperty("GroupDescription",description);
        jsonObject.addProperty("MessageAuth",groupAuth);
        UserInfo.sendToSocket(jsonObject.toString());
    }
    /**
     * Logs the raw payload, then hands it to the socket client singleton and returns that client's
     * send result unchanged.
     */
    public static boolean sendToSocket(String message){
        Utility.log("send -> "+message);
        return SpexMesajSocketClient.getInstance().send(message);
    }
    /**
     * The ID is saved to storage even when it is invalid, but the in-memory fields change only for
     * a valid ID. myContact is then loaded from the database by that ID.
     */
    public static void setUserID(String userid){
        Utility.saveString("UserID",userid);
        if(Utility.isValid(userid)){
            myUserID = userid;
            myContact = database.contactModel().getContactById(userid);
        }
    }
    /**
     * Lazily reloads from storage the value that setUserID saved and caches it in myUserID for
     * later calls.
     */
    public static  String getUserID(){
        if(!Utility.isValid(myUserID)){
            myUserID = Utility.getString("UserID");
        }
        return myUserID;
    }
}
