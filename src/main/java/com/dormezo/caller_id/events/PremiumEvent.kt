/*
 * Event of type PREMIUM that carries two separate flags, one for a purchase and one for premium
 * gained by inviting friends.
 */
package com.dormezo.caller_id.events

import app.events.AppEvent
import com.dormezo.caller_id.EventTypes

class PremiumEvent(@JvmField val boughtPremium:Boolean,@JvmField val gotPremiumFromInvitingFriends:Boolean) : AppEvent() {
    override val type: EventTypes
        get() = EventTypes.PREMIUM
}
