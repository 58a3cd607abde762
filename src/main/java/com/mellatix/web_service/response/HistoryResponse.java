package com.mellatix.web_service.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellatix.models.HistoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of UserGetHistory: the menus the user asked to join, each with its request status.
 */
public class HistoryResponse {

    @SerializedName("history")
    @Expose
    List<HistoryItem> historyItems = new ArrayList<>();

    public List<HistoryItem> getHistoryItems() {
        return historyItems;
    }
}
