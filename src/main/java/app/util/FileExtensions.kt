/*
 * Adds a File delete that ignores both its result and any thrown exception.
 */
package app.util

import java.io.File

fun File.deleteQuietly() {
    try {
        delete()
    } catch (e: Exception) {
        // Ignored
    }
}
