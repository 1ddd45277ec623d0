package com.tornetra.animal_elimination.utils

import android.content.Context
import android.widget.Toast
import com.tornetra.animal_elimination.AppContext

/**
 * Toast 工具：context 为空时使用 Application
 */
object ToastHelper {
    fun makeText(context: Context?, text: CharSequence, duration: Int): Toast =
        Toast.makeText(context ?: AppContext.instance, text, duration)
}
