/*
 * Builds and shows the daily sign-in dialog from a SigninModel loaded by SigninLoader, and
 * separately asks the server whether today's sign-in is still open. showDialog hands the new
 * SigninDialog to the caller first, then fills its title, button, tag, streak text and progress,
 * fitting each text with measureTextSize and keeping defaults when the fitted size is not
 * positive. The model's ad fields decide whether a rewarded video request is started or a click
 * listener is set on the button. checkSignIn runs a network task through ThreadUtils and reduces
 * the reply to one boolean.
 */
package com.tt.luckycat.game

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRequestNetworkCallback
import org.json.JSONObject

object SigninManager {

    @JvmStatic
    fun showDialog(context: Context, callback: IGoRewardCallback) {
        // Load failures go straight to the caller's onFail, and no dialog is created then.
        SigninLoader.load(object : SigninModelCallback {
            override fun onSuccess(model: SigninModel) {
                val dialog = SigninDialog(context)
                // A rewardNo of 0 logs the sign-in task as done before anything is displayed.
                if (model.rewardNo == 0) {
                    LuckyCatToBConfigManager.getInstance().onAppLogEvent("do_task_done", JSONObject().also {
                        it.put("task_name", "sign_in")
                        it.put("source", "client")
                    })
                }
                // The caller gets the dialog before the model and views are set and before show is
                // called.
                callback.onSuccess(null, dialog)
                dialog.model = model

                // 头部标题的设置
                val titleText = if (!model.displayTitleFirst.isNullOrEmpty() && !model.displayTitleSecond.isNullOrEmpty()) {
                    val spannableString = SpannableString(model.displayTitleFirst + " " + model.displayTitleSecond)
                    val colorSpan = ForegroundColorSpan(Color.parseColor("#FF4242"))
                    // The red span starts at the first part's length, so it covers the joining
                    // space and the second part: "ab" and "cd" give "ab cd" with indices 2 to 5
                    // coloured.
                    spannableString.setSpan(colorSpan, model.displayTitleFirst.length, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableString
                } else if (!model.displayTitleFirst.isNullOrEmpty()) {
                    model.displayTitleFirst
                } else {
                    "恭喜发财"
                }
                // A missing title view gives 0 as the starting size for measuring.
                val size = dialog.titleView?.textSize?.toInt() ?: 0
                val fitTextSize = dialog.measureTextSize(size, titleText.toString(), DisplayUtils.dip2px(dialog.context, 260f).toInt(), DisplayUtils.dip2px(16f))
                // A non-positive fit drops the built title and shows the fixed fallback at the
                // view's current size.
                if (fitTextSize > 0) {
                    dialog.titleView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextSize.toFloat())
                    dialog.titleView?.text = titleText
                } else {
                    dialog.titleView?.text = "恭喜发财"
                }

                // 按钮类型和按钮面文案的处理
                var showAd = true
                // All four ad conditions must hold: flag set, task key non-empty, adRit non-zero
                // and adAmount above 0. If any one fails, the plain button is used.
                if (model.showAd && model.adTaskKey.isNotEmpty() && model.adRit != 0 && model.adAmount > 0) {
                    showAd = true
                } else {
                    showAd = false
                }
                var btnText = "好的"
                if (showAd) {
                    // 展示视频广告
                    btnText = "看视频再领最高666金币"
                    val data = JSONObject().also {
                        it.put("task_name", "sign_in")
                    }
                    LuckyCatToBConfigManager.getInstance().onAppLogEvent("inspire_ad_again_show", data)
                    // 请求激励视频
                    LuckyCatToBConfigManager.getInstance().startExcitingVideoAdV2(dialog.ownerActivity, "${model.adRit}", JSONObject(), SigninDialog.AdRewardCallback())
                } else {
                    // 展示好的
                    dialog.btnView?.setOnClickListener(SigninDialog.SigninClickListener(dialog))
                }
                dialog.btnView?.text = btnText

                // 按钮上展示文案的处理，不为空就替换原文案
                if (!model.displayBtn.isNullOrEmpty()) {
                    val btnTextSize = dialog.btnView?.textSize?.toInt() ?: 0
                    val fitBtnTextSize = dialog.measureTextSize(btnTextSize, model.displayBtn, DisplayUtils.dip2px(dialog.context, 240f).toInt(), DisplayUtils.dip2px(12f))
                    // When displayBtn does not fit, the button keeps btnText and its current size.
                    if (fitBtnTextSize > 0) {
                        dialog.btnView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitBtnTextSize.toFloat())
                        dialog.btnView?.text = model.displayBtn
                    }
                }

                // 标签文案的处理，不为空就设置文案并显示
                if (!model.displayTag.isNullOrEmpty()) {
                    val tabTextSize = dialog.tagView?.textSize?.toInt() ?: 0
                    val fitBtnTextSize = dialog.measureTextSize(tabTextSize, model.displayTag, DisplayUtils.dip2px(dialog.context, 100f).toInt(), DisplayUtils.dip2px(8f))
                    // The tag keeps its layout visibility unless its text fits.
                    if (fitBtnTextSize > 0) {
                        dialog.tagView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitBtnTextSize.toFloat())
                        dialog.tagView?.text = model.displayTag
                        dialog.tagView?.visibility = View.VISIBLE
                    }
                }

                // 当前连续签到的提示
                dialog.dayView?.text = "已连续签到${model.today}天"

                // 设置签到进度
                dialog.progressView?.showDays(model.dayList, model.today - 1)

                dialog.show()
            }

            override fun onFail(code: Int, msg: String?) {
                callback.onFail(code, msg)
            }
        })
    }

    @JvmStatic
    fun checkSignIn(callback: (Boolean) -> Unit) {
        ThreadUtils.execute(NetworkTask(object : IRequestNetworkCallback {
            override fun onSuccess(data: JSONObject) {
                // The whole reply is dispatched to account listeners before the flag is read.
                AccountEventDispatcher.getInstance().dispatch(data)
                // A missing key counts as not yet signed in.
                val isSignIn = data.optBoolean("is_sign_in_completed", false) // true 已签到
                // The callback gets true only when the sign-in is still open.
                callback(!isSignIn)
            }

            override fun onFailed(errorCode: Int, errMsg: String) {
                // A failed request reports false, the same as an already completed sign-in.
                callback(false)
            }
        }))
    }
}
