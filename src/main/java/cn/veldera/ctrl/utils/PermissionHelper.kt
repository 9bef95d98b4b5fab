/*
 * Asks the user, through the given activity, for only those runtime permissions that are not yet
 * granted.
 */
package cn.veldera.ctrl.utils

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionHelper(private val activity: Activity) {
	
	fun requestPermissionIfNeeded(permissions: Array<String>, requestCode: Int = 1001) {
		
		// Example: if one of two permissions is already granted, only the other one is requested.
		val permissionsToRequest = permissions.filter {
			ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
		}.toTypedArray()
		
		
		// When every permission is already granted, nothing is requested.
		if (permissionsToRequest.isNotEmpty()) {
			ActivityCompat.requestPermissions(activity, permissionsToRequest, requestCode)
		}
	}
}
