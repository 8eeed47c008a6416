/*
 * Keeps one current experiment per type in memory. The map is filled once from the database and
 * then refreshed from the server, one level at a time. loadFromServer takes the shared lock, loads
 * storage first if that has not happened yet, and sends the server what the map holds. It then
 * passes the response to updateExperimentsFromServer, which applies changes to both the map and
 * the database. getExperiment reads the map directly, without taking the lock. loadFromServer
 * returns true after an update, false when the call or update throws, and null when a user-level
 * fetch is skipped.
 */
package com.dormezo.ab_testing.dormezo_server

import androidx.annotation.WorkerThread
import com.google.gson.Gson
import com.dormezo.db.DBProvider
import com.dormezo.web_services.smartcloud.SMServicesFacade
import com.dormezo.web_services.smartcloud.experiments.requests.DCCurrentExperiment
import com.dormezo.web_services.smartcloud.experiments.responses.DCGetExperimentsResponse
import app.prefs.AppPreferences
import app.prefs.RemoteConfig
import experiment.dao.ExperimentEntity
import logging.Logger
import java.lang.reflect.Type
import java.util.EnumMap

object ExperimentsManager {

    /**
     * typeNumber is the integer sent to the server and compared with each experiment's
     * experimentLevel field.
     */
    enum class ExperimentLevel constructor(val typeNumber: Int) {
        GLOBAL(1), USER(2)
    }

    /**
     * Set only after a storage load finishes; while true, loadExperimentsFromStorage returns at
     * once.
     */
    @Volatile
    private var loadedFromStorage: Boolean = false

    /**
     * Holds one entry per type across both levels, so each level's entries are told apart by their
     * experimentLevel value.
     */
    private val experimentsMap = EnumMap<ExperimentType, DCGetExperimentsResponse.DCExperiment>(ExperimentType::class.java)
    private val lock = Object()

    /**
     * Syncs a single level. A null or empty list deletes that level from both the database and the
     * map. Otherwise new or overwriting experiments are saved, and that level's entries missing
     * from the list are removed. The only caller here is loadFromServer, which holds the lock.
     */
    @WorkerThread
    private fun updateExperimentsFromServer(experiments: ArrayList<DCGetExperimentsResponse.DCExperiment>?, level: ExperimentLevel) {
        val levelInt = level.typeNumber

        if (experiments.isNullOrEmpty()) {
            //no experiments -> clean level from db and map
            DBProvider.instance.database.experimentDao.deleteExperimentsOfLevel(level)
            val iterator = experimentsMap.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (entry.value.experimentLevel == levelInt)
                    iterator.remove()
            }
            return
        }

        val experimentsToSave = ArrayList<ExperimentEntity>()
        val gson = Gson()

        val receivedExperimentTypesSet = HashSet<ExperimentType>(experiments.size)
        for (experiment in experiments) {
            // Response entries of another level are neither saved nor counted as received, so they
            // cannot keep or replace this level's entries.
            if (experiment.experimentLevel != levelInt) {
                continue
            }

            // The type is recorded before the version check, so an experiment kept at its older
            // version is not removed by the loop below.
            receivedExperimentTypesSet.add(experiment.experimentType)

            val experimentTypeFromServer = experiment.experimentType
            val oldExperiment = experimentsMap[experimentTypeFromServer]
            val newVersion = experiment.version
            // Replacement needs a higher version and the overwrite flag. For example, a stored
            // version 3 against a received version 4 with isOverwrite false keeps version 3 in
            // both the map and the database.
            if (oldExperiment == null || (newVersion > oldExperiment.version && experiment.isOverwrite)) {
                experimentsToSave.add(
                    ExperimentEntity(
                        id = 0L,
                        experimentId = experiment.experimentId,
                        experimentJson = gson.toJson(experiment),
                        tag = experiment.tag,
                        experimentVersion = experiment.version,
                        experimentLevel = level.typeNumber
                    )
                )

                //update map
                experimentsMap[experimentTypeFromServer] = experiment
            }
        }

