/*
 * Room queries over the Contact table: paged listing filtered by name, single lookups by UserID,
 * and a count that uses the same filter. Both inserts keep any existing contact with the same
 * UserID.
 */
package com.quaberix.msgframework.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface ContactDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertContact(Contact Contact);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertContact(ArrayList<Contact> contacts);

    /**
     * qq is matched with LIKE against the upper-cased VisibleName, so "%AN%" matches "Planning".
     * Rows with a NULL isActive are compared as "~" instead and match only patterns such as "%" or
     * "~". Active contacts sort first, then by name, and limit and offset page the result.
     */
    @Query("SELECT * FROM Contact WHERE CASE WHEN isActive IS NULL THEN '~' ELSE upper(VisibleName) END LIKE :qq  ORDER BY CASE WHEN isActive = 1 THEN '1' ELSE '0' end DESC, VisibleName ASC LIMIT :limit OFFSET :offset")
    public List<Contact> getAllContacts(String qq, int limit, int offset);

    @Query("SELECT * FROM Contact WHERE CASE WHEN isActive IS NULL THEN '~' ELSE upper(VisibleName) END LIKE :qq  ORDER BY CASE WHEN isActive = 1 THEN '1' ELSE '0' end DESC, VisibleName ASC LIMIT :limit OFFSET :offset")
    public LiveData<List<Contact>> getAllContactsLive(String qq, int limit, int offset);

    @Query("SELECT * FROM Contact WHERE UserID = :UserID")
    public Contact getContactById(String UserID);

    @Query("SELECT StatusText FROM Contact WHERE UserID = :UserID")
    public String getContactStatusText(String UserID);

    @Query("SELECT VisibleName FROM Contact WHERE UserID = :UserID")
    public String getContactVisibleName(String UserID);

    /**
     * Applies the same filter as getAllContacts and returns the matching count as a single value.
     */
    @Query("SELECT count(*) FROM Contact WHERE CASE WHEN isActive IS NULL THEN '~' ELSE upper(VisibleName) END LIKE :qq  ORDER BY CASE WHEN isActive = 1 THEN '1' ELSE '0' end DESC LIMIT :limit OFFSET :offset")
    public int getContactsSize(String qq, int limit, int offset);

}
