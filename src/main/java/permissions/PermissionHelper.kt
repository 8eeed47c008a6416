/*
 * Checks and requests Android runtime permissions, roles and special access. On API 22 and lower
 * every check reports granted and requests are skipped, since runtime permissions start at API 23.
 * Checks go through isPermissionGranted, which remembers each grant in a process-wide set. Most
 * checks consider only permissions declared in the manifest, which getRequestedPermissions reads
 * once and caches. requestPermissionsInternal narrows a request to declared, ungranted
 * permissions, keeps per-permission request counts in a private SharedPreferences file from
 * getPreferences, and reports the outcome as a PermissionRequestResult.
 */
package permissions

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlarmManager
import android.app.role.RoleManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.annotation.WorkerThread
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.util.EnumSet
import java.util.concurrent.ConcurrentSkipListSet

@Suppress("unused", "MemberVisibilityCanBePrivate")
@SuppressLint("UseRequireInsteadOfGet")
object PermissionHelper {

    /**
     * Holds the manifest-declared permissions, filled on the first call to getRequestedPermissions
     * and never refreshed; an app that declares none caches an empty set.
     */
    private var cachedRequestedPermissions: Set<String>? = null
    /**
     * Volatile so the double-checked lock in getPreferences sees a completed assignment.
     */
    @Volatile
    private var prefs: SharedPreferences? = null
    /**
     * Permissions seen granted at least once; later checks skip the system query. A concurrent set
     * because checks can come from any thread. Nothing in this object removes entries.
     */
    private val grantedPermissionCache = ConcurrentSkipListSet<String>()

    /**
     * Reads the package's declared permissions with GET_PERMISSIONS and caches them as a set; a
     * null array from PackageManager becomes an empty set.
     */
    fun getRequestedPermissions(context: Context): Set<String> {
        if (cachedRequestedPermissions != null) {
            return cachedRequestedPermissions!!
        }

        val requestedPermissions = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions ?: return HashSet<String>(0).also {
            cachedRequestedPermissions = it
        }

        return requestedPermissions.toHashSet().also {
            cachedRequestedPermissions = it
        }
    }

    /**
     * A null or empty collection returns true.
     */
    fun hasAllGroupPermissions(
        context: Context,
        permissionsGroups: Collection<PermissionGroup>?
    ): Boolean {
        return checkPermissionGroups(context, true, permissionsGroups)
    }

    fun hasGroupPermission(context: Context, permissionsGroups: PermissionGroup): Boolean {
        return checkPermissionGroups(context, true, EnumSet.of(permissionsGroups))
    }

    /**
     * Null or empty groups, or API 22 and lower, count as granted. In declared-only mode, each
     * group is decided by its first permission that appears in the manifest, and a group with no
     * declared permission passes. Otherwise a group passes when any one of its non-null
     * permissions is granted. Example: for group [A, B] with only B declared, the result is true
     * if B is granted and false if B is denied.
     */
    fun checkPermissionGroups(
        context: Context,
        checkOnlyDeclaredPermissions: Boolean,
        permissionsGroups: Collection<PermissionGroup>?
    ): Boolean {
        if (permissionsGroups.isNullOrEmpty() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true
        }

        if (checkOnlyDeclaredPermissions) {
            val requestedPermissions = getRequestedPermissions(context)

            for (permissionsGroup in permissionsGroups) {
                // only the first declared permission of each group decides
                for (permission in permissionsGroup.permissions) {
                    if (permission != null && permission in requestedPermissions) {
                        if (!isPermissionGranted(context, permission)) {
                            return false
                        }
                        break
                    }
                }
            }

            return true
        }

        // Undeclared permissions count here as well; a group with nothing granted fails, and so
        // does an empty group.
        for (permissionsGroup in permissionsGroups) {
            var hasAtLeastOnePermissionInGroup = false

            for (permission in permissionsGroup.permissions) {
                if (permission != null && isPermissionGranted(context, permission)) {
                    hasAtLeastOnePermissionInGroup = true
                    break
                }
            }

            if (!hasAtLeastOnePermissionInGroup) {
                return false
            }
        }

        return true
    }

    /**
     * In declared-only mode, names missing from the manifest are skipped, so they never cause
     * false. With false, every name must be granted. An empty vararg returns true.
     */
    @SuppressLint("WrongConstant")
    fun hasPermissions(
        context: Context,
        checkOnlyDeclaredPermissions: Boolean,
        vararg permissions: String
    ): Boolean {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true
        }

        if (checkOnlyDeclaredPermissions) {
            val requestedPermissions = getRequestedPermissions(context)

            permissions.forEach {
                if (it in requestedPermissions && !isPermissionGranted(context, it)) {
                    return false
                }
            }

        } else {
            permissions.forEach {
                if (!isPermissionGranted(context, it)) {
                    return false
                }
            }
        }

