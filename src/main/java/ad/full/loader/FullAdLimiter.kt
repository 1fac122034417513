package ad.full.loader

import com.aa.bb.full.bean.FullAd
import com.aa.bb.full.bean.FullAdConfig
import storage.LocalStore

object FullAdLimiter {

    var config: FullAdConfig? = null

    val adCache: HashMap<String, ArrayList<FullAd>> = HashMap<String, ArrayList<FullAd>>()

    /**
     * Without a config, ads are always refused. Both daily counters must be below their limits;
     * e.g. limit 5 with 5 shows recorded returns false.
     */
    fun canShowAd(): Boolean {
        val conf = config ?: return false
        val showAd = if (LocalStore.contains("ad_show")) LocalStore.getPreferences().getInt("ad_show", 0) else 0
        if (showAd >= conf.showAd) {
            return false
        }
        val clickAd = if (LocalStore.contains("ad_click")) LocalStore.getPreferences().getInt("ad_click", 0) else 0
        return clickAd < conf.clickAd
    }
}
