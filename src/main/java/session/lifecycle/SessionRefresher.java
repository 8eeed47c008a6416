/*
 * Checks all stored sessions at most every so often, triggered by activity starts.
 * observeLifecycle hooks refreshIfDue to each start; refreshIfDue asks RefreshThrottle for
 * permission and, if granted, runs refreshSessions on the executor, which passes each session to
 * the callback and then records the time, releasing the throttle.
 */
package session.lifecycle;

import android.app.Activity;

import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.SessionManager;

import j$.util.DesugarTimeZone;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class SessionRefresher<T extends Session> {

    private final Clock clock;
    private final SessionManager<T> sessionStore;
    private final RefreshCallback<T> callback;
    private final ExecutorService executor;
    protected final RefreshThrottle throttle;

    public SessionRefresher(SessionManager<T> sessionStore, ExecutorService executor, RefreshCallback<T> callback) {
        this(sessionStore, new Clock(), executor, new RefreshThrottle(), callback);
    }

    SessionRefresher(SessionManager<T> sessionStore, Clock clock, ExecutorService executor, RefreshThrottle throttle, RefreshCallback<T> callback) {
        this.clock = clock;
        this.sessionStore = sessionStore;
        this.executor = executor;
        this.throttle = throttle;
        this.callback = callback;
    }

    public void observeLifecycle(ActivityLifecycleTracker internal) {
        internal.register(new ActivityLifecycleTracker.ActivityListener() {
            @Override
            public void onActivityStarted(Activity activity) {
                refreshIfDue();
            }
        });
    }

    public void refreshIfDue() {
        final T resumedSession = this.sessionStore.getActiveSession();
        final long now = this.clock.now();

        // Nothing happens without an active session, and because the throttle is asked second it
        // is not marked pending when there is no session to refresh.
        if (resumedSession != null && throttle.tryAcquire(now)) {
            this.executor.submit(new Runnable() {
                @Override
                public void run() {
                    refreshSessions();
                }
            });
        }
    }

    protected void refreshSessions() {
        Map<Long, T> sessions = this.sessionStore.getSessionMap();

        for (T session : sessions.values()) {
            callback.verify(session);
        }

        // Clears the pending flag only after every verification returns, so activity starts during
        // a running refresh are refused.
        this.throttle.markRefreshed(this.clock.now());
    }

    protected static class RefreshThrottle {

        public boolean pending;
        public long lastRefreshMillis;
        /**
         * Fixed to UTC, so day boundaries do not follow the device's time zone.
         */
        private final Calendar calendar = Calendar.getInstance(DesugarTimeZone.getTimeZone("UTC"));

        /**
         * Reuses the shared calendar, which is touched only from the synchronized tryAcquire;
         * comparing the year as well keeps day 40 of two different years apart.
         */
        private boolean isSameDay(long nowMillis, long lastMillis) {
            this.calendar.setTimeInMillis(nowMillis);
            int nowDay = this.calendar.get(Calendar.DAY_OF_YEAR);
            int nowYear = this.calendar.get(Calendar.YEAR);
            this.calendar.setTimeInMillis(lastMillis);
            int lastDay = this.calendar.get(Calendar.DAY_OF_YEAR);
            int lastYear = this.calendar.get(Calendar.YEAR);

            return nowDay == lastDay && nowYear == lastYear;
        }

        public synchronized boolean tryAcquire(long nowMillis) {
            long lastMillis = this.lastRefreshMillis;
            // more than six hours since the last refresh
            boolean isOutOfRefreshTimeWindow = nowMillis - lastMillis > 21600000L;
            boolean isPassingAcrossDays = !this.isSameDay(nowMillis, lastMillis);
            // A refresh is granted after six hours or on a new UTC day, whichever comes first:
            // last at 23:00 and now 01:00 passes on the day change after two hours, while 10:00
            // then 14:00 the same day is refused. lastRefreshMillis starts at 0, so the first call
            // passes.
            if (!this.pending && (isOutOfRefreshTimeWindow || isPassingAcrossDays)) {
                this.pending = true;
                return true;
            } else {
                return false;
            }
        }

        public synchronized void markRefreshed(long nowMillis) {
            this.pending = false;
            this.lastRefreshMillis = nowMillis;
        }
    }
}
