/*
 * Runs the start flow for the yingyongbao channel with the permissions granted. A first launch
 * holds the device report back past 900 ms and shows the privacy dialog after it; agreeing starts
 * the start ad at 20004. A failed report skips the dialog, and a later launch or event 16 reports
 * at once. A device first reported under the huawei channel asks the common filter.
 */
package com.tornetra.animal_elimination

import android.os.SystemClock
import android.widget.Button
import com.blankj.utilcode.util.SPUtils
import com.tornetra.animal_elimination.http.ApiClient
import com.tornetra.animal_elimination.http.header.BaseRequestData
import com.tornetra.animal_elimination.utils.PrefsUtils
import org.cocos2dx.event.CocosEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The YingYongBao start flow: delayed device report, privacy dialog, common filter. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest : AppTest() {

    @Before
    fun yingYongBao() {
        grantPermissions()
        PrefsUtils.saveChannelId("yingyongbao")
    }

    @Test
    fun firstLaunchShowsPrivacyDialogAfterReportAndAgreeStartsAd() {
        launch()
        // No device report is sent in the first 900 ms of looper time.
        idle(900)
        assertTrue(requests("/callshow-account/api/user/setDeviceInfo").isEmpty())
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(0, adLoads("20004"))
        dialog.findViewById<Button>(R.id.btn_dialog_cancel).performClick()
        assertEquals("请您同意授权，否则将无法使用外卖消消乐", ShadowToast.getTextOfLatestToast())
        // Declining keeps the dialog open and privacy unagreed, and no start ad loads until
        // confirm.
        assertTrue(dialog.isShowing)
        assertFalse(AppContext.hasAgreedPrivacy())
        dialog.findViewById<Button>(R.id.btn_dialog_confirm).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(1, adLoads("20004"))
        assertTrue(AppContext.hasAgreedPrivacy() && PrefsUtils.getBoolean("isAgreePrivacyAgreement", false))
    }

    @Test
    fun failedReportSkipsDialogAndStartsAd() {
        // With the server down the report fails, so no dialog is shown and the ad still loads.
        server.stop()
        launch()
        waitUntil { adLoads("20004") == 1 }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun secondLaunchReportsAtOnceWithoutDialog() {
        // isFirstInto set to false marks a later launch: the report and ad come within 1 s, with
        // no dialog.
        PrefsUtils.putBoolean("isFirstInto", false)
        launch()
        val start = SystemClock.uptimeMillis()
        waitUntil { adLoads("20004") == 1 }
        assertTrue(SystemClock.uptimeMillis() - start < 1000)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun event16ReportsAtOnceAndSpecialOriginalChannelAsksCommonFilter() {
        // This device first reported the huawei channel: that stays its original channel.
        PrefsUtils.saveChannelId("huawei")
        ApiClient.postSilently("/callshow-account/api/user/setDeviceInfo", BaseRequestData())
        // One received request proves the huawei report arrived before the channel is switched
        // back.
        waitUntil { server.received.size == 1 }
        PrefsUtils.saveChannelId("yingyongbao")
        launch()
        EventBus.getDefault().post(CocosEvent(16, null))
        val start = SystemClock.uptimeMillis()
        waitUntil { requests("/callshow-account/api/common_filter").isNotEmpty() }
        assertTrue(SystemClock.uptimeMillis() - start < 1000)
        // The common filter is asked with type 3, channelId then reads huawei again, and
        // isStoreCheckHide is set.
        assertEquals(3, requests("/callshow-account/api/common_filter")[0].get("type").asInt)
        waitUntil { adLoads("20004") == 1 }
        assertEquals("huawei", PrefsUtils.getString("channelId"))
        assertTrue(SPUtils.getInstance().getBoolean("isStoreCheckHide"))
    }
}
