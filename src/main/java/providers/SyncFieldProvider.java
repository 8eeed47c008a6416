package providers;

import androidx.annotation.NonNull;

import com.dormezo.sync.sync_model.SyncDeviceContact;
import com.dormezo.sync.sync_model.SyncField;

/**
 * Fetches, in the background, what a contact update needs before a field of type T can be written
 * (e.g. the photo file); reports through the listener given to the implementation.
 */
public interface SyncFieldProvider<T extends SyncField> {
    /**
     * @param syncField the new value of the field, of type T
     */
    void startFetch(@NonNull SyncDeviceContact contact, @NonNull SyncField syncField);

    /**
     * Stops taking work; fetches already running may still report.
     */
    void shutdown();
}
