/*
 * Runs the home screen of a VPN client. The connect button obtains VPN consent, checks the
 * network, and animates a progress bar while candidate servers are fetched and probed. It then
 * picks one server by weight, stores it as a profile and starts the tunnel service. Numeric status
 * codes arrive through VpnController.onStatusChange, which initView registers, and switch the
 * screen between connected and disconnected states, with an optional ad before the result screen.
 * connectJob and disconnectJob mark operations in progress, pendingConnectAfterPermission chains a
 * reconnect after a disconnect, and pendingResultOpen holds the result screen back until the
 * activity is resumed.
 */
package com.aa.bb.full.ui.home

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.VpnService
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import analytics.EventLogger
import app.vpn.VpnController
import app.vpn.checkServers
import com.aa.bb.full.app.FullApplication
import com.aa.bb.full.bean.FullAdPosition
import com.aa.bb.full.bean.FullVpn
import com.aa.bb.full.ui.result.FullResultActivity
import com.aa.bb.full.ui.setting.FullSettingActivity
import com.fullFast.safevpn.app.R
import com.github.shadowsocks.Core
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.preference.DataStore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import databinding.ActivityFullHomeBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import state.AppState
import storage.Prefs
import ui.base.BaseActivity
import java.io.UnsupportedEncodingException
import kotlin.random.Random

class FullHomeActivity : BaseActivity<ActivityFullHomeBinding>() {

    companion object {

        /**
         * A missing key counts as true for both prefs. So the ad runs only when refer_check is
         * stored as false and cloak_user is true or absent, and its callback then opens the result
         * screen. Every other combination opens the result screen directly.
         */
        fun checkReferAndAd(activity: FullHomeActivity) {
            val referCheck = !Prefs.contains("refer_check") || Prefs.getPreferences().getBoolean("refer_check", true)
            val cloakUser = !Prefs.contains("cloak_user") || Prefs.getPreferences().getBoolean("cloak_user", true)
            if (!referCheck && cloakUser) {
                FullAdPosition.vconnect.apply {
                    requestAd()
                    showAd(activity, { activity.openResultIfNeeded() }, null)
                }
            } else {
                activity.openResultIfNeeded()
            }
        }

    }

    /**
     * Holds the coroutine of the current connect attempt. isConnecting reads it, and both UI-state
     * methods cancel it.
     */
    private var connectJob: Job? = null
    private var disconnectJob: Job? = null
    /**
     * Set when the result screen was due while the activity was not resumed; onResume replays it
     * through openResultIfNeeded.
     */
    private var pendingResultOpen = false

    // VPN权限请求标志，用于跳过不必要的广告展示
    private var vpnPermissionRequested : Boolean = false

    // 待连接：断开完成后立即重新连接，不展示结果页
    private var pendingConnectAfterPermission = false
    // 为true时返回首页不刷新原生广告
    private var adSkipped = false

    // 进度条点击防抖：记录上次有效点击时间
    private var lastProgressClickTime = 0L

