package com.tornetra.animal_elimination.ui.dialog

import android.app.Activity
import android.view.View
import com.tornetra.animal_elimination.R

/**
 * 是否隐藏调试模式标签
 */
class DMDialog(activity: Activity, cancelListener: View.OnClickListener, confirmListener: View.OnClickListener) :
    TwoButtonDialog(activity, R.string.dm_dialog_message, R.string.dialog_cancel, R.string.dm_dialog_hide,
        cancelListener, confirmListener, true)
