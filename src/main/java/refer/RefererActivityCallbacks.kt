package refer

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import app.refer.ActivityStack
import app.vpn.BackgroundVpnStopper
import com.aa.bb.full.ui.home.FullHomeActivity
import com.aa.bb.full.ui.loading.FullLoadingActivity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import state.AppState

/**
 * Tracks the live activities and whether the app is in the background. Leaving the app starts
 * the background VPN stop; coming back cancels it, and after the home screen was opened shows the
 * loading screen as a hot start.
 */
class RefererActivityCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Count of started activities; zero means no screen is visible.
     */
    private var started = 0
    private var stopJob: Job? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        ActivityStack.state.activities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        // Android starts the next screen before it stops the last, so moving between screens never
        // drops the count to zero.
        started++
        if (started == 1 && ReferState.isInBackground) {
            ReferState.isInBackground = false
            // Cancels the pending background VPN stop while its delay is still running.
            stopJob?.cancel()
            stopJob = null
            // A return to a screen after home was opened is a hot start; a loading screen with no
            // home beneath it (the launcher's own) is not, and a loading screen starts no other.
            ReferState.isHotStart = AppState.homeOpened && (activity !is FullLoadingActivity ||
                ActivityStack.state.activities.any { it is FullHomeActivity })
            if (ReferState.isHotStart && activity !is FullLoadingActivity) {
                // Started from the returning screen, which stays beneath the loading screen.
                activity.startActivity(Intent(activity, FullLoadingActivity::class.java))
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        started--
        // A screen rebuilt for a configuration change (a rotation) does not leave the app.
        if (started == 0 && !activity.isChangingConfigurations) {
            ReferState.isInBackground = true
            // GlobalScope lets the stop outlive every activity, and stopJob keeps it cancelable.
            stopJob = GlobalScope.launch { BackgroundVpnStopper.stopAfterDelay() }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        ActivityStack.state.activities.remove(activity)
    }
}
