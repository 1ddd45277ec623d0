// Stand-in for the Cocos game fragment (the engine is not rebuilt). It shows a plain placeholder
// for the game, posts CocosEvent 1 (home page loaded) once its view is up, and logs each call
// that the app hands to the game (tag "AppActivity").
package org.cocos2dx.javascript

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.cocos2dx.event.CocosEvent
import org.greenrobot.eventbus.EventBus

class AppActivity : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            text = "游戏"
            textSize = 48f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32))
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.post { EventBus.getDefault().post(CocosEvent(1, null)) }
    }

    private fun toGame(call: String) {
        Log.i(TAG, call)
    }

    fun onBackPressed() = toGame("onBackPressed")

    fun backFromIdiomAnswer() = toGame("backFromIdiomAnswer")

    fun showNewVersionTips() = toGame("showNewVersionTips")

    fun bindWechatSuccess() = toGame("bindWechatSuccess")

    fun bindWechatFailed() = toGame("bindWechatFailed")

    fun sendKeyboardHeight(height: Int) = toGame("sendKeyboardHeight $height")

    fun replayGameMusic() = toGame("replayGameMusic")

    fun pauseGameMusic() = toGame("pauseGameMusic")

    fun taskDownloadComplete(taskId: Int) = toGame("taskDownloadComplete $taskId")

    fun taskInstallComplete(taskId: Int) = toGame("taskInstallComplete $taskId")

    companion object {
        private const val TAG = "AppActivity"
    }
}
