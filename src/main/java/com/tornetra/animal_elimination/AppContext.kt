package com.tornetra.animal_elimination

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.Utils
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.tornetra.animal_elimination.common.UrlConfig
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.tornetra.animal_elimination.utils.PrefsUtils

class AppContext : Application(), Application.ActivityLifecycleCallbacks {

    /** 是否隐藏商店审核内容 **/
    private var mStoreCheckHide = true
    /** 回到前台时是否显示开屏 **/
    private var mCanShowStart = false
    private var mStartedActivities = 0
    private var mWentToBackground = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        registerActivityLifecycleCallbacks(this)
        if (hasAgreedPrivacy()) {
            initDangerSDK()
        }
    }

    /**
     * 需要用户同意隐私政策后才能启动的 SDK（神策统计）
     */
    fun initDangerSDK() {
        SensorsDataAPI.startWithConfigOptions(this, SAConfigOptions(UrlConfig.urls.baseUrl + "/sa"))
    }

    /** 用户分组 1..8，由设备 id 得出，每次启动不变 **/
    fun getEightUserType(): Int = Math.floorMod(DeviceUtils.getAndroidID().hashCode(), 8) + 1

    fun isUserTypeA(): Boolean = getEightUserType() % 2 == 1

    fun setStoreCheckHide(hide: Boolean) {
        mStoreCheckHide = hide
    }

    fun setCanShowStart(canShow: Boolean) {
        mCanShowStart = canShow
    }

    override fun onActivityStarted(activity: Activity) {
        // Back in the foreground: MainGameActivity (singleTask) gets a new intent and replays
        // the start ad.
        if (mStartedActivities++ == 0 && mWentToBackground && mCanShowStart) {
            startActivity(Intent(this, MainGameActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (--mStartedActivities == 0) {
            mWentToBackground = true
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private const val KEY_AGREED_PRIVACY = "hasAgreedPrivacy"

        lateinit var instance: AppContext

        fun hasAgreedPrivacy(): Boolean = PrefsUtils.getBoolean(KEY_AGREED_PRIVACY, false)

        fun setAgreedPrivacy(agreed: Boolean) = PrefsUtils.putBoolean(KEY_AGREED_PRIVACY, agreed)
    }
}
