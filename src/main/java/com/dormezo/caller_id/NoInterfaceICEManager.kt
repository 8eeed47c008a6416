package com.dormezo.caller_id

import android.content.Context

/**
 * Used when call UI may not be shown (no overlay permission): the calls are still blocked,
 * looked up and stored by the base, but nothing is drawn.
 */
class NoInterfaceICEManager(context: Context) : BaseICEManager(context) {

    override fun onIncomingCallStarted(originalNumber: String?) {
    }

    override fun onOutgoingCallStarted(originalNumber: String?) {
    }

    override fun onLocalContactFetchedIncoming(localContact: ICEContact, isCallFinished: Boolean, recentCallTimeForPhoneNumberInMs: Long?) {
    }

    override fun onRemoteContactFetchedIncoming(remoteContact: ICEContact, mergedContact: ICEContact, isCallFinished: Boolean, callType: ICEContactStateHandler.CallType) {
    }

    override fun onLocalContactFetchedOutgoing(localContact: ICEContact, isCallFinished: Boolean, recentCallTimeForPhoneNumberInMs: Long?) {
    }

    override fun onRemoteContactFetchedOutgoing(remoteContact: ICEContact, mergedContact: ICEContact, isCallFinished: Boolean) {
    }

    override fun onMutedBlock(contact: ICEContact, recentCallTimeForPhoneNumberInMs: Long?) {
    }

    override fun onBlocked() {
    }

    override fun onIncomingCallAnswered() {
    }

    override fun removeUI() {
    }
}
