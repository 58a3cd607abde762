/*
 * Declares the participant operations: list and single insert, delete by group or delete
 * everything, one-off and observable lookups by group, and a lookup by group and user.
 */
package com.quaberix.msgframework.db;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

public interface ParticipantDao {

    void insertParticipant(ArrayList<Participant> participants);

    public void insertParticipant(Participant participants);

    public void deleteParticipants(String groupid);

    public void deleteAll();

    public LiveData<List<Participant>> getLiveParticipants(String groupid);

    public List<Participant> getParticipants(String groupid);

    public Participant getParticipant(String groupid, String userid);

}
