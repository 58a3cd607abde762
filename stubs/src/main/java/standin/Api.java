/*
 * Answers HTTP requests under a path prefix by method and path, writes a JSON reply or a file,
 * closes the exchange each time, and turns any thrown exception into a 500 JSON error. auth issues
 * an HS256 token signed with a key hashed from the configured JWT username and password. lb and
 * abb accept only a valid, unexpired token, then read or change the shared Store while holding its
 * lock. upload and upload_log save one named multipart part to the Store and return its URL, and
 * files/ and gfe serve stored files back, honouring a single byte range. The body, query and reply
 * helpers are package-private statics.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaberix.baselibrary.utils.SecurityUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the messaging server's REST API (settings_service_address, e.g. /api/): auth (JWT), lb (login),
 * abb (QR browser login), upload, files/&lt;name&gt;, gfe (a file by its URL, for mv 2 messages) and upload_log
 * (LogManager's log upload). Also holds the request and reply helpers of the other stand-ins.
 */
public class Api implements HttpHandler {
    private final String prefix;

    public Api(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(prefix.length());
            String method = ex.getRequestMethod();
            if (method.equals("POST") && path.equals("auth")) auth(ex);
            else if (method.equals("POST") && path.equals("lb")) login(ex);
            else if (method.equals("POST") && path.equals("abb")) browserLogin(ex);
            else if (method.equals("POST") && path.equals("upload")) upload(ex, "file");
            else if (method.equals("POST") && path.equals("upload_log")) upload(ex, "zip");
            else if (method.equals("GET") && path.startsWith("files/")) serveFile(ex, path.substring("files/".length()));
            else if (method.equals("GET") && path.equals("gfe")) serveFile(ex, lastSegment(query(ex).get("fn")));
            else reply(ex, 404, error("no such endpoint: " + method + " " + path));
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    // ---- auth, lb, abb ----

    private void auth(HttpExchange ex) throws IOException {
        JsonObject req = jsonBody(ex);
        String user = str(req, "username");
        if (user != null && user.equals(StandInServer.setting("settings_jwt_username"))
                && StandInServer.setting("settings_jwt_password").equals(str(req, "password"))) {
            JsonObject r = new JsonObject();
            r.addProperty("token", jwt(user));
            reply(ex, 200, r);
        } else {
            reply(ex, 401, error("invalid_credentials"));
        }
    }

    private void login(HttpExchange ex) throws IOException {
        if (!authorized(ex)) return;
        JsonObject req = jsonBody(ex);
        String userID = str(req, "UserID");
        String password = null;
        try {
            password = SecurityUtils.decryptAES(userID, new StringBuilder(userID).reverse().toString(), str(req, "Password"));
        } catch (Exception ignored) {
            // not encrypted with this user's key: a wrong password
        }
        JsonObject r = new JsonObject();
        Store store = Store.get();
        synchronized (store) {
            Store.User u = store.user(userID);
            if (u == null || password == null || !store.passwordMatches(userID, password)) {
                r.addProperty("Success", false);
                r.addProperty("Error", u == null ? "Kullanıcı bulunamadı." : "Kullanıcı adı veya şifre hatalı.");
            } else {
                r.addProperty("Success", true);
                r.addProperty("Token", UUID.randomUUID().toString()); // the socket login takes any token (MessageSocket.login)
                r.addProperty("UserID", u.UserID);
            }
        }
        reply(ex, 200, r);
    }

    private void browserLogin(HttpExchange ex) throws IOException {
        if (!authorized(ex)) return;
        JsonObject req = jsonBody(ex);
        JsonObject r = new JsonObject();
        Store store = Store.get();
        synchronized (store) {
            if (store.user(str(req, "UserID")) == null || str(req, "QRUUID") == null) {
                r.addProperty("Success", false);
                r.addProperty("Error", "unknown user or no QR code");
            } else {
                store.browserLogins.put(str(req, "QRUUID"), req);
                r.addProperty("Success", true);
            }
        }
        reply(ex, 200, r);
    }

    /** lb and abb need "Authorization: Bearer &lt;token from auth&gt;"; answers 401 otherwise. */
    private boolean authorized(HttpExchange ex) throws IOException {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h != null && h.startsWith("Bearer ") && validJwt(h.substring(7).trim())) return true;
        reply(ex, 401, error("invalid_token"));
        return false;
    }

