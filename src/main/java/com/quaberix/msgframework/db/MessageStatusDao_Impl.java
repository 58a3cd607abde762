/*
 * Stores and reads the delivery state of messages for each user in the MessageStatus table through
 * Room. Every write runs inside a transaction that commits only once setTransactionSuccessful is
 * reached. The update and delete methods reuse one compiled statement, acquired before the
 * transaction and released after it ends. Reads bind their arguments into a pooled query and map
 * the cursor into MessageStatus objects or plain values, converting the two date columns between
 * Long values and Date through DateConverter. The two user status updates can only raise a row's
 * Status, never lower it.
 */
package com.quaberix.msgframework.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quaberix.msgframework.db.converters.DateConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MessageStatusDao_Impl implements MessageStatusDao {
  /**
   * Database that every write transaction and every query in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole MessageStatus objects and is shared by both insertMessageStatus overloads.
   */
  private final EntityInsertionAdapter<MessageStatus> __insertionAdapterOfMessageStatus;

  /**
   * Each SharedSQLiteStatement below wraps one fixed SQL string that is reused across calls. It is
   * handed out by acquire and taken back by release, so every acquire needs a matching release.
   */
  private final SharedSQLiteStatement __preparedStmtOfUserSetMessageStatusDelivered;

  private final SharedSQLiteStatement __preparedStmtOfUserSetMessageStatusSeen;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfSetMessageSeen;

  public MessageStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageStatus = new EntityInsertionAdapter<MessageStatus>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE replaces a row that clashes on a unique or primary key instead of
        // failing. The column order here fixes the bind indexes 1 to 7 used in bind.
        return "INSERT OR REPLACE INTO `MessageStatus`(`PK`,`MessageID`,`UniqueID`,`UserID`,`Status`,`DeliverDate`,`SeenDate`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MessageStatus value) {
        // A null String field is stored as SQL NULL through bindNull rather than as text.
        if (value.PK == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.PK);
        }
        if (value.MessageID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.MessageID);
        }
        if (value.UniqueID == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.UniqueID);
        }
        if (value.UserID == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.UserID);
        }
        // Status is a primitive int, so it always has a value and needs no null branch.
        stmt.bindLong(5, value.Status);
        final Long _tmp;
        // The Date goes through DateConverter to a Long, and a null result is stored as NULL.
        // SeenDate below is handled the same way.
        _tmp = DateConverter.toTimestamp(value.DeliverDate);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.SeenDate);
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfUserSetMessageStatusDelivered = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The trailing Status < ? makes this a forward-only step: rows already at or past the new
        // status are left untouched.
        final String _query = "UPDATE MessageStatus SET Status = ?, DeliverDate = ? WHERE UserID = ? AND UniqueID = ? AND Status < ?";
        return _query;
      }
    };
    this.__preparedStmtOfUserSetMessageStatusSeen = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE MessageStatus SET Status = ?, SeenDate = ? WHERE UserID = ? AND UniqueID = ? AND Status < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MessageStatus";
        return _query;
      }
    };
    this.__preparedStmtOfSetMessageSeen = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Status 3 is written as a literal. getUnreadMessagesCount counts only rows below 3, so
        // rows updated here drop out of that count.
        final String _query = "UPDATE MessageStatus SET Status = 3 WHERE MessageID = ? ";
        return _query;
      }
    };
  }

  @Override
  public void insertMessageStatus(ArrayList<MessageStatus> msggrpstatus) {
    // The whole list is inserted in one transaction. If any row throws, endTransaction runs
    // without setTransactionSuccessful and every row from this call is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageStatus.insert(msggrpstatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMessageStatus(MessageStatus msggrpstatus) {
    // The same transaction wrapper is used for a single row, so it commits or rolls back on its
    // own.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessageStatus.insert(msggrpstatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void userSetMessageStatusDelivered(String userid, String grpid, int status,
      Date deliverdate) {
    // The shared statement is taken before the transaction and handed back in finally. An
    // exception while binding or executing therefore still returns it for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUserSetMessageStatusDelivered.acquire();
    __db.beginTransaction();
    try {
      // Bind indexes follow the placeholder order in the SQL: new status, date, UserID, and grpid
      // into the UniqueID column, then status again for the guard.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, status);
      _argIndex = 2;
      final Long _tmp;
      _tmp = DateConverter.toTimestamp(deliverdate);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 3;
      if (userid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userid);
      }
      _argIndex = 4;
      if (grpid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, grpid);
      }
      _argIndex = 5;
      // Status is bound a second time for Status < ?. For example, with status 2 a row at 1
      // becomes 2 with the new DeliverDate, while a row at 2 or 3 keeps its old status and date.
      _stmt.bindLong(_argIndex, status);
      // The count of changed rows is not read, so matching zero rows completes without error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUserSetMessageStatusDelivered.release(_stmt);
    }
  }

  @Override
  public void userSetMessageStatusSeen(String userid, String grpid, int status, Date seendate) {
    // This is the same forward-only update as the delivered variant, but it writes SeenDate. For
    // example, status 3 moves a row at 1 or 2 to 3 and leaves a row already at 3 unchanged.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUserSetMessageStatusSeen.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, status);
      _argIndex = 2;
      final Long _tmp;
      _tmp = DateConverter.toTimestamp(seendate);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 3;
      if (userid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, userid);
      }
      _argIndex = 4;
      if (grpid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, grpid);
      }
      _argIndex = 5;
      _stmt.bindLong(_argIndex, status);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUserSetMessageStatusSeen.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    // Empties the whole table in one statement inside a transaction.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void setMessageSeen(String messageid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMessageSeen.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id is bound as NULL, and MessageID = NULL is never true in SQL, so nothing is
      // updated in that case.
      if (messageid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, messageid);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMessageSeen.release(_stmt);
    }
  }

  @Override
  public List<MessageStatus> getMessageStatus(String messageid) {
    final String _sql = "SELECT * FROM MessageStatus WHERE MessageID = ?";
    // The pooled query object is sized for one argument and goes back to the pool through release
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageid);
    }
    // Reads run without an explicit transaction. The finally block closes the cursor even if
    // mapping throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are looked up by name once before the loop. getColumnIndexOrThrow throws if a
      // column is absent instead of reading the wrong one.
      final int _cursorIndexOfPK = _cursor.getColumnIndexOrThrow("PK");
      final int _cursorIndexOfMessageID = _cursor.getColumnIndexOrThrow("MessageID");
      final int _cursorIndexOfUniqueID = _cursor.getColumnIndexOrThrow("UniqueID");
      final int _cursorIndexOfUserID = _cursor.getColumnIndexOrThrow("UserID");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("Status");
      final int _cursorIndexOfDeliverDate = _cursor.getColumnIndexOrThrow("DeliverDate");
      final int _cursorIndexOfSeenDate = _cursor.getColumnIndexOrThrow("SeenDate");
      // Capacity is preset from the row count. No match gives an empty list, never null.
      final List<MessageStatus> _result = new ArrayList<MessageStatus>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MessageStatus _item;
        _item = new MessageStatus();
        _item.PK = _cursor.getString(_cursorIndexOfPK);
        _item.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _item.UniqueID = _cursor.getString(_cursorIndexOfUniqueID);
        _item.UserID = _cursor.getString(_cursorIndexOfUserID);
        _item.Status = _cursor.getInt(_cursorIndexOfStatus);
        final Long _tmp;
        // NULL is checked first, so a missing date reaches DateConverter as a null Long rather
        // than as a number.
        if (_cursor.isNull(_cursorIndexOfDeliverDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDeliverDate);
        }
        _item.DeliverDate = DateConverter.toDate(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSeenDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfSeenDate);
        }
        _item.SeenDate = DateConverter.toDate(_tmp_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MessageStatus getMessageStatus(String messageid, String userid) {
    // If several rows match the message and user, only the first row the cursor returns is used.
    final String _sql = "SELECT * FROM MessageStatus WHERE MessageID = ? AND UserID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (messageid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageid);
    }
    _argIndex = 2;
    if (userid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPK = _cursor.getColumnIndexOrThrow("PK");
      final int _cursorIndexOfMessageID = _cursor.getColumnIndexOrThrow("MessageID");
      final int _cursorIndexOfUniqueID = _cursor.getColumnIndexOrThrow("UniqueID");
      final int _cursorIndexOfUserID = _cursor.getColumnIndexOrThrow("UserID");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("Status");
      final int _cursorIndexOfDeliverDate = _cursor.getColumnIndexOrThrow("DeliverDate");
      final int _cursorIndexOfSeenDate = _cursor.getColumnIndexOrThrow("SeenDate");
      final MessageStatus _result;
      if (_cursor.moveToFirst()) {
        _result = new MessageStatus();
        _result.PK = _cursor.getString(_cursorIndexOfPK);
        _result.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _result.UniqueID = _cursor.getString(_cursorIndexOfUniqueID);
        _result.UserID = _cursor.getString(_cursorIndexOfUserID);
        _result.Status = _cursor.getInt(_cursorIndexOfStatus);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDeliverDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDeliverDate);
        }
        _result.DeliverDate = DateConverter.toDate(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSeenDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfSeenDate);
        }
        _result.SeenDate = DateConverter.toDate(_tmp_1);
      } else {
        // No matching row yields null, so callers must check the result before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> userGetMessageStatus(String userid, String grpid, int status) {
    // Lists the MessageIDs of one user's rows with a given UniqueID whose Status is still below
    // the given value. This is the same filter the two update methods use.
    final String _sql = "SELECT MessageID FROM MessageStatus WHERE UserID = ? AND UniqueID = ? AND Status < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userid);
    }
    _argIndex = 2;
    if (grpid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, grpid);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, status);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // Index 0 is the only column because the query selects just MessageID.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer getUnreadMessagesCount(String userid, String grpid) {
    // Counts rows below status 3 for one user and UniqueID. For example, rows at 1, 2 and 3 give a
    // count of 2.
    final String _sql = "SELECT COUNT(*) FROM MessageStatus WHERE UserID=? AND UniqueID=? AND Status<3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userid);
    }
    _argIndex = 2;
    if (grpid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, grpid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final Integer _result;
      // COUNT(*) returns exactly one row, so this yields 0, not null, when nothing matches.
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MessageStatus> getAll() {
    // Loads every row of the table into memory at once, using the same mapping as the list query
    // above.
    final String _sql = "SELECT * FROM MessageStatus";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPK = _cursor.getColumnIndexOrThrow("PK");
      final int _cursorIndexOfMessageID = _cursor.getColumnIndexOrThrow("MessageID");
      final int _cursorIndexOfUniqueID = _cursor.getColumnIndexOrThrow("UniqueID");
      final int _cursorIndexOfUserID = _cursor.getColumnIndexOrThrow("UserID");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("Status");
      final int _cursorIndexOfDeliverDate = _cursor.getColumnIndexOrThrow("DeliverDate");
      final int _cursorIndexOfSeenDate = _cursor.getColumnIndexOrThrow("SeenDate");
      final List<MessageStatus> _result = new ArrayList<MessageStatus>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MessageStatus _item;
        _item = new MessageStatus();
        _item.PK = _cursor.getString(_cursorIndexOfPK);
        _item.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _item.UniqueID = _cursor.getString(_cursorIndexOfUniqueID);
        _item.UserID = _cursor.getString(_cursorIndexOfUserID);
        _item.Status = _cursor.getInt(_cursorIndexOfStatus);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDeliverDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDeliverDate);
        }
        _item.DeliverDate = DateConverter.toDate(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfSeenDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfSeenDate);
        }
        _item.SeenDate = DateConverter.toDate(_tmp_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
