/*
 * Inflates the settings layout and binds its back view by id. requireViewById throws at once if
 * the layout lacks that id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.fullFast.safevpn.app.R

/** View binding of activity_full_setting.xml. */
class ActivityFullSettingBinding(private val rootView: View) : ViewBinding {
    val ivBack: TextView = rootView.requireViewById(R.id.ivBack)

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityFullSettingBinding(inflater.inflate(R.layout.activity_full_setting, null, false))
    }
}
