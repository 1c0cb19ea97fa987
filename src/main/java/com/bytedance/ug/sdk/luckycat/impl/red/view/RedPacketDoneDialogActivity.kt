/*
 * A completion dialog for the newbie red packet that reuses CommonDoneDialogActivity and changes
 * two things. Its ad re-show/re-click reports are tagged with task_name newbie_redpack. When the
 * reward's extra data carries withdraw info, it turns the button into a withdraw action. A static
 * listener set by start() is told when the activity is created and is then dropped.
 */
package com.bytedance.ug.sdk.luckycat.impl.red.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.widget.TextView
import com.bytedance.ug.sdk.luckycat.api.view.IViewExposedListener
import com.bytedance.ug.sdk.luckycat.impl.common_done_dialog.CommonDoneDialogActivity
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.tt.luckycat.game.DisplayUtils
import com.tt.luckycat.game.RewardResult
import com.tt.luckycat.game.TextSizeUtils
import com.tt.luckycat.game.WithdrawManager
import org.json.JSONObject

class RedPacketDoneDialogActivity : CommonDoneDialogActivity() {

    override fun reportInspireAdAgainShow() {
        LuckyCatToBConfigManager.getInstance().onAppLogEvent("inspire_ad_again_show", JSONObject().apply {
            put("task_name", "newbie_redpack")
        })
    }

    override fun reportInspireAdAgainClick() {
        LuckyCatToBConfigManager.getInstance().onAppLogEvent("inspire_ad_again_click", JSONObject().apply {
            put("task_name", "newbie_redpack")
        })
    }

    companion object {

        /**
         * Static, so only the most recent start() caller is notified; onCreate consumes it and
         * clears it, so each listener fires at most once.
         */
        private var exposedListener: IViewExposedListener? = null

        /**
         * Stores the listener before starting the activity so that onCreate can find it; NEW_TASK
         * allows starting from a non-Activity context.
         */
        fun start(context: Context, model: RewardResult, listener: IViewExposedListener?) {
            val intent = Intent(context, RedPacketDoneDialogActivity::class.java).apply {
                putExtra("model", model)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            setExposedListener(listener)
            context.startActivity(intent)
        }

        fun setExposedListener(exposedListener: IViewExposedListener?) {
            this.exposedListener = exposedListener
        }

        private fun getExposedListener(): IViewExposedListener? {
            return this.exposedListener
        }

        const val TAG = "RedPacketDoneDialogActivity"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the listener sees the activity before the base class
        // builds its views.
        exposedListener?.onExpose(this)
        exposedListener = null
        super.onCreate(savedInstanceState)
    }

    /**
     * Needs display_btn and task_key non-empty and a take_cash object; otherwise it falls back to
     * the base binding. For example,
     * {"withdraw":{"display_btn":"X"},"take_cash":{"task_key":"k","cash_amount":50}} takes the
     * withdraw path, and extraData that is not valid JSON throws from the JSONObject constructor.
     */
    override fun bindModel(view: TextView?, model: RewardResult) {
        val json = JSONObject(model.extraData)
        // optString yields an empty string when a key is absent, and isNullOrEmpty below rejects
        // that just like a missing object.
        val displayBtn: String? = json.optJSONObject("withdraw")?.optString("display_btn")
        val taskKey: String? = json.optJSONObject("take_cash")?.optString("task_key")
        // Null only when take_cash is missing; a missing cash_amount gives 0, which still passes
        // the >= 0 check.
        val cashAmount: Int? = json.optJSONObject("take_cash")?.optInt("cash_amount")
        if (!displayBtn.isNullOrEmpty() && !taskKey.isNullOrEmpty() && cashAmount != null && cashAmount >= 0) {
            // Fits the label into a 240dp width starting from the view's current size with a 12dp
            // floor; a non-positive result means it does not fit.
            val suitSize: Int = TextSizeUtils.getSuitableTextSize(
                view?.textSize?.toInt() ?: 0, displayBtn,
                DisplayUtils.dpToPx(this, 240f).toInt(),
                DisplayUtils.systemDpToPx(12f)
            )
            // When the label fits, it is shown at the computed pixel size; otherwise a fixed label
            // is shown at the unchanged size.
            if (suitSize > 0) {
                view?.setTextSize(TypedValue.COMPLEX_UNIT_PX, suitSize.toFloat())
                view?.text = displayBtn
            } else {
                view?.text = "立即提现"
            }
            LuckyCatToBConfigManager.getInstance().onAppLogEvent("withdraw_new_redpack_show", JSONObject().apply {
                put("path", "app")
            })
            view?.setOnClickListener {
                LuckyCatToBConfigManager.getInstance().onAppLogEvent("withdraw_new_redpack_click", JSONObject().apply {
                    put("path", "app")
                })

                // Each withdraw step records its name in action and closes the dialog, so the
                // first step reported ends this screen.
                val listener = object :
                    WithdrawManager.WithdrawListener {
                    override fun onStep(step: WithdrawManager.WithdrawStep) {
                        action = step.name
                        finish()
                    }
                }
                // Log in first when needed, the withdrawal then continues in the login callback
                if (!LuckyCatToBConfigManager.getInstance().isLogin()) {
                    // Uses WithdrawLoginCallback with the same amount, key and listener, so both
                    // the logged-out and the logged-in paths reach the same listener.
                    LuckyCatToBConfigManager.getInstance().login(
                        this, "", "",
                        WithdrawManager.WithdrawLoginCallback(cashAmount, taskKey, listener)
                    )
                } else {
                    WithdrawManager.startWithdraw(
                        LuckyCatToBConfigManager.getInstance().appContext, cashAmount,
                        taskKey,
                        listener
                    )
                }
            }
        } else {
            super.bindModel(view, model)
        }
    }
}
