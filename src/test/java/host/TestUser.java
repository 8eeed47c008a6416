package host;

import android.content.Context;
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
import org.robolectric.RuntimeEnvironment;

/** Test setup: a user registered on the backend stand-in through its routes. */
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
}
