/*
 * Group conversation record extending BaseConversation. Each new instance gets a GroupID from
 * Utility.getRandomID, which a caller or Gson can overwrite.
 */
package com.quaberix.msgframework.db;

import com.google.gson.annotations.Expose;
import com.quaberix.msgframework.utils.Utility;

public class Group extends BaseConversation {
    @Expose
    public String GroupID = Utility.getRandomID();

    @Expose
    public String GroupName;

    @Expose
    public String GroupDescription;

    @Expose
    public String PhotoURL;

    @Expose
    public String Owner;

    @Expose
    public Boolean isActive;

    @Expose
    public Boolean isLDAPGroup;

    @Expose
    public int MessageAuth;
}
