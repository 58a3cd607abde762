package com.mellatix.web_service.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellatix.models.ParticipantItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of HostGetParticipants: the users who asked to join a menu, each with its request status.
 */
public class ParticipantsResponse {

    @SerializedName("participants")
    @Expose
    List<ParticipantItem> participantItems = new ArrayList<>();

    public List<ParticipantItem> getParticipantItems() {
        return participantItems;
    }
}
