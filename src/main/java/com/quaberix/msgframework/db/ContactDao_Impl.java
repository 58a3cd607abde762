/*
 * Stores and reads Contact rows in the contact table of a Room database. Inserts go through one
 * shared insertion adapter inside a transaction, and each read binds its arguments into a pooled
 * RoomSQLiteQuery, runs it, copies each cursor row into a new Contact and closes the cursor. The
 * three filtered reads share one condition: active contacts other than the given user who are in a
 * company with status 1, or in the given company, or all of them when isPublic is 1. The live read
 * reruns that query on the database's query executor whenever the contact table is reported as
 * changed.
 */
package com.quaberix.msgframework.db;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ContactDao_Impl implements ContactDao {
  /**
   * Shared by the adapter and every query. Transactions, the query executor and the invalidation
   * tracker all come from this one database.
   */
  private final RoomDatabase db;

  /**
   * Built once in the constructor and reused by both insertContact overloads, so the insert SQL
   * and binding rules live in one place.
   */
  private final EntityInsertionAdapter insertionAdapterOfContact;

  public ContactDao_Impl(RoomDatabase db) {
    this.db = db;
    // The adapter compiles the SQL from createQuery and calls bind for each Contact before
    // executing the statement.
    this.insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(db) {
      @Override
      public String createQuery() {
        // On a conflict with a unique or primary key, OR REPLACE deletes the old row and inserts
        // the new one, so writing an existing contact again overwrites it instead of failing. The
        // 15 placeholders follow the column list, and bind must use the same 1-based positions.
        return "INSERT OR REPLACE INTO `Contact`(`UserID`,`VisibleName`,`PhotoURL`,`StatusText`,`PhoneNumber`,`EmailAddress`,`Role`,`isActive`,`Department`,`Title`,`Email`,`MobilePhone`,`InternalPhone`,`CompanyID`,`CompanyStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        // Each nullable String is bound as SQL NULL when it is null, because bindString does not
        // accept a null value.
        if (value.UserID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.UserID);
        }
        if (value.VisibleName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.VisibleName);
        }
        if (value.PhotoURL == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.PhotoURL);
        }
        if (value.StatusText == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.StatusText);
        }
        if (value.PhoneNumber == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.PhoneNumber);
        }
        if (value.EmailAddress == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.EmailAddress);
        }
        if (value.Role == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.Role);
        }
        // isActive becomes an integer first: true is 1, false is 0, and null stays NULL. The
        // filtered queries test isActive=1, so rows stored with false or NULL never appear in
        // them.
        final Integer _tmp;
        if (value.isActive == null) {
          _tmp = null;
        } else {
          _tmp = value.isActive ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        if (value.Department == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.Department);
        }
        if (value.Title == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.Title);
        }
        if (value.Email == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.Email);
        }
        if (value.MobilePhone == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.MobilePhone);
        }
        if (value.InternalPhone == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.InternalPhone);
        }
        // CompanyID and CompanyStatus are bound as integers with no NULL branch. They feed the
        // CompanyStatus = 1 and CompanyID = ? tests in the filtered queries.
        stmt.bindLong(14, value.CompanyID);
        stmt.bindLong(15, value.CompanyStatus);
      }
    };
  }

  /**
   * The whole list is written in one transaction. If any insert throws, setTransactionSuccessful
   * is not reached and endTransaction in finally rolls back every row of the batch.
   */
  @Override
  public void insertContact(final ArrayList<Contact> contact) {
    db.beginTransaction();
    try {
      insertionAdapterOfContact.insert(contact);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as the list overload, for a single row.
   */
  @Override
  public void insertContact(final Contact contact) {
    db.beginTransaction();
    try {
      insertionAdapterOfContact.insert(contact);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Returns LiveData whose value is the filtered, name-sorted contact list. Example: contactID
   * "u1", company 7, isPublic 0 gives active contacts except u1 whose CompanyStatus is 1 or whose
   * CompanyID is 7. With isPublic 1, every active contact except u1 is returned. With a null
   * contactID, UserID != NULL is never true in SQL, so the list is empty.
   */
  @Override
  public LiveData<List<Contact>> getAllContactsLive(String contactID, final int company,
      final int isPublic) {
    // COLLATE LOCALIZED is Android's collation that sorts VisibleName by the device locale instead
    // of by raw byte order.
    final String _sql = "SELECT * FROM contact WHERE isActive=1 AND UserID != ? AND (CompanyStatus = 1 OR ? = 1 OR CompanyID = ?) ORDER BY VisibleName COLLATE LOCALIZED";
    // Acquires a statement from Room's pool with room for the three arguments bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (contactID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactID);
    }
    _argIndex = 2;
    // Placeholder 2 is the "? = 1" test, so it takes isPublic and not company. The argument order
    // in SQL is the reverse of the parameter order.
    _statement.bindLong(_argIndex, isPublic);
    _argIndex = 3;
    _statement.bindLong(_argIndex, company);
    // ComputableLiveData runs compute on the query executor when the LiveData becomes active and
    // again after each invalidate call, then posts the result to observers.
    return new ComputableLiveData<List<Contact>>(db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Contact> compute() {
        // The observer is created on the first compute only, so each LiveData registers one
        // observer. It is added as a weak observer, so the tracker does not keep this object
        // alive. Any write to the contact table, including insertContact, triggers invalidate and
        // a fresh query.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("contact") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The arguments were bound once, outside compute, so every recompute reruns the same bound
        // statement.
        final Cursor _cursor = db.query(_statement);
        try {
          // Column positions are looked up by name once per query. getColumnIndexOrThrow throws
          // IllegalArgumentException if the table lacks a column.
          final int _cursorIndexOfUserID = _cursor.getColumnIndexOrThrow("UserID");
          final int _cursorIndexOfVisibleName = _cursor.getColumnIndexOrThrow("VisibleName");
          final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
          final int _cursorIndexOfStatusText = _cursor.getColumnIndexOrThrow("StatusText");
          final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("PhoneNumber");
          final int _cursorIndexOfEmailAddress = _cursor.getColumnIndexOrThrow("EmailAddress");
          final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("Role");
          final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
          final int _cursorIndexOfDepartment = _cursor.getColumnIndexOrThrow("Department");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
          final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("Email");
          final int _cursorIndexOfMobilePhone = _cursor.getColumnIndexOrThrow("MobilePhone");
          final int _cursorIndexOfInternalPhone = _cursor.getColumnIndexOrThrow("InternalPhone");
          final int _cursorIndexOfCompanyID = _cursor.getColumnIndexOrThrow("CompanyID");
          final int _cursorIndexOfCompanyStatus = _cursor.getColumnIndexOrThrow("CompanyStatus");
          // The list is sized to the row count up front. An empty result yields an empty list, not
          // null.
          final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Contact _item;
            _item = new Contact();
            _item.UserID = _cursor.getString(_cursorIndexOfUserID);
            _item.VisibleName = _cursor.getString(_cursorIndexOfVisibleName);
            _item.PhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
            _item.StatusText = _cursor.getString(_cursorIndexOfStatusText);
            _item.PhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            _item.EmailAddress = _cursor.getString(_cursorIndexOfEmailAddress);
            _item.Role = _cursor.getString(_cursorIndexOfRole);
            final Integer _tmp;
            // isActive is read back as a nullable Boolean: NULL gives null, 0 gives false, and any
            // other integer, for example 2, gives true.
            if (_cursor.isNull(_cursorIndexOfIsActive)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            }
            final Boolean _tmp_1;
            if (_tmp == null) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _tmp != 0;
            }
            _item.isActive = _tmp_1;
            _item.Department = _cursor.getString(_cursorIndexOfDepartment);
            _item.Title = _cursor.getString(_cursorIndexOfTitle);
            _item.Email = _cursor.getString(_cursorIndexOfEmail);
            _item.MobilePhone = _cursor.getString(_cursorIndexOfMobilePhone);
            _item.InternalPhone = _cursor.getString(_cursorIndexOfInternalPhone);
            _item.CompanyID = _cursor.getInt(_cursorIndexOfCompanyID);
            _item.CompanyStatus = _cursor.getInt(_cursorIndexOfCompanyStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement must outlive every compute call, so it cannot be released in compute's
      // finally block. It goes back to the pool only when this object is garbage collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Same query and row mapping as getAllContactsLive, but it runs synchronously on the calling
   * thread and registers no observer. The argument order and null contactID case are the same.
   */
  @Override
  public List<Contact> getAllContacts(String contactID, final int company, final int isPublic) {
    final String _sql = "SELECT * FROM contact WHERE isActive=1 AND UserID != ? AND (CompanyStatus = 1 OR ? = 1 OR CompanyID = ?) ORDER BY VisibleName COLLATE LOCALIZED";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (contactID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactID);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, isPublic);
    _argIndex = 3;
    _statement.bindLong(_argIndex, company);
    // The query runs on the calling thread; the result is not observed for later changes.
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfUserID = _cursor.getColumnIndexOrThrow("UserID");
      final int _cursorIndexOfVisibleName = _cursor.getColumnIndexOrThrow("VisibleName");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfStatusText = _cursor.getColumnIndexOrThrow("StatusText");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("PhoneNumber");
      final int _cursorIndexOfEmailAddress = _cursor.getColumnIndexOrThrow("EmailAddress");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("Role");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
      final int _cursorIndexOfDepartment = _cursor.getColumnIndexOrThrow("Department");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("Email");
      final int _cursorIndexOfMobilePhone = _cursor.getColumnIndexOrThrow("MobilePhone");
      final int _cursorIndexOfInternalPhone = _cursor.getColumnIndexOrThrow("InternalPhone");
      final int _cursorIndexOfCompanyID = _cursor.getColumnIndexOrThrow("CompanyID");
      final int _cursorIndexOfCompanyStatus = _cursor.getColumnIndexOrThrow("CompanyStatus");
      final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Contact _item;
        _item = new Contact();
        _item.UserID = _cursor.getString(_cursorIndexOfUserID);
        _item.VisibleName = _cursor.getString(_cursorIndexOfVisibleName);
        _item.PhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _item.StatusText = _cursor.getString(_cursorIndexOfStatusText);
        _item.PhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        _item.EmailAddress = _cursor.getString(_cursorIndexOfEmailAddress);
        _item.Role = _cursor.getString(_cursorIndexOfRole);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsActive)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsActive);
        }
        final Boolean _tmp_1;
        if (_tmp == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _tmp != 0;
        }
        _item.isActive = _tmp_1;
        _item.Department = _cursor.getString(_cursorIndexOfDepartment);
        _item.Title = _cursor.getString(_cursorIndexOfTitle);
        _item.Email = _cursor.getString(_cursorIndexOfEmail);
        _item.MobilePhone = _cursor.getString(_cursorIndexOfMobilePhone);
        _item.InternalPhone = _cursor.getString(_cursorIndexOfInternalPhone);
        _item.CompanyID = _cursor.getInt(_cursorIndexOfCompanyID);
        _item.CompanyStatus = _cursor.getInt(_cursorIndexOfCompanyStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing after the cursor is closed returns the statement to the pool on both success and
      // exception.
      _statement.release();
    }
  }

  /**
   * Counts the rows that getAllContacts would return, using the same filter without ORDER BY.
   */
  @Override
  public int getContactsSize(String contactID, final int company, final int isPublic) {
    final String _sql = "SELECT COUNT(*) FROM contact WHERE isActive=1 AND UserID != ? AND (CompanyStatus = 1 OR ? = 1 OR CompanyID = ?) ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (contactID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactID);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, isPublic);
    _argIndex = 3;
    _statement.bindLong(_argIndex, company);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _result;
      // COUNT(*) without GROUP BY yields one row, so the first column holds the count. The else
      // branch returns 0 if the cursor is still empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Unlike the list queries, this lookup applies no isActive filter, so inactive contacts are
   * returned too. It yields null when no row matches, which includes a null userid, since UserID =
   * NULL matches nothing.
   */
  @Override
  public Contact getContactById(String userid) {
    final String _sql = "SELECT * FROM contact WHERE UserID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userid);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfUserID = _cursor.getColumnIndexOrThrow("UserID");
      final int _cursorIndexOfVisibleName = _cursor.getColumnIndexOrThrow("VisibleName");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfStatusText = _cursor.getColumnIndexOrThrow("StatusText");
      final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("PhoneNumber");
      final int _cursorIndexOfEmailAddress = _cursor.getColumnIndexOrThrow("EmailAddress");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("Role");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
      final int _cursorIndexOfDepartment = _cursor.getColumnIndexOrThrow("Department");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("Title");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("Email");
      final int _cursorIndexOfMobilePhone = _cursor.getColumnIndexOrThrow("MobilePhone");
      final int _cursorIndexOfInternalPhone = _cursor.getColumnIndexOrThrow("InternalPhone");
      final int _cursorIndexOfCompanyID = _cursor.getColumnIndexOrThrow("CompanyID");
      final int _cursorIndexOfCompanyStatus = _cursor.getColumnIndexOrThrow("CompanyStatus");
      final Contact _result;
      // Only the first matching row is mapped; any further rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new Contact();
        _result.UserID = _cursor.getString(_cursorIndexOfUserID);
        _result.VisibleName = _cursor.getString(_cursorIndexOfVisibleName);
        _result.PhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _result.StatusText = _cursor.getString(_cursorIndexOfStatusText);
        _result.PhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        _result.EmailAddress = _cursor.getString(_cursorIndexOfEmailAddress);
        _result.Role = _cursor.getString(_cursorIndexOfRole);
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsActive)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsActive);
        }
        final Boolean _tmp_1;
        if (_tmp == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _tmp != 0;
        }
        _result.isActive = _tmp_1;
        _result.Department = _cursor.getString(_cursorIndexOfDepartment);
        _result.Title = _cursor.getString(_cursorIndexOfTitle);
        _result.Email = _cursor.getString(_cursorIndexOfEmail);
        _result.MobilePhone = _cursor.getString(_cursorIndexOfMobilePhone);
        _result.InternalPhone = _cursor.getString(_cursorIndexOfInternalPhone);
        _result.CompanyID = _cursor.getInt(_cursorIndexOfCompanyID);
        _result.CompanyStatus = _cursor.getInt(_cursorIndexOfCompanyStatus);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns null both when no row matches and when the stored VisibleName is NULL, so callers
   * cannot tell the two cases apart.
   */
  @Override
  public String getContactVisibleName(String userid) {
    final String _sql = "SELECT VisibleName FROM contact WHERE UserID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userid);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same shape as getContactVisibleName. A null return means either no matching row or a NULL
   * StatusText.
   */
  @Override
  public String getContactStatusText(String userid) {
    final String _sql = "SELECT StatusText FROM contact WHERE UserID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userid);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
