/*
 * Pairs an error message with the tag name it belongs to; both fields are required and non-null.
 */
package ads.dto

data class ErrorLogDto(
    val message: String,
    val tagName: String,
)
