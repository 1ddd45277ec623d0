package com.tornetra.animal_elimination.common

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject

/**
 * 神策埋点：每个方法上报一个事件。同意隐私政策（initDangerSDK）之前 SDK 未启动，事件不上报。
 */
class EventTracker private constructor() {

    fun trackEvent(name: String) = track("AppClick", "name" to name)

    fun trackPageView(page: String) = track("AppPageView", "page" to page)

    fun trackSuccess(name: String) = track("AppSuccess", "name" to name)

    fun trackUserType(isUserTypeA: Boolean, eightUserType: Int, isNewUser: Boolean) =
        track("UserType", "is_type_a" to isUserTypeA, "eight_type" to eightUserType, "is_new_user" to isNewUser)

    fun trackDialogShow(page: String, dialogType: Int) = track("DialogShow", "page" to page, "dialog_type" to dialogType)

    fun trackDialogClick(page: String, dialogType: Int, button: String) =
        track("DialogClick", "page" to page, "dialog_type" to dialogType, "button" to button)

    companion object {
        val tracker = EventTracker()

        fun trackAdStatus(status: Int, page: String, positionId: String, success: Int) =
            track("AdStatus", "status" to status, "page" to page, "position_id" to positionId, "success" to success)

        fun trackAdClick(name: String, title: String, adType: Int, positionId: String, source: Int) =
            track("AdClick", "name" to name, "title" to title, "ad_type" to adType, "position_id" to positionId, "source" to source)

        fun trackAdShow(name: String, title: String, adType: Int, positionId: String, source: Int) =
            track("AdShow", "name" to name, "title" to title, "ad_type" to adType, "position_id" to positionId, "source" to source)

        fun trackOpenScreen(name: String) = track("OpenScreen", "name" to name)

        private fun track(event: String, vararg properties: Pair<String, Any>) =
            SensorsDataAPI.sharedInstance().track(event, JSONObject(mapOf(*properties)))
    }
}
