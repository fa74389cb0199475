/*
 * Checks whether a runtime permission is granted to the fragment's context; requireContext throws
 * when the fragment is detached.
 */
package pro.rnds.appeal.extentions

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

fun Fragment.isPermissionGranted(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(
        requireContext(), permission) ==
            PackageManager.PERMISSION_GRANTED
}
