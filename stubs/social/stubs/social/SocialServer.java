// Stand-in for Facebook's Graph API and Twitter's REST API (sign-in services that can't be reached here): users and friends from social.json, tokens it gives out and checks, posts and tweets it keeps.
package stubs.social;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves graph.facebook.com and api.twitter.com once {@link Routing} sends them here. Tests use the
 * instance methods, which go over HTTP (/_stub/...), so they work from any Robolectric sandbox.
 */
public class SocialServer implements HttpHandler {
    public static final String PORT_PROPERTY = "stubs.social.port";
    public static final String DEFAULT_SCOPES = "public_profile,email,user_friends";
    static final long TOKEN_SECONDS = 3600;
    static final ObjectMapper JSON = new ObjectMapper();
    static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    static final List<String> COMMON = Arrays.asList("access_token", "format", "sdk");

    static final class Reply {
        final int status;
        final String body, type;

        Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Reply json(int status, JsonNode body) {
            return new Reply(status, body.toString(), "application/json; charset=UTF-8");
        }
    }

    static final class FbToken {
        final String user;
        long expires;

        FbToken(String user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    private int port;
    private HttpServer http;
    private final Map<String, ObjectNode> fbUsers = new LinkedHashMap<>();
    private final Map<String, FbToken> fbTokens = new HashMap<>();
    /** What each user has granted the app, as on Facebook: shared by all the user's tokens. */
    private final Map<String, Set<String>> fbGrants = new HashMap<>();
    /** Request token to {secret, callback, verifier (null until authorized)}; access token to {secret}. */
    private final Map<String, String[]> requestTokens = new HashMap<>(), accessTokens = new HashMap<>();
    private final ArrayNode posts = JSON.createArrayNode(), tweets = JSON.createArrayNode();
    private JsonNode twitter;
    private int nextId = 1;

    private SocialServer(int port) {
        this.port = port;
    }

    public static SocialServer start(int port) throws IOException {
        SocialServer s = new SocialServer(port);
        JsonNode data = JSON.readTree(new File(System.getProperty("stubs.social.data", "stubs/social/social.json")));
        for (JsonNode u : data.path("facebook").path("users")) {
            s.fbUsers.put(u.get("id").asText(), (ObjectNode) u);
        }
        s.twitter = data.get("twitter");
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s);
        s.http.start();
        s.port = s.http.getAddress().getPort();
        return s;
    }

