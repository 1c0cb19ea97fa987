package com.tt.luckycat.game

import android.app.Activity

/**
 * 红包弹窗的事件监听
 */
interface RedPopupListener {

    //领取按钮的点击事件
    fun onOkClick(activity: Activity)

    //红包关闭事件
    fun onCloseClick()

    //红包销毁事件
    fun onDismiss()
}
