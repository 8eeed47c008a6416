/*
 * Lets code react to activity lifecycle events through a small listener class instead of the full
 * framework callbacks interface. register wraps each listener in an
 * Application.ActivityLifecycleCallbacks that forwards every event to it, registers that wrapper
 * with the application, and keeps it in a set.
 */
package session.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class ActivityLifecycleTracker {

    private final ActivityCallbackRegistry registry;

    public ActivityLifecycleTracker(Context context) {
        // The application context must be an Application or this cast throws ClassCastException;
        // any context, including an Activity, reaches the same Application.
        final Application application = (Application) context.getApplicationContext();

        registry = new ActivityCallbackRegistry(application);
    }

    /**
     * Returns true once the wrapper is registered and false when no application is available;
     * registering the same listener twice adds two wrappers, so it then receives each event twice.
     */
    public boolean register(ActivityListener listener) {
        return registry != null
                && registry.registerListener(listener);
    }

    /**
     * Only onActivityStarted must be implemented. Every other event defaults to doing nothing.
     */
    public abstract static class ActivityListener {


        public void onActivityCreated(Activity activity, Bundle bundle) {

        }


        public void onActivityDestroyed(Activity activity) {

        }


        public void onActivityPaused(Activity activity) {

        }


        public void onActivityResumed(Activity activity) {

        }


        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }


        public abstract void onActivityStarted(Activity activity);


        public void onActivityStopped(Activity activity) {

        }
    }

    private static class ActivityCallbackRegistry {

        private final Application application;
        /**
         * Holds every registered wrapper, so the registry keeps a reference to each for as long as
         * it lives.
         */
        private final Set<Application.ActivityLifecycleCallbacks> callbacks;

        ActivityCallbackRegistry(Application application) {
            this.callbacks = new HashSet<>();
            this.application = application;
        }

        boolean registerListener(final ActivityListener listener) {
            return attach(listener);
        }

        private boolean attach(final ActivityListener listener) {
            if (application != null) {
                // A new anonymous wrapper per call; each method passes the framework's arguments
                // to the listener unchanged, so listener methods that are not overridden do
                // nothing.
                Application.ActivityLifecycleCallbacks callback = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle bundle) {
                        listener.onActivityCreated(activity, bundle);
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        listener.onActivityDestroyed(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        listener.onActivityPaused(activity);
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        listener.onActivityResumed(activity);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                        listener.onActivitySaveInstanceState(activity, bundle);
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        listener.onActivityStarted(activity);
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        listener.onActivityStopped(activity);
                    }
                };

                // From here on the framework calls the wrapper for lifecycle events of every
                // activity in the app, not just the one that registered.
                this.application.registerActivityLifecycleCallbacks(callback);
                this.callbacks.add(callback);

                return true;
            } else {
                return false;
            }
        }
    }
}
