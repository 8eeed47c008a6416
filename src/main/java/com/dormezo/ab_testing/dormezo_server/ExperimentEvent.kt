package com.dormezo.ab_testing.dormezo_server

/**
 * An event reported for the experiment of mExperimentType; mEventName is the event part of the
 * identifier sent to analytics.
 */
enum class ExperimentEvent(
    @JvmField val mExperimentType: ExperimentType,
    @JvmField val mEventName: String
) {
    SUBSCRIPTION_PREMIUM_PURCHASE(ExperimentType.PURCHASES_OFFERED_PRODUCTS, "subscription_purchase"),
    // The invite-or-premium list item offers premium, so its choices count for the offer experiment.
    CHOSEN_POSITIVE_OPTION_IN_INVITE_OR_PREMIUM_EXPERIMENT(ExperimentType.PURCHASES_OFFERED_PRODUCTS, "chosen_positive_option"),
    CHOSEN_NEGATIVE_OPTION_IN_INVITE_OR_PREMIUM_EXPERIMENT(ExperimentType.PURCHASES_OFFERED_PRODUCTS, "chosen_negative_option"),
    FINISHED_REGISTRATION_IN_WELCOME_SCREEN_PAGES_ORDER_EXPERIMENT(ExperimentType.WELCOME_SCREEN_ORDER_OF_PAGES, "finished_registration");
}
