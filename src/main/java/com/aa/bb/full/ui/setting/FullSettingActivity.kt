/*
 * Shows the settings screen; its back view closes the activity, and it loads no data.
 */
package com.aa.bb.full.ui.setting

import databinding.ActivityFullSettingBinding
import ui.base.BaseActivity

class FullSettingActivity : BaseActivity<ActivityFullSettingBinding>() {

    override fun inflateBinding() = ActivityFullSettingBinding.inflate(layoutInflater)

    override fun initView() {
        binding.ivBack.setOnClickListener { finish() }
    }

    override fun initData() {
    }
}
