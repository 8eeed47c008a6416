/*
 * Downloads a gzipped JSON array of caller-ID records from a URL that the caller-ID service
 * returns. Each record becomes an OfflineCallerId row, with optional social networks and a
 * geolocation, and records flagged as big spammers also become TopSpammer rows. The job class only
 * wraps this in a weekly, idle-time JobScheduler job. The work itself is in the synchronized
 * companion method, which other tasks call directly. Records are streamed one at a time through a
 * JsonReader, and the results replace the stored offline caller IDs and update the top spammers.
 */
package com.dormezo.job_task

import android.app.job.JobInfo
import android.content.ComponentName
import android.content.Context
import androidx.annotation.WorkerThread
import app.callerid.db.GeoLocation2
import app.callerid.db.OfflineCallerId
import app.callerid.db.OfflineSocialNetwork
import app.callerid.db.TopSpammer
import app.prefs.AppPreferences
import app.report.CrashReporter
import app.util.NetworkUtils
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.syncmecore.job_task.BaseJobTaskService
import com.dormezo.syncmecore.job_task.JobCompat
import com.dormezo.web_services.caller_id.data_contract.response.offline_caller_id_record.OfflineCallerIdsRecord
import com.dormezo.web_services.smartcloud.SMServicesFacade
import logging.Logger
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream

class GetOfflineCallerIdsJobTask : BaseTask<Void>(null) {

    override fun getType(): JobCompat.IJobTaskType = JobTaskType.OFFLINE_CALLER_ID

    /**
     * Runs every 7 days, only while the device is idle and some network is available, and is kept
     * across reboots.
     */
    override fun prepareLollipopJobBuilder(context: Context): JobInfo.Builder =
        JobInfo.Builder(type.jobId, ComponentName(context, JobTaskService::class.java))
            .setPeriodic(TimeUnit.DAYS.toMillis(7))
            .setRequiresDeviceIdle(true)
            .setPersisted(true)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .apply { BaseJobTaskService.prepareJobBuilderToPutParameters(this, jobParameters) }

    /**
     * Passing false forces a fresh download whatever the preference flag says. Any exception from
     * the request, the stream, parsing or the database writes becomes RESULT_RESCHEDULE, so the
     * scheduler tries again.
     */
    @WorkerThread
    override fun execute(context: Context): BaseJobTaskService.JobTaskExecutionResult =
        try {
            executeImmediately(false)
            BaseJobTaskService.JobTaskExecutionResult.RESULT_SUCCESS
        } catch (e: Exception) {
            Logger.logThrowable(e)
            BaseJobTaskService.JobTaskExecutionResult.RESULT_RESCHEDULE
        }

