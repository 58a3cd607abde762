/*
 * Stores and loads Message objects in the Message table through Room. Writes either bind a whole
 * Message through an adapter or run one fixed SQL statement, and each write runs in its own
 * transaction. Reads bind their arguments to a pooled query and copy every cursor row, field by
 * field, into a new Message. Dates and the media list pass through DateConverter and
 * ListConverter, and booleans are stored as 0 or 1. Every component shares the one RoomDatabase
 * given to the constructor, and each pooled statement is handed back in a finally block, except
 * the live query's, which is kept until its wrapper is finalized.
 */
package com.quaberix.msgframework.db;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quaberix.msgframework.db.converters.DateConverter;
import com.quaberix.msgframework.db.converters.ListConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * The adapter fields below use raw types, so calls such as insert and handle on them raise
 * unchecked warnings; this annotation silences those warnings for the whole class.
 */
@SuppressWarnings("unchecked")
public final class MessageDao_Impl implements MessageDao {
  /**
   * The single database that every adapter, shared statement and query in this class is bound to.
   * It supplies transactions, the query executor used by the live query and the invalidation
   * tracker.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole Message rows with INSERT OR REPLACE; both insertMessage overloads use it and wrap
   * it in a transaction.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMessage;

  /**
   * Deletes the row matched by the MessageID of the entity passed to deleteMessage(Message); every
   * other field of that entity is ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMessage;

  /**
   * Rewrites every column of the row whose MessageID equals the entity's MessageID; updateMessage
   * uses it.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMessage;

  /**
   * Backs deleteMessage(String, int). Its SQL is an UPDATE that sets DeleteStatus, so the row
   * stays in the table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMessage;

  /**
   * Sets isSync to 1 for one MessageID, with no other condition.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetMessageSync;

  /**
   * Like the statement above, but it only changes a row whose ConversationType is 0.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetMessageSyncInConversation;

  /**
   * Marks every ConversationType 0 message of one conversation as synced in a single statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetConversationSync;

  /**
   * Deletes the messages of one conversation that were created at or before a cutoff.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMessagesInConversation;

  /**
   * The same cutoff delete, but rows are picked by the `To` column instead of ConversationID.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMessagesInGroup;

  /**
   * Empties the Message table.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds every adapter and shared statement up front against the given database; each anonymous
   * subclass only supplies its SQL and, for entity adapters, how a Message is bound. Nothing
   * touches the database here: the base classes compile each statement from createQuery when it is
   * first acquired.
   */
  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // There are fifteen placeholders, one per listed column in this exact order, and bind
        // below must use indices 1 to 15 to match; adding a column means changing the list, the
        // placeholders and the indices together. Because of OR REPLACE, a row that breaks a
        // uniqueness constraint replaces the row it collides with, instead of making the insert
        // throw.
        return "INSERT OR REPLACE INTO `Message`(`MessageID`,`From`,`To`,`MessageType`,`Body`,`ReplyMessage`,`ConversationID`,`MediaURLs`,`CreateDate`,`isForwarded`,`mv`,`UpdateDate`,`DeleteStatus`,`ConversationType`,`isSync`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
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
        // MessageType is bound as a number with no null branch, so this column never receives NULL
        // from this adapter.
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
        // ListConverter turns the MediaURLs list into one string; if the converter returns null,
        // NULL is stored.
        final String _tmp;
        _tmp = ListConverter.fromList(value.MediaURLs);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        // CreateDate is stored as the Long that DateConverter returns, so later range queries
        // compare numbers. A null Long binds NULL, and such a row can never satisfy the CreateDate
        // comparisons in the reads below.
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.CreateDate);
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
        // isForwarded has three states: null binds NULL, true binds 1 and false binds 0. NULL in
        // the column therefore stays distinct from false, and the readers below rebuild all three
        // states.
        final Integer _tmp_2;
        if (value.isForwarded == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.isForwarded ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_2);
        }
        // mv is written with no null check, like the other numeric fields.
        stmt.bindLong(11, value.mv);
        final Long _tmp_3;
        // UpdateDate goes through the same converter as CreateDate. No query here filters on it,
        // so it is only stored and read back.
        _tmp_3 = DateConverter.toTimestamp(value.UpdateDate);
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_3);
        }
        // DeleteStatus is written here from the entity. deleteMessage(String, int) changes this
        // same column later without touching the rest of the row.
        stmt.bindLong(13, value.DeleteStatus);
        stmt.bindLong(14, value.ConversationType);
        // isSync is mapped to 1 or 0 with no null case, unlike isForwarded; getUnsyncMessages and
        // the sync setters rely on this 0 or 1 value.
        final int _tmp_4;
        _tmp_4 = value.isSync ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
      }
    };
    this.__deletionAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so a Message with just MessageID set is enough to delete a row. A
        // null MessageID binds NULL, and `= NULL` matches no row, so nothing is deleted.
        return "DELETE FROM `Message` WHERE `MessageID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        if (value.MessageID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.MessageID);
        }
      }
    };
    this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // SET covers all fifteen columns and WHERE adds a sixteenth placeholder. With OR ABORT, a
        // constraint violation aborts this statement and throws, and updateMessage then ends its
        // transaction without marking it successful, so the update is rolled back.
        return "UPDATE OR ABORT `Message` SET `MessageID` = ?,`From` = ?,`To` = ?,`MessageType` = ?,`Body` = ?,`ReplyMessage` = ?,`ConversationID` = ?,`MediaURLs` = ?,`CreateDate` = ?,`isForwarded` = ?,`mv` = ?,`UpdateDate` = ?,`DeleteStatus` = ?,`ConversationType` = ?,`isSync` = ? WHERE `MessageID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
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
        // Numeric fields are written unconditionally, so an update always overwrites MessageType,
        // mv, DeleteStatus, ConversationType and isSync with the entity's current values. For
        // example, updating an entity read before a call to setMessageSync writes its old isSync
        // back.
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
        _tmp = ListConverter.fromList(value.MediaURLs);
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.CreateDate);
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.isForwarded == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.isForwarded ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_2);
        }
        stmt.bindLong(11, value.mv);
        final Long _tmp_3;
        _tmp_3 = DateConverter.toTimestamp(value.UpdateDate);
        if (_tmp_3 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_3);
        }
        stmt.bindLong(13, value.DeleteStatus);
        stmt.bindLong(14, value.ConversationType);
        final int _tmp_4;
        _tmp_4 = value.isSync ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        // The WHERE key is the same MessageID that is bound at index 1 of SET. The row is found by
        // its current ID and that ID is written back unchanged, so an update can never give a row
        // a new MessageID. A null MessageID matches nothing, so no row changes.
        if (value.MessageID == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.MessageID);
        }
      }
    };
    // Each shared statement keeps one compiled copy. acquire hands it out and release makes it
    // available again, so callers must pair the two calls, as every method below does.
    this.__preparedStmtOfDeleteMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Index 1 is the status value and index 2 the ID, matching the binding order in
        // deleteMessage(String, int).
        final String _query = "UPDATE message SET DeleteStatus = ? WHERE MessageID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetMessageSync = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The value 1 is written into the SQL itself, so the only argument is the ID.
        final String _query = "UPDATE Message SET isSync=1 WHERE MessageID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetMessageSyncInConversation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The extra ConversationType=0 condition leaves a row of any other type unchanged, even
        // when its ID matches.
        final String _query = "UPDATE Message SET isSync=1 WHERE MessageID = ? AND ConversationType=0";
        return _query;
      }
    };
    this.__preparedStmtOfSetConversationSync = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The statement is keyed by ConversationID, so one call can mark many rows. Example: a
        // conversation with three type 0 rows and one row of another type ends with those three
        // set to 1 and the fourth untouched.
        final String _query = "UPDATE Message SET isSync=1 WHERE ConversationID = ? AND ConversationType=0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMessagesInConversation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // `<=` makes the cutoff inclusive: with rows at timestamps 10, 20 and 30 and a cutoff of
        // 20, rows 10 and 20 are deleted and row 30 stays. The reads in this class use strict
        // bounds instead.
        final String _query = "DELETE FROM Message WHERE ConversationID = ? AND CreateDate <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMessagesInGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // `To` is quoted because TO is an SQL keyword; the bound group value is compared with that
        // column.
        final String _query = "DELETE FROM Message WHERE `To` = ? AND CreateDate <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause and no argument, so every row of Message is deleted.
        final String _query = "DELETE FROM Message";
        return _query;
      }
    };
  }

  @Override
  public void insertMessage(List<Message> mess) {
    __db.beginTransaction();
    try {
      // The adapter binds and executes its one compiled INSERT once per element, in list order. If
      // two elements collide on a uniqueness constraint, the later one replaces the earlier.
      __insertionAdapterOfMessage.insert(mess);
      // This marks the transaction for commit. It comes after insert so that a throwing insert
      // skips it.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits if the transaction was marked successful and rolls it back
      // otherwise. It sits in finally so the transaction is always closed, even when insert
      // throws.
      __db.endTransaction();
    }
  }

  @Override
  public void insertMessage(Message mess) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessage.insert(mess);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMessage(Message message) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfMessage.handle(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMessage(Message mess) {
    __db.beginTransaction();
    try {
      __updateAdapterOfMessage.handle(mess);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMessage(String messId, int deleteStatus) {
    // The shared statement is acquired before the transaction starts and released in finally after
    // it ends, so the next caller can reuse the same compiled statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessage.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, deleteStatus);
      _argIndex = 2;
      // A null ID binds NULL, which matches no row, so the call commits with no change.
      if (messId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, messId);
      }
      // executeUpdateDelete returns the number of rows it changed. That number is dropped here, so
      // callers cannot tell a missing ID from a match.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release has to run even when the update fails; otherwise the statement stays marked as in
      // use, and every later acquire compiles a new one instead of reusing it.
      __preparedStmtOfDeleteMessage.release(_stmt);
    }
  }

  @Override
  public void setMessageSync(String messageId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMessageSync.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (messageId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, messageId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMessageSync.release(_stmt);
    }
  }

  @Override
  public void setMessageSyncInConversation(String messageId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMessageSyncInConversation.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (messageId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, messageId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMessageSyncInConversation.release(_stmt);
    }
  }

  @Override
  public void setConversationSync(String conversationId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetConversationSync.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (conversationId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, conversationId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetConversationSync.release(_stmt);
    }
  }

  @Override
  public void deleteMessagesInConversation(String ConversationId, Date date) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessagesInConversation.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (ConversationId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, ConversationId);
      }
      _argIndex = 2;
      final Long _tmp;
      // The date is converted into the same Long form that the insert adapter stores, so the
      // comparison is numeric.
      _tmp = DateConverter.toTimestamp(date);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMessagesInConversation.release(_stmt);
    }
  }

  @Override
  public void deleteMessagesInGroup(String groupId, Date date) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessagesInGroup.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (groupId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, groupId);
      }
      _argIndex = 2;
      final Long _tmp;
      _tmp = DateConverter.toTimestamp(date);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMessagesInGroup.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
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
  public List<Message> getMessagesInConversation(String conversationId, Date startDate,
      Date endDate, int limit) {
    final String _sql = "SELECT * FROM message WHERE ConversationID=? AND CreateDate>? AND CreateDate<? ORDER BY CreateDate DESC LIMIT ?";
    // The second argument is the number of placeholders and sizes the pooled query object; release
    // in finally returns that object to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 2;
    final Long _tmp;
    // A null timestamp binds NULL, and no comparison with NULL is true, so a null startDate or
    // endDate returns an empty list, not an unbounded one.
    _tmp = DateConverter.toTimestamp(startDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    final Long _tmp_1;
    _tmp_1 = DateConverter.toTimestamp(endDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 4;
    // limit is bound as a number. In SQLite a negative LIMIT means no upper bound, and a LIMIT of
    // 0 returns no rows.
    _statement.bindLong(_argIndex, limit);
    // This read runs outside any transaction. Room checks the calling thread here and throws on
    // the main thread unless main-thread queries were enabled for this database.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once per query, not once per row.
      // getColumnIndexOrThrow throws IllegalArgumentException if any of these fifteen columns is
      // missing, for example after a schema change that renames one.
      final int _cursorIndexOfMessageID = _cursor.getColumnIndexOrThrow("MessageID");
      final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("From");
      final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("To");
      final int _cursorIndexOfMessageType = _cursor.getColumnIndexOrThrow("MessageType");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("Body");
      final int _cursorIndexOfReplyMessage = _cursor.getColumnIndexOrThrow("ReplyMessage");
      final int _cursorIndexOfConversationID = _cursor.getColumnIndexOrThrow("ConversationID");
      final int _cursorIndexOfMediaURLs = _cursor.getColumnIndexOrThrow("MediaURLs");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      // The list is sized to the row count up front, so it does not grow while rows are copied.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _item.From = _cursor.getString(_cursorIndexOfFrom);
        _item.To = _cursor.getString(_cursorIndexOfTo);
        _item.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.Body = _cursor.getString(_cursorIndexOfBody);
        _item.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _item.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        // The stored string goes back through ListConverter.fromString, the reverse of the
        // fromList call in the insert adapter.
        _item.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp_2;
        // isNull is checked first, so a NULL column gives a null Date instead of whatever getLong
        // returns for NULL.
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.CreateDate = DateConverter.toDate(_tmp_2);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        // Rebuilds the three states the adapter writes: NULL becomes null, 0 becomes false and any
        // other value becomes true, so a stored 2 would read as true.
        _item.isForwarded = _tmp_3 == null ? null : _tmp_3 != 0;
        _item.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _item.UpdateDate = DateConverter.toDate(_tmp_4);
        _item.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _item.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_5;
        // isSync is read with no null check, and any non-zero value reads as true.
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _item.isSync = _tmp_5;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool in finally, on both a normal
      // return and a throw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Message> getMessagesInConversation(String conversationId, Date endDate, int limit) {
    final String _sql = "SELECT * FROM message WHERE ConversationID=? AND CreateDate<? ORDER BY CreateDate DESC LIMIT ?";
    // Three placeholders here, one fewer than the four-argument overload, because the lower bound
    // is gone.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 2;
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(endDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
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
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      // The row-to-Message copy below is the same as in the four-argument overload; a change to
      // the table's columns must be repeated in every such block in this class.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _item.From = _cursor.getString(_cursorIndexOfFrom);
        _item.To = _cursor.getString(_cursorIndexOfTo);
        _item.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.Body = _cursor.getString(_cursorIndexOfBody);
        _item.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _item.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _item.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.CreateDate = DateConverter.toDate(_tmp_1);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        // Same three-state rebuild of isForwarded: NULL gives null, 0 gives false, anything else
        // gives true.
        _item.isForwarded = _tmp_2 == null ? null : _tmp_2 != 0;
        _item.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _item.UpdateDate = DateConverter.toDate(_tmp_3);
        _item.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _item.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _item.isSync = _tmp_4;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Message> getMessagesInConversationAfter(String userId, Date date, int offset) {
    // ASC ordering combined with LIMIT keeps the rows closest after date; with DESC it would keep
    // the newest ones instead.
    final String _sql = "SELECT * FROM message WHERE ConversationID=? AND CreateDate>? ORDER BY CreateDate ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(date);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    // This is the LIMIT placeholder; a negative value removes the cap and 0 returns nothing.
    _statement.bindLong(_argIndex, offset);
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
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      // The list keeps the cursor's ascending order, so index 0 holds the oldest returned message.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _item.From = _cursor.getString(_cursorIndexOfFrom);
        _item.To = _cursor.getString(_cursorIndexOfTo);
        _item.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.Body = _cursor.getString(_cursorIndexOfBody);
        _item.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _item.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _item.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.CreateDate = DateConverter.toDate(_tmp_1);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        _item.isForwarded = _tmp_2 == null ? null : _tmp_2 != 0;
        _item.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _item.UpdateDate = DateConverter.toDate(_tmp_3);
        _item.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _item.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _item.isSync = _tmp_4;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Message> getMessagesInGroupChat(String userId, Date startDate, Date endDate,
      int limit) {
    // `To` must stay quoted in this SQL, because unquoted TO is parsed as a keyword.
    final String _sql = "SELECT * FROM message WHERE `To`=? AND CreateDate>? AND CreateDate<? ORDER BY CreateDate DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(startDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    final Long _tmp_1;
    _tmp_1 = DateConverter.toTimestamp(endDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    _argIndex = 4;
    // Same LIMIT rule as the other list queries: a negative limit means no cap.
    _statement.bindLong(_argIndex, limit);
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
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _item.From = _cursor.getString(_cursorIndexOfFrom);
        _item.To = _cursor.getString(_cursorIndexOfTo);
        _item.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.Body = _cursor.getString(_cursorIndexOfBody);
        _item.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _item.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _item.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.CreateDate = DateConverter.toDate(_tmp_2);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        _item.isForwarded = _tmp_3 == null ? null : _tmp_3 != 0;
        _item.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _item.UpdateDate = DateConverter.toDate(_tmp_4);
        _item.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _item.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _item.isSync = _tmp_5;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Message> getMessagesInGroupChat(String groupId, Date endDate, int limit) {
    final String _sql = "SELECT * FROM message WHERE `To`=? AND CreateDate<? ORDER BY CreateDate DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    final Long _tmp;
    // If the converted endDate is null, NULL is bound and the result is an empty list.
    _tmp = DateConverter.toTimestamp(endDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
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
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _item.From = _cursor.getString(_cursorIndexOfFrom);
        _item.To = _cursor.getString(_cursorIndexOfTo);
        _item.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.Body = _cursor.getString(_cursorIndexOfBody);
        _item.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _item.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _item.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.CreateDate = DateConverter.toDate(_tmp_1);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        _item.isForwarded = _tmp_2 == null ? null : _tmp_2 != 0;
        _item.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _item.UpdateDate = DateConverter.toDate(_tmp_3);
        _item.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _item.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _item.isSync = _tmp_4;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Message> getMessagesInGroupChatAfter(String groupId, Date date, int limit) {
    final String _sql = "SELECT * FROM message WHERE `To`=? AND CreateDate>? ORDER BY CreateDate ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(date);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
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
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      // A matching row with a NULL CreateDate never appears here, because `CreateDate > ?` is not
      // true for NULL.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _item.From = _cursor.getString(_cursorIndexOfFrom);
        _item.To = _cursor.getString(_cursorIndexOfTo);
        _item.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.Body = _cursor.getString(_cursorIndexOfBody);
        _item.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _item.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _item.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.CreateDate = DateConverter.toDate(_tmp_1);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        _item.isForwarded = _tmp_2 == null ? null : _tmp_2 != 0;
        _item.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _item.UpdateDate = DateConverter.toDate(_tmp_3);
        _item.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _item.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _item.isSync = _tmp_4;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Message> searchMessages(String text) {
    final String _sql = "SELECT * FROM message WHERE Body LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    // The query runs outside a transaction, like every read here; it sees whatever the writes have
    // committed so far.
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
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      // An empty match gives an empty list, never null.
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _item.From = _cursor.getString(_cursorIndexOfFrom);
        _item.To = _cursor.getString(_cursorIndexOfTo);
        _item.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.Body = _cursor.getString(_cursorIndexOfBody);
        _item.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _item.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _item.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.CreateDate = DateConverter.toDate(_tmp);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        _item.isForwarded = _tmp_1 == null ? null : _tmp_1 != 0;
        _item.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _item.UpdateDate = DateConverter.toDate(_tmp_2);
        _item.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _item.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _item.isSync = _tmp_3;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Message getLastMessageInConversation(String conversationId, Date status) {
    // DESC with LIMIT 1 reduces the result to the single newest row, so only moveToFirst is needed
    // below.
    final String _sql = "SELECT * FROM message WHERE ConversationID=? AND CreateDate > ?  ORDER BY CreateDate DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 2;
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(status);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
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
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final Message _result;
      // When moveToFirst is false no row matched, and null comes back rather than an empty
      // Message.
      if(_cursor.moveToFirst()) {
        _result = new Message();
        _result.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _result.From = _cursor.getString(_cursorIndexOfFrom);
        _result.To = _cursor.getString(_cursorIndexOfTo);
        _result.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _result.Body = _cursor.getString(_cursorIndexOfBody);
        _result.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _result.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _result.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.CreateDate = DateConverter.toDate(_tmp_1);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        _result.isForwarded = _tmp_2 == null ? null : _tmp_2 != 0;
        _result.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.UpdateDate = DateConverter.toDate(_tmp_3);
        _result.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _result.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.isSync = _tmp_4;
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
  public Message getLastMessageInGroup(String userId, Date date) {
    final String _sql = "SELECT * FROM message WHERE `To`=? AND CreateDate > ? ORDER BY CreateDate DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(date);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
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
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final Message _result;
      // A cursor with no rows gives null; callers must check for it before reading fields.
      if(_cursor.moveToFirst()) {
        _result = new Message();
        _result.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _result.From = _cursor.getString(_cursorIndexOfFrom);
        _result.To = _cursor.getString(_cursorIndexOfTo);
        _result.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _result.Body = _cursor.getString(_cursorIndexOfBody);
        _result.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _result.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _result.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.CreateDate = DateConverter.toDate(_tmp_1);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        _result.isForwarded = _tmp_2 == null ? null : _tmp_2 != 0;
        _result.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.UpdateDate = DateConverter.toDate(_tmp_3);
        _result.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _result.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.isSync = _tmp_4;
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
  public Message getFirstUnstarMessageInConversation(String userId, Date starDate) {
    // ASC with LIMIT 1 picks the earliest match, the opposite end from
    // getLastMessageInConversation.
    final String _sql = "SELECT * FROM message WHERE ConversationID=? AND CreateDate>? ORDER BY CreateDate ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(starDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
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
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final Message _result;
      if(_cursor.moveToFirst()) {
        _result = new Message();
        _result.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _result.From = _cursor.getString(_cursorIndexOfFrom);
        _result.To = _cursor.getString(_cursorIndexOfTo);
        _result.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _result.Body = _cursor.getString(_cursorIndexOfBody);
        _result.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _result.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _result.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.CreateDate = DateConverter.toDate(_tmp_1);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        _result.isForwarded = _tmp_2 == null ? null : _tmp_2 != 0;
        _result.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.UpdateDate = DateConverter.toDate(_tmp_3);
        _result.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _result.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.isSync = _tmp_4;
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
  public Message getFirstUnstarMessageInGroup(String userId, Date startDate) {
    final String _sql = "SELECT * FROM message WHERE `To`=? AND CreateDate>? ORDER BY CreateDate ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(startDate);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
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
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final Message _result;
      if(_cursor.moveToFirst()) {
        _result = new Message();
        _result.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _result.From = _cursor.getString(_cursorIndexOfFrom);
        _result.To = _cursor.getString(_cursorIndexOfTo);
        _result.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _result.Body = _cursor.getString(_cursorIndexOfBody);
        _result.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _result.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _result.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.CreateDate = DateConverter.toDate(_tmp_1);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        _result.isForwarded = _tmp_2 == null ? null : _tmp_2 != 0;
        _result.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.UpdateDate = DateConverter.toDate(_tmp_3);
        _result.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _result.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.isSync = _tmp_4;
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
  public Message getFirstUnreadMessageInConversation(String conversationId, String userId) {
    // SELECT m.* keeps only the message columns, so the cursor mapping below is the same as in the
    // other queries. userId appears twice: once to exclude the user's own messages and once to
    // pick that user's status rows.
    final String _sql = "SELECT m.* FROM message m, messagestatus ms WHERE ConversationID=? AND `From`!=? AND m.MessageID=ms.MessageID AND ms.UserID=? AND ms.Status<3 ORDER BY CreateDate ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The same userId is bound again for the third placeholder; each ? is bound separately, even
    // when the values repeat.
    _argIndex = 3;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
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
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      // If a message has several matching status rows it could appear more than once in the join,
      // but LIMIT 1 keeps a single row.
      final Message _result;
      if(_cursor.moveToFirst()) {
        _result = new Message();
        _result.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _result.From = _cursor.getString(_cursorIndexOfFrom);
        _result.To = _cursor.getString(_cursorIndexOfTo);
        _result.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _result.Body = _cursor.getString(_cursorIndexOfBody);
        _result.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _result.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _result.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.CreateDate = DateConverter.toDate(_tmp);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        _result.isForwarded = _tmp_1 == null ? null : _tmp_1 != 0;
        _result.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.UpdateDate = DateConverter.toDate(_tmp_2);
        _result.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _result.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.isSync = _tmp_3;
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
  public Message getFirstUnreadMessageInGroup(String groupId, String userId) {
    // There are two placeholders: the group value for `To` and the user value for UserID.
    final String _sql = "SELECT m.* FROM message m, messagestatus ms WHERE `To`=? AND m.MessageID=ms.MessageID AND UserID=? AND ms.Status<3 ORDER BY CreateDate ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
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
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final Message _result;
      if(_cursor.moveToFirst()) {
        _result = new Message();
        _result.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _result.From = _cursor.getString(_cursorIndexOfFrom);
        _result.To = _cursor.getString(_cursorIndexOfTo);
        _result.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _result.Body = _cursor.getString(_cursorIndexOfBody);
        _result.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _result.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _result.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.CreateDate = DateConverter.toDate(_tmp);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        _result.isForwarded = _tmp_1 == null ? null : _tmp_1 != 0;
        _result.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.UpdateDate = DateConverter.toDate(_tmp_2);
        _result.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _result.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.isSync = _tmp_3;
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
  public List<Message> getUnsyncMessages() {
    final String _sql = "SELECT * FROM message WHERE isSync = 0";
    // Even with zero arguments, the query object comes from the pool and is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _item.From = _cursor.getString(_cursorIndexOfFrom);
        _item.To = _cursor.getString(_cursorIndexOfTo);
        _item.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.Body = _cursor.getString(_cursorIndexOfBody);
        _item.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _item.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _item.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.CreateDate = DateConverter.toDate(_tmp);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        _item.isForwarded = _tmp_1 == null ? null : _tmp_1 != 0;
        _item.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _item.UpdateDate = DateConverter.toDate(_tmp_2);
        _item.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _item.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _item.isSync = _tmp_3;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Message getMessageById(String messageId) {
    final String _sql = "SELECT * FROM message WHERE MessageID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageId);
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
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final Message _result;
      // moveToFirst reads only the first row; any further rows the cursor holds are ignored.
      if(_cursor.moveToFirst()) {
        _result = new Message();
        _result.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _result.From = _cursor.getString(_cursorIndexOfFrom);
        _result.To = _cursor.getString(_cursorIndexOfTo);
        _result.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _result.Body = _cursor.getString(_cursorIndexOfBody);
        _result.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _result.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _result.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _result.CreateDate = DateConverter.toDate(_tmp);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        _result.isForwarded = _tmp_1 == null ? null : _tmp_1 != 0;
        _result.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _result.UpdateDate = DateConverter.toDate(_tmp_2);
        _result.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _result.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _result.isSync = _tmp_3;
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
  public List<Message> getAll() {
    final String _sql = "SELECT * FROM message";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
      final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
      final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
      final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
      final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Message _item;
        _item = new Message();
        _item.MessageID = _cursor.getString(_cursorIndexOfMessageID);
        _item.From = _cursor.getString(_cursorIndexOfFrom);
        _item.To = _cursor.getString(_cursorIndexOfTo);
        _item.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
        _item.Body = _cursor.getString(_cursorIndexOfBody);
        _item.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
        _item.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _item.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _item.CreateDate = DateConverter.toDate(_tmp);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsForwarded);
        }
        _item.isForwarded = _tmp_1 == null ? null : _tmp_1 != 0;
        _item.mv = _cursor.getInt(_cursorIndexOfMv);
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateDate);
        }
        _item.UpdateDate = DateConverter.toDate(_tmp_2);
        _item.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
        _item.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
        final boolean _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
        _item.isSync = _tmp_3;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Message> getLiveMessageById(String messId) {
    final String _sql = "SELECT * FROM message WHERE MessageID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messId);
    }
    // ComputableLiveData runs compute on the database's query executor, not on the caller's
    // thread, and publishes each result to the returned LiveData.
    return new ComputableLiveData<Message>(__db.getQueryExecutor()) {
      // The observer is held in a field because the tracker keeps only a weak reference to it;
      // this field keeps it alive as long as this object lives.
      private InvalidationTracker.Observer _observer;

      @Override
      protected Message compute() {
        // The observer is registered only once, on the first compute; later computes reuse it.
        if (_observer == null) {
          // It watches the whole message table, so any write to it through Room triggers a new
          // compute, including writes to other messages.
          _observer = new InvalidationTracker.Observer("message") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // invalidate marks the value as stale, so compute runs again on the executor. For
              // example, after updateMessage the LiveData emits the new row, and after
              // deleteMessage(Message) it emits null.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The same bound query runs on every compute, so it must not be released at the end of
        // this method.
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
          final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
          final int _cursorIndexOfIsForwarded = _cursor.getColumnIndexOrThrow("isForwarded");
          final int _cursorIndexOfMv = _cursor.getColumnIndexOrThrow("mv");
          final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("UpdateDate");
          final int _cursorIndexOfDeleteStatus = _cursor.getColumnIndexOrThrow("DeleteStatus");
          final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("ConversationType");
          final int _cursorIndexOfIsSync = _cursor.getColumnIndexOrThrow("isSync");
          final Message _result;
          // An empty result publishes null, which is how observers see that the message was
          // deleted or does not exist.
          if(_cursor.moveToFirst()) {
            _result = new Message();
            _result.MessageID = _cursor.getString(_cursorIndexOfMessageID);
            _result.From = _cursor.getString(_cursorIndexOfFrom);
            _result.To = _cursor.getString(_cursorIndexOfTo);
            _result.MessageType = _cursor.getInt(_cursorIndexOfMessageType);
            _result.Body = _cursor.getString(_cursorIndexOfBody);
            _result.ReplyMessage = _cursor.getString(_cursorIndexOfReplyMessage);
            _result.ConversationID = _cursor.getString(_cursorIndexOfConversationID);
            _result.MediaURLs = ListConverter.fromString(_cursor.getString(_cursorIndexOfMediaURLs));
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreateDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreateDate);
            }
            _result.CreateDate = DateConverter.toDate(_tmp);
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfIsForwarded)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsForwarded);
            }
            _result.isForwarded = _tmp_1 == null ? null : _tmp_1 != 0;
            _result.mv = _cursor.getInt(_cursorIndexOfMv);
            final Long _tmp_2;
            if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getLong(_cursorIndexOfUpdateDate);
            }
            _result.UpdateDate = DateConverter.toDate(_tmp_2);
            _result.DeleteStatus = _cursor.getInt(_cursorIndexOfDeleteStatus);
            _result.ConversationType = _cursor.getInt(_cursorIndexOfConversationType);
            final boolean _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsSync) != 0;
            _result.isSync = _tmp_3;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed on each run; the query stays acquired for later computes.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
