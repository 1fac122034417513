/*
 * Reports paid-revenue events of an interstitial ad. Each AdValue becomes a TbaAd record holding
 * the value in micros, the currency, the precision, the mediation adapter name, the ad unit id,
 * the position name, and the loading and show IPs taken from the ad data. The record is then sent
 * through FullTbaManager.
 */
package ad.full.loader;

import com.aa.bb.full.bean.FullAdData;
import com.aa.bb.full.bean.FullAdPosition;
import com.aa.bb.full.bean.TbaAd;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.tba.FullTbaManager;

// 上报广告
public final class InterAdReporter implements OnPaidEventListener {

    /**
     * 当前对象
     */
    public final Object ad;

    /**
     * 当前广告位
     */
    public final FullAdPosition position;

    /**
     * 当前广告数据
     */
    public final FullAdData data;

    /**
     * 上报广告
     */
    public InterAdReporter(
            Object ad, FullAdPosition position, FullAdData data
    ) {
        this.ad = ad;
        this.position = position;
        this.data = data;
    }

    @Override
    public void onPaidEvent(AdValue it) {
        Object ad = this.ad;
        FullAdPosition position = this.position;
        FullAdData data = this.data;
        // 插屏广告收益上报
        {
            // ad must be an InterstitialAd; any other type throws ClassCastException here.
            InterstitialAd interstitialAd = (InterstitialAd) ad;
            String responseValue = interstitialAd.getResponseInfo().getMediationAdapterClassName();

            // The precision type is stored as its integer text, so 3 becomes "3"; a null adapter
            // name becomes "".
            TbaAd tbaAd = new TbaAd(it.getValueMicros(), it.getCurrencyCode(), String.valueOf(it.getPrecisionType()), responseValue == null ? "" : responseValue);
            // The id comes from the loaded ad's unit id, while both IPs come from the FullAdData
            // unit.
            tbaAd.setId(interstitialAd.getAdUnitId());
            tbaAd.setType("inter"); // 插屏广告
            tbaAd.setPosition(position.name());
            tbaAd.setLoadingIp(data.getUnit().getLoadingIp());
            tbaAd.setShowIp(data.getUnit().getShowIp());

            // 上报Admob
            FullTbaManager.INSTANCE.reportAdmob(tbaAd, "", "");
        }
    }

}
