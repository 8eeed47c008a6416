package syncevents;

import androidx.annotation.Nullable;

import com.dormezo.sn_managers.events.BlockingEvent;
import com.dormezo.sync.events.UiSyncEvent;

/**
 * A sync engine event that the sync screen shows; the engine waits on it until a handler sets a
 * result or releases it.
 */
public abstract class BaseSyncEvent<RESULT> extends BlockingEvent<RESULT> implements UiSyncEvent {
    @Nullable
    private volatile RESULT mResult;

    @Nullable
    public RESULT getResult() {
        return mResult;
    }

    @Override
    public void setResult(@Nullable RESULT result) {
        mResult = result;
        super.setResult(result);
    }
}
