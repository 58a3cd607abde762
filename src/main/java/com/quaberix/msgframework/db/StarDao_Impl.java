/*
 * Implements StarDao against a Room database by running plain SQL on the Star table and mapping
 * each Star field to a column by hand. Writes share one pattern: a statement set up in the
 * constructor is acquired, run inside a transaction and released in finally, so one statement
 * object is reused across calls. Reads acquire a pooled RoomSQLiteQuery, walk the cursor into new
 * Star objects and close both in finally. ListConverter and DateConverter turn the media list and
 * the two dates into text and longs on the way in and back again on the way out, so both
 * directions must stay in step.
 */
package com.quaberix.msgframework.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quaberix.msgframework.db.converters.DateConverter;
import com.quaberix.msgframework.db.converters.ListConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method goes through the one RoomDatabase passed in; nothing is cached here, so each read
 * queries the table again.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StarDao_Impl implements StarDao {
  private final RoomDatabase __db;

  // Holds the insert SQL and the bind logic that fills its fifteen placeholders from a Star; only
  // addStar uses it.
  private final EntityInsertionAdapter __insertionAdapterOfStar;

  // Shared DELETE statement; each acquire must be matched by a release so a later call can take it
  // again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Same reuse rule, for deleting a single message by its ID.
  private final SharedSQLiteStatement __preparedStmtOfRemoveStar;

  // Only wires up the three write statements; none of them touches the database until a method
  // uses it.
  public StarDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStar = new EntityInsertionAdapter<Star>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes a row that clashes on a unique or primary key and writes the
        // new one, so if MessageID is the key, starring the same message twice leaves one row
        // instead of throwing. The column order here fixes the placeholder numbers used in bind:
        // MessageID is 1, mv is 15.
        return "INSERT OR REPLACE INTO `Star`(`MessageID`,`From`,`To`,`MessageType`,`Body`,`ReplyMessage`,`ConversationID`,`MediaURLs`,`DeleteStatus`,`CreateDate`,`UpdateDate`,`isForwarded`,`ConversationType`,`isSync`,`mv`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Star value) {
        // Android SQLite rejects a null passed to bindString, so every nullable String column goes
        // through bindNull and the row stores SQL NULL.
        if (value.MessageID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.MessageID);
        }
        if (value.From == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.From);
        }
        if (value.To == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.To);
        }
        // Primitive int fields have no null case and are bound as longs directly; an unset field
        // stores 0.
        stmt.bindLong(4, value.MessageType);
        if (value.Body == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Body);
        }
        if (value.ReplyMessage == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.ReplyMessage);
        }
        if (value.ConversationID == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.ConversationID);
        }
        final String _tmp;
        // The media URL list is stored as one text value from ListConverter; a null result stores
        // NULL, and the read paths turn the text back with ListConverter.fromString.
        _tmp = ListConverter.fromList(value.MediaURLs);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        stmt.bindLong(9, value.DeleteStatus);
        final Long _tmp_1;
        // Dates are stored as the Long from DateConverter.toTimestamp, so a null Date gives NULL
        // and ORDER BY CreateDate in the reads sorts on this number.
        _tmp_1 = DateConverter.toTimestamp(value.CreateDate);
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.toTimestamp(value.UpdateDate);
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_2);
        }
        final Integer _tmp_3;
        // isForwarded keeps three states in the column: null gives NULL, true gives 1, false gives
        // 0; the read side maps NULL back to null and any nonzero value to true.
        _tmp_3 = value.isForwarded == null ? null : (value.isForwarded ? 1 : 0);
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_3);
        }
        stmt.bindLong(13, value.ConversationType);
        // isSync is a primitive, so it is always stored as 0 or 1, even though Gson skips it.
        stmt.bindLong(14, value.isSync ? 1 : 0);
        stmt.bindLong(15, value.mv);
      }
    };
    // No WHERE clause, so every starred row is removed.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Star";
        return _query;
      }
    };
    // One placeholder, bound per call in removeStar.
    this.__preparedStmtOfRemoveStar = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Star WHERE MessageID=?";
        return _query;
      }
    };
  }

  @Override
  public void addStar(Star message) {
    // The insert runs in its own transaction; if insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfStar.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is taken before the transaction begins and handed back only after it ends, in
    // finally, so an exception still returns it for reuse.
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
  public void removeStar(String messageId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveStar.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null ID binds NULL, and MessageID=NULL is never true in SQL, so nothing is deleted and
      // no error is raised.
      if (messageId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, messageId);
      }
      // The count of deleted rows is ignored; removing an ID that is not starred does nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveStar.release(_stmt);
    }
  }

  @Override
  public int isStar(String messageId) {
    // Returns a row count rather than a boolean, so 0 means not starred; a null ID matches nothing
    // and gives 0.
    final String _sql = "SELECT COUNT(*) FROM Star WHERE MessageID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) yields one row, so the 0 fallback only covers an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally returns the pooled RoomSQLiteQuery
      // even when reading fails.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Star> getAllStars() {
    // Newest first; SQLite sorts NULL below every number, so rows without a CreateDate come last
    // in this descending order.
    final String _sql = "SELECT * FROM Star ORDER BY CreateDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // IllegalArgumentException here instead of misreading rows later.
      final int _cursorIndexOfMessageID = _cursor.getColumnIndexOrThrow("MessageID");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("From");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("To");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("MessageType");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("Body");
      final int _cursorIndexOfReplyMessage = _cursor.getColumnIndexOrThrow("ReplyMessage");
      final int _cursorIndexOfConversationID = _cursor.getColumnIndexOrThrow("ConversationID");
      final int _cursorIndexOfMediaURLs = _cursor.getColumnIndexOrThrow("MediaURLs");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      // Sized to the row count so the list does not grow while filling; an empty table gives an
      // empty list, never null.
      final List<Star> _result = new ArrayList<Star>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Star _item;
        // Type is not a column, so each Star read back keeps its default value.
        _item = new Star();
        _item.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _item.From = _cursor.getString(_cursorIndexOfFrom);
        _item.To = _cursor.getString(_cursorIndexOfTo);
        _item.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.Body = _cursor.getString(_cursorIndexOfBody);
        _item.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _item.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaURLs);
        // The stored text goes back through ListConverter.fromString, the inverse of the fromList
        // call in bind.
        _item.MediaURLs = ListConverter.fromString(_tmp);
        _item.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        final Long _tmp_1;
        // getLong cannot express NULL, so isNull is checked first and a NULL column yields a null
        // Date.
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.CreateDate = DateConverter.toDate(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _item.UpdateDate = DateConverter.toDate(_tmp_2);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        final Boolean _tmp_4;
        // Rebuilds the three-state flag: NULL becomes null, 0 false, any other number true; a
        // stored 1 gives true.
        _tmp_4 = _tmp_3 == null ? null : _tmp_3 != 0;
        _item.isForwarded = _tmp_4;
        _item.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_5;
        // Read without a null check; the primitive field is true only for a nonzero stored value.
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _item.isSync = _tmp_5;
        _item.mv = _cursor.getInt(_cursorIndexOfMv);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Star> getStarsInConversation(String ownerId) {
    // Same mapping as getAllStars; ownerId is matched against ConversationID, the key getUniqueID
    // returns when ConversationType is 0 or less.
    final String _sql = "SELECT * FROM Star WHERE ConversationID = ? ORDER BY CreateDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null ownerId binds NULL, which the = comparison never matches, so the result is an empty
    // list.
    if (ownerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ownerId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMessageID = _cursor.getColumnIndexOrThrow("MessageID");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("From");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("To");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("MessageType");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("Body");
      final int _cursorIndexOfReplyMessage = _cursor.getColumnIndexOrThrow("ReplyMessage");
      final int _cursorIndexOfConversationID = _cursor.getColumnIndexOrThrow("ConversationID");
      final int _cursorIndexOfMediaURLs = _cursor.getColumnIndexOrThrow("MediaURLs");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      // Each row becomes a fresh Star, so the returned list shares no objects with other calls.
      final List<Star> _result = new ArrayList<Star>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Star _item;
        _item = new Star();
        _item.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _item.From = _cursor.getString(_cursorIndexOfFrom);
        _item.To = _cursor.getString(_cursorIndexOfTo);
        _item.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.Body = _cursor.getString(_cursorIndexOfBody);
        _item.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _item.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaURLs);
        _item.MediaURLs = ListConverter.fromString(_tmp);
        _item.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.CreateDate = DateConverter.toDate(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _item.UpdateDate = DateConverter.toDate(_tmp_2);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        final Boolean _tmp_4;
        _tmp_4 = _tmp_3 == null ? null : _tmp_3 != 0;
        _item.isForwarded = _tmp_4;
        _item.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _item.isSync = _tmp_5;
        _item.mv = _cursor.getInt(_cursorIndexOfMv);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are released whether or not the mapping succeeds.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Star> getStarsInGroup(String ownerId) {
    // To is quoted in backticks because TO is an SQL keyword, as From is in the insert column
    // list; this filter matches the key getUniqueID returns when ConversationType is above 0.
    final String _sql = "SELECT * FROM Star WHERE `To` = ? ORDER BY CreateDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in getStarsInConversation, a null ownerId returns an empty list.
    if (ownerId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ownerId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMessageID = _cursor.getColumnIndexOrThrow("MessageID");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("From");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("To");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("MessageType");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("Body");
      final int _cursorIndexOfReplyMessage = _cursor.getColumnIndexOrThrow("ReplyMessage");
      final int _cursorIndexOfConversationID = _cursor.getColumnIndexOrThrow("ConversationID");
      final int _cursorIndexOfMediaURLs = _cursor.getColumnIndexOrThrow("MediaURLs");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final List<Star> _result = new ArrayList<Star>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Star _item;
        // Row mapping is the same in all three reads, so a new column must be added to each loop,
        // to createQuery and to bind.
        _item = new Star();
        _item.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _item.From = _cursor.getString(_cursorIndexOfFrom);
        _item.To = _cursor.getString(_cursorIndexOfTo);
        _item.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.Body = _cursor.getString(_cursorIndexOfBody);
        _item.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _item.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfMediaURLs);
        _item.MediaURLs = ListConverter.fromString(_tmp);
        _item.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.CreateDate = DateConverter.toDate(_tmp_1);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _item.UpdateDate = DateConverter.toDate(_tmp_2);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        final Boolean _tmp_4;
        _tmp_4 = _tmp_3 == null ? null : _tmp_3 != 0;
        _item.isForwarded = _tmp_4;
        _item.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _item.isSync = _tmp_5;
        _item.mv = _cursor.getInt(_cursorIndexOfMv);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the pooled query after the cursor is closed, on success or failure.
      _statement.release();
    }
  }
}
