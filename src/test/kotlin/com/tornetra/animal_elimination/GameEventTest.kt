/*
 * Drives a loaded MainGameActivity by posting CocosEvent codes on the default EventBus, then
 * checks what follows: the screen started, the calls logged to the game, the toasts and the
 * requests the server recorded. The codes used are 17, 18, 19 and 23 for web pages, 2 for exit, 6
 * for WeChat login, 11 for customer service, 21 for the energy flag and 24 for the ECPM upload. A
 * DownloadTaskEvent drives the download task.
 */
package com.tornetra.animal_elimination

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.tornetra.animal_elimination.common.UrlConfig
import com.tornetra.animal_elimination.ui.activity.CustomerServiceActivity
import com.tornetra.animal_elimination.utils.PrefsUtils
import com.tornetra.base.utils.DownloadTaskEvent
import com.xmiles.sceneadsdk.adcore.web.CommonWebViewActivity
import org.cocos2dx.event.CocosEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** The game's EventBus events that MainGameActivity answers. */
@RunWith(RobolectricTestRunner::class)
class GameEventTest : AppTest() {

    /**
     * Tests assert straight after posting, which relies on the handlers running within this post
     * call on the test thread.
     */
    private fun post(what: Int, data: Any? = null) = EventBus.getDefault().post(CocosEvent(what, data))

