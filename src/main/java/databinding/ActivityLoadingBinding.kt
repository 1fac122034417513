/*
 * Inflates the loading layout and binds its progress bar by id. requireViewById throws at once if
 * the layout lacks that id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.fullFast.safevpn.app.R
import ui.base.ProgressView

/** View binding of activity_loading.xml. */
class ActivityLoadingBinding(private val rootView: View) : ViewBinding {
    val progressView: ProgressView = rootView.requireViewById(R.id.progressView)

    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityLoadingBinding(inflater.inflate(R.layout.activity_loading, null, false))
    }
}
