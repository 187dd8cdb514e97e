// Backend stand-in: a small working replacement of the app's HTTPS/JSON backend, which can't be had here.
// It keeps users, posts, comments, likes, follows, notifications, trophy points and redeem requests in
// memory while it runs, answers every endpoint the app calls (routed on the last path segment, whatever
// the host or prefix) and serves the files it stores and ships (catalog.tsv, images, privacy.html).
// It listens with HTTPS on 127.0.0.1:443 (settings: backend.port, backend.keystore, backend.firstUserId);
// the JVM's hosts file maps the app's host names to this machine.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves HTTPS on a pool of four threads. Requests whose path contains /api/ are parsed into an
 * HttpRequest and answered through the switch on the endpoint name while the Backend instance is
 * locked, so the handlers and their shared maps and lists run one request at a time. Other paths
 * lose an optional app/, gamex/ or media/ prefix and are looked up in the files map, giving 404
 * when absent. API answers carry their outcome in a status field of an HTTP 200 JSON body, and a
 * RuntimeException becomes a status-500 answer. Posts, comments, notifications, stored files and
 * redeem requests draw ids from the one nextId counter, while users draw from nextUserId.
 */
public final class Backend {
    // Trophy points earned for the actions of the app's earn list.
    static final int POINTS_FOR_UPLOAD = 50;      // to the uploader, per video
    static final int POINTS_FOR_LIKE = 5;         // to the one who likes, once per post
    static final int POINTS_FOR_COMMENT = 5;      // to the one who comments
    static final int POINTS_FOR_VIEW = 7;         // to the owner, each time a post is opened
    static final int POINTS_FOR_FOLLOW = 10;      // to the one who follows, once per account

    static final String ADMIN_ID = "104";
    private static final String BASE = "https://backend.example/gamex/";

    static final class User {
        String id, socialId = "", email = "", name = "", image = "", cover = "", about = "", deviceType = "",
                deviceToken = "", authToken = UUID.randomUUID().toString();
        final Map<String, String> socials = new HashMap<>();
        final List<String> categories = new ArrayList<>();
        final Set<String> followedCategories = new HashSet<>();
        int points;
    }

    static final class Post {
        String id, userId, categoryId, description, video, image, created;
        int reads;
        final Set<String> likes = new HashSet<>();
        final Set<String> reports = new HashSet<>();
        final List<Map<String, Object>> comments = new ArrayList<>();
    }

