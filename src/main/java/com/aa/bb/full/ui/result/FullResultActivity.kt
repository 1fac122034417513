/*
 * Shows the VPN result screen. `initData` picks a success or failure image, title and tip from
 * `VpnController.connected`, and logs one of two events. On every resume, a coroutine waits 200 ms
 * and then requests and shows the result native ad in `adContainer`, but only if the activity is
 * still resumed. A placeholder image fills the container when it is empty.
 */
package com.aa.bb.full.ui.result

import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.aa.bb.full.bean.FullAdPosition
import com.fullFast.safevpn.app.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.base.BaseActivity
import databinding.ActivityFullResultBinding
import analytics.EventLogger
import app.vpn.VpnController

class FullResultActivity : BaseActivity<ActivityFullResultBinding>() {


    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun inflateBinding(): ActivityFullResultBinding {
        return ActivityFullResultBinding.inflate(layoutInflater)
    }

    override fun initData() {
        binding.ivBack.setOnClickListener {
            // Calls the base class's back handling directly from the toolbar icon, which gives the
            // same result as the system back button.
            super.onBackPressed()
        }

        // The connection state is read once, when data is initialised, so the screen does not
        // update if the VPN changes state while it is open.
        if (VpnController.connected) {

            binding.ivResult.setImageResource(R.mipmap.vpn_success_bg)
            binding.tvResult.text = resources.getString(R.string.vpn_success)
            binding.tvResultTip.text = resources.getString(R.string.vpn_success_tip)
            EventLogger.logEvent("Full_re1", null)
        } else {
            binding.ivResult.setImageResource(R.mipmap.vpn_fail_bg)
            binding.tvResult.text = resources.getString(R.string.vpn_fail)
            binding.tvResultTip.text = resources.getString(R.string.vpn_fail_tip)
            EventLogger.logEvent("Full_re2", null)
        }

    }

    override fun initView() {

    }

    override fun onResume() {
        super.onResume()
        // The coroutine is tied to the activity lifecycle, so it is cancelled on destroy, and a
        // new request starts on each resume.
        lifecycleScope.launch {
            delay(200)
            // The state is checked again after the delay so no ad is requested if the user left
            // within those 200 ms.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                val resultNative = FullAdPosition.resultNative
                resultNative.requestAd()
                resultNative.showAd(
                    this@FullResultActivity,
                    callback = {
                        // Show a placeholder image while the ad container is still empty
                        if (binding.adContainer.childCount == 0) {
                            // The placeholder is added only to an empty container, so repeated
                            // callbacks never stack more than one placeholder.
                            val ivHolder = ImageView(this@FullResultActivity)
                            ivHolder.setImageResource(R.mipmap.full_ad_holder_l)
                            binding.adContainer.addView(ivHolder)
                        }
                    },
                    adSlot = binding.adContainer
                )

            }
        }
    }

}
