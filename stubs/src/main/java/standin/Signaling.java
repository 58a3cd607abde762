package standin;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the PeerJS-like call signaling server (settings_signaling_server + "/peerjs?id=&lt;user&gt;..."):
 * relays every packet with "dst" to that user's socket with "src" added, and answers an OFFER to an absent user with
 * NOT_REGISTERED (src = the callee). Packets without "dst" (REGISTER) go nowhere.
 */
public class Signaling {
    private final Map<String, WebSocket> peers = new HashMap<>();

    void onOpen(WebSocket conn) {
        String id = null;
        String query = URI.create(conn.getResourceDescriptor()).getRawQuery();
        if (query != null) {
            for (String kv : query.split("&"))
                if (kv.startsWith("id=")) id = URLDecoder.decode(kv.substring(3).replace("+", "%2B"), StandardCharsets.UTF_8);
        }
        if (id == null || id.isEmpty()) {
            conn.close(4000, "id is required");
            return;
        }
        conn.setAttachment(id);
        WebSocket old;
        synchronized (peers) {
            old = peers.put(id, conn);
        }
        // a reconnect with the same id replaces the old socket
        if (old != null && old != conn) old.close(1000, "replaced");
    }

    void onClose(WebSocket conn) {
        String id = conn.getAttachment();
        if (id != null) {
            synchronized (peers) {
                peers.remove(id, conn);
            }
        }
    }

    void onMessage(WebSocket conn, String text) {
        JsonObject p = Api.jsonObject(text);
        String dst = p == null ? null : Api.str(p, "dst");
        if (dst == null) return;
        WebSocket to;
        synchronized (peers) {
            to = peers.get(dst);
        }
        if (to != null && to.isOpen()) {
            p.addProperty("src", (String) conn.getAttachment());
            to.send(p.toString());
        } else if ("OFFER".equals(Api.str(p, "type"))) {
            JsonObject r = new JsonObject();
            r.addProperty("type", "NOT_REGISTERED");
            r.addProperty("src", dst);
            conn.send(r.toString());
        }
    }
}
