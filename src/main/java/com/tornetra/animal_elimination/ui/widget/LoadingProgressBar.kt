/*
 * Shows simulated progress over a fixed two-second countdown rather than real loading progress.
 * start plays the tips animation and the timer. Each 100 ms tick advances the ProgressBar and
 * slides the indicator image along the track by changing its start margin. onFinish fills the bar
 * and re-anchors the indicator to the right spacer. stop hides the whole widget and halts both the
 * animation and the timer.
 */
package com.tornetra.animal_elimination.ui.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.utils.DensityUtils

/**
 * 加载进度动画
 */
class LoadingProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var mProgressBar: ProgressBar? = null
    private var ivIndicator: ImageView? = null
    /**
     * Width in px that the indicator travels across, set in init; it stays zero until init runs.
     */
    private var mTotalMargin = 0

    private var ivLoadingTips: ImageView? = null
    private var mAnimationDrawable: AnimationDrawable? = null

    private val MILLIS_IN_FUTURE = 2000L
    private val COUNT_DOWN_INTERVAL = 100L
    private val mCountDownTimer = object : CountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL) {
        override fun onTick(millisUntilFinished: Long) {
            // 倒计时中显示的时间
            val p = millisUntilFinished.toFloat() / MILLIS_IN_FUTURE
            // p is the fraction of time still remaining, falling from 1 to 0; with 1500 ms left, p
            // = 0.75 and progress becomes 25.
            val value = (100 - p * 100.0).toInt()
            mProgressBar?.progress = value

            val indicatorSize = DensityUtils.dpToPx(17F)
            // The indicator's own 17 dp width is subtracted so its trailing edge follows the
            // filled part. With p = 0.75, the margin is 212 × 0.25 − 17 = 36 dp worth of px; early
            // ticks go negative and are clamped to 0.
            var margin = (mTotalMargin * (1.0 - p)).toInt() - indicatorSize
            if (margin < 0) {
                margin = 0
            }
            val layoutParams = ivIndicator?.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.marginStart = margin
            // Reassigning layoutParams requests a new layout, so the margin change actually moves
            // the view.
            ivIndicator?.layoutParams = layoutParams
        }

        // At the end the indicator is re-anchored to the right spacer. UNSET clears the left
        // constraint so the two anchors do not compete.
        override fun onFinish() {
            // The last onTick fires with some time still left, so progress is set to 100 here
            // explicitly.
            mProgressBar?.progress = 100
            val layoutParams = ivIndicator?.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.rightToRight = R.id.space_progress_right
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET
            ivIndicator?.layoutParams = layoutParams
        }
    }

    init {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_loading_progress, this, true)
        mProgressBar = findViewById(R.id.pb_progress)
        ivIndicator = findViewById(R.id.iv_loading_progress_indicator)
        ivLoadingTips = findViewById(R.id.iv_loading_tips)


        // 设置到 0.05 时不显示为 0 有个明显的进度线
        mProgressBar?.progress = 5
        // 进度条的最大宽度
        mTotalMargin = DensityUtils.dpToPx(212F)

        // The starting anchor is the bar's left edge with zero margin; this is the anchor the
        // ticks move along, which onFinish later swaps for the right spacer.
        val layoutParams = ivIndicator?.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.leftToLeft = R.id.pb_progress
        layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET
        layoutParams.marginStart = 0
        ivIndicator?.layoutParams = layoutParams
    }

    fun start() {
        val drawable = ivLoadingTips?.drawable
        // Only an AnimationDrawable can be started; with any other drawable the tips image stays
        // still and mAnimationDrawable is left untouched.
        if (drawable != null && drawable is AnimationDrawable) {
            mAnimationDrawable = drawable
            mAnimationDrawable?.start()
        }

        mCountDownTimer.start()
    }

    fun stop() {
        // If stop is called before start, it only hides the view, since mAnimationDrawable is
        // still null and cancelling an idle timer does nothing.
        visibility = View.GONE
        mAnimationDrawable?.stop()
        mCountDownTimer.cancel()
    }
}