        return true
    }

    /**
     * Declared-only variant: permissions missing from the manifest are ignored.
     */
    @SuppressLint("WrongConstant")
    fun hasAllPermissions(context: Context, vararg permissions: String): Boolean {
        return hasPermissions(context, true, *permissions)
    }

    /**
     * For each group, collects the declared permissions not yet granted and issues one system
     * request per group, all with the same request code. Example: for group [A, B] with both
     * declared, A granted and B denied, only [B] is requested; with both denied, nothing is
     * requested.
     */
    fun requestPermissions(
        activity: Activity,
        permissionsGroups: Collection<PermissionGroup>?,
        permissionRequestCode: Int
    ) {
        if (permissionsGroups.isNullOrEmpty() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return
        }

        val requestedPermissions = getRequestedPermissions(activity)

        permissionsGroups.forEach { permissionsGroup ->
            val permissions = permissionsGroup.permissions.takeIf { it.isNotEmpty() } ?: return@forEach

            val permissionsToRequest = HashSet<String>(permissions.size)

            var hasAtLeastOneRequestedPermissionInGroup = false

            permissions.forEach { permission ->
                if (permission != null && permission in requestedPermissions) {
                    // already granted
                    if (isPermissionGranted(activity, permission)) {
                        hasAtLeastOneRequestedPermissionInGroup = true
                        // Leaves only the inner lambda, so the scan continues with the group's
                        // later permissions.
                        return@forEach
                    }

                    permissionsToRequest.add(permission)
                }
            }

            // requests only when part of the group is already granted and something is missing
            if (!hasAtLeastOneRequestedPermissionInGroup || permissionsToRequest.isEmpty()) {
                return@forEach
            }

            activity.requestPermissions(permissionsToRequest.toTypedArray(), permissionRequestCode)
        }
    }

    /**
     * Returns null below API 29, and also when getting RoleManager or building the intent throws,
     * since every Throwable is swallowed.
     */
    fun getRequestRoleIntent(context: Context, roleType: RoleType): Intent? {
        var intent: Intent? = null

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val roleManager =
                    ContextCompat.getSystemService(
                        context.applicationContext,
                        RoleManager::class.java
                    )!!

                intent = roleManager.createRequestRoleIntent(roleType.roleName)
            }
        } catch (ignored: Throwable) {
        }

        return intent
    }

    /**
     * Always false below API 29, where RoleManager is not available.
     */
    fun isRoleHeld(context: Context, roleType: RoleType): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val roleManager =
                ContextCompat.getSystemService(
                    context.applicationContext,
                    RoleManager::class.java
                )!!

            if (roleManager.isRoleHeld(roleType.roleName)) {
                return true
            }
        }

        return false
    }

    /**
     * Uses the same API 29 gate as isRoleHeld; a role can be available without being held.
     */
    fun isRoleAvailable(context: Context, roleType: RoleType): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val roleManager =
                ContextCompat.getSystemService(
                    context.applicationContext,
                    RoleManager::class.java
                )!!

            if (roleManager.isRoleAvailable(roleType.roleName)) {
                return true
            }
        }

        return false
    }

    /**
     * On API 30 and up, opens the detail page for one listener component, passing its flattened
     * name. Earlier versions open the general listener list and pass the package/class string
     * under the settings fragment-args keys, both as a plain extra and inside a bundle.
     */
    @TargetApi(22)
    fun createNotificationAccessIntent(
        packageName: String,
        notificationAccessServiceClassName: String
    ): Intent {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent("android.settings.NOTIFICATION_LISTENER_DETAIL_SETTINGS")
                .putExtra(
                    Settings.EXTRA_NOTIFICATION_LISTENER_COMPONENT_NAME,
                    ComponentName(packageName, notificationAccessServiceClassName).flattenToString()
                )

        } else {
            val flat = "$packageName/$notificationAccessServiceClassName"

            Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                .putExtra(":settings:fragment_args_key", flat)
                .putExtra(":settings:show_fragment_args", Bundle().apply {
                    putString(":settings:fragment_args_key", flat)
                })
        }
    }


    /**
     * activity takes precedence over fragment; with both null, the !! throws. Only declared,
     * ungranted permissions are requested. When none remain, on API 22 and lower, or with an empty
     * vararg, ALREADY_GRANTED is returned without a prompt.
     */
    @SuppressLint("WrongConstant")
    fun requestPermissionsInternal(
        activity: Activity?,
        fragment: Fragment?,
        requestCode: Int,
        vararg permissions: String
    ): PermissionRequestResult {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || permissions.isEmpty()) {
            return PermissionRequestResult.ALREADY_GRANTED
        }

        val resolvedActivity: Activity? = activity ?: fragment!!.activity

        val preferences = getPreferences(resolvedActivity!!)

        val permissionsToRequest = ArrayList<String>(permissions.size)

        val requestedPermissions = getRequestedPermissions(resolvedActivity)

        permissions.forEach {
            if (it in requestedPermissions && !isPermissionGranted(resolvedActivity, it)) {
                permissionsToRequest.add(it)
            }
        }

        if (permissionsToRequest.isEmpty()) {
            return PermissionRequestResult.ALREADY_GRANTED
        }

        val editor = preferences.edit()

        var hasRequestedPermissionRational = false

        // The stored count for a permission moves from 0 to 1 the first time the rationale flag is
        // true. Later, a count of 1 with the flag false ends the whole call with
        // REACHED_MAX_REQUESTS_COUNT, before any prompt. Example: after the first denial the
        // rationale is true and 0 becomes 1. After a second denial with no further asking the
        // rationale is false with count 1, so no prompt follows.
        permissionsToRequest.forEach { permission ->
            val requestsCountKey = "prem_request_count__$permission"
            var previousRequestsCount = preferences.getInt(requestsCountKey, 0)

            val shouldRequest = ActivityCompat.shouldShowRequestPermissionRationale(
                resolvedActivity,
                permission
            )

            hasRequestedPermissionRational = hasRequestedPermissionRational || shouldRequest

            // The post-increment compares the old value, so only a stored 0 is written as 1; a
            // stored 1 with rationale true stays 1.
            if (shouldRequest && previousRequestsCount++ == 0) {
                editor
                    .putInt(requestsCountKey, previousRequestsCount)

            } else if (!shouldRequest && previousRequestsCount == 1) {
                // Saves counts recorded for earlier permissions in this loop before returning.
                editor.apply()
                return PermissionRequestResult.REACHED_MAX_REQUESTS_COUNT
            }
        }

        editor.apply()

        val permissionsToRequestArray = permissionsToRequest.toTypedArray()

        // When a fragment is given, the result callback goes to the fragment rather than the
        // activity.
        if (fragment != null) {
            fragment.requestPermissions(permissionsToRequestArray, requestCode)

        } else {
            ActivityCompat.requestPermissions(
                resolvedActivity,
                permissionsToRequestArray,
                requestCode
            )
        }

        // The rationale variant is returned if any permission requested in this call had its
        // rationale flag set.
        return if (hasRequestedPermissionRational) {
            PermissionRequestResult.REQUESTED_OR_SHOULD_BE_REQUESTED_WITH_RATIONALE

        } else {
            PermissionRequestResult.REQUESTED_OR_SHOULD_BE_REQUESTED
        }
    }

    /**
     * Flattens the non-null permissions of all groups into one request; duplicates across groups
     * are passed unchanged. A null collection returns ALREADY_GRANTED directly, and an empty one
     * gets the same result from the empty check in requestPermissionsInternal.
     */
    @SuppressLint("WrongConstant")
    fun requestPermissionGroups(
        activity: Activity?,
        fragment: Fragment?,
        requestCode: Int,
        permissionsGroups: Collection<PermissionGroup>?
    ): PermissionRequestResult {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || permissionsGroups == null) {
            return PermissionRequestResult.ALREADY_GRANTED
        }

        val all = mutableListOf<String>()

        permissionsGroups.forEach { permissionsGroup ->
            permissionsGroup.permissions.forEach {
                if (it != null) {
                    all.add(it)
                }
            }
        }

        return requestPermissionsInternal(
            activity,
            fragment,
            requestCode,
            *all.toTypedArray()
        )
    }

    /**
     * Below API 31, exact alarms need no special access.
     */
    fun canScheduleExactAlarms(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true
        }

        val alarmManager =
            ContextCompat.getSystemService(context.applicationContext, AlarmManager::class.java)!!

        return alarmManager.canScheduleExactAlarms()
    }

    /**
     * True when this package has an enabled notification listener.
     */
    fun isNotificationListenerEnabled(context: Context): Boolean {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
    }

    /**
     * Checks the cache first, then checkSelfPermission. Only positive results are cached, so a
     * denied permission is queried again on every call.
     */
    fun isPermissionGranted(context: Context, permission: String): Boolean {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return true
        }

        if (permission in grantedPermissionCache) {
            return true
        }

        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            grantedPermissionCache.add(permission)
            return true
        }

        return false
    }

    /**
     * Double-checked lock: the first unsynchronized read returns quickly once the preferences
     * exist, and the second read inside the lock stops two threads from both assigning. The
     * context from the first call is the one used.
     */
    @WorkerThread
    fun getPreferences(context: Context): SharedPreferences {
        if (prefs != null) {
            return prefs!!
        }

        synchronized(this) {
            if (prefs != null) {
                return prefs!!
            }

            prefs = context.getSharedPreferences("com_dormezo_syncmecore_permissions", Context.MODE_PRIVATE)
        }

        return prefs!!
    }

    /**
     * Result of requestPermissionsInternal. Both REQUESTED values mean a system prompt was issued;
     * they differ only in whether any permission had the rationale flag.
     */
    enum class PermissionRequestResult {
        REQUESTED_OR_SHOULD_BE_REQUESTED_WITH_RATIONALE,
        REQUESTED_OR_SHOULD_BE_REQUESTED,
        ALREADY_GRANTED,
        REACHED_MAX_REQUESTS_COUNT
    }
}
