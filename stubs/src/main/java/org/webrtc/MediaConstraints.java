/*
 * Stand-in for org.webrtc.MediaConstraints of the libjingle PeerConnection Java API (late 2015);
 * the real library is Android native code that cannot load on a JVM.
 */
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

/** Mandatory and optional key/value constraints for offers, answers and sources. */
public class MediaConstraints {
    public static class KeyValuePair {
        final String key;
        final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public final List<KeyValuePair> mandatory = new LinkedList<KeyValuePair>();
    public final List<KeyValuePair> optional = new LinkedList<KeyValuePair>();

    /** The value of key, mandatory before optional, or null. */
    String find(String key) {
        for (KeyValuePair pair : mandatory) if (pair.key.equals(key)) return pair.value;
        for (KeyValuePair pair : optional) if (pair.key.equals(key)) return pair.value;
        return null;
    }
}
