package adapter;

import android.view.View;

import view.compat.ViewHelper;

/**
 * Posts runnables on the view's next animation frame, after the set delay.
 */
public class ViewAdapterImpl extends ViewHelper.ViewAdapter {
    private int delay;

    public ViewAdapterImpl(View view) {
        super(view);
    }

    @Override
    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void post(Runnable r) {
        view.postOnAnimationDelayed(r, delay);
    }
}
