/*
 * Room type converters that store a list of strings as one Gson JSON text column and rebuild it as
 * an ArrayList on read.
 */
package com.quaberix.msgframework.db.converters;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ListConverter {
    private static Gson gson = new Gson();

    /**
     * The TypeToken captures the generic ArrayList<String> type so Gson builds a typed string
     * list, not untyped elements.
     */
    private static Type listType = new TypeToken<ArrayList<String>>() {}.getType();

    @TypeConverter
    public static List<String> fromString(String value) {
        return  gson.fromJson(value, listType);
    }

    @TypeConverter
    public static String fromList(List<String> list) {
        return gson.toJson(list);
    }
}
