/*
 * Lists named points in the sync process, each tied to the SyncStage it belongs to, and finds a
 * point by its name.
 */
package sync;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Enum which represents points of the whole sync process
 */
public enum SyncPoint {

    NEW_MATCHES_FOUND("new_matches_found", SyncStage.MATCHING);

    private final String mPointName;

    private final SyncStage mStage;

    @Nullable
    public static SyncPoint getPointByName(String pointName) {
        // Linear scan over all points; an unknown name, or null, matches none and returns null.
        for (SyncPoint point : SyncPoint.values()) {
            if (point.getName()
                     .equals(pointName)) {
                return point;
            }
        }
        return null;
    }

    SyncPoint(String pointName,
              SyncStage stage) {
        mPointName = pointName;
        mStage = stage;
    }

    public String getName() {
        return mPointName;
    }

    public SyncStage getStage() {
        return mStage;
    }

    @Override
    @NonNull
    public String toString() {
        // Shows both fields, for example SyncPoint{mPointName='new_matches_found',
        // mStage=MATCHING}.
        return "SyncPoint{mPointName='" + mPointName + "', mStage=" + mStage + "}";
    }

}
