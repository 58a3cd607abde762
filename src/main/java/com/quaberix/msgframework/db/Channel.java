/*
 * Room entity and Gson model for one channel. It adds a name, photo, description, admin list,
 * participant count and active flag to the chat state inherited from BaseConversation.
 */
package com.quaberix.msgframework.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.quaberix.msgframework.utils.Utility;

import java.util.List;

@Entity(tableName = "Channel")
public class Channel extends BaseConversation {
    @ColumnInfo(name = "ChannelID")
    @PrimaryKey
    @NonNull
    @Expose
    public String ChannelID;

    @ColumnInfo(name = "ChannelName")
    @Expose
    public String ChannelName;

    @ColumnInfo(name = "PhotoURL")
    @Expose
    public String PhotoURL;

    @ColumnInfo(name = "ChannelDescription")
    @Expose
    public String ChannelDescription;

    @ColumnInfo(name = "Admins")
    @Expose
    public List<String> Admins;

    @ColumnInfo(name = "ParticipantCount")
    @Expose
    public int ParticipantCount;

    /**
     * New objects start as active. The field is a nullable Boolean, so a stored NULL reads back as
     * null.
     */
    @ColumnInfo(name = "isActive")
    @Expose
    public Boolean isActive = true;

    /**
     * Each new Channel gets a random ID at once, so ChannelID is non-null before insert. Rows
     * loaded by Room overwrite it.
     */
    public Channel() {
        ChannelID = Utility.getRandomID();
    }
}
