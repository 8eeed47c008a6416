/*
 * Groups suggestion views by social network type, with one NetworkSuggestionsGroupController per
 * type, and turns their per-group callbacks into selection events for one outer listener. The
 * reported selection is rebuilt each time from the active item of every group, so it holds at most
 * one network per type. Callers get controllers through getSuggestionGroupController and register
 * views with them. They may then call setInitialActiveSuggestions to restore saved choices.
 * Listener calls are dropped while no listener is set.
 */
package com.dormezo.activities.sync.matching;

import com.dormezo.activities.sync.list_adapters.ContactExtraData;
import com.dormezo.activities.sync.views.DormeZoSocialNetworkSuggestionView;
import com.dormezo.general.enums.social_networks.SocialNetworkType;
import com.dormezo.sync.sync_model.SocialNetwork;

import java.util.ArrayList;
import java.util.HashMap;

public class SuggestionsGroupControllersManager implements NetworkSuggestionsGroupController.SuggestionsGroupListener {
    /**
     * Keyed by network type; a HashMap has no fixed iteration order, so getChosenNetworks returns
     * networks in no fixed order.
     */
    private final HashMap<SocialNetworkType, NetworkSuggestionsGroupController> mGroupControllers;
    private SuggestionsGroupControllersManagerListener mSuggestionsGroupControllersManagerListener;

    public interface SuggestionsGroupControllersManagerListener {
        void onNetworkSelectionChanged(ArrayList<SocialNetwork> newSelection);

        void onSetNetworkSelection(ArrayList<SocialNetwork> newSelection);

        void onActiveNetworkAdded(SocialNetwork socialNetwork);

        void onActiveNetworkRemoved(SocialNetwork socialNetwork);
    }

    public SuggestionsGroupControllersManager() {
        mGroupControllers = new HashMap<SocialNetworkType, NetworkSuggestionsGroupController>();
    }

    /**
     * Creates a controller the first time a type is requested. Networks of the same type therefore
     * share one controller and one active slot.
     */
    public NetworkSuggestionsGroupController getSuggestionGroupController(SocialNetwork socialNetwork) {
        SocialNetworkType networkType = socialNetwork.getType();
        if (!mGroupControllers.containsKey(networkType)) {
            mGroupControllers.put(networkType, new NetworkSuggestionsGroupController(this));
        }

        return mGroupControllers.get(networkType);
    }

    @Override
    public void onSetActiveSuggestion(DormeZoSocialNetworkSuggestionView activeDormeZoSocialNetworkSuggestionView) {
        if (mSuggestionsGroupControllersManagerListener != null) {
            if (activeDormeZoSocialNetworkSuggestionView != null) {
                mSuggestionsGroupControllersManagerListener.onActiveNetworkAdded(activeDormeZoSocialNetworkSuggestionView.getNetworkEntity());
            }
            ArrayList<SocialNetwork> chosenNetworks = getChosenNetworks();
            mSuggestionsGroupControllersManagerListener.onSetNetworkSelection(chosenNetworks);
        }
    }

    @Override
    public void onNewActiveSuggestion(DormeZoSocialNetworkSuggestionView activeDormeZoSocialNetworkSuggestionView) {
        if (mSuggestionsGroupControllersManagerListener != null) {
            // A null view means the group's selection was cleared. Its removal was already sent
            // through onActiveItemRemoved, so only the full selection follows.
            if (activeDormeZoSocialNetworkSuggestionView != null) {
                mSuggestionsGroupControllersManagerListener.onActiveNetworkAdded(activeDormeZoSocialNetworkSuggestionView.getNetworkEntity());
            }
            ArrayList<SocialNetwork> chosenNetworks = getChosenNetworks();
            mSuggestionsGroupControllersManagerListener.onNetworkSelectionChanged(chosenNetworks);
        }
    }

    /**
     * Builds a new list on every call, with one network for each group that currently has an
     * active item. For example, three groups with two of them active give a list of two networks.
     */
    public ArrayList<SocialNetwork> getChosenNetworks() {
        ArrayList<SocialNetwork> selectedSocialNetworks = new ArrayList<SocialNetwork>();
        for (NetworkSuggestionsGroupController networkSuggestionsGroupController : mGroupControllers.values()) {
            DormeZoSocialNetworkSuggestionView activeItem = networkSuggestionsGroupController.getActiveItem();
            if (activeItem != null) {
                selectedSocialNetworks.add(activeItem.getNetworkEntity());
            }
        }
        return selectedSocialNetworks;
    }

    public void setSuggestionsGroupControllersManagerListener(SuggestionsGroupControllersManagerListener suggestionsGroupControllersManagerListener) {
        mSuggestionsGroupControllersManagerListener = suggestionsGroupControllersManagerListener;
    }

    /**
     * Walks every registered view of every group and makes active each view whose network the
     * contact data marks as selected. If two views in one group match, the later one in the
     * group's list ends up as the active item, while both stay checked.
     */
    public void setInitialActiveSuggestions(ContactExtraData contactExtraData) {
        for (NetworkSuggestionsGroupController networkSuggestionsGroupController : mGroupControllers.values()) {
            for (DormeZoSocialNetworkSuggestionView dormeZoSocialNetworkSuggestionView : networkSuggestionsGroupController.getItemsInGroup()) {
                if (contactExtraData.isNetworkSuggestionSelectedAsActive(dormeZoSocialNetworkSuggestionView.getNetworkEntity())) {
                    networkSuggestionsGroupController.setActive(dormeZoSocialNetworkSuggestionView);
                }
            }
        }
    }

    @Override
    public void onActiveItemRemoved(DormeZoSocialNetworkSuggestionView removedDormeZoSocialNetworkSuggestionView) {
        if (mSuggestionsGroupControllersManagerListener != null) {
            // Forwards only the removed view's network; the updated selection follows in the
            // onNewActiveSuggestion call that comes next.
            mSuggestionsGroupControllersManagerListener.onActiveNetworkRemoved(removedDormeZoSocialNetworkSuggestionView.getNetworkEntity());
        }
    }

    /**
     * Each group is cleared through a replayed tap, so the listener gets a removal event and a
     * selection-changed event for every group that had an active item.
     */
    public void removeAllActiveItems() {
        for (NetworkSuggestionsGroupController networkSuggestionsGroupController : mGroupControllers.values()) {
            networkSuggestionsGroupController.removeActiveItem();
        }
    }

    /**
     * Cancels only the download of each group's active view.
     */
    public void cancelAllTasks() {
        for (NetworkSuggestionsGroupController networkSuggestionsGroupController : mGroupControllers.values()) {
            networkSuggestionsGroupController.removeTasks();
        }
    }
}
