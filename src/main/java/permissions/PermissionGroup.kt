/*
 * Lists the runtime permission strings of each group. Each entry is chosen once at class load from
 * Build.VERSION.SDK_INT, so the same group can hold different names on different devices.
 */
package permissions

import android.Manifest
import android.os.Build

/**
 * Android runtime permission groups. Entries are null where the permission does not exist
 * on the running API level; the first declared entry decides for the group.
 */
enum class PermissionGroup(vararg val permissions: String?) {

    CALENDAR(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
    CAMERA(Manifest.permission.CAMERA),
    CONTACTS(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
    MICROPHONE(Manifest.permission.RECORD_AUDIO),
    /**
     * Below API 26 the last two entries are null, leaving only READ_PHONE_STATE and CALL_PHONE.
     */
    PHONE(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CALL_PHONE,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Manifest.permission.ANSWER_PHONE_CALLS else null,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Manifest.permission.READ_PHONE_NUMBERS else null
    ),
    CALL_LOG(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG),
    SENSORS(Manifest.permission.BODY_SENSORS),
    SMS(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS),
    /**
     * From API 33 up, both entries are null. From API 29 to 32 only READ_EXTERNAL_STORAGE remains,
     * and below 29 both are present.
     */
    STORAGE(
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_EXTERNAL_STORAGE else null,
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) Manifest.permission.WRITE_EXTERNAL_STORAGE else null
    ),
    /**
     * Always exactly one non-null entry: READ_MEDIA_AUDIO from API 33, and READ_EXTERNAL_STORAGE
     * before that.
     */
    AUDIO_FILES_OR_STORAGE(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_AUDIO
        else Manifest.permission.READ_EXTERNAL_STORAGE
    );
}
