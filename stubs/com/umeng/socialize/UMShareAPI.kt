// Stand-in for UMeng share's API (sign-in services are not rebuilt). getPlatformInfo starts the
// platform app's authorization for a result; onActivityResult hands the profile in the result's
// extras to the listener (RESULT_OK), or reports a cancel or an error.
package com.umeng.socialize

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.umeng.socialize.bean.SHARE_MEDIA

class UMShareAPI private constructor() {

    private var pendingMedia: SHARE_MEDIA? = null
    private var pendingListener: UMAuthListener? = null

    fun isInstall(activity: Activity, media: SHARE_MEDIA): Boolean = try {
        activity.packageManager.getPackageInfo(media.packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun getPlatformInfo(activity: Activity, media: SHARE_MEDIA, listener: UMAuthListener) {
        pendingMedia = media
        pendingListener = listener
        listener.onStart(media)
        // Starts a fixed WeChat action for a result, whatever the platform, and onActivityResult
        // reads the profile from its extras. The real SDK runs the platform's own sign-in instead.
        activity.startActivityForResult(Intent(ACTION_AUTH).setPackage(media.packageName), REQUEST_CODE_AUTH)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val media = pendingMedia
        val listener = pendingListener
        if (requestCode != REQUEST_CODE_AUTH || media == null || listener == null) return
        pendingListener = null
        when (resultCode) {
            Activity.RESULT_OK -> {
                val extras = data?.extras
                val profile = HashMap<String, String>()
                extras?.keySet()?.forEach { key -> extras.getString(key)?.let { profile[key] = it } }
                listener.onComplete(media, ACTION_GET_INFO, profile)
            }
            Activity.RESULT_CANCELED -> listener.onCancel(media, ACTION_GET_INFO)
            else -> listener.onError(media, ACTION_GET_INFO, IllegalStateException("authorization failed: $resultCode"))
        }
    }

    /** Forgets the authorization. */
    fun deleteOauth(activity: Activity, media: SHARE_MEDIA, listener: UMAuthListener?) {
        pendingMedia = null
        pendingListener = null
        listener?.onComplete(media, ACTION_DELETE, HashMap())
    }

    companion object {
        private const val ACTION_AUTH = "com.tencent.mm.action.AUTH"
        const val REQUEST_CODE_AUTH = 10103
        private const val ACTION_GET_INFO = 2
        private const val ACTION_DELETE = 1
        private val instance = UMShareAPI()

        fun get(context: Context): UMShareAPI = instance
    }
}
