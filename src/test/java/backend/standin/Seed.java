package backend.standin;

import app.prefs.AppPreferences;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Puts data into a BackendStandIn as other users of the service would have left it, and reads what it got. */
public final class Seed {
    /** Registers the app's own user online, with the country VerificationFragment leaves too. */
    public static void registerApp(BackendStandIn b, String phone) {
        StandInData.signIn(b, phone);
        AppPreferences.INSTANCE.setCountryName("US");
        AppPreferences.INSTANCE.setCountryCode("1");
    }

    /** count users report phone as spam under name. */
    public static void spam(BackendStandIn b, String phone, String name, int count) {
        synchronized (b) {
            for (int i = 0; i < count; i++) {
                JsonObject r = new JsonObject();
                r.addProperty("phone", phone);
                r.addProperty("is_spam", true);
                r.addProperty("name", name);
                b.spamReports.computeIfAbsent(BackendStandIn.key(phone), k -> new LinkedHashMap<>()).put("90000000" + i, r);
            }
        }
    }

    /** Users suggest a name for phone. */
    public static void name(BackendStandIn b, String phone, String name) {
        synchronized (b) {
            b.suggestedNames.computeIfAbsent(BackendStandIn.key(phone), k -> new LinkedHashMap<>()).put("100000001", name);
        }
    }

    /** Spam reports the backend holds for phone: reporter key -> is spam. */
    public static Map<String, Boolean> reports(BackendStandIn b, String phone) {
        Map<String, Boolean> out = new HashMap<>();
        synchronized (b) {
            b.spamReports.getOrDefault(BackendStandIn.key(phone), new LinkedHashMap<>()).forEach((k, r) -> out.put(k, r.get("is_spam").getAsBoolean()));
        }
        return out;
    }

    /** Names suggested for phone: reporter key -> name. */
    public static Map<String, String> suggestions(BackendStandIn b, String phone) {
        synchronized (b) {
            return new HashMap<>(b.suggestedNames.getOrDefault(BackendStandIn.key(phone), new LinkedHashMap<>()));
        }
    }

    /** Routes the backend was asked, oldest first. */
    public static List<String> routes(BackendStandIn b) {
        List<String> out = new ArrayList<>();
        synchronized (b.log) {
            for (JsonObject e : b.log) out.add(e.get("route").getAsString());
        }
        return out;
    }
}
