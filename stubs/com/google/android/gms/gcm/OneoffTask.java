// Stand-in for GCM Network Manager's OneoffTask (play-services-gcm is not served here).
package com.google.android.gms.gcm;

public class OneoffTask extends Task {
    final long windowStartSeconds;

    OneoffTask(Builder builder) {
        super(builder.serviceName, builder.tag);
        windowStartSeconds = builder.windowStart;
    }

    public long getWindowStart() {
        return windowStartSeconds;
    }

    public static class Builder {
        String serviceName;
        String tag;
        long windowStart;

        public Builder setService(Class<? extends GcmTaskService> service) {
            serviceName = service.getName();
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Seconds from now; the stand-in runs the task at the window's start. */
        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            // The window end is ignored, while the library may run the task anywhere within the
            // window.
            windowStart = windowStartSeconds;
            return this;
        }

        /**
         * These setters ignore their arguments, unlike the library.
         */
        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        public Builder setPersisted(boolean isPersisted) {
            return this;
        }

        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
