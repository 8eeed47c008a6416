/*
 * Reads the device call log through the content resolver to find when a number was last called,
 * which number was last dialled, and the most recent numbers or calls. importRecentCalls runs once
 * behind a preference flag and stores the entities built by getRecentCallerIds in the caller ID
 * database. getLastCallTime matches a number in several spellings from buildNumberVariants,
 * against both the raw and the cached normalized number columns. Every query sorts by date
 * descending, so the first row read is the newest call.
 */
package app.contacts.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.provider.CallLog.Calls
import androidx.annotation.RequiresPermission
import androidx.annotation.WorkerThread
import app.contacts.ContactCache
import app.prefs.AppPreferences
import com.dormezo.caller_id.db.CallerIdDBManager
import com.dormezo.caller_id.db.entities.CallerIdEntity
import kotlin.math.min
import permissions.PermissionHelper

object CallLogReader {

    /**
     * Collects the raw number and its normalized form, each with and without a leading plus; for
     * example, a raw "12345" gives "12345" and "+12345", and the set drops any repeat when the
     * normalized form matches one of these.
     */
    private fun buildNumberVariants(phoneNumber: String, phoneNumberEx: PhoneNumbers.ParsedPhone?): HashSet<String>? {
        // The parsed phone's normalized number is preferred; the raw string is normalized only
        // when no parsed phone is given.
        val normalizedPhoneNumber = phoneNumberEx?.normalizedNumber ?: PhoneNumbers.normalize(phoneNumber)
        val numberVariants = HashSet<String>()

        if (phoneNumber.isNotBlank()) {
            numberVariants.add(phoneNumber)
            if (!phoneNumber.startsWith('+')) {
                numberVariants.add("+${phoneNumber}")
            }
        }
        if (!normalizedPhoneNumber.isNullOrBlank()) {
            numberVariants.add(normalizedPhoneNumber)
            if (!normalizedPhoneNumber.startsWith('+')) {
                numberVariants.add("+${normalizedPhoneNumber}")
            }
        }

        // Null stands for "nothing to match", which getLastCallTime turns into a null result.
        return if (numberVariants.isEmpty()) null else numberVariants
    }

    /**
     * The lock stops two concurrent callers from both passing the flag check and importing the
     * same calls twice. If a permission is missing it returns without setting the flag, so the
     * import can run again once access is granted.
     */
    @RequiresPermission(allOf = [Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG])
    @WorkerThread
    @Synchronized
    fun importRecentCalls(context: Context) {
        if (!PermissionHelper.hasAllPermissions(context, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG)) return

        if (!AppPreferences.isCallLogsFetchedIntoRecents()) {
            // Only the 400 most recent calls are imported. The table keeps calls as they happen, so a
            // number's calls up to its latest row there are taken as held and not added twice.
            val recentCallerIds = getRecentCallerIds(context, 400)?.filter { it.timestamp > CallerIdDBManager.getLastCall(it.phoneNumber) }
            if (recentCallerIds != null && recentCallerIds.isNotEmpty()) {
                CallerIdDBManager.addCallerIds(recentCallerIds)
            }
            // The flag is set even when no call was newer than the stored ones or the log was
            // empty, so later calls return at once.
            AppPreferences.setCallLogsFetchedIntoRecents(true)
        }
    }


