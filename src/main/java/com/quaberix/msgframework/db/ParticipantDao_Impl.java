/*
 * Stores and reads group membership rows in the Participant table through Room. Inserts and
 * deletes each run in their own transaction, and the deletes reuse a shared compiled statement
 * that is released in finally. Both lookups by group skip rows whose Role is 3, while the lookup
 * by group and user applies no Role filter. The observable lookup wraps the same group query in
 * LiveData, which re-runs on the query executor whenever the Participant table is reported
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
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ParticipantDao_Impl implements ParticipantDao {
  /**
   * Database behind every write, query and invalidation observer in this class.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Participant> __insertionAdapterOfParticipant;

  private final SharedSQLiteStatement __preparedStmtOfDeleteParticipants;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ParticipantDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfParticipant = new EntityInsertionAdapter<Participant>(__db) {
      @Override
      public String createQuery() {
        // A row that clashes on a unique or primary key is replaced instead of failing. Bind
        // indexes 1 to 4 in bind follow this column order.
        return "INSERT OR REPLACE INTO `Participant`(`PK`,`GroupID`,`UserID`,`Role`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Participant value) {
        if (value.PK == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.PK);
        }
        if (value.GroupID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.GroupID);
        }
        if (value.UserID == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.UserID);
        }
        // Role is a primitive int, so it is always bound as a number.
        stmt.bindLong(4, value.Role);
      }
    };
    this.__preparedStmtOfDeleteParticipants = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Participant WHERE GroupID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Participant";
        return _query;
      }
    };
  }

  @Override
  public void insertParticipant(ArrayList<Participant> participants) {
    // The whole list is inserted in one transaction, so a failure part way leaves none of this
    // call's rows stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfParticipant.insert(participants);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertParticipant(Participant participants) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfParticipant.insert(participants);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteParticipants(String groupid) {
    // The shared statement is reused across calls and returned in finally even if execution
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteParticipants.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null group id binds NULL, and GroupID = NULL matches no rows, so nothing is deleted.
      if (groupid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, groupid);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteParticipants.release(_stmt);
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
  public LiveData<List<Participant>> getLiveParticipants(String groupid) {
    // Role != 3 leaves out rows whose Role is 3.
    final String _sql = "SELECT * FROM Participant WHERE GroupID = ? AND Role!=3";
    // The query is bound once here and reused by every recompute. It is therefore released only in
    // finalize, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupid);
    }
    // ComputableLiveData runs compute on the database query executor rather than the caller's
    // thread, and publishes each result to the LiveData.
    return new ComputableLiveData<List<Participant>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Participant> compute() {
        // The observer is created lazily on the first compute, so it is registered only once per
        // LiveData.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Participant") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any change to the Participant table marks the data stale, which runs compute again
              // and posts a fresh list.
              invalidate();
            }
          };
          // It is registered as a weak observer, so the tracker alone does not keep it alive. The
          // _observer field holds the strong reference for as long as this LiveData exists.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfPK = _cursor.getColumnIndexOrThrow("PK");
          final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("GroupID");
          final int _cursorIndexOfUserID = _cursor.getColumnIndexOrThrow("UserID");
          final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("Role");
          final List<Participant> _result = new ArrayList<Participant>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Participant _item;
            _item = new Participant();
            _item.PK = _cursor.getString(_cursorIndexOfPK);
            _item.GroupID = _cursor.getString(_cursorIndexOfGroupID);
            _item.UserID = _cursor.getString(_cursorIndexOfUserID);
            _item.Role = _cursor.getInt(_cursorIndexOfRole);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed on each run. The statement must stay usable for later
          // recomputes.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<Participant> getParticipants(String groupid) {
    // Uses the same filter as the LiveData version, but runs once on the calling thread and
    // returns the list directly.
    final String _sql = "SELECT * FROM Participant WHERE GroupID = ? AND Role!=3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (groupid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPK = _cursor.getColumnIndexOrThrow("PK");
      final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("GroupID");
      final int _cursorIndexOfUserID = _cursor.getColumnIndexOrThrow("UserID");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("Role");
      final List<Participant> _result = new ArrayList<Participant>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Participant _item;
        _item = new Participant();
        _item.PK = _cursor.getString(_cursorIndexOfPK);
        _item.GroupID = _cursor.getString(_cursorIndexOfGroupID);
        _item.UserID = _cursor.getString(_cursorIndexOfUserID);
        _item.Role = _cursor.getInt(_cursorIndexOfRole);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Participant getParticipant(String groupid, String userid) {
    // There is no Role filter here, so a row with Role 3 is still found, unlike the group lookups
    // above.
    final String _sql = "SELECT * FROM Participant WHERE GroupID = ? AND UserID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (groupid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, groupid);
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
      final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("GroupID");
      final int _cursorIndexOfUserID = _cursor.getColumnIndexOrThrow("UserID");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("Role");
      final Participant _result;
      // Only the first matching row is mapped, and no match returns null.
      if (_cursor.moveToFirst()) {
        _result = new Participant();
        _result.PK = _cursor.getString(_cursorIndexOfPK);
        _result.GroupID = _cursor.getString(_cursorIndexOfGroupID);
        _result.UserID = _cursor.getString(_cursorIndexOfUserID);
        _result.Role = _cursor.getInt(_cursorIndexOfRole);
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
