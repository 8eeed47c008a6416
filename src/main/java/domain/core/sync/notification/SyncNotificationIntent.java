/*
 * Serializable carrier for two lists of SyncContactHolder, contacts and holders, which start empty
 * and are replaced wholesale by the setters.
 */
package domain.core.sync.notification;

import com.dormezo.sync.sync_model.SyncContactHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a sync-finished notification opens: the contacts the sync created and the contacts it
 * matched to networks.
 */
public class SyncNotificationIntent implements Serializable {
    private static final long serialVersionUID = 1L;

    private ArrayList<SyncContactHolder> mContacts = new ArrayList<>();
    private ArrayList<SyncContactHolder> mHolders = new ArrayList<>();

    public ArrayList<SyncContactHolder> getContacts() {
        return mContacts;
    }

    public void setContacts(List<SyncContactHolder> contacts) {
        // The setter copies the given list into a new ArrayList, so later changes to the caller's
        // list do not reach this object. The getter returns the stored list itself, so a caller's
        // edits to it do.
        mContacts = new ArrayList<>(contacts);
    }

    public ArrayList<SyncContactHolder> getHolders() {
        return mHolders;
    }

    public void setHolders(List<SyncContactHolder> holders) {
        mHolders = new ArrayList<>(holders);
    }
}
