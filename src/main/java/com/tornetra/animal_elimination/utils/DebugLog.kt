package com.tornetra.animal_elimination.utils

import android.util.Log

/**
 * 调试日志
 */
object DebugLog {
    fun log(msg: String) {
        Log.d("DebugLog", msg)
    }
}
