/*
 * Holds one comment text and the user who wrote it. Gson fills it from the "user" and "comment"
 * keys, or the constructor builds it directly.
 */
package com.mellatix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommentItem {



    @SerializedName("user")
    @Expose
    UserItem userItem;

    @SerializedName("comment")
    @Expose
    String comment;

    public CommentItem(UserItem userItem, String comment) {
        this.userItem = userItem;
        this.comment = comment;
    }

    public UserItem getUserItem() {
        return userItem;
    }

    public String getComment() {
        return comment;
    }
}
