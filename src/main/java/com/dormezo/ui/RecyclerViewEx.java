package com.dormezo.ui;

import android.content.Context;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that consumes non-touch nested pre-scrolls depending on the app bar state reported by its listener.
 */
public class RecyclerViewEx extends RecyclerView {
    /**
     * Queried on every non-touch pre-scroll, so a listener must be set before the list can fling.
     */
    public interface AppBarTrackingListener {
        boolean isAppBarIdle();

        boolean isAppBarExpanded();
    }

    private AppBarTrackingListener appBarListener;
    private LinearLayoutManager layoutManager;
    private View firstChildView;
    private int firstVisibleItem;

    public RecyclerViewEx(Context context) {
        super(context);
    }

    public RecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        // Only non-touch (fling) scrolls are intercepted, and only while the app bar is idle.
        if (type == ViewCompat.TYPE_NON_TOUCH && appBarListener.isAppBarIdle() && isNestedScrollingEnabled()) {
            if (dy > 0) { //scroll-down
                if (appBarListener.isAppBarExpanded()) {
                    //consume the whole scroll while the app bar is expanded
                    consumed[1] = dy;
                    return true;
                }

            } else { //scroll-up
                //check whether the first item is the first visible one
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItem == 0) { //if top item is first, consume the part of the scroll that goes past its top
                    firstChildView = layoutManager.findViewByPosition(firstVisibleItem);
                    final int topChildViewOffset = -firstChildView.getTop();
                    // Example: top = -10 and dy = -30 give 10 - 30 <= 0, so -20 is consumed and 10
                    // px still reach the list.
                    if (topChildViewOffset + dy <= 0) {
                        consumed[1] = dy - firstChildView.getTop();
                        return true;
                    }
                }
            }
        }

        final boolean dispatchResult = super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);

        // While nested scrolling is off, a vertical window offset is never reported to the caller.
        if (offsetInWindow != null && !isNestedScrollingEnabled() && offsetInWindow[1] != 0) {
            offsetInWindow[1] = 0;
        }

        return dispatchResult;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // Accepts only a LinearLayoutManager or a subclass; any other manager throws
        // ClassCastException.
        layoutManager = (LinearLayoutManager) getLayoutManager();
    }

    public void setAppBarTrackingListener(AppBarTrackingListener listener) {
        appBarListener = listener;
    }
}
