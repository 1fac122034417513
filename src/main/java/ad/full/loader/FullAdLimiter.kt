/*
 * Blocks full-screen ads once the daily show or click count stored in Prefs reaches its limit in
 * config; until config is set, no ad may show.
 */
package ad.full.loader

import com.aa.bb.full.bean.FullAd
import com.aa.bb.full.bean.FullAdConfig
import storage.Prefs

object FullAdLimiter {

    var config: FullAdConfig? = null

    val adCache: HashMap<String, ArrayList<FullAd>?> = HashMap<String, ArrayList<FullAd>?>()

    /**
     * Missing keys count as 0, so with conf.showAd 3 and two stored shows, the click count
     * decides.
     */
    fun canShowAd(): Boolean {
        val conf = config ?: return false
        val showAd = if (Prefs.contains("ad_show")) Prefs.getPreferences().getInt("ad_show", 0) else 0
        if (showAd >= conf.showAd) {
            return false
        }
        val clickAd = if (Prefs.contains("ad_click")) Prefs.getPreferences().getInt("ad_click", 0) else 0
        return clickAd < conf.clickAd
    }
}
