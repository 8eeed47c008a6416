/*
 * Wraps a View in a ViewAdapter for posting work. create returns ViewAdapterImpl, while
 * DefaultViewAdapter reports isAvailable as false, ignores setDelay and posts straight to the
 * view's own message queue.
 */
package view.compat;

import android.view.View;

import adapter.ViewAdapterImpl;

public class ViewHelper {
    public static ViewAdapter create(View view) {
        return new ViewAdapterImpl(view);
    }

    public static class DefaultViewAdapter extends ViewAdapter {
        public DefaultViewAdapter(View view) {
            super(view);
        }

        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public void setDelay(int delay) {
        }

        @Override
        public void post(Runnable r) {
            view.post(r);
        }
    }

    public abstract static class ViewAdapter {

        /**
         * Held for subclasses, which post work through it.
         */
        protected final View view;

        protected ViewAdapter(View view) {
            this.view = view;
        }


        public abstract void setDelay(int delay);

        public abstract boolean isAvailable();

        public abstract void post(Runnable r);
    }
}