    companion object {
        /**
         * Synchronized on the companion, so this job and GetSpamJobTask cannot download and write
         * at the same time. Returns the stored top spammers when skipped, the freshly parsed ones
         * when any were found, or an empty list otherwise.
         */
        @WorkerThread
        @Synchronized
        fun executeImmediately(onlyIfNotFetchedSoFar: Boolean): List<TopSpammer> {
            if (onlyIfNotFetchedSoFar && AppPreferences.instance.isTopSpammersFetchedFromServer) {
                return CallerIdDBManager.getAllTopSpammers()
            }

            // A null response and an unsuccessful one both throw, so callers see a single failure
            // path.
            val response = SMServicesFacade.INSTANCE.callerIdService.getOfflineCallerIds() ?: throw Exception("response is invalid")
            if (!response.isSuccess) {
                throw Exception("response is invalid")
            }

            // The stream is gunzipped and decoded as UTF-8, and both use blocks close it even when
            // parsing throws.
            val offlineCallerIdsUrl = response.offlineCallerIdsUrl

            (NetworkUtils.openStream(offlineCallerIdsUrl) ?: throw Exception("could not open $offlineCallerIdsUrl")).use { inputStream ->
                JsonReader(
                    InputStreamReader(GZIPInputStream(inputStream), StandardCharsets.UTF_8)
                ).use { jsonReader ->

                    jsonReader.beginArray()

                    val gson = Gson()
                    val offlineCallerIdList: MutableList<OfflineCallerId> = ArrayList()
                    val topSpammers: MutableList<TopSpammer> = ArrayList()

                    // Gson reads one array element at a time from the reader's current position,
                    // so only the current record is held as a parsed object.
                    while (jsonReader.hasNext()) {
                        val dcOfflineCallerIdsRecord = gson.fromJson<OfflineCallerIdsRecord>(jsonReader, OfflineCallerIdsRecord::class.java)

                        val contactPhone = dcOfflineCallerIdsRecord.contactPhone
                        // A record with a null or blank phone is reported and skipped, and the
                        // rest of the array is still processed.
                        if (contactPhone.isNullOrBlank()) {
                            CrashReporter.recordException(
                                Exception("one of the phone numbers of offline-callerID is invalid:\"$contactPhone\" url:$offlineCallerIdsUrl")
                            )
                            continue
                        }

                        val offlineCallerId = OfflineCallerId(
                            0L,
                            dcOfflineCallerIdsRecord.contactName,
                            contactPhone,
                            dcOfflineCallerIdsRecord.contactPhotoThumbnailUrl,
                            dcOfflineCallerIdsRecord.contactPhotoUrl,
                            dcOfflineCallerIdsRecord.numOfReportedAsSpam,
                            dcOfflineCallerIdsRecord.isBigSpammer
                        )

                        // Big spammers are stored twice: as an offline caller ID and as a
                        // TopSpammer whose blocked flag is true.
                        if (dcOfflineCallerIdsRecord.isBigSpammer) {
                            val topSpammer = TopSpammer(
                                0L,
                                dcOfflineCallerIdsRecord.contactName,
                                contactPhone,
                                dcOfflineCallerIdsRecord.numOfReportedAsSpam,
                                true
                            )

                            topSpammers.add(topSpammer)
                        }

                        // Social networks are attached only for a non-empty list, and each one
                        // carries the contact phone so it can be tied back to its caller ID.
                        if (dcOfflineCallerIdsRecord.socialNetworks != null && dcOfflineCallerIdsRecord.socialNetworks!!.isNotEmpty()) {
                            offlineCallerId.socialNetworks = dcOfflineCallerIdsRecord.socialNetworks!!
                                .map { dcSocialNetwork ->
                                    OfflineSocialNetwork(
                                        0L,
                                        dcSocialNetwork.socialNetworkType,
                                        dcSocialNetwork.socialNetworkId,
                                        dcSocialNetwork.idType,
                                        dcSocialNetwork.thumbnail,
                                        contactPhone,
                                        dcSocialNetwork.firstName,
                                        dcSocialNetwork.middleName,
                                        dcSocialNetwork.lastName,
                                        dcSocialNetwork.profileUrl,
                                        dcSocialNetwork.userName
                                    )
                                }.toMutableList()
                        }

                        if (dcOfflineCallerIdsRecord.geoLocation != null) {
                            offlineCallerId.geoLocation = GeoLocation2(
                                0L,
                                contactPhone,
                                dcOfflineCallerIdsRecord.geoLocation!!.latitude,
                                dcOfflineCallerIdsRecord.geoLocation!!.longitude,
                                dcOfflineCallerIdsRecord.geoLocation!!.country,
                                dcOfflineCallerIdsRecord.geoLocation!!.countryCode,
                                dcOfflineCallerIdsRecord.geoLocation!!.region
                            )
                        }

                        offlineCallerIdList.add(offlineCallerId)
                    }
                    jsonReader.endArray()
                    jsonReader.close()

                    // An empty download leaves the stored offline caller IDs as they are instead
                    // of replacing them with nothing.
                    if (offlineCallerIdList.isNotEmpty()) {
                        CallerIdDBManager.replaceOfflineCallerIds(offlineCallerIdList)
                    }

                    // The fetched flag is set only when at least one big spammer arrived. With
                    // zero, the flag stays false and the next call with true downloads again.
                    if (topSpammers.isNotEmpty()) {
                        CallerIdDBManager.updateTopSpammers(topSpammers)
                        AppPreferences.instance.isTopSpammersFetchedFromServer = true
                        return topSpammers
                    }

                    return ArrayList()
                }
            }
        }
    }
}
