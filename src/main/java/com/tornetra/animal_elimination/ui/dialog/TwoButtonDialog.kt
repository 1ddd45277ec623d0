package com.tornetra.animal_elimination.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.tornetra.animal_elimination.R

/**
 * 一段文字和两个按钮的对话框；dismissOnCancel 为 false 时点取消按钮对话框不关闭
 */
open class TwoButtonDialog(
    activity: Activity,
    private val messageId: Int,
    private val cancelTextId: Int,
    private val confirmTextId: Int,
    private val cancelListener: View.OnClickListener,
    private val confirmListener: View.OnClickListener,
    private val dismissOnCancel: Boolean
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_two_buttons)
        setCancelable(false)
        findViewById<TextView>(R.id.tv_dialog_message).setText(messageId)
        findViewById<Button>(R.id.btn_dialog_cancel).apply { setText(cancelTextId) }.setOnClickListener {
            if (dismissOnCancel) dismiss()
            cancelListener.onClick(it)
        }
        findViewById<Button>(R.id.btn_dialog_confirm).apply { setText(confirmTextId) }.setOnClickListener {
            dismiss()
            confirmListener.onClick(it)
        }
    }
}
