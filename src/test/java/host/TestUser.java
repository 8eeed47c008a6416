package host;

import android.content.Context;
import android.os.Looper;
import app.prefs.AppPreferences;
import backend.standin.BackendStandIn;
import com.dormezo.web_services.smartcloud.SMServicesFacade;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test setup: a user registered on the backend stand-in, and bounded waiting. */
public final class TestUser {
    /** Registers phone on the stand-in (verify + register) and stores the session where the app keeps it. */
    public static String register(BackendStandIn backend, String phone) throws Exception {
        post(backend, "api/verify_phone", "{\"phone_number\":\"" + phone + "\"}");
        JsonObject r = post(backend, "api/register_2", "{\"register_phone_number\":\"" + phone
                + "\",\"verification_code\":\"" + backend.lastCodeSentTo(phone) + "\"}");
        String token = r.get("token").getAsString();
        Context c = RuntimeEnvironment.getApplication();
        AppPreferences.INSTANCE.setServerAccessToken(c, token);
        AppPreferences.INSTANCE.setPhoneNumber(phone);
        AppPreferences.INSTANCE.setRegistered(true);
        SMServicesFacade.INSTANCE.updateGlobalParams(phone);
        return token;
    }

    /** Plain JSON POST to a stand-in route (as another client would send it). */
    public static JsonObject post(BackendStandIn backend, String route, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "/test.host/" + route).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write(json.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(b);
        }
        return JsonParser.parseString(b.toString("UTF-8")).getAsJsonObject();
    }

    /** Grants the runtime permissions the app asks for. */
    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS", "android.permission.READ_PHONE_STATE",
                "android.permission.CALL_PHONE", "android.permission.ANSWER_PHONE_CALLS", "android.permission.READ_PHONE_NUMBERS",
                "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.READ_SMS",
                "android.permission.RECEIVE_SMS", "android.permission.SEND_SMS", "android.permission.RECORD_AUDIO",
                "android.permission.READ_MEDIA_AUDIO", "android.permission.POST_NOTIFICATIONS");
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
    }

    /** Adds an address-book contact (name, phone, birthday yyyy-MM-dd or null); returns its raw contact id. */
    public static long addContact(String name, String phone, String birthday) {
        android.content.ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        long raw = android.content.ContentUris.parseId(r.insert(android.provider.ContactsContract.RawContacts.CONTENT_URI, new android.content.ContentValues()));
        data(r, raw, "vnd.android.cursor.item/name", name, null);
        data(r, raw, "vnd.android.cursor.item/phone_v2", phone, "2");
        if (birthday != null) data(r, raw, "vnd.android.cursor.item/contact_event", birthday, "3");
        return raw;
    }

    private static void data(android.content.ContentResolver r, long raw, String mime, String data1, String data2) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("raw_contact_id", raw);
        v.put("mimetype", mime);
        v.put("data1", data1);
        if (data2 != null) v.put("data2", data2);
        r.insert(android.provider.ContactsContract.Data.CONTENT_URI, v);
    }

    /** Lets background work and the main looper run for half a second. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Runs the main looper (its clock too, for animations) until done holds, at most 20 s. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }
}
