package com.dormezo.sync.sync_model.details

/**
 * Both flags default to false, so subclasses must opt in explicitly.
 */
abstract class SyncFieldDetails(val isSensitive: Boolean = false, val isCollection: Boolean = false) {

    /**
     * This indicates whether new values from this source will overwrite old values.
     */
    abstract fun isOverwrite(): Boolean
}
