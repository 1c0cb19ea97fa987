/*
 * Shows a web page in a WebView inside a support Fragment, tied to the LuckyCat JS bridge, a
 * page-timing reporter, an error and loading helper, and native ads. onCreate resolves the URL
 * from the arguments. onCreateView then inflates the layout, builds or reuses the WebView and
 * starts the load. After that, the WebView clients call back through the PageHost overrides, which
 * update progress, the loading view and the timing stamps in the reporter's page info. Lifecycle
 * callbacks and layout passes feed onVisibilityChanged, which reports each change of visible state
 * and tries banner and screen ads on the fission task page. renderAd places native express ads at
 * bounds from a RenderObject over the WebView and removes them by view id.
 */
package com.tt.luckycat.game

import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.ArrayMap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.ug.luckycat_pangle_sdk.R
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.IViewListener
import com.bytedance.ug.sdk.luckycat.impl.browser.RenderObject
import com.bytedance.ug.sdk.luckycat.impl.browser.jsbridge.LuckycatJsBridgeHelper
import org.json.JSONObject
import java.util.HashMap
import java.util.Objects
import java.util.Timer
import java.util.UUID

open class LuckyCatBrowserFragment : Fragment(), IViewListener, PageHost {
    private val debug = false
    private val tag = "LuckyCatBrowserFragment"

    private val reasonNone = 0
    protected val stateVisible = 1
    protected val stateHidden = 2
    /**
     * core objects
     **/
    protected var webView: WebView? = null
    var progressBar: ProgressBar? = null
    private var adContainer: FrameLayout? = null
    /**
     * Maps each view id to the FrameLayout wrapper that renderAd added to adContainer, not to the
     * raw ad view. removeAdView detaches that wrapper.
     */
    private val adViews: MutableMap<String, View> = ArrayMap()
    /**
     * The ids whose destroy or dismiss arrived before their ad was ready. Each is removed when its
     * ready ad is discarded, or at its next show.
     */
    private val adsRemovedBeforeShow = HashSet<String>()
    private var webViewClient: WebViewClientImpl? = null
    protected var isTabClick = false
    protected var url: String? = null

    private var loadReason: PageLoadReason? = null
    private var errorViewHelper: ErrorViewHelper? = null

    /**
     * Both side views are built in addSideViews. The top one is handed to ErrorViewHelper and
     * checked in onBackPressIntercept; the bottom one follows onBindStart and onBindEnd.
     */
    private var topScreenView: AdView? = null
    private var bottomScreenView: AdView? = null
    protected var contentView: ViewGroup? = null
    /**
     * Calls onVisibilityChanged on layout, alongside the WebView's own global layout listener. Its
     * timer is cancelled in onDestroy.
     */
    private val layoutObserver = LayoutObserver()

    /**
     * True between onBindStart and onBindEnd. While it is set, onPageVisible skips resuming the
     * bridge, and onBindEnd resumes it instead.
     */
    private var isBinding = false

    private var jsBridgeHelper: LuckycatJsBridgeHelper? = null

    /**
     * True only when ServiceStarter supplied the WebView. It is passed to the reporter's
     * onWebViewCreated.
     */
    private var isCustomWebView = false
    /**
     * BannerAdCallback fills this with a rendered banner. addBannerAd skips loading while it has
     * any child.
     */
    var bannerContainer: ViewGroup? = null
    /**
     * Marks the fission task page: isFissionTask and the loading-view branch in loadUrl both match
     * URLs that contain this text.
     */
    private val fissionTaskPath = "luckycat/open_fission_falcon/page/task?"

    protected var pageReporter: PageHookReporter? = PageHookReporter()
    fun getReporter(): PageHookReporter? {
        return pageReporter
    }

    // starts out as destroyed (4)
    private var lastVisibleState = 4
    private val visibleStateOnScreen = 1 // 可见
    private val visibleStateOffScreen = 2 // 不可见
    private val visibleStateBackground = 3 // 后台
    private val visibleStateDestroyed = 4 // 销毁

    // 1 = resumed, 2 = paused, 3 = stopped
    private var lifecycleState = 3

    /**
     * BannerAdCallback clears this after a banner renders. This class only reads it, so every
     * later addBannerAd call returns early.
     */
    var isBannerAllowed = true

