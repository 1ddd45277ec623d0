package com.tornetra.animal_elimination.ui.dialog

import android.app.Activity
import android.view.View
import com.tornetra.animal_elimination.R

/**
 * 隐私授权弹窗：不同意只回调（弹窗不关闭），同意关闭弹窗并回调
 */
class PrivacyAgreementDialog(activity: Activity, disagreeListener: View.OnClickListener, agreeListener: View.OnClickListener) :
    TwoButtonDialog(activity, R.string.privacy_agreement_content, R.string.privacy_disagree, R.string.privacy_agree,
        disagreeListener, agreeListener, false)
