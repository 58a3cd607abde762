package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stands in for the messaging server's database (and the EatAndShare server's user table, which shares its users):
 * users, groups, channels, messages, calls, uploaded files and the outboxes of offline users, all in memory,
 * seeded from stubs/seed.json. Its methods on users and outboxes lock the store; callers that touch several objects
 * at once hold {@code synchronized (Store.get())}.
 */
public class Store {
    /** The date pattern of the protocol (UTC), as the client's GsonDateFormatAdapter writes it. */
    public static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /** Gson for the JSON the clients read: no transient fields, dates in DATE_PATTERN. */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, type, context) -> new JsonPrimitive(format(d))).create();

    /** A messaging user: the public fields are the client's Contact; the transient ones stay on the server. */
    public static class User {
        public String UserID, VisibleName, PhoneNumber, MobilePhone, EmailAddress, Email, PhotoURL, StatusText,
                Role, Title, Department, InternalPhone;
        public Boolean isActive = true;
        public int CompanyID = 0;
        public int CompanyStatus = 1;
        /** numeric id (EatAndShare uses ints), plain password */
        public transient int id;
        public transient String password;
        public transient String pushToken;
        /** UserSettings string as the client sent it, and the date of that update */
        public transient String settings;
        public transient Date settingsDate;
        public transient List<String> stars = new ArrayList<>();
        /** clear_chat: UniqueID -> clear date */
        public transient Map<String, Date> clearDates = new HashMap<>();
        /** the EatAndShare fields that are not Contact fields (userType, address, ...): the seed entry, or RegisterUser's */
        public transient JsonObject extra = new JsonObject();
    }

    public static class Group {
        public String GroupID, GroupName, GroupDescription, PhotoURL, Owner;
        public Boolean isActive = true;
        public Boolean isLDAPGroup = false;
        public int MessageAuth = 1;
        /** UserID -> role (0 owner, 1 admin, 2 member, 3 removed), in the order of joining */
        public transient Map<String, Integer> roles = new LinkedHashMap<>();

        public int role(String userID) {
            Integer r = roles.get(userID);
            return r == null ? 3 : r;
        }

        /** users whose role is not 3 */
        public List<String> members() {
            List<String> list = new ArrayList<>();
            for (Map.Entry<String, Integer> e : roles.entrySet())
                if (e.getValue() != 3) list.add(e.getKey());
            return list;
        }
    }

    public static class Channel {
        public String ChannelID, ChannelName, PhotoURL, ChannelDescription;
        public List<String> Admins = new ArrayList<>();
        public int ParticipantCount;
        public Boolean isActive = true;
        public transient Set<String> subscribers = new LinkedHashSet<>();
    }

    /** A stored message: the JSON as received plus what the server tracks about it. */
    public static class Msg {
        public JsonObject json;
        public String id, from, to, conversationID;
        public int type;
        public Date createDate;
        /** the users it was addressed to when it arrived (sender excluded) */
        public Set<String> recipients = new LinkedHashSet<>();
        /** reader -> status */
        public Map<String, Status> statuses = new HashMap<>();
        public Set<String> hiddenFor = new HashSet<>();

        /** the client's unique id of the conversation: ConversationID for direct chats, else the group/channel id */
        public String uniqueID() {
            return type == 0 ? conversationID : to;
        }

        public int status(String reader) {
            Status s = statuses.get(reader);
            return s == null ? 1 : s.Status;
        }
    }

    public static class Status {
        public int Status;
        public Date DeliverDate, SeenDate;
    }

    public static class Call {
        public String CallID, From, To, Type, Info;
        public Date StartDate, EndDate;
        public transient Date updated;
    }

    private static Store instance;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final Map<String, Channel> channels = new LinkedHashMap<>();
    public final Map<String, Msg> messages = new LinkedHashMap<>();
    public final Map<String, Call> calls = new LinkedHashMap<>();
    /** user -> packets kept while the user has no session */
    public final Map<String, List<JsonObject>> outboxes = new HashMap<>();
    /** QR browser logins (abb): QRUUID -> {UserID, BrowserUUID, QRUUID} */
    public final Map<String, JsonObject> browserLogins = new LinkedHashMap<>();
    /** the app's latest release {Version, Link, Description, isForced}, offered in every updated_data; null: none */
    public JsonObject appVersion;
    private final File fileDir;
    private int lastUserId;

    private Store(File fileDir) throws IOException {
        this.fileDir = fileDir;
        JsonObject root = seed();
        for (JsonElement e : root.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = GSON.fromJson(o, User.class);
            u.extra = o;
            add(u, o.get("Password").getAsString());
        }
        for (JsonElement e : root.getAsJsonArray("channels")) {
            JsonObject o = e.getAsJsonObject();
            Channel c = GSON.fromJson(o, Channel.class);
            c.subscribers.addAll(c.Admins);
            for (JsonElement s : o.getAsJsonArray("Subscribers")) c.subscribers.add(s.getAsString());
            c.ParticipantCount = c.subscribers.size();
            channels.put(c.ChannelID, c);
        }
    }

    /** stubs/seed.json (the server runs from the project root). */
    static JsonObject seed() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The store of this JVM, seeded on first use; uploads go to a fresh temporary folder. */
    public static synchronized Store get() {
        if (instance == null) {
            try {
                instance = new Store(Files.createTempDirectory("standin-files").toFile());
            } catch (IOException e) {
                throw new IllegalStateException("stand-in store: cannot read the seed", e);
            }
        }
        return instance;
    }

    // ---- users (shared with the EatAndShare stand-in) ----

    public synchronized User user(String userID) {
        return userID == null ? null : users.get(userID);
    }

    public synchronized User userById(int id) {
        for (User u : users.values()) if (u.id == id) return u;
        return null;
    }

    /** Adds a user (UserID = e-mail); null when the UserID is taken. VisibleName defaults to the UserID. */
    public synchronized User addUser(String userID, String password, String visibleName) {
        if (users.containsKey(userID)) return null;
        User u = new User();
        u.UserID = userID;
        u.VisibleName = visibleName;
        return add(u, password);
    }

    /** Numbers and keeps a new user; its e-mail fields are its UserID. */
    private User add(User u, String password) {
        u.id = ++lastUserId;
        u.password = password;
        u.Email = u.UserID;
        u.EmailAddress = u.UserID;
        if (u.VisibleName == null) u.VisibleName = u.UserID;
        users.put(u.UserID, u);
        return u;
    }

    public synchronized boolean passwordMatches(String userID, String password) {
        User u = users.get(userID);
        return u != null && u.password != null && u.password.equals(password);
    }

    /** The user as the client's Contact JSON. */
    public static JsonObject contact(User u) {
        return GSON.toJsonTree(u).getAsJsonObject();
    }

    // ---- files ----

    /** Stores the bytes under a fresh name that keeps the extension of originalName; returns that name. */
    public String saveFile(InputStream in, String originalName) throws IOException {
        String ext = "";
        if (originalName != null) {
            String base = originalName.substring(originalName.lastIndexOf('/') + 1);
            int dot = base.lastIndexOf('.');
            if (dot >= 0 && dot < base.length() - 1) ext = base.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        }
        String name = UUID.randomUUID().toString() + ext;
        Files.copy(in, new File(fileDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return name;
    }

    /** A stored file by name, or null (names with a path are refused). */
    public File file(String name) {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")) return null;
        File f = new File(fileDir, name);
        return f.isFile() ? f : null;
    }

    /** The absolute URL clients fetch a stored file from: settings_service_address + "files/" + name. */
    public static String fileURL(String name) {
        return StandInServer.setting("settings_service_address") + "files/" + name;
    }

    // ---- outbox ----

    public synchronized void queue(String userID, JsonObject packet) {
        outboxes.computeIfAbsent(userID, k -> new ArrayList<>()).add(packet);
    }

    public synchronized List<JsonObject> takeOutbox(String userID) {
        List<JsonObject> list = outboxes.remove(userID);
        return list == null ? new ArrayList<>() : list;
    }

    // ---- dates ----

    public static String format(Date d) {
        return dateFormat().format(d);
    }

    /** A date in DATE_PATTERN; null for none ("", "-1", a missing field). */
    public static Date parseDate(String s) {
        if (s == null || s.isEmpty() || s.equals("-1")) return null;
        try {
            return dateFormat().parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }
}
