// Stands in for the app's back-end server: its data (accounts, users, sites, missions, posts,
// comments, likes, notifications, devices, push settings, uploads), kept in memory, and the work
// each endpoint does on it.
package dk.torvador.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class Store {

    // Wire values the app's models read.
    static final String ROLE_ADMIN = "admin";
    static final String ROLE_MODERATOR = "moderator";
    static final String ROLE_EMPLOYEE = "user";

    static final String VIEW_ACTIVE = "active";
    static final String VIEW_FINISHED = "finished";
    static final String VIEW_CLOSED = "closed";

    static final String POST_NEW = "new";
    static final String POST_REGISTERED = "registered";
    static final String POST_SKIPPED = "skipped";
    static final String POST_FIXED = "fixed";

    static final String N_LIKE = "like";
    static final String N_COMMENT = "comment";
    static final String N_MENTION = "mention";
    static final String N_COMMENT_MENTION = "comment_mention_event";
    static final String N_ISSUE_REGISTERED = "issue_registered";
    static final String N_ISSUE_SKIPPED = "issue_skipped";
    static final String N_ISSUE_FIX = "issue_fix";
    static final String N_MISSION_LAUNCH = "mission_launch";
    static final String N_MISSION_WINNER = "mission_winner";

    static final int PAGE = 10;
    /** Likes come in small pages: a post has few likers. */
    static final int LIKES_PAGE = 2;

    private static final Pattern MENTION = Pattern.compile("@(?:([A-Za-z0-9_.]+)|\\{(\\d+):[^}]*\\})");

    // ------------------------------------------------------------------ rows

    static final class Account {
        long id;
        String username;
        String password;
        boolean ownPassword;
        String name;
        String email;
        String role;
        Long avatarId;
        Set<Long> siteIds = new LinkedHashSet<>();
    }

    static final class Org {
        long id;
        String name;
    }

    static final class SiteRow {
        long id;
        long orgId;
        String name;
    }

    static final class MissionRow {
        long id;
        long siteId;
        long creatorId;
        String name;
        String description;
        long points;
        Long imageId;
        LocalDate start;
        LocalDate end;
        long createdAt;
        long updatedAt;
        Win win;
    }

    static final class Win {
        long id;
        boolean sticky;
        long createdAt;
        long updatedAt;
        List<Long> postIds = new ArrayList<>();
    }

    static final class PostRow {
        long id;
        long userId;
        long siteId;
        Long missionId;
        String text;
        String lang = "en";
        String status = POST_NEW;
        boolean pinned;
        List<Long> contentIds = new ArrayList<>();
        Set<Long> reportedBy = new HashSet<>();
        long createdAt;
        long updatedAt;
    }

    static final class CommentRow {
        long id;
        long postId;
        long userId;
        String text;
        String lang = "en";
        long createdAt;
        Set<Long> readBy = new HashSet<>();
    }

    static final class LikeRow {
        long id;
        long postId;
        long userId;
        long createdAt;
    }

    static final class NoteRow {
        long id;
        long userId;
        String type;
        String name;
        String text;
        long objectId;
        List<Long> subjectIds = new ArrayList<>();
        boolean viewed;
        long createdAt;
        long updatedAt;
    }

    static final class ActivityRow {
        long id;
        long userId;
        String type;
        String text;
        Long postId;
        Long missionId;
        long createdAt;
    }

    static final class Upload {
        long id;
        long userId;
        String name;
        String mime;
        byte[] bytes;
    }

    static final class DeviceRow {
        String udid;
        Long userId;
        String pushToken;
        JsonObject info;
        Map<String, String> settings = new LinkedHashMap<>();
    }

    static final class Achievement {
        final long id;
        final String name;
        final String description;
        final Predicate<Account> earned;

        Achievement(long id, String name, String description, Predicate<Account> earned) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.earned = earned;
        }
    }

    static final class Level {
        final long id;
        final String name;
        final long xpLimit;

        Level(long id, String name, long xpLimit) {
            this.id = id;
            this.name = name;
            this.xpLimit = xpLimit;
        }
    }

    // ------------------------------------------------------------------ data

    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, Org> orgs = new LinkedHashMap<>();
    private final Map<Long, SiteRow> sites = new LinkedHashMap<>();
    private final Map<Long, MissionRow> missions = new LinkedHashMap<>();
    private final Map<Long, PostRow> posts = new LinkedHashMap<>();
    private final Map<Long, CommentRow> comments = new LinkedHashMap<>();
    private final Map<Long, LikeRow> likes = new LinkedHashMap<>();
    private final List<NoteRow> notes = new ArrayList<>();
    private final List<ActivityRow> activity = new ArrayList<>();
    private final Map<Long, Long> activitySeen = new HashMap<>();
    private final Map<Long, Upload> uploads = new LinkedHashMap<>();
    private final Map<String, DeviceRow> devices = new LinkedHashMap<>();
    private final Map<Long, Map<String, Boolean>> pushFlags = new HashMap<>();
    private final List<Level> levels = Arrays.asList(
            new Level(1, "Rookie", 0),
            new Level(2, "Explorer", 100),
            new Level(3, "Contributor", 250),
            new Level(4, "Champion", 500),
            new Level(5, "Legend", 1000));
    private final List<Achievement> achievements = Arrays.asList(
            new Achievement(1, "First post", "Share your first post", a -> postsOf(a.id) >= 1),
            new Achievement(2, "Storyteller", "Share five posts", a -> postsOf(a.id) >= 5),
            new Achievement(3, "Conversation starter", "Write your first comment", a -> commentsOf(a.id) >= 1),
            new Achievement(4, "Crowd favourite", "Get ten likes on your posts", a -> likesReceived(a.id) >= 10),
            new Achievement(5, "Mission winner", "Win a mission", a -> missionsWon(a.id) >= 1));

    private final byte[] chatSecret = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private long nextId = 1;
    private long clock;
    private boolean seeding;

    /** Base URL of the current request, for the URLs of uploads. */
    String base = "http://127.0.0.1/";

    Store() {
        seed();
    }

    private long id() {
        return nextId++;
    }

    /** Seconds since the epoch, strictly increasing, so cursors of equal times never collide. */
    private long now() {
        clock = seeding ? clock + 60 : Math.max(System.currentTimeMillis() / 1000, clock + 1);
        return clock;
    }

    // ------------------------------------------------------------------ seed

    private void seed() {
        seeding = true;
        daysAgo(60);
        Org nordic = org("Torvador Nordic");
        Org logistics = org("Torvador Logistics");
        SiteRow hq = site(nordic, "Copenhagen HQ");
        SiteRow aarhus = site(nordic, "Aarhus Office");
        SiteRow odense = site(logistics, "Odense Warehouse");

        Account demo = account("demo", "demo1234", true, "Demo Jensen", ROLE_ADMIN, hq, aarhus);
        Account newbie = account("newbie", "welcome1", false, "Nina Nielsen", ROLE_EMPLOYEE);
        Account anna = account("anna", "anna1234", true, "Anna Berg", ROLE_MODERATOR, hq, odense);
        Account lars = account("lars", "lars1234", true, "Lars Holm", ROLE_EMPLOYEE, aarhus);

        LocalDate today = LocalDate.now();
        daysAgo(40);
        MissionRow ideas = createMission(demo, hq.id, "Best improvement idea",
                "Suggest one change that makes the office a better place to work.", 100,
                today.minusDays(40), today.minusDays(25), image(demo, new Color(0x2E7D32)));
        daysAgo(30);
        PostRow bikes = createPost(anna, hq.id, ideas.id, "A bike rack by the main entrance would get more of us cycling.",
                Arrays.asList(image(anna, new Color(0x6A1B9A)).id));
        like(demo, bikes, true);
        like(lars, bikes, true);
        daysAgo(24);
        setWinners(demo, ideas, Arrays.asList(bikes.id));
        daysAgo(20);
        MissionRow tidy = createMission(anna, aarhus.id, "Tidy workspace week",
                "Show us a shared space you cleared up this week.", 30,
                today.minusDays(20), today.minusDays(2), image(anna, new Color(0x1565C0)));
        daysAgo(10);
        createPost(lars, aarhus.id, tidy.id, "Cleared the shared shelf in the kitchen. Free space for everyone!",
                new ArrayList<>());
        daysAgo(5);
        MissionRow safety = createMission(demo, hq.id, "Spot a safety hazard",
                "Found something that could hurt a colleague? Post a photo and where it is.", 50,
                today.minusDays(5), today.plusDays(10), image(demo, new Color(0xC62828)));
        daysAgo(3);
        PostRow cable = createPost(anna, hq.id, safety.id, "Loose cable across the corridor on the second floor. @lars can you have a look?",
                Arrays.asList(image(anna, new Color(0xF9A825)).id));
        like(demo, cable, true);
        daysAgo(2);
        addComment(demo, cable, "Thanks, reported to facilities.");
        PostRow welcome = createPost(demo, hq.id, null, "Welcome to the new Copenhagen office!", new ArrayList<>());
        daysAgo(1);
        like(anna, welcome, true);
        addComment(anna, welcome, "Looks great!");
        // The new employee joins after all of this, so no notification is hers yet.
        newbie.siteIds.add(hq.id);
        seeding = false;
    }

    /** Seeded rows are dated back from now. */
    private void daysAgo(int days) {
        clock = Math.max(clock, System.currentTimeMillis() / 1000 - days * 24L * 3600);
    }

    private Org org(String name) {
        Org org = new Org();
        org.id = orgs.size() + 1;
        org.name = name;
        orgs.put(org.id, org);
        return org;
    }

    private SiteRow site(Org org, String name) {
        SiteRow site = new SiteRow();
        site.id = sites.size() + 1;
        site.orgId = org.id;
        site.name = name;
        sites.put(site.id, site);
        return site;
    }

    private Account account(String username, String password, boolean ownPassword, String name, String role, SiteRow... siteRows) {
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.username = username;
        a.password = password;
        a.ownPassword = ownPassword;
        a.name = name;
        a.email = username + "@torvador.example";
        a.role = role;
        for (SiteRow s : siteRows) a.siteIds.add(s.id);
        accounts.put(a.id, a);
        return a;
    }

    /** A small solid PNG, kept as an upload like any other image. */
    private Upload image(Account owner, Color color) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return storeUpload(owner, "image.png", "image/png", out.toByteArray());
    }

    // ------------------------------------------------------------------ sessions

    synchronized Account authenticate(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        Long userId = tokens.get(authorization.substring(7).trim());
        return userId == null ? null : accounts.get(userId);
    }

    synchronized JsonObject login(JsonObject body) {
        String username = str(body, "username");
        String password = str(body, "password");
        Account account = null;
        for (Account a : accounts.values()) {
            if (a.username.equalsIgnoreCase(username == null ? "" : username.trim())) account = a;
        }
        if (account == null || !account.password.equals(password)) {
            throw new ApiError(401, "Wrong username or password");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.id);
        JsonObject auth = new JsonObject();
        auth.add("user", userJson(account));
        auth.addProperty("token", token);
        return data(auth);
    }

    synchronized JsonObject changePassword(Account me, long userId, JsonObject body) {
        if (me.id != userId) throw new ApiError(403, "You can only change your own password");
        String password = str(body, "password");
        String confirmation = str(body, "password_confirmation");
        if (password == null || password.length() < 6) {
            throw new ApiError(422, "The password must be at least 6 characters");
        }
        if (!password.equals(confirmation)) throw new ApiError(422, "The passwords do not match");
        me.password = password;
        me.ownPassword = true;
        return data(userJson(me));
    }

    synchronized JsonObject me(Account me) {
        return data(userJson(me));
    }

    synchronized JsonObject unseenCount(Account me) {
        return data(new JsonPrimitive(notes.stream().filter(n -> n.userId == me.id && !n.viewed).count()));
    }

    // ------------------------------------------------------------------ devices and push settings

    private DeviceRow device(String udid) {
        if (udid == null || udid.isEmpty()) throw new ApiError(422, "The device id is missing");
        return devices.computeIfAbsent(udid, k -> {
            DeviceRow d = new DeviceRow();
            d.udid = k;
            d.settings.put("sounds", "on");
            d.settings.put("notifications", "on");
            return d;
        });
    }

    synchronized JsonObject registerDevice(Account me, JsonObject body) {
        DeviceRow d = device(str(body, "udid"));
        d.userId = me.id;
        d.info = body;
        d.pushToken = str(body, "token");
        return data(deviceJson(d));
    }

    /** What the device last sent when it registered, with "user_id" (null once signed out); null if it never did. */
    synchronized JsonObject registeredDevice(String udid) {
        DeviceRow d = devices.get(udid);
        if (d == null || d.info == null) return null;
        JsonObject o = d.info.deepCopy();
        o.addProperty("user_id", d.userId);
        return o;
    }

    synchronized JsonObject checkDevice(Account me) {
        boolean registered = devices.values().stream().anyMatch(d -> Long.valueOf(me.id).equals(d.userId));
        JsonObject o = new JsonObject();
        o.addProperty("registered", registered);
        return data(o);
    }

    /** Signs the device out: its push token is dropped and the session's token ends. */
    synchronized JsonObject logoutDevice(Account me, String authorization, JsonObject body) {
        DeviceRow d = devices.get(str(body, "udid"));
        if (d != null && Long.valueOf(me.id).equals(d.userId)) {
            d.userId = null;
            d.pushToken = null;
        }
        tokens.remove(authorization.substring(7).trim());
        return data(JsonNull.INSTANCE);
    }

    synchronized JsonObject sync(Account me, String udid) {
        DeviceRow d = device(udid);
        JsonArray settings = new JsonArray();
        for (Map.Entry<String, String> e : d.settings.entrySet()) settings.add(settingJson(d.udid, e.getKey(), e.getValue()));
        JsonArray pushes = new JsonArray();
        for (Map.Entry<String, Boolean> e : flags(me).entrySet()) pushes.add(pushJson(e.getKey(), e.getValue()));
        JsonObject o = new JsonObject();
        o.add("device", settings);
        o.add("pushes", pushes);
        return data(o);
    }

    synchronized JsonObject updateDevice(Account me, JsonObject body) {
        DeviceRow d = device(str(body, "udid"));
        String name = str(body, "name");
        if (name == null || name.isEmpty()) throw new ApiError(422, "The setting name is missing");
        d.settings.put(name, str(body, "value"));
        return data(settingJson(d.udid, name, d.settings.get(name)));
    }

    synchronized JsonObject setFlag(Account me, JsonObject body) {
        String name = str(body, "name");
        if (name == null || name.isEmpty()) throw new ApiError(422, "The category name is missing");
        boolean state = body.has("state") && body.get("state").getAsBoolean();
        flags(me).put(name, state);
        return data(pushJson(name, state));
    }

    /** Every push category is on until the user turns it off; "admin" only for moderators. */
    private Map<String, Boolean> flags(Account me) {
        return pushFlags.computeIfAbsent(me.id, k -> {
            Map<String, Boolean> flags = new LinkedHashMap<>();
            for (String name : Arrays.asList("issues", "likes", "comments", "messages", "levels", "trophies", "leaderboard", "missions")) {
                flags.put(name, true);
            }
            if (moderates(me)) flags.put("admin", true);
            return flags;
        });
    }

    // ------------------------------------------------------------------ notifications

    private void notify(long userId, String type, String name, String text, long objectId, List<Long> subjectIds, long time) {
        NoteRow n = new NoteRow();
        n.id = id();
        n.userId = userId;
        n.type = type;
        n.name = name;
        n.text = text;
        n.objectId = objectId;
        n.subjectIds = subjectIds;
        n.createdAt = time;
        n.updatedAt = time;
        notes.add(n);
    }

    /** Newest first, a page older than last_updated_at when it is given. */
    synchronized JsonObject notifications(Account me, JsonObject body) {
        Long before = lng(body, "last_updated_at");
        List<NoteRow> mine = notes.stream()
                .filter(n -> n.userId == me.id && (before == null || n.updatedAt < before))
                .sorted(Comparator.comparingLong((NoteRow n) -> n.updatedAt).reversed())
                .limit(PAGE)
                .collect(Collectors.toList());
        JsonArray list = new JsonArray();
        for (NoteRow n : mine) list.add(noteJson(n, me));
        return data(list);
    }

    /** The user has seen the list: every notification counts as viewed. */
    synchronized JsonObject notificationStatus(Account me) {
        for (NoteRow n : notes) if (n.userId == me.id) n.viewed = true;
        JsonObject o = new JsonObject();
        o.addProperty("unseen", 0);
        return data(o);
    }

    // ------------------------------------------------------------------ users

    private Account account(long id) {
        Account a = accounts.get(id);
        if (a == null) throw new ApiError(404, "No such user");
        return a;
    }

    synchronized JsonObject user(Account me, long id) {
        return data(userJson(account(id)));
    }

    synchronized JsonObject userAchievements(Account me, long id) {
        return data(achievementsJson(account(id)));
    }

    synchronized JsonObject achievements(Account me) {
        return data(achievementsJson(me));
    }

    synchronized JsonObject trophies(Account me) {
        long points = points(me.id);
        JsonArray list = new JsonArray();
        for (Level l : levels) {
            JsonObject o = levelJson(l);
            o.addProperty("is_reached", points >= l.xpLimit);
            list.add(o);
        }
        return data(list);
    }

    synchronized JsonObject avatar(Account me, long id) {
        Account a = account(id);
        return data(a.avatarId == null ? JsonNull.INSTANCE : new JsonPrimitive(url(a.avatarId)));
    }

    /** The user's e-mail address, for admins and the user. */
    synchronized JsonObject record(Account me, long id) {
        Account a = account(id);
        if (me.id != id && !ROLE_ADMIN.equals(me.role)) throw new ApiError(403, "Only an admin can see this");
        return data(new JsonPrimitive(a.email));
    }

    synchronized JsonObject uploadAvatar(Account me, Multipart.Part part) {
        if (part == null || part.bytes.length == 0) throw new ApiError(422, "The image is missing");
        me.avatarId = storeUpload(me, part.filename, part.contentType, part.bytes).id;
        return data(new JsonPrimitive(url(me.avatarId)));
    }

    synchronized JsonObject deleteAvatar(Account me) {
        me.avatarId = null;
        return data(JsonNull.INSTANCE);
    }

    /** Users whose name or username holds the query, by name, ten a page from page 1. */
    synchronized JsonObject searchUsers(Account me, String query, int page) {
        List<Account> found = findUsers(query);
        JsonArray list = new JsonArray();
        found.stream().skip((long) Math.max(page - 1, 0) * PAGE).limit(PAGE).forEach(a -> list.add(shortUser(a)));
        JsonObject inner = new JsonObject();
        inner.add("data", list);
        return data(inner);
    }

    synchronized JsonObject searchMentions(Account me, JsonObject body) {
        JsonArray list = new JsonArray();
        findUsers(str(body, "query")).stream().limit(PAGE).forEach(a -> list.add(shortUser(a)));
        return data(list);
    }

    private List<Account> findUsers(String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.startsWith("@")) q = q.substring(1);
        final String needle = q;
        return accounts.values().stream()
                .filter(a -> a.name.toLowerCase(Locale.ROOT).contains(needle) || a.username.toLowerCase(Locale.ROOT).contains(needle))
                .sorted(Comparator.comparing((Account a) -> a.name))
                .collect(Collectors.toList());
    }

    synchronized JsonObject usersByIds(Account me, List<Long> ids) {
        JsonArray list = new JsonArray();
        for (Long id : ids) if (accounts.containsKey(id)) list.add(shortUser(accounts.get(id)));
        JsonObject inner = new JsonObject();
        inner.add("data", list);
        return data(inner);
    }

    /**
     * An access token for the chat service, shaped as the chat service reads it (a signed JWT
     * whose grants name the user's id as the chat identity), valid for an hour.
     */
    synchronized JsonObject chatToken(Account me) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject grants = new JsonObject();
        grants.addProperty("identity", String.valueOf(me.id));
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", String.valueOf(me.id));
        payload.addProperty("exp", System.currentTimeMillis() / 1000 + 3600);
        payload.add("grants", grants);
        String unsigned = b64.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(chatSecret, "HmacSHA256"));
            String signature = b64.encodeToString(mac.doFinal(unsigned.getBytes(StandardCharsets.UTF_8)));
            JsonObject o = new JsonObject();
            o.addProperty("token", unsigned + "." + signature);
            return data(o);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized JsonObject leaderboardClient(Account me, JsonObject body) {
        Long client = lng(body, "client");
        return data(ranking(accounts.values().stream()
                .filter(a -> a.siteIds.stream().anyMatch(id -> client != null && sites.get(id).orgId == client))
                .collect(Collectors.toList())));
    }

    synchronized JsonObject leaderboardSite(Account me, JsonObject body) {
        Long site = lng(body, "site");
        return data(ranking(accounts.values().stream().filter(a -> a.siteIds.contains(site)).collect(Collectors.toList())));
    }

    private JsonArray ranking(java.util.Collection<Account> users) {
        List<Account> sorted = new ArrayList<>(users);
        sorted.sort(Comparator.comparingLong((Account a) -> points(a.id)).reversed().thenComparing(a -> a.name));
        JsonArray list = new JsonArray();
        int rank = 0;
        for (Account a : sorted) {
            JsonObject o = shortUser(a);
            o.addProperty("rank", ++rank);
            list.add(o);
        }
        return list;
    }

    synchronized JsonObject sites(Account me) {
        JsonArray list = new JsonArray();
        for (Org org : orgs.values()) {
            JsonArray own = new JsonArray();
            for (SiteRow s : sites.values()) if (s.orgId == org.id && me.siteIds.contains(s.id)) own.add(siteJson(s));
            if (own.size() == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", org.id);
            o.addProperty("name", org.name);
            o.add("sites", own);
            list.add(o);
        }
        return data(list);
    }

    // ------------------------------------------------------------------ uploads

    private Upload storeUpload(Account owner, String name, String mime, byte[] bytes) {
        Upload u = new Upload();
        u.id = id();
        u.userId = owner.id;
        u.name = name == null ? "file" : name;
        u.mime = mime == null ? "application/octet-stream" : mime;
        u.bytes = bytes;
        uploads.put(u.id, u);
        return u;
    }

    synchronized JsonObject upload(Account me, Multipart.Part part) {
        if (part == null || part.bytes.length == 0) throw new ApiError(422, "The file is missing");
        return data(contentJson(storeUpload(me, part.filename, part.contentType, part.bytes)));
    }

    synchronized JsonObject deleteContent(Account me, long id) {
        Upload u = uploads.get(id);
        if (u == null) throw new ApiError(404, "No such file");
        if (u.userId != me.id) throw new ApiError(403, "This file is not yours");
        uploads.remove(id);
        for (PostRow p : posts.values()) p.contentIds.remove(id);
        return data(JsonNull.INSTANCE);
    }

    synchronized Upload uploaded(long id) {
        return uploads.get(id);
    }

    private String url(long uploadId) {
        return base + "uploads/" + uploadId;
    }

    // ------------------------------------------------------------------ posts

    private PostRow post(long id) {
        PostRow p = posts.get(id);
        if (p == null) throw new ApiError(404, "No such post");
        return p;
    }

    private boolean moderates(Account a) {
        return ROLE_ADMIN.equals(a.role) || ROLE_MODERATOR.equals(a.role);
    }

    private PostRow createPost(Account me, long siteId, Long missionId, String text, List<Long> contentIds) {
        PostRow p = new PostRow();
        p.id = id();
        p.userId = me.id;
        p.siteId = siteId;
        p.missionId = missionId;
        p.text = text;
        p.contentIds = new ArrayList<>(contentIds);
        p.createdAt = now();
        p.updatedAt = p.createdAt;
        posts.put(p.id, p);
        log(me, "post", me.name + " shared a post", p.id, missionId, p.createdAt);
        for (Account tagged : mentioned(text)) {
            if (tagged.id != me.id) notify(tagged.id, N_MENTION, me.name, me.name + " mentioned you in a post", p.id, list(me.id), p.createdAt);
        }
        return p;
    }

    /** "@username", or "@{id:Name}" as the app writes a mention picked from its suggestions. */
    private List<Account> mentioned(String text) {
        List<Account> found = new ArrayList<>();
        if (text == null) return found;
        Matcher m = MENTION.matcher(text);
        while (m.find()) {
            for (Account a : accounts.values()) {
                boolean named = m.group(1) != null ? a.username.equalsIgnoreCase(m.group(1)) : a.id == Long.parseLong(m.group(2));
                if (named && !found.contains(a)) found.add(a);
            }
        }
        return found;
    }

    /**
     * Saves a post from its text, uploaded files ("ids"), site ("site_id") and language ("lang", else
     * English). An "event_id" that
     * names a post edits that post (its author only); one that names a mission sends the new post
     * to it. Posts and missions never share an id.
     */
    synchronized JsonObject savePost(Account me, JsonObject body) {
        String text = str(body, "text");
        List<Long> ids = longs(body, "ids");
        for (Long id : ids) {
            Upload u = uploads.get(id);
            if (u == null || u.userId != me.id) throw new ApiError(422, "An attachment is missing; upload it again");
        }
        Long postId = lng(body, "event_id");
        if (postId != null && posts.containsKey(postId)) {
            PostRow p = post(postId);
            if (p.userId != me.id) throw new ApiError(403, "Only the author can edit this post");
            if (text != null) p.text = text;
            if (!ids.isEmpty()) p.contentIds = ids;
            Long siteId = lng(body, "site_id");
            if (siteId != null && siteId != 0) p.siteId = siteId;
            p.updatedAt = now();
            return data(postJson(p, me));
        }
        if ((text == null || text.trim().isEmpty()) && ids.isEmpty()) throw new ApiError(422, "The post is empty");
        Long missionId = lng(body, "event_id");
        if (missionId != null && !missions.containsKey(missionId)) missionId = null;
        Long siteId = lng(body, "site_id");
        if (siteId == null || siteId == 0) {
            siteId = missionId != null ? missions.get(missionId).siteId
                    : me.siteIds.isEmpty() ? null : me.siteIds.iterator().next();
        }
        if (siteId == null || !sites.containsKey(siteId)) throw new ApiError(422, "Choose a site for the post");
        PostRow created = createPost(me, siteId, missionId, text, ids);
        // The language the text is written in, when the sender names it.
        if (str(body, "lang") != null) created.lang = str(body, "lang");
        return data(postJson(created, me));
    }

    synchronized JsonObject getPost(Account me, long id) {
        return data(postJson(post(id), me));
    }

    synchronized JsonObject deletePost(Account me, long id) {
        PostRow p = post(id);
        if (p.userId != me.id && !moderates(me)) throw new ApiError(403, "You cannot delete this post");
        posts.remove(id);
        comments.values().removeIf(c -> c.postId == id);
        likes.values().removeIf(l -> l.postId == id);
        return data(JsonNull.INSTANCE);
    }

    synchronized JsonObject report(Account me, long id) {
        PostRow p = post(id);
        if (p.userId == me.id) throw new ApiError(422, "You cannot report your own post");
        p.reportedBy.add(me.id);
        long time = now();
        for (Account a : accounts.values()) {
            if (moderates(a) && a.id != me.id) notify(a.id, N_ISSUE_REGISTERED, me.name, me.name + " reported a post", p.id, list(me.id), time);
        }
        return data(JsonNull.INSTANCE);
    }

    synchronized JsonObject like(Account me, long id, JsonObject body) {
        PostRow p = post(id);
        like(me, p, body.has("state") && body.get("state").getAsBoolean());
        return data(postJson(p, me));
    }

    private void like(Account me, PostRow p, boolean state) {
        LikeRow existing = null;
        for (LikeRow l : likes.values()) if (l.postId == p.id && l.userId == me.id) existing = l;
        if (state && existing == null) {
            LikeRow l = new LikeRow();
            l.id = id();
            l.postId = p.id;
            l.userId = me.id;
            l.createdAt = now();
            likes.put(l.id, l);
            log(me, "like", me.name + " liked a post", p.id, p.missionId, l.createdAt);
            if (p.userId != me.id) notify(p.userId, N_LIKE, me.name, me.name + " likes your post", p.id, list(me.id), l.createdAt);
        } else if (!state && existing != null) {
            likes.remove(existing.id);
        }
    }

    synchronized JsonObject status(Account me, long id, JsonObject body) {
        String status = str(body, "status");
        if (!Arrays.asList(POST_NEW, POST_REGISTERED, POST_SKIPPED, POST_FIXED).contains(status)) {
            throw new ApiError(422, "Unknown status");
        }
        return data(postJson(setStatus(me, post(id), status), me));
    }

    synchronized JsonObject complete(Account me, long id) {
        setStatus(me, post(id), POST_FIXED);
        return data(JsonNull.INSTANCE);
    }

    private PostRow setStatus(Account me, PostRow p, String status) {
        if (!moderates(me)) throw new ApiError(403, "Only a moderator can change the status");
        p.status = status;
        p.updatedAt = now();
        String type = POST_REGISTERED.equals(status) ? N_ISSUE_REGISTERED
                : POST_SKIPPED.equals(status) ? N_ISSUE_SKIPPED
                : POST_FIXED.equals(status) ? N_ISSUE_FIX : null;
        if (type != null && p.userId != me.id) {
            notify(p.userId, type, me.name, me.name + " marked your post " + status, p.id, list(me.id), p.updatedAt);
        }
        return p;
    }

    synchronized JsonObject text(Account me, long id, JsonObject body) {
        PostRow p = post(id);
        if (p.userId != me.id) throw new ApiError(403, "Only the author can edit this post");
        String text = str(body, "text");
        if (text == null || text.trim().isEmpty()) throw new ApiError(422, "The text is empty");
        p.text = text;
        p.updatedAt = now();
        return data(postJson(p, me));
    }

    /** Machine translation is not part of the stand-in: the text comes back marked with the target language. */
    synchronized JsonObject translate(Account me, JsonObject body) {
        String text = str(body, "text");
        String lang = str(body, "lang");
        return data(new JsonPrimitive("[" + (lang == null ? "en" : lang) + "] " + (text == null ? "" : text)));
    }

    /** Posts of the user's sites, newest first; filters: status, sites ("missions"), user, last_id. */
    synchronized JsonObject feed(Account me, JsonObject body) {
        String status = str(body, "status");
        List<Long> siteIds = longs(body, "missions");
        Long userId = lng(body, "user_id");
        Long lastId = lng(body, "last_id");
        List<PostRow> page = posts.values().stream()
                .filter(p -> status == null || status.equals(p.status))
                .filter(p -> siteIds.isEmpty() ? me.siteIds.contains(p.siteId) || p.userId == me.id : siteIds.contains(p.siteId))
                .filter(p -> userId == null || p.userId == userId)
                .filter(p -> lastId == null || p.id < lastId)
                .sorted(Comparator.comparingLong((PostRow p) -> p.id).reversed())
                .limit(PAGE)
                .collect(Collectors.toList());
        JsonArray issues = new JsonArray();
        for (PostRow p : page) issues.add(postJson(p, me));
        JsonArray active = new JsonArray();
        JsonArray winners = new JsonArray();
        for (MissionRow m : sortedMissions()) {
            if (!siteIds.isEmpty() ? !siteIds.contains(m.siteId) : !me.siteIds.contains(m.siteId)) continue;
            if (m.win != null) winners.add(missionJson(m, me));
            else if (VIEW_ACTIVE.equals(viewStatus(m))) active.add(missionJson(m, me));
        }
        JsonObject o = new JsonObject();
        o.add("issues", issues);
        o.add("missions", active);
        o.add("winners", winners);
        return data(o);
    }

    synchronized JsonObject userPosts(Account me, long userId) {
        account(userId);
        JsonArray list = new JsonArray();
        posts.values().stream().filter(p -> p.userId == userId)
                .sorted(Comparator.comparingLong((PostRow p) -> p.id).reversed())
                .forEach(p -> list.add(postJson(p, me)));
        return data(list);
    }

    /**
     * A user's posts (or a mission's, with mission_id), only those sent to a mission when
     * mission_participant is true, newest first.
     */
    synchronized JsonObject participants(Account me, JsonObject body) {
        Long userId = lng(body, "user_id");
        Long missionId = lng(body, "mission_id");
        boolean missionOnly = body.has("mission_participant") && !body.get("mission_participant").isJsonNull()
                && body.get("mission_participant").getAsBoolean();
        Long limit = lng(body, "limit");
        JsonArray list = new JsonArray();
        posts.values().stream()
                .filter(p -> userId == null || p.userId == userId)
                .filter(p -> missionId == null || missionId.equals(p.missionId))
                .filter(p -> !missionOnly || p.missionId != null)
                .sorted(Comparator.comparingLong((PostRow p) -> p.id).reversed())
                .limit(limit == null ? Long.MAX_VALUE : limit)
                .forEach(p -> list.add(postJson(p, me)));
        return data(list);
    }

    // ------------------------------------------------------------------ comments and likes

    synchronized JsonObject comments(Account me, long postId, Long afterId) {
        post(postId);
        JsonArray list = new JsonArray();
        comments.values().stream()
                .filter(c -> c.postId == postId && (afterId == null || c.id > afterId))
                .sorted(Comparator.comparingLong((CommentRow c) -> c.id))
                .forEach(c -> list.add(commentJson(c)));
        return data(list);
    }

    synchronized JsonObject comment(Account me, long postId, JsonObject body) {
        String text = str(body, "text");
        if (text == null || text.trim().isEmpty()) throw new ApiError(422, "The comment is empty");
        CommentRow c = addComment(me, post(postId), text);
        // The language the text is written in, when the sender names it.
        if (str(body, "lang") != null) c.lang = str(body, "lang");
        return data(commentJson(c));
    }

    private CommentRow addComment(Account me, PostRow p, String text) {
        CommentRow c = new CommentRow();
        c.id = id();
        c.postId = p.id;
        c.userId = me.id;
        c.text = text;
        c.createdAt = now();
        c.readBy.add(me.id);
        comments.put(c.id, c);
        log(me, "comment", me.name + " commented on a post", p.id, p.missionId, c.createdAt);
        if (p.userId != me.id) notify(p.userId, N_COMMENT, me.name, me.name + " commented on your post", p.id, list(c.id), c.createdAt);
        for (Account a : mentioned(text)) {
            if (a.id != me.id) notify(a.id, N_COMMENT_MENTION, me.name, me.name + " mentioned you in a comment", p.id, list(c.id), c.createdAt);
        }
        return c;
    }

    synchronized JsonObject deleteComment(Account me, long postId, long commentId) {
        CommentRow c = comments.get(commentId);
        if (c == null || c.postId != postId) throw new ApiError(404, "No such comment");
        if (c.userId != me.id && post(postId).userId != me.id && !moderates(me)) {
            throw new ApiError(403, "You cannot delete this comment");
        }
        comments.remove(commentId);
        return data(JsonNull.INSTANCE);
    }

    /** Newest first, a page older than last_like (a like id) when it is given. */
    synchronized JsonObject likes(Account me, long postId, Long lastLike) {
        post(postId);
        JsonArray list = new JsonArray();
        likes.values().stream()
                .filter(l -> l.postId == postId && (lastLike == null || lastLike == 0 || l.id < lastLike))
                .sorted(Comparator.comparingLong((LikeRow l) -> l.id).reversed())
                .limit(LIKES_PAGE)
                .forEach(l -> list.add(likeJson(l)));
        return data(list);
    }

    // ------------------------------------------------------------------ messages and activity

    /** Comments by others on the user's posts or naming the user, newest first. */
    synchronized JsonObject messages(Account me, Long lastMessage) {
        JsonArray list = new JsonArray();
        messagesOf(me).stream()
                .filter(c -> lastMessage == null || lastMessage == 0 || c.id < lastMessage)
                .limit(PAGE)
                .forEach(c -> list.add(commentJson(c)));
        return data(list);
    }

    synchronized JsonObject messagesRead(Account me) {
        for (CommentRow c : messagesOf(me)) c.readBy.add(me.id);
        return data(JsonNull.INSTANCE);
    }

    private List<CommentRow> messagesOf(Account me) {
        return comments.values().stream()
                .filter(c -> c.userId != me.id)
                .filter(c -> (posts.containsKey(c.postId) && posts.get(c.postId).userId == me.id) || mentioned(c.text).contains(me))
                .sorted(Comparator.comparingLong((CommentRow c) -> c.id).reversed())
                .collect(Collectors.toList());
    }

    private void log(Account me, String type, String text, Long postId, Long missionId, long time) {
        ActivityRow a = new ActivityRow();
        a.id = id();
        a.userId = me.id;
        a.type = type;
        a.text = text;
        a.postId = postId;
        a.missionId = missionId;
        a.createdAt = time;
        activity.add(a);
    }

    /** What happened on the user's sites, newest first, a page older than last_activity when given. */
    synchronized JsonObject activity(Account me, Long lastActivity) {
        long seen = activitySeen.getOrDefault(me.id, 0L);
        JsonArray list = new JsonArray();
        activity.stream()
                .filter(a -> lastActivity == null || lastActivity == 0 || a.id < lastActivity)
                .filter(a -> a.postId == null ? a.missionId == null || (missions.containsKey(a.missionId) && me.siteIds.contains(missions.get(a.missionId).siteId))
                        : posts.containsKey(a.postId) && (me.siteIds.contains(posts.get(a.postId).siteId) || posts.get(a.postId).userId == me.id))
                .sorted(Comparator.comparingLong((ActivityRow a) -> a.id).reversed())
                .limit(PAGE)
                .forEach(a -> list.add(activityJson(a, seen)));
        return data(list);
    }

    synchronized JsonObject activitySeen(Account me) {
        activitySeen.put(me.id, activity.isEmpty() ? 0L : activity.get(activity.size() - 1).id);
        return data(JsonNull.INSTANCE);
    }

    // ------------------------------------------------------------------ missions

    private MissionRow mission(long id) {
        MissionRow m = missions.get(id);
        if (m == null) throw new ApiError(404, "No such mission");
        return m;
    }

    /** Closed once it has winners, finished after its end date, else active. */
    private String viewStatus(MissionRow m) {
        if (m.win != null) return VIEW_CLOSED;
        return LocalDate.now().isAfter(m.end) ? VIEW_FINISHED : VIEW_ACTIVE;
    }

    private List<MissionRow> sortedMissions() {
        List<MissionRow> list = new ArrayList<>(missions.values());
        list.sort(Comparator.comparingLong((MissionRow m) -> m.id).reversed());
        return list;
    }

    private MissionRow createMission(Account me, long siteId, String name, String description, long points,
                                     LocalDate start, LocalDate end, Upload image) {
        MissionRow m = new MissionRow();
        m.id = id();
        m.siteId = siteId;
        m.creatorId = me.id;
        m.name = name;
        m.description = description;
        m.points = points;
        m.imageId = image == null ? null : image.id;
        m.start = start;
        m.end = end;
        m.createdAt = now();
        m.updatedAt = m.createdAt;
        missions.put(m.id, m);
        log(me, "mission", me.name + " launched the mission " + name, null, m.id, m.createdAt);
        for (Account a : accounts.values()) {
            if (a.id != me.id && a.siteIds.contains(siteId)) {
                notify(a.id, N_MISSION_LAUNCH, me.name, "New mission: " + name, m.id, list(me.id), m.createdAt);
            }
        }
        return m;
    }

    /**
     * Missions of the user's sites (or of "sites"), newest first; completed_status names the view
     * statuses wanted, comma separated; last_mission pages on.
     */
    synchronized JsonObject missionList(Account me, JsonObject body) {
        String wanted = str(body, "completed_status");
        List<String> statuses = wanted == null || wanted.isEmpty() ? new ArrayList<>() : Arrays.asList(wanted.split(","));
        List<Long> siteIds = longs(body, "sites");
        Long last = lng(body, "last_mission");
        JsonArray list = new JsonArray();
        sortedMissions().stream()
                .filter(m -> statuses.isEmpty() || statuses.contains(viewStatus(m)))
                .filter(m -> siteIds.isEmpty() ? me.siteIds.contains(m.siteId) : siteIds.contains(m.siteId))
                .filter(m -> last == null || last == 0 || m.id < last)
                .limit(PAGE)
                .forEach(m -> list.add(missionJson(m, me)));
        return data(list);
    }

    synchronized JsonObject getMission(Account me, long id) {
        return data(missionJson(mission(id), me));
    }

    private void requireManager(Account me) {
        if (!moderates(me)) throw new ApiError(403, "Only an admin or a moderator can manage missions");
    }

    /** One mission for each site given as sites[0], sites[1]... (any name[i] form). */
    synchronized JsonObject createMissions(Account me, Map<String, String> params, Multipart.Part image) {
        requireManager(me);
        List<Long> siteIds = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey().matches(".+\\[\\d+\\]")) siteIds.add(Long.parseLong(e.getValue()));
        }
        if (siteIds.isEmpty()) throw new ApiError(422, "Choose at least one site");
        for (Long s : siteIds) if (!sites.containsKey(s)) throw new ApiError(422, "Unknown site");
        MissionRow form = missionForm(params, new MissionRow());
        Upload upload = image == null || image.bytes.length == 0 ? null : storeUpload(me, image.filename, image.contentType, image.bytes);
        JsonArray list = new JsonArray();
        for (Long siteId : siteIds) {
            list.add(missionJson(createMission(me, siteId, form.name, form.description, form.points, form.start, form.end, upload), me));
        }
        return data(list);
    }

    synchronized JsonObject updateMission(Account me, long id, Map<String, String> params, Multipart.Part image) {
        requireManager(me);
        MissionRow m = missionForm(params, mission(id));
        String siteId = params.get("site_id");
        if (siteId != null && sites.containsKey(Long.parseLong(siteId))) m.siteId = Long.parseLong(siteId);
        if (image != null && image.bytes.length > 0) m.imageId = storeUpload(me, image.filename, image.contentType, image.bytes).id;
        m.updatedAt = now();
        return data(missionJson(m, me));
    }

    private MissionRow missionForm(Map<String, String> params, MissionRow m) {
        String name = params.get("name");
        String description = params.get("description");
        if (name == null || name.trim().isEmpty()) throw new ApiError(422, "The name is missing");
        if (description == null || description.trim().isEmpty()) throw new ApiError(422, "The description is missing");
        try {
            m.points = Long.parseLong(params.get("points"));
            m.start = LocalDate.parse(params.get("start_date"));
            m.end = LocalDate.parse(params.get("end_date"));
        } catch (RuntimeException e) {
            throw new ApiError(422, "Points and dates must be filled in");
        }
        if (m.end.isBefore(m.start)) throw new ApiError(422, "The end date is before the start date");
        m.name = name;
        m.description = description;
        return m;
    }

    synchronized JsonObject deleteMission(Account me, long id) {
        requireManager(me);
        mission(id);
        missions.remove(id);
        for (PostRow p : posts.values()) if (Long.valueOf(id).equals(p.missionId)) p.missionId = null;
        return data(JsonNull.INSTANCE);
    }

    synchronized JsonObject winners(Account me, long id, JsonObject body) {
        requireManager(me);
        List<Long> ids = longs(body, "issues");
        if (ids.isEmpty()) throw new ApiError(422, "Choose at least one winner");
        for (Long p : ids) if (!posts.containsKey(p)) throw new ApiError(422, "Unknown post");
        setWinners(me, mission(id), ids);
        return data(JsonNull.INSTANCE);
    }

    private void setWinners(Account me, MissionRow m, List<Long> postIds) {
        Win w = new Win();
        w.id = id();
        w.createdAt = now();
        w.updatedAt = w.createdAt;
        w.postIds = new ArrayList<>(postIds);
        m.win = w;
        m.updatedAt = w.createdAt;
        Set<Long> authors = new LinkedHashSet<>();
        for (Long p : postIds) authors.add(posts.get(p).userId);
        for (Long author : authors) {
            notify(author, N_MISSION_WINNER, m.name, "Your post won the mission " + m.name, m.id, new ArrayList<>(postIds), w.createdAt);
        }
    }

    // ------------------------------------------------------------------ counts

    private long postsOf(long userId) {
        return posts.values().stream().filter(p -> p.userId == userId).count();
    }

    private long commentsOf(long userId) {
        return comments.values().stream().filter(c -> c.userId == userId).count();
    }

    private long likesReceived(long userId) {
        return likes.values().stream().filter(l -> posts.containsKey(l.postId) && posts.get(l.postId).userId == userId).count();
    }

    private long likesGiven(long userId) {
        return likes.values().stream().filter(l -> l.userId == userId).count();
    }

    private long missionsWon(long userId) {
        return missions.values().stream()
                .filter(m -> m.win != null && m.win.postIds.stream().anyMatch(p -> posts.containsKey(p) && posts.get(p).userId == userId))
                .count();
    }

    /** 10 a post, 2 a like received, 1 a comment, plus the points of each mission won. */
    private long points(long userId) {
        return points(userId, 0);
    }

    /** Points earned since the given time (seconds). */
    private long points(long userId, long since) {
        long postPoints = 10 * posts.values().stream().filter(p -> p.userId == userId && p.createdAt >= since).count();
        long likePoints = 2 * likes.values().stream()
                .filter(l -> l.createdAt >= since && posts.containsKey(l.postId) && posts.get(l.postId).userId == userId).count();
        long commentPoints = comments.values().stream().filter(c -> c.userId == userId && c.createdAt >= since).count();
        long won = missions.values().stream()
                .filter(m -> m.win != null && m.win.createdAt >= since)
                .filter(m -> m.win.postIds.stream().anyMatch(p -> posts.containsKey(p) && posts.get(p).userId == userId))
                .mapToLong(m -> m.points).sum();
        return postPoints + likePoints + commentPoints + won;
    }

    private Level level(long points) {
        Level current = levels.get(0);
        for (Level l : levels) if (points >= l.xpLimit) current = l;
        return current;
    }

    private Level nextLevel(Level level) {
        int i = levels.indexOf(level);
        return i + 1 < levels.size() ? levels.get(i + 1) : null;
    }

    // ------------------------------------------------------------------ JSON

    static JsonObject data(JsonElement value) {
        JsonObject o = new JsonObject();
        o.add("data", value);
        return o;
    }

    private static List<Long> list(Long... ids) {
        return new ArrayList<>(Arrays.asList(ids));
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static Long lng(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : null;
    }

    static List<Long> longs(JsonObject o, String key) {
        List<Long> result = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) result.add(e.getAsLong());
        }
        return result;
    }

    private JsonObject levelJson(Level l) {
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("level", l.id);
        o.addProperty("name", l.name);
        o.addProperty("xp_limit", l.xpLimit);
        o.add("image", JsonNull.INSTANCE);
        return o;
    }

    private JsonObject countersJson(long userId) {
        JsonObject o = new JsonObject();
        o.addProperty("issues", postsOf(userId));
        o.addProperty("comments", commentsOf(userId));
        o.addProperty("likes", likesReceived(userId));
        o.addProperty("likes_given", likesGiven(userId));
        o.addProperty("wins", missionsWon(userId));
        return o;
    }

    private JsonObject siteJson(SiteRow s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("name", s.name);
        o.addProperty("group_id", s.orgId);
        return o;
    }

    private JsonObject userJson(Account a) {
        long points = points(a.id);
        Level level = level(points);
        Level next = nextLevel(level);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("username", a.username);
        o.addProperty("email", a.email);
        o.addProperty("is_own_password", a.ownPassword);
        o.addProperty("role", a.role);
        o.addProperty("level_id", level.id);
        o.add("level", levelJson(level));
        o.add("next_level", next == null ? JsonNull.INSTANCE : levelJson(next));
        o.add("avatar", a.avatarId == null ? JsonNull.INSTANCE : new JsonPrimitive(url(a.avatarId)));
        o.addProperty("points", points);
        o.add("counters", countersJson(a.id));
        JsonArray siteList = new JsonArray();
        for (Long s : a.siteIds) siteList.add(siteJson(sites.get(s)));
        o.add("sites", siteList);
        return o;
    }

    private JsonObject shortUser(Account a) {
        long points = points(a.id);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("username", a.username);
        o.add("avatar", a.avatarId == null ? JsonNull.INSTANCE : new JsonPrimitive(url(a.avatarId)));
        o.addProperty("role", a.role);
        o.addProperty("points", points);
        o.addProperty("month_points", points(a.id, System.currentTimeMillis() / 1000 - 30L * 24 * 3600));
        o.add("level", levelJson(level(points)));
        return o;
    }

    private JsonObject contentJson(Upload u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("url", url(u.id));
        o.addProperty("thumbnail", url(u.id));
        o.addProperty("mime_type", u.mime);
        o.addProperty("type", u.mime.startsWith("video/") ? "video" : "image");
        return o;
    }

    private JsonObject postJson(PostRow p, Account viewer) {
        Account author = accounts.get(p.userId);
        List<LikeRow> postLikes = likes.values().stream().filter(l -> l.postId == p.id)
                .sorted(Comparator.comparingLong((LikeRow l) -> l.id).reversed()).collect(Collectors.toList());
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("status", p.status);
        o.addProperty("text", p.text);
        o.addProperty("lang", p.lang);
        o.addProperty("likes_count", postLikes.size());
        o.addProperty("comments_count", comments.values().stream().filter(c -> c.postId == p.id).count());
        o.addProperty("is_ready", true);
        o.addProperty("is_liked", postLikes.stream().anyMatch(l -> l.userId == viewer.id));
        o.addProperty("is_pinned", p.pinned);
        o.addProperty("priority", p.pinned ? 1 : 0);
        o.addProperty("created_at", p.createdAt);
        o.addProperty("updated_at", p.updatedAt);
        JsonArray lastLikes = new JsonArray();
        postLikes.stream().limit(3).forEach(l -> lastLikes.add(shortUser(accounts.get(l.userId))));
        o.add("last_likes", lastLikes);
        o.add("user", shortUser(author));
        MissionRow m = p.missionId == null ? null : missions.get(p.missionId);
        if (m != null) {
            JsonObject info = new JsonObject();
            info.addProperty("id", m.id);
            info.addProperty("name", m.name);
            info.addProperty("points", m.points);
            info.addProperty("view_status", viewStatus(m));
            info.addProperty("is_winner", m.win != null && m.win.postIds.contains(p.id));
            info.addProperty("end_date", m.end.toString());
            o.add("mission_info", info);
        } else {
            o.add("mission_info", JsonNull.INSTANCE);
        }
        JsonArray contents = new JsonArray();
        for (Long c : p.contentIds) if (uploads.containsKey(c)) contents.add(contentJson(uploads.get(c)));
        o.add("contents", contents);
        JsonObject permissions = new JsonObject();
        // The app's "report" action lets the author correct the post's text.
        permissions.addProperty("can_report", viewer.id == p.userId);
        permissions.addProperty("can_resolve", moderates(viewer));
        permissions.addProperty("can_delete", viewer.id == p.userId || moderates(viewer));
        o.add("permissions", permissions);
        JsonArray tagged = new JsonArray();
        for (Account a : mentioned(p.text)) tagged.add(shortUser(a));
        o.add("tagged_users", tagged);
        o.add("site", siteJson(sites.get(p.siteId)));
        return o;
    }

    private JsonObject missionJson(MissionRow m, Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("win_id", m.win == null ? 0 : m.win.id);
        o.addProperty("points", m.points);
        o.addProperty("status", viewStatus(m));
        o.addProperty("view_status", viewStatus(m));
        o.addProperty("name", m.name);
        o.addProperty("description", m.description);
        o.add("image_url", m.imageId == null ? JsonNull.INSTANCE : new JsonPrimitive(url(m.imageId)));
        o.addProperty("keep_date", m.win != null ? m.win.createdAt : m.createdAt);
        o.addProperty("start_date", m.start.toString());
        o.addProperty("end_date", m.end.toString());
        o.addProperty("created_at", m.createdAt);
        o.addProperty("updated_at", m.updatedAt);
        o.addProperty("user_id", m.creatorId);
        if (m.win != null) {
            JsonObject win = new JsonObject();
            win.addProperty("id", m.win.id);
            win.addProperty("is_sticky", m.win.sticky);
            win.addProperty("created_at", m.win.createdAt);
            win.addProperty("updated_at", m.win.updatedAt);
            JsonArray issues = new JsonArray();
            for (Long p : m.win.postIds) if (posts.containsKey(p)) issues.add(postJson(posts.get(p), viewer));
            win.add("issues", issues);
            o.add("win", win);
        } else {
            o.add("win", JsonNull.INSTANCE);
        }
        o.add("site", siteJson(sites.get(m.siteId)));
        return o;
    }

    private JsonObject commentJson(CommentRow c) {
        Account a = accounts.get(c.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("issue_id", c.postId);
        o.addProperty("user_id", a.id);
        o.addProperty("user_name", a.name);
        o.add("user_avatar", a.avatarId == null ? JsonNull.INSTANCE : new JsonPrimitive(url(a.avatarId)));
        o.addProperty("text", c.text);
        o.addProperty("lang", c.lang);
        o.addProperty("created_at", c.createdAt);
        return o;
    }

    private JsonObject likeJson(LikeRow l) {
        Account a = accounts.get(l.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("issue_id", l.postId);
        o.addProperty("user_id", a.id);
        o.addProperty("user_name", a.name);
        o.add("user_avatar", a.avatarId == null ? JsonNull.INSTANCE : new JsonPrimitive(url(a.avatarId)));
        o.addProperty("created_at", l.createdAt);
        return o;
    }

    private JsonObject noteJson(NoteRow n, Account viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("type", n.type);
        o.addProperty("key", n.type);
        o.addProperty("name", n.name);
        o.addProperty("text", n.text);
        o.addProperty("is_viewed", n.viewed);
        o.addProperty("created_at", n.createdAt);
        o.addProperty("updated_at", n.updatedAt);
        boolean aboutMission = N_MISSION_LAUNCH.equals(n.type) || N_MISSION_WINNER.equals(n.type);
        if (aboutMission) {
            o.add("object", missions.containsKey(n.objectId) ? missionJson(missions.get(n.objectId), viewer) : JsonNull.INSTANCE);
        } else {
            o.add("object", posts.containsKey(n.objectId) ? postJson(posts.get(n.objectId), viewer) : JsonNull.INSTANCE);
        }
        JsonArray subjects = new JsonArray();
        for (Long s : n.subjectIds) {
            if (N_MISSION_WINNER.equals(n.type)) {
                if (posts.containsKey(s)) subjects.add(postJson(posts.get(s), viewer));
            } else if (N_COMMENT.equals(n.type) || N_COMMENT_MENTION.equals(n.type)) {
                if (comments.containsKey(s)) subjects.add(commentJson(comments.get(s)));
            } else if (accounts.containsKey(s)) {
                subjects.add(shortUser(accounts.get(s)));
            }
        }
        o.add("subjects", subjects);
        return o;
    }

    private JsonArray achievementsJson(Account a) {
        JsonArray list = new JsonArray();
        for (Achievement ach : achievements) {
            JsonObject o = new JsonObject();
            o.addProperty("id", ach.id);
            o.addProperty("name", ach.name);
            o.addProperty("description", ach.description);
            o.add("image", JsonNull.INSTANCE);
            o.addProperty("is_earned", ach.earned.test(a));
            list.add(o);
        }
        return list;
    }

    private JsonObject activityJson(ActivityRow a, long seen) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("type", a.type);
        o.addProperty("text", a.text);
        o.addProperty("is_seen", a.id <= seen);
        o.addProperty("created_at", a.createdAt);
        if (a.postId != null) o.addProperty("issue_id", a.postId);
        if (a.missionId != null) o.addProperty("mission_id", a.missionId);
        o.add("user", shortUser(accounts.get(a.userId)));
        return o;
    }

    private JsonObject deviceJson(DeviceRow d) {
        JsonObject o = new JsonObject();
        o.addProperty("udid", d.udid);
        o.addProperty("registered", d.userId != null);
        return o;
    }

    private JsonObject settingJson(String udid, String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("udid", udid);
        o.addProperty("name", name);
        o.addProperty("value", value);
        return o;
    }

    private JsonObject pushJson(String name, boolean state) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("state", state);
        return o;
    }
}
