package com.dormezo.device.update

import contacts.DeviceContactOperations
import app.prefs.AppPreferences
import com.dormezo.general.enums.social_networks.SocialNetworkType
import com.dormezo.sync.sync_model.DataSource
import com.dormezo.sync.sync_model.SocialNetwork
import com.dormezo.sync.sync_model.SyncContactHolder
import com.dormezo.sync.sync_model.SyncDeviceContact
import com.dormezo.sync.sync_model.SyncField
import com.dormezo.sync.sync_model.SyncFieldType
import com.dormezo.sync.sync_model.extractors.ISyncFieldCollectionExtractor
import com.dormezo.sync.sync_model.extractors.ISyncFieldExtractor
import logging.Logger
import socialnetwork.SocialNetworkSelector

/**
 * Used for getting updates between a given device contact and contact data found from network contacts
 * The updates holds all the given data from device and given data from network and let the caller to decide what to do with
 * the data (delete or edit or add)
 */
class ContactUpdatesAnalyzer(private val syncContactHolder: SyncContactHolder) {
    private var contactRawId = 0L

    /**
     * Returns the first non-null value, taking networks in priority order. Unmatched networks are
     * skipped. Example: with priority [A, B, C], where A is unmatched and B's value is null, C's
     * value is returned. Returns null when no network has a value.
     */
    private fun <T : SyncField> getBestValueFromNetworks(
        matchedNetworks: HashMap<SocialNetworkType, SocialNetwork>,
        networkTypesByPriority: Array<SocialNetworkType>,
        extractor: ISyncFieldExtractor<T>,
    ): T? {
        for (networkType in networkTypesByPriority) {
            val network = matchedNetworks[networkType]
            if (network != null) {
                val value = extractor.getValue(network)
                if (value != null) {
                    return value
                }
            }
        }
        return null
    }