    /**
     * Returns the date, in epoch milliseconds, of the newest call log row matching any variant of
     * the number. It returns null when the permission is missing, no variant can be built or no
     * row matches.
     */
    @RequiresPermission(allOf = [Manifest.permission.READ_CALL_LOG])
    fun getLastCallTime(context: Context, phoneNumber: String, phoneNumberEx: PhoneNumbers.ParsedPhone?): Long? {
        if (!PermissionHelper.hasAllPermissions(context, Manifest.permission.READ_CALL_LOG)) return null

        val numberVariants = buildNumberVariants(phoneNumber, phoneNumberEx)

        if (numberVariants.isNullOrEmpty()) {
            return null
        }

        val projection = arrayOf(Calls.DATE)
        val selectionBuilder = StringBuilder()
        val selectionArgs = ArrayList<String>()

        // Each variant adds one placeholder per column and is added to the arguments twice, so the
        // arguments stay in placeholder order; two variants give four "= ?" terms joined by OR.
        numberVariants.forEach {
            selectionBuilder.append("${if (selectionBuilder.isEmpty()) "" else " OR "}${Calls.NUMBER} = ? ")
            selectionArgs.add(it)
            selectionBuilder.append(" OR ${Calls.CACHED_NORMALIZED_NUMBER} = ?")
            selectionArgs.add(it)
        }

        val callLogCursor = context.contentResolver.query(
            Calls.CONTENT_URI,
            projection,
            selectionBuilder.toString(),
            selectionArgs.toTypedArray(),
            "${Calls.DATE} DESC")

        // use closes the cursor on every path, including the early returns inside the block.
        callLogCursor.use { cursor ->
            if (cursor == null || cursor.count == 0) return null

            val timeIndex = cursor.getColumnIndex(Calls.DATE)
            cursor.moveToFirst()
            return cursor.getLong(timeIndex)
        }
    }


    /**
     * Returns the raw number of the newest outgoing call, not normalized, or null when the
     * permission is missing or no outgoing call exists.
     */
    @RequiresPermission(allOf = [Manifest.permission.READ_CALL_LOG])
    fun getLastOutgoingNumber(context: Context): String? {
        if (!PermissionHelper.hasAllPermissions(context, Manifest.permission.READ_CALL_LOG)) return null

        val selection = "${Calls.TYPE} = ?"
        val selectionArgs = arrayOf(Calls.OUTGOING_TYPE.toString())
        val projection = arrayOf(Calls.NUMBER)

        val callLogCursor = context.contentResolver.query(
                Calls.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                "${Calls.DATE} DESC")

        callLogCursor.use { cursor ->
            if (cursor == null || cursor.count == 0) return null

            val numberIndex = cursor.getColumnIndex(Calls.NUMBER)
            cursor.moveToFirst()
            return cursor.getString(numberIndex)
        }
    }


    /**
     * No permission check is made here, so the caller must already hold READ_CALL_LOG. Returns
     * normalized numbers, newest first, skipping restricted presentations. Duplicates stay: a
     * number called three times appears three times.
     */
    @RequiresPermission(allOf = [Manifest.permission.READ_CALL_LOG])
    @SuppressLint("MissingPermission")
    @WorkerThread
    fun getRecentNumbers(context: Context, maxToFetch: Int): ArrayList<String>? {

        val projection = arrayOf(Calls.NUMBER)
        val selectionBuilder = StringBuilder()

        val callTypes = intArrayOf(Calls.INCOMING_TYPE, Calls.MISSED_TYPE, Calls.OUTGOING_TYPE)

        selectionBuilder.append("${Calls.NUMBER_PRESENTATION} != ${Calls.PRESENTATION_RESTRICTED}")
                .append(" AND ")
                .append("${Calls.TYPE} IN (${callTypes.joinToString(",")})")

        val callLogCursor = context.contentResolver.query(
                Calls.CONTENT_URI,
                projection,
                selectionBuilder.toString(),
                null,
                "${Calls.DATE} DESC")

        callLogCursor.use { cursor ->
            if (cursor == null || cursor.count == 0) return null

            val callsCount = cursor.count
            val numberIndex = cursor.getColumnIndex(Calls.NUMBER)

            val numbers = ArrayList<String>(min(maxToFetch, callsCount))
            var addedNumbersCount = 0

            while (cursor.moveToNext()) {
                val phoneNumberStr = cursor.getString(numberIndex) ?: continue
                if (phoneNumberStr.isBlank()) continue

                val normalizedNumber = PhoneNumbers.normalize(phoneNumberStr)
                if (normalizedNumber.isNullOrBlank()) continue

                numbers.add(normalizedNumber)
                // Only numbers actually added count toward the limit, so blank or unnormalizable
                // rows do not use it up; a maxToFetch of zero or less reads the whole cursor.
                if (maxToFetch > 0 && ++addedNumbersCount >= maxToFetch) //limitation to first n numbers
                    break
            }

            return numbers
        }
    }

