package com.mellatix.models.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatusTest {

    @Test
    public void findByID_mapsServerCodes_unknownCodeIsWaiting() {
        assertEquals("Waiting", Status.findByID(1).toString());
        assertEquals("Accepted", Status.findByID(2).toString());
        assertEquals("Rejected", Status.findByID(3).toString());
        assertEquals(Status.WAITING, Status.findByID(0));
        assertEquals(Status.WAITING, Status.findByID(7));
    }
}
