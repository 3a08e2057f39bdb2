// Stand-in for the app's own API server (cannot be had here): serves the app's API calls on localhost with signed requests, seeded from seed.json.
package stubs.server;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer implements HttpHandler {
    public static final String PARTNER = "YOUR_PARTNER_ID";
    public static final String SECRET = "YOUR_API_SECRET";
    static final double DEFAULT_DISTANCE_KM = 50;
    static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    static final Pattern AUTH = Pattern.compile("ZumbaAPI partner=([^,]*),now=([^,]*),code=([0-9a-fA-F]+)");

    /** Settable by tests; read on every call. Loaded from the seed's "config" (snake_case names). */
    public static class Config {
        public int gcdState, checkInTime, checkInRange, checkInMaximum;
        public String[] facebookPermissions;
        /** The app's latest version: the update message goes only to an older one. */
        public String latestVersion, updateMessage, updateUrl, updateAffirmativeButtonTitle, updateNegativeButtonTitle;
        public long caloriesPerCheckIn, totalCaloriesDonated;
        /** Seconds added to this server's clock (server_info and the check-in window). */
        public long clockOffset;
    }

    public static class User {
        public String id, username, emailAddress, password, firstName, lastName, gender, facebookId, facebookAccessToken;
        public final Set<String> favorites = new LinkedHashSet<String>();
        public final List<ObjectNode> checkins = new ArrayList<ObjectNode>();
        public long calories;
        public ArrayNode addresses;
    }

    static class ApiError extends RuntimeException {
        final int status;
        final ObjectNode body;

        ApiError(int status, String title, String message, Map<String, String> validation) {
            super(message);
            this.status = status;
            body = JSON.createObjectNode().put("success", false).put("title", title).put("message", message);
            if (validation != null) {
                body.set("validation", JSON.valueToTree(validation));
            }
        }
    }

    static final ObjectMapper JSON = new ObjectMapper().enable(JsonParser.Feature.ALLOW_SINGLE_QUOTES);

    private final Config config = new Config();
    private final ArrayNode classTypes = JSON.createArrayNode();
    private final List<JsonNode> places = new ArrayList<JsonNode>();
    private final List<ObjectNode> parties = new ArrayList<ObjectNode>();
    private final Map<String, ObjectNode> classes = new HashMap<String, ObjectNode>();
    private final Map<String, ObjectNode> partyOfClass = new HashMap<String, ObjectNode>();
    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    /** Usernames whose password reset was requested, in order. */
    public final List<String> passwordResets = new ArrayList<String>();
    private HttpServer http;
    private int nextId = 1;

    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer();
        s.loadSeed(new File(System.getProperty("stubs.server.seed", "stubs/server/seed.json")));
        s.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        s.http.createContext("/", s);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
        System.out.println("API stand-in listening on http://localhost:" + s.port());
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public Config config() {
        return config;
    }

    public synchronized User user(String username) {
        for (User u : users) {
            if (u.username != null && u.username.equalsIgnoreCase(username)) {
                return u;
            }
        }
        return null;
    }

    /** Adds what a seed file holds: config, class_types, places, locations (with classes), users. */
    public synchronized void loadSeed(File file) throws IOException {
        JsonNode seed = JSON.readTree(file);
        if (seed.has("config")) {
            new ObjectMapper().setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
                    .readerForUpdating(config).readValue(seed.get("config"));
        }
        for (JsonNode t : seed.path("class_types")) {
            classTypes.add(t);
        }
        for (JsonNode p : seed.path("places")) {
            places.add(p);
        }
        for (JsonNode p : seed.path("locations")) {
            addParty((ObjectNode) p);
        }
        for (JsonNode n : seed.path("users")) {
            User u = newUser(n.path("username").asText(), n.path("email_address").asText());
            u.password = n.path("password").asText();
            u.firstName = n.path("first_name").asText(null);
            u.lastName = n.path("last_name").asText(null);
            u.addresses = (ArrayNode) n.get("addresses");
        }
    }

    /** One location with its classes, as in the seed's "locations" (single quotes allowed). */
    public void addParty(String json) throws IOException {
        addParty((ObjectNode) JSON.readTree(json));
    }

    private synchronized void addParty(ObjectNode party) {
        parties.add(party);
        for (JsonNode c : party.path("classes")) {
            String type = c.path("class_type").asText();
            for (JsonNode t : classTypes) {
                if (t.path("slug").asText().equals(type)) {
                    ((ObjectNode) c).put("class_type_name", t.path("name").asText());
                }
            }
            classes.put(c.path("id").asText(), (ObjectNode) c);
            partyOfClass.put(c.path("id").asText(), party);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonNode body;
        try {
            Map<String, String> p = new HashMap<String, String>();
            parse(ex.getRequestURI().getRawQuery(), p);
            Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
            parse(in.hasNext() ? in.next() : "", p);
            String path = ex.getRequestURI().getPath().substring(1);
            if (!path.equals("server_info")) {
                checkSignature(ex.getRequestHeaders().getFirst("Authentication"), path, p);
            }
            synchronized (this) {
                body = route(ex.getRequestMethod() + " " + path, p);
            }
        } catch (ApiError e) {
            status = e.status;
            body = e.body;
        } catch (IllegalArgumentException e) {
            status = 400;
            body = new ApiError(400, "Bad request", "A parameter is not valid: " + e.getMessage(), null).body;
        } catch (RuntimeException e) {
            status = 500;
            body = new ApiError(500, "Server error", String.valueOf(e), null).body;
        }
        byte[] out = JSON.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private JsonNode route(String call, Map<String, String> p) {
        if (call.equals("POST user/signup")) {
            return signUp(p);
        } else if (call.equals("POST user/login")) {
            return signIn(p);
        } else if (call.equals("GET user")) {
            return userJson(auth(p));
        } else if (call.equals("PUT user")) {
            return updateUser(auth(p), p);
        } else if (call.equals("POST user/reset_password")) {
            return resetPassword(p);
        } else if (call.matches("GET user/.+/shipping_address")) {
            User u = user(call.substring(9, call.length() - 17));
            if (u == null) {
                throw new ApiError(404, "Shipping address", "No such user.", null);
            }
            return u.addresses != null ? u.addresses : JSON.createArrayNode();
        } else if (call.equals("GET mobileapp/status")) {
            return status(p.get("version"));
        } else if (call.equals("GET server_info")) {
            return JSON.createObjectNode().put("server_timestamp", now() / 1000);
        } else if (call.equals("GET party/type")) {
            return classTypes;
        } else if (call.equals("GET party/locate")) {
            return locate(p, tokens.get(p.get("auth_token")));
        } else if (call.equals("GET party/favorites")) {
            ArrayNode a = JSON.createArrayNode();
            User u = auth(p);
            for (String id : u.favorites) {
                a.add(partyJson(id).set("classes", JSON.createArrayNode().add(classJson(id, u))));
            }
            return a;
        } else if (call.equals("POST party/favorites")) {
            auth(p).favorites.add(classId(p.get("party_id")));
            return success();
        } else if (call.startsWith("DELETE party/favorites/")) {
            auth(p).favorites.remove(classId(call.substring(23)));
            return success();
        } else if (call.equals("GET party/check-in/history")) {
            List<ObjectNode> list = new ArrayList<ObjectNode>(auth(p).checkins);
            Collections.reverse(list);
            return JSON.valueToTree(list);
        } else if (call.equals("POST party/check-in")) {
            return checkIn(auth(p), classId(p.get("party_id")));
        } else if (call.equals("GET party/gcd-impact")) {
            User u = tokens.get(p.get("auth_token"));
            ObjectNode o = JSON.createObjectNode().put("total_calories_donated", config.totalCaloriesDonated);
            o.put("your_calories_donated", u == null ? 0 : u.calories);
            o.put("your_potential_calories_donated",
                    u == null ? 0 : u.calories + u.favorites.size() * config.caloriesPerCheckIn);
            return o.put("facebook_friends_number", 0).put("donated_facebook_friends_number", 0);
        }
        throw new ApiError(404, "Not found", "Unknown resource: " + call, null);
    }

    private JsonNode signUp(Map<String, String> p) {
        Map<String, String> v = new LinkedHashMap<String, String>();
        User u;
        if (p.get("password") == null && p.containsKey("facebook_id")) {
            String fbId = p.get("facebook_id");
            required(p, v, "facebook_id", "facebook_access_token");
            if (!blank(fbId) && byFacebookId(fbId) != null) {
                v.put("facebook_id", "This Facebook account already has an account.");
            }
            String email = facebookEmail(p.get("facebook_access_token"));
            if (email != null && byEmail(email) != null) {
                v.put("email_address", "An account with this e-mail address already exists.");
            }
            invalid(v, "Sign up failed");
            u = newUser("facebook_" + fbId, email);
            u.facebookId = fbId;
            u.facebookAccessToken = p.get("facebook_access_token");
        } else {
            required(p, v, "first_name", "last_name", "email_address", "username", "password");
            checkEmail(p.get("email_address"), null, v);
            if (!blank(p.get("username")) && user(p.get("username")) != null) {
                v.put("username", "This username is already taken.");
            }
            invalid(v, "Sign up failed");
            u = newUser(p.get("username"), p.get("email_address"));
            u.password = p.get("password");
            u.firstName = p.get("first_name");
            u.lastName = p.get("last_name");
        }
        return JSON.createObjectNode().put("id", u.id).put("auth_token", newToken(u));
    }

    /** The e-mail address that Facebook gives for the token's user, asked as the real server does (null if none). */
    private static String facebookEmail(String token) {
        try {
            return JSON.readTree(new URL("https://graph.facebook.com/me?fields=email&access_token="
                    + URLEncoder.encode(String.valueOf(token), "UTF-8"))).path("email").asText(null);
        } catch (IOException e) {
            return null;
        }
    }

    private JsonNode signIn(Map<String, String> p) {
        User u;
        if (p.get("password") != null) {
            u = user(p.get("username"));
            if (u == null || !p.get("password").equals(u.password)) {
                throw new ApiError(401, "Sign in failed", "The username or password is not correct.", null);
            }
        } else {
            Map<String, String> v = new LinkedHashMap<String, String>();
            required(p, v, "facebook_id", "facebook_access_token");
            invalid(v, "Sign in failed");
            u = byFacebookId(p.get("facebook_id"));
            if (u == null) {
                throw new ApiError(401, "Sign in failed", "No account is linked to this Facebook user.", null);
            }
            u.facebookAccessToken = p.get("facebook_access_token");
        }
        return JSON.createObjectNode().put("auth_token", newToken(u));
    }

    private JsonNode updateUser(User u, Map<String, String> p) {
        Map<String, String> v = new LinkedHashMap<String, String>();
        if (p.containsKey("facebook_access_token")) {
            String fbId = p.containsKey("facebook_id") ? p.get("facebook_id") : u.facebookId;
            required(p, v, "facebook_access_token");
            if (blank(fbId)) {
                v.put("facebook_id", "No Facebook account is linked to this user.");
            } else if (byFacebookId(fbId) != null && byFacebookId(fbId) != u) {
                v.put("facebook_id", "This Facebook account is linked to another user.");
            }
            invalid(v, "Facebook");
            u.facebookId = fbId;
            u.facebookAccessToken = p.get("facebook_access_token");
        } else {
            if (p.containsKey("email_address")) {
                required(p, v, "email_address");
                checkEmail(p.get("email_address"), u, v);
            }
            invalid(v, "Account info");
            if (p.containsKey("email_address")) {
                u.emailAddress = p.get("email_address");
            }
            if (!blank(p.get("password"))) {
                u.password = p.get("password");
            }
        }
        return success();
    }

    private JsonNode resetPassword(Map<String, String> p) {
        Map<String, String> v = new LinkedHashMap<String, String>();
        required(p, v, "username");
        invalid(v, "Reset password");
        User u = user(p.get("username"));
        if (u == null) {
            throw new ApiError(404, "Reset password", "No account was found for the username " + p.get("username") + ".", null);
        }
        passwordResets.add(u.username);
        return success().put("message", "Instructions to reset your password were sent to your e-mail address.");
    }

    private JsonNode status(String version) {
        ObjectNode o = JSON.createObjectNode();
        ObjectNode c = o.putObject("config").put("gcd_state", config.gcdState).put("check_in_time", config.checkInTime)
                .put("check_in_maximum", config.checkInMaximum).put("check_in_range", config.checkInRange);
        c.set("facebook_permissions", JSON.valueToTree(config.facebookPermissions));
        String message = older(version, config.latestVersion) ? config.updateMessage : null;
        o.putObject("version").put("message", message).put("url", config.updateUrl)
                .put("affirmative_button_title", config.updateAffirmativeButtonTitle)
                .put("negative_button_title", config.updateNegativeButtonTitle);
        return o;
    }

    /** Whether a dotted version is older than the latest, number by number (what is no number counts as 0). */
    static boolean older(String version, String latest) {
        String[] a = String.valueOf(version).split("\\."), b = String.valueOf(latest).split("\\.");
        for (int i = 0; latest != null && i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0, y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private JsonNode locate(Map<String, String> p, User u) {
        Double lat = null, lng = null;
        String geocoded = null;
        boolean unknownPlace = false;
        if (p.get("latitude") != null && p.get("longitude") != null) {
            lat = Double.valueOf(p.get("latitude"));
            lng = Double.valueOf(p.get("longitude"));
        } else if (!blank(p.get("location"))) {
            JsonNode place = geocode(p.get("location"));
            unknownPlace = place == null;
            if (place != null) {
                lat = place.path("latitude").asDouble();
                lng = place.path("longitude").asDouble();
                geocoded = place.path("address").asText();
            }
        }
        double max = p.get("distance") != null ? Double.parseDouble(p.get("distance")) : DEFAULT_DISTANCE_KM;
        String facility = p.get("facility_name") == null ? null : p.get("facility_name").toLowerCase();
        Set<String> types = indexed(p, "party_type["), days = indexed(p, "day_of_week[");
        int from = p.get("start_time") != null ? minutes(p.get("start_time")) : 0;
        int to = p.get("start_time_end_of_range") != null ? minutes(p.get("start_time_end_of_range")) : 24 * 60;
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        int count = 0;
        for (ObjectNode party : unknownPlace ? new ArrayList<ObjectNode>() : parties) {
            double d = lat == null ? 0 : km(lat, lng, party.path("latitude").asDouble(), party.path("longitude").asDouble());
            if (d > max || facility != null && !party.path("location_name").asText().toLowerCase().contains(facility)) {
                continue;
            }
            ArrayNode cs = JSON.createArrayNode();
            for (JsonNode c : party.path("classes")) {
                int start = minutes(c.path("start_time").asText());
                if ((types.isEmpty() || types.contains(c.path("class_type").asText()))
                        && (days.isEmpty() || days.contains(c.path("day").asText().toLowerCase()))
                        && start >= from && start <= to) {
                    cs.add(classJson(c.path("id").asText(), u));
                }
            }
            if (cs.size() > 0) {
                ObjectNode o = partyJson(cs.get(0).path("id").asText()).put("distance", Math.round(d * 100) / 100.0);
                o.set("classes", cs);
                found.add(o);
                count += cs.size();
            }
        }
        Collections.sort(found, new Comparator<ObjectNode>() {
            public int compare(ObjectNode a, ObjectNode b) {
                return Double.compare(a.path("distance").asDouble(), b.path("distance").asDouble());
            }
        });
        ObjectNode o = JSON.createObjectNode();
        o.putObject("search_results_meta").put("center_latitude", lat == null ? null : String.valueOf(lat))
                .put("center_longitude", lng == null ? null : String.valueOf(lng))
                .put("geocoded_address", geocoded).put("total_party_count", count);
        o.set("locations", JSON.valueToTree(found));
        return o;
    }

    private JsonNode checkIn(User u, String classId) {
        if (config.gcdState != 1) {
            throw new ApiError(403, "Check in", "Check-ins are closed at the moment.", null);
        }
        ObjectNode c = classes.get(classId);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(now());
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (!c.path("day").asText().equalsIgnoreCase(DAYS[now.get(Calendar.DAY_OF_WEEK) - 1])
                || minute < minutes(c.path("start_time").asText()) - config.checkInTime
                || minute > minutes(c.path("end_time").asText()) + config.checkInTime) {
            throw new ApiError(403, "Check in", "This class is not open for check-in now.", null);
        }
        String stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(now.getTime());
        for (ObjectNode done : u.checkins) {
            if (done.path("location").path("class").path("id").asText().equals(classId)
                    && done.path("check_in_timestamp").asText().startsWith(stamp.substring(0, 10))) {
                throw new ApiError(409, "Check in", "You have already checked in to this class today.", null);
            }
        }
        ObjectNode record = JSON.createObjectNode().put("id", String.valueOf(nextId++)).put("check_in_timestamp", stamp);
        record.set("location", partyJson(classId).set("class", classJson(classId, u)));
        u.checkins.add(record);
        u.calories += config.caloriesPerCheckIn;
        config.totalCaloriesDonated += config.caloriesPerCheckIn;
        return success().put("message", "Thank you! You donated " + config.caloriesPerCheckIn + " calories.")
                .put("total_calories_donated", config.totalCaloriesDonated);
    }

    private ObjectNode partyJson(String classId) {
        ObjectNode o = partyOfClass.get(classId).deepCopy();
        o.remove("classes");
        return o;
    }

    private ObjectNode classJson(String classId, User u) {
        return classes.get(classId).deepCopy().put("is_favorite", u != null && u.favorites.contains(classId));
    }

    private String classId(String id) {
        if (id == null || !classes.containsKey(id)) {
            throw new ApiError(404, "Class", "No class with the id " + id + ".", null);
        }
        return id;
    }

    private JsonNode geocode(String query) {
        String q = query.trim().toLowerCase();
        for (JsonNode p : places) {
            if (p.path("name").asText().equalsIgnoreCase(q)) {
                return p;
            }
        }
        for (JsonNode p : places) {
            String name = p.path("name").asText().toLowerCase();
            if (q.contains(name) || name.contains(q) || p.path("address").asText().toLowerCase().contains(q)) {
                return p;
            }
        }
        return null;
    }

    private ObjectNode userJson(User u) {
        return JSON.createObjectNode().put("id", u.id).put("username", u.username).put("email_address", u.emailAddress)
                .put("first_name", u.firstName).put("last_name", u.lastName).put("gender", u.gender)
                .put("facebook_id", u.facebookId).put("facebook_access_token", u.facebookAccessToken);
    }

    private User auth(Map<String, String> p) {
        User u = tokens.get(p.get("auth_token"));
        if (u == null) {
            throw new ApiError(401, "Not signed in", "Your session has expired. Please sign in again.", null);
        }
        return u;
    }

    private User newUser(String username, String email) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.username = username;
        u.emailAddress = email;
        users.add(u);
        return u;
    }

    private String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return t;
    }

    private User byEmail(String email) {
        for (User u : users) {
            if (email.equalsIgnoreCase(u.emailAddress)) {
                return u;
            }
        }
        return null;
    }

    private User byFacebookId(String id) {
        for (User u : users) {
            if (id.equals(u.facebookId)) {
                return u;
            }
        }
        return null;
    }

    private void checkEmail(String email, User self, Map<String, String> v) {
        if (blank(email)) {
            return;
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            v.put("email_address", "The e-mail address is not valid.");
        } else if (byEmail(email) != null && byEmail(email) != self) {
            v.put("email_address", "An account with this e-mail address already exists.");
        }
    }

    private static void required(Map<String, String> p, Map<String, String> v, String... fields) {
        for (String f : fields) {
            if (blank(p.get(f))) {
                v.put(f, Character.toUpperCase(f.charAt(0)) + f.substring(1).replace('_', ' ') + " is required.");
            }
        }
    }

    private static void invalid(Map<String, String> v, String title) {
        if (!v.isEmpty()) {
            throw new ApiError(400, title, "Please correct the following:", v);
        }
    }

    private static ObjectNode success() {
        return JSON.createObjectNode().put("success", true);
    }

    private long now() {
        return System.currentTimeMillis() + config.clockOffset * 1000;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Set<String> indexed(Map<String, String> p, String prefix) {
        Set<String> s = new HashSet<String>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().startsWith(prefix) && e.getValue() != null) {
                s.add(e.getValue().toLowerCase());
            }
        }
        return s;
    }

    private static int minutes(String hhmm) {
        String[] t = hhmm.trim().split(":");
        if (t.length != 2) {
            throw new IllegalArgumentException(hhmm);
        }
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** Keeps a name without "=" as a null value, as the app's form encoding writes null values. */
    static void parse(String s, Map<String, String> into) {
        for (String kv : s == null ? new String[0] : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) {
                into.put(url(i < 0 ? kv : kv.substring(0, i), false), i < 0 ? null : url(kv.substring(i + 1), false));
            }
        }
    }

    private static void checkSignature(String header, String resource, Map<String, String> p) {
        if (header == null) {
            throw new ApiError(401, "Unauthorized", "The request is not signed.", null);
        }
        Matcher m = AUTH.matcher(header.trim());
        if (!m.matches() || !PARTNER.equals(m.group(1)) || !m.group(3).equalsIgnoreCase(sign(resource, p, m.group(2)))) {
            throw new ApiError(401, "Unauthorized", "The request signature is not valid.", null);
        }
    }

    /** Hex SHA-1 of "/" + resource + "?" + key-sorted form-encoded params + now + secret, as the app signs. */
    public static String sign(String resource, Map<String, String> params, String now) {
        StringBuilder b = new StringBuilder("/").append(resource).append('?');
        String separator = "";
        for (String k : new TreeMap<String, String>(params).keySet()) {
            b.append(separator).append(url(k, true));
            separator = "&";
            if (params.get(k) != null) {
                b.append('=').append(url(params.get(k), true));
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest((b + now + SECRET).getBytes("UTF-8"))) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String url(String s, boolean encode) {
        try {
            return encode ? URLEncoder.encode(s, "UTF-8") : URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