    /**
     * Builds one entity per incoming, missed or outgoing call, newest first, including calls whose
     * number is hidden or missing. The limit is checked after each add, so at least one entity is
     * returned whenever the log has rows.
     */
    @RequiresPermission(allOf = [Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG])
    @SuppressLint("MissingPermission")
    @WorkerThread
    fun getRecentCallerIds(context: Context, maxToFetch: Int): ArrayList<CallerIdEntity>? {

        val projection = arrayOf(Calls.TYPE, Calls.NUMBER, Calls.DATE, Calls.NUMBER_PRESENTATION)
        val callTypes = intArrayOf(Calls.INCOMING_TYPE, Calls.MISSED_TYPE, Calls.OUTGOING_TYPE)

        val selectionBuilder = StringBuilder()
                .append("${Calls.TYPE} IN (${callTypes.joinToString(",")})")

        val callLogCursor = context.contentResolver.query(
                Calls.CONTENT_URI,
                projection,
                selectionBuilder.toString(),
                null,
                "${Calls.DATE} DESC")

        callLogCursor.use { cursor ->
            if (cursor == null || cursor.count == 0) return null

            val callTypeIndex = cursor.getColumnIndex(Calls.TYPE)
            val numberIndex = cursor.getColumnIndex(Calls.NUMBER)
            val dateIndex = cursor.getColumnIndex(Calls.DATE)
            val presentationIndex = cursor.getColumnIndex(Calls.NUMBER_PRESENTATION)


            val numbers = ArrayList<CallerIdEntity>(min(maxToFetch, cursor.count))
            var addedNumbersCount = 0

            while (cursor.moveToNext()) {
                val callTypeInt = cursor.getInt(callTypeIndex)

                val phoneNumberStr = cursor.getString(numberIndex)

                val callerIdEntity = CallerIdEntity()

                // A call counts as unknown when it has no number or its presentation is
                // restricted; such entities get no phone number, name or contact key here.
                val isUnknown = phoneNumberStr.isNullOrEmpty() || cursor.getInt(presentationIndex) == Calls.PRESENTATION_RESTRICTED

                // Missed calls count as incoming, so only outgoing calls leave isIncoming false.
                callerIdEntity.isIncoming = callTypeInt == Calls.INCOMING_TYPE || callTypeInt == Calls.MISSED_TYPE
                callerIdEntity.isBlocked = false
                callerIdEntity.timestamp = cursor.getLong(dateIndex)
                callerIdEntity.isMissed = callTypeInt == Calls.MISSED_TYPE

                if (!isUnknown) {
                    callerIdEntity.phoneNumber = PhoneNumbers.normalize(phoneNumberStr!!)
                    // The in-memory cache is used when it holds contacts, otherwise a direct
                    // lookup runs; both use the raw log string, not the normalized one.
                    val contactByPhone = if (ContactCache.hasContacts()) {
                        ContactCache.getContactByPhone(phoneNumberStr)
                    } else
                        ContactCache.loadContactByPhone(phoneNumberStr, false)

                    // A failed contact match marks the entity for a later lookup retry.
                    callerIdEntity.isFetchRetryRequired = contactByPhone == null
                    callerIdEntity.name = contactByPhone?.displayName
                    callerIdEntity.isDeviceContact = contactByPhone != null
                    callerIdEntity.contactKey = contactByPhone?.getContactKey()
                } else {
                    callerIdEntity.isDeviceContact = false
                    callerIdEntity.isFetchRetryRequired = false
                }

                numbers.add(callerIdEntity)

                if (++addedNumbersCount >= maxToFetch) //limitation to first n calls
                    break
            }

            return numbers
        }
    }
}
