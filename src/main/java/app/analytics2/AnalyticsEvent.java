/*
 * Base for analytics events. It holds an enabled flag and a string parameter map that subclasses
 * set, and it compares events by value over exactly those two fields.
 */
package app.analytics2;

import java.util.Map;

public abstract class AnalyticsEvent {
    protected boolean enabled;
    protected Map<String, String> params;

    public Map<String, String> getParams() {
        return params;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only the exact runtime class counts, so two subclasses with equal fields are never
        // equal.
        if (o == null || getClass() != o.getClass()) return false;

        AnalyticsEvent that = (AnalyticsEvent) o;

        if (enabled != that.isEnabled()) return false;
        return params != null ? params.equals(that.getParams()) : that.getParams() == null;

    }

    @Override
    public int hashCode() {
        int result = (enabled ? 1 : 0);
        // This uses the same two fields as equals, so equal events hash alike.
        result = 31 * result + (params != null ? params.hashCode() : 0);
        return result;
    }
}
