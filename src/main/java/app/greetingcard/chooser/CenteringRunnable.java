/*
 * Runs on the listener's handler after the card list reports a stop; it shows the category list's
 * parent only once the card list is idle, and otherwise checks again after the same delay.
 */
package app.greetingcard.chooser;

import android.view.View;

class CenteringRunnable implements Runnable {

    final CenteringScrollListener scrollListener;

    CenteringRunnable(CenteringScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    // Shows the category bar once the circle list stopped scrolling, else checks again later
    @Override
    public void run() {
        // Clears any other pending check first, so at most one stays queued.
        scrollListener.getHandler().removeCallbacksAndMessages(null);
        if (!scrollListener.fragment.getCircleList().isScrolling()) {
            scrollListener.getViewCenterer().show((View) scrollListener.fragment.getListView().getParent());
        } else {
            scrollListener.getHandler().postDelayed(scrollListener.getRunnable(), scrollListener.getScrollDelayMs());
        }
    }

}
