/*
 * The run walks through at most three activities in turn. For each one it builds and sets up the
 * activity, advances the main looper in real time, and prints the visible texts. It then follows
 * the activity's next started intent. If a showing agreement dialog appears without start.agree,
 * the walk stops there. The try/finally always clears play.host and stops the server, even when a
 * screen throws.
 */
package com.xw.callshow.draroza.start

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import com.xw.callshow.draroza.R
import com.xw.callshow.draroza.standin.StandInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The start command (see README): starts the stand-in server, points the app at it with
 * `play.host`, and launches the app in Robolectric as Android would: the Application, then the
 * manifest's LAUNCHER activity and whatever it opens. It prints each screen reached with its
 * visible texts. `-Dstart.agree=true` accepts the agreement on a first launch.
 * Not part of `mvn test`: run it with `-Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    /**
     * Each step advances the main looper by 100 ms and sleeps 20 ms of real time, so work on other
     * threads, such as network calls, can post back. run(2) is 20 steps: 2 s of looper time and
     * about 0.4 s of wall time.
     */
    private fun run(seconds: Long) {
        repeat((seconds * 10).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun texts(view: View, out: MutableList<String>) {
        // A hidden view ends the walk for its whole subtree. Newlines are flattened so each text
        // prints on one line.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString().replace('\n', ' '))
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    private fun show(title: String, root: View) {
        val out = mutableListOf<String>()
        texts(root, out)
        println("== $title\n" + out.joinToString("\n") { "  $it" })
    }

    @Test
    fun start() {
        // Port 0 lets the system pick a free port; baseUrl carries the chosen one.
        val server = StandInServer.start(0)
        System.setProperty("play.host", server.baseUrl())
        try {
            val app = RuntimeEnvironment.getApplication()
            // Android installs the manifest's content providers before any activity starts.
            Robolectric.setupContentProvider(PicassoProvider::class.java)
            println("== application ${app.javaClass.name}, stand-in server ${server.baseUrl()}")
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var screens = 0
            // The post-increment passes for screens equal to 0, 1 and 2, so at most three
            // activities are built. A null intent ends the walk earlier.
            while (intent != null && screens++ < 3) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(intent.component!!.className) as Class<out Activity>
                val activity = Robolectric.buildActivity(cls, intent).setup().get()
                run(2)
                show("activity ${cls.simpleName}", activity.window.decorView)
                val dialog = ShadowDialog.getLatestDialog()
                // getLatestDialog may return a dialog from an earlier screen, so only a dialog
                // that is still showing is printed and answered.
                if (dialog != null && dialog.isShowing) {
                    show("dialog ${dialog.javaClass.simpleName}", dialog.window!!.decorView)
                    // break skips the remaining screens, but the finally block still runs.
                    if (System.getProperty("start.agree") != "true") break
                    println("-- agreeing")
                    dialog.findViewById<View>(R.id.tv_agree).performClick()
                }
                run(4)
                // nextStartedActivity takes the intent off the shadow's queue; null means this
                // screen started nothing, which ends the loop.
                intent = shadowOf(activity).nextStartedActivity
            }
        } finally {
            System.clearProperty("play.host")
            server.stop()
        }
    }
}
