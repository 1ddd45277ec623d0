package com.tornetra.animal_elimination.utils

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity

/**
 * 运行时权限申请：永久拒绝的交给 onDenied，其余结果交给 onResult（是否全部授予）
 */
class PermissionRequester private constructor(private val permissions: Array<out String>) {

    private var deniedCallback: PermissionCallback? = null
    private var resultCallback: ((Boolean) -> Unit)? = null

    fun onDenied(callback: PermissionCallback) = apply { deniedCallback = callback }

    fun onResult(callback: (granted: Boolean) -> Unit) = apply { resultCallback = callback }

    fun request(activity: FragmentActivity) {
        val missing = permissions.filter {
            ActivityCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            resultCallback?.invoke(true)
            return
        }
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "PermissionRequester#" + nextKey++, ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            val denied = missing.filter { result[it] != true }
            val deniedForGood = denied.filter { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
            val onDenied = deniedCallback
            if (deniedForGood.isNotEmpty() && onDenied != null) {
                onDenied.onPermissionDenied(deniedForGood.toTypedArray(), activity)
            } else {
                resultCallback?.invoke(denied.isEmpty())
            }
        }
        launcher.launch(missing.toTypedArray())
    }

    companion object {
        private var nextKey = 0

        fun permissions(vararg permissions: String) = PermissionRequester(permissions)
    }
}
