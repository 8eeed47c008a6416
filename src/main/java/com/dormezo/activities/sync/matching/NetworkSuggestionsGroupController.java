/*
 * Tracks one active suggestion view per group and reports each change to a listener. Views join
 * through addViewToGroup, which links each view back to this controller so its taps reach
 * onCheckBoxPressed. Each tap unchecks the old active view, checks the new one and reports both
 * through the listener. setActive instead marks a view active without unchecking the previous one.
 * It reports through its own callback, so it can be used to restore a saved selection.
 */
package com.dormezo.activities.sync.matching;

import com.dormezo.activities.sync.views.DormeZoSocialNetworkSuggestionView;

import java.util.ArrayList;

public class NetworkSuggestionsGroupController {

    public interface SuggestionsGroupListener {
        void onNewActiveSuggestion(DormeZoSocialNetworkSuggestionView newActiveDormeZoSocialNetworkSuggestionView);
        void onSetActiveSuggestion(DormeZoSocialNetworkSuggestionView userSetDormeZoSocialNetworkSuggestionView);
        void onActiveItemRemoved(DormeZoSocialNetworkSuggestionView removedDormeZoSocialNetworkSuggestionView);
    }


    private final SuggestionsGroupListener mSuggestionsGroupListener;
    private DormeZoSocialNetworkSuggestionView mActiveItem;

    private final ArrayList<DormeZoSocialNetworkSuggestionView> mItemsInGroup;

    public NetworkSuggestionsGroupController(SuggestionsGroupListener suggestionsGroupListener) {
        mSuggestionsGroupListener = suggestionsGroupListener;
        mItemsInGroup = new ArrayList<DormeZoSocialNetworkSuggestionView>();
    }

    /**
     * There are three cases. With no active item, the tapped view becomes active. Tapping the
     * active view clears it, reporting its removal and then a null new suggestion. Tapping another
     * view reports the old one as removed before the new one becomes active and is reported.
     */
    public void onCheckBoxPressed(DormeZoSocialNetworkSuggestionView dormeZoSocialNetworkSuggestionView) {
        if (mActiveItem == null) {
            mActiveItem = dormeZoSocialNetworkSuggestionView;
            mActiveItem.setChecked(true);
            mSuggestionsGroupListener.onNewActiveSuggestion(mActiveItem);
        } else if (mActiveItem == dormeZoSocialNetworkSuggestionView) {
            mActiveItem.setChecked(false);

            mSuggestionsGroupListener.onActiveItemRemoved(mActiveItem);
            mActiveItem = null;

            mSuggestionsGroupListener.onNewActiveSuggestion(null);
        } else {
            mActiveItem.setChecked(false);

            mSuggestionsGroupListener.onActiveItemRemoved(mActiveItem);
            mActiveItem = dormeZoSocialNetworkSuggestionView;
            mActiveItem.setChecked(true);

            mSuggestionsGroupListener.onNewActiveSuggestion(mActiveItem);
        }
    }

    public DormeZoSocialNetworkSuggestionView getActiveItem() {
        return mActiveItem;
    }

    public void addViewToGroup(DormeZoSocialNetworkSuggestionView dormeZoSocialNetworkSuggestionView) {
        dormeZoSocialNetworkSuggestionView.setGroupController(this);
        mItemsInGroup.add(dormeZoSocialNetworkSuggestionView);
    }

    /**
     * Returns the backing list itself, so changes made by a caller change the group.
     */
    public ArrayList<DormeZoSocialNetworkSuggestionView> getItemsInGroup() {
        return mItemsInGroup;
    }

    /**
     * Clears the selection by replaying a tap on the active view, so the listener gets the same
     * removal and null-selection callbacks as a user tap. Does nothing when no item is active.
     */
    public void removeActiveItem() {
        DormeZoSocialNetworkSuggestionView activeItem = getActiveItem();
        if (activeItem != null) {
            onCheckBoxPressed(activeItem);
        }
    }

    /**
     * Only the active view's image download is cancelled; the other views in the group keep
     * theirs.
     */
    public void removeTasks() {
        DormeZoSocialNetworkSuggestionView activeItem = getActiveItem();
        if (activeItem != null) {
            activeItem.removeTasks();
        }
    }

    /**
     * Throws IllegalArgumentException for a view never added through addViewToGroup. A previous
     * active view stays checked and no removal callback is sent for it.
     */
    public void setActive(DormeZoSocialNetworkSuggestionView dormeZoSocialNetworkSuggestionView) {
        if (!mItemsInGroup.contains(dormeZoSocialNetworkSuggestionView)) {
            throw new IllegalArgumentException("Provided view is not managed by this controller");
        }
        mActiveItem = dormeZoSocialNetworkSuggestionView;
        mActiveItem.setChecked(true);
        mSuggestionsGroupListener.onSetActiveSuggestion(mActiveItem);
    }
}
