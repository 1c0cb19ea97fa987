/*
 * Shows the reward dialog, built in code rather than from a layout. onCreate reads the
 * RewardResult, lays out a vertical column of texts and buttons, and lets bindModel, which
 * subclasses can override, decide the main button. When the result has an ad, that button plays a
 * reward video through the config manager and, once it is watched, requests the extra reward and
 * closes. The two open report hooks log the show and click events of the ad button.
 */
package com.bytedance.ug.sdk.luckycat.impl.common_done_dialog

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.tt.luckycat.game.Logger
import com.tt.luckycat.game.RewardCallback
import com.tt.luckycat.game.RewardManager
import com.tt.luckycat.game.RewardResult
import com.tt.luckycat.game.SchemaOpener
import com.tt.luckycat.game.formatAmount
import org.json.JSONObject

/**
 * The "reward got" dialog of a RewardResult (Intent extra "model"): the result's texts and amount,
 * a main button bound by [bindModel], a close button and, when the result has one, the bottom
 * link. A result with an ad offers "watch a video": the reward ad plays through the config manager
 * and its reward is asked for with RewardManager.requestExcitingAdReward.
 */
open class CommonDoneDialogActivity : Activity(), IExposeView {

    /** How the dialog was left; RedPacketDoneDialogActivity records the withdraw step here. */
    var action: String = ""

    /**
     * The theme is set before super.onCreate so the window is created as a dialog without an
     * action bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
        super.onCreate(savedInstanceState)
        val model: RewardResult? = intent.getParcelableExtra(EXTRA_MODEL)
        // Without a model there is nothing to show, so the activity closes at once and returns
        // before any view is built.
        if (model == null) {
            finish()
            return
        }
        // Only the buttons close the dialog; a touch outside it is ignored.
        setFinishOnTouchOutside(false)
        // 20dp turned into pixels; at density 3.0 this is 60 px on each side.
        val padding = (20 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
        }
        // An empty first title falls back to the reward tips.
        layout.addView(textView(model.displayTitleFirst.ifEmpty { model.rewardTips }, 16f))
        layout.addView(textView(amountText(model), 32f).apply { setTextColor(Color.rgb(0xE8, 0x4B, 0x3C)) })
        if (model.displayTitleSecond.isNotEmpty()) {
            layout.addView(textView(model.displayTitleSecond, 14f))
        }
        if (model.adTag.isNotEmpty()) {
            layout.addView(textView(model.adTag, 12f))
        }
        // The main button is added empty and filled in by bindModel, so a subclass can change its
        // text and action.
        val button = Button(this)
        layout.addView(button)
        bindModel(button, model)
        // The link opens its schema first and then finishes, so the new page starts from this
        // activity.
        if (model.btmDisplayBtn.isNotEmpty()) {
            layout.addView(textView(model.btmDisplayBtn, 14f).apply {
                setOnClickListener {
                    SchemaOpener.openSchema(this@CommonDoneDialogActivity, model.btmSchema)
                    finish()
                }
            })
        }
        layout.addView(Button(this).apply {
            text = "关闭"
            setOnClickListener { finish() }
        })
        setContentView(layout)
    }

    /**
     * Binds the main button: "watch a video for more" when the result has an ad, else a plain
     * confirm.
     */
    open fun bindModel(view: TextView?, model: RewardResult) {
        // The show event is logged at bind time, whether or not the user taps; the ad amount
        // appears only in the fallback text, since a non-empty buttonText wins.
        if (model.isAd) {
            view?.text = model.buttonText.ifEmpty { "看视频再领${model.adAmount}" }
            reportInspireAdAgainShow()
            view?.setOnClickListener {
                reportInspireAdAgainClick()
                watchVideo(model)
            }
        } else {
            view?.text = "好的"
            view?.setOnClickListener { finish() }
        }
    }

    open fun reportInspireAdAgainShow() {
        LuckyCatToBConfigManager.getInstance().onAppLogEvent("inspire_ad_again_show", JSONObject())
    }

    open fun reportInspireAdAgainClick() {
        LuckyCatToBConfigManager.getInstance().onAppLogEvent("inspire_ad_again_click", JSONObject())
    }

    /**
     * Plays the reward ad of [model] (its rit); once watched, asks the server for the ad reward of
     * its ad task key (the reward is toasted on the way) and closes. A failed ad or reward keeps
     * the dialog open.
     */
    private fun watchVideo(model: RewardResult) {
        val extra = JSONObject().put("task_key", model.adTaskKey)
        LuckyCatToBConfigManager.getInstance().startExcitingVideoAdV2(this, model.rit.toString(), extra,
            object : IRewardVideoAdCallback {
                override fun onSuccess(data: JSONObject?) {
                    // A null ad answer becomes an empty object, so the reward request always gets
                    // a JSON extra.
                    RewardManager.requestExcitingAdReward(model.adTaskKey, data ?: JSONObject(), false,
                        object : RewardCallback {
                            // Tips are only logged; the dialog stays open with the button still
                            // bound.
                            override fun onRewardTips(tips: String) {
                                Logger.d(TAG, "ad reward failed: $tips")
                            }

                            // Only a granted reward closes the dialog; the money itself is not
                            // used here.
                            override fun onRewardMoney(rewardMoney: RewardMoney) {
                                finish()
                            }
                        })
                }

                override fun onFailed(errorCode: Int, errorMsg: String?) {
                    Logger.d(TAG, "reward ad failed: $errorCode $errorMsg")
                }

                override fun onAdEvent(event: Int) {
                }
            })
    }

    /**
     * Builds centered text; sizes are in sp, since textSize takes sp.
     */
    private fun textView(value: String, sizeSp: Float) = TextView(this).apply {
        text = value
        textSize = sizeSp
        gravity = Gravity.CENTER
    }

    /**
     * Cash ("rmb"/"cash") comes in hundredths of a yuan; other rewards are coins, named by the
     * host's coin alias.
     */
    private fun amountText(model: RewardResult): String = when (model.rewardType) {
        "rmb", "cash" -> formatAmount(model.rewardAmount) + "元"
        else -> "${model.rewardAmount}" + LuckyCatToBConfigManager.getInstance().coinAlias.ifEmpty { "金币" }
    }

    companion object {
        private const val TAG = "CommonDoneDialog"
        /**
         * Key of the Parcelable RewardResult extra that onCreate reads; whoever starts the dialog
         * must put the model under this key.
         */
        const val EXTRA_MODEL = "model"
    }
}