    /**
     * handle calculating each metadata based on the [syncDeviceContact] and [socialNetworks] and put result updates in the target [contactUpdatesHolder]
     */
    @Suppress("UNCHECKED_CAST")
    private fun handleCollectionField(
        syncDeviceContact: SyncDeviceContact,
        socialNetworks: HashMap<SocialNetworkType, SocialNetwork>,
        syncFieldType: SyncFieldType,
        contactUpdatesHolder: ContactUpdatesHolder,
    ) {
        // Collection fields must use an ISyncFieldCollectionExtractor handler, or this cast
        // throws.
        val extractor = syncFieldType.syncFieldHandlerClass.newInstance() as ISyncFieldCollectionExtractor<*>

        val allNetworkCollection = mutableListOf<SyncField>()
        // Merges values from every matched network, with no priority order, so duplicates across
        // networks are kept.
        socialNetworks.values.forEach { network ->
            val value = extractor.getValue(network)

            if (!value.isNullOrEmpty()) {
                allNetworkCollection.addAll(value)
            }
        }

        // The device collection must be non-null; an empty list is allowed.
        val rawDeviceCollection = extractor.getValue(syncDeviceContact)!!

        //NEW SYNC
        if (!AppPreferences.isUseOldSync) {
            // Fields from ADDRESS_BOOK were set on the device itself. They are never compared or
            // deleted here, only synced fields are.
            fun filterOutSyncDeviceContactFields(): List<SyncField> {
                return rawDeviceCollection.filter { it.dataSource != DataSource.ADDRESS_BOOK }
            }

            val deviceFields = filterOutSyncDeviceContactFields()
            val networkFields = allNetworkCollection

            //if some network field is missing from the synced device fields, or some synced device field is missing from the network fields, replace them all
            if (networkFields.any { networkField ->
                    deviceFields.none { deviceField ->
                        networkField.isEquals(deviceField)
                    }
                } || deviceFields.any { deviceField ->
                    networkFields.none { networkField ->
                        networkField.isEquals(deviceField)
                    }
                }) {
                val acceptedFieldsForSyncing: MutableList<SyncField> = mutableListOf()
                val foundSensitiveFields: MutableList<SyncField> = mutableListOf()
                networkFields.forEach { field ->
                    if (field.isAllowedToBeSavedInDevice()) {
                        acceptedFieldsForSyncing += field
                    } else {
                        foundSensitiveFields += field
                    }
                }

                if (acceptedFieldsForSyncing.isNotEmpty())
                    contactUpdatesHolder.addUpdate(acceptedFieldsForSyncing)

                if (foundSensitiveFields.isNotEmpty()) {
                    contactUpdatesHolder.addNotAllowedToBeUpdatedCollections(foundSensitiveFields)
                }

                // All synced device fields are deleted, and the network fields are written in
                // their place, so the result is a full replacement.
                if (deviceFields.isNotEmpty()) {
                    contactUpdatesHolder.addCollectionToDelete(deviceFields)
                }
                return
            }
        }

        //OLD SYNC
        else {
            val currentDeviceCollection = ArrayList<SyncField>(rawDeviceCollection)
            var hasUpdate = false

            allNetworkCollection.forEach { networkCollectionField ->
                if (currentDeviceCollection.isNotEmpty()) {
                    var alreadyExists = false

                    // Scans until the first device entry that is comparable to the network field
                    // (better, worse or equal), then stops. Entries that are neither better nor
                    // worse are skipped by the continue.
                    for (i in 0 until currentDeviceCollection.size) {
                        val currentDeviceEntry = currentDeviceCollection[i]

                        //if network type is better than current device field
                        if (networkCollectionField.isBetterThan(currentDeviceEntry)) {
                            if (networkCollectionField.isAllowedToBeSavedInDevice()) {
                                // A better network value never replaces an entry when the field
                                // type is sensitive, but it still counts as existing, so it is not
                                // appended.
                                if (!syncFieldType.details.isSensitive) {
                                    currentDeviceCollection[i] = networkCollectionField
                                    hasUpdate = true
                                }
                            }

                            alreadyExists = true
                        }
                        //if current device field is better than network field, keep it
                        else if (!networkCollectionField.isEquals(currentDeviceEntry)) {
                            if (!currentDeviceEntry.isBetterThan(networkCollectionField)) {
                                continue
                            }

                            alreadyExists = true
                        }
                        //if current device field is the same as network field
                        else {
                            // An equal address-book entry is replaced only when the type allows
                            // overwrite. An equal synced entry is replaced only when it came from
                            // another data source.
                            if (currentDeviceEntry.dataSource == DataSource.ADDRESS_BOOK //current device field is from address book so we can't replace its value (it's to save values set by user)
                                && syncFieldType.details.isOverwrite() //but, overwrite allowed
                            ) {
                                if (networkCollectionField.isAllowedToBeSavedInDevice()) {
                                    currentDeviceCollection[i] = networkCollectionField
                                    hasUpdate = true
                                }
                            } else if (currentDeviceEntry.dataSource != DataSource.ADDRESS_BOOK
                                && currentDeviceEntry.dataSource != networkCollectionField.dataSource
                            ) {
                                if (networkCollectionField.isAllowedToBeSavedInDevice()) {
                                    currentDeviceCollection[i] = networkCollectionField
                                    hasUpdate = true
                                }
                            }

                            alreadyExists = true
                        }
                        break
                    }

                    // A network field that matched no device entry is appended as new.
                    if (!alreadyExists) {
                        currentDeviceCollection.add(networkCollectionField)
                        hasUpdate = true
                    }
                } else {
                    currentDeviceCollection.add(networkCollectionField)
                    hasUpdate = true
                }
            }

            // Drops synced entries that no network still provides. ADDRESS_BOOK entries always
            // stay. Entries just replaced by network values match themselves and survive.
            val iterator = currentDeviceCollection.iterator()
            while (iterator.hasNext()) {
                val deviceField = iterator.next()

                if (deviceField.dataSource == DataSource.ADDRESS_BOOK) {
                    continue
                }

                var isFieldInNetworkFields = false

                for (networkCollectionField in allNetworkCollection) {
                    if (networkCollectionField.isEquals(deviceField)) {
                        isFieldInNetworkFields = true
                        break
                    }
                }

                if (!isFieldInNetworkFields) {
                    iterator.remove()
                    hasUpdate = true
                }
            }

            // Nothing is recorded when no entry was added, replaced or removed.
            if (!hasUpdate) {
                return
            }

            // Everything was removed, so the original device collection is deleted rather than the
            // emptied working copy.
            if (currentDeviceCollection.isEmpty()) {
                contactUpdatesHolder.addCollectionToDelete(rawDeviceCollection as List<SyncField>)
            } else {
                val collectionsToSave = mutableListOf<SyncField>()
                val sensitiveCollectionsToSave = mutableListOf<SyncField>()

                currentDeviceCollection.forEach { field ->
                    if (field.isAllowedToBeSavedInDevice()) {
                        collectionsToSave += field
                    } else sensitiveCollectionsToSave += field
                }

                if (collectionsToSave.isNotEmpty())
                    contactUpdatesHolder.addUpdate(collectionsToSave)

                if (sensitiveCollectionsToSave.isNotEmpty()) {
                    contactUpdatesHolder.addNotAllowedToBeUpdatedCollections(sensitiveCollectionsToSave)
                }
            }
        }
    }

