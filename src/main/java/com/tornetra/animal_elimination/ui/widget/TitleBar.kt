package com.tornetra.animal_elimination.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.tornetra.animal_elimination.R

/**
 * 标题栏：返回按钮和标题（android:text）
 */
class TitleBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var onBackClickListener: OnBackClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true)
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        findViewById<TextView>(R.id.tv_title_bar_title).text = a.getText(0)
        a.recycle()
        findViewById<TextView>(R.id.tv_title_bar_back).setOnClickListener { onBackClickListener?.onBackClick() }
    }

    fun setOnBackClickListener(listener: OnBackClickListener) {
        onBackClickListener = listener
    }

    interface OnBackClickListener {
        fun onBackClick()
    }
}
