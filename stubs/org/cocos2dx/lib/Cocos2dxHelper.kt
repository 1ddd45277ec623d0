// Stand-in for the Cocos engine's helper: the game's thread is the main looper here.
package org.cocos2dx.lib

import android.os.Handler
import android.os.Looper

object Cocos2dxHelper {
    private val glHandler = Handler(Looper.getMainLooper())

    fun runOnGLThread(runnable: Runnable) {
        glHandler.post(runnable)
    }
}