        // for removal - remove what we have in the experiments map but not in the response
        val experimentsIdsToRemove = HashSet<String>()
        val iterator = experimentsMap.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val type = entry.key
            // Only entries of the current level can be removed; their ids come from the type, not
            // from the stored experiment.
            if (entry.value.experimentLevel == levelInt && !receivedExperimentTypesSet.contains(type)) {
                experimentsIdsToRemove.add(type.experimentId)
                iterator.remove()
            }
        }

        // Saves and removals go to the database in one DAO call.
        DBProvider.instance.database.experimentDao.updateExperiments(experimentsToSave, experimentsIdsToRemove)
    }

    /**
     * this method returns null if experiment is not found.
     */
    fun getExperiment(experimentType: ExperimentType): DCGetExperimentsResponse.DCExperiment? {
        return experimentsMap[experimentType]
    }

    /**
     * Rebuilds the map from every stored row at most once, because the flag is set at the end.
     * Rows that fail to parse are logged and skipped but stay in the database.
     */
    @WorkerThread
    fun loadExperimentsFromStorage() {
        synchronized(lock) {

            if (loadedFromStorage)
                return

            experimentsMap.clear()

            val dao = DBProvider.instance.database.experimentDao
            val experimentsFromStorage = dao.getAllExperiments()

            val toDeleteIds = HashSet<Long>()
            for (experiment in experimentsFromStorage) {

                val experimentType = ExperimentType.createFromExperimentId(experiment.experimentId)
                // A stored id that matches no known type is collected here and deleted after the
                // loop.
                if (experimentType == null) {
                    toDeleteIds.add(experiment.id)
                    continue
                }

                try {
                    // The JSON is parsed into the type's concrete class. Version and tag are then
                    // taken from the row columns, so the values written by
                    // updateExperimentsFromServer win.
                    val exp = Gson().fromJson<DCGetExperimentsResponse.DCExperiment>(experiment.experimentJson, experimentType.experimentClass as Type)
                    exp.version = experiment.experimentVersion
                    exp.tag = experiment.tag
                    experimentsMap[experimentType] = exp
                } catch (e: Exception) {
                    Logger.logThrowable(e)
                }

            }

            dao.deleteByDbIds(toDeleteIds)

            loadedFromStorage = true
        }
    }

    /**
     * USER fetches are throttled by the stored fetch time; GLOBAL fetches always run.
     */
    @WorkerThread
    fun loadFromServer(level: ExperimentLevel): Boolean? {
        synchronized(lock) {
            if (!loadedFromStorage)
                loadExperimentsFromStorage()

            val lastFetchTime = AppPreferences.lastExperimentsFetchTime
            // With no recorded fetch the interval is 0, although the null check in the condition
            // below already forces a fetch.
            val timeIntervalMillis = if (lastFetchTime == null) 0L else RemoteConfig.getIntervalForFetchingExperiments()

            val currentTime = System.currentTimeMillis()
            // Example: with an interval of 3600000, a last fetch at 1000000 and now at 4000000,
            // the elapsed 3000000 is not greater, so a USER call returns null.
            if (level === ExperimentLevel.GLOBAL || lastFetchTime == null || currentTime - lastFetchTime > timeIntervalMillis) {

                val experimentsWebService = SMServicesFacade.INSTANCE.getExperimentsServiceWebService()
                try {

                    // Each held experiment is reported with its id, tag, variant and version, so
                    // the server can compare them with its own.
                    val currentExperiments = ArrayList<DCCurrentExperiment>(experimentsMap.size)
                    for (experiment in experimentsMap.values) {
                        val currentExperiment = DCCurrentExperiment()
                        currentExperiment.mId = experiment.experimentId
                        currentExperiment.mTag = experiment.tag
                        currentExperiment.variantId = experiment.variant.variantId

                        //handle version
                        currentExperiment.version = experiment.version

                        currentExperiments.add(currentExperiment)
                    }

                    val result = experimentsWebService.getExperiments(
                        level.typeNumber,
                        currentExperiments
                    )
                    updateExperimentsFromServer(result.experiments, level)
                    // A single timestamp serves both levels, so a GLOBAL fetch also restarts the
                    // USER interval.
                    AppPreferences.lastExperimentsFetchTime = System.currentTimeMillis()
                    return true
                } catch (e: Exception) {
                    Logger.logThrowable(e)
                    return false
                }

            }
            return null
        }
    }
}
