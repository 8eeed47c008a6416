package com.dormezo.ab_testing.dormezo_server

import com.dormezo.web_services.smartcloud.experiments.responses.DCGetExperimentsResponse

/**
 * Experiments the server can run; experimentId is the key of the experiment in the server's
 * "experiments" object and experimentClass the class its JSON is read into.
 */
enum class ExperimentType(
    @JvmField val experimentId: String,
    @JvmField val experimentClass: Class<out DCGetExperimentsResponse.DCExperiment>
) {
    PURCHASES_OFFERED_PRODUCTS(
        DCGetExperimentsResponse.Experiments.PURCHASES_OFFERED_PRODUCTS,
        DCGetExperimentsResponse.DCPurchasesOfferedProductsExperiment::class.java
    ),
    WELCOME_SCREEN_ORDER_OF_PAGES(
        DCGetExperimentsResponse.Experiments.WELCOME_SCREEN_ORDER_OF_PAGES,
        DCGetExperimentsResponse.DCWelcomeScreenOrderOfPagesExperiment::class.java
    );

    companion object {
        /** Null when no type has this id. */
        @JvmStatic
        fun createFromExperimentId(experimentId: String?): ExperimentType? =
            values().firstOrNull { it.experimentId == experimentId }
    }
}
