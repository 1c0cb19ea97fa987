/*
 * Drives a WeChat withdrawal from login to the page shown afterwards. startWithdrawFromActivity
 * logs in first if needed, and startWithdraw then takes the first usable path. That path fails if
 * WeChat is missing, submits at once with a cached access token, refreshes with a stored refresh
 * token, runs authorization when an app id exists, or else opens the withdraw page. WxAuthHandler
 * feeds a token into TakeCashApi.submit, and WithdrawResultHandler turns the take-cash result into
 * a page jump. Each finishing path reports a WithdrawStep to the caller's WithdrawListener.
 */
package com.tt.luckycat.game

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.LuckyCatSDK
import com.bytedance.ug.sdk.luckycat.api.callback.ILoginCallback
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXAuth
import com.bytedance.ug.sdk.luckycat.impl.wxauth.WXTokenData

object WithdrawManager {

    const val WX_AUTH_FAILED_MSG = "微信授权失败"

    /**
     * Login needs the Activity, but the flow itself continues with the application context, both
     * here and after loginSuccess.
     */
    fun startWithdrawFromActivity(activity: Activity, withdrawType: Int, cashTaskKey: String, callback: WithdrawListener) {
        // 启动微信提现流程
        if (LuckyCatToBConfigManager.getInstance().isLogin) {
            startWithdraw(LuckyCatToBConfigManager.getInstance().appContext, withdrawType, cashTaskKey, callback)
        } else {
            LuckyCatToBConfigManager.getInstance().login(activity, "", "", WithdrawLoginCallback(withdrawType, cashTaskKey, callback))
        }
    }

    fun startWithdraw(context: Context, withdrawType: Int, cashTaskKey: String, callback: WithdrawListener) {
        var resultHandler = WithdrawResultHandler(context, callback)
        var wxAuthHandler = WxAuthHandler(withdrawType, cashTaskKey, resultHandler, context, callback)
        // 1. 没安装微信，直接返回
        if (!WXAuth.getInstance(context).isWxInstalled()) {
            // The code and message are not shown to the user, because onFailure always toasts
            // WX_AUTH_FAILED_MSG and opens the withdraw page.
            wxAuthHandler.onFailure(90021, "wx not installed")
            return
        }
        // 2. 提现信息缓存有效，直接调用提现接口
        if (UserInfoStore.from(context).accessToken != null && WxAuth.hasAuthorization()) {
            val openId = UserInfoStore.from(context).openId ?: ""
            val accessToken = UserInfoStore.from(context).accessToken ?: ""
            TakeCashApi.submit(withdrawType, cashTaskKey, openId, accessToken, resultHandler)
            return
        }
        // 3. 提现信息缓存存在，且refreshToken有效，刷新token再调用提现接口
        val refreshToken: String? = UserInfoStore.from(context).refreshToken
        // A null or empty refresh token skips ahead to authorization; otherwise wxAuthHandler is
        // passed as the callback for the refresh.
        if (!refreshToken.isNullOrEmpty()) {
            WxAuth.requestToken(refreshToken, wxAuthHandler)
            return
        }
        // 4. 走授权流程
        val appId = WXAuth.getInstance(context).appId
        if (!appId.isNullOrEmpty()) {
            WxAuth.requestAuth(wxAuthHandler)
            return
        }
        // 5. 请求SDK参数错误，走这里
        openWithdrawPage(context)
        callback.onStep(WithdrawStep.WITHDRAW_GO_PAGE_WITHDRAW)
    }

    @JvmStatic
    private fun openWithdrawPage(context: Context?) {
        LuckyCatSDK.openSchema(context, SchemaModel.Builder().setPageType(SchemaModel.PAGE_TYPE_WITHDRAW)
                .setHideBar(true).setHideStatusBar(true).setNeedEncode(false).build())
    }

    class WithdrawResultHandler(private val context: Context, private val callback: WithdrawListener) : TakeCashApi.TakeCashCallback {

        override fun onSuccess(recordId: String) {
            // 提现成功，跳转结果页
            val resultUrl = LuckyCatToBConfigManager.getInstance().baseUrl + "page/withdraw_result"
            val uri = Uri.parse(resultUrl)
            val uriBuilder = uri.buildUpon()
            uriBuilder.appendQueryParameter("take_cash_record_id", recordId)
            LuckyCatSDK.openSchema(context,
                    SchemaModel.Builder().setUrl(uriBuilder.toString())
                            .setHideBar(true)
                            .setHideStatusBar(true)
                            .setNeedEncode(false)
                            .build())
            callback.onStep(WithdrawStep.WITHDRAW_GO_PAGE_RESULT)
        }

        override fun onError(errMsg: String) {
            // 提现失败，跳转提现页
            Toast.makeText(LuckyCatToBConfigManager.getInstance().appContext, errMsg, Toast.LENGTH_SHORT).show()
            openWithdrawPage(context)
            callback.onStep(WithdrawStep.WITHDRAW_GO_PAGE_WITHDRAW)
        }
    }

    class WithdrawLoginCallback constructor(private val withdrawType: Int, private val cashTaskKey: String,
                                            private val callback: WithdrawListener) : ILoginCallback {

        override fun loginSuccess() {
            startWithdraw(LuckyCatToBConfigManager.getInstance().appContext, withdrawType, cashTaskKey, callback)
        }

        /**
         * Unlike the other failure paths, this opens no page and shows no toast.
         */
        override fun loginFailed(errCode: Int, errMsg: String?) {
            // 登录失败，通知取消提现
            callback.onStep(WithdrawStep.WITHDRAW_CANCEL_NOT_LOGIN)
        }
    }

    class WxAuthHandler constructor(private val withdrawType: Int, private val cashTaskKey: String,
                                    private val resultHandler: WithdrawResultHandler,
                                    private val context: Context, private val callback: WithdrawListener) : WxAuth.WxAuthCallback {

        override fun onSuccess(data: WXTokenData) {
            // 走提现流程
            TakeCashApi.submit(withdrawType, cashTaskKey, data.openId, data.accessToken, resultHandler)
        }

        override fun onFailure(errCode: Int, msg: String) {
            // 微信授权失败，跳转提现页
            Toast.makeText(LuckyCatToBConfigManager.getInstance().appContext, WX_AUTH_FAILED_MSG, Toast.LENGTH_SHORT).show()
            openWithdrawPage(context)
            callback.onStep(WithdrawStep.WITHDRAW_GO_PAGE_WITHDRAW)
        }
    }

    /**
     * CANCEL_NOT_LOGIN comes only from a failed login and GO_PAGE_RESULT only from a successful
     * take-cash, while GO_PAGE_WITHDRAW covers every other ending.
     */
    enum class WithdrawStep {
        WITHDRAW_CANCEL_NOT_LOGIN,
        WITHDRAW_GO_PAGE_WITHDRAW,
        WITHDRAW_GO_PAGE_RESULT,
    }

    interface WithdrawListener {

        fun onStep(step: WithdrawStep)
    }
}
