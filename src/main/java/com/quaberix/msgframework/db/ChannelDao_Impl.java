/*
 * Stores and reads channel records in a SQLite table named Channel through a Room database handle.
 * The constructor prepares two insert adapters that differ only in conflict handling, plus
 * reusable update and delete statements. Each write acquires its statement, binds arguments by
 * position, runs inside a transaction and releases the statement in a finally block. Each read
 * runs a query, walks the cursor and maps every column into a Channel, converting dates through
 * DateConverter, the admin list through ListConverter and integer flags into booleans. Two reads
 * return LiveData that re-run their query whenever the Channel table changes.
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
import com.quaberix.msgframework.db.converters.ListConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChannelDao_Impl implements ChannelDao {
  // Database handle shared by every statement and query here; it also supplies the transactions,
  // the background query executor and the invalidation tracker used by the LiveData reads.
  private final RoomDatabase __db;

  // Insert adapter for insertChannel; on a constraint conflict SQLite's OR REPLACE deletes the
  // clashing row and writes all fourteen columns from the new value, so local state such as pins,
  // mutes and ringtone is overwritten too.
  private final EntityInsertionAdapter __insertionAdapterOfChannel;

  // Insert adapter for insertChannelFail; same columns and binding as the adapter above, but OR
  // FAIL makes a constraint conflict throw instead of replacing the existing row.
  private final EntityInsertionAdapter __insertionAdapterOfChannel_1;

  // Reusable statement behind updateChannel; like every statement field below it, each use is
  // paired with acquire and release, and the release happens in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfUpdateChannel;

  private final SharedSQLiteStatement __preparedStmtOfSetClearDate;

  private final SharedSQLiteStatement __preparedStmtOfSetDeleted;

  private final SharedSQLiteStatement __preparedStmtOfSetPinned;

  // Statement for clearPins; it has no WHERE clause, so it touches every row.
  private final SharedSQLiteStatement __preparedStmtOfClearPins;

  private final SharedSQLiteStatement __preparedStmtOfSetMuted;

  private final SharedSQLiteStatement __preparedStmtOfSetRingtone;

  // Statement for updateMutedChannels, the only update here filtered by a date comparison rather
  // than by ChannelID.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMutedChannels;

  private final SharedSQLiteStatement __preparedStmtOfClearMuteds;

  // Statement for deleteAll, which removes rows outright rather than flagging them.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Builds every adapter and statement against the same database handle; the SQL in each
  // createQuery is compiled when its statement is first acquired, not here.
  public ChannelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChannel = new EntityInsertionAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the parameter order, and bind below must fill positions 1 to 14 in
        // exactly this order; adding a column means changing both the query text and the bind
        // positions.
        return "INSERT OR REPLACE INTO `Channel`(`clearDate`,`isDeleted`,`isPinned`,`ringTonePath`,`pinDate`,`isMuted`,`mutedUntil`,`ChannelID`,`ChannelName`,`PhotoURL`,`ChannelDescription`,`Admins`,`ParticipantCount`,`isActive`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel value) {
        // clearDate goes through DateConverter to a Long timestamp; when the converter yields
        // null, the column is bound as NULL rather than as a number.
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.clearDate);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        final int _tmp_1;
        // SQLite has no boolean type, so flags are stored as integers: true binds 1 and false
        // binds 0.
        _tmp_1 = value.isDeleted ? 1 : 0;
        stmt.bindLong(2, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isPinned ? 1 : 0;
        stmt.bindLong(3, _tmp_2);
        // Text columns bind NULL for a null field, because binding a Java null string directly is
        // not accepted by the statement.
        if (value.ringTonePath == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.ringTonePath);
        }
        final Long _tmp_3;
        // pinDate and mutedUntil (below) follow the same Date-to-Long conversion as clearDate,
        // with NULL for a null result.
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
        // ChannelID is bound like any other text column; a null ID is stored as NULL rather than
        // rejected here.
        if (value.ChannelID == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.ChannelID);
        }
        if (value.ChannelName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.ChannelName);
        }
        if (value.PhotoURL == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.PhotoURL);
        }
        if (value.ChannelDescription == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.ChannelDescription);
        }
        final String _tmp_6;
        // The Admins list is flattened into one text value by ListConverter.fromList; reads
        // reverse it with ListConverter.fromString.
        _tmp_6 = ListConverter.fromList(value.Admins);
        if (_tmp_6 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_6);
        }
        // ParticipantCount is a primitive int, so this column is always written as a number and
        // never as NULL.
        stmt.bindLong(13, value.ParticipantCount);
        // isActive is a Boolean wrapper with three states: null binds NULL, true binds 1 and false
        // binds 0. NULL matters because getAllChannels filters on isActive=1, so a channel
        // inserted with a null isActive never appears there.
        final Integer _tmp_7;
        if (value.isActive == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = value.isActive ? 1 : 0;
        }
        if (_tmp_7 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_7);
        }
      }
    };
    this.__insertionAdapterOfChannel_1 = new EntityInsertionAdapter<Channel>(__db) {
      @Override
      public String createQuery() {
        // Same statement as the replacing adapter apart from the conflict clause, so the bind
        // method below must stay in step with the one above.
        return "INSERT OR FAIL INTO `Channel`(`clearDate`,`isDeleted`,`isPinned`,`ringTonePath`,`pinDate`,`isMuted`,`mutedUntil`,`ChannelID`,`ChannelName`,`PhotoURL`,`ChannelDescription`,`Admins`,`ParticipantCount`,`isActive`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Channel value) {
        final Long _tmp;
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
        if (value.ChannelID == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.ChannelID);
        }
        if (value.ChannelName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.ChannelName);
        }
        if (value.PhotoURL == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.PhotoURL);
        }
        if (value.ChannelDescription == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.ChannelDescription);
        }
        final String _tmp_6;
        _tmp_6 = ListConverter.fromList(value.Admins);
        if (_tmp_6 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_6);
        }
        stmt.bindLong(13, value.ParticipantCount);
        final Integer _tmp_7;
        if (value.isActive == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = value.isActive ? 1 : 0;
        }
        if (_tmp_7 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_7);
        }
      }
    };
    this.__preparedStmtOfUpdateChannel = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Updates only the descriptive columns and leaves clearDate, isDeleted, pin, mute and
        // ringtone state untouched, unlike insertChannel, whose REPLACE rewrites all fourteen
        // columns.
        final String _query = "UPDATE Channel SET ChannelName = ?, PhotoURL = ?, ChannelDescription = ?, Admins = ?, ParticipantCount = ?, isActive = ? WHERE ChannelID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetClearDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets one column of one row; the row is chosen by ChannelID in the last parameter.
        final String _query = "UPDATE Channel SET clearDate = ? WHERE ChannelID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Channel SET isDeleted = ? WHERE ChannelID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetPinned = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Pinning sets the flag to 1 and stores the supplied date in a single statement, so the
        // flag and the date are written together.
        final String _query = "UPDATE Channel SET isPinned=1, pinDate = ? WHERE ChannelID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearPins = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears the flag on every row but leaves pinDate in place, so a stale date can remain on
        // an unpinned channel.
        final String _query = "UPDATE Channel SET isPinned=0";
        return _query;
      }
    };
    this.__preparedStmtOfSetMuted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Muting sets the flag to 1 and records the end time in the same statement.
        final String _query = "UPDATE Channel SET isMuted=1, mutedUntil = ? WHERE ChannelID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetRingtone = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Channel SET ringTonePath = ? WHERE ChannelID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMutedChannels = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite column names are case-insensitive, so MutedUntil matches the mutedUntil column.
        // The comparison is strict: with mutedUntil 1000 and an argument of 2000 the flag is
        // cleared, but with an argument of 1000 it is not. A NULL mutedUntil compares as unknown,
        // so such rows keep isMuted=1. mutedUntil itself is never cleared.
        final String _query = "UPDATE Channel SET isMuted=0 WHERE MutedUntil < ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearMuteds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unmutes every row without a WHERE clause; mutedUntil values are left as they are.
        final String _query = "UPDATE Channel SET isMuted=0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every channel row; the LiveData reads are then invalidated and re-run against an
        // empty table.
        final String _query = "DELETE FROM Channel";
        return _query;
      }
    };
  }

  // The insert runs in its own transaction; if it throws, setTransactionSuccessful is skipped and
  // endTransaction rolls back, so the exception reaches the caller with nothing written.
  @Override
  public void insertChannel(final Channel channel) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannel.insert(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // With OR FAIL, inserting a Channel that conflicts with an existing row throws a constraint
  // exception out of this method, and the existing row stays unchanged.
  @Override
  public void insertChannelFail(final Channel channel) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfChannel_1.insert(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // admins is written as given, without passing through ListConverter, while every read decodes
  // this column with ListConverter.fromString; callers therefore supply text already in that
  // encoding.
  @Override
  public void updateChannel(final String channelID, final String channelName, final String photoUrl,
      final String channelDescription, final String admins, final int participantCount,
      final boolean isActive) {
    // The statement is acquired before the transaction opens and released after it ends, both in
    // the finally block, so it goes back even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChannel.acquire();
    __db.beginTransaction();
    try {
      // Positions follow the SQL text: 1 to 6 are the SET values in order, and 7 is the ChannelID
      // in the WHERE clause.
      int _argIndex = 1;
      if (channelName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, channelName);
      }
      _argIndex = 2;
      if (photoUrl == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, photoUrl);
      }
      _argIndex = 3;
      if (channelDescription == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, channelDescription);
      }
      _argIndex = 4;
      if (admins == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, admins);
      }
      _argIndex = 5;
      _stmt.bindLong(_argIndex, participantCount);
      _argIndex = 6;
      final int _tmp;
      // isActive is a primitive here, so this path always writes 1 or 0 and can never restore a
      // NULL state.
      _tmp = isActive ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 7;
      // A null channelID binds NULL, and ChannelID = NULL is never true in SQL, so the update then
      // matches no rows.
      if (channelID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, channelID);
      }
      // The affected-row count is discarded, so updating a channel that does not exist is a silent
      // no-op rather than an insert or an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateChannel.release(_stmt);
    }
  }

  // A null date goes through DateConverter and, if that yields null, stores NULL in clearDate for
  // that channel.
  @Override
  public void setClearDate(final Date date, final String ChannelID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetClearDate.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final Long _tmp;
      _tmp = DateConverter.toTimestamp(date);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 2;
      if (ChannelID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, ChannelID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetClearDate.release(_stmt);
    }
  }

  // Only flips the flag and keeps the row. Flagged rows drop out of getAllChannels and
  // getAllChannelsNotLive, which filter on isDeleted=0, but getChannel, getPinnedChannels,
  // getMutedChannels and getNotNullRingToneChannels still return them.
  @Override
  public void setDeleted(final boolean isDeleted, final String ChannelID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetDeleted.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = isDeleted ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (ChannelID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, ChannelID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetDeleted.release(_stmt);
    }
  }

  // Passing a null pinDate still sets isPinned to 1, with a NULL date.
  @Override
  public void setPinned(final Date pinDate, final String ChannelID) {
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
      if (ChannelID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, ChannelID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetPinned.release(_stmt);
    }
  }

  // No parameters to bind; the acquire, execute and release sequence is the same as for the other
  // statements.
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

  // Sets isMuted to 1 even when MutedUntil is null; such a row is not unmuted by
  // updateMutedChannels, because its NULL date never compares as smaller.
  @Override
  public void setMuted(final Date MutedUntil, final String ChannelID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMuted.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final Long _tmp;
      _tmp = DateConverter.toTimestamp(MutedUntil);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 2;
      if (ChannelID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, ChannelID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMuted.release(_stmt);
    }
  }

  // A null path stores NULL, which removes the channel from getNotNullRingToneChannels.
  @Override
  public void setRingtone(final String ringTonePath, final String ChannelID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetRingtone.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (ringTonePath == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, ringTonePath);
      }
      _argIndex = 2;
      if (ChannelID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, ChannelID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetRingtone.release(_stmt);
    }
  }

  // Unmutes every channel whose mutedUntil is strictly before the given date, for example every
  // end time earlier than the current time when the current time is passed. A null date binds
  // NULL, so the comparison never holds and nothing changes.
  @Override
  public void updateMutedChannels(final Date date) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMutedChannels.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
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
      __preparedStmtOfUpdateMutedChannels.release(_stmt);
    }
  }

  // Unlike updateMutedChannels, this ignores mutedUntil and clears the flag on all rows.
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

  // Removes all rows, including those only flagged by setDeleted.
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

  // The query object is acquired once per call and reused for every recompute, so it is released
  // in finalize rather than after each query. Rows need both isDeleted=0 and isActive=1; a NULL
  // isActive fails that test.
  @Override
  public LiveData<List<Channel>> getAllChannels() {
    final String _sql = "SELECT * FROM Channel WHERE isDeleted=0 AND isActive=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs on the database's query executor, so the cursor work happens off the calling
    // thread and results arrive through the LiveData.
    return new ComputableLiveData<List<Channel>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Channel> compute() {
        // The observer is registered lazily on the first compute and only once. It is added as a
        // weak observer, so the tracker does not keep this LiveData alive, and any write to the
        // Channel table, including the writes in this class, calls invalidate to schedule a fresh
        // compute.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Channel") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up by name once per cursor, so the order of columns in
          // SELECT * does not matter; a missing column throws instead of reading the wrong index.
          final int _cursorIndexOfClearDate = _cursor.getColumnIndexOrThrow("clearDate");
          final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("isDeleted");
          final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("isPinned");
          final int _cursorIndexOfRingTonePath = _cursor.getColumnIndexOrThrow("ringTonePath");
          final int _cursorIndexOfPinDate = _cursor.getColumnIndexOrThrow("pinDate");
          final int _cursorIndexOfIsMuted = _cursor.getColumnIndexOrThrow("isMuted");
          final int _cursorIndexOfMutedUntil = _cursor.getColumnIndexOrThrow("mutedUntil");
          final int _cursorIndexOfChannelID = _cursor.getColumnIndexOrThrow("ChannelID");
          final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("ChannelName");
          final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
          final int _cursorIndexOfChannelDescription = _cursor.getColumnIndexOrThrow("ChannelDescription");
          final int _cursorIndexOfAdmins = _cursor.getColumnIndexOrThrow("Admins");
          final int _cursorIndexOfParticipantCount = _cursor.getColumnIndexOrThrow("ParticipantCount");
          final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
          // The row count is only a capacity hint; an empty cursor yields an empty list, not null.
          final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Channel _item;
            _item = new Channel();
            final Date _tmpClearDate;
            final Long _tmp;
            // isNull is checked before getLong so that a NULL timestamp reaches DateConverter as
            // null rather than as a number.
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
            // Any nonzero value reads as true, so a stored 2 becomes true as well as 1.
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
            final String _tmpChannelID;
            _tmpChannelID = _cursor.getString(_cursorIndexOfChannelID);
            _item.ChannelID = _tmpChannelID;
            final String _tmpChannelName;
            _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
            _item.ChannelName = _tmpChannelName;
            final String _tmpPhotoURL;
            _tmpPhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
            _item.PhotoURL = _tmpPhotoURL;
            final String _tmpChannelDescription;
            _tmpChannelDescription = _cursor.getString(_cursorIndexOfChannelDescription);
            _item.ChannelDescription = _tmpChannelDescription;
            final List<String> _tmpAdmins;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfAdmins);
            // The stored text is turned back into a list by ListConverter.fromString, the inverse
            // of the fromList used on insert.
            _tmpAdmins = ListConverter.fromString(_tmp_6);
            _item.Admins = _tmpAdmins;
            final int _tmpParticipantCount;
            _tmpParticipantCount = _cursor.getInt(_cursorIndexOfParticipantCount);
            _item.ParticipantCount = _tmpParticipantCount;
            final Boolean _tmpIsActive;
            final Integer _tmp_7;
            // isActive keeps its three states on read (NULL becomes null, 0 false, other values
            // true); under this query's isActive=1 filter every row read here comes back as true.
            if (_cursor.isNull(_cursorIndexOfIsActive)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsActive);
            }
            if (_tmp_7 == null) {
              _tmpIsActive = null;
            } else {
              _tmpIsActive = _tmp_7 != 0;
            }
            _item.isActive = _tmpIsActive;
            _result.add(_item);
          }
          // A fresh list is built on every compute, so observers receive a new object after each
          // change to the table.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared query only when this LiveData source is garbage-collected, because
      // every compute reuses the same statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Same filter and mapping as getAllChannels, but it runs once on the caller's thread and
  // releases the query in its own finally block.
  @Override
  public List<Channel> getAllChannelsNotLive() {
    final String _sql = "SELECT * FROM Channel WHERE isDeleted=0 AND isActive=1";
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
      final int _cursorIndexOfChannelID = _cursor.getColumnIndexOrThrow("ChannelID");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("ChannelName");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfChannelDescription = _cursor.getColumnIndexOrThrow("ChannelDescription");
      final int _cursorIndexOfAdmins = _cursor.getColumnIndexOrThrow("Admins");
      final int _cursorIndexOfParticipantCount = _cursor.getColumnIndexOrThrow("ParticipantCount");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      // Each cursor row becomes one Channel, with the same column conversions as the live version.
      while(_cursor.moveToNext()) {
        final Channel _item;
        _item = new Channel();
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
        final String _tmpChannelID;
        _tmpChannelID = _cursor.getString(_cursorIndexOfChannelID);
        _item.ChannelID = _tmpChannelID;
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        _item.ChannelName = _tmpChannelName;
        final String _tmpPhotoURL;
        _tmpPhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _item.PhotoURL = _tmpPhotoURL;
        final String _tmpChannelDescription;
        _tmpChannelDescription = _cursor.getString(_cursorIndexOfChannelDescription);
        _item.ChannelDescription = _tmpChannelDescription;
        final List<String> _tmpAdmins;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAdmins);
        _tmpAdmins = ListConverter.fromString(_tmp_6);
        _item.Admins = _tmpAdmins;
        final int _tmpParticipantCount;
        _tmpParticipantCount = _cursor.getInt(_cursorIndexOfParticipantCount);
        _item.ParticipantCount = _tmpParticipantCount;
        final Boolean _tmpIsActive;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfIsActive)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfIsActive);
        }
        if (_tmp_7 == null) {
          _tmpIsActive = null;
        } else {
          _tmpIsActive = _tmp_7 != 0;
        }
        _item.isActive = _tmpIsActive;
        _result.add(_item);
      }
      // Returns an empty list when no active, undeleted channels exist.
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both happen even when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // The ID is bound once, before the LiveData is created, and that bound query is reused by every
  // recompute; a null ID binds NULL, which matches no row, so the LiveData delivers null.
  @Override
  public LiveData<Channel> getChannelLive(final String ChannelID) {
    final String _sql = "SELECT * FROM Channel WHERE ChannelID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ChannelID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ChannelID);
    }
    return new ComputableLiveData<Channel>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Channel compute() {
        // Same lazy, one-time weak observer as in getAllChannels, so a change to any Channel row
        // re-runs this single-row query, even when the change touched a different channel.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Channel") {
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
          final int _cursorIndexOfChannelID = _cursor.getColumnIndexOrThrow("ChannelID");
          final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("ChannelName");
          final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
          final int _cursorIndexOfChannelDescription = _cursor.getColumnIndexOrThrow("ChannelDescription");
          final int _cursorIndexOfAdmins = _cursor.getColumnIndexOrThrow("Admins");
          final int _cursorIndexOfParticipantCount = _cursor.getColumnIndexOrThrow("ParticipantCount");
          final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
          final Channel _result;
          // Only the first matching row is mapped. With no match, for example after deleteAll, the
          // LiveData delivers null, so observers must handle a null Channel.
          if(_cursor.moveToFirst()) {
            _result = new Channel();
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
            final String _tmpChannelID;
            _tmpChannelID = _cursor.getString(_cursorIndexOfChannelID);
            _result.ChannelID = _tmpChannelID;
            final String _tmpChannelName;
            _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
            _result.ChannelName = _tmpChannelName;
            final String _tmpPhotoURL;
            _tmpPhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
            _result.PhotoURL = _tmpPhotoURL;
            final String _tmpChannelDescription;
            _tmpChannelDescription = _cursor.getString(_cursorIndexOfChannelDescription);
            _result.ChannelDescription = _tmpChannelDescription;
            final List<String> _tmpAdmins;
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfAdmins);
            _tmpAdmins = ListConverter.fromString(_tmp_6);
            _result.Admins = _tmpAdmins;
            final int _tmpParticipantCount;
            _tmpParticipantCount = _cursor.getInt(_cursorIndexOfParticipantCount);
            _result.ParticipantCount = _tmpParticipantCount;
            final Boolean _tmpIsActive;
            final Integer _tmp_7;
            if (_cursor.isNull(_cursorIndexOfIsActive)) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _cursor.getInt(_cursorIndexOfIsActive);
            }
            if (_tmp_7 == null) {
              _tmpIsActive = null;
            } else {
              _tmpIsActive = _tmp_7 != 0;
            }
            _result.isActive = _tmpIsActive;
          } else {
            _result = null;
          }
          // This lookup has no isDeleted or isActive filter, so flagged or inactive channels are
          // still delivered.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Same deferred release as getAllChannels: the bound query lives as long as this LiveData
      // source.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  // Synchronous single-row lookup on the caller's thread; returns null when the ID is absent or
  // null, and, like getChannelLive, does not filter on isDeleted or isActive.
  @Override
  public Channel getChannel(final String ChannelID) {
    final String _sql = "SELECT * FROM Channel WHERE ChannelID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ChannelID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ChannelID);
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
      final int _cursorIndexOfChannelID = _cursor.getColumnIndexOrThrow("ChannelID");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("ChannelName");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfChannelDescription = _cursor.getColumnIndexOrThrow("ChannelDescription");
      final int _cursorIndexOfAdmins = _cursor.getColumnIndexOrThrow("Admins");
      final int _cursorIndexOfParticipantCount = _cursor.getColumnIndexOrThrow("ParticipantCount");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
      final Channel _result;
      // moveToFirst is false for an empty result, which leads to the null return below instead of
      // an empty Channel.
      if(_cursor.moveToFirst()) {
        _result = new Channel();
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
        final String _tmpChannelID;
        _tmpChannelID = _cursor.getString(_cursorIndexOfChannelID);
        _result.ChannelID = _tmpChannelID;
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        _result.ChannelName = _tmpChannelName;
        final String _tmpPhotoURL;
        _tmpPhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _result.PhotoURL = _tmpPhotoURL;
        final String _tmpChannelDescription;
        _tmpChannelDescription = _cursor.getString(_cursorIndexOfChannelDescription);
        _result.ChannelDescription = _tmpChannelDescription;
        final List<String> _tmpAdmins;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAdmins);
        _tmpAdmins = ListConverter.fromString(_tmp_6);
        _result.Admins = _tmpAdmins;
        final int _tmpParticipantCount;
        _tmpParticipantCount = _cursor.getInt(_cursorIndexOfParticipantCount);
        _result.ParticipantCount = _tmpParticipantCount;
        final Boolean _tmpIsActive;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfIsActive)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfIsActive);
        }
        if (_tmp_7 == null) {
          _tmpIsActive = null;
        } else {
          _tmpIsActive = _tmp_7 != 0;
        }
        _result.isActive = _tmpIsActive;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Selects one column, so the value is read at index 0 without a name lookup; the result is null
  // both when no row matches and when the stored name is NULL.
  @Override
  public String getChannelVisibleName(final String ChannelID) {
    final String _sql = "SELECT ChannelName FROM Channel WHERE ChannelID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ChannelID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ChannelID);
    }
    final Cursor _cursor = __db.query(_statement);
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

  // Reads only the isPinned column at index 0. An unknown ID, or a null one, returns false rather
  // than throwing, so "not pinned" and "no such channel" look the same to callers.
  @Override
  public boolean isPinned(final String ChannelID) {
    final String _sql = "SELECT isPinned FROM Channel WHERE ChannelID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ChannelID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ChannelID);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // Any nonzero stored value counts as pinned; 0 gives false.
        _result = _tmp == 0 ? false : true;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every pinned row, including deleted and inactive ones. The query has no ORDER BY, so
  // rows come back in whatever order SQLite yields them, not by pinDate.
  @Override
  public List<Channel> getPinnedChannels() {
    final String _sql = "SELECT * FROM Channel WHERE isPinned=1";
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
      final int _cursorIndexOfChannelID = _cursor.getColumnIndexOrThrow("ChannelID");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("ChannelName");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfChannelDescription = _cursor.getColumnIndexOrThrow("ChannelDescription");
      final int _cursorIndexOfAdmins = _cursor.getColumnIndexOrThrow("Admins");
      final int _cursorIndexOfParticipantCount = _cursor.getColumnIndexOrThrow("ParticipantCount");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
      // Empty list when nothing is pinned.
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Channel _item;
        _item = new Channel();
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
        final String _tmpChannelID;
        _tmpChannelID = _cursor.getString(_cursorIndexOfChannelID);
        _item.ChannelID = _tmpChannelID;
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        _item.ChannelName = _tmpChannelName;
        final String _tmpPhotoURL;
        _tmpPhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _item.PhotoURL = _tmpPhotoURL;
        final String _tmpChannelDescription;
        _tmpChannelDescription = _cursor.getString(_cursorIndexOfChannelDescription);
        _item.ChannelDescription = _tmpChannelDescription;
        final List<String> _tmpAdmins;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAdmins);
        _tmpAdmins = ListConverter.fromString(_tmp_6);
        _item.Admins = _tmpAdmins;
        final int _tmpParticipantCount;
        _tmpParticipantCount = _cursor.getInt(_cursorIndexOfParticipantCount);
        _item.ParticipantCount = _tmpParticipantCount;
        final Boolean _tmpIsActive;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfIsActive)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfIsActive);
        }
        if (_tmp_7 == null) {
          _tmpIsActive = null;
        } else {
          _tmpIsActive = _tmp_7 != 0;
        }
        _item.isActive = _tmpIsActive;
        _result.add(_item);
      }
      // The mapped rows keep their pinDate, so a caller can sort by it.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Selects rows whose ringTonePath is not NULL; an empty string is not NULL, so such a row is
  // still returned.
  @Override
  public List<Channel> getNotNullRingToneChannels() {
    final String _sql = "SELECT * FROM Channel WHERE ringTonePath IS NOT NULL";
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
      final int _cursorIndexOfChannelID = _cursor.getColumnIndexOrThrow("ChannelID");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("ChannelName");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfChannelDescription = _cursor.getColumnIndexOrThrow("ChannelDescription");
      final int _cursorIndexOfAdmins = _cursor.getColumnIndexOrThrow("Admins");
      final int _cursorIndexOfParticipantCount = _cursor.getColumnIndexOrThrow("ParticipantCount");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Channel _item;
        _item = new Channel();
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
        final String _tmpChannelID;
        _tmpChannelID = _cursor.getString(_cursorIndexOfChannelID);
        _item.ChannelID = _tmpChannelID;
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        _item.ChannelName = _tmpChannelName;
        final String _tmpPhotoURL;
        _tmpPhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _item.PhotoURL = _tmpPhotoURL;
        final String _tmpChannelDescription;
        _tmpChannelDescription = _cursor.getString(_cursorIndexOfChannelDescription);
        _item.ChannelDescription = _tmpChannelDescription;
        final List<String> _tmpAdmins;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAdmins);
        _tmpAdmins = ListConverter.fromString(_tmp_6);
        _item.Admins = _tmpAdmins;
        final int _tmpParticipantCount;
        _tmpParticipantCount = _cursor.getInt(_cursorIndexOfParticipantCount);
        _item.ParticipantCount = _tmpParticipantCount;
        final Boolean _tmpIsActive;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfIsActive)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfIsActive);
        }
        if (_tmp_7 == null) {
          _tmpIsActive = null;
        } else {
          _tmpIsActive = _tmp_7 != 0;
        }
        _item.isActive = _tmpIsActive;
        _result.add(_item);
      }
      // The result may include deleted or inactive channels, since only the ringtone column is
      // tested.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Filters on the flag alone and ignores mutedUntil, so a channel whose mute time has passed
  // stays in this list until updateMutedChannels runs with a later date. For example, with
  // mutedUntil at 1000 the row is listed until updateMutedChannels receives an argument above
  // 1000.
  @Override
  public List<Channel> getMutedChannels() {
    final String _sql = "SELECT * FROM Channel WHERE isMuted=1";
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
      final int _cursorIndexOfChannelID = _cursor.getColumnIndexOrThrow("ChannelID");
      final int _cursorIndexOfChannelName = _cursor.getColumnIndexOrThrow("ChannelName");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfChannelDescription = _cursor.getColumnIndexOrThrow("ChannelDescription");
      final int _cursorIndexOfAdmins = _cursor.getColumnIndexOrThrow("Admins");
      final int _cursorIndexOfParticipantCount = _cursor.getColumnIndexOrThrow("ParticipantCount");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
      final List<Channel> _result = new ArrayList<Channel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Channel _item;
        _item = new Channel();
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
        // isMuted reads as true for every row here because of the query's filter; mutedUntil may
        // still be null if setMuted was given a null date.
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
        final String _tmpChannelID;
        _tmpChannelID = _cursor.getString(_cursorIndexOfChannelID);
        _item.ChannelID = _tmpChannelID;
        final String _tmpChannelName;
        _tmpChannelName = _cursor.getString(_cursorIndexOfChannelName);
        _item.ChannelName = _tmpChannelName;
        final String _tmpPhotoURL;
        _tmpPhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _item.PhotoURL = _tmpPhotoURL;
        final String _tmpChannelDescription;
        _tmpChannelDescription = _cursor.getString(_cursorIndexOfChannelDescription);
        _item.ChannelDescription = _tmpChannelDescription;
        final List<String> _tmpAdmins;
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfAdmins);
        _tmpAdmins = ListConverter.fromString(_tmp_6);
        _item.Admins = _tmpAdmins;
        final int _tmpParticipantCount;
        _tmpParticipantCount = _cursor.getInt(_cursorIndexOfParticipantCount);
        _item.ParticipantCount = _tmpParticipantCount;
        final Boolean _tmpIsActive;
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfIsActive)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfIsActive);
        }
        if (_tmp_7 == null) {
          _tmpIsActive = null;
        } else {
          _tmpIsActive = _tmp_7 != 0;
        }
        _item.isActive = _tmpIsActive;
        _result.add(_item);
      }
      // An empty list means no row currently has isMuted=1.
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally holds even when a column lookup
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
