/*
 * Shows a during-call overlay through WindowManager when an incoming call starts. It removes the
 * overlay when the call is answered, blocked or muted-blocked, when removeUI is called, or when a
 * CLOSE_FULL_SCREEN_DURING_CALL event arrives. Caller details from local and remote lookups reach
 * the shown UI through onGotPhoneCallerInformation, which does nothing until
 * setEnableFullScreenView has created the UI and phoneToShow is set. phoneToShow, rootView and
 * duringCallViewUi are shared state: enabling fills them and disabling clears phoneToShow and
 * rootView. onOutgoingCallStarted is empty, so outgoing calls do not open the overlay here.
 */
package com.dormezo.caller_id.full_screen_caller_id

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import app.contacts.util.PhoneNumbers
import app.events.EventBus
import com.dormezo.caller_id.BaseICEManager
import com.dormezo.caller_id.EventTypes
import com.dormezo.caller_id.ICEContact
import com.dormezo.caller_id.ICEContactStateHandler
import com.dormezo.utils.SystemAlertWindowPermissionUtil
import com.dormezo.utils.analytics.AnalyticsService

internal abstract class BaseFullScreenICEManager(context: Context) : BaseICEManager(context) {
    private val eventHandler: EventBus = EventBus
    /**
     * Set when an incoming call starts and cleared on removal; while it is null, caller
     * information is not bound.
     */
    private var phoneToShow: String? = null
    /**
     * Passed to BottomControlsDuringCallViewUi whenever that UI is chosen.
     */
    private var isOutgoingCall: Boolean = false

    /**
     * Non-null only while the overlay is attached; setEnableFullScreenView compares against it so
     * that repeated enable or disable calls do nothing.
     */
    private var rootView: View? = null

    var duringCallViewUi: BaseDuringCallViewUi? = null

    /**
     * Registered only while the overlay is shown, so a close event hides it; it is unregistered
     * again on removal.
     */
    private val onOnCloseFullScreenDuringCallListener = EventBus.EventListener2 { setEnableFullScreenView(false) }

    @UiThread
    override fun onOutgoingCallStarted(originalNumber: String?) {

    }

    @UiThread
    override fun onIncomingCallStarted(originalNumber: String?) {
        isOutgoingCall = false
        phoneToShow = originalNumber
        setEnableFullScreenView(true)
    }

    @UiThread
    override fun onLocalContactFetchedIncoming(localContact: ICEContact, isCallFinished: Boolean, recentCallTimeForPhoneNumberInMs:Long?) {
        // Local data is not bound once the call has finished, while remote data below is bound
        // either way.
        if (!isCallFinished)
            onGotPhoneCallerInformation(localContact, true)
    }

    @UiThread
    override fun onRemoteContactFetchedIncoming(remoteContact: ICEContact,mergedContact: ICEContact, isCallFinished: Boolean, callType: ICEContactStateHandler.CallType) {
        // The merged contact is bound, and it is marked as not local data.
        onGotPhoneCallerInformation(mergedContact, false)
    }

    @UiThread
    override fun onLocalContactFetchedOutgoing(localContact: ICEContact, isCallFinished: Boolean, recentCallTimeForPhoneNumberInMs:Long?) {
        if (!isCallFinished)
            onGotPhoneCallerInformation(localContact, true)
    }

    @UiThread
    override fun onRemoteContactFetchedOutgoing(remoteContact: ICEContact,mergedContact: ICEContact, isCallFinished: Boolean) {
        onGotPhoneCallerInformation(mergedContact, false)
    }

    @UiThread
    override fun removeUI() {
        setEnableFullScreenView(false)
    }

    @UiThread
    override fun onMutedBlock(contact: ICEContact, recentCallTimeForPhoneNumberInMs:Long?) {
        setEnableFullScreenView(false)
    }

    @UiThread
    override fun onBlocked() {
        setEnableFullScreenView(false)
    }

    @UiThread
    override fun onIncomingCallAnswered() {
        isOutgoingCall = false
        setEnableFullScreenView(false)
    }

    /**
     * Detaches any overlay that is still attached when the object is collected.
     */
    override fun finalize() {
        setEnableFullScreenView(false)

    }

