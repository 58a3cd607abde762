package standin;

import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for the messaging server (REST under /api/, the message WebSocket) and the call signaling server
 * (/peerjs on the WebSocket port), and for the EatAndShare REST server ({@link EatAndShareApi}), on the addresses of
 * src/main/res/values/settings.xml (run from the project root). State: {@link Store}. Start: {@code main} (blocks)
 * or {@link #startOnce()}.
 */
public class StandInServer {
    private static Map<String, String> settings;

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("stand-in: HTTP " + setting("settings_service_address") + ", WebSocket " + setting("settings_ws_address")
                + ", signaling " + setting("settings_signaling_server") + "/peerjs, EatAndShare "
                + setting("settings_eatandshare_api_address"));
        Thread.currentThread().join();
    }

    /** Starts both servers once per JVM (also across class loaders, e.g. Robolectric's); returns when they listen. */
    public static void startOnce() {
        synchronized (System.class) {
            if (System.getProperties().putIfAbsent("standin.started", "yes") != null) return;
            try {
                start();
            } catch (Exception e) {
                System.getProperties().remove("standin.started");
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
    }

    /** A value of settings.xml by name. */
    public static synchronized String setting(String name) {
        if (settings == null) {
            settings = new HashMap<>();
            File f = new File("src/main/res/values/settings.xml");
            try {
                NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement().getChildNodes();
                for (int i = 0; i < nodes.getLength(); i++) {
                    if (nodes.item(i) instanceof Element) {
                        Element e = (Element) nodes.item(i);
                        settings.put(e.getAttribute("name"), e.getTextContent().trim());
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("stand-in: cannot read " + f.getAbsolutePath(), e);
            }
        }
        return settings.get(name);
    }

    private static void start() throws Exception {
        URI api = URI.create(setting("settings_service_address"));
        HttpServer http = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 50);
        http.createContext(api.getPath(), new Api(api.getPath()));
        http.createContext(URI.create(setting("settings_eatandshare_api_address")).getPath(), new EatAndShareApi());
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();

        URI ws = URI.create(setting("settings_ws_address"));
        CountDownLatch started = new CountDownLatch(1);
        Exception[] failure = new Exception[1];
        MessageSocket messages = new MessageSocket();
        Signaling signaling = new Signaling();
        WebSocketServer server = new WebSocketServer(new InetSocketAddress(ws.getHost(), ws.getPort())) {
            // /peerjs is the signaling socket; any other path is the message socket
            private boolean isSignaling(WebSocket conn) {
                return conn.getResourceDescriptor() != null && conn.getResourceDescriptor().startsWith("/peerjs");
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                if (isSignaling(conn)) signaling.onOpen(conn);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                if (isSignaling(conn)) signaling.onClose(conn);
                else messages.onClose(conn);
            }

            @Override
            public void onMessage(WebSocket conn, String text) {
                if (isSignaling(conn)) signaling.onMessage(conn, text);
                else messages.onMessage(conn, text);
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer bytes) {
            }

            @Override
            public void onError(WebSocket conn, Exception e) {
                if (conn == null) {
                    failure[0] = e;
                    started.countDown();
                }
                e.printStackTrace();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.setReuseAddr(true);
        server.start();
        if (!started.await(10, TimeUnit.SECONDS) || failure[0] != null) {
            http.stop(0);
            throw failure[0] != null ? failure[0] : new IllegalStateException("WebSocket server did not start");
        }
    }
}
