/*
 * The constructor builds, but does not show, a two-button AlertDialog from the model; the caller
 * shows dialog when it is not null.
 */
package com.tt.luckycat.game

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface

/**
 * The profit remind dialog on [activity]: title, content and one button. [dialog] is null when the
 * model asks for no remind or the activity is finishing. Without a [listener] the button opens the
 * model's schema, if any.
 */
class ProfitRemindDialog(
    activity: Activity,
    model: ProfitRemindModel,
    listener: DialogInterface.OnClickListener?
) {
    @JvmField
    var dialog: Dialog? = null

    init {
        if (model.needRemind && !activity.isFinishing) {
            // The default click opens model.schema on this activity through SchemaOpener.
            val onClick = listener ?: DialogInterface.OnClickListener { _, _ -> SchemaOpener.openSchema(activity, model.schema) }
            dialog = AlertDialog.Builder(activity)
                .setTitle(model.title)
                .setMessage(model.content)
                .setPositiveButton(model.buttonText.ifEmpty { "去看看" }, onClick)
                .setNegativeButton("关闭", null)
                .create()
        }
    }
}
