package com.tornetra.base.utils

import android.app.ActivityManager
import android.content.Context

object ServiceUtils {
    /** 本应用中类名为 simpleName 的服务是否在运行 **/
    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, simpleName: String): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any {
            it.service.packageName == context.packageName && it.service.className.substringAfterLast('.') == simpleName
        }
    }
}
