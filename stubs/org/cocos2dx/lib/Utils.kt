// Stand-in for the Cocos engine's utils: there is no engine window whose buttons it could hide.
package org.cocos2dx.lib

import android.util.Log

object Utils {
    fun hideVirtualButton() {
        Log.d("Cocos2dxUtils", "hideVirtualButton")
    }
}
