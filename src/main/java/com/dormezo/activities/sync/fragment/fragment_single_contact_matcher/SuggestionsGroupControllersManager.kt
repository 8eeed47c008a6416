package com.dormezo.activities.sync.fragment.fragment_single_contact_matcher

import androidx.annotation.UiThread
import com.dormezo.activities.sync.list_adapters.ContactExtraData
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.SocialNetwork

/**
 * One group controller per network type; merges their active items into one selection for the
 * listener.
 */
class SuggestionsGroupControllersManager(private val listener: SuggestionsGroupControllersManagerListener?) :
    NetworkSuggestionsGroupController.SuggestionsGroupListener {

    private val groupControllers = HashMap<SocialNetworkType, NetworkSuggestionsGroupController>()

    interface SuggestionsGroupControllersManagerListener {
        fun onNetworkSelectionChanged(chosenNetworks: ArrayList<SocialNetwork>)

        fun onSetNetworkSelection(chosenNetworks: ArrayList<SocialNetwork>)

        fun onActiveNetworkAdded(networkEntity: SocialNetwork)

        fun onActiveNetworkRemoved(networkEntity: SocialNetwork)
    }

    /** At most one active network per group; a new list each call. */
    val chosenNetworks: ArrayList<SocialNetwork>
        get() {
            val result = ArrayList<SocialNetwork>()
            for (controller in groupControllers.values) {
                controller.activeItem?.let { result.add(it.networkEntity) }
            }
            return result
        }

    /** Made on the first request for a type; later requests get the same controller. */
    fun getSuggestionGroupController(socialNetwork: SocialNetwork): NetworkSuggestionsGroupController =
        groupControllers.getOrPut(socialNetwork.type) { NetworkSuggestionsGroupController(this) }

    override fun onSetActiveSuggestion(activeItem: DormeZoSocialNetworkSuggestionView) {
        listener ?: return
        listener.onActiveNetworkAdded(activeItem.networkEntity)
        listener.onSetNetworkSelection(chosenNetworks)
    }

    /** A null item means the group was cleared; its removal went out through onActiveItemRemoved. */
    override fun onNewActiveSuggestion(activeItem: DormeZoSocialNetworkSuggestionView?) {
        listener ?: return
        if (activeItem != null) {
            listener.onActiveNetworkAdded(activeItem.networkEntity)
        }
        listener.onNetworkSelectionChanged(chosenNetworks)
    }

    override fun onActiveItemRemoved(activeItem: DormeZoSocialNetworkSuggestionView) {
        listener?.onActiveNetworkRemoved(activeItem.networkEntity)
    }

    /** Call after the groups are filled: marks the views the contact already has as active. */
    @UiThread
    fun setInitialActiveSuggestions(contactExtraData: ContactExtraData) {
        for (controller in groupControllers.values) {
            for (view in ArrayList(controller.itemsInGroup)) {
                if (contactExtraData.isNetworkSuggestionSelectedAsActive(view.networkEntity)) {
                    controller.setActive(view)
                }
            }
        }
    }

    @UiThread
    fun removeAllActiveItems() {
        for (controller in groupControllers.values) {
            controller.removeActiveItem()
        }
    }

    fun cancelAllTasks() {
        for (controller in groupControllers.values) {
            controller.removeTasks()
        }
    }
}
