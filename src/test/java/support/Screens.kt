/*
 * Simulates a user over Robolectric activity controllers. Screens start activities the app asks
 * for, answer the VPN consent dialog, pop screens that finish and move the main looper's clock.
 * The stack's last entry is the visible screen. settle drives everything in 100 ms steps, and tap
 * and back each end with one settle. texts, find and save read or draw the top screen's view tree.
 */
package support

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowVpnService
import java.io.File
import java.time.Duration

/** Plays the app as a user does: starts activities the app asks for, finishes those it ends, moves the clock. */
class Screens {
    /**
     * Bottom to top; top throws while the stack is empty.
     */
    val stack = ArrayList<ActivityController<out Activity>>()
    val top: Activity get() = stack.last().get()

    fun launch() = start(RuntimeEnvironment.getApplication().let {
        it.packageManager.getLaunchIntentForPackage(it.packageName)!!
    })

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        stack.lastOrNull()?.pause()
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val next = Robolectric.buildActivity(cls, intent).setup()
        stack.lastOrNull()?.stop()
        stack.add(next)
    }

    /** Moves the clock on by [seconds] in small steps, giving background threads real time to answer. */
    fun settle(seconds: Double = 1.0) {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // One step per 100 ms of virtual time, so 16.0 gives 160 steps; fractions are truncated,
        // so 0.05 gives none.
        repeat((seconds * 10).toInt()) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val forResult = shadowOf(top).nextStartedActivityForResult
            val next = app.nextStartedActivity
            // A for-result start into another package is taken as the VPN consent dialog and
            // answered with RESULT_OK. Otherwise, a start with an explicit component is opened as
            // the next screen.
            if (forResult != null && forResult.intent.component?.packageName != top.packageName) {
                ShadowVpnService.setPrepareResult(null) // the user allows the VPN in the system dialog
                shadowOf(top).receiveResult(forResult.intent, Activity.RESULT_OK, null)
            } else if (next?.component != null) start(next)
            // Finished screens are popped one by one; the screen below resumes before the popped
            // one stops and is destroyed.
            while (stack.size > 1 && top.isFinishing) {
                val done = stack.removeAt(stack.size - 1).pause()
                stack.last().restart().resume()
                done.stop().destroy()
            }
        }
    }

    fun tap(view: View) {
        view.performClick()
        settle()
    }

    fun back() {
        top.onBackPressed()
        settle()
    }

    /** The visible texts of the top screen. */
    fun texts(view: View = top.window.decorView): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOfNotNull(view.contentDescription?.toString())
    }

    /**
     * A depth-first search returns the first shown view whose text or content description equals
     * text exactly.
     */
    fun find(text: String, view: View = top.window.decorView): View? = when {
        !view.isShown -> null
        (view as? TextView)?.text?.toString() == text || view.contentDescription?.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(text, view.getChildAt(it)) }
        else -> null
    }

    fun save(file: File) {
        val root = top.window.decorView
        // Sizes are clamped to at least 1, because createBitmap rejects zero, which a view that
        // was never laid out has.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
