/*
 * Declares the star table operations: count by ID, list all or by conversation or recipient,
 * insert and delete.
 */
package com.quaberix.msgframework.db;

import java.util.List;

public interface StarDao {
    List<Star> getAllStars();

    int isStar(String messageId);

    List<Star> getStarsInConversation(String ownerId);

    List<Star> getStarsInGroup(String ownerId);

    void addStar(Star message);

    void deleteAll();

    void removeStar(String messageId);
}
