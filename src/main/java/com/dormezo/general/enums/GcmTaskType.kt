package com.dormezo.general.enums

/**
 * Tags of the tasks scheduled through GcmNetworkManager.
 */
enum class GcmTaskType(@JvmField val tag: String) {
    SYNC("sync")
}
