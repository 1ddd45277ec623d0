/*
 * Hosts one splash-screen ad and decides when to tell the host to close the splash. showStartAd
 * stores the activity and builds an AdWorker that renders into the container; when the ad loads it
 * is shown at once, and when it appears the ECPM and tracking events are sent. When the ad closes
 * or its video finishes, the splash closes right away if the host has marked it visible; otherwise
 * pendingFinish is set and the close waits for setVisibleState(true). Ad failure and a 30 s
 * timeout both go through scheduleFinish, which closes after 100 ms, but only while visible. Every
 * timer runs on one Handler that is cleared whenever a new one is scheduled and when the view is
 * detached.
 */
package com.tornetra.animal_elimination.ui.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.xmiles.sceneadsdk.adcore.ad.listener.SimpleAdListener
import com.xmiles.sceneadsdk.adcore.core.AdWorker
import com.xmiles.sceneadsdk.adcore.core.AdWorkerParams
import com.xmiles.sceneadsdk.adcore.core.SceneAdSdk
import com.xmiles.sceneadsdk.base.common.ad.SceneAdRequest
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.common.EventTracker
import com.tornetra.animal_elimination.http.ApiClient
import com.tornetra.animal_elimination.http.bean.UploadEcpmRequest
import com.tornetra.animal_elimination.utils.DebugLog

/*
启动页
 */

class StartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set by showStartAd; finishIfReady does nothing while this is null, so the splash can only
     * close after showStartAd has been called.
     */
    private var activity: Activity? = null
    private var bottomTips: ImageView? = null
    private var bottomImage: ImageView? = null
    private var bottomAnimation: AnimationDrawable? = null
    private var adContainer: FrameLayout? = null
    private var adWorker: AdWorker? = null
    private var adClicked = false
    private var started = false
    /**
     * Foreground state pushed in by the host; it decides whether the end of an ad closes the
     * splash now or only marks the close as pending.
     */
    private var visible = false
    private var paused = false
    /**
     * Set when the ad ends while the splash is not visible; only finishIfReady clears it, and only
     * when it actually closes the splash.
     */
    private var pendingFinish = false
    private var adLoaded = false
    /**
     * True once the ad has closed, finished its video or failed. setVisibleState relies on it to
     * close the splash on return to the foreground, and scheduleFinish resets it when it takes
     * over the close.
     */
    private var adFinished = false

    private var firstLoad = false

    /**
     * The 30 s timeout is armed in requestAd and removed in onAdShowed, so it only closes the
     * splash when no ad ever appears.
     */
    private val timeoutMillis = 30 * 1000L
    private val closeDelayMillis = 100L
    /**
     * Handler() attaches to the looper of the thread that constructs the view, so every delayed
     * close runs on that thread.
     */
    private val handler = Handler()
    private var finishCallback: StartViewCallback? = null

    /**
     * Releases the ad worker, drops the pending timeout or delayed close and stops the bottom
     * animation once the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Passing null removes every pending runnable, both the timeout and the delayed close, so
        // no close can fire after the view is detached.
        handler.removeCallbacksAndMessages(null)
        adWorker?.destroy()
        bottomAnimation?.run {
            if (isRunning) {
                stop()
            }
        }
    }

    init {
        initViews()
    }

    /*
        初始化view
     */
    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_start, this, true)
        adContainer = findViewById(R.id.fl_ad_container)
        bottomImage = findViewById(R.id.iv_start_bottom)
        bottomTips = findViewById(R.id.iv_bottom_tips)
        val drawable = bottomImage?.drawable
        if (drawable != null && drawable is AnimationDrawable) {
            bottomAnimation = drawable
            // The bottom animation starts as soon as the view is inflated and keeps running until
            // the view is detached.
            bottomAnimation?.start()
        }
    }

    /*
        展示广告
     */
    fun showStartAd(activity: Activity) {
        this.activity = activity
        requestAd(activity)
        SceneAdSdk.preLoadAd()
    }

    /*
        设置结束启动页的回调
     */
    fun setFinishStartViewCallback(callback: StartViewCallback) {
        this.finishCallback = callback
    }

    /*
        设置启动页前后台状态
        处于前台且广告已结束时，尝试关闭启动页
     */
    fun setVisibleState(isVisible: Boolean) {
        this.visible = isVisible
        if (visible && adFinished) {
            finishIfReady()
        }
    }

    /*
        设置是否首次进入
     */
    fun setFirstInto(isFirstLoad: Boolean) {
        this.firstLoad = isFirstLoad
    }

    /*
        清除暂停标记
     */
    fun resume() {
        paused = false
    }

    /*
        标记暂停，并尝试关闭启动页
     */
    fun pause() {
        // On the first pause while visible, tryFinishOnShow only sets started; any later pause
        // while visible tries to close. A pause while the view is hidden changes nothing except
        // the paused flag.
        if (visibility == View.VISIBLE) {
            tryFinishOnShow()
        }
        this.paused = true
    }

    /*
        判断是否需要因为后台状态，延迟关闭启动页
     */
    fun isFinishPending() = pendingFinish

    private fun requestAd(activity: Activity) {
        // Returning here also skips arming the timeout, so a hidden splash gets neither an ad nor
        // a timed close.
        if (visibility != View.VISIBLE) {
            // 启动页隐藏不再展示广告
            DebugLog.log("*** 启动页已隐藏，无法展示广告")
            return
        }
        // Clearing the handler first means a repeated request restarts the 30 s countdown instead
        // of adding a second one.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            scheduleFinish()
        }, timeoutMillis)

        // Removes the views of any previous ad before the new worker renders into the same
        // container.
        adContainer?.removeAllViews()
        val positionId = getStartAdPosition()

        adWorker =
            AdWorker(activity, SceneAdRequest(positionId), AdWorkerParams().apply {
                this.setBannerContainer(adContainer)
            }, object : SimpleAdListener() {
                override fun onAdLoaded() {
                    DebugLog.log("*** onAdLoaded")
                    adLoaded = true
                    finishCallback?.onAdLoaded()
                    // The ad is shown straight from the load callback, using the activity passed
                    // to requestAd, and the host's onAdLoaded runs before the show.
                    adWorker?.show(activity)
                    bottomTips?.visibility = View.GONE
                }

                override fun onAdFailed(msg: String) {
                    DebugLog.log("*** onAdFailed = $msg")
                    // adFinished is set before scheduleFinish. If the splash is hidden,
                    // scheduleFinish does nothing and a later setVisibleState(true) closes it; if
                    // visible, the flag is reset and the splash closes after 100 ms.
                    adFinished = true
                    scheduleFinish()
                    EventTracker.trackAdStatus(
                        1,
                        "启动页",
                        positionId,
                        0
                    )
                }

                override fun onAdClicked() {
                    DebugLog.log("*** onAdClicked")
                    adClicked = true
                    EventTracker.trackAdClick(
                        "启动页开屏广告",
                        "",
                        5,
                        positionId,
                        1
                    )
                }

                override fun onAdShowed() {
                    DebugLog.log("*** onAdShowed")
                    adLoaded = true
                    // Cancels the 30 s timeout now that the ad is on screen; from here on, only ad
                    // close, video finish or pause can end the splash.
                    handler.removeCallbacksAndMessages(null)
                    adWorker?.adInfo?.let {
                        val ecpm = it.ecpm
                        // ECPM is reported only when it is positive, through postSilently, which
                        // takes no callback.
                        if (ecpm > 0) {
                            ApiClient
                                .postSilently(
                                    "/callshow-account/api/user/openScreenECPM",
                                    UploadEcpmRequest(ecpm)
                                )
                        }
                    }
                    EventTracker.trackOpenScreen("开屏")
                    EventTracker.trackAdShow(
                        "启动页开屏广告",
                        "",
                        5,
                        positionId,
                        1
                    )
                    EventTracker.trackAdStatus(
                        1,
                        "启动页",
                        positionId,
                        1
                    )
                }

                override fun onAdClosed() {
                    DebugLog.log("*** onAdClosed")
                    // onAdClosed and onVideoFinish share the same rule, so whichever of them
                    // arrives first ends the ad.
                    adFinished = true
                    if (visible) {
                        finishIfReady()
                    } else {
                        pendingFinish = true
                    }
                }

                override fun onVideoFinish() {
                    DebugLog.log("*** onVideoFinish")
                    adFinished = true
                    if (visible) {
                        finishIfReady()
                    } else {
                        pendingFinish = true
                    }
                }
            })
        adWorker?.load()
    }

    /*
        尝试关闭启动页的标志变量更新方法
     */
    private fun tryFinishOnShow() {
        if (started) {
            finishIfReady()
        } else {
            started = true
        }
    }

    /*
        尝试重置启动页是否需要关闭的准备状态，并延迟进行关闭
     */
    private fun scheduleFinish() {
        // While hidden nothing is scheduled and adFinished is kept for setVisibleState. While
        // visible, adFinished is reset so that a later setVisibleState(true) does not trigger a
        // second close, and any pending timeout is replaced by the 100 ms close.
        if (visible) {
            adFinished = false
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                finishIfReady()
            }, closeDelayMillis)
        }
    }

    /*
        展示广告后关闭启动页
     */
    private fun finishIfReady() {
        val current = activity
        // The close goes ahead only for a live activity and a visible view; otherwise nothing
        // changes, and pendingFinish keeps whatever value it had.
        if (current != null && current.isDestroyed.not() && current.isFinishing.not()
            && visibility == View.VISIBLE
        ) {
            pendingFinish = false
            finishCallback?.finishStartView()
            bottomTips?.visibility = View.GONE
        }
    }

    /*
        获取广告位
     */
    private fun getStartAdPosition(): String {
        // The ad position is a fixed string passed both to SceneAdRequest and to every tracking
        // call in requestAd.
        return "20004"
    }

    /*
        关闭启动页的接口
     */
    interface StartViewCallback {
        /* 广告加载完成 */
        fun onAdLoaded()

        /*
            关闭启动页
         */
        fun finishStartView()
    }
}
