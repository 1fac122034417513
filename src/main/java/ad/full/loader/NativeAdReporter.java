/*
 * One class serves two unrelated callbacks, and its three Object fields mean different things
 * depending on the method used. As a paid-event listener, the fields hold the NativeAd, its
 * FullAdData and its FullAdPosition, and onPaidEvent reports revenue the same way as for
 * interstitials but typed native. As a SQLiteEventStore.Function, the fields hold the event store,
 * a statement to execute and a query. apply runs the statement, feeds the query's cursor to
 * RowCounter, and then deletes the events that have many attempts.
 */
package ad.full.loader;

import android.database.sqlite.SQLiteDatabase;

import com.aa.bb.full.bean.FullAdData;
import com.aa.bb.full.bean.FullAdPosition;
import com.aa.bb.full.bean.TbaAd;
import com.google.android.datatransport.runtime.scheduling.persistence.RowCounter;
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.nativead.NativeAd;

import app.tba.FullTbaManager;

/**
 * 事件上报
 */
public final class NativeAdReporter implements OnPaidEventListener, SQLiteEventStore.Function {

    /**
     * 广告对象
     */
    public final Object nativeAd;

    /**
     * 广告数据
     */
    public final Object adData;

    /**
     * 广告位
     */
    public final Object position;

    /**
     * 事件上报
     */
    public NativeAdReporter(Object nativeAd, Object adData, Object position) {
        this.nativeAd = nativeAd;
        this.adData = adData;
        this.position = position;
    }

    @Override
    public void onPaidEvent(AdValue it) {
        Object nativeAd = this.nativeAd;
        Object adData = this.adData;
        Object position = this.position;
        // 原生广告收益上报
        {
            // These casts fit the paid-event role; an instance built for the database role would
            // throw ClassCastException here.
            FullAdData adData2 = (FullAdData) adData;
            FullAdPosition position2 = (FullAdPosition) position;

            ResponseInfo responseInfo = ((NativeAd) nativeAd).getResponseInfo();
            String responseValue;
            // A null ResponseInfo and a null adapter name both fall back to "".
            if (responseInfo == null || (responseValue = responseInfo.getMediationAdapterClassName()) == null) {
                responseValue = "";
            }

            TbaAd tbaAd = new TbaAd(it.getValueMicros(), it.getCurrencyCode(), String.valueOf(it.getPrecisionType()), responseValue);
            // Unlike the interstitial reporter, the id comes from the FullAdData unit and not from
            // the ad object.
            tbaAd.setId(adData2.getUnit().getId());
            tbaAd.setType("native"); // 原生广告
            tbaAd.setPosition(position2.name());
            tbaAd.setLoadingIp(adData2.getUnit().getLoadingIp());
            tbaAd.setShowIp(adData2.getUnit().getShowIp());

            // 上报Admob
            FullTbaManager.INSTANCE.reportAdmob(tbaAd, "", "");
        }
    }

    @Override
    public Object apply(Object db) {
        // In this role the three fields hold the store, the SQL to execute and the SQL to query,
        // in that order.
        SQLiteEventStore helper = (SQLiteEventStore) nativeAd;
        String compileDeleteErrorStatement = (String) adData;
        String querySuccessErrorStatement = (String) position;
        SQLiteDatabase db2 = (SQLiteDatabase) db;

        // 执行传入的语句
        db2.compileStatement(compileDeleteErrorStatement).execute();


        String sql2 = querySuccessErrorStatement;
        // The query's rows go to a RowCounter bound to this store before the deletion step below.
        SQLiteEventStore.tryWithCursor(db2.rawQuery(sql2, null), new RowCounter(helper));
        // 删除失败次数16次以上的事件
        db2.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
        // The result is null, so the caller gets no value from this transaction body.
        return null;
    }

}