    /**
     * Receives the system VPN consent dialog's result. On approval with a tunnel still up, it
     * closes that tunnel and leaves the new connect to the status-101 handler. Otherwise it
     * connects at once. A rejected dialog changes nothing.
     */
    private val vpnLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                if (VpnController.connected) {
                    pendingConnectAfterPermission = true
                    VpnController.instance.sendCloseBroadcast()
                } else {
                    startConnect()
                }
                updateSelectedVpnUi()
            }
        }

    /**
     * A set skipResult discards the request. Otherwise the result screen opens only in RESUMED,
     * and in any earlier state the request is remembered for onResume.
     */
    private fun openResultIfNeeded() {
        if (VpnController.skipResult) {
            pendingResultOpen = false
            return
        }
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            pendingResultOpen = false
            startActivity(
                Intent(
                    this,
                    FullResultActivity::class.java
                )
            )
        } else {
            pendingResultOpen = true
        }
    }

    /**
     * Cancelling both jobs stops any progress animation, so isConnecting and isDisconnecting
     * report false afterwards. The hidden bar is left at 100.
     */
    private fun showConnectedUi() {
        disconnectJob?.cancel()
        connectJob?.cancel()
        binding.vConnectLoading.visibility = View.INVISIBLE
        binding.vConnectLoading.progress = 100f
        binding.vDisconnectLoading.visibility = View.VISIBLE
        binding.vDisconnectLoading.progress = 100f
        binding.ivBackground.setImageResource(R.mipmap.vpn_connected_bg)
        binding.tvConnectStatus.text = resources.getString(R.string.vpn_connected)
    }

    private fun showDisconnectedUi() {
        connectJob?.cancel()
        disconnectJob?.cancel()
        binding.vConnectLoading.visibility = View.VISIBLE
        binding.vConnectLoading.progress = 100f
        binding.vDisconnectLoading.visibility = View.INVISIBLE
        binding.vDisconnectLoading.progress = 100f
        binding.ivBackground.setImageResource(R.mipmap.vpn_disconnect_bg)
        binding.tvConnectStatus.text = resources.getString(R.string.vpn_disconnect)
    }

    /**
     * VpnService.prepare returns an Intent only while consent is still missing. The method then
     * launches it and stops, and vpnLauncher calls startConnect again after approval.
     */
    private fun startConnect() {
        VpnService.prepare(this)?.let {
            EventLogger.logEvent("Full_pm", null)
            vpnPermissionRequested = true
            vpnLauncher.launch(it)
            return
        }
        // Only a mobile or Wi-Fi network in state CONNECTED passes; any other transport is treated
        // as no network.
        val cm = FullApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkConnected = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            ?.state == NetworkInfo.State.CONNECTED ||
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    ?.state == NetworkInfo.State.CONNECTED
        if (!networkConnected) {
            Toast.makeText(this, "Local network is not turned on.", Toast.LENGTH_LONG).show()
            return
        }
        // 点击连接按钮即用独立Job模拟进度
        binding.vConnectLoading.progress = 20f
        binding.tvConnectStatus.text = resources.getString(R.string.vpn_connecting)
        EventLogger.logEvent("Full_link", null)
        // The block below ends when the progress loop, the 2.9 s wait and the server search have
        // all finished, or at 15 s. On timeout the children are cancelled and vpnList stays empty
        // unless the search already finished.
        connectJob = lifecycleScope.launch {

            val vpnList = ArrayList<FullVpn>()
            // 第一阶段：进度条进行中，同时执行搜索候选服务器
            var linkState = 1
            // 完成进度条与最少停留时间的所有任务后再给出连接结果，最长等待15秒
            withTimeoutOrNull(15000L) {
                launch {
                    // The loop starts at 20 with step 1 every 187 ms, so it would need 80 steps
                    // (about 15 s) and meet the timeout. Once linkState becomes 5 the rest goes
                    // five times faster; from 60 that is 8 steps, about 1.5 s.
                    while (binding.vConnectLoading.progress < 100f) {
                        // 进度条增加
                        binding.vConnectLoading.progress += linkState
                        // 每次间隔0.187秒，步长为1时由20%增加到100%约需15秒
                        delay(187L)
                    }
                }
                // 最少停留2.9秒
                launch {
                    // Sets a lower bound on the wait, since the block waits for all of its
                    // children.
                    delay(2900L)
                }
                launch {
                    val vpnArray = ArrayList<FullVpn>()
                    // In fast mode the candidates come from the remote config key full_vpn as
                    // Base64 text holding a JSON array of FullVpn, with an embedded encoded list
                    // when the key is empty. Otherwise the selected server is the only candidate.
                    if (VpnController.fastConnect) {
                        val gson = Gson()
                        val remoteJson = FirebaseRemoteConfig.getInstance().getString("full_vpn")
                        val data = if (TextUtils.isEmpty(remoteJson)) "WwogICAgewogICAgICAgICJpcCI6ICIzOC42OC4xMzQuNDQiLAogICAgICAgICJwb3J0cyI6IFsKICAgICAgICAgICAgMzMzMSwKICAgICAgICAgICAgMzMzMiwKICAgICAgICAgICAgMzMzMywKICAgICAgICAgICAgMzMzNAogICAgICAgIF0sCiAgICAgICAgInBhc3N3b3JkIjogInRCX3YySVcrTGREN0p1cWgiLAogICAgICAgICJwcm90b2NvbCI6ICJjaGFjaGEyMC1pZXRmLXBvbHkxMzA1IiwKICAgICAgICAibmFtZSI6ICJEYWxsYXMiLAogICAgICAgICJjb2RlIjogInVzIiwKICAgICAgICAidyI6IDEKICAgIH0sCiAgICB7CiAgICAgICAgImlwIjogIjM4Ljg2LjEzNS4yNDYiLAogICAgICAgICJwb3J0cyI6IFsKICAgICAgICAgICAgMzMzMSwKICAgICAgICAgICAgMzMzMiwKICAgICAgICAgICAgMzMzMywKICAgICAgICAgICAgMzMzNAogICAgICAgIF0sCiAgICAgICAgInBhc3N3b3JkIjogInRCX3YySVcrTGREN0p1cWgiLAogICAgICAgICJwcm90b2NvbCI6ICJjaGFjaGEyMC1pZXRmLXBvbHkxMzA1IiwKICAgICAgICAibmFtZSI6ICJBc2hidXJuIiwKICAgICAgICAiY29kZSI6ICJ1cyIsCiAgICAgICAgInciOiAxCiAgICB9Cl0=" else remoteJson
                        var plainJson = ""
                        try {
                            plainJson = String(Base64.decode(data.toByteArray(charset("UTF-8")), Base64.DEFAULT), Charsets.UTF_8)
                        } catch (e: UnsupportedEncodingException) {
                        }
                        vpnArray.addAll(gson.fromJson<List<FullVpn>>(plainJson, object : TypeToken<List<FullVpn>>() {}.type))
                    } else {
                        VpnController.currentVpn?.let { vpn ->
                            vpnArray.add(vpn)
                        }
                    }
                    val serverCount = vpnArray.size
                    // 每20个服务器分为一组
                    val listOfVpn = ArrayList<List<FullVpn>>().apply {
                        // Splits the candidates into groups of at most 20. For example, 45 servers
                        // give loopTimes 2 and remainder 5, so the groups are [0,20), [20,40) and
                        // [40,45). An empty list gives no groups.
                        if (vpnArray.size in 1..20) {
                            add(vpnArray.subList(0, serverCount))
                        } else if (vpnArray.size > 20) {
                            val loopTimes = serverCount / 20
                            val remainder = serverCount % 20
                            (0 until loopTimes).forEach {
                                add(vpnArray.subList(it * 20, (it + 1) * 20))
                            }
                            if (remainder != 0) {
                                add(vpnArray.subList(serverCount - remainder, serverCount))
                            }
                        }
                    }
                    // Suspends until checkServers resumes the continuation with its selected
                    // servers. The probe runs on Dispatchers.IO as a child of this coroutine, so
                    // the timeout cancels it too. With no groups it resumes at once with an empty
                    // list.
                    val fastestVpn = suspendCancellableCoroutine<ArrayList<FullVpn>> { continuation ->
                            val checkedVpn = ArrayList<FullVpn>()
                            if (listOfVpn.size > 0) {
                                launch(Dispatchers.IO) {
                                    VpnController.instance.checkServers(
                                        continuation,
                                        checkedVpn,
                                        listOfVpn,
                                    )
                                }
                            } else {
                                continuation.resume(
                                    checkedVpn
                                ) {}
                            }
                        }
                    // 转移服务器列表到父协程中
                    vpnList.addAll(fastestVpn)
                    // 获取服务器后加快进度条增长速度
                    linkState = 5
                }
            }
            // Runs after the timed block, whether it finished or timed out; an empty list leads to
            // the retry toast.
            if (vpnList.size > 0) {
                var totalWeight = 0.0
                vpnList.forEach { totalWeight += it.w }
                // The random value is in [0, 100). Each server gets a cumulative breakpoint scaled
                // to 100. For example, weights 1 and 3 give breakpoints 25 and 100, so a random
                // value below 25 picks the first server and anything else picks the second. A
                // zero-weight server repeats the previous breakpoint and can never be chosen,
                // because the comparison is strict. A random value that no breakpoint exceeds
                // (rounding, or all weights zero) takes the last breakpoint's server.
                val random = Random.nextDouble() * 100
                // 加权抽样,将随机数映射到对应服务器权重区间
                var currentWeight = 0.0
                val weightRangeList = ArrayList<Double>()
                vpnList.forEach { vpn ->
                    currentWeight += vpn.w / totalWeight * 100
                    weightRangeList.add(currentWeight)
                }
                val chosenBreakPoint = weightRangeList.firstOrNull { random < it } ?: weightRangeList.last()
                VpnController.currentVpn =
                    vpnList[weightRangeList.indexOf(chosenBreakPoint)]
                // 服务器含有多个端口时随机选择一个作为连接端口
                val portIndex = Random.nextInt(VpnController.currentVpn!!.ports.size)
                // Each successful pick inserts a new Profile row, ordered after the existing ones
                // or at 0 in an empty table. Its database id is stored under profileId before
                // Core.startService is called.
                val profile = Profile()
                profile.host = VpnController.currentVpn!!.ip
                profile.name = VpnController.currentVpn!!.name
                profile.password = VpnController.currentVpn!!.password
                profile.remotePort = VpnController.currentVpn!!.ports[portIndex]
                profile.method = VpnController.currentVpn!!.protocol
                profile.id = 0L
                val nextOrder = PrivateDatabase.profileDao.nextOrder()
                profile.userOrder = nextOrder ?: 0L
                val dbId = PrivateDatabase.profileDao.create(profile)
                profile.id = dbId
                DataStore.publicStore.putLong("profileId", dbId)
                Core.startService()
            } else {
                Toast.makeText(
                    FullApplication.mContext,
                    "Try it agin.",
                    Toast.LENGTH_LONG
                ).show()
                // Restores the idle screen so the connect button works again.
                showDisconnectedUi()
            }
        }
    }

    /**
     * In fast mode the label shows fastVpn, whichever server startConnect picked. Otherwise it
     * shows currentVpn, which must be non-null; initView assigns one when none exists.
     */
    private fun updateSelectedVpnUi() {
        if (VpnController.fastConnect) {
            binding.ivLocationCode.setImageResource(VpnController.instance.fastVpn.code2Icon())
            binding.tvLocationName.text = VpnController.instance.fastVpn.name
        } else {
            binding.ivLocationCode.setImageResource(VpnController.currentVpn!!.code2Icon())
            binding.tvLocationName.text = VpnController.currentVpn!!.name
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 with result code 101 triggers this; it then takes the same
        // connect-or-reconnect steps as vpnLauncher.
        if (requestCode == 100 && resultCode == 101) {
            // 已连接时先断开，断开后再重新连接；否则直接连接
            if (VpnController.connected) {
                pendingConnectAfterPermission = true
                VpnController.instance.sendCloseBroadcast()
            } else {
                startConnect()
            }
            updateSelectedVpnUi()
        }
    }

    override fun initView() {
        AppState.homeOpened = true
        // Code 100 shows the connected screen and runs the ad/result step. Code 101 shows the
        // disconnected screen and then either starts a queued connect or runs the ad/result step.
        // Code 102 returns the screen to its state before a running connect or disconnect; with no
        // job running it does nothing. The cast throws if the status is not a Number.
        val stateHandler: (Any?) -> Unit = { state: Any? ->
            when ((state as Number).toInt()) {
                100 -> {
                    showConnectedUi()
                    checkReferAndAd(this@FullHomeActivity)
                }
                101 -> {
                    showDisconnectedUi()
                    if (pendingConnectAfterPermission) {
                        // 断开完成后立即开始连接
                        pendingConnectAfterPermission = false
                        startConnect()
                    } else {
                        checkReferAndAd(this@FullHomeActivity)
                    }
                }
                102 -> {
                    if(isConnecting()){
                        showDisconnectedUi()
                    } else if(isDisconnecting()){
                        showConnectedUi()
                    }
                }
            }
        }
        // 确保我们始终能收到状态信息
        if(VpnController.currentVpn == null) {
            // Without a chosen server the app falls back to fast mode with fastVpn, so later
            // non-null assertions on currentVpn hold.
            VpnController.fastConnect = true
            VpnController.connected = false
            VpnController.currentVpn = VpnController.instance.fastVpn
        }
        // onDestroy disconnects, so every new instance (a rotation too) connects again.
        VpnController.connection.connect(FullApplication.mContext, VpnController.instance)
        // Each new instance replaces the handler, so only the most recently created activity
        // receives status changes.
        VpnController.onStatusChange = stateHandler
    }

    override fun initData() {
        binding.ivSetting.setOnClickListener {
            startActivity(Intent(this, FullSettingActivity::class.java))
        }
        // A 1 s debounce applies to the connect button. Taps at 0 ms and 600 ms run only the
        // first; a tap at 1000 ms passes. The timestamp updates before the isConnecting check, so
        // ignored taps during a connect still restart the window.
        binding.vConnectLoading.setOnProgressClickListener {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastProgressClickTime < 1000) return@setOnProgressClickListener
            lastProgressClickTime = currentTime
            if (isConnecting()) {
                // 连接中不响应
            } else {
                startConnect()
            }
        }

        // The disconnect button has no debounce. Its job ends as soon as sendCloseBroadcast
        // returns, so the screen changes only when status 101 arrives.
        binding.vDisconnectLoading.setOnProgressClickListener {
            if (isDisconnecting()) {
                // 断开中不响应
            } else {
                EventLogger.logEvent("Full_disLink", Bundle().apply {
                    // The duration is in milliseconds since VpnController.connectedSince.
                    putString("duration", (System.currentTimeMillis() - VpnController.connectedSince).toString())
                })
                // 点击断开按钮
                binding.vDisconnectLoading.progress = 20f
                binding.tvConnectStatus.text = resources.getString(R.string.vpn_disconnecting)
                disconnectJob = lifecycleScope.launch {
                    VpnController.instance.sendCloseBroadcast()
                }
                // 状态回调到StateChanged时更新UI
            }
        }

        // The first screen follows the shared VpnController.connected flag.
        if (VpnController.connected) {
            showConnectedUi()
        } else {
            showDisconnectedUi()
        }
        updateSelectedVpnUi()
    }

    private fun isConnecting(): Boolean {
        // isCancelled turns true as soon as cancellation starts, so a job that is still cancelling
        // already counts as finished.
        return connectJob != null && !connectJob!!.isCompleted && !connectJob!!.isCancelled
    }

    private fun isDisconnecting(): Boolean {
        return disconnectJob != null && !disconnectJob!!.isCompleted && !disconnectJob!!.isCancelled
    }

    /**
     * Back is ignored while a connect or disconnect runs. Otherwise it sends the user to the
     * launcher home screen instead of finishing, so the activity and its service connection stay
     * alive.
     */
    override fun onBackPressed() {
        if (isConnecting() || isDisconnecting()) {
            return
        }
        Intent(Intent.ACTION_MAIN).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            addCategory(Intent.CATEGORY_HOME)
            startActivity(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the connect call in initView; each destroyed instance releases its own
        // binding.
        VpnController.connection.disconnect(FullApplication.mContext)
    }

    override fun onResume() {
        super.onResume()
        // After a 200 ms delay the state is checked again, so an activity paused in that window
        // skips the ad refresh and keeps its flags. A pending result screen is still retried;
        // openResultIfNeeded checks RESUMED itself.
        lifecycleScope.launch {
            delay(200L)
            if (this@FullHomeActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                // 请求VPN权限后返回时不刷新首页原生广告
                if (!vpnPermissionRequested && !adSkipped) {
                    EventLogger.logEvent("Full_1", null)
                    FullAdPosition.vhomeNative.apply {
                        requestAd()
                        // The callback adds a placeholder image only while adLayout has no child,
                        // so repeated calls do not stack views.
                        showAd(this@FullHomeActivity, {
                            if (binding.adLayout.childCount == 0) {
                                binding.adLayout.addView(
                                    ImageView(this@FullHomeActivity).apply {
                                        setImageResource(R.mipmap.full_ad_holder_m)
                                    }
                                )
                            }
                        }, binding.adLayout)
                    }
                }
                // Clears the one-shot flags, so only the first resume after a permission request
                // or skip suppresses the ad.
                vpnPermissionRequested = false
                adSkipped = false
                // 重置跳过结果页标志
                VpnController.skipResult = false
            }
            if (pendingResultOpen) {
                openResultIfNeeded()
            }
        }
    }

    override fun inflateBinding() = ActivityFullHomeBinding.inflate(layoutInflater)


}
