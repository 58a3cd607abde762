/*
 * Room access to the call log. Inserts skip any call whose CallID already exists, and getCalls
 * returns an observable list ordered by StartDate, latest first.
 */
package com.quaberix.msgframework.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface CallDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertCall(Call call);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertCalls(List<Call> calls);

    @Query("SELECT * FROM call ORDER BY StartDate DESC")
    public LiveData<List<Call>> getCalls();

}