    /**
     * handle calculating the [metadata update][bestNetworkValue] based on the [current value][currentSyncFieldValue] and put result in the target [contactUpdatesHolder]
     */
    private fun handleSingleField(
        contactUpdatesHolder: ContactUpdatesHolder,
        currentSyncFieldValue: SyncField?,
        bestNetworkValue: SyncField?,
    ) {
        // Nothing to record when neither the device nor any network has a value.
        if (currentSyncFieldValue == null && bestNetworkValue == null) {
            return
        }
        if (currentSyncFieldValue == null) {
            if (bestNetworkValue!!.isAllowedToBeSavedInDevice()) {
                contactUpdatesHolder.addNew(bestNetworkValue)
            } else {
                contactUpdatesHolder.addNotAllowedField(bestNetworkValue)
            }
        } else if (currentSyncFieldValue.dataSource == DataSource.ADDRESS_BOOK) {
            //OLD SYNC, or NEW SYNC with a known raw contact
            if (AppPreferences.isUseOldSync || contactRawId != 0L) {
                //if network has value and allowed to be overwritten
                if (bestNetworkValue != null && currentSyncFieldValue.type.details.isOverwrite()) {
                    //sensitive data is never overwritten
                    if (!currentSyncFieldValue.type.details.isSensitive) {
                        if (bestNetworkValue.isAllowedToBeSavedInDevice()) {
                            contactUpdatesHolder.addUpdate(bestNetworkValue)
                        } else {
                            //if field is sensitive and it has value then delete it
                            contactUpdatesHolder.addDelete(currentSyncFieldValue)
                            //let the service know that this field is sensitive and not allowed to be saved in device :)
                            contactUpdatesHolder.addNotAllowedField(bestNetworkValue)
                        }
                    }
                }
            }
            //NEW SYNC without a known raw contact
            else {
                //if network has value
                if (bestNetworkValue != null && bestNetworkValue.isAllowedToBeSavedInDevice()) {
                    contactUpdatesHolder.addNew(bestNetworkValue)
                }
            }
        } else {
            // A synced device value that no network provides anymore is deleted. An ADDRESS_BOOK
            // value never reaches this branch.
            if (bestNetworkValue == null) {
                contactUpdatesHolder.addDelete(currentSyncFieldValue)
            } else {
                // A value equal to the network's is still rewritten when it came from a different
                // data source.
                if ((!currentSyncFieldValue.isEquals(bestNetworkValue))//if current field is not equal to the determined best value from all networks
                    || currentSyncFieldValue.dataSource !== bestNetworkValue.dataSource) {
                    if (currentSyncFieldValue.isAllowedToBeSavedInDevice()
                        && bestNetworkValue.isAllowedToBeSavedInDevice()
                    ) {
                        contactUpdatesHolder.addUpdate(bestNetworkValue)
                    } else if (!currentSyncFieldValue.isAllowedToBeSavedInDevice()
                        && bestNetworkValue.isAllowedToBeSavedInDevice()
                    ) {
                        contactUpdatesHolder.addNew(bestNetworkValue)
                    } else if (!currentSyncFieldValue.isAllowedToBeSavedInDevice()
                        && !bestNetworkValue.isAllowedToBeSavedInDevice()
                    ) {
                        //let the service know that this field is sensitive and not allowed to be saved in device :)
                        contactUpdatesHolder.addNotAllowedField(bestNetworkValue)
                    } else if (currentSyncFieldValue.isAllowedToBeSavedInDevice()
                        && !bestNetworkValue.isAllowedToBeSavedInDevice()
                    ) {
                        //if field is sensitive and it has value then delete it
                        contactUpdatesHolder.addDelete(currentSyncFieldValue)
                        //let the service know that this field is sensitive and not allowed to be saved in device :)
                        contactUpdatesHolder.addNotAllowedField(bestNetworkValue)
                    }
                }
            }
        }
    }

    fun getUpdates(): ContactUpdatesHolder {
        val contactUpdatesHolder = ContactUpdatesHolder()

        // Resolves the raw contact once, before any field is handled, because handleSingleField
        // branches on contactRawId. A negative rawContactId on the contact means it is unknown and
        // must be looked up by contact id.
        if (!AppPreferences.isUseOldSync) {
            contactRawId = syncContactHolder.contact.rawContactId.takeIf { it >= 0 }
                ?: DeviceContactOperations.getRawContactId(syncContactHolder.contact.id!!)
        }

        try {
            run {
                val contact = syncContactHolder.contact
                // Under old sync this writes 0 into the contact's rawContactId.
                contact.rawContactId = contactRawId
                // Every SyncFieldType is handled, one at a time, in declaration order.
                SyncFieldType.entries.forEach { field ->
                    if (field.details.isCollection) {
                        val socialNetworksMap = syncContactHolder.matchedNetworksMap
                        handleCollectionField(contact, socialNetworksMap, field, contactUpdatesHolder)
                    } else {
                        // Single-value fields must use an ISyncFieldExtractor handler.
                        val handler = field.syncFieldHandlerClass.newInstance() as ISyncFieldExtractor<SyncField>
                        val matchedNetworksMap = syncContactHolder.matchedNetworksMap
                        val bestNetworkValue = getBestValueFromNetworks(matchedNetworksMap, SocialNetworkSelector.getNetworksForField(field), handler)

                        //get field from device
                        val currentSyncFieldValue = handler.getValue(contact)
                        handleSingleField(contactUpdatesHolder, currentSyncFieldValue, bestNetworkValue)
                    }
                }//end for (fields values)
            }
        } catch (e: Exception) {
            // Any failure stops the field loop, but the holder is still returned with the updates
            // gathered so far.
            Logger.logThrowable(e)
        }

        return contactUpdatesHolder
    }
}
