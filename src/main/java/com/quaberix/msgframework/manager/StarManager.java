/*
 * Keeps the local star table in step with starring and sends the full list of starred message IDs
 * to the server as a set_stars message. It saves under the StarSync key whether that send
 * succeeded.
 */
package com.quaberix.msgframework.manager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.db.Star;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import java.util.List;

public class StarManager {
    /**
     * With broadCast false only the database changes; a later sendStarSettings call, which always
     * sends the full list, brings the server up to date.
     */
    public static void addStar(Message message, boolean broadCast){
        Star star = new Star(message);
        UserInfo.database.starModel().addStar(star);

        if(broadCast)
            sendStarSettings();
    }

    public static void removeStar(Message message){
        UserInfo.database.starModel().removeStar(message.MessageID);
        sendStarSettings();
    }

    public static void sendStarSettings(){
        try {
            List<Star> stars = UserInfo.database.starModel().getAllStars();

            JsonArray array = new JsonArray();
            for(Star star: stars)
                array.add(star.MessageID);

            JsonObject object = new JsonObject();
            object.addProperty("Type","set");
            object.addProperty("Task","set_stars");
            object.addProperty("From",UserInfo.myUserID);
            object.add("MessageIDs",array);

            boolean result = UserInfo.sendToSocket(object.toString());

            // Stores "1" after a successful send and "-1" after a failed one; an exception earlier
            // in the method leaves the stored value unchanged.
            Utility.saveString("StarSync",result ? "1" : "-1");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
