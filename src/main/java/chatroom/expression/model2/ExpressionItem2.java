package chatroom.expression.model2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import chatroom.expression.model.ExpressionItem;

/**
 * 座位表情model
 * The type Expression item.
 *  
 */
public class ExpressionItem2 implements ExpressionItem {
    /**
     * Seat expression. An expressionId of 0 is treated by ExpressionAnimView as an empty
     * expression and clears the seat image.
     */
    private int expressionId;
    private String expressionName;
    /**
     * Image put on the seat animation view by showSeatExpression; drawableResId is the separate
     * image used by createDrawable.
     */
    private int resId;
    private int drawableResId;

    /**
     * Instantiates a new Expression item.
     */
    public ExpressionItem2() {
    }

    /**
     * Instantiates a new Expression item_2.
     *
     * @param expressionId       the expression id
     * @param drawableResId the drawable id
     * @param resId              the res id
     * @param expressionName     the expression name
     */
    public ExpressionItem2(int expressionId, int drawableResId, int resId, String expressionName) {
        // The constructor takes drawableResId before resId, which is not the field order. Keep the
        // call sites in this argument order.
        this.expressionId = expressionId;
        this.resId = resId;
        this.expressionName = expressionName;
        this.drawableResId = drawableResId;
    }

    /**
     * 拷贝构造函数
     *
     * @param other the other
     */
    public ExpressionItem2(ExpressionItem2 other) {
        this.expressionId = other.getExpressionId();
        this.resId = other.getResId();
        this.expressionName = other.getLabel();
        this.drawableResId = other.getDrawableResId();
    }

    /**
     * Gets expression id.
     *
     * @return the expression id
     */
    public int getExpressionId() {
        return expressionId;
    }

    /**
     * Gets res id.
     *
     * @return the res id
     */
    public int getResId() {
        return resId;
    }


    /**
     * Gets drawable id.
     *
     * @return the drawable id
     */
    public int getDrawableResId(){
        return drawableResId;
    }

    @Override
    public Drawable createDrawable(Context context) {
        // Loads drawableResId from the given context's resources; resId is not used here.
        return context.getResources().getDrawable(drawableResId);
    }

    @Override
    public String getLabel() {
        return expressionName;
    }

    @Override
    public String toString() {
        return "ExpressionSeatModel{" +
                "mExpressionId=" + expressionId +
                ", mResId=" + resId +
                ", mExpressionName='" + expressionName + '\'' +
                '}';
    }
}
