package com.tornetra.animal_elimination.utils

import android.util.Log

/**
 * 应用日志
 */
object Logger {
    private const val TAG = "animal_elimination"

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
