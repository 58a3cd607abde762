/*
 * Room entity and Gson model for one call-log row, with helpers that build its display text and
 * decide whether it shows as a missed incoming call. Both helpers compare From with
 * UserInfo.myUserID, so that value must already be set.
 */
package com.quaberix.msgframework.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.quaberix.msgframework.ui.main.call.CallAdapter;
import com.quaberix.msgframework.utils.UserInfo;

import java.util.Date;
import java.util.concurrent.TimeUnit;

@Entity(tableName = "call")
public class Call {

    @PrimaryKey
    @ColumnInfo(name = "CallID")
    @NonNull
    @Expose
    public String CallID;

    @ColumnInfo(name = "From")
    @Expose
    public String From;

    @ColumnInfo(name = "To")
    @Expose
    public String To;

    @ColumnInfo(name = "Type")
    @Expose
    public String Type;

    @ColumnInfo(name = "Info")
    @Expose
    public String Info;

    @ColumnInfo(name = "StartDate")
    @Expose
    public Date StartDate;

    @ColumnInfo(name = "EndDate")
    @Expose
    public Date EndDate;

    /**
     * No-argument constructor used when rows are read back from the database.
     */
    public Call() {
    }

    public Call(String callID, String from, String to, String type, String info, Date startDate, Date endDate) {
        CallID = callID;
        From = from;
        To = to;
        Type = type;
        Info = info;
        StartDate = startDate;
        EndDate = endDate;
    }

    /**
     * Joins three parts: a direction label, then the unanswered label when EndDate is null or a
     * video/audio label chosen by Type, then the word Arama. When both dates are set, the duration
     * follows as mm:ss. For a 95,000 ms call, minutes is 1 and seconds is 95 % 60 = 35, giving "
     * (01:35)". Minutes are not capped, so a 4,500,000 ms call shows 75:00.
     */
    public String getCallText() {
        String fromToTxt = From.contentEquals(UserInfo.myUserID) ? CallAdapter.VALUE_OUTGOING : CallAdapter.VALUE_INCOMING;
        String answeredOrUnansweredTxt = EndDate == null ? CallAdapter.VALUE_UNANSWERED : (Type.contentEquals("video") ? CallAdapter.VALUE_TEXT_VIDEO : CallAdapter.VALUE_TEXT_AUDIO);
        long diff = 0;
        String output = "";
        if (StartDate != null && EndDate != null) {
            diff = EndDate.getTime() - StartDate.getTime();
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(diff);
            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(diff) % 60;
            output = " (" + String.format("%02d:%02d", minutes, seconds) + ")";
        }

        return fromToTxt + " " + answeredOrUnansweredTxt + " Arama" + output;
    }

    /**
     * Flags only incoming calls with no EndDate; a call this user placed always returns false.
     */
    public boolean isUnansweredRed() {
        boolean isMyCall = From.contentEquals(UserInfo.myUserID);
        if (isMyCall)
            return false;
        else
            return EndDate == null;
    }
}
