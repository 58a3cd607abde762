package com.mellatix.models.enums;

/**
 * Status of a join request, as the server's "menuStatus" and "participantStatus" codes. The text is
 * what the rows show.
 */
public enum Status {
    WAITING(1, "Waiting"),
    ACCEPTED(2, "Accepted"),
    REJECTED(3, "Rejected");

    private final int id;
    private final String text;

    Status(int id, String text) {
        this.id = id;
        this.text = text;
    }

    /**
     * An unknown code counts as waiting, so rows always have a text.
     */
    public static Status findByID(int id) {
        for (Status status : values()) {
            if (status.id == id) return status;
        }
        return WAITING;
    }

    @Override
    public String toString() {
        return text;
    }
}
