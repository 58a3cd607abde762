package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the EatAndShare REST server (settings_eatandshare_api_address, e.g. /eas/): the 20 calls of
 * com.mellatix's ApiInterface, routed by the first path segment after the base, with the values in the further
 * segments named by the call's route template ({@link #ROUTES}), answered in JSON; and the uploaded photos under
 * settings_image_base_url. Its users are the messaging users of {@link Store} (UserID = e-mail, the EatAndShare
 * fields in User.extra); menus, join requests, comments and votes live here, seeded from the "eas" part of
 * stubs/seed.json. Request status: 1 waiting, 2 accepted, 3 rejected.
 */
public class EatAndShareApi implements HttpHandler {
    /** The real server's route templates: the call, then the names of the values in its path segments, in order. */
    private static final Map<String, String[]> ROUTES = new HashMap<>();

    static {
        for (String template : new String[]{
                "GetHostVoteService/{host_id}",
                "UserUpdate/{id}/{email}/{nameSurname}/{address}/{phoneNumber}/{imgUrl}/{about}",
                "SendResetPasswordLink/{email}",
                "UserGetHistory/{user_id}",
                "UserDeleteRequest/{user_id}/{menu_id}",
                "UserAddRequest/{user_id}/{menu_id}",
                "HostGetParticipants/{menu_id}",
                "UserAddComment/{user_id}/{host_id}/{comment}",
                "GetComments/{host_id}",
                "UserAddVote/{user_id}/{host_id}/{vote}",
                "RegisterUser/{email}/{password}/{nameSurname}/{phone}/{userType}/{imgUrl}/{identityUrl}/{address}",
                "Login/{email}/{password}",
                "HostDeleteMenu/{menu_id}",
                "HostAddMenu/{host_id}/{menu_items}/{price}/{lat}/{lng}/{img_url}/{img_url_1}/{img_url_2}/{address}/{count}"
                        + "/{about}/{features}/{mealtype}/{currency}/{usertype}/{startdate}/{enddate}",
                "GetMyMenus/{host_id}",
                "HostUpdateMenu/{menu_id}/{menu_items}/{price}/{lat}/{lng}/{img_url}/{img_url_1}/{img_url_2}/{address}/{count}"
                        + "/{about}/{features}/{mealtype}/{currency}/{usertype}/{startdate}/{enddate}",
                "HostChangeUserRequestStatus/{user_id}/{menu_id}/{new_status}"}) {
            String[] p = template.replaceAll("[{}]", "").split("/");
            ROUTES.put(p[0], Arrays.copyOfRange(p, 1, p.length));
        }
    }

    static class Menu {
        int id, hostId, count, currency, mealtype, userType;
        String menuItems, price, lat, lng, address, about, features, startDate, endDate;
        String[] images = {"", "", ""};
        /** user id -> request status, in the order of asking */
        Map<Integer, Integer> requests = new LinkedHashMap<>();
    }

    static class Comment {
        int userId, hostId;
        String text;
    }

    private final String prefix, imagePrefix;
    private final Store store = Store.get();
    private final JsonArray features, mealtypes;
    private final List<Menu> menus = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    /** host id -> (user id -> vote 1-5) */
    private final Map<Integer, Map<Integer, Integer>> votes = new LinkedHashMap<>();
    private int lastMenuId;

