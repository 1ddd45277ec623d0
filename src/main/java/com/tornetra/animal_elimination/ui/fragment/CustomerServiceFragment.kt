/*
 * Collects a problem description and a contact detail from two text fields and posts them to the
 * feedback endpoint through ApiClient. The commit button runs commitFeedback, which checks the
 * description first and then the contact, showing a toast and stopping at the first one that is
 * empty. After a successful post it reuses onBackClick, the same routine the title bar's back
 * button triggers, to hide the keyboard and leave the screen.
 */
package com.tornetra.animal_elimination.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.blankj.utilcode.util.KeyboardUtils
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.http.ApiClient
import com.tornetra.animal_elimination.http.HttpCallback
import com.tornetra.animal_elimination.http.bean.FeedbackRequest
import com.tornetra.animal_elimination.http.bean.HttpResult
import com.tornetra.animal_elimination.ui.widget.StrokeTextView
import com.tornetra.animal_elimination.ui.widget.TitleBar
import com.tornetra.animal_elimination.utils.ToastHelper

/*
【联系客服】
 */

class CustomerServiceFragment : Fragment(), TitleBar.OnBackClickListener {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_customer_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment registers itself as the title bar's back listener, so that back button runs
        // onBackClick.
        view.findViewById<TitleBar>(R.id.tb_title).setOnBackClickListener(this)

        view.findViewById<StrokeTextView>(R.id.tv_commit).setOnClickListener {
            commitFeedback()
        }
    }

    override fun onBackClick() {
        KeyboardUtils.hideSoftInput(requireActivity())
        // popBackStack returns false when there is no entry to pop, so the host activity is
        // finished instead of leaving a screen with nowhere to go back to.
        if (!findNavController().popBackStack()) {
            requireActivity().finish()
        }
    }

    private fun commitFeedback() {
        // TextUtils.isEmpty treats null the same as "", so a missing field or missing text fails
        // this check just like a blank one.
        val content = view!!.findViewById<EditText>(R.id.et_content)?.text?.toString()
        if (TextUtils.isEmpty(content)) {
            ToastHelper.makeText(activity, "请先填写您的问题", Toast.LENGTH_SHORT).show()
            return
        }
        val contactInfo = view!!.findViewById<EditText>(R.id.et_contact)?.text?.toString()
        if (TextUtils.isEmpty(contactInfo)) {
            ToastHelper.makeText(activity, "请填写您的联系方式", Toast.LENGTH_SHORT).show()
            return
        }
        // Only onSuccess is overridden, so the fields keep their text and the screen stays open
        // unless the post succeeds.
        ApiClient
            .post("/callshow-account/api/user/feedback",
                FeedbackRequest(content, contactInfo),
                object : HttpCallback<HttpResult<*>>() {
                    override fun onSuccess(data: HttpResult<*>) {
                        ToastHelper.makeText(activity, "提交成功，谢谢您的反馈", Toast.LENGTH_SHORT).show()
                        // Reuses the back path so the keyboard is hidden and the stack popped the
                        // same way, unless the user has already left the screen.
                        if (isAdded) onBackClick()
                    }
                })
    }
}
