package com.dormezo.sn_managers.base.cache

import java.io.Serializable

/**
 * Key/value cache of a social network manager. Heavy values (friend lists) and light values
 * (the current user) are stored apart; each value keeps its insertion time.
 */
interface ISMSNCacheProvider {
    fun putToHeavyCache(key: String, value: Serializable)

    fun putToLightCache(key: String, value: Serializable?)

    /** Null when nothing is stored under key. */
    fun getValueFromCache(key: String): Serializable?

    /** Insertion time of the value under key, or null. */
    fun getTimestampForKey(key: String): Long?

    fun forceSaveLightCache()
}
