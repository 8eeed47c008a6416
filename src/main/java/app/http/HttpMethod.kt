/*
 * Lists the request kinds a caller can choose, with MULTIPART as its own kind.
 */
package app.http

enum class HttpMethod {
    GET,
    POST,
    MULTIPART,
    HEAD
}
