/*
 * start() puts the schema and, when there is a listener, a listener id into the intent, parking
 * the listener in a static map until the activity is created. onCreate applies the window options,
 * which must come before super.onCreate, then reuses a fragment already in the content view or
 * adds a new one. It then hands itself to the waiting listener and drops it. Back presses go to
 * the fragment first.
 */
package com.tt.luckycat.game

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.Window
import android.view.WindowManager
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import com.bytedance.ug.sdk.luckycat.api.view.IViewExposedListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Shows one SDK page (the page schema or URL in [EXTRA_SCHEMA]) in a [LuckyCatBrowserFragment].
 * The schema's hide_bar / hide_status_bar hide the title and the status bar. It is the exposed
 * view of the schema that opened it.
 */
class LuckyCatBrowserActivity : FragmentActivity(), IExposeView {

    private var fragment: LuckyCatBrowserFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val schema = intent.getStringExtra(EXTRA_SCHEMA) ?: ""
        // Window options are read only from a valid schema; anything else opens with the default
        // window.
        if (SchemaUtils.isSchemeValid(schema)) {
            if (SchemaUtils.getParam(schema, SchemaUtils.PARAM_HIDE_BAR) == "1") {
                // requestWindowFeature must run before any content is added, which is why all of
                // this comes before super.onCreate.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
            }
            if (SchemaUtils.getParam(schema, SchemaUtils.PARAM_HIDE_STATUS_BAR) == "1") {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
        super.onCreate(savedInstanceState)
        // After a recreate the framework puts the fragment back by itself; looking it up first
        // keeps a second one from being stacked over it.
        fragment = supportFragmentManager.findFragmentById(android.R.id.content) as? LuckyCatBrowserFragment
        if (fragment == null) {
            val page = LuckyCatBrowserFragment()
            // The fragment resolves the schema to its page url itself.
            page.arguments = Bundle().apply { putString("bundle_url", schema) }
            // commitNow adds the fragment at once, before the listener is told below.
            supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
            fragment = page
        }
        // remove reads and clears the entry in one step, so each listener hears onExpose at most
        // once; an intent without an id gives -1, which is never issued because ids start at 1.
        listeners.remove(intent.getIntExtra(EXTRA_LISTENER_ID, -1))?.onExpose(this)
    }

    override fun onBackPressed() {
        // Only a true answer from the fragment stops the activity from handling back itself.
        if (fragment?.onBackPressIntercept() == true) {
            return
        }
        super.onBackPressed()
    }

    companion object {
        const val EXTRA_SCHEMA = "luckycat_schema"
        const val EXTRA_LISTENER_ID = "luckycat_expose_listener_id"

        /** Listeners waiting for their activity, by the id the intent carries. */
        private val listeners = ConcurrentHashMap<Int, IViewExposedListener>()
        /**
         * Atomic, so start calls made at the same time never get the same id.
         */
        private val nextId = AtomicInteger()

        @JvmStatic
        fun start(context: Context, schema: String, listener: IViewExposedListener?) {
            val intent = Intent(context, LuckyCatBrowserActivity::class.java)
            intent.putExtra(EXTRA_SCHEMA, schema)
            if (listener != null) {
                val id = nextId.incrementAndGet()
                listeners[id] = listener
                intent.putExtra(EXTRA_LISTENER_ID, id)
            }
            if (context !is android.app.Activity) {
                // A context that is not an activity has no task to start into, so the activity
                // needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
