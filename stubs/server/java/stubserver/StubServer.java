// Part of the stand-in for the app's REST server (stubs/server): a small working replacement of
// the app's backend, written from the app's side of the API.
//
// How to run, from the repository's root (README.md):
//   mvn -q compile exec:java -Dexec.mainClass=stubserver.StubServer
// Port: main argument, else system property stubserver.port, else 18080. Data file: system
// property stubserver.data, else stubs/server/data.json under the working directory.
// Listens on 127.0.0.1 only:
//   GET  /api/<Name>?k=v&k=v...   every API of the app (multipart POST for UploadPicture); answers
//                                 {"StatusFields":{statusCode,userDescription,debugDescription},"DataFields":...}
//   GET  /images/<name>.png       a solid-colour PNG, colour from the name, 64x64 or the size a name
//                                 ending in -<width>x<height> gives
//   GET  /uploads/<id>            a picture sent to UploadPicture
//   GET  /Image?url=<url>&containerwidth=..&containerheight=..   the image controller; serves only
//                                 this server's own /images and /uploads URLs
//   GET  /pages/privacy, /pages/terms   the privacy policy and terms of service, plain HTML
// From tests: new StubServer().start(port); reset() between tests (reloads data.json, clears all
// state); setKey(name, value) adds or replaces a GetAllKeys parameter; likes, follows, tagged,
// clicks, unreadNotifications, introStage, invitesOf, externalFriendsOf, tagsBy, recommendationOf
// and recommendationPicture read the state;
// call(accountId, name, k, v...) answers an API as that account; calls(name) gives the parameters
// of each call of an API since the reset; stop().
package stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class StubServer {

    public static final int DEFAULT_PORT = 18080;

    private static final Map<String, Function<Req, Object>> APIS = new HashMap<>();

    static {
        APIS.put("CreateSession", SessionApi::createSession);
        APIS.put("Login", SessionApi::login);
        APIS.put("GetAllKeys", SessionApi::getAllKeys);
        APIS.put("UpdateAccount", SessionApi::updateAccount);
        APIS.put("GetUnreadNotificationNumber", SessionApi::getUnreadNotificationNumber);
        APIS.put("GetInAppNotifications", SessionApi::getInAppNotifications);
        APIS.put("GetFeed", FeedApi::getFeed);
        APIS.put("RecommendationSearch", SearchApi::recommendationSearch);
        APIS.put("AccountSearch", SearchApi::accountSearch);
        APIS.put("SearchCategories", SearchApi::searchCategories);
        APIS.put("ItemSearch", SearchApi::itemSearch);
        APIS.put("SearchInlineItems", SearchApi::searchInlineItems);
        APIS.put("GetItem", ItemApi::getItem);
        APIS.put("GetDisplay", ItemApi::getDisplay);
        APIS.put("Like", ItemApi::like);
        APIS.put("DeleteReco", ItemApi::deleteReco);
        APIS.put("ReferralWebsiteClick", ItemApi::referralWebsiteClick);
        APIS.put("GetProfile", CommunityApi::getProfile);
        APIS.put("GetAccountCommunity", CommunityApi::getAccountCommunity);
        APIS.put("Follow", CommunityApi::follow);
        APIS.put("TagExpertise", CommunityApi::tagExpertise);
        APIS.put("InviteFriends", CommunityApi::inviteFriends);
        APIS.put("UploadExternalAccount", CommunityApi::uploadExternalAccount);
        APIS.put("CreateQuestion", QuestionApi::createQuestion);
        APIS.put("UpdateQuestion", QuestionApi::updateQuestion);
        APIS.put("DeleteQuestion", QuestionApi::deleteQuestion);
        APIS.put("GetQuestions", QuestionApi::getQuestions);
        APIS.put("GetQuestion", QuestionApi::getQuestion);
        APIS.put("GetComments", QuestionApi::getComments);
        APIS.put("AddComment", QuestionApi::addComment);
        APIS.put("UpdateComment", QuestionApi::updateComment);
        APIS.put("DeleteComment", QuestionApi::deleteComment);
        APIS.put("SearchPictures", AddRecommendationApi::searchPictures);
        APIS.put("GetItemDictionary", AddRecommendationApi::getItemDictionary);
        APIS.put("SearchProperties", AddRecommendationApi::searchProperties);
        APIS.put("CreateListValue", AddRecommendationApi::createListValue);
        APIS.put("SearchCountryStates", AddRecommendationApi::searchCountryStates);
        APIS.put("CreateDisplay", AddRecommendationApi::createDisplay);
        APIS.put("UploadPicture", AddRecommendationApi::uploadPicture);
        APIS.put("RecommendationAdd", AddRecommendationApi::recommendationAdd);
        APIS.put("RecommendationUpdate", AddRecommendationApi::recommendationUpdate);
        APIS.put("AccountSuggestions", AddRecommendationApi::accountSuggestions);
        APIS.put("GetItemBySuggestion", AddRecommendationApi::getItemBySuggestion);
    }

    private final Path dataFile;
    private final Map<String, byte[]> pngs = new HashMap<>();
    private HttpServer server;
    private Store store;
    private final Map<String, List<Map<String, List<String>>>> calls = new HashMap<>();

    public StubServer() {
        this(Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json")));
    }

    public StubServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", DEFAULT_PORT);
        new StubServer().start(port);
        System.out.println("Stub server on http://127.0.0.1:" + port + "/api/");
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/images/", ex -> image(ex, ex.getRequestURI().getPath()));
        server.createContext("/uploads/", ex -> image(ex, ex.getRequestURI().getPath()));
        server.createContext("/Image", this::imageController);
        server.createContext("/pages/", this::page);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        reset();
    }

    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
        server = null;
    }

    /** Reloads the data file and forgets everything that happened (sessions, writes, key overrides). */
    public synchronized void reset() {
        try {
            store = new Store(dataFile, "http://127.0.0.1:" + getPort());
            calls.clear();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The parameters of each call of an API since the last reset, oldest first. */
    public synchronized List<Map<String, List<String>>> calls(String name) {
        return new ArrayList<>(calls.getOrDefault(name, List.of()));
    }

    /** Adds or replaces a parameter answered by GetAllKeys (e.g. OBDEMEX_MIN_API_VERSION). */
    public synchronized void setKey(String name, String value) {
        store.keys.put(name, value);
    }

    /** How many accounts like a display (objectType 4) or a recommendation (5). */
    public synchronized int likes(int objectType, long objectId) {
        return store.likesOf(objectType, objectId);
    }

    public synchronized boolean follows(long followerId, long followedId) {
        return store.isFollowing(followerId, followedId);
    }

    /** Whether an account tagged another account in a category. */
    public synchronized boolean tagged(long taggerId, long accountId, int categoryId) {
        return store.isTagged(taggerId, 1, accountId, categoryId);
    }

    /** Clicks recorded on an item's website link. */
    public synchronized int clicks(long itemWebsiteLinkID) {
        for (Store.Item i : store.items)
            for (Store.Link l : i.links)
                if (l.id == itemWebsiteLinkID) return l.clicks;
        return 0;
    }

    /** The account's unread notifications, as GetUnreadNotificationNumber counts them. */
    public synchronized int unreadNotifications(long accountId) {
        return store.unread(accountId);
    }

    /** The intro stage an account last reported (UpdateAccount introFlowStatusID). */
    public synchronized int introStage(long accountId) {
        return store.account(accountId).introFlowStatusID;
    }

    /** The invitations an account sent, as "platform:identifier". */
    public synchronized List<String> invitesOf(long accountId) {
        List<String> list = new ArrayList<>();
        for (Store.Invite i : store.invites) if (i.accountId == accountId) list.add(i.platformId + ":" + i.identifier);
        return list;
    }

    /** The names of an account's external friends (Facebook friends and uploaded contacts). */
    public synchronized List<String> externalFriendsOf(long accountId) {
        List<String> list = new ArrayList<>();
        for (Store.External e : store.externals) if (e.accountId == accountId) list.add(e.fullName());
        return list;
    }

    /** The expertise tags an account gave, as "name:category" (an account's or an external friend's name). */
    public synchronized List<String> tagsBy(long accountId) {
        List<String> list = new ArrayList<>();
        for (Store.Tag t : store.tags) {
            if (t.taggerId != accountId) continue;
            String name = t.platformId == 1 ? store.account(t.targetId).fullName() : store.external(t.targetId).fullName();
            list.add(name + ":" + store.category(t.categoryId).name);
        }
        return list;
    }

    /**
     * For tests: what an API answers (its DataFields as JSON, or "error <code>: <message>") when
     * the given account (0: nobody) calls it with these key, value pairs.
     */
    public synchronized String call(long accountId, String name, String... keyValues) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2)
            params.computeIfAbsent(keyValues[i], k -> new ArrayList<>()).add(keyValues[i + 1]);
        params.put("sessionID", List.of(String.valueOf(store.newSession(accountId == 0 ? null : accountId).id)));
        try {
            return new GsonBuilder().disableHtmlEscaping().create().toJson(Views.tree(APIS.get(name).apply(new Req(store, params, new HashMap<>()))));
        } catch (ApiError e) {
            return "error " + e.statusCode + ": " + e.getMessage();
        }
    }

    /** {recommendation, item, display} ids of an account's recommendation of the item so titled, or null when it has none. */
    public synchronized long[] recommendationOf(long accountId, String itemTitle) {
        Store.Item item = Store.first(store.items, i -> i.title.equals(itemTitle));
        Store.Reco r = item == null ? null : store.recoOf(accountId, item.id);
        return r == null ? null : new long[]{r.id, item.id, r.displayId};
    }

    /** The picture URL a recommendation shows: its own, else its item's. */
    public synchronized String recommendationPicture(long recommendationId) {
        return new Views(store, 0).recoImage(store.reco(recommendationId));
    }

    // ---- /api/<Name> ----

    private void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, List<String>> params = parseQuery(ex.getRequestURI().getRawQuery());
        Map<String, Store.Upload> files = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type != null && type.startsWith("multipart/form-data"))
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", ""), params, files);
        else if (type != null && type.startsWith("application/x-www-form-urlencoded"))
            parseQuery(new String(body, StandardCharsets.UTF_8)).forEach((k, v) -> params.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));

        Function<Req, Object> api = APIS.get(name);
        JsonObject status;
        Object data = null;
        int http = 200;
        synchronized (this) {
            calls.computeIfAbsent(name, k -> new ArrayList<>()).add(params);
            try {
                if (api == null) throw new ApiError(404, "Unknown API " + name);
                data = api.apply(new Req(store, params, files));
                status = Views.o("statusCode", 200, "userDescription", "", "debugDescription", "");
            } catch (ApiError e) {
                status = Views.o("statusCode", e.statusCode, "userDescription", e.getMessage(), "debugDescription", name + ": " + e.getMessage());
                http = e.statusCode == 403 ? 403 : api == null ? 404 : 200;
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = Views.o("statusCode", 500, "userDescription", "Server error", "debugDescription", name + ": " + e);
                http = 500;
            }
        }
        JsonObject envelope = Views.o("StatusFields", status, "DataFields", data);
        byte[] out = new GsonBuilder().disableHtmlEscaping().create().toJson(envelope).getBytes(StandardCharsets.UTF_8);
        send(ex, http, "application/json; charset=utf-8", out);
    }

    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    /** Text parts become parameters, parts with a file name become uploads. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, List<String>> params, Map<String, Store.Upload> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2); // CRLF before the delimiter
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (fileName != null) {
                Store.Upload u = new Store.Upload();
                u.data = content;
                u.contentType = "application/octet-stream";
                for (String line : headers.split("\r\n"))
                    if (line.toLowerCase().startsWith("content-type:")) u.contentType = line.substring(13).trim();
                files.put(name, u);
            } else if (name != null) {
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- web pages ----

    private static final Map<String, String> PAGES = Map.of(
            "privacy", "<html><head><title>Privacy Policy</title></head><body><h1>Privacy Policy</h1>"
                    + "<p>We keep your account, your recommendations and what you share with friends, and use them only to run the service.</p></body></html>",
            "terms", "<html><head><title>Terms of Service</title></head><body><h1>Terms of Service</h1>"
                    + "<p>Recommend honestly, respect other people's content, and use the service lawfully.</p></body></html>");

    /** Serves /pages/<name>. */
    private void page(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes();
        String html = PAGES.get(ex.getRequestURI().getPath().substring("/pages/".length()));
        if (html == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- pictures ----

    /** Serves /images/<name>.png (generated) or /uploads/<id>. */
    private void image(HttpExchange ex, String path) throws IOException {
        ex.getRequestBody().readAllBytes();
        if (path.startsWith("/images/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", png(path.substring("/images/".length(), path.length() - 4)));
            return;
        }
        Store.Upload u = null;
        if (path.startsWith("/uploads/")) {
            synchronized (this) {
                try {
                    u = store.uploads.get(Long.parseLong(path.substring("/uploads/".length())));
                } catch (NumberFormatException ignored) {
                    // not an upload id
                }
            }
        }
        if (u == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, u.contentType, u.data);
    }

    /** /Image?url=<url>&containerwidth=..&containerheight=..: only this server's own pictures. */
    private void imageController(HttpExchange ex) throws IOException {
        String url = parseQuery(ex.getRequestURI().getRawQuery()).getOrDefault("url", List.of("")).get(0);
        String own = "http://127.0.0.1:" + getPort();
        if (url.startsWith(own + "/images/") || url.startsWith(own + "/uploads/")) {
            image(ex, url.substring(own.length()));
        } else {
            ex.getRequestBody().readAllBytes();
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** {width, height} of a generated picture: 64x64, or what a name ending in -<width>x<height> gives (e.g. a web photo). */
    static int[] pictureSize(String name) {
        java.util.regex.Matcher size = java.util.regex.Pattern.compile("-(\\d{1,4})x(\\d{1,4})$").matcher(name);
        return size.find() ? new int[]{Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2))} : new int[]{64, 64};
    }

    private synchronized byte[] png(String name) {
        return pngs.computeIfAbsent(name, n -> {
            int w = pictureSize(n)[0], h = pictureSize(n)[1];
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(n.hashCode() & 0xFFFFFF).getRGB();
            for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return out.toByteArray();
        });
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
