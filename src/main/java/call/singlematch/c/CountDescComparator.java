/*
 * Raw Comparator that orders ImpressionsModel items by priority, highest first.
 */
package call.singlematch.c;

import common.model2.ImpressionsModel;

import java.util.Comparator;

/**
 * 按照优先级降序排列
 */
public class CountDescComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareCountDesc((ImpressionsModel)o1, (ImpressionsModel)o2);
    }

    public int compareCountDesc(ImpressionsModel m1, ImpressionsModel m2) {

        // Subtracting m1 from m2 inverts the usual order: for priorities 5 and 3, compare(3-item,
        // 5-item) gives 2, so 5 sorts first.
        return m2.getPriority() - m1.getPriority();
    }
}
