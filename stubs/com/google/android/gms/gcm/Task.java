// Stand-in for GCM Network Manager's Task (play-services-gcm is not served here).
package com.google.android.gms.gcm;

public abstract class Task {
    final String serviceName;
    final String tag;

    Task(String serviceName, String tag) {
        this.serviceName = serviceName;
        this.tag = tag;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getTag() {
        return tag;
    }
}
