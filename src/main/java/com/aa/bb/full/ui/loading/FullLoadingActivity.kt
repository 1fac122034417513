/*
 * Runs the launch screen. When the screen is on, it logs a cold or hot start, caches the user
 * agent on a cold start, and loads the ad config from remote config or a built-in fallback into
 * FullAdLimiter.adCache. A coroutine then moves the progress bar while the ad positions are
 * requested. When that phase ends, or after 15 seconds, it shows the loading-position ad, whose
 * callback calls jumpToHomeIfNeeded. While ReferState reports the app in the background, the jump
 * is put off through jumpPending and tried again in onResume.
 */
package com.aa.bb.full.ui.loading

import android.content.Context
import android.content.Intent
import android.os.PowerManager
import android.text.TextUtils
import android.util.Base64
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import ad.full.loader.FullAdLimiter
import analytics.EventLogger
import ui.base.BaseActivity
import com.aa.bb.full.app.FullApplication
import com.aa.bb.full.bean.FullAdConfig
import com.aa.bb.full.bean.FullAdPosition
import com.aa.bb.full.ui.home.FullHomeActivity
import databinding.ActivityLoadingBinding
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import storage.Prefs
import refer.ReferState
import app.tba.FullTbaManager
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class FullLoadingActivity : BaseActivity<ActivityLoadingBinding>() {
    private var loadingJob: Job? = null
    /**
     * Set by jumpToHomeIfNeeded when it could not leave because the app was in the background;
     * onResume reads it to try the jump again.
     */
    private var jumpPending = false

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * 展示广告之前的加载流程最长 15 秒
     * 1. 进度条每 150ms 前进一步
     * 2. 至少等待 3 秒
     * 3. 请求各位置广告，开屏位置请求完成后进度加速
     * 4. 加载结束之后展示开屏广告，再进入主页面
     */
    override fun initView() {
        val powerManager = FullApplication.mContext
            .getSystemService(Context.POWER_SERVICE) as PowerManager
        // With the screen off the activity goes on to home at once, so no session is reported,
        // no event is logged, no ad is shown and the cold-start flag stays set.
        if (!powerManager.isScreenOn) { // 非激活状态
            jumpToHomeIfNeeded()
            return
        }
        val isColdStart = ReferState.isColdStart
        // The event name is worked out before isColdStart is cleared further down.
        val type = if (isColdStart) "Full_cood" else "Full_hot"
        if (isColdStart) {
            // 获取UA
            var ua = if (Prefs.contains("user_agent")) {
                Prefs.getPreferences().getString("user_agent", "") as String
            } else ""
            // A WebView is built only when no non-empty user agent is stored, and it is destroyed
            // right after its default string is read, so later cold starts reuse the saved value.
            if (ua.isEmpty()) {
                ua = WebView(this).run { settings.userAgentString.also { destroy() } }
                Prefs.put("user_agent", ua)
            }
            FullTbaManager.reportSession("", "")
        }
        EventLogger.logEvent(type, null)
        // Cleared after the event is logged, so the next pass here takes the hot path unless the
        // flag is set again.
        ReferState.isColdStart = false
        // 读取广告配置，远程配置为空时使用内置的默认配置
        try {
            val parser = Gson()
            val remote = FirebaseRemoteConfig.getInstance().getString("full_ad")
            // Both the remote value and the fallback are Base64 text holding JSON; the built-in
            // string is used only when the remote key is empty.
            val encoded = if (TextUtils.isEmpty(remote))
                "ewogICAgInNob3dBZCI6IDMwLAogICAgImNsaWNrQWQiOiA1LAogICAgIm5hdGl2ZUFkQ2xpY2siOiBmYWxzZSwKICAgICJsb2FkaW5nIjogWwogICAgICAgIHsKICAgICAgICAgICAgImlkIjogImNhLWFwcC1wdWItMzc2OTIwNjc5MDM5NzUxMy81Nzg2NjU0MTkwIiwKICAgICAgICAgICAgInByaW9yaXR5IjogMSwKICAgICAgICAgICAgInR5cGUiOiAiaW50ZXIiCiAgICAgICAgfQogICAgXSwKICAgICJ2Y29ubmVjdCI6IFsKICAgICAgICB7CiAgICAgICAgICAgICJpZCI6ICJjYS1hcHAtcHViLTM3NjkyMDY3OTAzOTc1MTMvNjAxMDc5NTcyOCIsCiAgICAgICAgICAgICJwcmlvcml0eSI6IDEsCiAgICAgICAgICAgICJ0eXBlIjogImludGVyIgogICAgICAgIH0KICAgIF0sCiAgICAidmhvbWVOYXRpdmUiOiBbCiAgICAgICAgewogICAgICAgICAgICAiaWQiOiAiY2EtYXBwLXB1Yi0zNzY5MjA2NzkwMzk3NTEzLzgyMjEyNDU4NDIiLAogICAgICAgICAgICAicHJpb3JpdHkiOiAxLAogICAgICAgICAgICAidHlwZSI6ICJuYXRpdmUiCiAgICAgICAgfQogICAgXSwKICAgICJyZXN1bHROYXRpdmUiOiBbCiAgICAgICAgewogICAgICAgICAgICAiaWQiOiAiY2EtYXBwLXB1Yi0zNzY5MjA2NzkwMzk3NTEzLzU1NDc3NjEyOTciLAogICAgICAgICAgICAicHJpb3JpdHkiOiAxLAogICAgICAgICAgICAidHlwZSI6ICJuYXRpdmUiCiAgICAgICAgfQogICAgXQp9"
            else remote
            var json = ""
            try {
                json = String(
                    Base64.decode(encoded.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT),
                    Charsets.UTF_8
                )
            } catch (e: UnsupportedEncodingException) {
            }
            // Any exception from decoding or parsing is caught, and then FullAdLimiter.config
            // keeps its previous value.
            FullAdLimiter.config = parser.fromJson(json, FullAdConfig::class.java)
        } catch (e: Exception) {
        }
        // The four cache keys match the config's list fields; with a null config each entry is
        // stored as null.
        FullAdLimiter.adCache["loading"] = FullAdLimiter.config?.loading
        FullAdLimiter.adCache["vhomeNative"] = FullAdLimiter.config?.vhomeNative
        FullAdLimiter.adCache["resultNative"] = FullAdLimiter.config?.resultNative
        FullAdLimiter.adCache["vconnect"] = FullAdLimiter.config?.vconnect

        // 刷新进度
        loadingJob = lifecycleScope.launch {
            // The block returns only after all three child coroutines finish. After 15 s the
            // timeout cancels them, and showAd below runs in either case.
            withTimeoutOrNull(15 * 1000L) {
                // 设置百分比进度
                var step = 1
                launch {
                    // At step 1 the bar needs 100 ticks of 150 ms, so it fills in 15 s. If the ad
                    // request ends at about 2 s (progress near 13), the remaining 87 at step 5
                    // take about 18 ticks, which is roughly 2.7 s more.
                    while (binding.progressView.progress < 100f) {
                        binding.progressView.progress += step
                        delay(150)
                    }
                }
                // 等待三秒
                launch {
                    // Keeps the block running for at least 3 s, even when the bar and the request
                    // finish sooner.
                    delay(3000)
                }
                launch {
                    // 预加载各位置广告，只等待开屏位置的请求
                    FullAdPosition.vhomeNative.requestAd()
                    FullAdPosition.resultNative.requestAd()
                    FullAdPosition.vconnect.requestAd()
                    // Only this job is awaited, so the other three requests do not hold the
                    // screen; a null job leaves nothing to wait for.
                    val job = FullAdPosition.loading.requestAd()
                    if (job != null) {
                        job.join()
                    }
                    // 开屏广告请求完成，加快进度
                    step = 5
                }
            }
            // 展示开屏广告，结束后进入下一页
            FullAdPosition.loading.showAd(this@FullLoadingActivity, {
                jumpToHomeIfNeeded()
            }, null)
        }
    }

    private fun jumpToHomeIfNeeded() {
        // When the app is in the background the jump waits for the next resume.
        jumpPending = ReferState.isInBackground
        if (!ReferState.isInBackground) {
            // On a hot start no home activity is started; finish only removes this one.
            if (!ReferState.isHotStart) {
                startActivity(Intent(this, FullHomeActivity::class.java))
            }
            finish()
        }
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        if (jumpPending) {
            jumpToHomeIfNeeded()
        }
    }

    override fun inflateBinding(): ActivityLoadingBinding {
        return ActivityLoadingBinding.inflate(layoutInflater)
    }

    /**
     * Left empty, so the back key does nothing while loading.
     */
    override fun onBackPressed() {
    }
}
