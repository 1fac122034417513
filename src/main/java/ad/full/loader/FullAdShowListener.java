/*
 * Reacts to full-screen events of one interstitial at one ad position. Showing the ad records a
 * show and asks the position for a replacement ad. A click records the ad's hash code. A dismissal
 * closes the position before the optional close callback runs, while a failed show skips the
 * position and only runs that callback.
 */
package ad.full.loader;

import com.aa.bb.full.bean.FullAdPosition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 广告监听回调
 */
public final class FullAdShowListener extends FullScreenContentCallback {

    public final FullAdPosition position;

    /**
     * 插屏广告对象
     */
    public final Object ad;

    /**
     * 当广告消失时的回调函数，可为空
     */
    public final Function0<Unit> onClose;

    /**
     * 广告监听回调
     */
    public FullAdShowListener(
            FullAdPosition position,
            Object ad,
            Function0<Unit> onClose
    ) {
        super();

        this.position = position;
        this.ad = ad;
        this.onClose = onClose;
    }

    // 广告显示失败
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        if (onClose != null) {
            onClose.invoke();
        }
    }

    // 广告消失了
    @Override
    public void onAdDismissedFullScreenContent() {
        // The position learns of the close before onClose runs; a failed show never reaches this
        // step.
        position.adClose();
        // 广告关闭回调
        if (onClose != null) {
            onClose.invoke();
        }
    }

    // 广告显示
    @Override
    public void onAdShowedFullScreenContent() {
        // 广告展示统计
        position.addAdShow();

        // 用完了广告就缓存一个备用
        position.requestAd();
    }

    // 广告曝光
    @Override
    public void onAdImpression() {
    }

    // 广告点击
    @Override
    public void onAdClicked() {
        // ad must be an InterstitialAd or this cast throws; its hashCode is what identifies the
        // clicked instance.
        position.addAdClick(((InterstitialAd) ad).hashCode());
    }

}
