/*
 * Raw Comparator ordering ImpressionModel objects by count, largest first; both arguments must be
 * ImpressionModel or the casts throw.
 */
package call.singlematch.c;

import call.singlematch.b.ImpressionModel;

import java.util.Comparator;

public class ImpressionCountComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareCountDesc((ImpressionModel)o1, (ImpressionModel)o2);
    }

    public int compareCountDesc(ImpressionModel m1, ImpressionModel m2) {

        return m2.getCount() - m1.getCount();
    }
}
