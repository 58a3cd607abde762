package com.quaberix.msgframework.socket;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the socket packet parsers. Screens register here to hear about changes; listeners are
 * added on the UI thread and notified from the socket thread.
 */
public abstract class BaseParser {
    private static final List<UpdateListener> listeners = new CopyOnWriteArrayList<>();

    public abstract void parse(JsonObject jsonObject);

    public static void addListener(UpdateListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells every listener whose unique ID equals id (a MessageID for MESSAGE_STATUS, a group or
     * channel ID for ROLE).
     */
    protected void notifyListener(UpdateType type, String id) {
        for (UpdateListener listener : listeners) {
            if (id != null && id.equals(listener.getUniqueID()))
                listener.onUpdate(type);
        }
    }

    public enum UpdateType {
        MESSAGE_STATUS, ROLE
    }

    public interface UpdateListener {
        String getUniqueID();

        void onUpdate(UpdateType type);
    }
}
