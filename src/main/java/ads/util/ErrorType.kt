package ads.util

/** The step an ad failed in, as the error event reports it. */
enum class ErrorType(val code: String) {
    API_FAILURE("api_failure"),
    LOAD("load_failure"),
    SHOW("show_failure"),
}
