/*
 * Lists ad aspect ratio choices, each with an integer code.
 */
package ads.util

enum class AdAspectRatio(val ratio: Int) {
    UNKNOWN(0),
    ANY(1),
    LANDSCAPE(2),
    PORTRAIT(3),
    SQUARE(4)
}
