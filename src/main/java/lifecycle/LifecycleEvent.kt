package lifecycle

/**
 * Lifecycle moments that callers mark.
 */
enum class LifecycleEvent {
    ON_ACTIVITY_CREATED
}
