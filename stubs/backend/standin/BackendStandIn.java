// Stand-in for the app's own backend servers (caller-ID, smart-cloud, config, contacts-service, static content), and
// for Instagram's API (i.instagram.com): the accounts the social-site stand-in's Instagram user follows.
package backend.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import social.standin.SocialSiteStandIn;

/**
 * One in-memory backend on 127.0.0.1 for every endpoint of the app's service interfaces. URLs
 * arrive as "/HOST/PATH" (see net.ixtemex.UrlResolver.resolve); requests are JSON, possibly gzipped
 * and encrypted as net.ixtemex.RequestEncryptor does; replies to encrypted requests are encrypted
 * with the request's AES key. Verification codes it "sends" land in {@link #outbox}.
 */
public final class BackendStandIn {
    /** Same names as config.BuildConfig. */
    static final String GZIP_HEADER = "X-DormeZo-Gzip", KEY_HEADER = "X-DormeZo-Key", ENCRYPTED_HEADER = "X-DormeZo-Encrypted";
    /** Private half of config.BuildConfig.SMART_CLOUD_RIJNDAEL_ENCRYPTION_KEY. */
    private static final String PRIVATE_KEY = "MIIEvwIBADANBgkqhkiG9w0BAQEFAASCBKkwggSlAgEAAoIBAQDAi4XN9lbjDhEBn2dAe8HPZnt37YsMEbVQoPSSgA2+1UjUiGoffMkTzqopMhgOT1aQh0hvr86bS1fvSEuOa60iwiyNGvCHuwzSFfSatqv1X2/LLHQCczz9MNWmIja1NyW8sYyejpgIT+Bi+W/MtfxLpGIb1d7gtshikj0X6afaA0699mRj9JU/N6NcfQmY4Y6/rlUojollljo+InhPS/CLdfs9vCZ34wQ3nWwRrVODiQf+VL7DTLJtveqTrS6qoWv2rfAWfea0fhdRDSxJ5LpMBsHSxLJefqXPQ971lyC9gSf8NRNZNYOvjkX8ff02ydPT5tW22NERijlzw/67SOQLAgMBAAECggEADNrj1pHtUCB2yzRwyNHaaTXu5V1jLK2b/OOaIJPTFxwXTjVDXJHQvPVN0A1LpNzwKxsVH3vN3/liSBP8E2il+Q2cutkDGRTIcNhNaezrQykZhieUITu/ZSoXAY4EOAoUB2qVOFrN1LQ8h28e4zx9OTGi6TfYtwkNDOO1l3yem8QCHvfR/kNIlzj0L2UMXbK+5Z1+HGrr2jH0k2QrFwAYVD4ZecobuXALY8e6nnxm5LLmuZ/sM194/HsuVTMs1M6YzR5ajYzxNb1t5bsPugHfs8LNtA3RXBzPRs9hU4lB3Sl4F1KeTguGV39OKn3jbrjT5Pb/I2MXXH7qM3R6yKTUyQKBgQDeo387n+8h2OvKsNBgLNS5NADX4F4mL2nGtHVdkS/pkanltJWUiqU7+K/5+9C5AZ674sAI9XjKQIkjyuOqkbSS2m8mwxGay5vRdhLt4QLjlHwtUKt84MdehzzIE99mJ6FFGqkEkC+F0YcCIADWZOt6VFoHWAjrt05OFvXqR2kRYwKBgQDdZZ81v+FcM3NYKuK1I2+H6gcUnf0PgnqShsuHjo+tcHvqewugYBrzdsQdrPTVL0kGimo28Tb38nRqFgRI+fqXTlGWKqS9ub9z67aNkQM0fys+eyoBc+Bx7Sf97uCDtcVeFLqfUZcRYNe/Uv4qUuRPgW27iafNvVRsLLOA46V3OQKBgQC+9BgiebBOpZDHThPLCWiCWJoIjgXyVmQw64JmeCpR+H9x5wsMVkYWQ9wbWuHQbBVLLNZsWK37OpLlQhU2rLXl5rfC1Th6PfwtEUp3ALDLpQVEkJYlC120M+Xr7S+EnKTzckRZB5na+rUDG5PcTr6xMzvsZJNyKMxeqc7N2+W/5QKBgQCvAREkj5Q4KYNXgi7KOESFDvyh03ChveXdxSdE8++mjW+mHbVHBDDJmmvTeU/e5A25WdgzreBhhgl3ggfJF7B5wbLEHNk0D4vCueQHa0U5TfyE2x6NH2efJnOiShy2gAyPHZuXLAtZ9U8VMSkvk25dWlW/FETMYIhHKd6KV2gIIQKBgQCcKzWj5QkUDvDzrU2/f/2p4DgHyvZ7pOgfZHOIFNx0pKQYg9X2SQVGskMVGFJMXJxzrJ78i+EqYBqwAs7cnAAL8CPDQTdxV85a9n4uFwRbrV4ixTh06DdnTBnya1kMpAPPLWN25HezyXnbLVgbKUd3HmAeU1Q8f+a/BG/AOitX6Q==";
    static final int WRONG_CODE = 4103, TOO_MANY_ATTEMPTS = 4104, INVALID_PHONE = 4102, INVALID_TOKEN = 104, NO_DATA = 8203, NOT_FOUND = 404;

