package com.mellatix.web_service.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;

import org.junit.Test;

public class MenusResponseTest {

    @Test
    public void copy_hasItsOwnMenuList_sharesTheNames() {
        MenusResponse original = new Gson().fromJson("{\"menus\":[{\"ID\":1,\"menuItems\":\"Menemen\"},{\"ID\":2,\"menuItems\":\"Baklava\"}],"
                + "\"features\":[{\"id\":1,\"name\":\"Vegan\"}],\"mealtypes\":[{\"id\":3,\"name\":\"Dinner\"}]}", MenusResponse.class);
        MenusResponse copy = new MenusResponse(original);
        copy.getMenuItems().remove(0);

        assertEquals(1, copy.getMenuItems().size());
        assertEquals(2, original.getMenuItems().size());
        assertEquals("Menemen", original.getMenuItems().get(0).getMenuItems());
        assertSame(original.features, copy.features);
        assertSame(original.mealtypes, copy.mealtypes);
    }
}
