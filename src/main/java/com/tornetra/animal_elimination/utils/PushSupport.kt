package com.tornetra.animal_elimination.utils

import android.os.Build

object PushSupport {
    /** 华为设备支持华为推送 **/
    fun isSupported(): Boolean = Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)
}
