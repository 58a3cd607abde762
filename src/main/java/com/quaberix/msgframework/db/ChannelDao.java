/*
 * Room queries for the Channel table: inserts, metadata updates, deletion flags, clear dates,
 * pinning, muting, ringtones, and reads of single channels or ordered lists. Each pin, mute and
 * ringtone change writes only its own columns.
 */
package com.quaberix.msgframework.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.Date;
import java.util.List;

@Dao
public interface ChannelDao {

    /**
     * REPLACE overwrites any existing row with the same ChannelID, including its pin, mute and
     * clear-date columns. insertChannelFail leaves an existing row as it is.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertChannel(Channel Channel);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertChannelFail(Channel Channel);

    /**
     * Changes only the listed descriptive columns, leaving isDeleted, isPinned, isMuted, clearDate
     * and ringTonePath untouched. Admins is passed here as a String, not as a List.
     */
    @Query("UPDATE `Channel` SET ChannelName= :ChannelName, PhotoURL = :PhotoURL, ChannelDescription = :ChannelDescription, Admins = :Admins, ParticipantCount = :ParticipantCount, isActive = :isActive WHERE ChannelID = :ChannelID")
    void updateChannel(String ChannelID, String ChannelName, String PhotoURL, String ChannelDescription, String Admins, int ParticipantCount, boolean isActive);

    @Query("DELETE FROM Channel")
    void deleteAll();

    @Query("UPDATE `Channel` SET isDeleted = :isDeleted WHERE ChannelID = :ChannelID")
    void setDeleted(boolean isDeleted, String ChannelID);

    @Query("UPDATE `Channel` SET clearDate = :clearDate WHERE ChannelID = :ChannelID")
    void setClearDate(Date clearDate, String ChannelID);

    @Query(" SELECT * FROM Channel WHERE ChannelID = :ChannelID")
    Channel getChannel(String ChannelID);

    @Query(" SELECT * FROM Channel WHERE ChannelID = :ChannelID")
    LiveData<Channel> getChannelLive(String ChannelID);

    /**
     * Pinned channels come first, oldest pinDate first, followed by unpinned ones. pinDate IS NULL
     * gives 0 for a pinned row, so it sorts ahead of 1. Within each group, rows with a mutedUntil
     * come before rows without, latest first.
     */
    @Query(" SELECT * FROM Channel ORDER BY pinDate IS NULL ASC, pinDate ASC, mutedUntil IS NULL ASC, mutedUntil DESC")
    LiveData<List<Channel>> getAllChannels();

    /**
     * Same order as getAllChannels, without LiveData and skipping rows marked deleted.
     */
    @Query(" SELECT * FROM channel WHERE isDeleted = 0 ORDER BY pinDate IS NULL ASC, pinDate ASC, mutedUntil IS NULL ASC, mutedUntil DESC")
    List<Channel> getAllChannelsNotLive();

    // A null date unpins the channel
    @Query("UPDATE `Channel` SET isPinned = (:pinDate IS NOT NULL), pinDate = :pinDate WHERE ChannelID = :ChannelID")
    void setPinned(Date pinDate, String ChannelID);

    @Query("UPDATE `Channel` SET isMuted = 1, mutedUntil = :mutedUntil WHERE ChannelID = :ChannelID")
    void setMuted(Date mutedUntil, String ChannelID);

    /**
     * Touches only rows whose stored mutedUntil equals -1; those get the given date and isMuted =
     * 1.
     */
    @Query("UPDATE `Channel` SET isMuted = 1, mutedUntil = :mutedUntil WHERE mutedUntil = -1")
    void updateMutedChannels(Date mutedUntil);

    @Query("SELECT * FROM `Channel` WHERE isMuted = 1")
    List<Channel> getMutedChannels();

    /**
     * Unmutes every muted channel at once.
     */
    @Query("UPDATE `Channel` SET isMuted = 0, mutedUntil = NULL WHERE isMuted = 1")
    void clearMuteds();

    @Query("UPDATE `Channel` SET ringTonePath = :ringTonePath WHERE ChannelID = :ChannelID")
    void setRingtone(String ringTonePath, String ChannelID);

    @Query("SELECT * FROM `Channel` WHERE ringTonePath IS NOT NULL")
    List<Channel> getNotNullRingToneChannels();

    /**
     * Unpins every pinned channel at once.
     */
    @Query("UPDATE `Channel` SET isPinned = 0, pinDate = NULL WHERE isPinned = 1")
    void clearPins();

    @Query("SELECT * FROM `Channel` WHERE isPinned = 1")
    List<Channel> getPinnedChannels();

    @Query("SELECT ChannelName FROM `Channel` WHERE ChannelID = :ChannelID")
    String getChannelVisibleName(String ChannelID);

    /**
     * Room maps the 0/1 column to a boolean; when no row matches, the result is false.
     */
    @Query("SELECT isPinned FROM `Channel` WHERE ChannelID = :ChannelID")
    boolean isPinned(String ChannelID);
}
