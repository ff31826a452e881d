package chatroom.expression.sort;

import chatroom.expression.model2.ExpressionModel;

import java.util.Comparator;

/**
 *
 * 权重排序比较器
 *
 */
public class WeightComparator implements Comparator{

    @Override
    public int compare(Object lhs, Object rhs) {
        // Both arguments must be ExpressionModel instances, otherwise the cast throws
        // ClassCastException.
        return compareWeight((ExpressionModel)lhs, (ExpressionModel)rhs);
    }

    /**
     * Compare weight int.
     *
     * @param lhs the lhs
     * @param rhs the rhs
     * @return the int
     */
    public int compareWeight(ExpressionModel lhs, ExpressionModel rhs) {
        // Ascending by weight: a negative result puts lhs first, and equal weights return 0.
        return lhs.getWeight() - rhs.getWeight();
    }

}
