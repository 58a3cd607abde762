/*
 * Implements CallDao directly on a RoomDatabase. Each insert binds every Call field to a prepared
 * INSERT OR IGNORE statement inside a transaction, converting dates with DateConverter. getCalls
 * wraps its query in a ComputableLiveData, which reruns on the query executor whenever the call
 * table changes and maps each cursor row back into a Call.
 */
package com.quaberix.msgframework.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quaberix.msgframework.db.converters.DateConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CallDao_Impl implements CallDao {
  private final RoomDatabase __db;

  // Holds the insert SQL and its binding, and is shared by both insert methods.
  private final EntityInsertionAdapter __insertionAdapterOfCall;

  public CallDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCall = new EntityInsertionAdapter<Call>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE leaves an existing row with the same CallID untouched and raises no error.
        return "INSERT OR IGNORE INTO `Call`(`CallID`,`From`,`To`,`Type`,`Info`,`StartDate`,`EndDate`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Call value) {
        if (value.CallID == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.CallID);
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
        if (value.Type == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Type);
        }
        if (value.Info == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.Info);
        }
        // Dates are stored as the Long returned by DateConverter.toTimestamp; a null result
        // becomes SQL NULL.
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.StartDate);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toTimestamp(value.EndDate);
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
      }
    };
  }

  @Override
  public void insertCall(Call call) {
    // setTransactionSuccessful before endTransaction commits the insert. If the insert throws,
    // that call is skipped and endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCall.insert(call);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertCalls(List<Call> calls) {
    __db.beginTransaction();
    try {
      // The whole list goes in one transaction, so either every non-conflicting row is written or
      // none are.
      __insertionAdapterOfCall.insert(calls);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Call>> getCalls() {
    final String _sql = "SELECT * FROM call ORDER BY StartDate DESC";
    // The query has no arguments, so it needs 0 bind slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Call>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Call> compute() {
        // The observer is registered only once, on the first compute. It is weak, so it does not
        // keep this LiveData alive. Any change to the call table calls invalidate, which schedules
        // compute again.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("call") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up once per query; a missing column throws instead of
          // reading the wrong data.
          final int _cursorIndexOfCallID = _cursor.getColumnIndexOrThrow("CallID");
          final int _cursorIndexOfFrom = _cursor.getColumnIndexOrThrow("From");
          final int _cursorIndexOfTo = _cursor.getColumnIndexOrThrow("To");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("Type");
          final int _cursorIndexOfInfo = _cursor.getColumnIndexOrThrow("Info");
          final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("StartDate");
          final int _cursorIndexOfEndDate = _cursor.getColumnIndexOrThrow("EndDate");
          final List<Call> _result = new ArrayList<Call>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Call _item;
            _item = new Call();
            _item.CallID = _cursor.getString(_cursorIndexOfCallID);
            _item.From = _cursor.getString(_cursorIndexOfFrom);
            _item.To = _cursor.getString(_cursorIndexOfTo);
            _item.Type = _cursor.getString(_cursorIndexOfType);
            _item.Info = _cursor.getString(_cursorIndexOfInfo);
            final Long _tmp;
            // isNull is checked first because otherwise a NULL column would be read as 0 instead
            // of null.
            if (_cursor.isNull(_cursorIndexOfStartDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfStartDate);
            }
            _item.StartDate = DateConverter.toDate(_tmp);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfEndDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfEndDate);
            }
            _item.EndDate = DateConverter.toDate(_tmp_1);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if mapping a row throws.
          _cursor.close();
        }
      }

      // The pooled statement is reused by every compute, so it is released only when this object
      // is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
