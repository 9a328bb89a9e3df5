/*
 * Checks whether the activity holds the storage write permission and, if not, asks for it with
 * request code STORAGE_REQUEST; the user's answer reaches the activity's
 * onRequestPermissionsResult with that code, not this call.
 */
package com.vallelix.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtil {
    private const val STORAGE_REQUEST = 1

    /** True when the app may write to storage; otherwise asks the user, and the caller tries again later. */
    @JvmStatic
    fun ensureStoragePermission(activity: Activity): Boolean {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) return true
        ActivityCompat.requestPermissions(activity, arrayOf(permission), STORAGE_REQUEST)
        return false
    }
}
