/*
 * Checks the update and the permission answers. When the server offers a newer version, event 12
 * starts UpdateApkService once. The service, run here from the intent the activity started, saves
 * the APK and opens the package installer. Denied permissions either toast and still check for an
 * update or, with no rationale due, send the user to the app's settings.
 */
package com.tornetra.animal_elimination

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import com.tornetra.animal_elimination.service.UpdateApkService
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import java.io.File
import org.cocos2dx.event.CocosEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionUpdateTest : AppTest() {

    @Test
    fun newerVersionOnServerIsDownloadedOnEvent12AndRepeatIsRefused() {
        // Version code 2 and name 1.1.0 are newer, so loading tells the game showNewVersionTips.
        server.latestVersion = 2 to "1.1.0"
        launchLoaded()
        waitUntil { gameCalls().contains("showNewVersionTips") }
        EventBus.getDefault().post(CocosEvent(12, null))
        val serviceIntent = shadowOf(app).nextStartedService
        assertEquals(UpdateApkService::class.java.name, serviceIntent.component!!.className)
        EventBus.getDefault().post(CocosEvent(12, null))
        // A repeated 12 starts no second service and only toasts the repeated message.
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(app.getString(R.string.toast_download_new_version_apk_repeated), ShadowToast.getTextOfLatestToast())
        // Robolectric only records started services, so the test creates and runs this one itself.
        Robolectric.buildService(UpdateApkService::class.java, serviceIntent).create().startCommand(0, 1)
        waitUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", shadowOf(app).nextStartedActivity.type)
        // The file path comes from the service intent, and the file holds the body the server sent
        // for 1.1.0.
        assertEquals("APK animal_elimination_1.1.0.apk", File(serviceIntent.getStringExtra("downloadFilePath")!!).readText())
    }

    @Test
    fun deniedPermissionsToastAndStillCheckUpdate() {
        // A rationale due for both permissions makes this a plain denial, so the app toasts and
        // carries on. Without it, as in the next test, the denial opens the settings.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        answerPermissions(launch().get())
        assertEquals("权限申请失败", ShadowToast.getTextOfLatestToast())
        waitUntil { requests("/callshow-account/api/app/checkUpdate").isNotEmpty() }
    }

    @Test
    fun permissionsDeniedForGoodOpenAppSettings() {
        val activity = launch().get()
        answerPermissions(activity)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
        assertEquals("缺少必要权限，请在设置中允许", ShadowToast.getTextOfLatestToast())
    }

    private fun answerPermissions(activity: MainGameActivity) {
        val request = shadowOf(activity).lastRequestedPermission
        val denied = IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_PHONE_STATE))
    }
}
