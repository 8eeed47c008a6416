/*
 * Fetches the server's spam list once and adds to the local spam table only the numbers it does
 * not already hold. It then makes sure top spammers are loaded through GetOfflineCallerIdsJobTask
 * and stores white-listed blocked top spammers again as unblocked. The isBlockedFetchedFromServer
 * preference gates the whole process: once it is set, every later run returns success without
 * touching the network. Any failure before that point returns RESULT_RESCHEDULE, so the job
 * retries until one full pass succeeds.
 */
package com.dormezo.job_task

import android.app.job.JobInfo
import android.content.ComponentName
import android.content.Context
import androidx.annotation.WorkerThread
import app.callerid.convert.SocialNetworkEntityConverter
import app.callerid.db.TopSpammer
import app.prefs.AppPreferences
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.SpamCallEntity
import com.dormezo.syncmecore.job_task.BaseJobTaskService
import com.dormezo.syncmecore.job_task.JobCompat
import com.dormezo.web_services.caller_id.data_contract.response.DCGetSpamResponse
import com.dormezo.web_services.smartcloud.SMServicesFacade

class GetSpamJobTask : BaseTask<Void>(null) {

    override fun getType(): JobCompat.IJobTaskType = JobTaskType.GET_SPAM

    /**
     * A one-shot job that may start at once and must start by MIN_DEADLINE; once that deadline
     * passes, JobScheduler runs it even if the network constraint is unmet.
     */
    protected override fun prepareLollipopJobBuilder(context: Context): JobInfo.Builder =
        JobInfo.Builder(type.jobId, ComponentName(context, JobTaskService::class.java))
            .setMinimumLatency(0)
            .setOverrideDeadline(MIN_DEADLINE)
            .setPersisted(true)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .apply { BaseJobTaskService.prepareJobBuilderToPutParameters(this, jobParameters) }

    @WorkerThread
    override fun execute(context: Context): BaseJobTaskService.JobTaskExecutionResult = executeImmediatelyIfNeeded()

    companion object {
        @WorkerThread
        @Synchronized
        fun executeImmediatelyIfNeeded(): BaseJobTaskService.JobTaskExecutionResult {
            // The flag is written only after a fully successful pass, so it marks that the steps
            // below have completed.
            if (AppPreferences.instance.isBlockedFetchedFromServer) {
                return BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS
            }

            try {
                // Local spam numbers are read before the request, so they can be compared against
                // the response.
                val allSpamPhones = CallerIdDBManager.getAllSpamPhones()
                val response = SMServicesFacade.INSTANCE.callerIdService.spam ?: return BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE

                if (!response.isSuccess) {
                    return BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE
                }

                // With an empty local table, every server number is inserted without any
                // comparison.
                if (allSpamPhones.isNullOrEmpty()) {
                    CallerIdDBManager.addAllSpamPhones(convertDCGetSpamRecordResponseToSpamCallEntity(response.spamPhones))
                } else { // add only new numbers
                    val phonesToAdd: MutableList<SpamCallEntity> = ArrayList()
                    // Compares each server number against every stored number by exact string
                    // equality. For example, with "123" stored and "123","456" returned, only
                    // "456" is added. A number repeated in the response is added once per
                    // occurrence, because only stored numbers are checked.
                    for (getSpamRecordResponse in response.spamPhones) {
                        var isAlreadyThere = false

                        for (spamCall in allSpamPhones) {
                            if (getSpamRecordResponse.spamContactPhone == spamCall.phoneNumber) {
                                isAlreadyThere = true
                                break
                            }
                        }

                        if (!isAlreadyThere) {
                            phonesToAdd.add(convertDCGetSpamRecordResponseToSpamCallEntity(getSpamRecordResponse))
                        }
                    }

                    if (phonesToAdd.isNotEmpty()) {
                        CallerIdDBManager.addAllSpamPhones(phonesToAdd)
                    }
                }

                val whiteList = response.whiteList
                // Passing true downloads offline caller IDs only if top spammers were never
                // fetched; otherwise the stored ones come back. A failure here throws into the
                // catch below and reschedules the job.
                val topSpammersList = GetOfflineCallerIdsJobTask.executeImmediately(true)

                // now we handle white-lists
                if (!whiteList.isNullOrEmpty()) {
                    // white-listed numbers that are currently blocked top spammers are stored again as un-blocked

                    val currentBlockedTopSpammersSet: MutableSet<String> = HashSet(topSpammersList.size)
                    // Only blocked top spammers can be unblocked, so unblocked ones are left out
                    // of the lookup set.
                    for (topSpammer in topSpammersList) {
                        if (topSpammer.isBlocked) {
                            currentBlockedTopSpammersSet.add(topSpammer.phoneNumber)
                        }
                    }

                    // Takes the intersection of white-listed phones and currently blocked
                    // top-spammer phones.
                    val objectIDsToUnBlock: MutableSet<String> = HashSet(whiteList.size)
                    for (whiteListItem in whiteList) {
                        if (currentBlockedTopSpammersSet.contains(whiteListItem.phone)) {
                            objectIDsToUnBlock.add(whiteListItem.phone)
                        }
                    }

                    val topSpammersToUpsert: MutableList<TopSpammer> = ArrayList()

                    // The matching rows are removed first and then written again with blocked set
                    // to false.
                    CallerIdDBManager.removePhoneNumbersFromTopSpammers(objectIDsToUnBlock)

                    for (whiteListItem in whiteList) {
                        if (objectIDsToUnBlock.contains(whiteListItem.phone)) {
                            // The re-stored row takes its name and spam count from the white-list
                            // item, not from the old top-spammer row.
                            val topSpammer = TopSpammer(
                                0L,
                                whiteListItem.name,
                                whiteListItem.phone,
                                whiteListItem.reportedAsSpam,
                                false
                            )

                            topSpammersToUpsert.add(topSpammer)
                        }
                    }

                    CallerIdDBManager.updateTopSpammers(topSpammersToUpsert)
                }
                AppPreferences.instance.isBlockedFetchedFromServer = true
                return BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS
            } catch (e: Exception) {
                // Any exception is swallowed without logging, and the job is simply rescheduled.
                return BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE
            }
        }

        // Maps one server spam record to a local entity; only the social networks go through a
        // converter, via convertFirst.
        private fun convertDCGetSpamRecordResponseToSpamCallEntity(dcGetSpamRecordResponse: DCGetSpamResponse.DCGetSpamRecordResponse): SpamCallEntity =
            SpamCallEntity().apply {
                name = dcGetSpamRecordResponse.spamContactName
                phoneNumber = dcGetSpamRecordResponse.spamContactPhone
                thumbnailPath = dcGetSpamRecordResponse.spamContactPhotoThumbnailUrl
                photoPath = dcGetSpamRecordResponse.spamContactPhotoUrl
                socialNetworks = SocialNetworkEntityConverter().convertFirst(dcGetSpamRecordResponse.spamContactSocialNetworks)
            }

        private fun convertDCGetSpamRecordResponseToSpamCallEntity(dcGetSpamRecordResponse: List<DCGetSpamResponse.DCGetSpamRecordResponse>): List<SpamCallEntity> =
            dcGetSpamRecordResponse.map { convertDCGetSpamRecordResponseToSpamCallEntity(it) }
    }
}
