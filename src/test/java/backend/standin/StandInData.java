package backend.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Test access to the backend stand-in's users and the requests it received. */
public final class StandInData {
    private StandInData() {
    }

    /** A registered user of phone (created if missing); returns its token. */
    public static String user(BackendStandIn b, String phone) {
        synchronized (b) {
            BackendStandIn.User u = b.usersByPhone.get(BackendStandIn.key(phone));
            if (u == null) {
                u = new BackendStandIn.User();
                u.phone = phone;
                u.token = "t" + BackendStandIn.key(phone);
                u.referralCode = "1" + BackendStandIn.key(phone);
                b.usersByPhone.put(BackendStandIn.key(phone), u);
                b.usersByToken.put(u.token, u);
            }
            return u.token;
        }
    }

    /** The app is registered as phone's user (as VerificationFragment leaves it after a successful code), online. */
    public static void signIn(BackendStandIn b, String phone) {
        host.Connectivity.online();
        String token = user(b, phone);
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        app.prefs.AppPreferences.INSTANCE.setPhoneNumber(phone);
        app.prefs.AppPreferences.INSTANCE.setServerAccessToken(ctx, token);
        app.prefs.AppPreferences.INSTANCE.setRegistered(true);
        com.dormezo.web_services.smartcloud.SMServicesFacade.INSTANCE.updateGlobalParams(phone);
    }

    /** phone's user owns a profile on a network (SocialNetworkTypeBase number), as if it had signed in to it. */
    public static void network(BackendStandIn b, String phone, String type, String uid, String first, String last, String picture) {
        user(b, phone);
        JsonObject n = new JsonObject();
        n.addProperty("SOCIAL_NETWORK_TYPE", type);
        n.addProperty("SOCIAL_NETWORK_UID", uid);
        n.addProperty("FIRST_NAME", first);
        n.addProperty("LAST_NAME", last);
        if (picture != null) n.addProperty("PROFILE_PICTURE_URL", picture);
        synchronized (b) {
            b.usersByPhone.get(BackendStandIn.key(phone)).networks.add(n);
        }
    }

    /** Requests received on a route (e.g. "api/mecards2/insert"), oldest first. */
    public static List<JsonObject> requests(BackendStandIn b, String route) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (b.log) {
            for (JsonObject e : b.log) if (route.equals(e.get("route").getAsString())) out.add(e.getAsJsonObject("request"));
        }
        return out;
    }

    /** Contacts phone's user last uploaded. */
    public static List<JsonObject> contacts(BackendStandIn b, String phone) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (b) {
            for (JsonElement c : b.usersByPhone.get(BackendStandIn.key(phone)).contacts) out.add(c.getAsJsonObject());
        }
        return out;
    }
}
