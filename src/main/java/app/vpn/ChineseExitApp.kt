/*
 * Shows a long toast on the main thread, waits three seconds, finishes every activity held by
 * ActivityStack, and then stops the VPN through the controller.
 */
package app.vpn

import android.widget.Toast
import app.refer.ActivityStack
import com.aa.bb.full.app.FullApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ChineseExitApp {
    suspend fun exit(scope: CoroutineScope) {
        // The toast is launched in the caller's scope, so the delay below starts without waiting
        // for it.
        scope.launch(Dispatchers.Main) {
            Toast.makeText(
                FullApplication.mContext,
                "The laws and policies of Chinese Mainland do not support the use of VPN",
                Toast.LENGTH_LONG
            ).show()
        }
        delay(3000L)
        run {
            val stackActivities = ActivityStack.state.run { activities }
            for (activity in stackActivities) {
                activity.finish()
            }
        }
        VpnController.instance.apply {
            stopVpn()
        }
    }

}