    public EatAndShareApi() throws IOException {
        prefix = URI.create(StandInServer.setting("settings_eatandshare_api_address")).getPath();
        imagePrefix = URI.create(StandInServer.setting("settings_image_base_url")).getPath().substring(prefix.length());
        JsonObject seed = Store.seed().getAsJsonObject("eas");
        features = seed.getAsJsonArray("features");
        mealtypes = seed.getAsJsonArray("mealtypes");
        synchronized (store) {
            for (JsonElement e : seed.getAsJsonArray("menus")) {
                JsonObject o = e.getAsJsonObject();
                Menu m = new Menu();
                m.id = ++lastMenuId;
                m.hostId = store.user(o.get("host").getAsString()).id;
                m.menuItems = o.get("menuItems").getAsString();
                m.price = o.get("price").getAsString();
                m.lat = o.get("lat").getAsString();
                m.lng = o.get("lng").getAsString();
                m.address = o.get("address").getAsString();
                m.count = o.get("count").getAsInt();
                m.about = o.get("about").getAsString();
                m.features = o.get("features").getAsString();
                m.mealtype = o.get("mealtype").getAsInt();
                m.currency = o.get("currency").getAsInt();
                m.userType = o.get("userType").getAsInt();
                m.startDate = o.get("startDate").getAsString();
                m.endDate = o.get("endDate").getAsString();
                if (o.has("requests"))
                    for (Map.Entry<String, JsonElement> r : o.getAsJsonObject("requests").entrySet())
                        m.requests.put(store.user(r.getKey()).id, r.getValue().getAsInt());
                menus.add(m);
            }
            for (JsonElement e : seed.getAsJsonArray("comments")) {
                JsonObject o = e.getAsJsonObject();
                addComment(store.user(o.get("user").getAsString()).id, store.user(o.get("host").getAsString()).id,
                        o.get("comment").getAsString());
            }
            for (JsonElement e : seed.getAsJsonArray("votes")) {
                JsonObject o = e.getAsJsonObject();
                votes.computeIfAbsent(store.user(o.get("host").getAsString()).id, k -> new LinkedHashMap<>())
                        .put(store.user(o.get("user").getAsString()).id, o.get("vote").getAsInt());
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(prefix.length());
            if (path.startsWith(imagePrefix)) {
                Api.serveFile(ex, path.substring(imagePrefix.length()));
                return;
            }
            String[] segments = ex.getRequestURI().getRawPath().substring(prefix.length()).split("/", -1);
            String call = segments[0];
            Map<String, String> q = pathValues(call, segments);
            JsonElement result;
            if (call.equals("FileUpload") && ex.getRequestMethod().equals("POST")) {
                result = fileUpload(ex);
            } else {
                synchronized (store) {
                    result = call(call, q);
                }
            }
            if (result == null) Api.reply(ex, 404, new JsonPrimitive("no such call: " + call));
            else Api.reply(ex, 200, result);
        } catch (RuntimeException e) {
            // a missing or malformed parameter
            e.printStackTrace();
            Api.reply(ex, 400, new JsonPrimitive(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private JsonElement call(String call, Map<String, String> q) {
        switch (call) {
            case "Login": {
                Store.User u = store.user(q.get("email"));
                JsonObject r = new JsonObject();
                if (u == null || !store.passwordMatches(u.UserID, q.get("password"))) {
                    r.addProperty("result", 0);
                    return r;
                }
                r.addProperty("result", 1);
                r.add("user", userJson(u));
                r.addProperty("token", UUID.randomUUID().toString()); // the messaging login token, as lb gives one
                return r;
            }
            case "RegisterUser": {
                String email = q.get("email"), password = q.get("password");
                if (email == null || email.isEmpty() || password == null || password.isEmpty()) return num(0);
                Store.User u = store.addUser(email, password, q.get("nameSurname"));
                if (u == null) return num(1000);
                u.PhoneNumber = q.get("phone");
                u.extra.addProperty("userType", Integer.parseInt(q.get("userType")));
                u.extra.addProperty("imgUrl", q.get("imgUrl"));
                u.extra.addProperty("identityUrl", q.get("identityUrl"));
                u.extra.addProperty("address", q.get("address"));
                return num(1);
            }
            case "SendResetPasswordLink":
                // no mail goes out here: 1 for a known e-mail
                return num(store.user(q.get("email")) != null ? 1 : 0);
            case "UserUpdate": {
                Store.User u = store.userById(id(q, "id"));
                // the e-mail is the messaging user ID, so it can't change
                if (u == null || !u.UserID.equals(q.get("email"))) return num(0);
                u.VisibleName = q.get("nameSurname");
                u.PhoneNumber = q.get("phoneNumber");
                u.extra.addProperty("address", q.get("address"));
                u.extra.addProperty("imgUrl", q.get("imgUrl"));
                u.extra.addProperty("about", q.get("about"));
                if (q.get("imgUrl").length() > 1) u.PhotoURL = StandInServer.setting("settings_image_base_url") + q.get("imgUrl");
                return num(1);
            }
            case "GetAllMenus":
            case "GetFeatures":
            case "GetMyMenus": {
                JsonObject r = new JsonObject();
                JsonArray list = new JsonArray();
                for (Menu m : menus) {
                    if (call.equals("GetAllMenus") || (call.equals("GetMyMenus") && m.hostId == id(q, "host_id"))) list.add(menuJson(m));
                }
                r.add("menus", list);
                r.add("features", features);
                r.add("mealtypes", mealtypes);
                return r;
            }
            case "HostAddMenu": {
                if (store.userById(id(q, "host_id")) == null) return num(0);
                Menu m = new Menu();
                m.id = ++lastMenuId;
                m.hostId = id(q, "host_id");
                setMenu(m, q);
                menus.add(m);
                return num(1);
            }
            case "HostUpdateMenu": {
                Menu m = menu(id(q, "menu_id"));
                if (m == null) return num(0);
                setMenu(m, q);
                return num(1);
            }
            case "HostDeleteMenu":
                return num(menus.remove(menu(id(q, "menu_id"))) ? 1 : 0);
            case "UserAddRequest": {
                Menu m = menu(id(q, "menu_id"));
                int userId = id(q, "user_id");
                if (m == null || store.userById(userId) == null) return num(0);
                if (m.requests.containsKey(userId)) return num(2);
                m.requests.put(userId, 1);
                return num(1);
            }
            case "UserDeleteRequest": {
                Menu m = menu(id(q, "menu_id"));
                return num(m != null && m.requests.remove(id(q, "user_id")) != null ? 1 : 0);
            }
            case "UserGetHistory": {
                int userId = id(q, "user_id");
                JsonArray list = new JsonArray();
                for (Menu m : menus) {
                    if (!m.requests.containsKey(userId)) continue;
                    JsonObject item = new JsonObject();
                    item.add("menu", menuJson(m));
                    item.addProperty("menuStatus", m.requests.get(userId));
                    list.add(item);
                }
                return named("history", list);
            }
            case "HostGetParticipants": {
                Menu m = menu(id(q, "menu_id"));
                JsonArray list = new JsonArray();
                if (m != null) {
                    for (Map.Entry<Integer, Integer> e : m.requests.entrySet()) {
                        JsonObject item = new JsonObject();
                        item.add("user", userJson(store.userById(e.getKey())));
                        item.addProperty("participantStatus", e.getValue());
                        list.add(item);
                    }
                }
                return named("participants", list);
            }
            case "HostChangeUserRequestStatus": {
                Menu m = menu(id(q, "menu_id"));
                int userId = id(q, "user_id"), status = id(q, "new_status");
                if (m == null || !m.requests.containsKey(userId) || status < 1 || status > 3) return num(0);
                m.requests.put(userId, status);
                return num(1);
            }
            case "UserAddComment": {
                int userId = id(q, "user_id"), hostId = id(q, "host_id");
                if (store.userById(userId) == null || store.userById(hostId) == null || q.get("comment").isEmpty()) return num(0);
                addComment(userId, hostId, q.get("comment"));
                return num(1);
            }
            case "GetComments": {
                int hostId = id(q, "host_id");
                JsonArray list = new JsonArray();
                for (Comment c : comments) {
                    if (c.hostId != hostId) continue;
                    JsonObject item = new JsonObject();
                    item.add("user", userJson(store.userById(c.userId)));
                    item.addProperty("comment", c.text);
                    list.add(item);
                }
                return named("comments", list);
            }
            case "UserAddVote": {
                int userId = id(q, "user_id"), hostId = id(q, "host_id"), vote = id(q, "vote");
                // one vote per user and host
                if (store.userById(userId) == null || store.userById(hostId) == null || vote < 1 || vote > 5) return num(0);
                Map<Integer, Integer> hostVotes = votes.computeIfAbsent(hostId, k -> new LinkedHashMap<>());
                if (hostVotes.containsKey(userId)) return num(0);
                hostVotes.put(userId, vote);
                return num(1);
            }
            case "GetHostVoteService":
                return new JsonPrimitive(vote(id(q, "host_id")));
            default:
                return null;
        }
    }

    /** Stores the "photo" part under a fresh name; replies that name, plus "&amp;slot" when the part's name has one. */
    private JsonElement fileUpload(HttpExchange ex) throws IOException {
        Api.Part part = Api.multipart(ex).get("photo");
        if (part == null || part.fileName == null) return null;
        String[] nameAndSlot = part.fileName.split("&", 2);
        String name = store.saveFile(new ByteArrayInputStream(part.data), "photo." + nameAndSlot[0]);
        return new JsonPrimitive(nameAndSlot.length == 2 ? name + "&" + nameAndSlot[1] : name);
    }

    // ---- state ----

    private Menu menu(int id) {
        for (Menu m : menus) if (m.id == id) return m;
        return null;
    }

    /** The fields HostAddMenu and HostUpdateMenu share; an image "-" means none (""). */
    private static void setMenu(Menu m, Map<String, String> q) {
        m.menuItems = q.get("menu_items");
        m.price = q.get("price");
        m.lat = q.get("lat");
        m.lng = q.get("lng");
        String[] images = {q.get("img_url"), q.get("img_url_1"), q.get("img_url_2")};
        for (int i = 0; i < 3; i++) m.images[i] = images[i].equals("-") ? "" : images[i];
        m.address = q.get("address");
        m.count = id(q, "count");
        m.about = q.get("about");
        m.features = q.get("features");
        m.mealtype = Integer.parseInt(q.get("mealtype"));
        m.currency = Integer.parseInt(q.get("currency"));
        m.userType = Integer.parseInt(q.get("usertype"));
        m.startDate = q.get("startdate");
        m.endDate = q.get("enddate");
    }

    /** Newest first. */
    private void addComment(int userId, int hostId, String text) {
        Comment c = new Comment();
        c.userId = userId;
        c.hostId = hostId;
        c.text = text;
        comments.add(0, c);
    }

    /** The host's average vote rounded to 2 decimals, e.g. "4.33"; "0" with no votes. */
    private String vote(int hostId) {
        Map<Integer, Integer> hostVotes = votes.get(hostId);
        if (hostVotes == null || hostVotes.isEmpty()) return "0";
        double sum = 0;
        for (int v : hostVotes.values()) sum += v;
        return String.valueOf(Math.round(sum * 100 / hostVotes.size()) / 100.0);
    }

    // ---- JSON ----

    /** com.mellatix.models.UserItem */
    private JsonObject userJson(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("email", u.UserID);
        o.addProperty("nameSurname", u.VisibleName);
        o.addProperty("phoneNumber", u.PhoneNumber != null ? u.PhoneNumber : "");
        o.addProperty("userType", Integer.parseInt(extra(u, "userType", "1")));
        o.addProperty("imgUrl", extra(u, "imgUrl", "-"));
        o.addProperty("address", extra(u, "address", "-"));
        o.addProperty("status", Integer.parseInt(extra(u, "status", "1")));
        o.addProperty("lat", extra(u, "lat", ""));
        o.addProperty("lng", extra(u, "lng", ""));
        o.addProperty("identityUrl", extra(u, "identityUrl", "-"));
        o.addProperty("about", extra(u, "about", ""));
        o.addProperty("vote", vote(u.id));
        return o;
    }

    private static String extra(Store.User u, String key, String otherwise) {
        return u.extra.has(key) && !u.extra.get(key).isJsonNull() ? u.extra.get(key).getAsString() : otherwise;
    }

    /** com.mellatix.models.MenuItem */
    private JsonObject menuJson(Menu m) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", m.id);
        o.add("user", userJson(store.userById(m.hostId)));
        o.addProperty("imageUrl", m.images[0]);
        o.addProperty("imageUrl1", m.images[1]);
        o.addProperty("imageUrl2", m.images[2]);
        o.addProperty("menuItems", m.menuItems);
        o.addProperty("price", m.price);
        o.addProperty("lat", m.lat);
        o.addProperty("lng", m.lng);
        o.addProperty("address", m.address);
        o.addProperty("totalCount", m.count);
        int approved = 0;
        for (int status : m.requests.values()) if (status == 2) approved++;
        o.addProperty("approvedCount", approved);
        o.addProperty("features", m.features);
        o.addProperty("aboutMenu", m.about);
        o.addProperty("currency", m.currency);
        o.addProperty("mealtype", m.mealtype);
        o.addProperty("user_type", m.userType);
        o.addProperty("start_date", m.startDate);
        o.addProperty("end_date", m.endDate);
        return o;
    }

    /**
     * The values in the segments after the call's name, by its route's names; each segment decoded alone, so "%2F" is a
     * '/' of the value, and '+' stays a '+' (as in any path).
     */
    private static Map<String, String> pathValues(String call, String[] segments) {
        Map<String, String> q = new HashMap<>();
        String[] names = ROUTES.getOrDefault(call, new String[0]);
        for (int i = 0; i < names.length && i + 1 < segments.length; i++)
            q.put(names[i], URLDecoder.decode(segments[i + 1].replace("+", "%2B"), StandardCharsets.UTF_8));
        return q;
    }

    private static int id(Map<String, String> q, String key) {
        return Integer.parseInt(q.get(key));
    }

    /** {key: value} */
    private static JsonObject named(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonPrimitive num(int n) {
        return new JsonPrimitive(n);
    }
}
