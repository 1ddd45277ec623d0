/*
 * Checks the start-up of MainGameActivity and the paths around it: the start page and its loading
 * bar, the permission request and the update check. It also covers the start ad at 20004, the
 * banner at 20005, a new intent, a hot start, Huawei push and the debug label. Each test launches
 * through AppTest and reads the view tree, started intents, logs and the server's requests.
 */
package com.tornetra.animal_elimination

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.xmiles.sceneadsdk.adcore.core.AdWorker
import org.cocos2dx.event.CocosEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {

    @Test
    fun launcherShowsStartPageUntilUpdateCheckThenGame() {
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainGameActivity::class.java.name, launchIntent.component!!.className)
        val controller = launch(launchIntent)
        val activity = controller.get()
        val startView = activity.findViewById<View>(R.id.sv_main_start)
        // The permissions are not answered yet: the start page stays while the loading bar runs to the end.
        idle(3000)
        assertEquals(View.VISIBLE, startView.visibility)
        assertEquals(100, activity.findViewById<ProgressBar>(R.id.pb_progress).progress)
        // Loading still reaches the game and one 20005 load while the permissions are unanswered.
        waitUntil { gameCalls().isNotEmpty() && adLoads("20005") == 1 }
        val request = shadowOf(activity).lastRequestedPermission
        grantPermissions()
        // Answers the activity's own last request with every permission granted; only then does
        // the start page go.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        waitUntil { startView.visibility == View.GONE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lpb_start_loading).visibility)
        // Exactly one update check per launch.
        assertEquals(1, requests("/callshow-account/api/app/checkUpdate").size)
        waitUntil { gameCalls().contains("replayGameMusic") }
    }

    @Test
    fun backPressAndEvent20ReachTheGameOnceLoaded() {
        val activity = launchLoaded()
        // The back key and event 20 both reach the game as onBackPressed, and neither finishes the
        // activity.
        activity.onBackPressed()
        EventBus.getDefault().post(CocosEvent(20, null))
        waitUntil { gameCalls().count { it == "onBackPressed" } == 2 }
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun justShowStartShowsOnlyTheStartPage() {
        grantPermissions()
        // justShowStart keeps the start page up without loading the start ad or calling any
        // /callshow-account API.
        val activity = launch(Intent(app, MainGameActivity::class.java).putExtra("justShowStart", true)).get()
        idle(2000)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sv_main_start).visibility)
        assertEquals(0, adLoads("20004"))
        assertTrue(server.received.none { it.first.startsWith("/callshow-account") })
    }

    @Test
    fun newIntentReplaysTheStartAd() {
        grantPermissions()
        val controller = launch()
        val activity = controller.get()
        waitUntil { activity.findViewById<View>(R.id.sv_main_start).visibility == View.GONE }
        // A new intent shows the start page again and loads 20004 a second time.
        controller.newIntent(Intent())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sv_main_start).visibility)
        assertEquals(2, adLoads("20004"))
    }

    @Test
    fun hotStartBringsTheGameBackUnlessEvent10() {
        grantPermissions()
        val controller = launch()
        waitUntil { controller.get().findViewById<View>(R.id.fl_bottom_banner).visibility == View.VISIBLE }
        controller.pause().resume().pause().stop()
        // Starting after a stop counts as a hot start and starts MainGameActivity again. After
        // event 10, the next stop and start start nothing.
        controller.start()
        assertEquals(MainGameActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        EventBus.getDefault().post(CocosEvent(10, null))
        controller.stop().start()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun filledSplashReportsEcpmAndClosesItselfAndBannerIsCapped() {
        // With a fill of 12.5 the splash reports that ECPM to openScreenECPM.
        AdWorker.setFill(12.5)
        val activity = launchLoaded()
        waitUntil { requests("/callshow-account/api/user/openScreenECPM").isNotEmpty() }
        assertEquals(12.5, requests("/callshow-account/api/user/openScreenECPM")[0].get("ecpm").asDouble, 0.0)
        val banner = activity.findViewById<ViewGroup>(R.id.fl_bottom_banner)
        assertEquals(1, banner.childCount)
        // The banner height stays within 55 dp plus a pixel for rounding: at density 2.0 that is
        // 110 + 1 = 111 px.
        assertTrue(banner.layoutParams.height <= (55 * activity.resources.displayMetrics.density).toInt() + 1)
        // Right after loading the start page is still up; it closes later on its own.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sv_main_start).visibility)
        waitUntil { activity.findViewById<View>(R.id.sv_main_start).visibility == View.GONE }
    }

    @Test
    fun splashLeftASecondTimeIsClosed() {
        AdWorker.setFill(12.5)
        grantPermissions()
        val controller = launch()
        val startView = controller.get().findViewById<View>(R.id.sv_main_start)
        // With a filled splash the first pause keeps the start page and the second pause closes
        // it.
        controller.pause().resume()
        assertEquals(View.VISIBLE, startView.visibility)
        controller.pause()
        assertEquals(View.GONE, startView.visibility)
    }

    @Test
    fun huaweiPushConnectsOnHuaweiOnlyAndChannelIsMade() {
        ShadowBuild.setManufacturer("HUAWEI")
        launchLoaded()
        waitUntil { ShadowLog.getLogsForTag("animal_elimination").any { it.msg == "华为推送 connect = 0" } }
        ShadowBuild.setManufacturer("Google")
        launchLoaded()
        // Only the HUAWEI launch connected: the Google launch adds no connect log.
        assertEquals(1, ShadowLog.getLogsForTag("HMSAgent").count { it.msg == "connect" })
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals("外卖消消乐", manager.getNotificationChannel("1000").name)
        // Two launches still leave one channel, with id 1000.
        assertEquals(1, manager.notificationChannels.size)
    }

    @Test
    fun debugLabelShowsOnlyInDebuggableAppAndDialogHidesIt() {
        launchLoaded().let { assertEquals(View.GONE, it.findViewById<View>(R.id.tv_debug_mode).visibility) }
        // The debuggable flag in the app info is read at launch, so only the second launch shows
        // the label.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val label = launchLoaded().findViewById<View>(R.id.tv_debug_mode)
        assertEquals(View.VISIBLE, label.visibility)
        // A long click opens a confirm dialog. Cancel keeps the label; confirm closes the dialog
        // and hides the label.
        label.performLongClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_dialog_cancel).performClick()
        assertEquals(View.VISIBLE, label.visibility)
        label.performLongClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<Button>(R.id.btn_dialog_confirm).performClick()
        assertTrue(!dialog.isShowing)
        assertEquals(View.GONE, label.visibility)
    }
}