    /**
     * adds full screen view to view manager, if the argument is true and such view isn't added yet, or removes it if argument is false and such view is added,
     * otherwise it will do nothing.
     */
    @UiThread
    @TargetApi(Build.VERSION_CODES.M)
    private fun setEnableFullScreenView(enable: Boolean) {
        // Without overlay permission nothing is added or removed, even when the call asks to
        // disable.
        if(!SystemAlertWindowPermissionUtil.isSystemAlertPermissionGranted(context))
            return //permission not approved

        // Does nothing if the overlay is already in the requested state, for example enable=true
        // while rootView is set, or enable=false while rootView is null.
        if (enable == (rootView != null))
            return

        val windowManager = ContextCompat.getSystemService(context.applicationContext, WindowManager::class.java)!!
        if (!enable) {
            windowManager.removeView(rootView)
            rootView = null

            // Unregistering before the dispatch below stops this manager from receiving its own
            // close event.
            eventHandler.unregisterTypes(onOnCloseFullScreenDuringCallListener, EventTypes.CLOSE_FULL_SCREEN_DURING_CALL)
            Events.OnCloseFullScreenDuringCall().dispatch()
            phoneToShow = null

        } else {
            //get the wanted ui
            val screenAwake = FullScreenCallerIdUtils.isScreenAwake(context)
            val deviceLocked = FullScreenCallerIdUtils.isDeviceLocked(context)
            // Example: screen on and unlocked gives floating mode; screen on but locked gives
            // false.
            val floatingMode = screenAwake && !deviceLocked

            // The floating UI is used in floating mode or on API 25 and below; otherwise the
            // bottom-controls UI is used. For example, a locked device on API 28 gets bottom
            // controls, and on API 24 it gets the floating UI with floatingMode false.
            duringCallViewUi = if(floatingMode || Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
                FloatingDuringCallViewUi(inflater, null, false, floatingMode)
            else
                BottomControlsDuringCallViewUi(inflater, null, false, isOutgoingCall)

            rootView = duringCallViewUi!!.rootView
            // These layout params are reused for addView below.
            rootView!!.layoutParams = duringCallViewUi!!.getRootViewLayoutParamsForDuringCall()

            // If the UI refuses to be shown, the state is reset, and nothing is attached,
            // registered or tracked.
            if(!duringCallViewUi!!.isAllowedToBeShown()){
                duringCallViewUi = null
                rootView = null

            }else{
                //valid view

                duringCallViewUi!!.bindInitialPhoneData(phoneToShow)
                // The subclass hook runs after the initial number is bound and before the view is
                // attached.
                onShowingContent()

                windowManager.addView(rootView!!, rootView!!.layoutParams)
                rootView!!.requestLayout()

                // Registered only after the attach, so close events act only on an overlay that is
                // shown.
                eventHandler.register(onOnCloseFullScreenDuringCallListener, EventTypes.CLOSE_FULL_SCREEN_DURING_CALL)
                AnalyticsService.trackCallerIdEvent(AnalyticsService.AnalyticsCallerIdEvent.DURING_CALL__APPEARED, "customized full screen theme")

            }
        }
    }
    /**
     * Does nothing by default; called once per shown overlay, just before it is attached.
     */
    protected open fun onShowingContent(){

    }

    /**
     * binds the caller details to the shown full screen view
     */
    private fun onGotPhoneCallerInformation(phoneCallerInformation: ICEContact?, isLocalData: Boolean) {
        // Skips results that arrive before the overlay is created or after it is removed.
        if (phoneToShow == null || duringCallViewUi==null)
            return

        val information = BaseDuringCallViewUi.PhoneCallerInformation().apply {
            this.isLocalData = isLocalData
            if(phoneCallerInformation != null) {
                address = phoneCallerInformation.formattedGeoLocation
                isBigSpammer = phoneCallerInformation.isBigSpammer
                numberOfSpamReports = phoneCallerInformation.reportedAsSpam

                // The address-book name wins unless it is null or blank, for example "  ", in
                // which case fullName is used.
                personName = phoneCallerInformation.addressBookName.takeIf { !it.isNullOrBlank() } ?: phoneCallerInformation.fullName
                addressBookContactKey = phoneCallerInformation.contactKey

                photoUrl = phoneCallerInformation.photoThumbnailPath
            }
        }

        // The number is formatted for display; a null contact binds only the isLocalData flag.
        duringCallViewUi!!.bindPhoneCallerInformation(information, phoneToShow?.let { PhoneNumbers.format(it) })
    }

}
