package com.dormezo.caller_id.full_screen_caller_id.repository.entites

/** Kind of theme stored for a phone number; kept in the database by name. */
enum class ThemeType {
    BUILD_IN_FLOATING,
    SERVER_FULL_SCREEN
}