    private static Backend running;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final Set<String> follows = new HashSet<>();               // "follower>followed"
    private final List<Map<String, Object>> categories = new ArrayList<>();
    private final List<String> covers = new ArrayList<>();
    private final List<Map<String, Object>> notifications = new ArrayList<>();
    private final List<Map<String, Object>> redeemRequests = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextUserId = Integer.getInteger("backend.firstUserId", 101);
    private int nextId = 1;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in listening on 127.0.0.1:" + Integer.getInteger("backend.port", 443));
    }

    /** Starts the server once per JVM. */
    public static synchronized void start() throws Exception {
        if (running != null) {
            return;
        }
        Backend backend = new Backend();
        backend.loadCatalog();
        char[] password = System.getProperty("backend.keystorePassword", "trophy-backend").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.port", 443)), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", backend::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        running = backend;
    }

    private void loadCatalog() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(resource("catalog.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (f[0].equals("category")) {
                    categories.add(Json.obj("CategoryID", f[1], "ParentID", f[2], "Title", f[3], "Image", f[4]));
                    files.put(f[4], resource(f[4]).readAllBytes());
                } else if (f[0].equals("cover")) {
                    covers.add(f[1]);
                    files.put(f[1], resource(f[1]).readAllBytes());
                }
            }
        }
        files.put("privacy.html", resource("privacy.html").readAllBytes());
    }

    private static InputStream resource(String path) {
        return Backend.class.getResourceAsStream("/backend/" + path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.contains("/api/")) {
                HttpRequest request = new HttpRequest(exchange);
                Map<String, Object> answer;
                synchronized (this) {
                    answer = answer(request);
                }
                send(exchange, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file = files.get(path.replaceFirst("^/(app/|gamex/|media/)?", ""));
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    send(exchange, contentType(path), file);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, "application/json; charset=utf-8",
                    Json.write(Json.obj("status", 500, "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private Map<String, Object> answer(HttpRequest r) {
        switch (r.endpoint) {
            case "generateTokenByApi": return ok("Token generated", "token", UUID.randomUUID().toString());
            case "signUp": return signUp(r);
            case "updateProfile": return updateProfile(r);
            case "logout": return logout(r);
            case "getUserDetail": return getUserDetail(r);
            case "getPosts": return getPosts(r);
            case "categories": return categories(r);
            case "getUserCategories": return getUserCategories(r);
            case "follow": return follow(r);
            case "likePost": return likePost(r);
            case "deletePost": return deletePost(r);
            case "reportPost": return reportPost(r);
            case "savePostComment": return savePostComment(r);
            case "getNotifications": return getNotifications(r);
            case "getFollowers": return followList(r, true);
            case "getFollowing": return followList(r, false);
            case "getAllImagesForBackground": return ok("Cover images", "images", covers);
            case "saveRedeemRequest": return saveRedeemRequest(r);
            case "getRedeemRequest": return getRedeemRequest(r);
            case "updateRedeemRequest": return updateRedeemRequest(r);
            case "addPost": return addPost(r);
            default: return fail(404, "Unknown endpoint " + r.endpoint);
        }
    }

    private static Map<String, Object> ok(String message, Object... more) {
        Map<String, Object> answer = Json.obj("status", 200, "message", message);
        answer.putAll(Json.obj(more));
        return answer;
    }

    private static Map<String, Object> fail(int status, String message) {
        return Json.obj("status", status, "message", message);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    // ---- users

    private Map<String, Object> signUp(HttpRequest r) {
        String socialId = r.get("SocialID");
        User user = users.values().stream()
                .filter(u -> !socialId.isEmpty() ? u.socialId.equals(socialId) : !r.get("Email").isEmpty() && u.email.equals(r.get("Email")))
                .findFirst().orElse(null);
        int firstTime = 0;
        if (user == null) {
            user = new User();
            user.id = String.valueOf(nextUserId++);
            user.socialId = socialId;
            user.email = r.get("Email");
            user.name = r.get("UserName");
            users.put(user.id, user);
            firstTime = 1;
        }
        user.deviceType = r.get("DeviceType");
        user.deviceToken = r.get("DeviceToken");
        return ok("Signed in", "user_info", userInfo(user, user.id), "is_firsttime_login", firstTime);
    }

    private Map<String, Object> updateProfile(HttpRequest r) {
        User user = users.get(r.get("UserID"));
        if (user == null) {
            return fail(400, "User not found");
        }
        Map<String, String> p = r.params;
        if (p.containsKey("UserName")) user.name = p.get("UserName");
        if (p.containsKey("About")) user.about = p.get("About");
        if (p.containsKey("DeviceType")) user.deviceType = p.get("DeviceType");
        if (p.containsKey("DeviceToken")) user.deviceToken = p.get("DeviceToken");
        for (String social : new String[]{"Youtube", "Instragram", "Twitch", "Discord"}) {
            if (p.containsKey(social)) user.socials.put(social, p.get(social));
        }
        if (p.containsKey("Image")) user.image = store("avatar_" + user.id, Base64.getMimeDecoder().decode(p.get("Image")), "jpg");
        if (p.containsKey("CoverImage")) {
            String cover = p.get("CoverImage");
            user.cover = covers.contains(cover) ? cover : store("cover_" + user.id, Base64.getMimeDecoder().decode(cover), "jpg");
        }
        if (p.containsKey("UserCategories")) {
            user.categories.clear();
            for (String id : p.get("UserCategories").split(",")) {
                if (!id.isEmpty()) user.categories.add(id);
            }
        }
        return ok("Profile updated", "user_info", userInfo(user, user.id));
    }

    private String store(String name, byte[] data, String extension) {
        String path = "uploads/" + name + "_" + (nextId++) + "." + extension;
        files.put(path, data);
        return path;
    }

    private Map<String, Object> logout(HttpRequest r) {
        User user = users.get(r.get("UserID"));
        if (user == null) {
            return fail(400, "User not found");
        }
        user.deviceToken = "";
        return ok("Logged out");
    }

    private Map<String, Object> getUserDetail(HttpRequest r) {
        String other = r.get("OtherUserID");
        User user = users.get(other.isEmpty() ? r.get("UserID") : other);
        return user == null ? fail(400, "User not found") : ok("User detail", "user_info", userInfo(user, r.get("UserID")));
    }

    private Map<String, Object> userInfo(User u, String viewerId) {
        int reads = posts.stream().filter(p -> p.userId.equals(u.id)).mapToInt(p -> p.reads).sum();
        Map<String, Object> info = Json.obj("UserID", u.id, "SocialID", u.socialId, "UserName", u.name, "Email", u.email,
                "Mobile", "", "Image", u.image, "CoverImage", u.cover, "DeviceType", u.deviceType, "DeviceToken", u.deviceToken,
                "About", u.about, "total_follower", followers(u.id).size(), "total_following", following(u.id).size(),
                "AllPostsReadCount", reads, "Points", u.points, "IsFollowing", follows.contains(viewerId + ">" + u.id) ? 1 : 0);
        for (String social : new String[]{"Youtube", "Twitch", "Discord", "Instragram"}) {
            info.put(social, u.socials.getOrDefault(social, ""));
        }
        if (u.id.equals(viewerId)) {
            info.put("AuthToken", u.authToken);
        }
        return info;
    }

    private List<String> followers(String id) {
        return follows.stream().filter(f -> f.endsWith(">" + id)).map(f -> f.substring(0, f.indexOf('>'))).collect(Collectors.toList());
    }

    private List<String> following(String id) {
        return follows.stream().filter(f -> f.startsWith(id + ">")).map(f -> f.substring(f.indexOf('>') + 1)).collect(Collectors.toList());
    }

    private Map<String, Object> followList(HttpRequest r, boolean followersOf) {
        String other = r.get("OtherUserID");
        String id = other.isEmpty() ? r.get("UserID") : other;
        List<Map<String, Object>> list = new ArrayList<>();
        for (String userId : followersOf ? followers(id) : following(id)) {
            User u = users.get(userId);
            list.add(Json.obj("UserID", u.id, "SocialID", u.socialId, "UserName", u.name, "Email", u.email, "Mobile", "",
                    "Image", u.image, "Follower", followersOf ? 1 : 0, "Following", followersOf ? 0 : 1));
        }
        return ok("List", "data", Json.obj(followersOf ? "followers" : "following", list));
    }

    private Map<String, Object> follow(HttpRequest r) {
        User user = users.get(r.get("UserID"));
        String target = r.get("Following");
        boolean on = !r.get("Follow").equals("0");
        if (user == null) {
            return fail(400, "User not found");
        }
        if (r.get("Type").equals("category")) {
            if (on) user.followedCategories.add(target); else user.followedCategories.remove(target);
        } else {
            if (!users.containsKey(target) || target.equals(user.id)) {
                return fail(400, "Can't follow this user");
            }
            String key = user.id + ">" + target;
            if (on && follows.add(key)) {
                user.points += POINTS_FOR_FOLLOW;
                notify(target, user.id, "follow", null, "started following you");
            } else if (!on) {
                follows.remove(key);
            }
        }
        return ok(on ? "Followed" : "Unfollowed");
    }

    private void notify(String recipientId, String actorId, String type, Post post, String text) {
        if (recipientId.equals(actorId)) {
            return;
        }
        notifications.add(0, Json.obj("UserNotificationID", String.valueOf(nextId++), "LoggedInUserID", recipientId,
                "Type", type, "UserID", actorId, "PostID", post == null ? "" : post.id, "NotificationText", text,
                "IsRead", "0", "PostImage", post == null ? "" : post.image));
    }

    private Map<String, Object> getNotifications(HttpRequest r) {
        String me = r.get("UserID");
        User recipient = users.get(me);
        if (recipient == null) {
            return fail(400, "User not found");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> n : notifications) {
            if (n.get("LoggedInUserID").equals(me)) {
                User actor = users.get((String) n.get("UserID"));
                Map<String, Object> row = new LinkedHashMap<>(n);
                row.putAll(Json.obj("LoggedInUserName", recipient.name, "LoggedInUserImage", recipient.image));
                Map<String, Object> info = userInfo(actor, me);
                for (String key : new String[]{"UserName", "CoverImage", "About", "IsFollowing", "total_follower", "total_following",
                        "AllPostsReadCount", "Youtube", "Twitch", "Discord", "Instragram"}) {
                    row.put(key, info.get(key));
                }
                row.put("UserImage", actor.image);
                list.add(row);
            }
        }
        return ok("Notifications", "notifications", list);
    }

    // ---- categories

    private Map<String, Object> category(Map<String, Object> c, User viewer) {
        String id = (String) c.get("CategoryID");
        Map<String, Object> row = new LinkedHashMap<>(c);
        List<Post> inCategory = posts.stream().filter(p -> p.categoryId.equals(id)).collect(Collectors.toList());
        row.put("TotalVideos", inCategory.size());
        row.put("TotalViewCount", inCategory.stream().mapToInt(p -> p.reads).sum());
        row.put("IsFollowing", viewer != null && viewer.followedCategories.contains(id) ? 1 : 0);
        row.put("total_follower", users.values().stream().filter(u -> u.followedCategories.contains(id)).count());
        row.put("IsUserCategory", viewer != null && viewer.categories.contains(id) ? 1 : 0);
        return row;
    }

    private Map<String, Object> categories(HttpRequest r) {
        User viewer = users.get(r.get("UserID"));
        String only = r.get("CategoryID");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : categories) {
            String id = (String) c.get("CategoryID");
            boolean chosen = viewer == null || viewer.categories.isEmpty() || viewer.categories.contains(id);
            if (only.isEmpty() ? chosen : only.equals(id)) {
                list.add(category(c, viewer));
            }
        }
        return ok("Categories", "categories", list);
    }

    private Map<String, Object> getUserCategories(HttpRequest r) {
        User viewer = users.get(r.get("UserID"));
        return ok("Categories", "categories", categories.stream().map(c -> category(c, viewer)).collect(Collectors.toList()));
    }

    // ---- posts

    private Map<String, Object> getPosts(HttpRequest r) {
        String viewer = r.get("UserID");
        List<Post> found = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if ((r.get("PostOwnerID").isEmpty() || p.userId.equals(r.get("PostOwnerID")))
                    && (r.get("CategoryID").isEmpty() || p.categoryId.equals(r.get("CategoryID")))
                    && (r.get("PostID").isEmpty() || p.id.equals(r.get("PostID")))) {
                found.add(p);
            }
        }
        if (!r.get("PostID").isEmpty() && !found.isEmpty()) {
            Post opened = found.get(0);
            opened.reads++;
            users.get(opened.userId).points += POINTS_FOR_VIEW;
        }
        int start = r.get("Start").isEmpty() ? 0 : Integer.parseInt(r.get("Start"));
        int limit = r.get("Limit").isEmpty() ? found.size() : Integer.parseInt(r.get("Limit"));
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = start; i < Math.min(found.size(), start + limit); i++) {
            page.add(post(found.get(i), viewer, found.size()));
        }
        return ok("Posts", "posts", page);
    }

    private Map<String, Object> post(Post p, String viewerId, int total) {
        User author = users.get(p.userId);
        Map<String, Object> category = categories.stream().filter(c -> c.get("CategoryID").equals(p.categoryId)).findFirst()
                .orElse(Json.obj("Title", "", "Image", ""));
        Map<String, Object> row = Json.obj("PostID", p.id, "Title", p.description, "Description", p.description,
                "CategoryID", p.categoryId, "CategoryTitle", category.get("Title"), "CategoryImage", category.get("Image"),
                "PostVideo", p.video, "PostImage", p.image, "SortOrder", p.id, "CreatedAt", p.created, "UpdatedAt", p.created,
                "ReadCount", p.reads, "LikesCount", p.likes.size(), "CommentCount", p.comments.size(),
                "IsLiked", p.likes.contains(viewerId) ? 1 : 0, "TotalPostsCount", total);
        Map<String, Object> info = userInfo(author, viewerId);
        for (String key : new String[]{"UserID", "UserName", "CoverImage", "About", "total_follower", "total_following",
                "AllPostsReadCount", "Youtube", "Twitch", "Discord", "Instragram", "IsFollowing"}) {
            row.put(key, info.get(key));
        }
        row.put("UserImage", author.image);
        row.put("comments", p.comments);
        return row;
    }

    private Post findPost(HttpRequest r) {
        return posts.stream().filter(p -> p.id.equals(r.get("PostID"))).findFirst().orElse(null);
    }

    private Map<String, Object> addPost(HttpRequest r) {
        User user = users.get(r.get("UserID"));
        byte[] video = r.files.get("PostVideo");
        if (user == null || video == null) {
            return fail(400, user == null ? "User not found" : "No video");
        }
        Post post = new Post();
        post.id = String.valueOf(nextId++);
        post.userId = user.id;
        post.categoryId = r.get("CategoryID");
        post.description = r.get("Description");
        post.created = now();
        post.video = BASE + store("video", video, "mp4");
        post.image = BASE + store("thumbnail", thumbnail(post.id), "png");
        posts.add(post);
        user.points += POINTS_FOR_UPLOAD;
        return ok("Post added");
    }

    /** A plain image in a colour of its own for each post. */
    private static byte[] thumbnail(String postId) {
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((Integer.parseInt(postId) * 0.17f) % 1f, 0.6f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private Map<String, Object> likePost(HttpRequest r) {
        Post post = findPost(r);
        User user = users.get(r.get("UserID"));
        if (post == null || user == null) {
            return fail(400, "Post not found");
        }
        if (r.get("Type").equals("dislike")) {
            post.likes.remove(user.id);
        } else if (post.likes.add(user.id)) {
            user.points += POINTS_FOR_LIKE;
            notify(post.userId, user.id, "upvote", post, "liked your post");
        }
        return ok("Done", "LikesCount", post.likes.size());
    }

    private Map<String, Object> deletePost(HttpRequest r) {
        Post post = findPost(r);
        if (post == null || !post.userId.equals(r.get("UserID"))) {
            return fail(400, "Only the owner can delete this post");
        }
        posts.remove(post);
        notifications.removeIf(n -> n.get("PostID").equals(post.id));
        return ok("Post deleted");
    }

    private Map<String, Object> reportPost(HttpRequest r) {
        Post post = findPost(r);
        if (post == null) {
            return fail(400, "Post not found");
        }
        return post.reports.add(r.get("UserID")) ? ok("Post reported") : fail(402, "You already reported this post");
    }

    private Map<String, Object> savePostComment(HttpRequest r) {
        Post post = findPost(r);
        User user = users.get(r.get("UserID"));
        if (post == null || user == null || r.get("Comment").trim().isEmpty()) {
            return fail(400, "Comment not saved");
        }
        Map<String, Object> comment = Json.obj("PostCommentID", String.valueOf(nextId++), "PostID", post.id, "UserID", user.id,
                "Comment", r.get("Comment"), "CreatedAt", now(), "UserName", user.name, "Image", user.image);
        post.comments.add(comment);
        user.points += POINTS_FOR_COMMENT;
        notify(post.userId, user.id, "comment", post, "commented: " + r.get("Comment"));
        return ok("Comment saved", "data", List.of(comment));
    }

    // ---- redeem requests

    private Map<String, Object> saveRedeemRequest(HttpRequest r) {
        User user = users.get(r.get("UserID"));
        int cost;
        try {
            cost = Integer.parseInt(r.get("TotalPoints"));
        } catch (NumberFormatException e) {
            return fail(400, "TotalPoints must be a number");
        }
        if (user == null || r.get("PlayerID").isEmpty()) {
            return fail(400, "Fill empty fields");
        }
        if (user.points < cost) {
            return fail(400, "You dont have enough Trophies");
        }
        user.points -= cost;
        String created = now();
        redeemRequests.add(Json.obj("RedeemRequestID", String.valueOf(nextId++), "UserID", user.id, "PlayerID", r.get("PlayerID"),
                "TotalPoints", r.get("TotalPoints"), "TotalDiamonds", r.get("TotalDiamonds"), "GameTitle", r.get("GameTitle"),
                "IsRequestDone", "0", "CreatedAt", created, "UpdatedAt", created));
        return ok("Redeem request saved");
    }

    private Map<String, Object> getRedeemRequest(HttpRequest r) {
        String me = r.get("UserID");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> request : redeemRequests) {
            if (request.get("IsRequestDone").equals("0") && (me.equals(ADMIN_ID) || request.get("UserID").equals(me))) {
                Map<String, Object> row = new LinkedHashMap<>(request);
                row.put("UserName", users.get((String) request.get("UserID")).name);
                list.add(row);
            }
        }
        return ok("Requests", "requests", list);
    }

    private Map<String, Object> updateRedeemRequest(HttpRequest r) {
        if (!r.get("UserID").equals(ADMIN_ID)) {
            return fail(403, "Only the admin can update requests");
        }
        for (Map<String, Object> request : redeemRequests) {
            if (request.get("RedeemRequestID").equals(r.get("RedeemRequestID"))) {
                request.put("IsRequestDone", r.get("IsRequestDone"));
                request.put("UpdatedAt", now());
                return ok("Request updated");
            }
        }
        return fail(400, "Request not found");
    }
}
