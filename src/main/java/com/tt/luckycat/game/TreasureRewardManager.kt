/*
 * Checks and opens the treasure box through the SDK's server requests and shows the reward in an
 * AlertDialog. checkReward delegates to TaskService with a schema built for the treasure key.
 * showDialog runs a ServerRequest on the worker pool. On success it logs a task-done event, builds
 * the dialog from the answer, hands both to the caller, then shows the dialog.
 */
package com.tt.luckycat.game

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import org.json.JSONObject

/**
 * The treasure box: whether it can be opened now, and opening it (its reward shown in a dialog).
 */
object TreasureRewardManager {

    const val TASK_KEY = "treasure"

    /** Asks the server; an openable box answers the schema that opens it (get_reward?task_key=treasure). */
    @JvmStatic
    fun checkReward(taskKey: String, callback: ICheckRewardCallback) {
        // The schema is always built from TASK_KEY, whatever taskKey is asked about.
        TaskService.checkReward(taskKey, SchemaUtils.buildRewardSchema(TASK_KEY), callback)
    }

    /**
     * Opens the box on the server (POST [TaskService.PATH_TREASURE_OPEN], answer data
     * reward_type / reward_amount) and shows what it held; the callback gets the answer's data and
     * the dialog, or the server's error.
     */
    @JvmStatic
    fun showDialog(context: Context, callback: IGoRewardCallback) {
        ThreadUtils.execute(object : ServerRequest() {
            override fun send(manager: LuckyCatToBConfigManager) = post(manager, TaskService.PATH_TREASURE_OPEN, JSONObject())

            override fun onSuccess(data: JSONObject) {
                // The event is logged before any UI work, so it is recorded even if the caller's
                // callback throws.
                LuckyCatToBConfigManager.getInstance().onAppLogEvent("do_task_done", JSONObject().put("task_name", TASK_KEY))
                val dialog = TreasureDialog(context, data)
                // The caller receives the dialog before it is shown, so it can adjust the dialog
                // or listen to it first.
                callback.onSuccess(data, dialog)
                dialog.show()
            }

            override fun onFailed(errorCode: Int, errorMsg: String) = callback.onFail(errorCode, errorMsg)
        })
    }

    /** Shows the reward of an opened box, closed with "好的". */
    class TreasureDialog(context: Context, data: JSONObject) : AlertDialog(context), IExposeView {
        init {
            setTitle("宝箱已开启")
            // Missing toast content leaves the message as the greeting with nothing after it.
            val content = SchemaOpener.parseToastContent(data)?.content ?: ""
            setMessage("恭喜获得 $content")
            setButton(DialogInterface.BUTTON_POSITIVE, "好的") { dialog, _ -> dialog.dismiss() }
        }
    }
}
