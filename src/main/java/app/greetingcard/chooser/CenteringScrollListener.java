/*
 * Hides the category list's parent while the circular card list scrolls, and posts a delayed
 * CenteringRunnable when scrolling stops, which shows it again. The handler, runnable, delay and
 * fragment are package-visible so that runnable can reuse them and repost itself.
 */
package app.greetingcard.chooser;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dormezo.birthdays.infrastructure.ui.custom_views.circlelist.CircleListView;

import app.birthdays.ui.ViewSlideAnimator;

class CenteringScrollListener implements CircleListView.SimpleScrollListener {

    private final ViewSlideAnimator viewCenterer;
    private final Handler handler;
    private final Runnable runnable;
    private final int scrollDelayMs;
    final GreetingCardChooserFragment fragment;

    CenteringScrollListener(GreetingCardChooserFragment fragment) {
        this.fragment = fragment;
        this.scrollDelayMs = 200;
        viewCenterer = new ViewSlideAnimator();
        // Bound to the main looper, so the posted runnable touches views on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        runnable = new CenteringRunnable(this);
    }

    Handler getHandler() {
        return handler;
    }

    Runnable getRunnable() {
        return runnable;
    }

    ViewSlideAnimator getViewCenterer() {
        return viewCenterer;
    }

    int getScrollDelayMs() {
        return scrollDelayMs;
    }

    @Override
    public void onScrollStateChanged(boolean scrolling) {
        if (scrolling) {
            viewCenterer.hide((View) fragment.getListView().getParent());
        } else {
            // Drops any check still queued from an earlier stop, so rapid stop-start cycles leave
            // one check, fired 200 ms after the latest stop.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(runnable, scrollDelayMs);
        }
    }
}
