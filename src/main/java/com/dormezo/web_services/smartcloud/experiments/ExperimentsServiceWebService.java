/*
 * Declares the experiment calls under the ab path. One fetches experiments and the other reports
 * an action taken within an experiment variant. Both are blocking POSTs meant for worker threads,
 * and every argument goes out as a named form field.
 */
package com.dormezo.web_services.smartcloud.experiments;

import app.http.HttpMethod;

import androidx.annotation.WorkerThread;

import com.dormezo.web_services.responses.BaseDCResponse;
import com.dormezo.web_services.smartcloud.experiments.requests.DCCurrentExperiment;
import com.dormezo.web_services.smartcloud.experiments.responses.DCGetExperimentsResponse;
import com.vrest.annotations.EndPoint;
import com.vrest.annotations.FormParam;
import com.vrest.annotations.HttpRequestMethod;
import com.vrest.annotations.Path;

import java.util.List;

@EndPoint("https://api.example/api")
@Path("ab")
public interface ExperimentsServiceWebService {
    /**
     * Sends the experiment level and the list of experiments the caller currently has, and parses
     * the reply into DCGetExperimentsResponse.
     */
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("get_experiments")
    DCGetExperimentsResponse getExperiments(@FormParam(value = "level") int experimentsLevel,
                                            @FormParam(value = "current_experiments") List<DCCurrentExperiment> currentExperiments) throws Exception;

    /**
     * The experiment id, version and variant id say which variant the action belongs to. The extra
     * value and tag are passed on as plain strings.
     */
    @WorkerThread
    @HttpRequestMethod(HttpMethod.POST)
    @Path("track")
    BaseDCResponse track(@FormParam(value = "experiment_id") String experimentId,
                         @FormParam(value = "experiment_version") int experimentVersion,
                         @FormParam(value = "variant_id") int variantId,
                         @FormParam(value = "action") String action,
                         @FormParam(value = "extra_value") String extraValue,
                         @FormParam(value = "tag") String tag) throws Exception;
}
