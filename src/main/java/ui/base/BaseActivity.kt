/*
 * Runs the setup steps of view-bound activities in a fixed order and resets the daily ad counters
 * that FullAdLimiter reads whenever the UTC day changes.
 */
package ui.base

import androidx.appcompat.app.AppCompatActivity
import android.os.Bundle
import app.tba.FullTbaManager
import androidx.viewbinding.ViewBinding
import storage.Prefs

abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {

    lateinit var binding: VB

    abstract fun inflateBinding(): VB

    abstract fun initView()

    abstract fun initData()

    /**
     * Final so that binding is always set before initView and initData run.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = inflateBinding()
        setContentView(binding.root)
        initView()
        initData()
        FullTbaManager.reportSessionStart("", "")
    }

    override fun onResume() {
        super.onResume()
        var lastLaunchTime = System.currentTimeMillis()
        if (Prefs.contains("launcher_time")) {
            lastLaunchTime = Prefs.getPreferences().getLong("launcher_time", lastLaunchTime)
        }
        // Day index is epoch millis divided by this, e.g. 86399999 gives day 0 and 86400000 gives
        // day 1; on first launch the default is now, so nothing resets.
        val dayMillis = 86400000L
        // A new (UTC) day resets the daily ad counters
        if (lastLaunchTime / dayMillis != System.currentTimeMillis() / dayMillis) {
            Prefs.put("ad_show", 0)
            Prefs.put("ad_click", 0)
        }
        // Saved after the check, so the next resume compares against this visit.
        Prefs.put("launcher_time", System.currentTimeMillis())
    }
}
