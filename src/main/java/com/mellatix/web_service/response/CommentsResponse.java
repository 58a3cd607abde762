package com.mellatix.web_service.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mellatix.models.CommentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of GetComments. The list is an ArrayList, so callers may add to it.
 */
public class CommentsResponse {

    @SerializedName("comments")
    @Expose
    List<CommentItem> commentItems = new ArrayList<>();

    public List<CommentItem> getCommentItems() {
        return commentItems;
    }
}
