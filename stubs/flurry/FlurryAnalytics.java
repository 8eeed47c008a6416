// Stand-in for the Flurry analytics agent under the names the code calls, which the served Flurry SDK lacks:
// starts nothing and records no event.
package flurry;

import android.content.Context;

import java.util.Map;

public final class FlurryAnalytics {

    private FlurryAnalytics() {
    }

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
    }

    public static class Builder {
        public Builder withDebugLogging(boolean enabled) {
            return this;
        }

        public Builder withCrashReporting(boolean enabled) {
            return this;
        }

        public Builder withSessionTracking(boolean enabled) {
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            return this;
        }

        public Builder withRecordFlags(int recordFlags) {
            return this;
        }

        public void start(Context context, String apiKey) {
        }
    }
}
