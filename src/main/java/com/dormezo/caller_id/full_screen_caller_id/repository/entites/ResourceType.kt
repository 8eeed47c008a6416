/*
 * Lists the three media kinds a theme resource can be, each paired with a string form, and offers
 * a reverse lookup from that form.
 */
package com.dormezo.caller_id.full_screen_caller_id.repository.entites

enum class ResourceType(val type: String) {
    IMAGE("picture"),
    VIDEO("video"),
    ANIMATION("animation");

    companion object {
        /**
         * Compares exactly against each entry's string form, so "picture" gives IMAGE. Unmatched
         * input, including a different letter case, gives null.
         */
        fun getType(typeStr: String): ResourceType? {
            entries.forEach {
                if (it.type == typeStr) return it
            }
            return null
        }
    }
}