    /**
     * Starts the server on an ephemeral port and routes the two hosts to it, once per JVM. Later calls
     * (from any class loader) get a handle on the running server, found through System properties.
     */
    public static synchronized SocialServer startOnce() {
        String running = System.getProperty(PORT_PROPERTY);
        if (running != null) {
            return new SocialServer(Integer.parseInt(running));
        }
        try {
            SocialServer s = start(0);
            System.setProperty(PORT_PROPERTY, String.valueOf(s.port));
            Routing.install("http://127.0.0.1:" + s.port, "graph.facebook.com", "api.twitter.com");
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stops the server this instance started (startOnce then starts a new one). */
    public void stop() {
        http.stop(0);
        if (String.valueOf(port).equals(System.getProperty(PORT_PROPERTY))) {
            System.clearProperty(PORT_PROPERTY);
        }
    }

    public int port() {
        return port;
    }

    // ---- test API (over HTTP) ----

    /** A Facebook access token for the user, who grants the app the scopes (default {@link #DEFAULT_SCOPES}). */
    public String issueToken(String userId, String... scopes) {
        String scope = scopes.length == 0 ? DEFAULT_SCOPES : String.join(",", scopes);
        return hook("token?user=" + enc(userId) + "&scope=" + enc(scope)).get("token").asText();
    }

    /** Where Facebook's login dialog sends the user who accepts: hand it to the dialog's WebViewClient. */
    public String facebookLoginUrl(String userId, String... scopes) {
        String scope = scopes.length == 0 ? DEFAULT_SCOPES : String.join(",", scopes);
        return "fbconnect://success#access_token=" + issueToken(userId, scope.split(",")) + "&expires_in="
                + TOKEN_SECONDS + "&granted_scopes=" + scope + "&denied_scopes=";
    }

    public void expireToken(String token) {
        hook("expire?token=" + enc(token));
    }

    /**
     * Plays the user who allows access at Twitter's authorize page. Takes the page's URL (or its
     * request token) and returns the callback URL, e.g. oauth://twitter?oauth_token=..&oauth_verifier=..
     */
    public String authorize(String authorizeUrlOrToken) {
        String token = authorizeUrlOrToken.replaceFirst(".*oauth_token=", "").replaceFirst("&.*", "");
        return hook("authorize?oauth_token=" + enc(token)).get("callback").asText();
    }

    /** {token, secret}: a Twitter access token for the data file's user, as if signed in before. */
    public String[] twitterToken() {
        JsonNode t = hook("twitter_token");
        return new String[] {t.get("token").asText(), t.get("secret").asText()};
    }

    /** Facebook posts: {id, user, path (me/feed, me/photos, me/ns:action, appId/activities), params, files}. */
    public List<Map<String, Object>> posts() {
        return list("posts");
    }

    /** Tweets: {id, id_str, text, user, media (bytes, 0 if none)}. */
    public List<Map<String, Object>> tweets() {
        return list("tweets");
    }

    /** Forgets posts, tweets and every token given out. */
    public void reset() {
        hook("reset");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String what) {
        return JSON.convertValue(hook(what), List.class);
    }

    private JsonNode hook(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/_stub/" + path).openConnection();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                JsonNode answer = JSON.readTree(in);
                if (c.getResponseCode() >= 400) {
                    throw new IllegalArgumentException(answer.toString());
                }
                return answer;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- server ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, String> query = new LinkedHashMap<>(), form = new LinkedHashMap<>(), parts = new LinkedHashMap<>();
        Map<String, Integer> files = new LinkedHashMap<>();
        parseQuery(ex.getRequestURI().getRawQuery(), query);
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type, parts, files);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, UTF_8), form);
        }
        Reply r;
        synchronized (this) {
            if (path.startsWith("/_stub/")) {
                r = stub(path.substring(7), query);
            } else if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
                r = twitter(ex.getRequestMethod(), path, ex.getRequestHeaders().getFirst("Authorization"), query, form, parts, files);
            } else {
                query.putAll(form);
                query.putAll(parts);
                r = graph(ex.getRequestMethod(), path, query, files);
            }
        }
        byte[] out = r.body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Reply stub(String what, Map<String, String> q) {
        ObjectNode o = JSON.createObjectNode();
        switch (what) {
            case "token":
                if (!fbUsers.containsKey(q.get("user"))) {
                    return Reply.json(404, o.put("error", "no Facebook user " + q.get("user")));
                }
                String token = "EAA" + random();
                fbTokens.put(token, new FbToken(q.get("user"), System.currentTimeMillis() + TOKEN_SECONDS * 1000));
                fbGrants.computeIfAbsent(q.get("user"), k -> new LinkedHashSet<>()).addAll(Arrays.asList(q.get("scope").split(",")));
                return Reply.json(200, o.put("token", token));
            case "expire":
                if (fbTokens.containsKey(q.get("token"))) {
                    fbTokens.get(q.get("token")).expires = 0;
                }
                return Reply.json(200, o);
            case "authorize":
                String[] rt = requestTokens.get(q.get("oauth_token"));
                if (rt == null) {
                    return Reply.json(404, o.put("error", "unknown request token"));
                }
                rt[2] = random();
                return Reply.json(200, o.put("verifier", rt[2]).put("callback", rt[1] + (rt[1].contains("?") ? "&" : "?")
                        + "oauth_token=" + q.get("oauth_token") + "&oauth_verifier=" + rt[2]));
            case "twitter_token":
                String at = random();
                accessTokens.put(at, new String[] {random()});
                return Reply.json(200, o.put("token", at).put("secret", accessTokens.get(at)[0]));
            case "posts":
                return Reply.json(200, posts);
            case "tweets":
                return Reply.json(200, tweets);
            case "reset":
                posts.removeAll();
                tweets.removeAll();
                fbTokens.clear();
                fbGrants.clear();
                requestTokens.clear();
                accessTokens.clear();
                return Reply.json(200, o);
            default:
                return Reply.json(404, o.put("error", "no hook " + what));
        }
    }

    // ---- Facebook Graph API (any version prefix) ----

    private Reply graph(String method, String path, Map<String, String> p, Map<String, Integer> files) throws IOException {
        String g = path.replaceFirst("^/(v\\d+\\.\\d+/?)?", "").replaceFirst("/$", "");
        boolean post = "POST".equals(method);
        if (g.isEmpty() && p.containsKey("batch")) {
            return batch(p, files);
        }
        // Any all-digit id that is not a user in the data file gets this same fixed app-style
        // object, even before any token check. The Graph API looks the object up and needs a token
        // for it.
        if (g.matches("\\d+") && !fbUsers.containsKey(g)) {
            return Reply.json(200, JSON.createObjectNode().put("id", g).put("supports_attribution", true)
                    .put("supports_implicit_sdk_logging", false));
        }
        // Activity posts are kept with no token check, no grant check and a null user.
        if (post && g.matches("\\d+/activities")) {
            return keep(null, g, p, files);
        }
        FbToken t = fbTokens.get(p.get("access_token"));
        if (t == null) {
            return p.containsKey("access_token") ? fbError(190, null, "Invalid OAuth access token.")
                    : fbError(2500, null, "An active access token must be used to query information about the current user.");
        }
        if (t.expires < System.currentTimeMillis()) {
            return fbError(190, 463, "Error validating access token: Session has expired.");
        }
        if (!post && g.equals("me")) {
            // Without fields, this returns every field the data file holds for the user except
            // friends. The Graph API by default gives only id and name.
            return Reply.json(200, user(t.user, p.get("fields")));
        }
        if (!post && g.equals("me/friends")) {
            ObjectNode o = JSON.createObjectNode();
            ArrayNode data = o.putArray("data");
            // Lists every friend from the data file in one page, with no paging. It does not check
            // the user_friends grant, which the Graph API requires for this edge.
            for (JsonNode f : fbUsers.get(t.user).path("friends")) {
                data.add(user(f.asText(), "id,name"));
            }
            o.putObject("summary").put("total_count", data.size());
            return Reply.json(200, o);
        }
        if (!post && g.equals("me/permissions")) {
            ObjectNode o = JSON.createObjectNode();
            ArrayNode data = o.putArray("data");
            // Only granted scopes appear here, and no entry ever has the status declined.
            for (String s : fbGrants.get(t.user)) {
                data.addObject().put("permission", s).put("status", "granted");
            }
            return Reply.json(200, o);
        }
        if (!post && fbUsers.containsKey(g)) {
            return Reply.json(200, user(g, p.containsKey("fields") ? p.get("fields") : "id,name,first_name,last_name,gender"));
        }
        if (post && (g.equals("me/feed") || g.equals("me/photos") || g.matches("me/[\\w.-]+:[\\w.-]+"))) {
            // publish_actions is the only grant this stub checks. Reading me, friends or another
            // user needs no scope at all.
            if (!fbGrants.get(t.user).contains("publish_actions")) {
                return fbError(200, null, "(#200) The user hasn't authorized the application to perform this action");
            }
            return keep(t.user, g, p, files);
        }
        return fbError(2500, null, "Unknown path components: /" + g);
    }

    private Reply batch(Map<String, String> p, Map<String, Integer> files) throws IOException {
        ArrayNode out = JSON.createArrayNode();
        for (JsonNode item : JSON.readTree(p.get("batch"))) {
            String url = item.path("relative_url").asText();
            int i = url.indexOf('?');
            Map<String, String> q = new LinkedHashMap<>();
            parseQuery(i < 0 ? null : url.substring(i + 1), q);
            parseQuery(item.path("body").asText(null), q);
            if (!q.containsKey("access_token") && p.containsKey("access_token")) {
                q.put("access_token", p.get("access_token"));
            }
            Reply r = graph(item.path("method").asText("GET"), "/" + (i < 0 ? url : url.substring(0, i)), q, files);
            // Each result holds only code and body, without the headers array the Graph API adds.
            // Every item is also given all files of the request, not just the ones it names.
            out.addObject().put("code", r.status).put("body", r.body);
        }
        return Reply.json(200, out);
    }

    private ObjectNode user(String id, String fields) {
        ObjectNode u = fbUsers.get(id).deepCopy();
        u.remove("friends");
        if (fields != null) {
            // Asked-for fields the user object lacks are silently dropped, where the Graph API
            // answers with an error for a field that does not exist. Then id is always put back.
            u.retain(fields.split(","));
            u.put("id", id);
        }
        return u;
    }

    private Reply keep(String user, String path, Map<String, String> p, Map<String, Integer> files) {
        String id = (user != null ? user : path.replaceFirst("/.*", "")) + "_" + nextId++;
        ObjectNode post = posts.addObject().put("id", id).put("user", user).put("path", path);
        ObjectNode params = post.putObject("params");
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!COMMON.contains(e.getKey())) {
                params.put(e.getKey(), e.getValue());
            }
        }
        post.set("files", JSON.valueToTree(files));
        return Reply.json(200, JSON.createObjectNode().put("id", id));
    }

    private static Reply fbError(int code, Integer subcode, String message) {
        ObjectNode e = JSON.createObjectNode();
        e.putObject("error").put("message", message).put("type", "OAuthException").put("code", code).put("error_subcode", subcode);
        return Reply.json(400, e);
    }

    // ---- Twitter (OAuth 1.0a, HMAC-SHA1) ----

    private Reply twitter(String method, String path, String auth, Map<String, String> query, Map<String, String> form,
            Map<String, String> parts, Map<String, Integer> files) {
        Map<String, String> oauth = new TreeMap<>();
        Matcher m = OAUTH_PARAM.matcher(auth == null ? "" : auth);
        while (m.find()) {
            oauth.put(m.group(1), URLDecoder.decode(m.group(2), UTF_8));
        }
        String token = oauth.get("oauth_token");
        boolean requestToken = path.equals("/oauth/request_token"), accessToken = path.equals("/oauth/access_token");
        String[] tokenEntry = token == null ? (requestToken ? new String[] {""} : null)
                : (accessToken ? requestTokens : accessTokens).get(token);
        List<String[]> signed = new ArrayList<>();
        for (Map<String, String> ps : Arrays.asList(query, form, oauth)) {
            for (Map.Entry<String, String> e : ps.entrySet()) {
                if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm")) {
                    signed.add(new String[] {e.getKey(), e.getValue()});
                }
            }
        }
        // Only the consumer key, the token and the signature are checked. oauth_timestamp and
        // oauth_nonce are signed but never checked, so a repeated or stale request passes, unlike
        // on Twitter.
        if (!twitter.get("consumer_key").asText().equals(oauth.get("oauth_consumer_key")) || tokenEntry == null
                || !sign(method, "https://api.twitter.com" + path, signed, twitter.get("consumer_secret").asText(),
                        tokenEntry[0]).equals(oauth.get("oauth_signature"))) {
            return twError(401, 32, "Could not authenticate you.");
        }
        if (requestToken && "POST".equals(method)) {
            String t = random(), secret = random();
            requestTokens.put(t, new String[] {secret, oauth.getOrDefault("oauth_callback", "oob"), null});
            return form("oauth_token=" + t + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        }
        if (accessToken && "POST".equals(method)) {
            if (tokenEntry[2] == null || !tokenEntry[2].equals(oauth.get("oauth_verifier"))) {
                return twError(401, 32, "Invalid request token.");
            }
            requestTokens.remove(token);
            String t = random(), secret = random();
            accessTokens.put(t, new String[] {secret});
            JsonNode u = twitter.get("user");
            return form("oauth_token=" + t + "&oauth_token_secret=" + secret + "&user_id=" + u.get("id_str").asText()
                    + "&screen_name=" + u.get("screen_name").asText());
        }
        String call = method + " " + path;
        // Any valid access token gets the data file's one user, whoever signed in.
        if (call.equals("GET /1.1/account/verify_credentials.json")) {
            return Reply.json(200, twitter.get("user"));
        }
        if (call.equals("GET /1.1/help/configuration.json")) {
            return Reply.json(200, twitter.get("configuration"));
        }
        boolean media = call.equals("POST /1.1/statuses/update_with_media.json");
        if (media || call.equals("POST /1.1/statuses/update.json")) {
            String status = media ? parts.get("status") : form.containsKey("status") ? form.get("status") : query.get("status");
            if (status == null || (media && !files.containsKey("media[]"))) {
                return twError(403, 170, "Missing required parameter: " + (status == null ? "status" : "media") + ".");
            }
            // Ids come from the counter shared with Facebook posts plus 300000. For example, the
            // third thing kept gives 300003, far smaller than Twitter's ids.
            long id = 300000 + nextId++;
            // The reply holds only these fields, not the full tweet object Twitter returns with
            // created_at, entities and the rest. media is the uploaded file's size in bytes rather
            // than a media id.
            ObjectNode tweet = tweets.addObject().put("id", id).put("id_str", String.valueOf(id)).put("text", status)
                    .put("user", twitter.get("user").get("screen_name").asText())
                    .put("media", media ? files.get("media[]") : 0);
            return Reply.json(200, tweet);
        }
        return twError(404, 34, "Sorry, that page does not exist.");
    }

    static String sign(String method, String url, List<String[]> params, String consumerSecret, String tokenSecret) {
        List<String[]> encoded = new ArrayList<>();
        for (String[] kv : params) {
            encoded.add(new String[] {enc(kv[0]), enc(kv[1])});
        }
        encoded.sort(Comparator.comparing((String[] kv) -> kv[0]).thenComparing(kv -> kv[1]));
        StringJoiner joined = new StringJoiner("&");
        for (String[] kv : encoded) {
            joined.add(kv[0] + "=" + kv[1]);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((enc(consumerSecret) + "&" + enc(tokenSecret)).getBytes(UTF_8), "HmacSHA1"));
            String base = method + "&" + enc(url) + "&" + enc(joined.toString());
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply twError(int status, int code, String message) {
        ObjectNode o = JSON.createObjectNode();
        o.putArray("errors").addObject().put("code", code).put("message", message);
        return Reply.json(status, o);
    }

    private static Reply form(String body) {
        return new Reply(200, body, "application/x-www-form-urlencoded");
    }

    // ---- helpers ----

    /** RFC 3986 percent-encoding, as OAuth wants it. */
    static String enc(String s) {
        return URLEncoder.encode(s, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }

    /** Text parts into parts, file parts (those with a filename) into files as their size in bytes. */
    static void parseMultipart(byte[] body, String type, Map<String, String> parts, Map<String, Integer> files) {
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) {
                continue;
            }
            String value = part.substring(h + 4);
            value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
            if (part.substring(0, h).contains("filename=")) {
                files.put(name.group(1), value.length());
            } else {
                parts.put(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
            }
        }
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
