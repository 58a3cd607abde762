package standin;

import static standin.Api.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the messaging server's WebSocket (settings_ws_address): socket login, message relay with md acks,
 * message status, typing, groups, channels, deletes, settings/stars/calls sync, profile, push token, history and an
 * outbox for offline users (shared/notes/messaging-protocol.md). One JSON object per text frame.
 */
public class MessageSocket {
    /** The user a connection logged in as, and whether its outbox was flushed. */
    static class Session {
        String user;
        boolean flushed;
    }

    private final Store store = Store.get();
    private final Map<String, Set<WebSocket>> sessions = new HashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "standin-outbox");
        t.setDaemon(true);
        return t;
    });

    void onClose(WebSocket conn) {
        synchronized (store) {
            Session s = conn.getAttachment();
            if (s != null) unbind(conn, s.user);
        }
    }

    void onMessage(WebSocket conn, String text) {
        JsonObject p = Api.jsonObject(text);
        if (p == null) return;
        synchronized (store) {
            try {
                handle(conn, p);
            } catch (RuntimeException e) {
                e.printStackTrace();
                conn.send(result(str(p, "Task"), false, "bad_request: " + e).toString());
            }
        }
    }

    private void handle(WebSocket conn, JsonObject p) {
        String task = str(p, "Task");
        Session s = conn.getAttachment();
        if ("login".equals(task)) {
            login(conn, p);
            return;
        }
        if (s == null) {
            conn.send(result(task, false, "invalid_auth").toString());
            return;
        }
        String me = s.user;
        Store.User u = store.user(me);
        if ("message".equals(str(p, "Type"))) {
            message(conn, me, p);
            return;
        }
        switch (String.valueOf(task)) {
            case "updated_data": updatedData(conn, s, p); break;
            case "get_settings": {
                JsonObject r = result(task, true, null);
                r.addProperty("UserSettings", u.settings);
                r.addProperty("UpdateDate", Store.format(u.settingsDate != null ? u.settingsDate : new Date()));
                conn.send(r.toString());
                break;
            }
            case "update_settings":
                u.settings = str(p, "UserSettings");
                u.settingsDate = new Date();
                break;
            case "get_stars": {
                JsonArray stars = new JsonArray();
                for (String id : u.stars) {
                    Store.Msg m = store.messages.get(id);
                    if (m != null && visible(m, me)) stars.add(m.json);
                }
                JsonObject r = result(task, true, null);
                r.add("Stars", stars);
                conn.send(r.toString());
                break;
            }
            case "set_stars": u.stars = strings(p, "MessageIDs"); break;
            case "add_call": addCall(p); conn.send(result(task, true, null).toString()); break;
            case "get_calls": {
                Date since = Store.parseDate(str(p, "UpdateDate"));
                JsonArray calls = new JsonArray();
                for (Store.Call c : store.calls.values())
                    if ((me.equals(c.From) || me.equals(c.To)) && (since == null || c.updated.after(since)))
                        calls.add(Store.GSON.toJsonTree(c));
                JsonObject r = result(task, true, null);
                r.add("Calls", calls);
                r.addProperty("UpdateDate", Store.format(new Date()));
                conn.send(r.toString());
                break;
            }
            case "conversation_history": history(conn, me, p); break;
            case "register_push_token":
                u.pushToken = str(p, "PushToken");
                conn.send(result(task, true, null).toString());
                break;
            case "update_profile": updateProfile(conn, u, p); break;
            case "clear_chat": {
                Date d = Store.parseDate(str(p, "ClearDate"));
                u.clearDates.put(str(p, "UniqueID"), d != null ? d : new Date());
                p.addProperty("Type", "info"); // to the user's other sessions
                deliver(me, p, conn, false);
                break;
            }
            case "ums": messageStatus(me, p); break;
            case "update_conversation": updateConversation(me, p); break;
            case "start_typing":
            case "stop_typing": typing(me, task, p); break;
            case "delete_messages": deleteMessages(conn, me, p); break;
            case "gcmr": {
                Store.Msg m = store.messages.get(str(p, "MessageID"));
                int delivered = 0, seen = 0;
                if (m != null) {
                    for (Store.Status st : m.statuses.values()) {
                        if (st.Status >= 2) delivered++;
                        if (st.Status >= 3) seen++;
                    }
                }
                JsonObject r = result(task, m != null, m != null ? null : "unknown_message");
                r.addProperty("SeenCount", seen);
                r.addProperty("DeliverCount", delivered);
                conn.send(r.toString());
                break;
            }
            case "create_group": createGroup(me, p); break;
            case "update_group": updateGroup(conn, me, p); break;
            case "group_add_participant": addParticipants(conn, me, p); break;
            case "group_remove_participant": removeParticipants(conn, me, p); break;
            case "group_make_admin":
            case "group_remove_admin": setAdmin(conn, me, task, p); break;
            case "channel_leave": {
                Store.Channel c = store.channels.get(str(p, "ChannelID"));
                if (c == null || !c.subscribers.remove(me)) {
                    conn.send(result(task, false, "not_subscribed").toString());
                    break;
                }
                c.ParticipantCount = c.subscribers.size();
                JsonObject ch = Store.GSON.toJsonTree(c).getAsJsonObject();
                ch.addProperty("isActive", false);
                JsonObject info = info("upsert_channel");
                info.add("Channel", ch);
                deliver(me, info, null, true);
                break;
            }
            default:
                System.err.println("stand-in: unknown task " + task);
                conn.send(result(task, false, "unknown_task").toString());
        }
    }

    // ---- login, sync, outbox ----

    private void login(WebSocket conn, JsonObject p) {
        String userID = str(p, "UserID");
        Store.User u = store.user(userID);
        String token = str(p, "Token");
        // lenient (see the protocol notes): a known user with any token
        if (u == null || token == null || token.isEmpty()) {
            conn.send(result("login", false, "invalid_auth").toString());
            conn.close(4001, "invalid_auth");
            return;
        }
        Session s = new Session();
        s.user = userID;
        conn.setAttachment(s);
        sessions.computeIfAbsent(userID, k -> new LinkedHashSet<>()).add(conn);
        JsonObject r = result("login", true, null);
        r.addProperty("UserID", userID);
        r.add("Data", Store.contact(u));
        conn.send(r.toString());
        // the app's updated_data flushes at once; a session that sends none gets its packets 3 s after login
        timer.schedule(() -> {
            synchronized (store) {
                if (conn.isOpen() && !s.flushed) flush(conn, s);
            }
        }, 3, TimeUnit.SECONDS);
    }

    private void unbind(WebSocket conn, String user) {
        Set<WebSocket> set = sessions.get(user);
        if (set != null) {
            set.remove(conn);
            if (set.isEmpty()) sessions.remove(user);
        }
    }

    private void updatedData(WebSocket conn, Session s, JsonObject p) {
        String me = s.user;
        JsonObject r = result("updated_data", true, null);
        String now = Store.format(new Date());
        r.addProperty("UpdateDate", now);
        r.addProperty("MessageUpdateDate", now);
        JsonArray contacts = new JsonArray();
        for (Store.User u : store.users.values()) contacts.add(Store.contact(u));
        JsonArray groups = new JsonArray(), participants = new JsonArray(), channels = new JsonArray(), conversations = new JsonArray();
        for (Store.Group g : store.groups.values()) {
            if (!g.roles.containsKey(me)) continue;
            groups.add(Store.GSON.toJsonTree(g));
            for (Map.Entry<String, Integer> e : g.roles.entrySet()) {
                JsonObject pt = new JsonObject();
                pt.addProperty("GroupID", g.GroupID);
                pt.addProperty("UserID", e.getKey());
                pt.addProperty("Role", e.getValue());
                participants.add(pt);
            }
        }
        for (Store.Channel c : store.channels.values())
            if (c.subscribers.contains(me) || c.Admins.contains(me)) channels.add(Store.GSON.toJsonTree(c));
        // direct chats: the first message with each other user
        Map<String, Store.Msg> firstByPeer = new LinkedHashMap<>();
        for (Store.Msg m : byDate(store.messages.values())) {
            if (m.type != 0 || !visible(m, me)) continue;
            firstByPeer.putIfAbsent(m.from.equals(me) ? m.to : m.from, m);
        }
        for (Map.Entry<String, Store.Msg> e : firstByPeer.entrySet()) {
            Store.User peer = store.user(e.getKey());
            JsonObject c = new JsonObject();
            c.addProperty("ConversationID", e.getValue().conversationID);
            c.addProperty("ContactID", e.getKey());
            c.addProperty("CreateDate", Store.format(e.getValue().createDate));
            c.addProperty("PhotoURL", peer != null ? peer.PhotoURL : null);
            c.addProperty("Status", 0);
            conversations.add(c);
        }
        r.add("Contacts", contacts);
        r.add("Groups", groups);
        r.add("Participants", participants);
        r.add("Channels", channels);
        r.add("Conversations", conversations);
        if (store.appVersion != null) r.add("Version", store.appVersion);
        conn.send(r.toString());
        if (!s.flushed) flush(conn, s);
    }

    /** Sends the user's outbox, then every message addressed to the user that it has not reported delivered. */
    private void flush(WebSocket conn, Session s) {
        s.flushed = true;
        for (JsonObject packet : store.takeOutbox(s.user)) conn.send(packet.toString());
        for (Store.Msg m : byDate(store.messages.values()))
            if (m.recipients.contains(s.user) && m.status(s.user) < 2 && !m.hiddenFor.contains(s.user)) conn.send(m.json.toString());
    }

    /**
     * Sends a packet to all the user's sessions but {@code except}; with none at all and {@code queue}, it waits in
     * the user's outbox. (Messages are not queued: every undelivered message is re-sent on login.)
     */
    private void deliver(String user, JsonObject packet, WebSocket except, boolean queue) {
        Set<WebSocket> set = sessions.get(user);
        if (set == null || set.isEmpty()) {
            if (queue) store.queue(user, packet);
            return;
        }
        String text = packet.toString();
        for (WebSocket c : set) if (c != except && c.isOpen()) c.send(text);
    }

    // ---- messages ----

    private void message(WebSocket conn, String me, JsonObject p) {
        String id = str(p, "MessageID"), to = str(p, "To"), conversationID = str(p, "ConversationID");
        int type = p.get("ConversationType").getAsInt();
        String uid = type == 0 ? conversationID : to;
        Store.Msg known = store.messages.get(id);
        if (known != null) {
            md(conn, true, id, known.uniqueID());
            return;
        }
        Set<String> recipients = new LinkedHashSet<>();
        if (type == 0) {
            recipients.add(to);
        } else if (type == 1) {
            Store.Group g = store.groups.get(to);
            int role = g == null ? 3 : g.role(me);
            if (role == 3 || g.MessageAuth == 0 && role > 1) {
                md(conn, false, id, uid);
                return;
            }
            recipients.addAll(g.members());
        } else {
            Store.Channel c = store.channels.get(to);
            if (c == null || !c.Admins.contains(me)) {
                md(conn, false, id, uid);
                return;
            }
            recipients.addAll(c.subscribers);
        }
        recipients.remove(me);
        p.addProperty("From", me);
        Store.Msg m = new Store.Msg();
        m.json = p;
        m.id = id;
        m.from = me;
        m.to = to;
        m.type = type;
        m.conversationID = conversationID;
        Date created = Store.parseDate(str(p, "CreateDate"));
        m.createDate = created != null ? created : new Date();
        m.recipients = recipients;
        store.messages.put(id, m);
        md(conn, true, id, uid);
        for (String r : recipients) deliver(r, p, null, false);
        deliver(me, p, conn, false);
    }

    private void md(WebSocket conn, boolean success, String id, String uid) {
        JsonObject md = info("md");
        md.addProperty("s", success);
        md.addProperty("mid", id);
        md.addProperty("uid", uid);
        conn.send(md.toString());
    }

    /** ums: the reader reports a message delivered (2) or seen (3); the sender hears of it. */
    private void messageStatus(String me, JsonObject p) {
        Store.Msg m = store.messages.get(str(p, "MessageID"));
        int status = p.has("Status") ? p.get("Status").getAsInt() : 0;
        if (m == null || !m.recipients.contains(me) || status < 2 || status > 3) return;
        Store.Status st = raise(m, me, status, Store.parseDate(str(p, "DeliverDate")), Store.parseDate(str(p, "SeenDate")));
        if (st == null || m.type == 2) return;
        deliver(m.from, statusJson(info("ums"), m, me), null, true);
    }

    /** Raises the reader's status of a message (never lowers it); the new status, or null when nothing changed. */
    private Store.Status raise(Store.Msg m, String reader, int status, Date deliverDate, Date seenDate) {
        if (m.status(reader) >= status) return null;
        Store.Status st = m.statuses.computeIfAbsent(reader, k -> new Store.Status());
        Date now = new Date();
        st.Status = status;
        if (st.DeliverDate == null) st.DeliverDate = deliverDate != null ? deliverDate : now;
        if (status == 3) st.SeenDate = seenDate != null ? seenDate : now;
        return st;
    }

    private void updateConversation(String me, JsonObject p) {
        for (JsonElement e : p.getAsJsonArray("Conversations")) {
            JsonObject c = e.getAsJsonObject();
            String uid = str(c, "UniqueID");
            int status = c.get("Status").getAsInt(), type = c.get("ConversationType").getAsInt();
            if (status < 2 || status > 3) continue;
            Date date = Store.parseDate(str(c, "UpdateDate"));
            if (date == null) date = new Date();
            String peer = str(c, "UserID");
            for (Store.Msg m : store.messages.values()) {
                if (!uid.equals(m.uniqueID()) || !m.recipients.contains(me)) continue;
                raise(m, me, status, status == 2 ? date : null, status == 3 ? date : null);
            }
            JsonObject info = info("update_conversation");
            info.addProperty("UserID", me);
            info.addProperty("UniqueID", uid);
            info.addProperty("Status", status);
            info.addProperty("UpdateDate", Store.format(date));
            info.addProperty("isGroup", type == 1);
            if (type == 0) {
                deliver(peer, info, null, true);
            } else if (type == 1 && store.groups.containsKey(uid)) {
                for (String member : store.groups.get(uid).members())
                    if (!member.equals(me)) deliver(member, info, null, true);
            }
        }
    }

    private void typing(String me, String task, JsonObject p) {
        String to = str(p, "To");
        boolean isGroup = p.get("isGroup").getAsBoolean();
        JsonObject info = info(task);
        info.addProperty("From", me);
        info.addProperty("To", to);
        info.addProperty("isGroup", isGroup);
        if (!isGroup) {
            deliver(to, info, null, false);
        } else if (store.groups.containsKey(to) && store.groups.get(to).role(me) != 3) {
            for (String member : store.groups.get(to).members())
                if (!member.equals(me)) deliver(member, info, null, false);
        }
    }

    private void deleteMessages(WebSocket conn, String me, JsonObject p) {
        int deleteStatus = p.get("DeleteStatus").getAsInt();
        for (String id : strings(p, "MessageIDs")) {
            Store.Msg m = store.messages.get(id);
            if (m == null || !visible(m, me)) continue;
            if (deleteStatus == 11) {
                m.hiddenFor.add(me);
            } else if (deleteStatus == 12 && m.from.equals(me)) {
                m.json.addProperty("DeleteStatus", 12);
                JsonObject info = info("delete_message");
                info.addProperty("MessageID", id);
                info.addProperty("DeleteStatus", 12);
                for (String r : m.recipients) deliver(r, info, null, true);
                deliver(me, info, conn, false);
            }
        }
    }

    private void history(WebSocket conn, String me, JsonObject p) {
        String uid = str(p, "UniqueID");
        Date upper = Store.parseDate(str(p, "FromDate")), lower = Store.parseDate(str(p, "ToDate"));
        Date cleared = store.user(me).clearDates.get(uid);
        List<Store.Msg> list = new ArrayList<>();
        for (Store.Msg m : store.messages.values()) {
            if (!uid.equals(m.uniqueID()) || !visible(m, me) || m.hiddenFor.contains(me)) continue;
            if (upper != null && !m.createDate.before(upper)) continue; // FromDate: the oldest the chat shows, not again
            if (lower != null && !m.createDate.after(lower)) continue;
            if (cleared != null && !m.createDate.after(cleared)) continue;
            list.add(m);
        }
        list.sort(Comparator.comparing((Store.Msg m) -> m.createDate).reversed());
        JsonArray messages = new JsonArray(), statuses = new JsonArray();
        for (Store.Msg m : list.subList(0, Math.min(50, list.size()))) {
            messages.add(m.json);
            if (!m.from.equals(me)) continue;
            for (String reader : m.recipients) statuses.add(statusJson(new JsonObject(), m, reader));
        }
        JsonObject r = result("conversation_history", true, null);
        r.addProperty("UniqueID", uid);
        r.add("Messages", messages);
        r.add("MessageStatuses", statuses);
        conn.send(r.toString());
    }

    private void addCall(JsonObject p) {
        String id = str(p, "CallID");
        Store.Call c = store.calls.computeIfAbsent(id, k -> new Store.Call());
        c.CallID = id;
        c.From = str(p, "From");
        c.To = str(p, "To");
        c.Type = str(p, "CallType");
        c.Info = str(p, "Info");
        Date start = Store.parseDate(str(p, "StartDate")), end = Store.parseDate(str(p, "EndDate"));
        if (start != null) c.StartDate = start;
        if (end != null) c.EndDate = end;
        c.updated = new Date();
    }

    private void updateProfile(WebSocket conn, Store.User u, JsonObject p) {
        if (str(p, "VisibleName") != null) u.VisibleName = str(p, "VisibleName");
        if (str(p, "PhotoURL") != null) u.PhotoURL = str(p, "PhotoURL");
        if (str(p, "StatusText") != null) u.StatusText = str(p, "StatusText");
        JsonObject r = result("update_profile", true, null);
        r.add("Data", Store.contact(u));
        conn.send(r.toString());
        JsonObject info = info("update_profile");
        info.add("Data", Store.contact(u));
        for (String other : store.users.keySet()) deliver(other, info, other.equals(u.UserID) ? conn : null, true);
    }

    // ---- groups ----

    /** create_group info with the current member lists (Owner only while the owner is still in the group). */
    private JsonObject groupInfo(Store.Group g) {
        JsonObject group = Store.GSON.toJsonTree(g).getAsJsonObject();
        if (g.role(g.Owner) != 0) group.remove("Owner");
        JsonArray members = new JsonArray(), admins = new JsonArray(), removed = new JsonArray();
        for (Map.Entry<String, Integer> e : g.roles.entrySet()) {
            if (e.getValue() == 3) removed.add(e.getKey());
            else members.add(e.getKey());
            if (e.getValue() == 1) admins.add(e.getKey());
        }
        group.add("Participants", members);
        group.add("Admins", admins);
        group.add("Deleteds", removed);
        JsonObject info = info("create_group");
        info.add("Group", group);
        return info;
    }

    private void createGroup(String me, JsonObject p) {
        String id = str(p, "GroupID");
        Store.Group g = new Store.Group();
        g.GroupID = id;
        g.GroupName = str(p, "GroupName");
        g.GroupDescription = str(p, "GroupDescription");
        g.PhotoURL = str(p, "PhotoURL");
        g.Owner = me;
        g.roles.put(me, 0);
        for (String user : strings(p, "Participants")) if (!user.equals(me)) g.roles.put(user, 2);
        store.groups.put(id, g);
        JsonObject info = groupInfo(g);
        for (String member : g.members()) deliver(member, info, null, true);
    }

    /** The group of the packet when the user is its owner or an admin; otherwise answers not_allowed and gives null. */
    private Store.Group managedGroup(WebSocket conn, String me, JsonObject p) {
        Store.Group g = store.groups.get(str(p, "GroupID"));
        if (g != null && g.role(me) <= 1) return g;
        conn.send(result(str(p, "Task"), false, "not_allowed").toString());
        return null;
    }

    private void updateGroup(WebSocket conn, String me, JsonObject p) {
        Store.Group g = managedGroup(conn, me, p);
        if (g == null) return;
        if (str(p, "GroupName") != null) g.GroupName = str(p, "GroupName");
        if (str(p, "GroupDescription") != null) g.GroupDescription = str(p, "GroupDescription");
        if (str(p, "PhotoURL") != null && !str(p, "PhotoURL").isEmpty()) g.PhotoURL = str(p, "PhotoURL");
        if (p.has("MessageAuth")) g.MessageAuth = p.get("MessageAuth").getAsInt();
        JsonObject info = info("update_group");
        info.add("Data", Store.GSON.toJsonTree(g));
        for (String member : g.members()) deliver(member, info, null, true);
    }

    private void addParticipants(WebSocket conn, String me, JsonObject p) {
        Store.Group g = managedGroup(conn, me, p);
        if (g == null) return;
        List<String> added = new ArrayList<>();
        for (String user : strings(p, "Participants")) {
            if (g.role(user) == 3) {
                g.roles.put(user, 2);
                added.add(user);
            }
        }
        if (added.isEmpty()) return;
        JsonObject full = groupInfo(g);
        for (String user : added) deliver(user, full, null, true);
        JsonObject info = info("group_add_participant");
        info.addProperty("GroupID", g.GroupID);
        info.add("Participants", Store.GSON.toJsonTree(added));
        for (String member : g.members()) deliver(member, info, null, true);
    }

    private void removeParticipants(WebSocket conn, String me, JsonObject p) {
        Store.Group g = store.groups.get(str(p, "GroupID"));
        List<String> removed = new ArrayList<>();
        if (g != null) {
            for (String user : strings(p, "Participants"))
                if ((user.equals(me) || g.role(me) <= 1) && g.role(user) != 3) removed.add(user);
        }
        if (removed.isEmpty()) {
            conn.send(result("group_remove_participant", false, "not_allowed").toString());
            return;
        }
        List<String> told = g.members();
        for (String user : removed) g.roles.put(user, 3);
        JsonObject info = info("group_remove_participant");
        info.addProperty("GroupID", g.GroupID);
        info.add("Participants", Store.GSON.toJsonTree(removed));
        for (String member : told) deliver(member, info, null, true);
    }

    private void setAdmin(WebSocket conn, String me, String task, JsonObject p) {
        Store.Group g = managedGroup(conn, me, p);
        if (g == null) return;
        String user = str(p, "UserID");
        int role = g.role(user);
        if (role == 3 || role == 0) {
            conn.send(result(task, false, "not_allowed").toString());
            return;
        }
        g.roles.put(user, task.equals("group_make_admin") ? 1 : 2);
        JsonObject info = info(task);
        info.addProperty("GroupID", g.GroupID);
        info.addProperty("UserID", user);
        for (String member : g.members()) deliver(member, info, null, true);
    }

    // ---- helpers ----

    /** Whether the user sent the message or was one of its recipients. */
    private static boolean visible(Store.Msg m, String user) {
        return m.from.equals(user) || m.recipients.contains(user);
    }

    /** The client's MessageStatus of the reader for the message, written into o. */
    private static JsonObject statusJson(JsonObject o, Store.Msg m, String reader) {
        Store.Status st = m.statuses.get(reader);
        o.addProperty("MessageID", m.id);
        o.addProperty("UserID", reader);
        o.addProperty("Status", m.status(reader));
        if (st != null && st.DeliverDate != null) o.addProperty("DeliverDate", Store.format(st.DeliverDate));
        if (st != null && st.SeenDate != null) o.addProperty("SeenDate", Store.format(st.SeenDate));
        o.addProperty("UniqueID", m.uniqueID());
        return o;
    }

    private static List<Store.Msg> byDate(java.util.Collection<Store.Msg> messages) {
        List<Store.Msg> list = new ArrayList<>(messages);
        list.sort(Comparator.comparing((Store.Msg m) -> m.createDate));
        return list;
    }

    private static JsonObject info(String task) {
        JsonObject o = new JsonObject();
        o.addProperty("Type", "info");
        o.addProperty("Task", task);
        return o;
    }

    private static JsonObject result(String task, boolean success, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("Type", "result");
        o.addProperty("Task", task != null ? task : "");
        o.addProperty("Success", success);
        if (error != null) o.addProperty("Error", error);
        return o;
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsString());
        return list;
    }
}
