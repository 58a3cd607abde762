/*
 * Records one user's delivery state for one message, keyed locally by PK, which is MessageID
 * followed by UserID; for example "m1" and "u2" give "m1u2".
 */
package com.quaberix.msgframework.db;

import com.google.gson.annotations.Expose;
import com.quaberix.msgframework.utils.BaseResponse;

import java.util.Date;

public class MessageStatus extends BaseResponse {
    /**
     * Skipped by Gson, so a deserialized row has no PK until initPK runs.
     */
    @Expose(serialize = false, deserialize = false)
    public String PK;

    @Expose
    public String MessageID;

    @Expose
    public String UserID;

    @Expose
    public int Status;

    @Expose
    public Date DeliverDate;

    @Expose
    public Date SeenDate;

    @Expose
    public String UniqueID;

    public MessageStatus(){
    }

    public MessageStatus(String messageID, String userID, int status, Date deliverDate, Date seenDate, String uniqueID) {
        MessageID = messageID;
        UserID = userID;
        Status = status;
        DeliverDate = deliverDate;
        SeenDate = seenDate;
        UniqueID = uniqueID;
        initPK();
    }

    public void initPK() {
        PK = MessageID + UserID;
    }
}