    /** One text message "sent" to a phone. */
    public static final class Sms {
        public final String phone, text, code;
        Sms(String phone, String text, String code) { this.phone = phone; this.text = text; this.code = code; }
    }

    /** A registered user and what the user uploaded. */
    static final class User {
        String phone, token, deviceUid, country, pushId, referralCode, redeemedCode;
        JsonObject meCard;
        JsonArray contacts = new JsonArray(), networks = new JsonArray();
        final List<JsonObject> purchases = new ArrayList<>();
        final Map<String, JsonObject> experiments = new LinkedHashMap<>();
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, BiFunction<JsonObject, User, JsonObject>> handlers = new HashMap<>();
    public final List<Sms> outbox = Collections.synchronizedList(new ArrayList<>());
    /** The remote config served to config/android (keys of DCRemoteConfigsResponse.DCData). */
    public final JsonObject config = with(with(new JsonObject(), "call_reject", true), "during_call_gravity_position", 2);
    final Map<String, User> usersByPhone = new LinkedHashMap<>();
    final Map<String, User> usersByToken = new HashMap<>();
    final Map<String, String> pendingCodes = new HashMap<>();
    final Map<String, Integer> wrongAttempts = new HashMap<>();
    /** Spam reports: phone key -> reporter phone -> report {is_spam, name}. */
    final Map<String, Map<String, JsonObject>> spamReports = new HashMap<>();
    /** Name suggestions: phone key -> reporter phone -> name. */
    final Map<String, Map<String, String>> suggestedNames = new HashMap<>();
    final List<JsonObject> log = Collections.synchronizedList(new ArrayList<>());
    final Map<String, JsonArray> birthdays = new HashMap<>();

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        routes();
    }

    /** Starts on a free port and points the app at it (system property dormezo.backend). */
    public static BackendStandIn start() throws IOException {
        return start(0);
    }

    public static BackendStandIn start(int port) throws IOException {
        ensureOaepProvider();
        BackendStandIn s = new BackendStandIn(port);
        s.server.start();
        System.setProperty("dormezo.backend", s.baseUrl());
        return s;
    }

