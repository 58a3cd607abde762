/*
 * Implements GroupDao over a RoomDatabase, storing Group objects in the `Group` table and reading
 * them back. The constructor builds two insert adapters and ten reusable statements: nine UPDATEs
 * and one DELETE. The update and delete methods each acquire one of these statements, bind their
 * arguments in placeholder order, execute it inside a transaction and release it; the two insert
 * methods do the same through the adapters. Most read methods map each cursor row into a Group
 * field by field, either once per call or inside LiveData that re-runs whenever the invalidation
 * tracker reports a change to the `Group` table. Dates pass through DateConverter, and booleans
 * are stored as 0 or 1, with NULL kept for the nullable isLDAPGroup and isActive.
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
 * Unchecked warnings are suppressed because the two insertion adapter fields use the raw
 * EntityInsertionAdapter type, while the objects assigned to them are
 * EntityInsertionAdapter<Group>.
 */
@SuppressWarnings("unchecked")
public final class GroupDao_Impl implements GroupDao {
  /**
   * Database that every statement, query, transaction and invalidation observer in this class goes
   * through; all methods share this one instance.
   */
  private final RoomDatabase __db;

  /**
   * Adapter behind insertGroup. Its INSERT OR REPLACE lets SQLite remove a row with a conflicting
   * key and store the new one, instead of raising an error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfGroup;

  /**
   * Adapter behind insertGroupFail. It has the same column list and binding as the other adapter,
   * but INSERT OR FAIL makes a conflicting insert raise an error and leaves the stored row as it
   * was.
   */
  private final EntityInsertionAdapter __insertionAdapterOfGroup_1;

