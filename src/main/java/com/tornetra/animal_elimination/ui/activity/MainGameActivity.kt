/*
 * Hosts the Cocos game fragment behind a splash view and drives startup: device-info reporting,
 * the optional privacy dialog, the start ad, permission requests and the update check, then the
 * game page. The game talks to this activity by posting CocosEvent and DownloadTaskEvent codes on
 * EventBus. The activity replies by posting runnables on the GL thread that call the AppActivity
 * fragment returned by getFragment. Shared flags (mGameLoaded, mIsStartViewFinish, mIsPaused,
 * mIsGameMusicPlaying, mIsExitGame) decide when music resumes and when the splash is hidden or the
 * activity finishes. The game-loaded message and finishStartView can arrive in either order, and
 * music replays only after both.
 */
package com.tornetra.animal_elimination.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.navigation.findNavController
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.common.handler.ConnectHandler
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener
import com.xmiles.sceneadsdk.adcore.core.AdWorker
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.adcore.web.CommonWebViewActivity
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest
import com.xmiles.sceneadsdk.gdtcore.apk.GdtApkManager
import com.xmiles.sceneadsdk.gdtcore.apk.GdtApkType
import com.xmiles.sceneadsdk.gdtcore.apk.InstallDialogListener
import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.appupdate.AppUpdateManager
import com.tornetra.animal_elimination.base.BaseActivity
import com.tornetra.animal_elimination.common.EventTracker
import com.tornetra.animal_elimination.common.UrlConfig
import com.tornetra.animal_elimination.http.ApiClient
import com.tornetra.animal_elimination.http.ErrorConsumer
import com.tornetra.animal_elimination.http.HttpCallback
import com.tornetra.animal_elimination.http.bean.AdEcpmUploadRequest
import com.tornetra.animal_elimination.http.bean.AuthResponse
import com.tornetra.animal_elimination.http.bean.BindWechatRequest
import com.tornetra.animal_elimination.http.bean.CheckUpdateResponse
import com.tornetra.animal_elimination.http.bean.CommonFilterRequest
import com.tornetra.animal_elimination.http.bean.CommonFilterResponse
import com.tornetra.animal_elimination.http.bean.HttpResult
import com.tornetra.animal_elimination.http.bean.SetDeviceInfoResponse
import com.tornetra.animal_elimination.http.header.BaseRequestData
import com.tornetra.animal_elimination.service.UpdateApkService
import com.tornetra.animal_elimination.ui.dialog.DMDialog
import com.tornetra.animal_elimination.ui.dialog.PrivacyAgreementDialog
import com.tornetra.animal_elimination.ui.widget.StartView
import com.tornetra.animal_elimination.utils.ChannelUtils
import com.tornetra.animal_elimination.utils.DateTimeUtils
import com.tornetra.animal_elimination.utils.DisplayUtils
import com.tornetra.animal_elimination.utils.FileUtils
import com.tornetra.animal_elimination.utils.Logger
import com.tornetra.animal_elimination.utils.NavBarUtils
import com.tornetra.animal_elimination.utils.PermissionCallback
import com.tornetra.animal_elimination.utils.PermissionRequester
import com.tornetra.animal_elimination.utils.PrefsUtils
import com.tornetra.animal_elimination.utils.PushSupport
import com.tornetra.base.utils.DownloadHelper
import com.tornetra.base.utils.DownloadTaskEvent
import com.tornetra.base.utils.ServiceUtils
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_main_game.*
import org.cocos2dx.event.CocosEvent
import org.cocos2dx.javascript.AppActivity
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Implements StartViewCallback, so the splash view calls back into finishStartView and onAdLoaded.
 * The long-click listener is attached only to the debug label.
 */