    /**
     * No screen ad is loaded while this is true. This class only reads it.
     */
    var isScreenAdShowing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy.
        FragmentRegistry.register(this)
        initUrlFromArguments()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        Logger.debug(tag, "onCreateView")
        contentView = inflater.inflate(R.layout.polaris_browser_fragment, container, false) as ViewGroup
        // Needs url and loadReason, which initUrlFromArguments set in onCreate, because initViews
        // ends by loading the page.
        initViews(contentView!!)
        return contentView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.debug(tag, "onActivityCreated")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val config = LuckyCatToBConfigManager.getInstance()
        // Forwards the results, with this fragment, to the config manager's
        // onRequestAllPermissionsResult. Nothing happens when getInstance returns null.
        if (config != null) {
            config.onRequestAllPermissionsResult(this, permissions, grantResults, true)
        }
    }

    /**
     * Looks up the progress bar and the ad and banner containers, attaches the WebView, then loads
     * url with the reason chosen in initUrlFromArguments.
     */
    private fun initViews(view: ViewGroup) {
        progressBar = view.findViewById(R.id.ss_htmlprogessbar)
        adContainer = view.findViewById(R.id.ad_container)
        bannerContainer = view.findViewById(R.id.banner_container)
        initWebView(view)
        loadUrl(url, loadReason)
    }

    /**
     * 'show' loads one native express ad for the view id and places it at the target bounds inside
     * adContainer; 'destroy' removes it. Each outcome goes to resultListener as the view id, the
     * action and a status number. Any other action is ignored and gets no result.
     */
    fun renderAd(target: RenderObject, resultListener: RenderObject.RenderResultListener) {
        val viewId = target.view_id
        val action = target.action
        val context = requireContext()
        when (action) {
            "show" -> {
                // Only ids whose wrapper is already attached count here. Such a repeat show
                // reports 4 and loads nothing.
                if (adViews.containsKey(viewId)) {
                    resultListener.result(viewId, action, 4)
                    return
                }
                val loader = NativeAdLoader(requireActivity())
                val targetBounds = target.bounds
                val corners = target.corners
                // ad_rit must be non-null, or requireNonNull throws before any load starts.
                val key = NativeAdLoader.AdKey(
                    Objects.requireNonNull(target.ad_rit),
                    targetBounds.width,
                    targetBounds.height
                )
                val extra: HashMap<String, Any> = HashMap()
                // A fresh request id for each show, sent with the device id as user data in the ad
                // slot.
                extra["jf_req_id"] = UUID.randomUUID().toString()
                extra["media_did"] = LuckyCatToBConfigManager.getInstance().getDeviceId()
                // Cleared at each new show of this id. A destroy for this id before onAdReady
                // adds it again, and the ready view is then dropped.
                adsRemovedBeforeShow.remove(viewId)
                val listener: NativeAdLoader.AdListener = object : NativeAdLoader.AdListener {
                    override fun onAdReady(view: View) {
                        // Ad is dismissed before showing.
                        if (adsRemovedBeforeShow.remove(viewId)) {
                            // The ready view is dropped with no result reported, and the remove
                            // above has already cleared the mark, so a later show of this id
                            // starts clean.
                            return
                        }
                        try {
                            // The wrapper takes the target width in pixels and wraps its content
                            // height. It is moved to the target x and y rather than placed by
                            // gravity.
                            val outer: FrameLayout = FrameLayout(context)
                            val outerLayoutParams: FrameLayout.LayoutParams =
                                FrameLayout.LayoutParams(
                                    targetBounds.width.toInt(),
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                                )
                            outer.x = targetBounds.x
                            outer.y = targetBounds.y
                            outer.layoutParams = outerLayoutParams
                            val background = context
                                .getDrawable(R.drawable.luckycat_shape_web_render_view) as GradientDrawable
                            // GradientDrawable takes eight values, an x and a y radius for each
                            // corner in the order top-left, top-right, bottom-right, bottom-left.
                            // corners[0] to corners[3] fill those corners in turn, each used for
                            // both radii.
                            val radii = floatArrayOf(
                                corners[0], corners[0],
                                corners[1], corners[1],
                                corners[2], corners[2],
                                corners[3], corners[3]
                            )
                            val padding = DisplayUtils.dp2px(context, 5f).toInt()
                            background.cornerRadii = radii
                            outer.background = background
                            // Five dp of padding above and below the ad, inside the rounded
                            // background.
                            outer.setPadding(0, padding, 0, padding)
                            val layoutParams: FrameLayout.LayoutParams =
                                FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT
                                )
                            layoutParams.gravity = Gravity.CENTER
                            outer.addView(view, layoutParams)
                            // The wrapper is recorded only after it is attached. Any exception
                            // while building it reports 3 and leaves the id out of adViews.
                            adContainer!!.addView(outer)
                            adViews[viewId] = outer
                            resultListener.result(
                                viewId,
                                action,
                                1
                            )
                        } catch (t: Throwable) {
                            resultListener.result(
                                viewId,
                                action,
                                3
                            )
                        }
                    }

                    // A failed load reports 2. The id gets no entry, so a later show of it loads
                    // again.
                    override fun onAdFailed() {
                        resultListener.result(
                            viewId,
                            action,
                            2
                        )
                    }

                    // A dislike from inside the ad removes it the same way a destroy does, but
                    // reports under the action 'dislike'.
                    override fun onAdDismissed() {
                        removeAdView(viewId, "dislike", resultListener)
                    }
                }
                // The accepted width is in dp: pixels divided by density, rounded, minus 10. For a
                // 1080 px target at density 3, 1080 / 3 + 0.5 = 360.5 truncates to 360, giving
                // 350. A density of 0 is treated as 1, and the height is passed as 0.
                val density = Resources.getSystem().displayMetrics.density
                val adSlot = AdSlot.Builder()
                    .setCodeId(key.codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setUserData(NativeAdLoader.toUserDataJson(extra))
                    .setExpressViewAcceptedSize(
                        (key.width
                                / (if (density == 0f) 1f else density) + 0.5f).toInt() - 10f,
                        0f
                    )
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .build()
                // The listener is wrapped with the loader in ExpressAdLoadListener. The outcome
                // arrives later through onAdReady, onAdFailed or onAdDismissed.
                loader.adNative.loadNativeExpressAd(
                    adSlot,
                    NativeAdLoader.ExpressAdLoadListener(loader, listener)
                )
            }
            "destroy" -> removeAdView(viewId, action, resultListener)
        }
    }

    /**
     * Detaches and forgets the wrapper when the id has one. Otherwise it marks the id in
     * adsRemovedBeforeShow, so a load still in flight is dropped in onAdReady. Either way it
     * reports 1.
     */
    private fun removeAdView(
        viewId: String,
        action: String,
        resultListener: RenderObject.RenderResultListener
    ) {
        if (adViews.containsKey(viewId)) {
            adContainer!!.removeView(adViews[viewId])
            adViews.remove(viewId)
        } else {
            adsRemovedBeforeShow.add(viewId)
            Logger.debug(tag, "Reward dialog already dismiss, skip add ad view.")
        }
        resultListener.result(viewId, action, 1)
    }

    /**
     * Needs contentView and a context, so it only works after inflation. Indices 1 and 2 put the
     * two side views directly above the WebView at index 0 and beneath every child the layout
     * inflated, each filling the parent.
     */
    private fun addSideViews() {
        if (contentView == null) {
            return
        }
        val context = context ?: return
        topScreenView = AdContainerView(context)
        if (topScreenView != null) {
            val view: View = topScreenView!!.view
            contentView!!.addView(view, 1, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        bottomScreenView = AdContainerView(context)
        if (bottomScreenView != null) {
            val view: View = bottomScreenView!!.view
            contentView!!.addView(view, 2, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * Builds or reuses the WebView, binds the JS bridge, attaches the view and its clients, and
     * routes layout changes to onVisibilityChanged. With no context it returns early, after the
     * reporter's start hooks have already fired.
     */
    private fun initWebView(view: ViewGroup) {
        if (pageReporter != null) {
            pageReporter!!.onHookNativeStart()
            pageReporter!!.onWebViewCreateStart()
        }
        val context = context ?: return
        // A WebView kept from an earlier onCreateView is reused. Otherwise ServiceStarter's
        // WebView is used when the service is enabled and returns one; in all other cases a
        // LuckycatWebView is built.
        if (webView == null) {
            if (ServiceStarter.isEnabled()) {
                val customWebView = ServiceStarter.createWebView(context)
                if (customWebView != null) {
                    webView = customWebView
                    isCustomWebView = true
                } else {
                    webView = LuckycatWebView(context)
                    isCustomWebView = false
                }
            } else {
                webView = LuckycatWebView(context)
                isCustomWebView = false
            }
        }
        // Registers this fragment under its class in the provider factory handed to the bridge
        // helper.
        val factory = XContextProviderFactory()
        factory.registerWeakHolder(
            LuckyCatBrowserFragment::class.java, this
        )
        jsBridgeHelper = LuckycatJsBridgeHelper(activity!!, webView!!, this, factory)
        jsBridgeHelper!!.onWebViewCreated()
        try {
            webView!!.overScrollMode = View.OVER_SCROLL_NEVER
        } catch (t: Throwable) {
            Logger.logException(tag, t.message, t)
        }

        //client debug enabled
        if (LuckyCatToBConfigManager.getInstance().isDebug) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    Logger.log("setWebContentsDebuggingEnabled")
                    WebView.setWebContentsDebuggingEnabled(true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (webView is LuckycatWebView) {
            Logger.debug(
                tag,
                "luckycat webview set width and height"
            )
            (webView as LuckycatWebView).layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Index 0 keeps the WebView below the progress bar, containers and side views. A WebView kept
        // from an earlier view of this fragment leaves that view first.
        (webView!!.parent as? ViewGroup)?.removeView(webView)
        view.addView(webView, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        logInitBridgeAdapter()
        // The client gets the same reporter, so its callbacks write into the same page info as
        // this fragment.
        webViewClient = WebViewClientImpl(activity, this)
        webViewClient!!.setPageReporter(pageReporter)
        webView!!.webViewClient = webViewClient!!
        webView!!.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        // The side views must exist before setupWebView runs, because setupErrorHelper hands
        // topScreenView to the new ErrorViewHelper.
        addSideViews()
        setupWebView()

        if (pageReporter != null) {
            pageReporter!!.onWebViewCreated(webView!!, isCustomWebView)
        }

        // Both this observer and the global layout listener call onVisibilityChanged, which acts
        // only when the computed state differs from the last one.
        layoutObserver.addListener(object : LayoutObserver.LayoutListener {
            override fun onLayout() {
                onVisibilityChanged()
            }
        })
        webView!!.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    onVisibilityChanged()
                }
            })
        if (pageReporter != null) {
            pageReporter!!.onHookNativeFinish()
        }
    }

    /**
     * Compares the current state with lastVisibleState. On a change, it reports the old and new
     * states when url is non-empty and the reporter has a WebView, then stores the new state.
     */
    private fun onVisibilityChanged() {
        val visibleState = computeVisibleState()
        if (lastVisibleState != visibleState) {
            // 可见性变化
            val reporter = pageReporter
            if (reporter != null) {
                val currentUrl = url
                if (reporter.webView != null && !TextUtils.isEmpty(currentUrl)) {
                    val uri = Uri.parse(currentUrl)
                    EventTracker.reportVisibilityChange(
                        currentUrl,
                        uri.path,
                        uri.host,
                        lastVisibleState,
                        visibleState,
                        PageHookReporter.buildCommonParams(reporter.pageInfo)
                    )
                }
            }
            // Ads are tried on every move from destroyed (4) to on-screen (1), such as the first
            // display after creation or a return after onStop. addBannerAd and addScreenAd each
            // guard against repeats.
            if (lastVisibleState == visibleStateDestroyed && (visibleState == visibleStateOnScreen)) {
                if (isFissionTask()) {
                    addBannerAd()
                    addScreenAd()
                }
            }
            lastVisibleState = visibleState
        }
    }

    /**
     * The state is destroyed when there is no WebView or reporter. Otherwise, resumed gives
     * on-screen if getGlobalVisibleRect finds any visible part of the WebView and off-screen if
     * not; paused gives background, and stopped gives destroyed.
     */
    private fun computeVisibleState(): Int {
        var visibleState = visibleStateDestroyed
        if (webView != null && pageReporter != null) {
            val isWebViewShown = webView!!.getGlobalVisibleRect(Rect())
            if (lifecycleState == 1) {
                visibleState = if (isWebViewShown) {
                    visibleStateOnScreen
                } else {
                    visibleStateOffScreen
                }
            } else if (lifecycleState == 2) {
                // on pause.
                visibleState = visibleStateBackground
            } else if (lifecycleState == 3) {
                // on stop.
                visibleState = visibleStateDestroyed
            }
        }
        return visibleState
    }

    private fun logInitBridgeAdapter() {
        Logger.debug(tag, "initBridgeAdapter$url")
    }

    private fun getLayoutId(): Int {
        return R.layout.polaris_browser_fragment
    }

    override fun onBindStart() {
        isBinding = true
        if (bottomScreenView != null) {
            bottomScreenView!!.startBinding()
        }
    }

    /**
     * Ending a bind resumes the bridge, in place of the resume that onPageVisible skipped while
     * binding.
     */
    override fun onBindEnd() {
        isBinding = false
        if (bottomScreenView != null) {
            bottomScreenView!!.endBinding()
        }
        if (jsBridgeHelper != null) {
            jsBridgeHelper!!.onResume()
        }
    }

    fun hideProgressBar() {
        if (progressBar != null && progressBar!!.visibility == View.VISIBLE) {
            progressBar!!.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // webView!! throws when no WebView was built; the catch only logs it.
            webView!!.onResume()
        } catch (t: Throwable) {
            Logger.logException(tag, t.message, t)
        }
        // With isTabClick set, the lifecycle does not call onPageVisible or onPageInvisible here.
        if (!isTabClick) {
            onPageVisible()
        }
        // Set after onPageVisible, and no visibility check runs here. The move to on-screen is
        // picked up by a later layout callback.
        lifecycleState = 1
    }

    override fun onPause() {
        super.onPause()
        if (webView != null) {
            // For keep-alive URLs the WebView keeps running, and only the bridge is paused.
            if (!SchemaOpener.isKeepAliveUrl(url)) {
                webView!!.onPause()
            } else {
                if (jsBridgeHelper != null) {
                    jsBridgeHelper!!.onPause()
                }
            }
        }
        if (!isTabClick) {
            onPageInvisible()
        }
        // Set before onVisibilityChanged so the change is reported as background.
        lifecycleState = 2
        onVisibilityChanged()

        // Leaving any page other than the fission task page sets the static FeatureToggle.enabled,
        // which addScreenAd needs before it loads a screen ad.
        if (!isFissionTask()) {
            FeatureToggle.enabled = true
        }
    }

    override fun onStop() {
        super.onStop()
        // Stopping maps to destroyed, so the next on-screen state counts as a fresh appearance and
        // tries the fission ads again.
        lifecycleState = 3
        onVisibilityChanged()
    }

    /**
     * Calls the reporter hook first, then resumes the bridge unless a bind is in progress.
     */
    fun onPageVisible() {
        Logger.debug(tag, "onPageVisible")
        if (pageReporter != null) {
            pageReporter!!.onPageVisible()
        }
        if (isBinding) {
            Logger.debug(
                tag,
                "onPageVisible but no refresh because binding"
            )
            return
        }
        if (jsBridgeHelper != null) {
            jsBridgeHelper!!.onResume()
        }
    }

    fun onPageInvisible() {
        Logger.debug(tag, "onPageInVisible")
        if (jsBridgeHelper != null) {
            jsBridgeHelper!!.onPause()
        }
        if (pageReporter != null) {
            pageReporter!!.onPageInvisible()
        }
    }

    private fun releaseResources() {
        if (errorViewHelper != null) {
            errorViewHelper!!.release()
        }
        FragmentRegistry.unregister(this)
    }

    override fun onDestroy() {
        // The WebView is detached, stopped, has JavaScript switched off, is cleared and destroyed,
        // and only then is TaskDataLoader told. The layout observer's timer is cancelled in the
        // same branch.
        if (webView != null) {
            val parent = webView!!.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(webView)
            }
            webView!!.stopLoading()
            webView!!.settings.javaScriptEnabled = false
            webView!!.clearHistory()
            webView!!.clearView()
            webView!!.removeAllViews()
            webView!!.destroy()
            TaskDataLoader.onWebViewDestroyed(webView)
            layoutObserver.timer?.cancel()
        }
        super.onDestroy()
        if (errorViewHelper != null) {
            errorViewHelper!!.release()
        }
        FragmentRegistry.unregister(this)
    }

    private fun enableCookies() {
        try {
            val manager = CookieManager.getInstance()
            manager.setAcceptCookie(true)
        } catch (t: Throwable) {
        }
    }

    /**
     * Reads bundle_url, using an empty string when the key or the arguments are absent, and
     * resolves it through SchemaOpener. It then chooses the load reason and starts the reporter's
     * page info and load clock. For the fission task page it clears FeatureToggle.enabled.
     */
    private fun initUrlFromArguments() {
        val arguments = arguments
        var urlString: String? = ""
        if (arguments != null) {
            urlString = arguments.getString("bundle_url")
            if (urlString == null) {
                urlString = ""
            }
        }

        urlString = SchemaOpener.resolveUrl(SchemaOpener.resolveSchema(urlString))
        // A valid URL containing 'page/task' gets is_first_page_task=1 only while the companion
        // flag is true. The flag is then cleared, so later task pages in the process open without
        // it.
        if (SchemaUtils.isValidUrl(urlString) && urlString!!.contains("page/task") && isFirstPageTask) {
            val kvMap: HashMap<String, String> = HashMap()
            kvMap["is_first_page_task"] = "1"
            urlString = UrlBuilder.appendParams(urlString, kvMap)
            isFirstPageTask = false
        }
        url = urlString
        // isTabClick is read as it stands during onCreate.
        loadReason = if (isTabClick) {
            PageLoadReason.TAB_CLICK
        } else {
            PageLoadReason.NEW_PAGE
        }
        if (pageReporter != null) {
            pageReporter!!.initPageInfo(url, isTabClick, ContainerType.H5, loadReason, isTabClick)
            pageReporter!!.onPageLoadStart(url, loadReason)
        }
        if (isFissionTask()){
            FeatureToggle.enabled = false
        }
    }

    /**
     * Reads the title flag from the arguments, then applies the style settings, cookies, the
     * chrome client and a fresh error helper, in that order.
     */
    private fun setupWebView() {
        val bundle = arguments
        var useWebViewTitle = false
        if (bundle != null) {
            useWebViewTitle = bundle.getBoolean("bundle_user_webview_title", false)
        }
        applyWebViewSettings(bundle)
        enableCookies()
        setupChromeClient(useWebViewTitle)
        setupErrorHelper()
    }

    private fun setupChromeClient(useWebViewTitle: Boolean) {
        val client = WebChromeClientImpl(webView, activity, this)
        webView!!.webChromeClient = client
        client.useWebViewTitle = useWebViewTitle
    }

    private fun applyWebViewSettings(bundle: Bundle?) {
        // White is the default only when there are no arguments. With arguments, a missing key
        // gives null and the background is left alone; a color that fails to parse is ignored.
        var bgColor: String? = "#ffffff"
        var textZoom: String? = ""
        if (bundle != null) {
            bgColor = bundle.getString("webview_bg_color")
            textZoom = bundle.getString("webview_text_zoom")
        }
        if (!TextUtils.isEmpty(bgColor)) {
            try {
                webView!!.setBackgroundColor(Color.parseColor(bgColor))
            } catch (t: Throwable) {
            }
        }
        // The zoom applies only to whole numbers from 1 to 100: '80' sets 80, while '120' or 'abc'
        // change nothing.
        if (!TextUtils.isEmpty(textZoom)) {
            try {
                val zoom = textZoom!!.toInt()
                if (zoom in 1..100) {
                    webView!!.settings.textZoom = zoom
                }
            } catch (t: Throwable) {
            }
        }
    }

    private fun setupErrorHelper() {
        // Any earlier helper is released before it is replaced, so each setup leaves one live
        // helper.
        if (errorViewHelper != null) {
            errorViewHelper!!.release()
        }
        errorViewHelper = ErrorViewHelper(activity, topScreenView, this)
        errorViewHelper!!.pageReporter = pageReporter
        errorViewHelper!!.isTabClick = isTabClick
    }

    /**
     * Records url and reason, updates the reporter's timings and events, loads the prepared URL
     * with the common headers, and re-arms the error helper's timeout and tab checks for the new
     * load. Does nothing without a WebView.
     */
    override fun loadUrl(url: String?, reason: PageLoadReason?) {
        if (webView == null) {
            return
        }
        this.url = url
        loadReason = reason
        val reporter = pageReporter
        if (reporter != null) {
            // TAB_CLICK and NEW_PAGE loads already called onPageLoadStart in initUrlFromArguments,
            // so only other reasons start it here.
            if (PageLoadReason.TAB_CLICK != reason && PageLoadReason.NEW_PAGE != reason) {
                reporter.onPageLoadStart(this.url, reason)
            }
            if (reporter.pageInfo != null) {
                val info = reporter.pageInfo
                Logger.debug("PageInfo", "onLoadResourceSuccess")
                val currentTimeMillis = System.currentTimeMillis()
                if (info.firstResourceLoadTime <= 0L) {
                    info.firstResourceLoadTime = currentTimeMillis
                }
                info.resourceLoadTime = currentTimeMillis
                // startLoadUrlTime is stamped once per page info; a second load flags a timing
                // error instead. Otherwise startLoadUrlDuration is measured from the page load
                // start: 1000 then 1250 gives 250 ms.
                if (info.startLoadUrlTime != PageInfo.INVALID_TIMESTAMP) {
                    Logger.debug("PageInfo", "mStartLoadUrlTimestamp != -1")
                    info.hasTimingError = true
                } else {
                    info.startLoadUrlTime = System.currentTimeMillis()
                    if (info.pageLoadStartTime == PageInfo.INVALID_TIMESTAMP) {
                        Logger.debug("PageInfo", "mPageLoadStartTimestamp == -1")
                        info.hasTimingError = true
                    } else {
                        info.startLoadUrlDuration = info.startLoadUrlTime - info.pageLoadStartTime
                    }
                }
            }
            Logger.info(
                "UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_load_url_;common_params:" + PageHookReporter.buildCommonParams(
                    reporter.pageInfo
                )
            )
            EventTracker.reportLoadUrl(
                PageHookReporter.buildCommonParams(
                    reporter.pageInfo
                )
            )
            // Sends the resource load time and how long after WebView start and after WebView
            // creation it came.
            EventTracker.reportLoadUrlTimes(
                reporter.pageInfo.resourceLoadTime,
                reporter.pageInfo.resourceLoadTime - reporter.pageInfo.webViewStartTime,
                reporter.pageInfo.resourceLoadTime - reporter.pageInfo.webViewCreatedTime,
                PageHookReporter.buildCommonParams(
                    reporter.pageInfo
                )
            )
        }
        if (webViewClient != null) {
            // The client's currentUrl is set to the prepared URL, and that URL is loaded with a
            // copy of the common headers.
            val extraHeaders = HashMap(CommonHeaders.getHeaders())
            webViewClient!!.currentUrl = WebViewClientImpl.prepareUrl(this.url)
            WebViewLoader.loadUrl(webView, webViewClient!!.currentUrl, extraHeaders)
        }
        Logger.debug(tag, "load reason : " + (reason?.reportName ?: "null"))
        Logger.debug(tag, "load url : " + this.url)
        Logger.info(tag, "load reason : " + (reason?.reportName ?: "null"))

        if (errorViewHelper != null) {
            val helper = errorViewHelper!!
            val enterFrom = if (reason != null) reason.reportName else ""
            helper.url = this.url
            helper.webView = webView
            helper.hasError = false
            // Timer path: any old timer is cancelled, then TimeoutTask runs after the configured
            // seconds (10 becomes 10000 ms) and repeats once a day after that.
            if (LuckyCatToBConfigManager.getInstance().isTimerCheckEnabled()) {
                Logger.debug("ErrorViewHelper", "startTimer")
                val view = webView
                if (view != null) {
                    helper.cancelTimer()
                    Logger.debug("ErrorViewHelper", "startTimer timer")
                    helper.timer = Timer()
                    val task = ErrorViewHelper.TimeoutTask(helper, view)
                    helper.timer.schedule(
                        task,
                        (LuckyCatToBConfigManager.getInstance().getLoadingTimeoutSeconds() * 1000).toLong(),
                        DateUtils.DAY_IN_MILLIS
                    )
                    Logger.debug("ErrorViewHelper", "startTimer start task")
                }
            }
            helper.resetLoadingState()
            // Handler path: any pending timeout message is replaced by one due after the same
            // configured delay.
            if (helper.isTimeoutCheckEnabled) {
                helper.isTimeout = false
                helper.handler.removeMessages(ErrorViewHelper.MSG_LOADING_TIMEOUT)
                helper.handler.sendEmptyMessageDelayed(
                    ErrorViewHelper.MSG_LOADING_TIMEOUT,
                    LuckyCatToBConfigManager.getInstance().getLoadingTimeoutSeconds() * 1000L
                )
            }
            // Tab pages get a check message 5 seconds after each load, replacing any pending one.
            if (helper.isTabClick) {
                if (helper.handler.hasMessages(ErrorViewHelper.MSG_TAB_PAGE_CHECK)) {
                    helper.handler.removeMessages(ErrorViewHelper.MSG_TAB_PAGE_CHECK)
                }
                helper.handler.sendEmptyMessageDelayed(ErrorViewHelper.MSG_TAB_PAGE_CHECK, 5000L)
            }
            helper.enterFrom = enterFrom
            // On the fission task page the loading view is shown if hidden, and its show time is
            // stamped into the helper reporter's page info and reported.
            if (helper.url.contains(fissionTaskPath)) {
                if (helper.loadingView != null && !helper.loadingView.isShowing()) {
                    helper.loadingView.show()
                    if (helper.pageReporter != null) {
                        val helperReporter = helper.pageReporter
                        helperReporter.pageInfo.loadingShowTime = System.currentTimeMillis()
                        Logger.info(
                            "UG_SDK_LUCKYCAT_PAGE_HOOK_TAG",
                            "ug_sdk_luckycat_page_loading_show;common_params:" + PageHookReporter.buildCommonParams(
                                helperReporter.pageInfo
                            )
                        )
                        EventTracker.reportLoadingShow(PageHookReporter.buildCommonParams(helperReporter.pageInfo))
                    }
                }
            }
        }
    }

    override fun interceptClose(): Boolean {
        return false
    }

    /**
     * true means the page is ready. Loading is dismissed unless an error view is up, show success
     * is reported with the time since the page load start, and the resource load is reported
     * twice: at once with 0 and a second later with 1. false makes the reporter record an error
     * page with code 90100.
     */
    override fun updatePageState(state: Boolean) {
        if (errorViewHelper != null && !errorViewHelper!!.hasError) {
            errorViewHelper!!.isPageShown = state
            if (state) {
                errorViewHelper!!.resetLoadingState()
                errorViewHelper!!.dismissLoading("page_ready")
            }
        }
        if (state) {
            if (pageReporter != null) {
                val reporter = pageReporter!!
                val duration = System.currentTimeMillis() - reporter.pageInfo.pageLoadStartTime
                Logger.info(
                    "UG_SDK_LUCKYCAT_PAGE_HOOK_TAG", "ug_sdk_luckycat_page_show_success;common_params:" + PageHookReporter.buildCommonParams(
                        reporter.pageInfo
                    )
                )
                EventTracker.reportPageShowSuccess(duration, PageHookReporter.buildCommonParams(reporter.pageInfo))
                reporter.onPageLoadEnd(true, 0)
                reporter.pageInfo.loading = false
                reporter.pageInfo.pageOut = false
            }
        } else {
            if (pageReporter != null) {
                pageReporter!!.onErrorPageShow(90100)
            }
        }
        if (state) {
            if (pageReporter != null) {
                pageReporter!!.reportResourceLoad(url, 0, computeVisibleState())
                // When the delayed report runs, it reads pageReporter and computeVisibleState
                // again, so it reports the state at that later moment.
                Handler(Looper.getMainLooper()).postDelayed({
                    pageReporter!!.reportResourceLoad(
                        url,
                        1,
                        computeVisibleState()
                    )
                }, 1000)
            }
        }
    }

    /**
     * Progress of 100 or more dismisses loading and hides the bar 500 ms later. The bar is then
     * made visible if it is not, so a 100 arriving while the bar is hidden shows it briefly before
     * the delayed hide.
     */
    override fun updateProgress(webview: WebView?, newProgress: Int) {
        if (progressBar == null) {
            return
        }
        if (pageReporter != null) {
            PageHookReporter.onProgressChanged(newProgress)
        }
        progressBar!!.progress = newProgress
        if (newProgress >= 100) {
            progressBar!!.postDelayed({
                hideProgressBar()
            }, 500)
            if (errorViewHelper != null) {
                errorViewHelper!!.dismissLoading("progress_finished")
            }
        }
        if (progressBar!!.visibility == View.VISIBLE) {
            return
        }
        progressBar!!.visibility = View.VISIBLE
    }

    override fun showErrorView(webView: WebView?, errorType: Int) {
        if (errorViewHelper != null) {
            errorViewHelper!!.showErrorView(webView, errorType)
        }
    }

    /**
     * Ends the loading state and, with timer checks on, cancels the timeout timer. It then stamps
     * loadResourceSuccessTime once and derives durations from the earlier stamps; a repeated or
     * missing stamp sets hasTimingError and stops. Start 1000, template 1300 and finish 1800 give
     * resourceLoadDuration 800 and resourceFromTemplateDuration 500.
     */
    override fun onWebViewPageFinished(webView: WebView?, url: String?) {
        if (errorViewHelper != null && errorViewHelper!!.isPageLoading) {
            if (LuckyCatToBConfigManager.getInstance().isTimerCheckEnabled()) {
                errorViewHelper!!.cancelTimer()
            }
            errorViewHelper!!.isPageLoading = false
        }
        if (pageReporter != null && pageReporter!!.pageInfo != null) {
            val info = pageReporter!!.pageInfo
            Logger.debug("PageInfo", "onLoadResourceSuccess")
            if (info.loadResourceSuccessTime != PageInfo.INVALID_TIMESTAMP) {
                Logger.debug("PageInfo", "mLoadResourceSuccessTimestamp != -1")
                info.hasTimingError = true
                return
            }
            info.loadResourceSuccessTime = System.currentTimeMillis()
            if (info.startLoadUrlTime == PageInfo.INVALID_TIMESTAMP) {
                Logger.debug("PageInfo", "mStartLoadUrlTimestamp == -1")
                info.hasTimingError = true
                return
            }
            info.resourceLoadDuration = info.loadResourceSuccessTime - info.startLoadUrlTime
            if (info.loadTemplateTime == PageInfo.INVALID_TIMESTAMP) {
                Logger.debug("PageInfo", "mLoadTemplateSuccessTimestamp == -1")
                info.hasTimingError = true
                return
            }
            info.resourceFromTemplateDuration = info.loadResourceSuccessTime - info.loadTemplateTime
        }
    }

    /**
     * A ready HTML document closes the loading view the same way a page-ready state does, unless
     * an error view is showing.
     */
    override fun onWebviewHtmlFinished(webView: WebView?) {
        if (errorViewHelper != null && !errorViewHelper!!.hasError) {
            errorViewHelper!!.resetLoadingState()
            errorViewHelper!!.dismissLoading("html_ready")
        }
    }

    /**
     * Marks the page as loading and stamps loadTemplateTime once. loadTemplateDuration is its
     * distance from startLoadUrlTime: 1300 - 1000 = 300.
     */
    override fun onWebViewPageStarted(webView: WebView?, url: String?) {
        if (errorViewHelper != null) {
            errorViewHelper!!.isPageLoading = true
        }
        if (pageReporter != null && pageReporter!!.pageInfo != null) {
            val info = pageReporter!!.pageInfo
            Logger.debug("PageInfo", "onLoadResourceSuccess")
            if (info.loadTemplateTime != PageInfo.INVALID_TIMESTAMP) {
                Logger.debug("PageInfo", "mLoadTemplateSuccessTimestamp != -1")
                info.hasTimingError = true
                return
            }
            info.loadTemplateTime = System.currentTimeMillis()
            if (info.startLoadUrlTime == PageInfo.INVALID_TIMESTAMP) {
                Logger.debug("PageInfo", "mStartLoadUrlTimestamp == -1")
                info.hasTimingError = true
                return
            }
            info.loadTemplateDuration = info.loadTemplateTime - info.startLoadUrlTime
        }
    }

    private fun doNothing() {}

    fun getCurrentUrl(): String? {
        return url
    }

    /**
     * An empty reason is passed on as 'unknown_reason'.
     */
    override fun dismissLoading(reason: String) {
        val dismissReason = if (TextUtils.isEmpty(reason)) "unknown_reason" else reason
        if (errorViewHelper != null) {
            errorViewHelper!!.dismissLoading(dismissReason)
        }
    }

    private fun isTopScreenShowing(): Boolean {
        return if (topScreenView != null) {
            topScreenView!!.isShowing()
        } else false
    }

    /**
     * Consumes the back press only when there is a WebView, the top side view neither handles the
     * press nor is showing, and the page has been shown. The page is then sent the
     * luckycatCloseWebviewListener event and true is returned.
     */
    override fun onBackPressIntercept(): Boolean {
        if (webView != null && !topScreenView!!.onBackPressed() && !topScreenView!!.isShowing()
            && errorViewHelper!!.isPageShown
        ) {
            JsBridge.sendEvent(
                "luckycatCloseWebviewListener",
                JSONObject(),
                webView!!
            )
            return true
        }
        return false
    }

    override fun getWebview(): WebView? {
        return webView
    }


    /**
     * Skips when there is no context, after a banner has rendered (isBannerAllowed false), or
     * while the container has any child. Otherwise the URL path goes with the ad request.
     */
    private fun addBannerAd() {
        Logger.info(tag, "addBannerAd start")
        val context = context ?: return
        if (!isBannerAllowed) {
            return
        }
        if (bannerContainer!!.childCount > 0) {
            return
        }
        AdManager.loadBannerAd(context, BannerAdCallback(this), getUrlPath())
    }

    /**
     * Loads a screen ad only when none is showing and FeatureToggle.enabled is set. It clears that
     * flag first, so each setting of the flag allows one load.
     */
    private fun addScreenAd() {
        Logger.info(tag, "addScreenAd start")
        val context = context ?: return
        if (isScreenAdShowing) {
            Logger.info(tag, "addScreenAd isOnScreen fail")
            return
        }
        if (FeatureToggle.enabled) {
            FeatureToggle.enabled = false
            AdManager.loadScreenAd(context, PageScreenAdCallback(this), getUrlPath())
        } else {
            Logger.info(tag, "addScreenAd getIsFromSubBrowser fail")
            return
        }
    }

    /**
     * A null url is never the fission task page.
     */
    private fun isFissionTask(): Boolean {
        return url != null && url!!.contains(fissionTaskPath)
    }

    /**
     * Any parse exception yields null instead of a path.
     */
    private fun getUrlPath(): String? {
        return try {
            val uri = Uri.parse(url)
            uri.path
        } catch (ignore: Exception) {
            null
        }
    }

    companion object {
        // only the first task page opened in the process gets the flag
        private var isFirstPageTask = true
    }

}
