/*
 * Gson-mapped history entry that pairs a menu with the raw status number from "menuStatus".
 * getStatus converts that number through Status.findByID on every call.
 */
package com.mellatix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellatix.models.enums.Status;

public class HistoryItem {

    @SerializedName("menu")
    @Expose
    MenuItem menuItem;

    @SerializedName("menuStatus")
    @Expose
    int status;

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public Status getStatus() {

        return Status.findByID(status);

    }
}
