package sync;

import androidx.annotation.NonNull;

/**
 * Enum which represents the stages of the whole sync process
 */
public enum SyncStage {
    /**
     * Stage names are display strings, not enum constant names; "matching first time" contains
     * spaces.
     */
    CONNECTING("connecting"),
    MATCHING("matching"),
    RETRIEVING("retrieving"),
    SYNCING("syncing"),
    MATCHING_FIRST_TIME("matching first time");

    private final String mName;

    private SyncStage(String name) {
        mName = name;
    }

    @NonNull
    public String getName(){
        return mName;
    }
}
