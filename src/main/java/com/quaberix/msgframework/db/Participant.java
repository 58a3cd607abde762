/*
 * Holds one group membership: group id, user id and an integer role. When Gson honours @Expose, PK
 * is left out of both serialization and deserialization.
 */
package com.quaberix.msgframework.db;

import com.google.gson.annotations.Expose;

public class Participant {
    @Expose(deserialize = false, serialize = false)
    public String PK;

    @Expose
    public String GroupID;//group id
    @Expose
    public String UserID;//user id
    @Expose
    public int Role;

    public Participant() {
    }

    public Participant(String GroupID, String UserID, int Role) {
        //room dont use this constructor
        this.GroupID = GroupID;
        this.UserID = UserID;
        this.Role = Role;
        // The key is plain concatenation, so GroupID "g1" and UserID "u2" give "g1u2".
        this.PK = this.GroupID+this.UserID;
    }



}