    private static byte[] jwtKey() throws Exception {
        return MessageDigest.getInstance("SHA-256").digest((StandInServer.setting("settings_jwt_username") + ":"
                + StandInServer.setting("settings_jwt_password")).getBytes(StandardCharsets.UTF_8));
    }

    private static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(jwtKey(), "HmacSHA256"));
        return b64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    /** An HS256 JWT for the user, valid for a day. */
    static String jwt(String subject) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JsonObject payload = new JsonObject();
            payload.addProperty("sub", subject);
            payload.addProperty("iat", now);
            payload.addProperty("exp", now + 86400);
            String data = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + b64(payload.toString().getBytes(StandardCharsets.UTF_8));
            return data + "." + sign(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean validJwt(String token) {
        try {
            String[] p = token.split("\\.");
            if (p.length != 3 || !MessageDigest.isEqual(sign(p[0] + "." + p[1]).getBytes(StandardCharsets.UTF_8),
                    p[2].getBytes(StandardCharsets.UTF_8))) return false;
            JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            return payload.get("exp").getAsLong() > System.currentTimeMillis() / 1000;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- files ----

    private void upload(HttpExchange ex, String partName) throws IOException {
        Part part = multipart(ex).get(partName);
        JsonObject r = new JsonObject();
        if (part == null) {
            r.addProperty("Success", false);
            r.addProperty("Error", "no multipart part \"" + partName + "\"");
        } else {
            String name = Store.get().saveFile(new ByteArrayInputStream(part.data), part.fileName);
            r.addProperty("Success", true);
            r.addProperty("URL", Store.fileURL(name));
        }
        reply(ex, 200, r);
    }

    /** A stored file, or the part a Range header asks for (MediaPlayer seeks with it). */
    static void serveFile(HttpExchange ex, String name) throws IOException {
        File f = Store.get().file(name);
        if (f == null) {
            reply(ex, 404, error("no such file"));
            return;
        }
        long length = f.length(), start = 0, end = length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).trim().split("-", 2);
            try {
                if (se[0].isEmpty()) start = Math.max(0, length - Long.parseLong(se[1]));
                else {
                    start = Long.parseLong(se[0]);
                    if (!se[1].isEmpty()) end = Math.min(end, Long.parseLong(se[1]));
                }
            } catch (NumberFormatException e) {
                start = 0;
                end = length - 1;
            }
            if (start >= length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        long count = end - start + 1;
        String type = URLConnection.guessContentTypeFromName(name);
        ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(code, count);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[65536];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    /** The last path segment of a URL (without its query), or the text itself. */
    private static String lastSegment(String url) {
        if (url == null) return null;
        int q = url.indexOf('?');
        if (q >= 0) url = url.substring(0, q);
        return url.substring(url.lastIndexOf('/') + 1);
    }

    // ---- request and reply helpers ----

    static class Part {
        String fileName;
        byte[] data;
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        Map<String, Part> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length;
            if (headStart + 1 < body.length && body[headStart] == '-' && body[headStart + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String name = param(head, "name");
            if (name != null) {
                Part p = new Part();
                p.fileName = param(head, "filename");
                p.data = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
                parts.put(name, p);
            }
            pos = next + 2;
        }
        return parts;
    }

    private static String param(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static JsonObject jsonBody(HttpExchange ex) throws IOException {
        JsonObject o = jsonObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        return o != null ? o : new JsonObject();
    }

    /** The text as a JSON object; null (noted on stderr) when it is none. */
    static JsonObject jsonObject(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            System.err.println("stand-in: not a JSON object: " + text);
            return null;
        }
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                String[] p = kv.split("=", 2);
                map.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static JsonObject error(String text) {
        JsonObject r = new JsonObject();
        r.addProperty("Success", false);
        r.addProperty("Error", text);
        return r;
    }

    static void reply(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
