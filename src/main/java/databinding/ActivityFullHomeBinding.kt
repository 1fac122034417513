/*
 * Inflates the home layout and looks up each view by id when constructed. A layout lacking any of
 * these ids makes requireViewById throw at once, not on first use of the view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.fullFast.safevpn.app.R
import ui.base.ProgressView

/** View binding of activity_full_home.xml. */
class ActivityFullHomeBinding(private val rootView: View) : ViewBinding {
    val ivBackground: ImageView = rootView.requireViewById(R.id.ivBackground)
    val tvConnectStatus: TextView = rootView.requireViewById(R.id.tvConnectStatus)
    val vConnectLoading: ProgressView = rootView.requireViewById(R.id.vConnectLoading)
    val vDisconnectLoading: ProgressView = rootView.requireViewById(R.id.vDisconnectLoading)
    val ivSetting: TextView = rootView.requireViewById(R.id.ivSetting)
    val ivLocationCode: ImageView = rootView.requireViewById(R.id.ivLocationCode)
    val tvLocationName: TextView = rootView.requireViewById(R.id.tvLocationName)
    val adLayout: FrameLayout = rootView.requireViewById(R.id.adLayout)

    override fun getRoot() = rootView

    companion object {
        /**
         * With a null parent and no attaching, the returned root is unattached and its layout
         * params from the file are not applied.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityFullHomeBinding(inflater.inflate(R.layout.activity_full_home, null, false))
    }
}