class MainGameActivity : BaseActivity(), View.OnLongClickListener,
        StartView.StartViewCallback {

    /**上次下载apk的时间**/
    private var mLastDownloadApkTime: Long = 0

    /**游戏音乐是否正在播放**/
    private var mIsGameMusicPlaying: Boolean = false

    /**是否为应用宝渠道**/
    private var mIsYingYongBaoChannel: Boolean = false

    /** 是否隐藏商店审核内容 **/
    private var mIsStoreCheckHide: Boolean = true
    /** 是否退出游戏 **/
    private var mIsExitGame: Boolean = false
    /** 是否微信登录 **/
    private var mIsWechatLogin: Boolean = false
    /**返回是否从成语答题游戏**/
    private var mIsBackFromIdiomAnswer: Boolean = false

    /** 是否第一次进入 **/
    private var mIsFistInto: Boolean = true
    /** 是否只显示启动页 **/
    private var mJustShowStart: Boolean = false
    /**是否为第一次加载**/
    private var mIsReadyForFirstLoad:Boolean = false
    /** 是否Pause **/
    private var mIsPaused: Boolean = true

    /** 延时上报设备信息的handler **/
    private val mDeviceInfoHandler = Handler()
    /** 手机渠道标识 **/
    private var mChannelId: String? = ChannelUtils.getChannel()
    /** 是否渠道改变 **/
    private var mIsChannelIdChanged: Boolean = false
    /**检查更新结果**/
    private var mCheckUpdateResponse: CheckUpdateResponse? = null



    /**
     * Runs on the main looper through WeakCallbackHandler. Only MSG_LOAD_FINISH is handled; it is
     * sent when the game posts CocosEvent code 1.
     */
    @SuppressLint("HandlerLeak")
    private val mCallback = Handler.Callback {
        when (it?.what) {
            MSG_LOAD_FINISH -> {
                // Setting this flag switches back handling to the game, lets onResume re-enable
                // the start page, and changes how finishStartView behaves.
                mGameLoaded = true
                setupDebugMode()
                loadBannerAd()
                ScreenUtils.setNonFullScreen(this)
                initStatusBar()
                BarUtils.setNavBarVisibility(this, false)
                // mIsChannelIdChanged is true only after setDeviceInfo got a server channel that
                // differs from the built-in one, so the user type is re-tracked then as well as on
                // first launch.
                if (mIsFistInto || mIsChannelIdChanged) {
                    EventTracker.tracker.trackUserType(AppContext.instance.isUserTypeA(), AppContext.instance.getEightUserType(), true)
                }
                // mIsReadyForFirstLoad is set only by showStartAd, so a splash-only launch never
                // starts music here. replayGameMusic still waits if the splash is unfinished or
                // the activity is paused.
                if (!mIsGameMusicPlaying && mIsReadyForFirstLoad) {
                    replayGameMusic()
                }
                EventTracker.tracker.trackSuccess("成功进入游戏首页")
            }
        }
        // Returning true tells the Handler that the message was consumed.
        true
    }
    /**
     * The callback is held weakly by the handler, but the mCallback field keeps it reachable for
     * as long as the activity exists.
     */
    private val mHandler: Handler = WeakCallbackHandler(mCallback)

    /**
     * Set when a replay was requested while the activity was paused; onResume retries the replay.
     */
    private var mNeedToReplayGameMusic = false
    /**
     * The latest soft keyboard height from the listener registered in init.
     */
    private var mKeyboardHeight = 0
    /**
     * Replaced on every loadBannerAd call, which happens after the game loads and again after a
     * successful WeChat bind.
     */
    private var mBannerAdWorker: AdWorker? = null
    private var mWindowHeight = 0

    override fun getLayoutId(): Int = R.layout.activity_main_game

    /**
     * The EventBus registration here is paired with the unregister in onDestroy. The zero
     * transition removes the enter animation.
     */
    override fun beforeContentView() {
        EventBus.getDefault().register(this)
        overridePendingTransition(0, 0)
        hideVirtualButton()
        initDisplayCutout()
    }

    override fun init(savedInstanceState: Bundle?) {
        // Defaults to true, so a fresh install counts as a first entry. showStartAd writes false
        // to prefs, but this field keeps its value for the rest of the session.
        mIsFistInto = PrefsUtils.getBoolean("isFirstInto", true)
        // When true, the activity only shows the splash and skips device reporting, the start ad
        // flow, push setup and the logout check.
        mJustShowStart = intent.getBooleanExtra("justShowStart", false)
        mIsYingYongBaoChannel = ChannelUtils.isYingYongBaoChannel()
        mIsWechatLogin = !TextUtils.isEmpty(PrefsUtils.getString("access_token"))
        // Every keyboard height change is stored and forwarded to the game.
        KeyboardUtils.registerSoftInputChangedListener(this) { mKeyboardHeight = it; sendKeyboardHeight(it) }
        // Always overwritten on creation, with -1 when the extra is missing. Read again below and
        // logged in onResume.
        PrefsUtils.putInt("justActivityType", intent.getIntExtra("justActivityType", -1))
        EventTracker.tracker.trackEvent("启动页")
        EventTracker.tracker.trackPageView("启动页")
        if (!mJustShowStart) {
            // The Yingyongbao channel first reports device info; the privacy dialog or start ad
            // follows from its callbacks. Other channels show the ad at once and report device
            // info later in finishStartView.
            if (mIsYingYongBaoChannel) {
                delaySaveDeviceInfo()
            } else {
                showStartAd()
            }
            setupPushService()
            checkUserLogout()
        } else {
            // A pending jump type hides the splash view, but setVisibleState(true) is still called
            // on it.
            if (PrefsUtils.getInt("justActivityType", -1)!=-1){
                sv_main_start.visibility = View.GONE
            }
            sv_main_start.setVisibleState(true)
        }
        // The start time is recorded on every launch; the first-start time only while the
        // first-into flag is still true.
        PrefsUtils.putLong("app_start_time", System.currentTimeMillis())
        if (mIsFistInto) {
            PrefsUtils.putLong("app_first_start_time", System.currentTimeMillis())
        }
    }

    /**
     * Each new intent shows the splash ad again. Unlike init, justActivityType is only overwritten
     * when the extra is present, so an intent without it keeps the stored value.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        showAd()
        if (intent != null && intent.getIntExtra("justActivityType", -1) != -1){
            PrefsUtils.putInt("justActivityType", intent.getIntExtra("justActivityType", -1))
        }
    }

    override fun onPause() {
        super.onPause()
        // replayGameMusic checks this flag to defer playback until onResume.
        mIsPaused = true
        sv_main_start.pause()
    }


    override fun onResume() {
        super.onResume()
        mIsPaused = false
        // The start page is re-enabled only after the game has loaded; CocosEvent code 10 disables
        // it again.
        if (mGameLoaded) {
            AppContext.instance.setCanShowStart(true)
        }
        sv_main_start.resume()
        // The status bar and nav bar settings are reapplied 500 ms after resuming.
        sv_main_start.postDelayed({
            initStatusBar()
            BarUtils.setNavBarVisibility(this, false)
        }, 500)
        hideVirtualButton()
        isBackFromIdiomAnswer()
        // Finishes a replay that was deferred because it was requested while paused.
        if (mNeedToReplayGameMusic) {
            replayGameMusic()
        }
        LogUtils.e("BannerDialog","跳转类型："+PrefsUtils.getInt("justActivityType", -1))
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the virtual buttons each time the window regains focus, for example after a dialog
        // closes.
        if (hasFocus) {
            hideVirtualButton()
        }
    }

    override fun onBackPressed() {
        // Once the game is loaded, back presses go to the game fragment on the GL thread and the
        // activity is not finished here. Before loading, the default behaviour applies.
        if (mGameLoaded) {
            getFragment(this, AppActivity::class.java)?.let { fragment ->
                if (fragment.isAdded) {
                    Cocos2dxHelper.runOnGLThread(BackPressedRunnable(fragment))
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1000 with RESULT_OK finishes the activity. Every other result, including 1000
        // with another result code, goes to UMShareAPI.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            finish()
        } else {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Acts only for the Yingyongbao channel and is reached from the setDeviceInfo and
     * requestCommonFilter callbacks. isLoadSuccess is false after a network error, which skips the
     * dialog and shows the ad straight away.
     */
    private fun setupStartPage(isLoadSuccess: Boolean) {
        if (!mIsYingYongBaoChannel) {
            return
        }
        if (needShowPrivacyAgreementDialog(isLoadSuccess)) {
            // The first listener is the decline action: it only shows a toast and tracks the
            // click, so the dialog flow stops there. The second listener accepts and continues to
            // the start ad.
            PrivacyAgreementDialog(this, View.OnClickListener { v ->
                toast("请您同意授权，否则将无法使用" + getString(R.string.app_name))
                EventTracker.tracker.trackDialogClick("首页", 17, "不同意")
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }, View.OnClickListener { v ->
                showStartAd()
                EventTracker.tracker.trackDialogClick("首页", 17, "同意")
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }).show()
            EventTracker.tracker.trackDialogShow("启动页", 16)
        } else {
            showStartAd()
        }
    }

    private fun showStartAd(){
        // Marks that the normal start flow ran, which lets MSG_LOAD_FINISH replay music.
        mIsReadyForFirstLoad = true
        // Privacy consent is recorded, and the SDK initialised, only on the first pass. The
        // in-memory flag is set before initDangerSDK and persisted afterwards.
        if (!AppContext.hasAgreedPrivacy()) {
            AppContext.setAgreedPrivacy(true)
            AppContext.instance.initDangerSDK()
            PrefsUtils.putBoolean("isAgreePrivacyAgreement", true)
        }

        lpb_start_loading?.postDelayed({
            lpb_start_loading?.start()
        }, 500)

        // Order: show the splash ad, navigate to the game page beneath it, then request
        // permissions, which leads to the update check.
        showAd()
        showMainGamePage()
        requestPermission()
        if (mIsFistInto) {
            PrefsUtils.putBoolean("isFirstInto", false)
        }
    }

    private fun hideVirtualButton() {
        NavBarUtils.hide(this)
        Utils.hideVirtualButton()
    }


    /**
     * Acts only when the game is loaded and the flag is set. The flag is cleared before posting,
     * so each return notifies the game once.
     */
    private fun isBackFromIdiomAnswer(){
        if (mGameLoaded && mIsBackFromIdiomAnswer){
            mIsBackFromIdiomAnswer = false
            getFragment(this, AppActivity::class.java)?.let { fragment ->
                if (fragment.isAdded) {
                    Cocos2dxHelper.runOnGLThread(IdiomAnswerRunnable(fragment))
                }
            }
        }
    }

    private fun delaySaveDeviceInfo() {
        // On first launch the report waits 1 s; earlier pending posts are cleared so only one
        // runs. CocosEvent code 16 can cancel the wait and report at once. Later launches report
        // immediately.
        if (mIsFistInto) {
            mDeviceInfoHandler.removeCallbacksAndMessages(null)
            mDeviceInfoHandler.postDelayed(Runnable { setDeviceInfo() }, 1000)
        } else {
            setDeviceInfo()
        }
    }

    private fun setDeviceInfo() {
        // Reports device info. The server's originalChannel decides the channel and the
        // store-check state, then triggers setupStartPage.
        ApiClient.post("/callshow-account/api/user/setDeviceInfo", BaseRequestData(), object : HttpCallback<HttpResult<SetDeviceInfoResponse>>() {
            public override fun onSuccess(data: HttpResult<SetDeviceInfoResponse>) {
                var originalChannel: String? = data.data.originalChannel
                if (originalChannel == null) {
                    originalChannel = ""
                }
                // When originalChannel is null or empty, nothing else runs in this callback.
                if (!TextUtils.isEmpty(originalChannel)) {
                    // For example, built-in channel "a" and server channel "b" give true; a
                    // matching server channel gives false.
                    mIsChannelIdChanged = mChannelId != originalChannel
                    mChannelId = originalChannel
                    PrefsUtils.saveChannelId(originalChannel)
                    // Special channels ask the server whether to hide store-check content. All
                    // other channels show it. For non-Yingyongbao channels the later
                    // setupStartPage call returns at once.
                    if (ChannelUtils.isSpecialChannel(originalChannel)) {
                        requestCommonFilter()
                    } else {
                        mIsStoreCheckHide = false
                        AppContext.instance.setStoreCheckHide(mIsStoreCheckHide)
                        setupStartPage(true)
                    }
                }
            }
        }, object : ErrorConsumer<Throwable> {
            override fun accept(e: Throwable) {
                // On failure the dialog is skipped and setupStartPage shows the start ad.
                setupStartPage(false)
            }

        })
    }

    /**
     * 连接华为推送并创建通知渠道
     */
    private fun setupPushService() {
        // Huawei push connects only on supported devices. The token is requested after the connect
        // callback, and its result is only logged. The notification channel is created either way.
        if (PushSupport.isSupported()) {
            HMSAgent.connect(this@MainGameActivity, ConnectHandler { HMSAgent.Push.getToken(HuaweiPushTokenHandler) })
        }
        notifyChannel()
    }

    private fun checkUserLogout() {
        SceneAdSdk.checkUserLogout(this)
    }

    /**
     * 应用宝是否需要显示隐私授权弹窗
     */
    private fun needShowPrivacyAgreementDialog(isLoadSuccess: Boolean): Boolean {
        // All three must hold: first launch, a channel that needs the dialog, and a successful
        // device-info load.
        return mIsFistInto && ChannelUtils.needsPrivacyDialog() && isLoadSuccess
    }

    /**
     * 请求过滤配置，决定是否隐藏商店审核内容
     */
    private fun requestCommonFilter() {
        val request = CommonFilterRequest(3)
        ApiClient.post("/callshow-account/api/common_filter", request, object : HttpCallback<HttpResult<CommonFilterResponse>>() {
            public override fun onSuccess(data: HttpResult<CommonFilterResponse>) {
                // The server's isFilter becomes the store-check flag. It is persisted in SPUtils
                // and mirrored to AppContext before the start page continues.
                mIsStoreCheckHide = data.data.isFilter
                SPUtils.getInstance().put("isStoreCheckHide", mIsStoreCheckHide)
                AppContext.instance.setStoreCheckHide(mIsStoreCheckHide)
                setupStartPage(true)
            }
        }, object : ErrorConsumer<Throwable> {
            override fun accept(e: Throwable) {
                setupStartPage(false)
            }
        })
    }

    private fun requestPermission() {
        // A user who was denied permissions on an earlier launch, on a channel needing the privacy
        // dialog, is not asked again. The update check is also skipped and only the splash is made
        // visible.
        if (ChannelUtils.needsPrivacyDialog() && PrefsUtils.getBoolean("userPermissionType", false)) {
            sv_main_start.setVisibleState(true)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionRequester.permissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onDenied(object : PermissionCallback {
                        // On this denial callback the splash is made visible, app settings are
                        // opened and a toast asks for the permissions.
                        override fun onPermissionDenied(permissions: Array<String>, activity: Activity) {
                            sv_main_start.setVisibleState(true)
                            startAppSettings()
                            toast("缺少必要权限，请在设置中允许")
                        }
                    })
                    .onResult { granted ->
                        if (!granted) {
                            PrefsUtils.putBoolean("userPermissionType", true)
                            toast("权限申请失败")
                        } else {
                            ApiClient.post("/callshow-account/api/user/setDeviceInfo", BaseRequestData(), object : HttpCallback<HttpResult<SetDeviceInfoResponse>>() {
                                public override fun onSuccess(data: HttpResult<SetDeviceInfoResponse>){
                                    var originalChannel: String? = data.data.originalChannel
                                    if (originalChannel == null) {
                                        originalChannel = ""
                                    }
                                    if (!TextUtils.isEmpty(originalChannel)) {
                                        PrefsUtils.saveChannelId(originalChannel)
                                        SceneAdSdk.updateActivityChannel(ChannelUtils.getChannel())
                                    }
                                }
                            })
                        }
                        checkAppUpdate()
                    }
                    .request(this)
        } else {
            // Below Android M there is no runtime prompt, so the update check runs at once.
            checkAppUpdate()
        }
    }

    private fun checkAppUpdate() {
        // The callback stores the response for CocosEvent code 12 and shows the game's update tips
        // only when a config exists. It then makes the splash visible, and if the splash already
        // asked to finish while waiting, finishes it now.
        AppUpdateManager.getInstance().checkUpdate(this, Runnable {
            mCheckUpdateResponse = AppUpdateManager.getInstance().checkUpdateResponse
            if (mCheckUpdateResponse?.config != null) showNewVersionTips()
            sv_main_start.setVisibleState(true)
            if (sv_main_start.isFinishPending()) {
                finishStartView()
            }
        })
    }

    private fun showAd() {
        // Skipped once the activity is finishing or destroyed. Music is paused 100 ms later, and
        // the splash is reset with the first-into flag and this callback before the ad is shown.
        if (!isFinishing && !isDestroyed) {
            sv_main_start?.postDelayed(Runnable { pauseGameMusic() }, 100)
            sv_main_start.setFirstInto(mIsFistInto)
            sv_main_start.visibility = View.VISIBLE
            sv_main_start.setFinishStartViewCallback(this)
            sv_main_start.showStartAd(this)
        }
    }

    private fun showMainGamePage() {
        // Shows the game page by navigating up in the fragment_main nav graph.
        findNavController(R.id.fragment_main).navigateUp()
    }

    private fun showNewVersionTips() {
        getFragment(this, AppActivity::class.java)?.let { fragment ->
            if (fragment.isAdded) {
                // The fragment call is made on the GL thread, like every other call into the game
                // in this class.
                Cocos2dxHelper.runOnGLThread(NewVersionTipsRunnable(fragment))
            }
        }
    }

    /**
     * 刘海屏
     */
    private fun initDisplayCutout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp: WindowManager.LayoutParams = window.attributes
            // On Android P and later the window may draw into the short-edge cutout area.
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
    }

    /**
     * 判断是否支持消息通道
     */
    private fun notifyChannel() {
        // Notification channels exist only from Android O, so older versions skip creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
    }

    /**
     * 8.0及以上创建通知渠道
     */
    private fun createNotificationChannel() {
        try {
            val notificationManager: NotificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // The channel is created only when id "1000" is missing. Any exception is printed and
            // ignored.
            if (notificationManager.getNotificationChannel("1000") == null) {
                val notificationChannel = NotificationChannel(
                    "1000",
                    "外卖消消乐",
                    NotificationManager.IMPORTANCE_HIGH
                )
                notificationChannel.setShowBadge(true)
                notificationChannel.description = "外卖消消乐通知"
                notificationChannel.enableLights(true)
                notificationChannel.enableVibration(true)
                notificationChannel.setShowBadge(true)
                notificationChannel.lightColor = Color.GREEN
                notificationManager.createNotificationChannel(notificationChannel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 微信登录
     */
    private fun authWechat() {
        EventTracker.tracker.trackEvent("点击【微信登录】")
        // Without WeChat installed, the login fails with a toast and tracking, and the game is not
        // notified.
        if (!UMShareAPI.get(applicationContext).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            toast(R.string.toast_wechat_not_install)
            EventTracker.tracker.trackEvent("微信登录页-失败")
            return
        }
        UMShareAPI.get(applicationContext).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA) {}
            override fun onComplete(platform: SHARE_MEDIA, action: Int, map: MutableMap<String, String>) {
                // Any missing key in the returned map becomes an empty string.
                val uid: String = map["uid"] ?: ""
                val openid: String = map["openid"] ?: ""
                val nickname: String = map["name"] ?: ""
                val gender: String = map["gender"] ?: ""
                val iconUrl: String = map["iconurl"] ?: ""
                // Maps the Chinese gender text to a code, for example "女" to "2"; any other value,
                // including empty, gives "0".
                val sex = when (gender) {
                    "男" -> "1"
                    "女" -> "2"
                    else -> "0"
                }
                requestBindWechat(uid, nickname, openid, sex, iconUrl)
                // Clears the local WeChat authorization right after the bind request is sent.
                UMShareAPI.get(applicationContext).deleteOauth(this@MainGameActivity, SHARE_MEDIA.WEIXIN, null)
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                toast(getString(R.string.toast_authorization_fail))
                bindWechatFailed()
                EventTracker.tracker.trackEvent("微信登录页-失败")
            }

            override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                EventTracker.tracker.trackEvent("微信登录页-失败")
                toast(R.string.toast_authorization_cancel)
                bindWechatFailed()
            }
        })
    }

    private fun requestBindWechat(
            uid: String,
            nickname: String,
            openid: String,
            gender: String,
            iconUrl: String
    ) {
        val request = BindWechatRequest(
                uid, nickname, openid, gender, iconUrl
        )
        ApiClient.post("/fast-account/api/cashOut/bindWeChat", request, object : HttpCallback<HttpResult<AuthResponse>>() {
            public override fun onSuccess(data: HttpResult<AuthResponse>) {
                when {
                    // Code 0 tells the game the bind succeeded and loads a new banner. A non-zero
                    // code with a message shows it and tells the game it failed. A non-zero code
                    // without a message is only tracked and the game is not notified.
                    data.code == 0 -> {
                        bindWechatSuccess()
                        loadBannerAd()
                    }
                    !TextUtils.isEmpty(data.message) -> {
                        toast(data.message)
                        bindWechatFailed()
                        EventTracker.tracker.trackEvent("微信登录页-失败（" + data.message + "）")
                    }
                    else -> {
                        EventTracker.tracker.trackEvent("微信登录页-失败")
                    }
                }
            }
        }, object : ErrorConsumer<Throwable> {
            override fun accept(e: Throwable) {
                // Network or parse errors show the bind-failed toast and notify the game.
                e.printStackTrace()
                Logger.e(
                        "get accessToken fail = $e"
                )
                toast(R.string.toast_bind_wechat_fail)
                bindWechatFailed()
                EventTracker.tracker.trackEvent("微信登录页-失败（" + e.localizedMessage + "）")
            }

        })
    }

    private fun bindWechatSuccess() {
        getFragment(this, AppActivity::class.java)?.let { fragment ->
            if (fragment.isAdded) {
                Cocos2dxHelper.runOnGLThread(BindWechatSuccessRunnable(fragment))
            }
        }
    }

    private fun bindWechatFailed() {
        getFragment(this, AppActivity::class.java)?.let { fragment ->
            if (fragment.isAdded) {
                Cocos2dxHelper.runOnGLThread(BindWechatFailedRunnable(fragment))
            }
        }
    }

    private fun sendKeyboardHeight(keyboardHeight: Int) {
        getFragment(this, AppActivity::class.java)?.let { fragment ->
            if (fragment.isAdded) {
                Cocos2dxHelper.runOnGLThread(Runnable {
                    // Runs on the GL thread with the height captured when the keyboard changed.
                    fragment.sendKeyboardHeight(keyboardHeight)
                })
            }
        }
    }

    private fun replayGameMusic() {
        // Needs both the music stopped and the splash finished. While paused it only sets
        // mNeedToReplayGameMusic, which onResume consumes.
        if (!mIsGameMusicPlaying && mIsStartViewFinish) {
            if (mIsPaused) {
                mNeedToReplayGameMusic = true
                return
            }
            mNeedToReplayGameMusic = false
            // Marked as playing before posting, so the flag stays true even when the fragment is
            // missing or not added.
            mIsGameMusicPlaying = true
            getFragment(this, AppActivity::class.java)?.let { fragment ->
                if (fragment.isAdded) {
                    Cocos2dxHelper.runOnGLThread(Runnable {
                        fragment.replayGameMusic()
                    })
                }
            }
        }
    }

    private fun pauseGameMusic() {
        // A no-op when not playing. The flag is cleared even if the fragment is absent.
        if (!mIsGameMusicPlaying) return
        mIsGameMusicPlaying = false
        getFragment(this, AppActivity::class.java)?.let { fragment ->
            if (fragment.isAdded) {
                Cocos2dxHelper.runOnGLThread(Runnable {
                    fragment.pauseGameMusic()
                })
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleCocosEvent(event: CocosEvent?) {
        event?.apply {
            when (what) {
                /**游戏首页加载完成**/
                1 -> mHandler.sendEmptyMessage(MSG_LOAD_FINISH)
                /** 退出游戏 **/
                2 -> {
                    // mIsExitGame makes finishStartView finish the activity instead of hiding the
                    // splash.
                    mIsExitGame = true
                    runOnUiThread(Runnable {
                        /**游戏退出增加安装弹窗**/
                        if (!DateTimeUtils.isToday(PrefsUtils.getLong("lastShowGDTInstallTime"))) {
                            PrefsUtils.putLong("lastShowGDTInstallTime", System.currentTimeMillis())
                            GdtApkManager.showInstallDialog(object : InstallDialogListener {
                                override fun onCancel(type: GdtApkType.Type) {
                                    Log.i("GdtApkManager", "cancel type = " + type.ordinal)
                                    finish()
                                }

                                override fun onActivation(type: GdtApkType.Type) {
                                    Log.i("GdtApkManageraaa", "activation type = " + type.ordinal)
                                    finish()
                                }
                            })
                        } else {
                            finish()
                        }
                    })

                }
                /** 微信登陆 **/
                6 -> authWechat()
                /** 是否显示开屏页面 **/
                10 -> {
                    // Disables the start page only after the game has loaded; onResume re-enables
                    // it.
                    if (mGameLoaded) {
                        AppContext.instance.setCanShowStart(false)
                    }
                }
                /** 客服反馈 **/
                11 -> runOnUiThread {
                    startActivity(
                        Intent(
                            this@MainGameActivity,
                            CustomerServiceActivity::class.java
                        )
                    )
                }
                /** 下载新版本 **/
                12 -> {
                    val simpleName = UpdateApkService::class.java.simpleName


                    // Throttles downloads: a second request within 2000 ms, or while
                    // UpdateApkService is running, only shows a toast. For example, a request 1500
                    // ms after the last one is rejected.
                    if (System.currentTimeMillis() - mLastDownloadApkTime < 2000 || ServiceUtils.isServiceRunning(
                            this@MainGameActivity,
                            simpleName
                        )
                    ) {
                        toast(R.string.toast_download_new_version_apk_repeated)
                        return
                    }

                    // Needs an update config with both a download URL and a version name. The
                    // throttle time is recorded only after this check passes.
                    if (mCheckUpdateResponse?.config == null || TextUtils.isEmpty(
                            mCheckUpdateResponse?.config?.downUrl
                        ) || TextUtils.isEmpty(mCheckUpdateResponse?.config?.versionName)
                    ) {
                        return
                    }
                    mLastDownloadApkTime = System.currentTimeMillis()
                    val downloadUrl = mCheckUpdateResponse!!.config!!.downUrl
                    val versionName = mCheckUpdateResponse!!.config!!.versionName
                    runOnUiThread {
                        val intent = Intent(this@MainGameActivity, UpdateApkService::class.java)
                        intent.putExtra("downloadUrl", downloadUrl)
                        intent.putExtra("downloadFilePath", FileUtils.downloadFilePath(versionName))
                        intent.putExtra("hasNewVersionReward", true)
                        startService(intent)
                        // The reward flag is both passed to the service and persisted in SPUtils.
                        SPUtils.getInstance().put("hasNewVersionReward", true)
                        toast(R.string.toast_download_new_version_apk_repeated)
                    }
                }
                /** 取消延时上报，应用宝渠道立即上报设备信息 **/
                16 -> {
                    // Cancels the delayed first-launch report from delaySaveDeviceInfo. Only
                    // Yingyongbao reports immediately.
                    mDeviceInfoHandler.removeCallbacksAndMessages(null)
                    if (mIsYingYongBaoChannel) {
                        setDeviceInfo()
                    }
                }
                /** 退  出 **/
                17 -> runOnUiThread { SceneAdSdk.openLogoutPage(this@MainGameActivity) }
                /** 隐私政策 **/
                18 -> {
                    runOnUiThread {
                        val intent = Intent(this@MainGameActivity, CommonWebViewActivity::class.java)
                        intent.putExtra("htmlUrl", UrlConfig.urls.privacyPolicy())
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                }
                /** 用户协议 **/
                19 -> {
                    runOnUiThread {
                        val intent = Intent(this@MainGameActivity, CommonWebViewActivity::class.java)
                        intent.putExtra("htmlUrl", UrlConfig.urls.userAgreement())
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                }
                20 -> runOnUiThread {
                    onBackPressed()
                }
                21 -> {
                    // Expects data to be a JSONObject; any other type makes the cast throw. A
                    // missing key stores an empty string.
                    val isEnergyFull: String = (data as JSONObject).optString("key_is_energy_full")
                    PrefsUtils.putString("key_is_energy_full", isEnergyFull)
                }
                22 -> runOnUiThread { }
                23 -> {
                    runOnUiThread {
                        val intent = Intent(this@MainGameActivity, CommonWebViewActivity::class.java)
                        intent.putExtra("htmlUrl", UrlConfig.urls.aboutUs())
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                }
                24 -> {
                    // Expects data to be a Double; the ecpm value is uploaded with the fixed
                    // second argument 1.
                    val ecpm = data as Double
                    ApiClient.upload("/fast-account/api/watchAdVideo/upload", AdEcpmUploadRequest(ecpm, 1))
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleDownloadTaskEvent(downloadTaskEvent: DownloadTaskEvent?) {
        if (downloadTaskEvent == null) return
        when (downloadTaskEvent.what) {
            /** 开始下载应用 **/
            1 -> {
                val data: JSONObject = downloadTaskEvent.data as JSONObject
                val taskId = data.optInt("taskId")
                val packageName = data.optString("packageName")
                val appName = data.optString("appName")
                val downloadUrl = data.optString("downloadUrl")
                //存储权限
                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }
                //存储权限
                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }

                // The non-null assertion throws if DownloadHelper.get returns null. The
                // notification title is the app name followed by "下载".
                val helper: DownloadHelper = DownloadHelper.get(AppContext.instance)!!
                val notificationTitle = "${appName}下载"
                helper.startTask(taskId, packageName, appName, notificationTitle, downloadUrl)
            }
            /** 下载完成 **/
            2 -> {
                val fragment = getFragment(this, AppActivity::class.java)
                // Completion events are dropped when the game fragment is missing or not added.
                // data must be an Int task id.
                if (fragment == null || !fragment.isAdded) return
                val taskId = downloadTaskEvent.data as Int
                Cocos2dxHelper.runOnGLThread(Runnable { fragment.taskDownloadComplete(taskId) })
            }
            /** 安装完成 **/
            3 -> {
                val fragment = getFragment(this, AppActivity::class.java)
                if (fragment == null || !fragment.isAdded) return
                val taskId = downloadTaskEvent.data as Int
                Cocos2dxHelper.runOnGLThread(Runnable { fragment.taskInstallComplete(taskId) })
            }
        }
    }

    override fun onLongClick(v: View?): Boolean {
        // Only the debug label opens DMDialog. Returning true consumes every long press.
        if (v?.id == R.id.tv_debug_mode) {
            DMDialog(this, DebugModeCancelListener, DebugModeConfirmListener(v)).show()
        }
        return true
    }

    /**
     * Created on the main thread with the default looper. After dispatching a message, the
     * heartbeat codes re-post themselves: 1 every 2000 ms and 2 every 1000 ms. Any other code,
     * such as MSG_LOAD_FINISH, clears all pending messages.
     */
    private class WeakCallbackHandler(callback: Handler.Callback) : Handler() {
        private val callbackRef: WeakReference<Handler.Callback?>
        override fun handleMessage(msg: Message?) {
            if (msg == null) return
            val callback = callbackRef.get()
            // When the callback has been collected, the message is dropped and not re-posted,
            // which ends any heartbeat.
            if (callback != null) {
                callback.handleMessage(msg)
                when (msg.what) {
                    MSG_LOAD_HEARTBEAT -> sendEmptyMessageDelayed(
                        msg.what,
                        2000
                    )
                    MSG_READY_HEARTBEAT -> sendEmptyMessageDelayed(
                        msg.what,
                        1000
                    )
                    else -> removeCallbacksAndMessages(null)
                }
            }
        }

        init {
            callbackRef = WeakReference(callback)
        }
    }

    /**
     * Called by the splash view when it is done. If the game is not loaded yet, or music already
     * plays, it navigates to the game page; otherwise it replays music after 500 ms.
     * Non-Yingyongbao channels report device info here unless the game is exiting. Exiting
     * finishes the activity; otherwise the splash is hidden.
     */
    override fun finishStartView() {
        mIsStartViewFinish = true
        if (!mGameLoaded || mIsGameMusicPlaying) {
            showMainGamePage()
        } else {
            sv_main_start?.postDelayed(Runnable { replayGameMusic() }, 500)
        }
        if (!mIsExitGame && !mIsYingYongBaoChannel) {
            setDeviceInfo()
        }
        lpb_start_loading?.stop()
        if (sv_main_start != null) {
            if (mIsExitGame) {
                finish()
            } else {
                sv_main_start.visibility = View.GONE
            }
        }
    }

    /**
     * Set only by MSG_LOAD_FINISH. It gates back handling, the start-page flag in onResume and
     * CocosEvent code 10.
     */
    private var mGameLoaded: Boolean = false
    /**
     * Set only in finishStartView; replayGameMusic requires it.
     */
    private var mIsStartViewFinish: Boolean = false
    private val TIME_LOAD_GAME_TIMEOUT = 30000L
    /**
     * Differs from the heartbeat codes 1 and 2, so WeakCallbackHandler clears its queue after
     * handling this message.
     */
    private val MSG_LOAD_FINISH = 3

    override fun onAdLoaded() {
        // The splash ad has loaded, so the loading bar shown since showStartAd stops.
        lpb_start_loading?.stop()
    }

    private fun loadBannerAd() {
        // The container is shown before loading, so it takes space even if the ad fails.
        fl_bottom_banner.visibility = View.VISIBLE
        val adWorkerParams = AdWorkerParams()
        adWorkerParams.bannerContainer = fl_bottom_banner
        mBannerAdWorker = AdWorker(this@MainGameActivity, SceneAdRequest("20005"), adWorkerParams, object : SimpleAdListener() {
            override fun onAdLoaded() {
                mBannerAdWorker?.show(this@MainGameActivity)
            }

            override fun onAdShowed() {
                val bannerContainer: ViewGroup? = mBannerAdWorker?.params?.bannerContainer
                if (bannerContainer != null) {
                    // After layout, the height is capped at 55 dp and the width set to the screen
                    // width. For example, a 70 dp banner becomes 55 dp and a 40 dp banner keeps 40
                    // dp.
                    bannerContainer.post {
                        var measuredHeight = bannerContainer.measuredHeight
                        val maxHeight: Int = DisplayUtils.dp2px(55f)
                        measuredHeight = if (measuredHeight > maxHeight) maxHeight else measuredHeight
                        val layoutParams = bannerContainer.layoutParams
                        layoutParams.width = DisplayUtils.screenWidth()
                        layoutParams.height = measuredHeight
                        bannerContainer.layoutParams = layoutParams
                    }
                }
            }

            override fun onAdFailed(msg: String?) {
                // Failures are only logged; the container stays visible.
                Log.i("luckyMoney","onAdFailed " +"20005"+" msg = "+msg)
            }
        })
        mBannerAdWorker?.load()
    }

    private fun setupDebugMode() {
        // The debug label and its long-press dialog appear only in debuggable builds.
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            tv_debug_mode.visibility = View.VISIBLE
            tv_debug_mode.setOnLongClickListener(this)
        }
    }

    companion object {
        /**
         * Heartbeat codes that WeakCallbackHandler re-posts on fixed delays.
         */
        private const val MSG_LOAD_HEARTBEAT = 1
        private const val MSG_READY_HEARTBEAT = 2
    }
}

/**
 * Passed to Cocos2dxHelper.runOnGLThread so the fragment call runs on the GL thread. It holds a
 * strong reference to the fragment until it runs, and the four runnables below work the same way.
 */
private class BackPressedRunnable(private val fragment: AppActivity) : Runnable {
    override fun run() {
        fragment.onBackPressed()
    }
}

private class IdiomAnswerRunnable(private val fragment: AppActivity) : Runnable {
    override fun run() {
        fragment.backFromIdiomAnswer()
    }
}

private class NewVersionTipsRunnable(private val fragment: AppActivity) : Runnable {
    override fun run() {
        fragment.showNewVersionTips()
    }
}

private class BindWechatSuccessRunnable(private val fragment: AppActivity) : Runnable {
    override fun run() {
        fragment.bindWechatSuccess()
    }
}

private class BindWechatFailedRunnable(private val fragment: AppActivity) : Runnable {
    override fun run() {
        fragment.bindWechatFailed()
    }
}

private object DebugModeCancelListener : View.OnClickListener {
    /**
     * The cancel action does nothing here.
     */
    override fun onClick(view: View?) {}
}

private class DebugModeConfirmListener(private val debugView: View) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Hides the debug label until the next game load calls setupDebugMode again.
        debugView.visibility = View.GONE
    }
}
