/*
 * Sorts FullAd entries so the one with the higher priority comes first.
 */
package ad.full.loader;

import com.aa.bb.full.bean.FullAd;

import java.util.Comparator;

/**
 * 广告优先级排序，优先级排序大的排前面
 */
public final class AdPriorityComparator<T> implements Comparator<T> {
    /**
     * The arguments are swapped, so priorities 3 and 7 sort as 7 then 3; any element that is not a
     * FullAd throws ClassCastException.
     */
    @Override
    public final int compare(T o1, T o2) {
        // 注意，写得不一样，排序也不一样
        return Integer.compare(((FullAd) o2).getPriority(), ((FullAd) o1).getPriority());
    }
}
