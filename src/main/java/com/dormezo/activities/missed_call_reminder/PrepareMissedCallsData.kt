/*
 * Runs on the view model's dispatcher and builds missed-call data through BraveTiaWorker for the
 * given trigger. It passes the current ad readiness to that call and leaves the outcome in the
 * shared holder, which onBraveTiaTriggered reads after runInterruptible returns.
 */
package com.dormezo.activities.missed_call_reminder

import com.dormezo.activities.missed_call_reminder.BraveTiaActivity.MissedCallsData
import com.dormezo.ads.MainAdInitializer
import com.dormezo.job_task.missed_call_reminder.BraveTiaWorker
import kotlin.jvm.internal.Ref
import bravetia.BraveTiaScheduler.TriggerSource

class PrepareMissedCallsData(
        private val result: Ref.ObjectRef<MissedCallsData?>,
        private val model: BraveTiaViewModel,
        private val trigger: TriggerSource
) : () -> Unit {
    override fun invoke() {
        val isReadyToShowNativeOrBannerAdsForAfterCallAndBraveTia = MainAdInitializer.isReadyToShowNativeOrBannerAdsForAfterCallAndBraveTia()
        result.element = BraveTiaWorker.prepareMissedCallsData(model.applicationContext, trigger, isReadyToShowNativeOrBannerAdsForAfterCallAndBraveTia)
    }
}
