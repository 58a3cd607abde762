/*
 * Gson-mapped participant entry that pairs a user with the raw number from "participantStatus".
 * getStatus converts that number through Status.findByID each time it is called.
 */
package com.mellatix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellatix.models.enums.Status;

public class ParticipantItem {

    @SerializedName("user")
    @Expose
    UserItem userItem;



    @SerializedName("participantStatus")
    @Expose
    int status;


    public UserItem getUserItem() {
        return userItem;
    }

    public Status getStatus() {

        return Status.findByID(status);

    }

}