    /** As on a device, the app's RSA/NONE/OAEP transformation needs a provider that has it (Bouncy Castle on a JVM). */
    private static void ensureOaepProvider() {
        try {
            Cipher.getInstance("RSA/NONE/OAEPWithSHA256AndMGF1Padding");
        } catch (Exception missing) {
            try {
                java.security.Security.addProvider((java.security.Provider) Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider").getConstructor().newInstance());
            } catch (Exception ignored) {
            }
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (baseUrl().equals(System.getProperty("dormezo.backend"))) System.clearProperty("dormezo.backend");
    }

    /** Last code sent to the phone (any format), or null. */
    public String lastCodeSentTo(String phone) {
        synchronized (outbox) {
            for (int i = outbox.size() - 1; i >= 0; i--) if (key(outbox.get(i).phone).equals(key(phone))) return outbox.get(i).code;
        }
        return null;
    }

    public synchronized boolean isRegistered(String phone) {
        return usersByPhone.containsKey(key(phone));
    }

    public static void main(String[] args) throws Exception {
        BackendStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + s.baseUrl() + " (run the app with -Ddormezo.backend=" + s.baseUrl() + ")");
        while (true) {
            Thread.sleep(5000);
            synchronized (s.outbox) {
                for (Sms sms : s.outbox) System.out.println("SMS to " + sms.phone + ": " + sms.text);
                s.outbox.clear();
            }
        }
    }

    // region wire format

    private void serve(HttpExchange ex) throws IOException {
        byte[] aesKey = null, iv = null;
        int status = 200;
        byte[] out;
        String contentType = "application/json";
        Map<String, String> headers = new HashMap<>();
        try {
            String path = ex.getRequestURI().getPath();
            int slash = path.indexOf('/', 1);
            String route = slash < 0 ? "/" : path.substring(slash + 1);
            byte[] body = readAll(ex.getRequestBody());
            String wrapped = ex.getRequestHeaders().getFirst(KEY_HEADER);
            if (wrapped != null) {
                aesKey = unwrapKey(Base64.getDecoder().decode(wrapped));
                iv = Arrays.copyOfRange(body, body.length - 16, body.length);
                body = aes(Cipher.DECRYPT_MODE, aesKey, iv, Arrays.copyOf(body, body.length - 16));
            }
            if ("true".equals(ex.getRequestHeaders().getFirst(GZIP_HEADER))) body = gunzip(body);
            if (route.startsWith("cards/") && route.endsWith(".png")) {
                out = cardImage(route);
                contentType = "image/png";
            } else if (route.startsWith("greeting_cards_") || route.startsWith("greeting_emoji_")) {
                out = catalogue(route).toString().getBytes(StandardCharsets.UTF_8);
            } else if (route.startsWith("api/v1/friendships/")) {
                out = following().toString().getBytes(StandardCharsets.UTF_8);
            } else if (route.endsWith("offline_caller_ids.json.gz")) {
                out = gzip(offlineRecords().toString().getBytes(StandardCharsets.UTF_8));
                contentType = "application/gzip";
            } else {
                JsonObject req = new JsonObject();
                String text = new String(body, StandardCharsets.UTF_8).trim();
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (text.startsWith("{")) req = JsonParser.parseString(text).getAsJsonObject();
                else if (ct != null && ct.startsWith("multipart/")) req.addProperty("multipart_bytes", body.length);
                JsonObject reply = handle(route, req);
                if (reply.has("__status")) {
                    status = reply.get("__status").getAsInt();
                    reply.remove("__status");
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
                if (aesKey != null) {
                    if (out.length >= 200) {
                        out = gzip(out);
                        headers.put(GZIP_HEADER, "true");
                    }
                    out = aes(Cipher.ENCRYPT_MODE, aesKey, iv, out);
                    headers.put(ENCRYPTED_HEADER, "true");
                }
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            contentType = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        for (Map.Entry<String, String> h : headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    // region birthdays catalogues (static-content host: greeting_cards_*_android.json, greeting_emoji_*.json)

    /** One category: two cards (a photo slot and a text box each, the first with a greeting naming the friend) or three emoticons; images under /static-content.example/cards/. */
    private JsonObject catalogue(String route) {
        String name = route.substring(0, route.length() - ".json".length());
        String base = System.getProperty("dormezo.backend", baseUrl()) + "/static-content.example/cards/" + name + "/";
        JsonArray cards = new JsonArray();
        boolean emoji = name.startsWith("greeting_emoji_");
        for (int i = 1; i <= (emoji ? 3 : 2); i++) {
            JsonObject card = new JsonObject();
            card.addProperty("id", Math.abs(name.hashCode() % 100000) * 10L + i);
            card.addProperty("previewImage", "preview" + i + ".png");
            if (!emoji) {
                JsonObject image = new JsonObject();
                image.addProperty("imageBig", "card" + i + ".png");
                JsonArray images = new JsonArray();
                images.add(image);
                card.add("images", images);
                card.addProperty("postSize", "600, 400");
                JsonObject slot = with(with(new JsonObject(), "rect", "40, 40, 240, 240"), "rotation", "0");
                JsonArray slots = new JsonArray();
                slots.add(slot);
                card.add("imagePlaceholders", slots);
                JsonObject text = with(with(new JsonObject(), "rect", "300, 60, 260, 200"), "rotation", "0");
                with(with(with(with(text, "font-size", "32"), "min-font-size", "12"), "text-color", "#202020"), "max-lines", "4");
                text.addProperty("text-align", "center");
                // the second card's text box comes without a greeting text
                if (i == 1) text.add("title", with(new JsonObject(), "en_US", "Happy birthday, [targetUserFirstName][friend]!"));
                JsonArray texts = new JsonArray();
                texts.add(text);
                card.add("userTextInputBoxes", texts);
            }
            cards.add(card);
        }
        JsonObject category = with(with(new JsonObject(), "basename", name), "url_base_prefix", base);
        category.addProperty("id", Math.abs(name.hashCode() % 1000));
        category.add("cards", cards);
        return with(new JsonObject(), "category", category);
    }

    /** A plain coloured picture: 600x400 for a card, 120x120 otherwise. */
    private static byte[] cardImage(String route) throws IOException {
        boolean card = route.substring(route.lastIndexOf('/') + 1).startsWith("card");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(card ? 600 : 120, card ? 400 : 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0x808080 | (route.hashCode() & 0x7F7F7F)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    // endregion

    /** Instagram's friendships/ID/following/: SocialSiteStandIn.people[1..] (the user is people[0]) on one page, with their ids there. */
    private static JsonObject following() {
        JsonArray users = new JsonArray();
        for (int i = 1; i < SocialSiteStandIn.people.length; i++)
            users.add(with(with(with(new JsonObject(), "pk", SocialSiteStandIn.id(i, null)), "username", SocialSiteStandIn.id(i, ".")),
                    "full_name", SocialSiteStandIn.people[i]));
        return with(with(new JsonObject(), "status", "ok"), "users", users);
    }

    private static byte[] unwrapKey(byte[] wrapped) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        // Providers differ on the MGF1 digest of OAEPWithSHA256AndMGF1Padding: try both.
        for (MGF1ParameterSpec mgf : new MGF1ParameterSpec[]{MGF1ParameterSpec.SHA256, MGF1ParameterSpec.SHA1}) {
            try {
                Cipher c = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE");
                c.init(Cipher.DECRYPT_MODE, key, new OAEPParameterSpec("SHA-256", "MGF1", mgf, PSource.PSpecified.DEFAULT));
                return c.doFinal(wrapped);
            } catch (javax.crypto.BadPaddingException ignored) {
            }
        }
        throw new IllegalArgumentException("key not wrapped with this build's key");
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
            gz.write(data);
        }
        return bos.toByteArray();
    }

    private synchronized JsonObject handle(String route, JsonObject req) {
        JsonObject entry = new JsonObject();
        entry.addProperty("route", route);
        entry.add("request", req);
        log.add(entry);
        BiFunction<JsonObject, User, JsonObject> h = handlers.get(route);
        if (h == null && route.endsWith(".json")) return new JsonObject();
        if (h == null) return error(NOT_FOUND, "no endpoint " + route);
        String token = str(req, "ACCESS_TOKEN");
        User user = token == null ? null : usersByToken.get(token);
        if (token != null && user == null && !OPEN.contains(route)) return error(INVALID_TOKEN, "invalid token");
        JsonObject reply = h.apply(req, user);
        if (!reply.has("error_code")) reply.addProperty("error_code", 0);
        return reply;
    }

    /** Routes that answer without a valid token. */
    private static final List<String> OPEN = Arrays.asList("api/verify_phone", "api/register_2", "api/get_time", "api/first_launch",
            "api/config/android", "api/config/android/vote", "api/v1/geolocation/ipinfo", "callerapp-misc/mobile/android/inapp_products.json",
            "api/v1/call_recording/get_configuration", "api/v1/call_recording/report_configuration");

    // endregion

    // region helpers

    /** Phones are compared by their last 9 digits. */
    static String key(String phone) {
        if (phone == null) return "";
        String d = phone.replaceAll("\\D", "");
        return d.length() > 9 ? d.substring(d.length() - 9) : d;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray arr(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonPrimitive()) l.add(e.getAsString());
        return l;
    }

    static JsonObject ok() {
        return new JsonObject();
    }

    static JsonObject error(int code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("error_description", description);
        return o;
    }

    static JsonObject with(JsonObject o, String name, Object value) {
        if (value instanceof JsonElement) o.add(name, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(name, (Number) value);
        else if (value instanceof Boolean) o.addProperty(name, (Boolean) value);
        else if (value != null) o.addProperty(name, value.toString());
        return o;
    }

    private JsonObject requireUser(User u) {
        return u == null ? error(INVALID_TOKEN, "not registered") : null;
    }

    /** Every uploaded contact (with its uploader) whose phones include the phone. */
    private List<JsonObject> contactsWithPhone(String phone) {
        List<JsonObject> found = new ArrayList<>();
        for (User u : usersByPhone.values())
            for (JsonElement c : u.contacts)
                for (String p : strings(arr(c.getAsJsonObject(), "PHONES")))
                    if (key(p).equals(key(phone))) {
                        found.add(c.getAsJsonObject());
                        break;
                    }
        return found;
    }

    /** Networks known for a phone: from contacts uploaded with it, and the phone's own user. */
    private JsonArray networksOf(String phone) {
        JsonArray out = new JsonArray();
        List<JsonElement> all = new ArrayList<>();
        for (JsonObject c : contactsWithPhone(phone)) arr(c, "NETWORKS").forEach(all::add);
        User own = usersByPhone.get(key(phone));
        if (own != null) own.networks.forEach(all::add);
        List<String> seen = new ArrayList<>();
        for (JsonElement e : all) {
            JsonObject n = e.getAsJsonObject();
            String id = str(n, "SOCIAL_NETWORK_TYPE") + "/" + str(n, "SOCIAL_NETWORK_UID");
            if (seen.contains(id)) continue;
            seen.add(id);
            out.add(n);
        }
        return out;
    }

    /** Caller-ID form of an uploaded network. */
    private static JsonObject callerIdNetwork(JsonObject n) {
        JsonObject o = new JsonObject();
        with(o, "sn_type", str(n, "SOCIAL_NETWORK_TYPE"));
        with(o, "sn_id", str(n, "SOCIAL_NETWORK_UID"));
        with(o, "version", n.has("UID_VERSION") ? n.get("UID_VERSION").getAsInt() : 0);
        with(o, "first_name", str(n, "FIRST_NAME"));
        with(o, "last_name", str(n, "LAST_NAME"));
        with(o, "middle_name", str(n, "MIDDLE_NAME"));
        with(o, "thumbnail", str(n, "PROFILE_PICTURE_URL"));
        with(o, "profile_url", str(n, "PROFILE_URL"));
        with(o, "username", str(n, "USERNAME"));
        return o;
    }

    /** Sync form of an uploaded network (DCGetNetworksByPhoneResponse.NetworkBasicObject). */
    private static JsonObject basicNetwork(JsonObject n) {
        JsonObject o = new JsonObject();
        with(o, "uid", str(n, "SOCIAL_NETWORK_UID"));
        String type = str(n, "SOCIAL_NETWORK_TYPE");
        with(o, "type", type == null ? 0 : Integer.parseInt(type.replaceAll("\\D", "0")));
        with(o, "first", str(n, "FIRST_NAME"));
        with(o, "last", str(n, "LAST_NAME"));
        with(o, "middle", str(n, "MIDDLE_NAME"));
        with(o, "username", str(n, "USERNAME"));
        with(o, "pic_s", str(n, "PROFILE_PICTURE_URL"));
        with(o, "pic_l", str(n, "PROFILE_PICTURE_URL"));
        with(o, "uid_version", n.has("UID_VERSION") ? n.get("UID_VERSION").getAsInt() : 0);
        return o;
    }

    /** get_accounts form of an uploaded network (lib.syncme.smartcloud.entities.SmartCloudUser). */
    private static JsonObject accountUser(JsonObject n) {
        JsonObject o = new JsonObject();
        with(o, "uid", str(n, "SOCIAL_NETWORK_UID"));
        with(o, "first_name", str(n, "FIRST_NAME"));
        with(o, "last_name", str(n, "LAST_NAME"));
        with(o, "small_picture_url", str(n, "PROFILE_PICTURE_URL"));
        with(o, "big_picture_url", str(n, "PROFILE_PICTURE_URL"));
        with(o, "job_title", str(n, "JOB_TITLE"));
        with(o, "job_company", str(n, "COMPANY"));
        o.add("emails", arr(n, "EMAILS"));
        return o;
    }

    /** The name the server gives a phone: the user's own card, then the most suggested, then the most uploaded. */
    private String nameOf(String phone) {
        User own = usersByPhone.get(key(phone));
        if (own != null && own.meCard != null) {
            String n = join(str(own.meCard, "first_name"), str(own.meCard, "last_name"));
            if (!n.isEmpty()) return n;
        }
        Map<String, Integer> votes = new HashMap<>();
        Map<String, String> suggested = suggestedNames.get(key(phone));
        if (suggested != null) for (String n : suggested.values()) votes.merge(n, 1000, Integer::sum);
        for (JsonObject c : contactsWithPhone(phone)) {
            String n = join(join(str(c, "FIRST_NAME"), str(c, "MIDDLE_NAME")), str(c, "LAST_NAME"));
            if (!n.isEmpty()) votes.merge(n, 2, Integer::sum);
        }
        Map<String, JsonObject> reports = spamReports.get(key(phone));
        if (reports != null) for (JsonObject r : reports.values()) if (str(r, "name") != null && !str(r, "name").isEmpty()) votes.merge(str(r, "name"), 1, Integer::sum);
        String best = null;
        for (Map.Entry<String, Integer> e : votes.entrySet()) if (best == null || e.getValue() > votes.get(best)) best = e.getKey();
        return best;
    }

    private static String join(String a, String b) {
        return ((a == null ? "" : a) + " " + (b == null ? "" : b)).trim();
    }

    private int spamCount(String phone) {
        int n = 0;
        Map<String, JsonObject> reports = spamReports.get(key(phone));
        if (reports != null) for (JsonObject r : reports.values()) if (r.get("is_spam").getAsBoolean()) n++;
        return n;
    }

    /** Caller-ID record of a phone, or null when nothing is known of it. */
    private JsonObject callerId(String phone) {
        String name = nameOf(phone);
        int spam = spamCount(phone);
        JsonArray networks = new JsonArray();
        for (JsonElement n : networksOf(phone)) networks.add(callerIdNetwork(n.getAsJsonObject()));
        if (name == null && spam == 0 && networks.size() == 0) return null;
        JsonObject o = new JsonObject();
        with(o, "phone_number", phone);
        with(o, "name", name);
        with(o, "spam", spam);
        with(o, "big_spammer", spam >= 3);
        o.add("networks", networks);
        return o;
    }

    /** Top spammers for the offline database. */
    private JsonArray offlineRecords() {
        synchronized (this) {
            JsonArray out = new JsonArray();
            for (String k : spamReports.keySet()) {
                String phone = spamReports.get(k).values().iterator().next().get("phone").getAsString();
                if (spamCount(phone) == 0) continue;
                JsonObject r = callerId(phone);
                if (r == null) continue;
                JsonObject o = new JsonObject();
                with(o, "phone", phone);
                with(o, "name", str(r, "name"));
                with(o, "spam", r.get("spam").getAsInt());
                with(o, "big_spammer", r.get("big_spammer").getAsBoolean());
                o.add("networks", r.get("networks"));
                out.add(o);
            }
            return out;
        }
    }

    private User newUser(String phone, JsonObject req) {
        User u = new User();
        u.phone = phone;
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        u.referralCode = Integer.toString(100000 + random.nextInt(900000));
        usersByPhone.put(key(phone), u);
        usersByToken.put(u.token, u);
        return u;
    }

    private void storeUpload(User u, JsonObject syncRequest) {
        if (syncRequest == null) return;
        if (syncRequest.has("CONTACTS")) u.contacts = arr(syncRequest, "CONTACTS");
        if (syncRequest.has("NETWORKS")) u.networks = arr(syncRequest, "NETWORKS");
        if (syncRequest.has("DEVICE_UDID")) u.deviceUid = str(syncRequest, "DEVICE_UDID");
    }

    // endregion

    private void routes() {
        BiFunction<JsonObject, User, JsonObject> logged = (r, u) -> ok();
        // general
        handlers.put("api/get_time", (r, u) -> with(ok(), "time", System.currentTimeMillis()));
        handlers.put("api/verify_phone", (r, u) -> {
            String phone = str(r, "phone_number");
            if (phone == null || key(phone).length() < 6) return error(INVALID_PHONE, "invalid phone number");
            String code = String.format("%04d", random.nextInt(10000));
            pendingCodes.put(key(phone), code);
            wrongAttempts.remove(key(phone));
            outbox.add(new Sms(phone, "Your verification code is " + code, code));
            return with(ok(), "timeout", 60000);
        });
        handlers.put("api/register_2", (r, u) -> {
            String phone = str(r, "register_phone_number");
            String expected = pendingCodes.get(key(phone));
            if (expected == null) return error(WRONG_CODE, "no code was sent to this number");
            if (wrongAttempts.getOrDefault(key(phone), 0) >= 5) return error(TOO_MANY_ATTEMPTS, "too many attempts");
            if (!expected.equals(str(r, "verification_code"))) {
                wrongAttempts.merge(key(phone), 1, Integer::sum);
                return error(WRONG_CODE, "wrong verification code");
            }
            pendingCodes.remove(key(phone));
            User user = usersByPhone.get(key(phone));
            if (user != null) usersByToken.remove(user.token);
            user = newUser(phone, r);
            user.deviceUid = str(r, "device_uid");
            user.country = str(r, "country");
            if (str(r, "referral_code") != null) user.redeemedCode = str(r, "referral_code");
            storeUpload(user, obj(r, "contacts"));
            return with(with(ok(), "token", user.token), "user_id", user.referralCode);
        });
        handlers.put("api/get_friends/v2", (r, u) -> {
            if (u == null) return requireUser(u);
            JsonArray friends = new JsonArray();
            for (JsonElement c : u.contacts)
                for (String p : strings(arr(c.getAsJsonObject(), "PHONES")))
                    if (usersByPhone.containsKey(key(p))) usersByPhone.get(key(p)).networks.forEach(friends::add);
            JsonObject group = with(new JsonObject(), "friends", friends);
            JsonArray data = new JsonArray();
            data.add(with(group, "type", "all"));
            return with(ok(), "data", data);
        });
        handlers.put("api/delete_account", (r, u) -> {
            if (u == null) return requireUser(u);
            usersByPhone.remove(key(u.phone));
            usersByToken.remove(u.token);
            return ok();
        });
        handlers.put("api/albums/set_push_id", (r, u) -> {
            if (u != null) u.pushId = str(r, "ID");
            return ok();
        });
        handlers.put("api/first_launch", logged);
        handlers.put("api/send_contact_countries", logged);
        // caller id
        handlers.put("api/caller_id/caller_id/v2", (r, u) -> {
            JsonObject c = callerId(str(r, "phone"));
            return c == null ? error(NO_DATA, "no data") : c;
        });
        handlers.put("api/caller_id/missed_caller_id", (r, u) -> {
            JsonArray networks = new JsonArray();
            for (JsonElement n : networksOf(str(r, "phone"))) networks.add(callerIdNetwork(n.getAsJsonObject()));
            return with(ok(), "networks", networks);
        });
        handlers.put("api/caller_id/caller_id_batch", (r, u) -> {
            JsonArray out = new JsonArray();
            for (String p : strings(arr(r, "phones"))) {
                JsonObject c = callerId(p);
                if (c != null) out.add(c);
            }
            return out.size() == 0 ? with(error(NO_DATA, "no data"), "responses", out) : with(ok(), "responses", out);
        });
        handlers.put("api/caller_id/premium_metadata", (r, u) -> {
            // No user is premium, so no premium metadata is given.
            List<String> phones = strings(arr(r, "phones"));
            JsonObject c = phones.isEmpty() ? null : callerId(phones.get(0));
            return c == null ? error(NO_DATA, "no data") : c;
        });
        handlers.put("api/caller_id/get_top_numbers", (r, u) -> with(ok(), "url", System.getProperty("dormezo.backend", baseUrl()) + "/api.service.example/api/caller_id/offline_caller_ids.json.gz"));
        handlers.put("api/caller_id/get_spam", (r, u) -> {
            if (u == null) return requireUser(u);
            JsonArray spam = new JsonArray(), white = new JsonArray();
            for (Map<String, JsonObject> reports : spamReports.values()) {
                JsonObject mine = reports.get(key(u.phone));
                if (mine == null) continue;
                String phone = mine.get("phone").getAsString();
                JsonObject o = with(with(with(new JsonObject(), "phone", phone), "name", nameOf(phone)), "spam", spamCount(phone));
                (mine.get("is_spam").getAsBoolean() ? spam : white).add(o);
            }
            return with(with(ok(), "spam", spam), "white_list", white);
        });
        handlers.put("api/caller_id/report_call_ended", logged);
        handlers.put("api/caller_id/report_spam", (r, u) -> {
            if (u == null) return requireUser(u);
            String phone = str(r, "phone");
            JsonObject report = with(with(with(new JsonObject(), "phone", phone), "is_spam", Boolean.parseBoolean(str(r, "is_spam"))), "name", str(r, "name"));
            spamReports.computeIfAbsent(key(phone), k -> new LinkedHashMap<>()).put(key(u.phone), report);
            return ok();
        });
        handlers.put("api/caller_id/update_caller_id", (r, u) -> {
            if (u == null) return requireUser(u);
            String name = str(r, "suggested_name") != null ? str(r, "suggested_name") : str(r, "name");
            if (name != null && !name.isEmpty()) suggestedNames.computeIfAbsent(key(str(r, "phone")), k -> new LinkedHashMap<>()).put(key(u.phone), name);
            return ok();
        });
        // sync
        handlers.put("api/report_wrong_matches_by_phones.php", logged);
        BiFunction<JsonObject, User, JsonObject> upload = (r, u) -> {
            if (u == null) return requireUser(u);
            storeUpload(u, obj(r, "user"));
            return with(ok(), "contacts_count", u.contacts.size());
        };
        handlers.put("api/update_user_contacts_and_networks.php", upload);
        handlers.put("api/insert_user.php", upload);
        handlers.put("api/get_accounts", (r, u) -> {
            JsonArray users = new JsonArray();
            for (JsonElement a : arr(r, "ACCOUNTS")) {
                String id = str(a.getAsJsonObject(), "id") != null ? str(a.getAsJsonObject(), "id") : str(a.getAsJsonObject(), "uid");
                for (User other : usersByPhone.values())
                    for (JsonElement n : other.networks)
                        if (id != null && id.equals(str(n.getAsJsonObject(), "SOCIAL_NETWORK_UID"))) users.add(accountUser(n.getAsJsonObject()));
            }
            return with(ok(), "users", users);
        });
        BiFunction<List<String>, String, JsonArray> byPhones = (phones, type) -> {
            JsonArray data = new JsonArray();
            for (String p : phones) {
                JsonArray sns = new JsonArray();
                for (JsonElement n : networksOf(p))
                    if (type == null || type.equals(str(n.getAsJsonObject(), "SOCIAL_NETWORK_TYPE"))) sns.add(basicNetwork(n.getAsJsonObject()));
                if (sns.size() > 0) data.add(with(with(new JsonObject(), "p", p), "sns", sns));
            }
            return data;
        };
        handlers.put("api/get_phone_info", (r, u) -> with(ok(), "data", with(new JsonObject(), "users", byPhones.apply(strings(arr(r, "PHONES")), null))));
        handlers.put("api/v4/get_networks_by_phones", (r, u) -> with(ok(), "data", byPhones.apply(strings(arr(r, "PHONES")), str(r, "SOCIAL_NETWORK_TYPE"))));
        // me-cards
        handlers.put("api/mecards2/find_by_phone", (r, u) -> {
            JsonArray out = new JsonArray();
            for (String p : strings(arr(r, "data"))) {
                User other = usersByPhone.get(key(p));
                if (other != null && other.meCard != null) out.add(other.meCard);
            }
            return with(ok(), "data", out);
        });
        handlers.put("api/mecards2/insert", (r, u) -> {
            if (u == null) return requireUser(u);
            u.meCard = obj(r, "data");
            return ok();
        });
        // referrals and invitations
        handlers.put("api/referrals/get_referral_url", (r, u) -> {
            if (u == null) return requireUser(u);
            return with(with(ok(), "url", "https://invite.example/@download?code=" + u.referralCode), "code", u.referralCode);
        });
        handlers.put("api/referrals/redeem_code", (r, u) -> {
            if (u == null) return requireUser(u);
            String code = str(r, "code");
            boolean known = false;
            for (User other : usersByPhone.values()) known |= other != u && other.referralCode.equals(code);
            if (!known || u.redeemedCode != null) return error(4301, known ? "already redeemed" : "unknown code");
            u.redeemedCode = code;
            return with(ok(), "product_id", "free_week");
        });
        handlers.put("api/referrals/email_invite_data", (r, u) -> {
            JsonArray data = new JsonArray();
            for (String p : strings(arr(r, "phones"))) {
                JsonArray emails = new JsonArray();
                for (JsonObject c : contactsWithPhone(p)) arr(c, "EMAILS").forEach(e -> { if (!emails.contains(e)) emails.add(e); });
                if (emails.size() > 0) data.add(with(with(new JsonObject(), "phone", p), "emails", emails));
            }
            return with(ok(), "data", data);
        });
        // billing: purchases are recorded, none is ever paid
        handlers.put("api/purchases/get_purchases", (r, u) -> {
            if (u == null) return requireUser(u);
            return with(ok(), "purchases", new JsonArray());
        });
        handlers.put("api/purchases/report_purchases", (r, u) -> {
            if (u == null) return requireUser(u);
            JsonArray verdicts = new JsonArray();
            for (JsonElement p : arr(r, "purchases")) {
                u.purchases.add(p.getAsJsonObject());
                verdicts.add(with(with(with(new JsonObject(), "order_id", str(p.getAsJsonObject(), "orderId")), "product_id", str(p.getAsJsonObject(), "productId")), "is_valid", false));
            }
            return with(ok(), "purchases", verdicts);
        });
        // experiments, config, themes, debug
        handlers.put("api/ab/get_experiments", (r, u) -> with(ok(), "experiments", new JsonArray()));
        handlers.put("api/ab/track", (r, u) -> {
            if (u != null) u.experiments.put(str(r, "experiment_id") + "/" + str(r, "action"), r);
            return ok();
        });
        handlers.put("api/config/android", (r, u) -> with(ok(), "data", config.deepCopy()));
        handlers.put("api/config/android/vote", logged);
        handlers.put("api/themes/list", (r, u) -> {
            JsonArray themes = new JsonArray();
            String[][] all = {{"1", "Classic", "basic", "false"}, {"2", "Night", "basic", "false"}, {"3", "Gold", "premium", "true"}};
            for (String[] t : all) {
                JsonObject theme = with(with(with(with(new JsonObject(), "theme_id", t[0]), "title", t[1]), "category", t[2]), "is_premium", Boolean.parseBoolean(t[3]));
                // every resource is a picture served under cards/
                String base = System.getProperty("dormezo.backend", baseUrl()) + "/static-content.example/cards/theme" + t[0] + "/";
                JsonObject full = with(with(with(with(with(new JsonObject(), "url", base + "card1.png"), "width", 600), "height", 400), "format", "png"), "type", "picture");
                JsonObject thumb = with(with(with(with(with(new JsonObject(), "url", base + "preview1.png"), "width", 120), "height", 120), "format", "png"), "type", "picture");
                JsonArray previews = new JsonArray();
                previews.add(thumb);
                theme.add("full", full);
                theme.add("thumbnail", thumb);
                theme.add("preview", previews);
                themes.add(theme);
            }
            return with(ok(), "data", themes);
        });
        handlers.put("api/html_debug/confirm_upload", logged);
        // contacts-service
        handlers.put("api/calls_assistant/get_link", (r, u) -> {
            if (u == null) return requireUser(u);
            return with(ok(), "link", "https://invite.example/call/" + u.referralCode);
        });
        handlers.put("api/get_phone_premium_images", (r, u) -> error(4401, "premium sync needs a paid plan"));
        handlers.put("api/v1/geolocation/ipinfo", (r, u) -> with(with(with(ok(), "ip", "127.0.0.1"), "country_code", "US"), "country_name", "United States"));
        // recording config for the asking device: record from the microphone (MediaRecorder.AudioSource.MIC)
        handlers.put("api/v1/call_recording/get_configuration", (r, u) -> {
            JsonArray configs = new JsonArray();
            configs.add(with(with(with(new JsonObject(), "key", "audio_source"), "status", "recommended"), "value", 1));
            return with(ok(), "configs", configs);
        });
        handlers.put("api/v1/call_recording/report_configuration", logged);
        // birthdays
        handlers.put("api/birthdays/send_friends_birthdays", (r, u) -> {
            for (JsonElement f : arr(r, "friends")) {
                JsonObject o = f.getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet())
                    if (e.getKey().toLowerCase().contains("phone") && e.getValue().isJsonPrimitive())
                        birthdays.computeIfAbsent(key(e.getValue().getAsString()), k -> new JsonArray()).add(o);
            }
            return ok();
        });
        handlers.put("api/birthdays/get_birthdays_by_phones", (r, u) -> {
            JsonArray data = new JsonArray();
            for (String p : strings(arr(r, "phones"))) if (birthdays.containsKey(key(p))) birthdays.get(key(p)).forEach(data::add);
            return with(ok(), "data", data);
        });
        // static content
        handlers.put("callerapp-misc/mobile/android/inapp_products.json", (r, u) -> with(new JsonObject(), "products", new JsonArray()));
    }
}
