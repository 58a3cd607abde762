/*
 * Holds a contact ID and a writing flag, both set by the constructor and publicly mutable.
 */
package com.quaberix.msgframework.db;

public class ContactWriting {
    public String ContactID;
    public boolean isWriting;

    public ContactWriting(String id, boolean _isWriting) {
        ContactID = id;
        isWriting = _isWriting;
    }
}
