/*
 * Lists three visibility states: shown, hiding and hidden, in that declared order.
 */
package app.display

enum class VisibilityState {
    SHOWN, HIDING, HIDDEN
}
