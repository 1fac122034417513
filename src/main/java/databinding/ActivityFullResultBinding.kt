/*
 * Inflates the result layout and looks up each view by id when constructed. A layout lacking any
 * of these ids makes requireViewById throw at once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.fullFast.safevpn.app.R

/** View binding of activity_full_result.xml. */
class ActivityFullResultBinding(private val rootView: View) : ViewBinding {
    val ivBack: TextView = rootView.requireViewById(R.id.ivBack)
    val ivResult: ImageView = rootView.requireViewById(R.id.ivResult)
    val tvResult: TextView = rootView.requireViewById(R.id.tvResult)
    val tvResultTip: TextView = rootView.requireViewById(R.id.tvResultTip)
    val adContainer: FrameLayout = rootView.requireViewById(R.id.adContainer)

    override fun getRoot() = rootView

    companion object {
        /**
         * The root is inflated with no parent and left unattached.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityFullResultBinding(inflater.inflate(R.layout.activity_full_result, null, false))
    }
}
