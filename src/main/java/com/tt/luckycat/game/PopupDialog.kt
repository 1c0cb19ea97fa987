/*
 * The constructor either reports why no popup will show or builds the whole Dialog in code and
 * leaves it unshown in dialog for the caller. Both buttons go through one listener, the caller's
 * or an OpenRedPacketListener, and both dismiss the popup. Showing reports the show, and
 * dismissing calls the listener's onDismiss. OpenRedPacketListener asks for the packet through
 * RedPopupDoneReporter, toasts a failure and starts the done dialog on success.
 */
package com.tt.luckycat.game

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback
import com.bytedance.ug.sdk.luckycat.api.redpacket.Reason
import com.bytedance.ug.sdk.luckycat.impl.red.view.RedPacketDoneDialogActivity

/**
 * The red packet popup on [activity]: tag, title, amount with its unit, an open and a close
 * button. [dialog] is null when the model does not ask to pop (reported as DONE_BEFORE) or the
 * activity is finishing. Without a [listener], opening runs the red packet chain: the done request,
 * then the done dialog with its result, and the popup message is marked read.
 */
class PopupDialog(
    activity: Activity,
    model: RedPopupModel,
    listener: RedPopupListener?
) {
    @JvmField
    var dialog: Dialog? = null

    init {
        // Of the two cases that build nothing, only this one is reported; a finishing activity
        // silently leaves dialog null.
        if (!model.pop) {
            RedPacketReporter.reportRedPacketNotShow(Reason.DONE_BEFORE)
        } else if (!activity.isFinishing) {
            val popupListener = listener ?: OpenRedPacketListener(model)
            val popup = Dialog(activity)
            // Padding is 24dp turned into pixels on every side; e.g. density 3.0 gives 72px.
            val density = activity.resources.displayMetrics.density
            val padding = (24 * density).toInt()
            val layout = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setPadding(padding, padding, padding, padding)
                setBackgroundColor(Color.rgb(0xE8, 0x4B, 0x3C))
            }
            // An empty tag adds no line, so the title becomes the top line.
            if (model.displayTag.isNotEmpty()) {
                layout.addView(textView(activity, model.displayTag, 12f))
            }
            layout.addView(textView(activity, model.displayTitle, 18f))
            // The amount and the unit are joined with no space between them.
            layout.addView(textView(activity, "${model.amount}${model.displayUnit}", 36f))
            layout.addView(Button(activity).apply {
                text = "开"
                setOnClickListener {
                    val config = LuckyCatToBConfigManager.getInstance()
                    // A packet that needs login is opened once the user has logged in.
                    if (model.needLogin && !config.isLogin()) {
                        // Login runs on this activity with two empty arguments; onOkClick runs
                        // only from loginSuccess, so a failed login opens nothing.
                        config.login(activity, "", "", object : ILoginCallback {
                            override fun loginSuccess() = popupListener.onOkClick(activity)

                            override fun loginFailed(errCode: Int, errMsg: String?) {
                            }
                        })
                    } else {
                        popupListener.onOkClick(activity)
                    }
                    // The popup is dismissed in both branches without waiting for login or the
                    // server.
                    popup.dismiss()
                }
            })
            layout.addView(Button(activity).apply {
                text = "关闭"
                setOnClickListener {
                    // The listener hears the close first, then the popup is dismissed, so
                    // onCloseClick comes before onDismiss.
                    popupListener.onCloseClick()
                    popup.dismiss()
                }
            })
            popup.setContentView(layout)
            // Reported from the show listener, so it counts only a popup that really appeared.
            popup.setOnShowListener { RedPacketReporter.reportRedPacketShow(true) }
            // Every way of closing, a button, back or a touch outside, ends here in onDismiss.
            popup.setOnDismissListener { popupListener.onDismiss() }
            // Set last, so a caller sees either null or a fully built dialog.
            dialog = popup
        }
    }

    /**
     * White centered text at the given sp size, one for each line on the red background.
     */
    private fun textView(activity: Activity, value: String, sizeSp: Float) = TextView(activity).apply {
        text = value
        textSize = sizeSp
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }

    /**
     * Opening the red packet: asks the server for it and shows the done dialog with the result; a
     * server error is toasted instead.
     */
    private class OpenRedPacketListener(private val model: RedPopupModel) : RedPopupListener {

        override fun onOkClick(activity: Activity) {
            // The application context outlives the activity; it is used for the toasts, which may
            // come after the activity is gone.
            val context = activity.applicationContext
            RedPopupDoneReporter.reportRedPopupDone(object : ResultCallback {
                override fun onResult(result: RewardResult) {
                    // A non-zero errNo is a refusal from the server: its errTips is toasted and no
                    // done dialog starts.
                    if (result.errNo != 0) {
                        Toast.makeText(context, result.errTips, Toast.LENGTH_SHORT).show()
                        return
                    }
                    // If the activity finished while waiting, the done dialog is started from the
                    // application context instead.
                    RedPacketDoneDialogActivity.start(if (activity.isFinishing) context else activity, result, null)
                }

                override fun onFail() {
                    // onFail toasts a fixed message, since it has no server text to show.
                    Toast.makeText(context, "领取失败，请稍后再试", Toast.LENGTH_SHORT).show()
                }
            })
            // Marked read as soon as the request is sent, without waiting for its result.
            RedPopupApi.markMessageRead(model.dialogKey)
        }

        /**
         * Closing the default popup does nothing more than the dismiss it already gets.
         */
        override fun onCloseClick() {
        }

        override fun onDismiss() {
        }
    }
}
