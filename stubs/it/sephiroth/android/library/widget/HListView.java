// Stand-in for it.sephiroth.android.library.widget.HListView (sephiroth hlistview, not served):
// a horizontal strip that shows every item of its adapter.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AbsHListView {

    private final LinearLayout row;
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context) {
        this(context, null);
    }

    /**
     * defStyle is ignored here, unlike the library, which passes it on to style the list.
     */
    public HListView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    /** Scrolls so that the item at position starts at the left edge. */
    public void setSelection(int position) {
        View child = row.getChildAt(position);
        if (child != null) {
            scrollTo(child.getLeft(), 0);
        }
    }

    public void smoothScrollToPositionFromLeft(int position, int offset) {
        View child = row.getChildAt(position);
        if (child != null) {
            smoothScrollTo(child.getLeft() - offset, 0);
        }
    }

    /**
     * Keeps a child in the row for every adapter item at once, where the library makes views only
     * for the visible items and recycles the rest.
     */
    private void fill() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < row.getChildCount() ? row.getChildAt(i) : null;
            View view = adapter.getView(i, old, row);
            if (view != old) {
                if (old != null) {
                    row.removeViewAt(i);
                }
                row.addView(view, i);
            }
            final int position = i;
            view.setOnClickListener(v -> performItemClick(v, position, adapter.getItemId(position)));
        }
        while (row.getChildCount() > count) {
            row.removeViewAt(count);
        }
    }
}
