package com.tornetra.animal_elimination.utils

import android.app.Activity

/**
 * 权限被永久拒绝（不再询问）
 */
interface PermissionCallback {
    fun onPermissionDenied(permissions: Array<String>, activity: Activity)
}
