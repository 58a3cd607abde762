/*
 * Stand-in for org.webrtc.SessionDescription of the libjingle PeerConnection Java API (late 2015);
 * the real library is Android native code that cannot load on a JVM.
 */
package org.webrtc;

import java.util.Locale;

/** An SDP blob with its type (offer or answer). */
public class SessionDescription {
    public enum Type {
        OFFER, ANSWER;

        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }

        public static Type fromCanonicalForm(String canonical) {
            return valueOf(canonical.toUpperCase(Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