    @Test
    fun webPagesAndLogoutPageOpen() {
        launchLoaded()
        val urls = UrlConfig.urls
        // Each pair is an event code and the UrlConfig address its page must get as the htmlUrl
        // extra.
        for ((event, url) in listOf(18 to urls.privacyPolicy(), 19 to urls.userAgreement(), 23 to urls.aboutUs())) {
            post(event)
            val page = shadowOf(app).nextStartedActivity
            assertEquals(CommonWebViewActivity::class.java.name, page.component!!.className)
            assertEquals(url, page.getStringExtra("htmlUrl"))
        }
        post(17)
        assertEquals(CommonWebViewActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun exitShowsInstallPromptOncePerDayThenFinishes() {
        val exited = launchLoadedController()
        val first = exited.get()
        // On the first exit of the day the activity finishes and lastShowGDTInstallTime is stored
        // as a positive time.
        post(2)
        assertTrue(first.isFinishing)
        assertTrue(PrefsUtils.getLong("lastShowGDTInstallTime") > 0)
        exited.pause().stop().destroy()
        val second = launchLoaded()
        shadowOf(app).clearNextStartedActivities()
        post(11)
        // Only the running activity answers: the exited one left the EventBus at destroy.
        assertEquals(CustomerServiceActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertNull(shadowOf(app).nextStartedActivity)
        post(2)
        assertTrue(second.isFinishing)
        // The second exit on the same day finishes without prompting: GdtApkManager logged only
        // once over both exits.
        assertEquals(1, ShadowLog.getLogsForTag("GdtApkManager").size)
    }

    @Test
    fun wechatLoginBindsOnTheServer() {
        val activity = launchLoaded()
        // com.tencent.mm is not installed yet, so login stops at the not-installed toast.
        post(6)
        assertEquals(app.getString(R.string.toast_wechat_not_install), ShadowToast.getTextOfLatestToast())
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        fun authorize(resultCode: Int, openid: String) {
            post(6)
            val auth = shadowOf(activity).nextStartedActivityForResult.intent
            shadowOf(activity).receiveResult(auth, resultCode, Intent().putExtra("uid", "u1").putExtra("openid", openid)
                .putExtra("name", "小明").putExtra("gender", "女").putExtra("iconurl", "http://127.0.0.1/i.png"))
        }
        authorize(Activity.RESULT_OK, "o1")
        waitUntil { gameCalls().contains("bindWechatSuccess") }
        val bind = requests("/fast-account/api/cashOut/bindWeChat")[0]
        // The profile's gender 女 is sent as "2".
        assertEquals("2", bind.get("gender").asString)
        assertEquals("小明", bind.get("nickname").asString)
        // One 20005 load comes with loading, as LaunchTest shows, and the successful bind brings
        // the second.
        waitUntil { adLoads("20005") == 2 }
        // An empty openid fails the bind with a toast and bindWechatFailed. A cancelled result
        // only toasts, and the activity keeps running.
        authorize(Activity.RESULT_OK, "")
        waitUntil { gameCalls().contains("bindWechatFailed") }
        assertEquals("微信授权信息不完整", ShadowToast.getTextOfLatestToast())
        authorize(Activity.RESULT_CANCELED, "o1")
        assertEquals(app.getString(R.string.toast_authorization_cancel), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun requestCode1000WithOkFinishes() {
        val activity = launchLoaded()
        // Request code 1000 answered with RESULT_OK finishes the game, whatever intent was
        // started.
        activity.startActivityForResult(Intent("settings"), 1000)
        shadowOf(activity).receiveResult(Intent("settings"), Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun customerServiceSendsFeedback() {
        launchLoaded()
        post(11)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(CustomerServiceActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(CustomerServiceActivity::class.java, intent).setup().get()
        val commit = screen.findViewById<View>(R.id.tv_commit)
        // Content is checked first, then contact. An empty field stops the submit with its own
        // toast and sends nothing, which single() below confirms.
        commit.performClick()
        assertEquals("请先填写您的问题", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.et_content).setText("卡关了")
        commit.performClick()
        assertEquals("请填写您的联系方式", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.et_contact).setText("13800000000")
        commit.performClick()
        // Success finishes the screen and toasts once the server has answered.
        waitUntil { screen.isFinishing }
        assertEquals("提交成功，谢谢您的反馈", ShadowToast.getTextOfLatestToast())
        val feedback = requests("/callshow-account/api/user/feedback").single()
        assertEquals("卡关了", feedback.get("content").asString)
        assertEquals("13800000000", feedback.get("contactInfo").asString)
        val other = Robolectric.buildActivity(CustomerServiceActivity::class.java, intent).setup().get()
        other.findViewById<View>(R.id.tv_title_bar_back).performClick()
        assertTrue(other.isFinishing)
        // Left before the reply arrives: the reply is still shown, with no crash.
        val left = Robolectric.buildActivity(CustomerServiceActivity::class.java, intent).setup()
        left.get().findViewById<EditText>(R.id.et_content).setText("又卡关了")
        left.get().findViewById<EditText>(R.id.et_contact).setText("13800000000")
        left.get().findViewById<View>(R.id.tv_commit).performClick()
        // Destroyed while the feedback request is in flight, so the test waits only for one more
        // toast.
        left.pause().stop().destroy()
        val toasts = ShadowToast.shownToastCount()
        waitUntil { ShadowToast.shownToastCount() > toasts }
    }

    @Test
    fun downloadTaskNeedsStoragePermissionThenReportsDownloadAndInstall() {
        val task = JSONObject().put("taskId", 7).put("packageName", "com.example.game").put("appName", "小游戏")
            .put("downloadUrl", server.baseUrl + "/files/game.apk")
        // Launched without the storage permissions, so this first task event must not download,
        // and no notification appears.
        val activity = launch().get()
        EventBus.getDefault().post(DownloadTaskEvent(1, task))
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertEquals(0, notifications.size())
        waitUntil { gameCalls().isNotEmpty() }
        activity.finish()
        // launchLoaded grants the permissions, so the same task event now downloads.
        launchLoaded()
        EventBus.getDefault().post(DownloadTaskEvent(1, task))
        waitUntil { gameCalls().contains("taskDownloadComplete 7") }
        // The notification id is the taskId, 7, and the title is the appName followed by 下载. An
        // ACTION_VIEW install screen follows the download.
        assertEquals("小游戏下载", notifications.getNotification(7).extras.getString(Notification.EXTRA_TITLE))
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
        // A package-added broadcast for the task's packageName reports the install to the game.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")))
        waitUntil { gameCalls().contains("taskInstallComplete 7") }
    }

    @Test
    fun keyboardHeightEnergyAndEcpmReachGameAndServer() {
        val activity = launchLoaded()
        val decor = activity.window.decorView
        // Growing the decor by 900 px and dispatching a global layout makes the activity send a
        // keyboard height; any non-zero value passes.
        decor.layout(decor.left, decor.top, decor.right, decor.bottom + 900)
        decor.viewTreeObserver.dispatchOnGlobalLayout()
        waitUntil { gameCalls().any { it.startsWith("sendKeyboardHeight") && it != "sendKeyboardHeight 0" } }
        // Event 21 saves key_is_energy_full from its JSON into the preferences.
        post(21, JSONObject().put("key_is_energy_full", "1"))
        assertEquals("1", PrefsUtils.getString("key_is_energy_full"))
        // Event 24 carries the ECPM as a number, and the upload sends it as ecpm with type 1.
        post(24, 3.5)
        waitUntil { requests("/fast-account/api/watchAdVideo/upload").isNotEmpty() }
        val upload = requests("/fast-account/api/watchAdVideo/upload")[0]
        assertEquals(3.5, upload.get("ecpm").asDouble, 0.0)
        assertEquals(1, upload.get("type").asInt)
    }
}
