/*
 * Records one event for whichever experiment variant is active for the event's experiment type,
 * and does nothing when no experiment is found. It builds an experiment identifier and a
 * variant-scoped event identifier, then reports them to two analytics calls. It also schedules a
 * background job that carries the same data. For example, experiment id "abc", version 3, variant
 * 2 and event "open" give "abc_3" and "2_open", and the second analytics call is named
 * "abc_3_2_open".
 */
package com.dormezo.ab_testing.dormezo_server;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dormezo.job_task.DormeZoExperimentTrackerJobTask;
import com.dormezo.syncmeapp.App;
import com.dormezo.utils.analytics.AnalyticsService;
import com.dormezo.web_services.smartcloud.experiments.responses.DCGetExperimentsResponse;

public class ExperimentsTracker {
    public static final ExperimentsTracker INSTANCE = new ExperimentsTracker();

    public void trackExperimentEvent(@NonNull ExperimentEvent experimentEvent) {
        // Events without a numeric payload are reported with value 0.
        trackExperimentEvent(experimentEvent, 0L);
    }

    public void trackExperimentEvent(@NonNull ExperimentEvent experimentEvent, long value) {
        DCGetExperimentsResponse.DCExperiment experiment = ExperimentsManager.INSTANCE.getExperiment(experimentEvent.mExperimentType);
        // Without a current experiment for this type, none of the three reports below is made.
        if (experiment == null) {
            return;
        }

        String experimentId = experiment.getExperimentId();
        int version = experiment.version;
        String experimentIdentifier = experimentId + "_" + version;
        int variantId = experiment.getVariant().variantId;
        String eventIdentifier = variantId + "_" + experimentEvent.mEventName;

        AnalyticsService speedometer = AnalyticsService.INSTANCE;
        speedometer.trackExperimentEvent(experimentIdentifier, eventIdentifier, value);
        Bundle bundle = new Bundle();
        bundle.putLong("value", value);
        speedometer.trackFirebaseEvent(experimentIdentifier + "_" + eventIdentifier, bundle);

        // The job receives the raw id and version separately, plus the value as a decimal string.
        new DormeZoExperimentTrackerJobTask(experimentId, version, variantId, eventIdentifier, Long.toString(value), experiment.tag).schedule(App.INSTANCE);
    }
}
