/*
 * Stores and reads conversation rows and typing flags in SQLite through the RoomDatabase given to
 * the constructor. The constructor prepares one insertion adapter per entity and one reusable
 * statement per fixed update or delete. Each write method runs its statement inside its own
 * transaction and then hands the statement back. Reads come in two forms: plain methods that query
 * once on the calling thread and return mapped objects, and LiveData methods that recompute on the
 * database's query executor whenever the invalidation tracker reports a change to the tables they
 * read. Dates cross the database boundary as Long timestamps through DateConverter, and booleans
 * cross it as 1 or 0.
 */
package com.quaberix.msgframework.db;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quaberix.msgframework.db.converters.DateConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Implementation of the DAO for {@link Conversation} objects.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ConversationDao_Impl implements ConversationDao {
  // Every adapter, statement, transaction and query in this class goes through this database. It
  // also supplies the query executor and the invalidation tracker used by the LiveData reads.
  private final RoomDatabase __db;

  // Writes one ContactWriting row per insert call; used only by setConversationWriting.
  private final EntityInsertionAdapter __insertionAdapterOfContactWriting;

  // Writes one GroupContactWriting row per insert call; used only by setGroupWriting.
  private final EntityInsertionAdapter __insertionAdapterOfGroupContactWriting;

  // Shared by both insertConversation overloads, so a single object and a list are written with
  // the same column order and conversions.
  private final EntityInsertionAdapter __insertionAdapterOfConversation;

  // Each SharedSQLiteStatement field holds one fixed SQL string defined in the constructor.
  // acquire hands out a compiled statement and release returns it, so every write method pairs the
  // two in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfInitConversationWriting;

  private final SharedSQLiteStatement __preparedStmtOfInitGroupConversationWriting;

  private final SharedSQLiteStatement __preparedStmtOfSetClearDate;

  private final SharedSQLiteStatement __preparedStmtOfSetDeleted;

  private final SharedSQLiteStatement __preparedStmtOfSetPinned;

  private final SharedSQLiteStatement __preparedStmtOfClearPins;

  private final SharedSQLiteStatement __preparedStmtOfSetMuted;

  private final SharedSQLiteStatement __preparedStmtOfSetRingtone;

  // Unmutes rows whose mute time has passed; see updateMutedConversations for how the comparison
  // behaves.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMutedConversations;

  private final SharedSQLiteStatement __preparedStmtOfClearMuteds;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only SQL text and binding code are defined here. Nothing is read or written until one of the
  // methods below is called, so building this object is cheap.
  public ConversationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContactWriting = new EntityInsertionAdapter<ContactWriting>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that collides with an existing one on a primary key or unique
        // constraint replace it instead of failing the insert.
        return "INSERT OR REPLACE INTO `ContactWriting`(`ContactID`,`isWriting`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactWriting value) {
        // Parameter indexes are 1-based and follow the column order in the query above. A null
        // ContactID is bound as SQL NULL rather than passed to bindString.
        if (value.ContactID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.ContactID);
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // read methods turn any nonzero value back into true.
        _tmp = value.isWriting ? 1 : 0;
        stmt.bindLong(2, _tmp);
      }
    };
    this.__insertionAdapterOfGroupContactWriting = new EntityInsertionAdapter<GroupContactWriting>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `GroupContactWriting`(`GroupID`,`ContactID`,`isWriting`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupContactWriting value) {
        // GroupID goes to placeholder 1, ContactID to 2 and isWriting to 3, matching the three
        // columns listed in createQuery.
        if (value.GroupID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.GroupID);
        }
        if (value.ContactID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ContactID);
        }
        final int _tmp;
        _tmp = value.isWriting ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__insertionAdapterOfConversation = new EntityInsertionAdapter<Conversation>(__db) {
      @Override
      public String createQuery() {
        // Thirteen columns and thirteen placeholders. bind below must keep the same order: for
        // example ConversationID is placeholder 9 and Status is placeholder 11, so adding a column
        // means updating this list and every index after it.
        return "INSERT OR REPLACE INTO `Conversation`(`clearDate`,`isDeleted`,`isPinned`,`ringTonePath`,`pinDate`,`isMuted`,`mutedUntil`,`ContactID`,`ConversationID`,`CreateDate`,`Status`,`PhotoURL`,`VisibleName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Conversation value) {
        final Long _tmp;
        // Each Date field goes through DateConverter.toTimestamp. When that yields null the column
        // gets NULL, otherwise it gets the Long that was returned.
        _tmp = DateConverter.toTimestamp(value.clearDate);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        final int _tmp_1;
        _tmp_1 = value.isDeleted ? 1 : 0;
        stmt.bindLong(2, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isPinned ? 1 : 0;
        stmt.bindLong(3, _tmp_2);
        if (value.ringTonePath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.ringTonePath);
        }
        final Long _tmp_3;
        _tmp_3 = DateConverter.toTimestamp(value.pinDate);
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_3);
        }
        final int _tmp_4;
        _tmp_4 = value.isMuted ? 1 : 0;
        stmt.bindLong(6, _tmp_4);
        final Long _tmp_5;
        _tmp_5 = DateConverter.toTimestamp(value.mutedUntil);
        if (_tmp_5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_5);
        }
        if (value.ContactID == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.ContactID);
        }
        if (value.ConversationID == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.ConversationID);
        }
        final Long _tmp_6;
        _tmp_6 = DateConverter.toTimestamp(value.CreateDate);
        if (_tmp_6 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_6);
        }
        // Status is a primitive int, so it is bound directly with no null branch.
        stmt.bindLong(11, value.Status);
        if (value.PhotoURL == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.PhotoURL);
        }
        if (value.VisibleName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.VisibleName);
        }
      }
    };
    this.__preparedStmtOfInitConversationWriting = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Resets every typing flag to 0 but keeps the rows. After this, getConversationWriting
        // reports false for a known contact rather than null.
        final String _query = "UPDATE ContactWriting SET isWriting = 0";
        return _query;
      }
    };
    this.__preparedStmtOfInitGroupConversationWriting = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every group typing row, so getGroupConversationWriting yields null for each
        // group afterwards.
        final String _query = "DELETE FROM GroupContactWriting";
        return _query;
      }
    };
    this.__preparedStmtOfSetClearDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The ConversationID placeholder limits the update to one conversation; every other column
        // of the row is left as it was.
        final String _query = "UPDATE Conversation SET clearDate = ? WHERE ConversationID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Conversation SET isDeleted = ? WHERE ConversationID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetPinned = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets the flag to 1 and stores the time in one statement. With a null pinDate the flag is
        // still set and pinDate becomes NULL.
        final String _query = "UPDATE Conversation SET isPinned=1, pinDate = ? WHERE ConversationID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearPins = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unpins every row but leaves each pinDate as it was.
        final String _query = "UPDATE Conversation SET isPinned=0";
        return _query;
      }
    };
    this.__preparedStmtOfSetMuted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same pattern as pinning: the flag and mutedUntil are written together in one statement.
        final String _query = "UPDATE Conversation SET isMuted=1, mutedUntil = ? WHERE ConversationID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetRingtone = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Conversation SET ringTonePath = ? WHERE ConversationID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMutedConversations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite matches column names without regard to case, so MutedUntil refers to the
        // mutedUntil column. For a row whose mutedUntil is NULL the comparison yields NULL, not
        // true, so that row keeps its current isMuted value.
        final String _query = "UPDATE Conversation SET isMuted=0 WHERE MutedUntil < ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearMuteds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unmutes every row; mutedUntil is left untouched.
        final String _query = "UPDATE Conversation SET isMuted=0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes Conversation rows outright, unlike setDeleted, which only flags them. The two
        // typing tables are not touched.
        final String _query = "DELETE FROM Conversation";
        return _query;
      }
    };
  }

  // Inserts or replaces the contact's typing row inside a transaction. If insert throws,
  // setTransactionSuccessful is skipped and endTransaction rolls the write back.
  @Override
  public void setConversationWriting(final ContactWriting writeData) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfContactWriting.insert(writeData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same transaction pattern as setConversationWriting, applied to the GroupContactWriting table.
  @Override
  public void setGroupWriting(final GroupContactWriting groupContactWriting) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupContactWriting.insert(groupContactWriting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes every element in one transaction. If an insert throws part way through, none of the
  // rows are kept. An empty list commits with no change.
  @Override
  public void insertConversation(final ArrayList<Conversation> conversation) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfConversation.insert(conversation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Single-object form of the list overload above; it uses the same adapter, so the column binding
  // is identical.
  @Override
  public void insertConversation(final Conversation conversation) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfConversation.insert(conversation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The statement is acquired before the transaction and released in finally after endTransaction.
  // It therefore goes back to its shared slot even when the update throws.
  @Override
  public void initConversationWriting() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfInitConversationWriting.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfInitConversationWriting.release(_stmt);
    }
  }

  // Clears all group typing rows. Unlike initConversationWriting, this deletes the rows instead of
  // zeroing a flag.
  @Override
  public void initGroupConversationWriting() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfInitGroupConversationWriting.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfInitGroupConversationWriting.release(_stmt);
    }
  }

  // Binds the converted date at 1 and the id at 2. A null conversationID binds NULL, and because
  // NULL equals nothing in SQL the WHERE matches no row and nothing changes. A null clearDate
  // stores NULL.
  @Override
  public void setClearDate(final Date clearDate, final String conversationID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetClearDate.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final Long _tmp;
      _tmp = DateConverter.toTimestamp(clearDate);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 2;
      if (conversationID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, conversationID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetClearDate.release(_stmt);
    }
  }

  // Flags or unflags a conversation as deleted without removing it. getAllConversations hides rows
  // with isDeleted=1, while getConversationWithInfo and the plain lookups still return them.
  @Override
  public void setDeleted(final boolean isDeleted, final String conversationID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetDeleted.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      // The boolean argument becomes 1 or 0 to match how isDeleted is stored by the insertion
      // adapter.
      _tmp = isDeleted ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (conversationID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, conversationID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetDeleted.release(_stmt);
    }
  }

  // Pins one conversation and records pinDate. clearPins later resets the flag for all rows but
  // keeps the stored dates.
  @Override
  public void setPinned(final Date pinDate, final String conversationID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetPinned.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final Long _tmp;
      _tmp = DateConverter.toTimestamp(pinDate);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 2;
      if (conversationID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, conversationID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetPinned.release(_stmt);
    }
  }

  // Affects every row in the table, whichever conversation it belongs to.
  @Override
  public void clearPins() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearPins.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearPins.release(_stmt);
    }
  }

  // Example: muting with mutedDate set to timestamp 2500 stores 2500 in mutedUntil. A later
  // updateMutedConversations call with a now of 3000 then clears isMuted for this row.
  @Override
  public void setMuted(final Date mutedDate, final String conversationID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMuted.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final Long _tmp;
      _tmp = DateConverter.toTimestamp(mutedDate);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 2;
      if (conversationID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, conversationID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMuted.release(_stmt);
    }
  }

  // Stores or clears the ringtone path for one conversation. Passing null writes NULL, and
  // getNotNullRingToneConversations then leaves that row out.
  @Override
  public void setRingtone(final String path, final String conversationID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetRingtone.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (path == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, path);
      }
      _argIndex = 2;
      if (conversationID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, conversationID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetRingtone.release(_stmt);
    }
  }

  // Example: with nowDate at timestamp 2000, a row muted until 1500 gets isMuted=0 and a row muted
  // until 2500 stays muted. A row at exactly 2000 also stays muted, because the test is strictly
  // less than. A null nowDate binds NULL, which makes the comparison match no row.
  @Override
  public void updateMutedConversations(final Date nowDate) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMutedConversations.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final Long _tmp;
      _tmp = DateConverter.toTimestamp(nowDate);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMutedConversations.release(_stmt);
    }
  }

  // Unmutes every conversation at once, regardless of its mutedUntil value.
  @Override
  public void clearMuteds() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearMuteds.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearMuteds.release(_stmt);
    }
  }

  // Empties the Conversation table in one transaction. Any LiveData read observing Conversation is
  // invalidated and recomputes to an empty or null result.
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

  // Returns LiveData holding every conversation not flagged as deleted, joined with its contact.
  // The list is rebuilt whenever Conversation or contact changes.
  @Override
  public LiveData<List<Conversation>> getAllConversations() {
    // LEFT JOIN keeps a conversation whose ContactID matches no contact.UserID; for that row
    // PhotoURL and VisibleName read as null. These two values come from contact, not from
    // Conversation's own columns. CreateDate is not selected, so it is not assigned on these
    // items.
    final String _sql = "SELECT conversation.isMuted, conversation.mutedUntil, conversation.isPinned, conversation.ringTonePath, conversation.pinDate, conversation.isDeleted, conversation.clearDate, conversation.Status, conversation.ContactID, conversation.ConversationID, contact.PhotoURL, contact.VisibleName FROM Conversation LEFT JOIN contact ON conversation.ContactID = contact.UserID WHERE isDeleted=0";
    // The statement has no arguments. It stays alive as long as the LiveData does and is released
    // in finalize below, not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute on the database's query executor, off the main thread. It
    // runs once when the LiveData becomes active and again after each invalidate call.
    return new ComputableLiveData<List<Conversation>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Conversation> compute() {
        // The observer is created on the first compute and kept in this field. The tracker holds
        // it only weakly, so this field is what keeps it registered while the LiveData exists.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Conversation", "contact") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // A change to either table marks the data stale and schedules another compute, which
              // reruns the whole query.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // getColumnIndexOrThrow looks up each column by name once per query and throws
          // IllegalArgumentException if the SELECT lacks it. Every name here must therefore appear
          // in the column list above.
          final int _cursorIndexOfClearDate = _cursor.getColumnIndexOrThrow("clearDate");
          final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("isDeleted");
          final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("isPinned");
          final int _cursorIndexOfRingTonePath = _cursor.getColumnIndexOrThrow("ringTonePath");
          final int _cursorIndexOfPinDate = _cursor.getColumnIndexOrThrow("pinDate");
          final int _cursorIndexOfIsMuted = _cursor.getColumnIndexOrThrow("isMuted");
          final int _cursorIndexOfMutedUntil = _cursor.getColumnIndexOrThrow("mutedUntil");
          final int _cursorIndexOfContactID = _cursor.getColumnIndexOrThrow("ContactID");
          final int _cursorIndexOfConversationID = _cursor.getColumnIndexOrThrow("ConversationID");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("Status");
          final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
          final int _cursorIndexOfVisibleName = _cursor.getColumnIndexOrThrow("VisibleName");
          // Presizing with the row count avoids growing the list while the loop fills it.
          final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Conversation _item;
            _item = new Conversation();
            final boolean _tmpIsMuted;
            final int _tmp;
            // Any nonzero stored value maps to true, matching the 1 or 0 written on insert.
            _tmp = _cursor.getInt(_cursorIndexOfIsMuted);
            _tmpIsMuted = _tmp != 0;
            _item.isMuted = _tmpIsMuted;
            final Date _tmpMutedUntil;
            final Long _tmp_1;
            // A NULL timestamp is kept as null instead of being read with getLong, so NULL and a
            // stored 0 stay distinct when DateConverter.toDate receives the value.
            if (_cursor.isNull(_cursorIndexOfMutedUntil)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfMutedUntil);
            }
            _tmpMutedUntil = DateConverter.toDate(_tmp_1);
            _item.mutedUntil = _tmpMutedUntil;
            final boolean _tmpIsPinned;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
            _tmpIsPinned = _tmp_2 != 0;
            _item.isPinned = _tmpIsPinned;
            final String _tmpRingTonePath;
            // Text columns are read as they are; a NULL column yields null.
            _tmpRingTonePath = _cursor.getString(_cursorIndexOfRingTonePath);
            _item.ringTonePath = _tmpRingTonePath;
            final Date _tmpPinDate;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfPinDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfPinDate);
            }
            _tmpPinDate = DateConverter.toDate(_tmp_3);
            _item.pinDate = _tmpPinDate;
            final boolean _tmpIsDeleted;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_4 != 0;
            _item.isDeleted = _tmpIsDeleted;
            final Date _tmpClearDate;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfClearDate)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfClearDate);
            }
            _tmpClearDate = DateConverter.toDate(_tmp_5);
            _item.clearDate = _tmpClearDate;
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.Status = _tmpStatus;
            final String _tmpContactID;
            _tmpContactID = _cursor.getString(_cursorIndexOfContactID);
            _item.ContactID = _tmpContactID;
            final String _tmpConversationID;
            _tmpConversationID = _cursor.getString(_cursorIndexOfConversationID);
            _item.ConversationID = _tmpConversationID;
            final String _tmpPhotoURL;
            _tmpPhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
            _item.PhotoURL = _tmpPhotoURL;
            final String _tmpVisibleName;
            _tmpVisibleName = _cursor.getString(_cursorIndexOfVisibleName);
            _item.VisibleName = _tmpVisibleName;
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path. The statement is not released here because compute
          // may run again after an invalidation.
          _cursor.close();
        }
      }

      // Returns the pooled query statement once this ComputableLiveData is garbage collected,
      // since no single compute call owns it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Works like getAllConversations but for one ConversationID and without an isDeleted filter, so
  // a flagged conversation is still emitted. The LiveData value is null when no row matches.
  @Override
  public LiveData<Conversation> getConversationWithInfo(final String conversationId) {
    // As in getAllConversations, PhotoURL and VisibleName come from the joined contact row and
    // CreateDate is not selected.
    final String _sql = "SELECT conversation.isMuted, conversation.mutedUntil, conversation.isPinned, conversation.pinDate, conversation.ringTonePath, isDeleted, conversation.clearDate, conversation.Status, conversation.ContactID, conversation.ConversationID, contact.PhotoURL, contact.VisibleName FROM Conversation LEFT JOIN contact ON conversation.ContactID = contact.UserID WHERE ConversationID = ?";
    // The argument is bound once here, before the LiveData exists, and every recompute reuses that
    // binding.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    return new ComputableLiveData<Conversation>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Conversation compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Conversation", "contact") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfClearDate = _cursor.getColumnIndexOrThrow("clearDate");
          final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("isDeleted");
          final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("isPinned");
          final int _cursorIndexOfRingTonePath = _cursor.getColumnIndexOrThrow("ringTonePath");
          final int _cursorIndexOfPinDate = _cursor.getColumnIndexOrThrow("pinDate");
          final int _cursorIndexOfIsMuted = _cursor.getColumnIndexOrThrow("isMuted");
          final int _cursorIndexOfMutedUntil = _cursor.getColumnIndexOrThrow("mutedUntil");
          final int _cursorIndexOfContactID = _cursor.getColumnIndexOrThrow("ContactID");
          final int _cursorIndexOfConversationID = _cursor.getColumnIndexOrThrow("ConversationID");
          final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("Status");
          final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
          final int _cursorIndexOfVisibleName = _cursor.getColumnIndexOrThrow("VisibleName");
          final Conversation _result;
          // Only the first row is mapped; any further matching rows are ignored.
          if(_cursor.moveToFirst()) {
            _result = new Conversation();
            final boolean _tmpIsMuted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsMuted);
            _tmpIsMuted = _tmp != 0;
            _result.isMuted = _tmpIsMuted;
            final Date _tmpMutedUntil;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfMutedUntil)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfMutedUntil);
            }
            _tmpMutedUntil = DateConverter.toDate(_tmp_1);
            _result.mutedUntil = _tmpMutedUntil;
            final boolean _tmpIsPinned;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
            _tmpIsPinned = _tmp_2 != 0;
            _result.isPinned = _tmpIsPinned;
            final Date _tmpPinDate;
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfPinDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfPinDate);
            }
            _tmpPinDate = DateConverter.toDate(_tmp_3);
            _result.pinDate = _tmpPinDate;
            final String _tmpRingTonePath;
            _tmpRingTonePath = _cursor.getString(_cursorIndexOfRingTonePath);
            _result.ringTonePath = _tmpRingTonePath;
            final boolean _tmpIsDeleted;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsDeleted);
            _tmpIsDeleted = _tmp_4 != 0;
            _result.isDeleted = _tmpIsDeleted;
            final Date _tmpClearDate;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfClearDate)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfClearDate);
            }
            _tmpClearDate = DateConverter.toDate(_tmp_5);
            _result.clearDate = _tmpClearDate;
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _result.Status = _tmpStatus;
            final String _tmpContactID;
            _tmpContactID = _cursor.getString(_cursorIndexOfContactID);
            _result.ContactID = _tmpContactID;
            final String _tmpConversationID;
            _tmpConversationID = _cursor.getString(_cursorIndexOfConversationID);
            _result.ConversationID = _tmpConversationID;
            final String _tmpPhotoURL;
            _tmpPhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
            _result.PhotoURL = _tmpPhotoURL;
            final String _tmpVisibleName;
            _tmpVisibleName = _cursor.getString(_cursorIndexOfVisibleName);
            _result.VisibleName = _tmpVisibleName;
          } else {
            // No matching row gives null, which the LiveData then emits as its value.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Watches the isWriting flag of the ContactWriting row whose ContactID equals the given
  // conversationId. Only changes to the ContactWriting table trigger a recompute.
  @Override
  public LiveData<Boolean> getConversationWriting(final String conversationId) {
    final String _sql = "SELECT isWriting FROM ContactWriting WHERE ContactID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    return new ComputableLiveData<Boolean>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Boolean compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("ContactWriting") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Boolean _result;
          // Column 0 is isWriting, the only selected column. Cases: no row gives null, a NULL
          // isWriting gives null, 0 gives false, and any other value gives true.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp == null ? null : _tmp != 0;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Watches the typing state of a group through its GroupContactWriting row. Only changes to that
  // table trigger a recompute.
  @Override
  public LiveData<GroupContactWriting> getGroupConversationWriting(final String groupId) {
    final String _sql = "SELECT * FROM GroupContactWriting WHERE GroupID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupId);
    }
    return new ComputableLiveData<GroupContactWriting>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected GroupContactWriting compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("GroupContactWriting") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("GroupID");
          final int _cursorIndexOfContactID = _cursor.getColumnIndexOrThrow("ContactID");
          final int _cursorIndexOfIsWriting = _cursor.getColumnIndexOrThrow("isWriting");
          final GroupContactWriting _result;
          // Only the first matching row is mapped. With several rows for the same group and no
          // ORDER BY, SQLite decides which row comes first.
          if(_cursor.moveToFirst()) {
            final String _tmpGroupID;
            _tmpGroupID = _cursor.getString(_cursorIndexOfGroupID);
            final String _tmpContactID;
            _tmpContactID = _cursor.getString(_cursorIndexOfContactID);
            final boolean _tmpIsWriting;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsWriting);
            _tmpIsWriting = _tmp != 0;
            // GroupContactWriting is built through its three-argument constructor, in the same
            // GroupID, ContactID, isWriting order the insertion adapter binds.
            _result = new GroupContactWriting(_tmpGroupID, _tmpContactID, _tmpIsWriting);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Runs once on the calling thread, so Room's main-thread check applies. Unlike
  // getConversationWithInfo, this method matches on ContactID, reads PhotoURL and VisibleName from
  // Conversation's own columns, and fills CreateDate. It returns the first matching row or null.
  @Override
  public Conversation getConversation(final String contactId) {
    final String _sql = "SELECT * FROM conversation WHERE ContactID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contactId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contactId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfClearDate = _cursor.getColumnIndexOrThrow("clearDate");
      final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("isDeleted");
      final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("isPinned");
      final int _cursorIndexOfRingTonePath = _cursor.getColumnIndexOrThrow("ringTonePath");
      final int _cursorIndexOfPinDate = _cursor.getColumnIndexOrThrow("pinDate");
      final int _cursorIndexOfIsMuted = _cursor.getColumnIndexOrThrow("isMuted");
      final int _cursorIndexOfMutedUntil = _cursor.getColumnIndexOrThrow("mutedUntil");
      final int _cursorIndexOfContactID = _cursor.getColumnIndexOrThrow("ContactID");
      final int _cursorIndexOfConversationID = _cursor.getColumnIndexOrThrow("ConversationID");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("Status");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfVisibleName = _cursor.getColumnIndexOrThrow("VisibleName");
      final Conversation _result;
      // moveToFirst fails on an empty cursor, which selects the null result below instead of
      // building an object.
      if(_cursor.moveToFirst()) {
        _result = new Conversation();
        final Date _tmpClearDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfClearDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfClearDate);
        }
        _tmpClearDate = DateConverter.toDate(_tmp);
        _result.clearDate = _tmpClearDate;
        final boolean _tmpIsDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_1 != 0;
        _result.isDeleted = _tmpIsDeleted;
        final boolean _tmpIsPinned;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
        _tmpIsPinned = _tmp_2 != 0;
        _result.isPinned = _tmpIsPinned;
        final String _tmpRingTonePath;
        _tmpRingTonePath = _cursor.getString(_cursorIndexOfRingTonePath);
        _result.ringTonePath = _tmpRingTonePath;
        final Date _tmpPinDate;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPinDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfPinDate);
        }
        _tmpPinDate = DateConverter.toDate(_tmp_3);
        _result.pinDate = _tmpPinDate;
        final boolean _tmpIsMuted;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsMuted);
        _tmpIsMuted = _tmp_4 != 0;
        _result.isMuted = _tmpIsMuted;
        final Date _tmpMutedUntil;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfMutedUntil)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfMutedUntil);
        }
        _tmpMutedUntil = DateConverter.toDate(_tmp_5);
        _result.mutedUntil = _tmpMutedUntil;
        final String _tmpContactID;
        _tmpContactID = _cursor.getString(_cursorIndexOfContactID);
        _result.ContactID = _tmpContactID;
        final String _tmpConversationID;
        _tmpConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _result.ConversationID = _tmpConversationID;
        final Date _tmpCreateDate;
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _tmpCreateDate = DateConverter.toDate(_tmp_6);
        _result.CreateDate = _tmpCreateDate;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.Status = _tmpStatus;
        final String _tmpPhotoURL;
        _tmpPhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _result.PhotoURL = _tmpPhotoURL;
        final String _tmpVisibleName;
        _tmpVisibleName = _cursor.getString(_cursorIndexOfVisibleName);
        _result.VisibleName = _tmpVisibleName;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the statement are released here, because this statement serves only
      // this one call.
      _cursor.close();
      _statement.release();
    }
  }

  // Same mapping as getConversation, but matches on ConversationID. It runs synchronously and
  // returns null when no row matches; deleted rows are included.
  @Override
  public Conversation getConversationWithID(final String conversationId) {
    final String _sql = "SELECT * FROM conversation WHERE ConversationID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfClearDate = _cursor.getColumnIndexOrThrow("clearDate");
      final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("isDeleted");
      final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("isPinned");
      final int _cursorIndexOfRingTonePath = _cursor.getColumnIndexOrThrow("ringTonePath");
      final int _cursorIndexOfPinDate = _cursor.getColumnIndexOrThrow("pinDate");
      final int _cursorIndexOfIsMuted = _cursor.getColumnIndexOrThrow("isMuted");
      final int _cursorIndexOfMutedUntil = _cursor.getColumnIndexOrThrow("mutedUntil");
      final int _cursorIndexOfContactID = _cursor.getColumnIndexOrThrow("ContactID");
      final int _cursorIndexOfConversationID = _cursor.getColumnIndexOrThrow("ConversationID");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("Status");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfVisibleName = _cursor.getColumnIndexOrThrow("VisibleName");
      final Conversation _result;
      if(_cursor.moveToFirst()) {
        _result = new Conversation();
        final Date _tmpClearDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfClearDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfClearDate);
        }
        _tmpClearDate = DateConverter.toDate(_tmp);
        _result.clearDate = _tmpClearDate;
        final boolean _tmpIsDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_1 != 0;
        _result.isDeleted = _tmpIsDeleted;
        final boolean _tmpIsPinned;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
        _tmpIsPinned = _tmp_2 != 0;
        _result.isPinned = _tmpIsPinned;
        final String _tmpRingTonePath;
        _tmpRingTonePath = _cursor.getString(_cursorIndexOfRingTonePath);
        _result.ringTonePath = _tmpRingTonePath;
        final Date _tmpPinDate;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPinDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfPinDate);
        }
        _tmpPinDate = DateConverter.toDate(_tmp_3);
        _result.pinDate = _tmpPinDate;
        final boolean _tmpIsMuted;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsMuted);
        _tmpIsMuted = _tmp_4 != 0;
        _result.isMuted = _tmpIsMuted;
        final Date _tmpMutedUntil;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfMutedUntil)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfMutedUntil);
        }
        _tmpMutedUntil = DateConverter.toDate(_tmp_5);
        _result.mutedUntil = _tmpMutedUntil;
        final String _tmpContactID;
        _tmpContactID = _cursor.getString(_cursorIndexOfContactID);
        _result.ContactID = _tmpContactID;
        final String _tmpConversationID;
        _tmpConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _result.ConversationID = _tmpConversationID;
        final Date _tmpCreateDate;
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _tmpCreateDate = DateConverter.toDate(_tmp_6);
        _result.CreateDate = _tmpCreateDate;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.Status = _tmpStatus;
        final String _tmpPhotoURL;
        _tmpPhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _result.PhotoURL = _tmpPhotoURL;
        final String _tmpVisibleName;
        _tmpVisibleName = _cursor.getString(_cursorIndexOfVisibleName);
        _result.VisibleName = _tmpVisibleName;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns false both when the row has isPinned 0 and when no row has that id, so the result
  // alone cannot tell these cases apart.
  @Override
  public boolean isPinned(final String conversationId) {
    final String _sql = "SELECT isPinned FROM Conversation WHERE ConversationID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (conversationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, conversationId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        // Column 0 is the single selected column, isPinned, so no lookup by name is needed.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists pinned rows, including ones flagged as deleted. No ORDER BY is given, so the order is
  // whatever SQLite returns; each item carries its pinDate.
  @Override
  public List<Conversation> getPinnedConversations() {
    final String _sql = "SELECT * FROM Conversation WHERE isPinned=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfClearDate = _cursor.getColumnIndexOrThrow("clearDate");
      final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("isDeleted");
      final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("isPinned");
      final int _cursorIndexOfRingTonePath = _cursor.getColumnIndexOrThrow("ringTonePath");
      final int _cursorIndexOfPinDate = _cursor.getColumnIndexOrThrow("pinDate");
      final int _cursorIndexOfIsMuted = _cursor.getColumnIndexOrThrow("isMuted");
      final int _cursorIndexOfMutedUntil = _cursor.getColumnIndexOrThrow("mutedUntil");
      final int _cursorIndexOfContactID = _cursor.getColumnIndexOrThrow("ContactID");
      final int _cursorIndexOfConversationID = _cursor.getColumnIndexOrThrow("ConversationID");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("Status");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfVisibleName = _cursor.getColumnIndexOrThrow("VisibleName");
      // The list is presized from the cursor's row count; with no pinned rows the method returns
      // an empty list, not null.
      final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Conversation _item;
        _item = new Conversation();
        final Date _tmpClearDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfClearDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfClearDate);
        }
        _tmpClearDate = DateConverter.toDate(_tmp);
        _item.clearDate = _tmpClearDate;
        final boolean _tmpIsDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_1 != 0;
        _item.isDeleted = _tmpIsDeleted;
        final boolean _tmpIsPinned;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
        _tmpIsPinned = _tmp_2 != 0;
        _item.isPinned = _tmpIsPinned;
        final String _tmpRingTonePath;
        _tmpRingTonePath = _cursor.getString(_cursorIndexOfRingTonePath);
        _item.ringTonePath = _tmpRingTonePath;
        final Date _tmpPinDate;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPinDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfPinDate);
        }
        _tmpPinDate = DateConverter.toDate(_tmp_3);
        _item.pinDate = _tmpPinDate;
        final boolean _tmpIsMuted;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsMuted);
        _tmpIsMuted = _tmp_4 != 0;
        _item.isMuted = _tmpIsMuted;
        final Date _tmpMutedUntil;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfMutedUntil)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfMutedUntil);
        }
        _tmpMutedUntil = DateConverter.toDate(_tmp_5);
        _item.mutedUntil = _tmpMutedUntil;
        final String _tmpContactID;
        _tmpContactID = _cursor.getString(_cursorIndexOfContactID);
        _item.ContactID = _tmpContactID;
        final String _tmpConversationID;
        _tmpConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _item.ConversationID = _tmpConversationID;
        final Date _tmpCreateDate;
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _tmpCreateDate = DateConverter.toDate(_tmp_6);
        _item.CreateDate = _tmpCreateDate;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.Status = _tmpStatus;
        final String _tmpPhotoURL;
        _tmpPhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _item.PhotoURL = _tmpPhotoURL;
        final String _tmpVisibleName;
        _tmpVisibleName = _cursor.getString(_cursorIndexOfVisibleName);
        _item.VisibleName = _tmpVisibleName;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists every conversation whose ringTonePath holds a value. Rows set to NULL through
  // setRingtone(null, id) are excluded, and deleted rows are not filtered out.
  @Override
  public List<Conversation> getNotNullRingToneConversations() {
    final String _sql = "SELECT * FROM Conversation WHERE ringTonePath IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfClearDate = _cursor.getColumnIndexOrThrow("clearDate");
      final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("isDeleted");
      final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("isPinned");
      final int _cursorIndexOfRingTonePath = _cursor.getColumnIndexOrThrow("ringTonePath");
      final int _cursorIndexOfPinDate = _cursor.getColumnIndexOrThrow("pinDate");
      final int _cursorIndexOfIsMuted = _cursor.getColumnIndexOrThrow("isMuted");
      final int _cursorIndexOfMutedUntil = _cursor.getColumnIndexOrThrow("mutedUntil");
      final int _cursorIndexOfContactID = _cursor.getColumnIndexOrThrow("ContactID");
      final int _cursorIndexOfConversationID = _cursor.getColumnIndexOrThrow("ConversationID");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("Status");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfVisibleName = _cursor.getColumnIndexOrThrow("VisibleName");
      // Each row is mapped field by field in the same way as getPinnedConversations, including
      // CreateDate, because SELECT * returns every Conversation column.
      final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Conversation _item;
        _item = new Conversation();
        final Date _tmpClearDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfClearDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfClearDate);
        }
        _tmpClearDate = DateConverter.toDate(_tmp);
        _item.clearDate = _tmpClearDate;
        final boolean _tmpIsDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_1 != 0;
        _item.isDeleted = _tmpIsDeleted;
        final boolean _tmpIsPinned;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
        _tmpIsPinned = _tmp_2 != 0;
        _item.isPinned = _tmpIsPinned;
        final String _tmpRingTonePath;
        _tmpRingTonePath = _cursor.getString(_cursorIndexOfRingTonePath);
        _item.ringTonePath = _tmpRingTonePath;
        final Date _tmpPinDate;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPinDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfPinDate);
        }
        _tmpPinDate = DateConverter.toDate(_tmp_3);
        _item.pinDate = _tmpPinDate;
        final boolean _tmpIsMuted;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsMuted);
        _tmpIsMuted = _tmp_4 != 0;
        _item.isMuted = _tmpIsMuted;
        final Date _tmpMutedUntil;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfMutedUntil)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfMutedUntil);
        }
        _tmpMutedUntil = DateConverter.toDate(_tmp_5);
        _item.mutedUntil = _tmpMutedUntil;
        final String _tmpContactID;
        _tmpContactID = _cursor.getString(_cursorIndexOfContactID);
        _item.ContactID = _tmpContactID;
        final String _tmpConversationID;
        _tmpConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _item.ConversationID = _tmpConversationID;
        final Date _tmpCreateDate;
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _tmpCreateDate = DateConverter.toDate(_tmp_6);
        _item.CreateDate = _tmpCreateDate;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.Status = _tmpStatus;
        final String _tmpPhotoURL;
        _tmpPhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _item.PhotoURL = _tmpPhotoURL;
        final String _tmpVisibleName;
        _tmpVisibleName = _cursor.getString(_cursorIndexOfVisibleName);
        _item.VisibleName = _tmpVisibleName;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Selects rows by the isMuted flag alone. A row whose mutedUntil has already passed stays in
  // this list until updateMutedConversations or clearMuteds runs.
  @Override
  public List<Conversation> getMutedConversations() {
    final String _sql = "SELECT * FROM Conversation WHERE isMuted=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfClearDate = _cursor.getColumnIndexOrThrow("clearDate");
      final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("isDeleted");
      final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("isPinned");
      final int _cursorIndexOfRingTonePath = _cursor.getColumnIndexOrThrow("ringTonePath");
      final int _cursorIndexOfPinDate = _cursor.getColumnIndexOrThrow("pinDate");
      final int _cursorIndexOfIsMuted = _cursor.getColumnIndexOrThrow("isMuted");
      final int _cursorIndexOfMutedUntil = _cursor.getColumnIndexOrThrow("mutedUntil");
      final int _cursorIndexOfContactID = _cursor.getColumnIndexOrThrow("ContactID");
      final int _cursorIndexOfConversationID = _cursor.getColumnIndexOrThrow("ConversationID");
      final int _cursorIndexOfCreateDate = _cursor.getColumnIndexOrThrow("CreateDate");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("Status");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfVisibleName = _cursor.getColumnIndexOrThrow("VisibleName");
      // An empty table or no muted rows yields an empty list. The cursor and the statement are
      // both released in the finally block below.
      final List<Conversation> _result = new ArrayList<Conversation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Conversation _item;
        _item = new Conversation();
        final Date _tmpClearDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfClearDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfClearDate);
        }
        _tmpClearDate = DateConverter.toDate(_tmp);
        _item.clearDate = _tmpClearDate;
        final boolean _tmpIsDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted);
        _tmpIsDeleted = _tmp_1 != 0;
        _item.isDeleted = _tmpIsDeleted;
        final boolean _tmpIsPinned;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned);
        _tmpIsPinned = _tmp_2 != 0;
        _item.isPinned = _tmpIsPinned;
        final String _tmpRingTonePath;
        _tmpRingTonePath = _cursor.getString(_cursorIndexOfRingTonePath);
        _item.ringTonePath = _tmpRingTonePath;
        final Date _tmpPinDate;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPinDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfPinDate);
        }
        _tmpPinDate = DateConverter.toDate(_tmp_3);
        _item.pinDate = _tmpPinDate;
        final boolean _tmpIsMuted;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsMuted);
        _tmpIsMuted = _tmp_4 != 0;
        _item.isMuted = _tmpIsMuted;
        final Date _tmpMutedUntil;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfMutedUntil)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfMutedUntil);
        }
        _tmpMutedUntil = DateConverter.toDate(_tmp_5);
        _item.mutedUntil = _tmpMutedUntil;
        final String _tmpContactID;
        _tmpContactID = _cursor.getString(_cursorIndexOfContactID);
        _item.ContactID = _tmpContactID;
        final String _tmpConversationID;
        _tmpConversationID = _cursor.getString(_cursorIndexOfConversationID);
        _item.ConversationID = _tmpConversationID;
        final Date _tmpCreateDate;
        final Long _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCreateDate)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getLong(_cursorIndexOfCreateDate);
        }
        _tmpCreateDate = DateConverter.toDate(_tmp_6);
        _item.CreateDate = _tmpCreateDate;
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.Status = _tmpStatus;
        final String _tmpPhotoURL;
        _tmpPhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _item.PhotoURL = _tmpPhotoURL;
        final String _tmpVisibleName;
        _tmpVisibleName = _cursor.getString(_cursorIndexOfVisibleName);
        _item.VisibleName = _tmpVisibleName;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
