/*
 * Converts java.util.Date to and from a JSON string with one shared SimpleDateFormat, fixed to UTC
 * and Locale.US, whose format and parse are serialized by synchronized overrides.
 */
package com.quaberix.msgframework.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wire format of every date the messaging server exchanges: UTC with milliseconds, e.g.
 * "2024-05-01T12:34:56.789Z".
 */
public class GsonDateFormatAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * Shared by the socket thread and the UI thread, so formatting and parsing are synchronized.
     */
    public static final DateFormat sdf = new SyncDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // The Date 0 milliseconds after the epoch becomes "1970-01-01T00:00:00.000Z"; the trailing
        // Z is literal text, correct only because the formatter's zone is UTC.
        return new JsonPrimitive(sdf.format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        try {
            return sdf.parse(json.getAsString());
        } catch (ParseException e) {
            // A string the pattern cannot read is rethrown as JsonParseException carrying that
            // text, so the failure leaves Gson's parse.
            throw new JsonParseException(json.getAsString(), e);
        }
    }

    private static class SyncDateFormat extends SimpleDateFormat {
        SyncDateFormat(String pattern) {
            super(pattern, Locale.US);
            setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    }
}
