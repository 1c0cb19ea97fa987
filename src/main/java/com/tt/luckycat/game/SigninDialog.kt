/*
 * Builds the whole dialog layout in its init block and exposes the views as public properties for
 * SigninManager to fill. The model setter copies the model's ad task key into a companion field.
 * AdRewardCallback reads that field when the reward ad finishes, because the callback holds no
 * reference to the dialog. SigninProgressView renders the cycle's days as equal-width text cells
 * and rebuilds them on each showDays call.
 */
package com.tt.luckycat.game

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import com.bytedance.ug.sdk.luckycat.api.model.RewardMoney
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import org.json.JSONObject

/**
 * The sign-in reward dialog, its views built in code; SigninManager fills and shows it. From top
 * to bottom: tag (hidden until set), title, consecutive-days text, the days' progress, button.
 */
class SigninDialog(context: Context) : Dialog(context), IExposeView {

    /** Setting it also makes its ad task the one [AdRewardCallback] asks the reward for. */
    var model: SigninModel? = null
        set(value) {
            // Setting a null model also clears the ad task, so a later ad success requests
            // nothing.
            field = value
            adTaskKey = value?.adTaskKey
        }

    /**
     * Public so SigninManager can set texts, visibility and listeners; init creates each view
     * once.
     */
    var tagView: TextView? = null
    var titleView: TextView? = null
    var dayView: TextView? = null
    var progressView: SigninProgressView? = null
    var btnView: TextView? = null

    init {
        // Android throws if a window feature is requested after content is set, so this comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        // All sizes are given in dp and converted with the display density, so 16dp becomes 48px
        // at density 3.
        val padding = dp(context, 16f)
        root.setPadding(padding, padding, padding, padding)
        root.background = GradientDrawable().apply {
            setColor(Color.WHITE)
            cornerRadius = dp(context, 12f).toFloat()
        }

        tagView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#FF4242"))
                cornerRadius = dp(context, 8f).toFloat()
            }
            setPadding(dp(context, 6f), 0, dp(context, 6f), 0)
            // Takes no space until SigninManager makes it visible.
            visibility = View.GONE
        }
        titleView = TextView(context).apply {
            setTextColor(Color.parseColor("#222222"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            gravity = Gravity.CENTER
        }
        dayView = TextView(context).apply {
            setTextColor(Color.parseColor("#666666"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            gravity = Gravity.CENTER
        }
        progressView = SigninProgressView(context)
        btnView = TextView(context).apply {
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#FF4242"))
                cornerRadius = dp(context, 22f).toFloat()
            }
        }

        root.addView(tagView)
        root.addView(titleView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(context, 8f)
        })
        root.addView(dayView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(context, 8f)
        })
        root.addView(progressView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(context, 12f)
        })
        // The button has a fixed 260 by 44 dp size; the other views wrap their content, and the
        // progress row spans the width.
        root.addView(btnView, LinearLayout.LayoutParams(dp(context, 260f), dp(context, 44f)).apply {
            topMargin = dp(context, 16f)
        })
        setContentView(root)
        setCanceledOnTouchOutside(true)
    }

    /**
     * The largest text size, in px, from [size] down to [minSize] at which [text] fits in
     * [maxWidth] px; 0 when it does not fit even at [minSize] (or [size] is not positive).
     */
    fun measureTextSize(size: Int, text: String, maxWidth: Int, minSize: Float): Int {
        // A fresh default Paint is used, so the dialog views' own typeface and style play no part
        // in the measurement.
        val paint = Paint()
        var current = size
        // Steps down one px at a time. Example: size 20, minSize 12, and text that first fits at
        // 15px gives 15; text still too wide at 12px gives 0.
        while (current > 0 && current >= minSize) {
            paint.textSize = current.toFloat()
            if (paint.measureText(text) <= maxWidth) {
                return current
            }
            current--
        }
        return 0
    }

    /** The plain "好的" button: it closes the dialog. */
    class SigninClickListener(private val dialog: SigninDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * The reward ad of the sign-in dialog: once watched, the reward of the shown model's ad task
     * is requested (with its toast) through RewardManager.
     */
    class AdRewardCallback : IRewardVideoAdCallback {

        override fun onSuccess(data: JSONObject?) {
            // Reads the companion field set by the model setter, that is, the ad task of the last
            // model given to any sign-in dialog.
            val taskKey = adTaskKey
            if (taskKey.isNullOrEmpty()) {
                Logger.e(TAG, "ad reward: no ad task")
                return
            }
            // A null ad result is sent as an empty extra object; the outcome is only logged here.
            RewardManager.requestExcitingAdReward(taskKey, data ?: JSONObject(), false, object : RewardCallback {
                override fun onRewardTips(tips: String) {
                    Logger.d(TAG, "ad reward failed: $tips")
                }

                override fun onRewardMoney(rewardMoney: RewardMoney) {
                    Logger.d(TAG, "ad reward: ${rewardMoney.amount} ${rewardMoney.moneyType}")
                }
            })
        }

        override fun onFailed(errorCode: Int, errorMsg: String?) {
            Logger.e(TAG, "ad failed: $errorCode $errorMsg")
        }

        override fun onAdEvent(event: Int) {
            Logger.d(TAG, "ad event $event")
        }
    }

    companion object {
        private const val TAG = "SigninDialog"

        /** Ad task of the last sign-in model shown; one sign-in dialog is shown at a time. */
        @Volatile
        private var adTaskKey: String? = null

        private fun dp(context: Context, value: Float): Int {
            // toInt drops fractional pixels.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics).toInt()
        }
    }
}

/**
 * The days of the sign-in cycle in a row, each with its reward and name; the days before today
 * are marked signed and today (whose reward was just granted) is highlighted.
 */
class SigninProgressView(context: Context) : LinearLayout(context) {

    init {
        orientation = HORIZONTAL
    }

    /** Shows [days]; [todayIndex] is today's position in them (0-based). */
    fun showDays(days: List<DayReward>, todayIndex: Int) {
        // Earlier cells are removed, so each call shows only the given days.
        removeAllViews()
        days.forEachIndexed { index, day ->
            val cell = TextView(context)
            cell.gravity = Gravity.CENTER
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
            val name = if (index == todayIndex) "今天" else "第${index + 1}天"
            // Example: 7 days with todayIndex 2 show "已签" in grey for the first two days,
            // "+amount" over "今天" in red for the third, and "+amount" over "第N天" in dark grey for
            // the rest. A todayIndex past the end marks every day as signed.
            val state = if (index < todayIndex) "已签" else "+${day.rewardAmount}"
            cell.text = "$state\n$name"
            cell.setTextColor(
                when {
                    index == todayIndex -> Color.parseColor("#FF4242")
                    index < todayIndex -> Color.parseColor("#999999")
                    else -> Color.parseColor("#222222")
                }
            )
            // Zero width with weight 1 gives every cell an equal share of the row.
            addView(cell, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