  /**
   * Each SharedSQLiteStatement field holds one fixed SQL text. Callers acquire a compiled
   * statement from it, bind, execute and release it, so a compiled statement can be reused across
   * calls instead of being rebuilt each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateGroup;

  private final SharedSQLiteStatement __preparedStmtOfSetClearDate;

  private final SharedSQLiteStatement __preparedStmtOfSetDeleted;

  private final SharedSQLiteStatement __preparedStmtOfSetPinned;

  /**
   * Backs clearPins. The statement has no WHERE clause and no parameters, so one execution touches
   * every row.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearPins;

  private final SharedSQLiteStatement __preparedStmtOfSetMuted;

  private final SharedSQLiteStatement __preparedStmtOfSetRingtone;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMutedGroups;

  private final SharedSQLiteStatement __preparedStmtOfClearMuteds;

  /**
   * Backs deleteAll. It removes every row of the table in a single statement, whatever its flags.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds the adapters and statement holders; no SQL runs here. Each SQL text is handed over
   * through createQuery when its statement is acquired.
   */
  public GroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroup = new EntityInsertionAdapter<Group>(__db) {
      @Override
      public String createQuery() {
        // Fifteen columns and fifteen placeholders. bind must fill indices 1 to 15 in exactly this
        // column order, so adding or reordering a column means changing both this list and every
        // bind index below.
        return "INSERT OR REPLACE INTO `Group`(`clearDate`,`isDeleted`,`isPinned`,`ringTonePath`,`pinDate`,`isMuted`,`mutedUntil`,`GroupID`,`GroupName`,`PhotoURL`,`GroupDescription`,`Owner`,`MessageAuth`,`isLDAPGroup`,`isActive`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Writes one Group into the placeholders. Each nullable field goes through a null check, so
      // SQL NULL is bound instead of passing null to bindString or bindLong.
      @Override
      public void bind(SupportSQLiteStatement stmt, Group value) {
        final Long _tmp;
        // clearDate becomes a Long through DateConverter. When that gives null the column is
        // stored as NULL; otherwise the number is stored.
        _tmp = DateConverter.toTimestamp(value.clearDate);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        final int _tmp_1;
        // Primitive booleans are stored as integers, true as 1 and false as 0. These are the
        // values the queries' isDeleted=0, isPinned=1 and isMuted=1 filters compare against.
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
        // GroupID is bound like the other strings. A null ID is bound as NULL here, with no check
        // in this method.
        if (value.GroupID == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.GroupID);
        }
        if (value.GroupName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.GroupName);
        }
        if (value.PhotoURL == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.PhotoURL);
        }
        if (value.GroupDescription == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.GroupDescription);
        }
        if (value.Owner == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.Owner);
        }
        // MessageAuth is bound with no null check, straight into column 13.
        stmt.bindLong(13, value.MessageAuth);
        final Integer _tmp_6;
        // isLDAPGroup is a three-state Boolean: null is kept as SQL NULL, true as 1 and false as
        // 0. This lets the read methods give back null rather than false.
        if (value.isLDAPGroup == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = value.isLDAPGroup ? 1 : 0;
        }
        if (_tmp_6 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_6);
        }
        final Integer _tmp_7;
        // isActive uses the same three-state mapping. A null here stores NULL, and such a row
        // never matches the isActive=1 filter in getAllGroups or getAllGroupsNotLive.
        if (value.isActive == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = value.isActive ? 1 : 0;
        }
        if (_tmp_7 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_7);
        }
      }
    };
    // Second adapter over the same database. Its statement is compiled separately from the REPLACE
    // one, so using one insert path does not disturb the other's cached statement.
    this.__insertionAdapterOfGroup_1 = new EntityInsertionAdapter<Group>(__db) {
      @Override
      public String createQuery() {
        // Same statement shape as the first adapter; only the conflict clause differs. The two
        // bind methods must stay identical, or one insert path would write columns differently
        // from the other.
        return "INSERT OR FAIL INTO `Group`(`clearDate`,`isDeleted`,`isPinned`,`ringTonePath`,`pinDate`,`isMuted`,`mutedUntil`,`GroupID`,`GroupName`,`PhotoURL`,`GroupDescription`,`Owner`,`MessageAuth`,`isLDAPGroup`,`isActive`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds the same fields to the same indices as the REPLACE adapter, with the same date,
      // boolean and three-state conversions.
      @Override
      public void bind(SupportSQLiteStatement stmt, Group value) {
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
        if (value.GroupID == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.GroupID);
        }
        if (value.GroupName == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.GroupName);
        }
        if (value.PhotoURL == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.PhotoURL);
        }
        if (value.GroupDescription == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.GroupDescription);
        }
        if (value.Owner == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.Owner);
        }
        stmt.bindLong(13, value.MessageAuth);
        final Integer _tmp_6;
        if (value.isLDAPGroup == null) {
          _tmp_6 = null;
        } else {
          _tmp_6 = value.isLDAPGroup ? 1 : 0;
        }
        if (_tmp_6 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp_6);
        }
        final Integer _tmp_7;
        if (value.isActive == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = value.isActive ? 1 : 0;
        }
        if (_tmp_7 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, _tmp_7);
        }
      }
    };
    this.__preparedStmtOfUpdateGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rewrites the descriptive fields of one group found by GroupID. It leaves clearDate,
        // isDeleted, isPinned, pinDate, isMuted, mutedUntil, ringTonePath and isLDAPGroup
        // untouched. Placeholders 1 to 6 follow the SET order and placeholder 7 is the ID.
        final String _query = "UPDATE `Group` SET GroupName = ?, PhotoURL = ?, GroupDescription = ?, Owner = ?, MessageAuth = ?, isActive = ? WHERE GroupID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetClearDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 takes the converted date and placeholder 2 the GroupID; setClearDate binds
        // them in that order.
        final String _query = "UPDATE `Group` SET clearDate = ? WHERE GroupID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 receives 1 or 0 from setDeleted, and placeholder 2 the GroupID.
        final String _query = "UPDATE `Group` SET isDeleted = ? WHERE GroupID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetPinned = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Pinning writes isPinned=1 together with a new pinDate in one statement, so on this path
        // the flag and the time are always set together.
        final String _query = "UPDATE `Group` SET isPinned=1, pinDate = ? WHERE GroupID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearPins = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unpins every row but leaves pinDate as it was. After clearPins, getPinnedGroups returns
        // nothing, while old pinDate values remain stored.
        final String _query = "UPDATE `Group` SET isPinned=0";
        return _query;
      }
    };
    this.__preparedStmtOfSetMuted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Muting sets isMuted=1 and stores the end time in mutedUntil. updateMutedGroups later
        // compares that value against a given time to undo the mute.
        final String _query = "UPDATE `Group` SET isMuted=1, mutedUntil = ? WHERE GroupID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetRingtone = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the path or NULL, and placeholder 2 the GroupID.
        final String _query = "UPDATE `Group` SET ringTonePath = ? WHERE GroupID = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMutedGroups = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // MutedUntil here names the mutedUntil column, since SQLite matches column names without
        // regard to case. Rows whose mutedUntil is NULL stay muted, because NULL < x is never
        // true.
        final String _query = "UPDATE `Group` SET isMuted=0 WHERE MutedUntil < ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearMuteds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Unmutes every row regardless of mutedUntil, which stays stored unchanged.
        final String _query = "UPDATE `Group` SET isMuted=0";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM `Group`";
        return _query;
      }
    };
  }

  /**
   * Runs the REPLACE insert inside its own transaction. If insert throws, setTransactionSuccessful
   * is skipped and endTransaction rolls the write back; otherwise endTransaction commits it.
   */
  @Override
  public void insertGroup(final Group group) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroup.insert(group);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is closed on both success and failure;
      // otherwise the connection would be left inside an unfinished transaction.
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as insertGroup, but a conflicting row makes insert throw. The
   * exception leaves the method after the rollback in finally, and the stored row keeps its old
   * values.
   */
  @Override
  public void insertGroupFail(final Group group) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroup_1.insert(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates the row whose GroupID equals groupID. A null groupID is bound as NULL, and since
   * GroupID = NULL is never true in SQL, no row changes; an unknown ID likewise updates zero rows
   * without error.
   */
  @Override
  public void updateGroup(final String groupID, final String gName, final String gProfile,
      final String gDesc, final String gOwner, final int gAuth, final boolean gActive) {
    // The statement is acquired before the transaction starts and released in finally after the
    // transaction ends. It therefore goes back to its holder whether or not execution threw.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroup.acquire();
    __db.beginTransaction();
    try {
      // _argIndex is set before each bind so the indices match the UPDATE text: 1 name, 2 photo, 3
      // description, 4 owner, 5 auth, 6 active, 7 the GroupID in the WHERE clause.
      int _argIndex = 1;
      if (gName == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, gName);
      }
      _argIndex = 2;
      if (gProfile == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, gProfile);
      }
      _argIndex = 3;
      if (gDesc == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, gDesc);
      }
      _argIndex = 4;
      if (gOwner == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, gOwner);
      }
      _argIndex = 5;
      // gAuth is written to MessageAuth as a number, with no range check here.
      _stmt.bindLong(_argIndex, gAuth);
      _argIndex = 6;
      final int _tmp;
      // gActive is a primitive boolean, so this path always writes 1 or 0 to isActive. It can
      // never restore the NULL state the insert adapters allow.
      _tmp = gActive ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 7;
      if (groupID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, groupID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateGroup.release(_stmt);
    }
  }

  /**
   * Stores d as the group's clearDate through DateConverter. If the converter yields null for d,
   * clearDate becomes NULL, and the read methods then pass null to DateConverter.toDate for that
   * column.
   */
  @Override
  public void setClearDate(final Date d, final String groupID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetClearDate.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final Long _tmp;
      _tmp = DateConverter.toTimestamp(d);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 2;
      if (groupID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, groupID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetClearDate.release(_stmt);
    }
  }

  /**
   * Marks or unmarks one group as deleted without removing its row. A group with isDeleted=1 drops
   * out of getAllGroups and getAllGroupsNotLive. It is still returned by getGroup,
   * getGroupWithInfo and the pinned, muted and ringtone lists.
   */
  @Override
  public void setDeleted(final boolean deleted, final String groupID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetDeleted.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = deleted ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (groupID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, groupID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetDeleted.release(_stmt);
    }
  }

  /**
   * Pins one group and records d as its pinDate. Calling it again on a group that is already
   * pinned only overwrites pinDate.
   */
  @Override
  public void setPinned(final Date d, final String groupID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetPinned.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final Long _tmp;
      _tmp = DateConverter.toTimestamp(d);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 2;
      if (groupID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, groupID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetPinned.release(_stmt);
    }
  }

  /**
   * Runs the parameterless unpin statement in a transaction. There is nothing to bind, so the
   * statement executes straight after acquire.
   */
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

  /**
   * Mutes one group until the given time. Example: after setMuted(t, id), a later
   * updateMutedGroups(now) unmutes the group once now converts to a larger number than t; until
   * then getMutedGroups still lists it.
   */
  @Override
  public void setMuted(final Date muted, final String groupID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMuted.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final Long _tmp;
      _tmp = DateConverter.toTimestamp(muted);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _argIndex = 2;
      if (groupID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, groupID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMuted.release(_stmt);
    }
  }

  /**
   * Sets or clears the stored ringtone path for one group. Passing null for rPath stores NULL,
   * which removes the group from getNotNullRingToneGroups.
   */
  @Override
  public void setRingtone(final String rPath, final String groupID) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetRingtone.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (rPath == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, rPath);
      }
      _argIndex = 2;
      if (groupID == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, groupID);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetRingtone.release(_stmt);
    }
  }

  /**
   * Ends every mute whose time has passed by comparing the converted now with each stored
   * mutedUntil. Example: with stored values 900 and 1500 and now converting to 1000, the first row
   * gets isMuted=0 and the second stays muted. If now converts to null, every comparison is NULL
   * and no row changes.
   */
  @Override
  public void updateMutedGroups(final Date now) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMutedGroups.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final Long _tmp;
      _tmp = DateConverter.toTimestamp(now);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      // One statement applies the comparison to every row, so no per-row loop is needed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMutedGroups.release(_stmt);
    }
  }

  /**
   * Unmutes all groups at once, including those with a NULL mutedUntil that updateMutedGroups
   * never reaches.
   */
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

  /**
   * Removes all rows, including rows only marked deleted. After the transaction ends, the LiveData
   * queries here re-run and find no rows.
   */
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

  /**
   * Returns LiveData of every group with isDeleted=0 and isActive=1. The query object is built
   * once here and reused by every recompute, so it is released only in finalize rather than after
   * each run.
   */
  @Override
  public LiveData<List<Group>> getAllGroups() {
    // Rows with isActive NULL fail isActive=1 and are excluded just like inactive ones.
    final String _sql = "SELECT * FROM `Group` WHERE isDeleted=0 AND isActive=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute on the database's query executor, which keeps the cursor
    // work off the caller's thread. getLiveData at the end hands back the observable side.
    return new ComputableLiveData<List<Group>>(__db.getQueryExecutor()) {
      // Created on the first compute and kept in this field. The tracker holds it only weakly, so
      // this strong reference is what keeps the observer alive while this object is reachable.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Group> compute() {
        // The null check makes registration happen once, on the first compute. Later recomputes
        // reuse the same observer instead of adding another.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Group") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any change reported for the Group table marks the data stale, which makes compute
              // run again and a fresh list get posted.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // A new cursor is opened for each compute and closed in finally, while _statement itself
        // stays acquired.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name once per query, before the loop.
          // getColumnIndexOrThrow throws if the result lacks one of these columns, so a renamed
          // column fails here instead of being read from the wrong position.
          final int _cursorIndexOfClearDate = _cursor.getColumnIndexOrThrow("clearDate");
          final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("isDeleted");
          final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("isPinned");
          final int _cursorIndexOfRingTonePath = _cursor.getColumnIndexOrThrow("ringTonePath");
          final int _cursorIndexOfPinDate = _cursor.getColumnIndexOrThrow("pinDate");
          final int _cursorIndexOfIsMuted = _cursor.getColumnIndexOrThrow("isMuted");
          final int _cursorIndexOfMutedUntil = _cursor.getColumnIndexOrThrow("mutedUntil");
          final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("GroupID");
          final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("GroupName");
          final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
          final int _cursorIndexOfGroupDescription = _cursor.getColumnIndexOrThrow("GroupDescription");
          final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("Owner");
          final int _cursorIndexOfMessageAuth = _cursor.getColumnIndexOrThrow("MessageAuth");
          final int _cursorIndexOfIsLDAPGroup = _cursor.getColumnIndexOrThrow("isLDAPGroup");
          final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
          // getCount sizes the list up front. An empty table gives an empty list, never null.
          final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Group _item;
            _item = new Group();
            final Long _tmp;
            // A NULL date column is passed to DateConverter.toDate as null instead of being read
            // with getLong.
            if (_cursor.isNull(_cursorIndexOfClearDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfClearDate);
            }
            _item.clearDate = DateConverter.toDate(_tmp);
            final boolean _tmp_1;
            // Any non-zero stored value reads back as true; only 0 means false.
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
            _item.isDeleted = _tmp_1;
            final boolean _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned) != 0;
            _item.isPinned = _tmp_2;
            _item.ringTonePath = _cursor.getString(_cursorIndexOfRingTonePath);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfPinDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfPinDate);
            }
            _item.pinDate = DateConverter.toDate(_tmp_3);
            final boolean _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsMuted) != 0;
            _item.isMuted = _tmp_4;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfMutedUntil)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfMutedUntil);
            }
            _item.mutedUntil = DateConverter.toDate(_tmp_5);
            _item.GroupID = _cursor.getString(_cursorIndexOfGroupID);
            _item.GroupName = _cursor.getString(_cursorIndexOfGroupName);
            _item.PhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
            _item.GroupDescription = _cursor.getString(_cursorIndexOfGroupDescription);
            _item.Owner = _cursor.getString(_cursorIndexOfOwner);
            _item.MessageAuth = _cursor.getInt(_cursorIndexOfMessageAuth);
            final Integer _tmp_6;
            // Three-state read: a NULL column gives a null Boolean, and any other value is
            // compared with 0, mirroring how the adapters wrote it.
            if (_cursor.isNull(_cursorIndexOfIsLDAPGroup)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsLDAPGroup);
            }
            final Boolean _tmp_7;
            if (_tmp_6 == null) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _tmp_6 != 0;
            }
            _item.isLDAPGroup = _tmp_7;
            final Integer _tmp_8;
            if (_cursor.isNull(_cursorIndexOfIsActive)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getInt(_cursorIndexOfIsActive);
            }
            final Boolean _tmp_9;
            if (_tmp_8 == null) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _tmp_8 != 0;
            }
            _item.isActive = _tmp_9;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Hands the query object back only when this ComputableLiveData is finalized, because
        // every compute above needs it still usable.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Runs the same filtered query as getAllGroups once, synchronously on the calling thread. It
   * returns a plain snapshot list that does not follow later changes.
   */
  @Override
  public List<Group> getAllGroupsNotLive() {
    final String _sql = "SELECT * FROM `Group` WHERE isDeleted=0 AND isActive=1";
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
      final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("GroupID");
      final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("GroupName");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfGroupDescription = _cursor.getColumnIndexOrThrow("GroupDescription");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("Owner");
      final int _cursorIndexOfMessageAuth = _cursor.getColumnIndexOrThrow("MessageAuth");
      final int _cursorIndexOfIsLDAPGroup = _cursor.getColumnIndexOrThrow("isLDAPGroup");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
      final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Group _item;
        _item = new Group();
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfClearDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfClearDate);
        }
        _item.clearDate = DateConverter.toDate(_tmp);
        final boolean _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
        _item.isDeleted = _tmp_1;
        final boolean _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned) != 0;
        _item.isPinned = _tmp_2;
        _item.ringTonePath = _cursor.getString(_cursorIndexOfRingTonePath);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPinDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfPinDate);
        }
        _item.pinDate = DateConverter.toDate(_tmp_3);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsMuted) != 0;
        _item.isMuted = _tmp_4;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfMutedUntil)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfMutedUntil);
        }
        _item.mutedUntil = DateConverter.toDate(_tmp_5);
        _item.GroupID = _cursor.getString(_cursorIndexOfGroupID);
        _item.GroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.PhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _item.GroupDescription = _cursor.getString(_cursorIndexOfGroupDescription);
        _item.Owner = _cursor.getString(_cursorIndexOfOwner);
        _item.MessageAuth = _cursor.getInt(_cursorIndexOfMessageAuth);
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfIsLDAPGroup)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfIsLDAPGroup);
        }
        final Boolean _tmp_7;
        if (_tmp_6 == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _tmp_6 != 0;
        }
        _item.isLDAPGroup = _tmp_7;
        final Integer _tmp_8;
        if (_cursor.isNull(_cursorIndexOfIsActive)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getInt(_cursorIndexOfIsActive);
        }
        final Boolean _tmp_9;
        if (_tmp_8 == null) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _tmp_8 != 0;
        }
        _item.isActive = _tmp_9;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and then the query object released. Both steps run even if mapping a
      // row throws, so nothing stays held after the method exits.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * LiveData for one group by ID, not filtered by isDeleted or isActive. The ID is bound once
   * here, before the LiveData exists, so every recompute queries the same guid.
   */
  @Override
  public LiveData<Group> getGroupWithInfo(final String guid) {
    final String _sql = "SELECT * FROM `Group` WHERE GroupID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null guid binds NULL, and GroupID = NULL matches no row, so the LiveData then emits null.
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    // Each call creates its own LiveData, observer and query object; two calls with the same guid
    // do not share them.
    return new ComputableLiveData<Group>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected Group compute() {
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Group") {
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
          final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("GroupID");
          final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("GroupName");
          final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
          final int _cursorIndexOfGroupDescription = _cursor.getColumnIndexOrThrow("GroupDescription");
          final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("Owner");
          final int _cursorIndexOfMessageAuth = _cursor.getColumnIndexOrThrow("MessageAuth");
          final int _cursorIndexOfIsLDAPGroup = _cursor.getColumnIndexOrThrow("isLDAPGroup");
          final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
          final Group _result;
          // Only the first row is read. When the cursor is empty the value becomes null, so
          // observers see null both for an unknown ID and after the row is removed.
          if(_cursor.moveToFirst()) {
            _result = new Group();
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfClearDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfClearDate);
            }
            _result.clearDate = DateConverter.toDate(_tmp);
            final boolean _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
            _result.isDeleted = _tmp_1;
            final boolean _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned) != 0;
            _result.isPinned = _tmp_2;
            _result.ringTonePath = _cursor.getString(_cursorIndexOfRingTonePath);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfPinDate)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfPinDate);
            }
            _result.pinDate = DateConverter.toDate(_tmp_3);
            final boolean _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsMuted) != 0;
            _result.isMuted = _tmp_4;
            final Long _tmp_5;
            if (_cursor.isNull(_cursorIndexOfMutedUntil)) {
              _tmp_5 = null;
            } else {
              _tmp_5 = _cursor.getLong(_cursorIndexOfMutedUntil);
            }
            _result.mutedUntil = DateConverter.toDate(_tmp_5);
            _result.GroupID = _cursor.getString(_cursorIndexOfGroupID);
            _result.GroupName = _cursor.getString(_cursorIndexOfGroupName);
            _result.PhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
            _result.GroupDescription = _cursor.getString(_cursorIndexOfGroupDescription);
            _result.Owner = _cursor.getString(_cursorIndexOfOwner);
            _result.MessageAuth = _cursor.getInt(_cursorIndexOfMessageAuth);
            final Integer _tmp_6;
            if (_cursor.isNull(_cursorIndexOfIsLDAPGroup)) {
              _tmp_6 = null;
            } else {
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsLDAPGroup);
            }
            final Boolean _tmp_7;
            if (_tmp_6 == null) {
              _tmp_7 = null;
            } else {
              _tmp_7 = _tmp_6 != 0;
            }
            _result.isLDAPGroup = _tmp_7;
            final Integer _tmp_8;
            if (_cursor.isNull(_cursorIndexOfIsActive)) {
              _tmp_8 = null;
            } else {
              _tmp_8 = _cursor.getInt(_cursorIndexOfIsActive);
            }
            final Boolean _tmp_9;
            if (_tmp_8 == null) {
              _tmp_9 = null;
            } else {
              _tmp_9 = _tmp_8 != 0;
            }
            _result.isActive = _tmp_9;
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
        // Same late release as in getAllGroups: the bound guid must stay in place for every
        // recompute, so the query object is returned only on finalize.
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Synchronous counterpart of getGroupWithInfo. It runs one query by GroupID and returns the
   * mapped Group, or null when no row matches; deleted and inactive groups are returned too.
   */
  @Override
  public Group getGroup(final String guid) {
    final String _sql = "SELECT * FROM `Group` WHERE GroupID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    // The query runs on the calling thread. The cursor and query object are released in finally
    // even if mapping throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfClearDate = _cursor.getColumnIndexOrThrow("clearDate");
      final int _cursorIndexOfIsDeleted = _cursor.getColumnIndexOrThrow("isDeleted");
      final int _cursorIndexOfIsPinned = _cursor.getColumnIndexOrThrow("isPinned");
      final int _cursorIndexOfRingTonePath = _cursor.getColumnIndexOrThrow("ringTonePath");
      final int _cursorIndexOfPinDate = _cursor.getColumnIndexOrThrow("pinDate");
      final int _cursorIndexOfIsMuted = _cursor.getColumnIndexOrThrow("isMuted");
      final int _cursorIndexOfMutedUntil = _cursor.getColumnIndexOrThrow("mutedUntil");
      final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("GroupID");
      final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("GroupName");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfGroupDescription = _cursor.getColumnIndexOrThrow("GroupDescription");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("Owner");
      final int _cursorIndexOfMessageAuth = _cursor.getColumnIndexOrThrow("MessageAuth");
      final int _cursorIndexOfIsLDAPGroup = _cursor.getColumnIndexOrThrow("isLDAPGroup");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
      final Group _result;
      // moveToFirst returns false for an empty result, which is the only path to the null return.
      if(_cursor.moveToFirst()) {
        _result = new Group();
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfClearDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfClearDate);
        }
        _result.clearDate = DateConverter.toDate(_tmp);
        final boolean _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
        _result.isDeleted = _tmp_1;
        final boolean _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned) != 0;
        _result.isPinned = _tmp_2;
        _result.ringTonePath = _cursor.getString(_cursorIndexOfRingTonePath);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPinDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfPinDate);
        }
        _result.pinDate = DateConverter.toDate(_tmp_3);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsMuted) != 0;
        _result.isMuted = _tmp_4;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfMutedUntil)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfMutedUntil);
        }
        _result.mutedUntil = DateConverter.toDate(_tmp_5);
        _result.GroupID = _cursor.getString(_cursorIndexOfGroupID);
        _result.GroupName = _cursor.getString(_cursorIndexOfGroupName);
        _result.PhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _result.GroupDescription = _cursor.getString(_cursorIndexOfGroupDescription);
        _result.Owner = _cursor.getString(_cursorIndexOfOwner);
        _result.MessageAuth = _cursor.getInt(_cursorIndexOfMessageAuth);
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfIsLDAPGroup)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfIsLDAPGroup);
        }
        final Boolean _tmp_7;
        if (_tmp_6 == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _tmp_6 != 0;
        }
        _result.isLDAPGroup = _tmp_7;
        final Integer _tmp_8;
        if (_cursor.isNull(_cursorIndexOfIsActive)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getInt(_cursorIndexOfIsActive);
        }
        final Boolean _tmp_9;
        if (_tmp_8 == null) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _tmp_8 != 0;
        }
        _result.isActive = _tmp_9;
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
   * Reads only the GroupName column for one ID, skipping the full row mapping. It returns null
   * when no row matches.
   */
  @Override
  public String getGroupVisibleName(final String guid) {
    final String _sql = "SELECT GroupName FROM `Group` WHERE GroupID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        // Index 0 is correct because the SELECT names exactly one column.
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
   * Reads the isPinned flag of one group. A missing group and an unpinned one both give false, so
   * the result does not show whether the group exists.
   */
  @Override
  public boolean isPinned(final String gid) {
    final String _sql = "SELECT isPinned FROM `Group` WHERE GroupID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (gid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gid);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // Stored 1 becomes true; 0, including a flag reset by clearPins, becomes false.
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

  /**
   * Returns every group with isPinned=1, including deleted and inactive ones, since the query has
   * no other filter. The SQL has no ORDER BY, so the list order is not tied to pinDate.
   */
  @Override
  public List<Group> getPinnedGroups() {
    final String _sql = "SELECT * FROM `Group` WHERE isPinned=1";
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
      final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("GroupID");
      final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("GroupName");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfGroupDescription = _cursor.getColumnIndexOrThrow("GroupDescription");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("Owner");
      final int _cursorIndexOfMessageAuth = _cursor.getColumnIndexOrThrow("MessageAuth");
      final int _cursorIndexOfIsLDAPGroup = _cursor.getColumnIndexOrThrow("isLDAPGroup");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
      final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Group _item;
        _item = new Group();
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfClearDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfClearDate);
        }
        _item.clearDate = DateConverter.toDate(_tmp);
        final boolean _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
        _item.isDeleted = _tmp_1;
        final boolean _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned) != 0;
        _item.isPinned = _tmp_2;
        _item.ringTonePath = _cursor.getString(_cursorIndexOfRingTonePath);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPinDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfPinDate);
        }
        // pinDate holds the time last given to setPinned. clearPins leaves it in place, but rows
        // it unpinned no longer reach this list.
        _item.pinDate = DateConverter.toDate(_tmp_3);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsMuted) != 0;
        _item.isMuted = _tmp_4;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfMutedUntil)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfMutedUntil);
        }
        _item.mutedUntil = DateConverter.toDate(_tmp_5);
        _item.GroupID = _cursor.getString(_cursorIndexOfGroupID);
        _item.GroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.PhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _item.GroupDescription = _cursor.getString(_cursorIndexOfGroupDescription);
        _item.Owner = _cursor.getString(_cursorIndexOfOwner);
        _item.MessageAuth = _cursor.getInt(_cursorIndexOfMessageAuth);
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfIsLDAPGroup)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfIsLDAPGroup);
        }
        final Boolean _tmp_7;
        if (_tmp_6 == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _tmp_6 != 0;
        }
        _item.isLDAPGroup = _tmp_7;
        final Integer _tmp_8;
        if (_cursor.isNull(_cursorIndexOfIsActive)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getInt(_cursorIndexOfIsActive);
        }
        final Boolean _tmp_9;
        if (_tmp_8 == null) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _tmp_8 != 0;
        }
        _item.isActive = _tmp_9;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns groups whose ringTonePath is not NULL, as left by setRingtone or an insert. Deleted
   * and inactive groups are included.
   */
  @Override
  public List<Group> getNotNullRingToneGroups() {
    final String _sql = "SELECT * FROM `Group` WHERE ringTonePath IS NOT NULL";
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
      final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("GroupID");
      final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("GroupName");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfGroupDescription = _cursor.getColumnIndexOrThrow("GroupDescription");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("Owner");
      final int _cursorIndexOfMessageAuth = _cursor.getColumnIndexOrThrow("MessageAuth");
      final int _cursorIndexOfIsLDAPGroup = _cursor.getColumnIndexOrThrow("isLDAPGroup");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
      final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Group _item;
        _item = new Group();
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfClearDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfClearDate);
        }
        _item.clearDate = DateConverter.toDate(_tmp);
        final boolean _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
        _item.isDeleted = _tmp_1;
        final boolean _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned) != 0;
        _item.isPinned = _tmp_2;
        // For rows from this query the column is never NULL, because the WHERE clause excludes
        // NULL paths.
        _item.ringTonePath = _cursor.getString(_cursorIndexOfRingTonePath);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPinDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfPinDate);
        }
        _item.pinDate = DateConverter.toDate(_tmp_3);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsMuted) != 0;
        _item.isMuted = _tmp_4;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfMutedUntil)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfMutedUntil);
        }
        _item.mutedUntil = DateConverter.toDate(_tmp_5);
        _item.GroupID = _cursor.getString(_cursorIndexOfGroupID);
        _item.GroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.PhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _item.GroupDescription = _cursor.getString(_cursorIndexOfGroupDescription);
        _item.Owner = _cursor.getString(_cursorIndexOfOwner);
        _item.MessageAuth = _cursor.getInt(_cursorIndexOfMessageAuth);
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfIsLDAPGroup)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfIsLDAPGroup);
        }
        final Boolean _tmp_7;
        if (_tmp_6 == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _tmp_6 != 0;
        }
        _item.isLDAPGroup = _tmp_7;
        final Integer _tmp_8;
        if (_cursor.isNull(_cursorIndexOfIsActive)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getInt(_cursorIndexOfIsActive);
        }
        final Boolean _tmp_9;
        if (_tmp_8 == null) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _tmp_8 != 0;
        }
        _item.isActive = _tmp_9;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns groups whose isMuted flag is 1, without checking mutedUntil. A group whose mute time
   * has passed stays in this list until updateMutedGroups or clearMuteds resets its flag. Calling
   * updateMutedGroups(now) first leaves only mutes that are still running.
   */
  @Override
  public List<Group> getMutedGroups() {
    final String _sql = "SELECT * FROM `Group` WHERE isMuted=1";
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
      final int _cursorIndexOfGroupID = _cursor.getColumnIndexOrThrow("GroupID");
      final int _cursorIndexOfGroupName = _cursor.getColumnIndexOrThrow("GroupName");
      final int _cursorIndexOfPhotoURL = _cursor.getColumnIndexOrThrow("PhotoURL");
      final int _cursorIndexOfGroupDescription = _cursor.getColumnIndexOrThrow("GroupDescription");
      final int _cursorIndexOfOwner = _cursor.getColumnIndexOrThrow("Owner");
      final int _cursorIndexOfMessageAuth = _cursor.getColumnIndexOrThrow("MessageAuth");
      final int _cursorIndexOfIsLDAPGroup = _cursor.getColumnIndexOrThrow("isLDAPGroup");
      final int _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive");
      final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Group _item;
        _item = new Group();
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfClearDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfClearDate);
        }
        _item.clearDate = DateConverter.toDate(_tmp);
        final boolean _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
        _item.isDeleted = _tmp_1;
        final boolean _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPinned) != 0;
        _item.isPinned = _tmp_2;
        _item.ringTonePath = _cursor.getString(_cursorIndexOfRingTonePath);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPinDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfPinDate);
        }
        _item.pinDate = DateConverter.toDate(_tmp_3);
        final boolean _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsMuted) != 0;
        _item.isMuted = _tmp_4;
        final Long _tmp_5;
        if (_cursor.isNull(_cursorIndexOfMutedUntil)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getLong(_cursorIndexOfMutedUntil);
        }
        // mutedUntil is returned as stored and may already be earlier than the current time, as
        // described for this method.
        _item.mutedUntil = DateConverter.toDate(_tmp_5);
        _item.GroupID = _cursor.getString(_cursorIndexOfGroupID);
        _item.GroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item.PhotoURL = _cursor.getString(_cursorIndexOfPhotoURL);
        _item.GroupDescription = _cursor.getString(_cursorIndexOfGroupDescription);
        _item.Owner = _cursor.getString(_cursorIndexOfOwner);
        _item.MessageAuth = _cursor.getInt(_cursorIndexOfMessageAuth);
        final Integer _tmp_6;
        if (_cursor.isNull(_cursorIndexOfIsLDAPGroup)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(_cursorIndexOfIsLDAPGroup);
        }
        final Boolean _tmp_7;
        if (_tmp_6 == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _tmp_6 != 0;
        }
        _item.isLDAPGroup = _tmp_7;
        final Integer _tmp_8;
        if (_cursor.isNull(_cursorIndexOfIsActive)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getInt(_cursorIndexOfIsActive);
        }
        final Boolean _tmp_9;
        if (_tmp_8 == null) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _tmp_8 != 0;
        }
        _item.isActive = _tmp_9;
        _result.add(_item);
      }
      // The result is an empty list, not null, when no group is muted.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
