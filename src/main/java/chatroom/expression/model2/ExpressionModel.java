package chatroom.expression.model2;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 表情model
 * The type Expression model.
 *  
 */
public class ExpressionModel implements chatroom.expression.model.ExpressionItem{
    /**
     * Chat-room expression whose animation is not built here: createDrawable returns null, so
     * ExpressionAnimView loads it through the panel manager instead.
     */
    private int expressionId;
    private String expressionName;
    private int expressionType;
    private int weight;
    /**
     * In seconds; ExpressionAnimView multiplies it by 1000 before hiding the animation, so 3 keeps
     * it on screen for 3000 ms.
     */
    private int time;

    /**
     * Instantiates a new Expression model.
     */
    public ExpressionModel() {
    }

    /**
     * 拷贝构造函数
     *
     * @param other the other
     */
    public ExpressionModel(ExpressionModel other) {
        // Copies all five fields. The name is read through getLabel, which returns expressionName.
        this.expressionId = other.getExpressionId();
        this.expressionName = other.getLabel();
        this.expressionType = other.getExpressionType();
        this.weight = other.getWeight();
        this.time = other.getTime();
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
     * Sets expression id.
     *
     * @param expressionId the expression id
     */
    public void setExpressionId(int expressionId) {
        this.expressionId = expressionId;
    }

    @Override
    public String getLabel() {
        return expressionName;
    }

    /**
     * Always null. Callers that need to show this item must load its AnimationDrawable elsewhere.
     */
    @Override
    public Drawable createDrawable(Context context) {
        return null;
    }

    /**
     * Sets expression name.
     *
     * @param expressionName the expression name
     */
    public void setExpressionName(String expressionName) {
        this.expressionName = expressionName;
    }

    /**
     * Gets expression type.
     *
     * @return the expression type
     */
    public int getExpressionType() {
        return expressionType;
    }

    /**
     * Sets expression type.
     *
     * @param expressionType the expression type
     */
    public void setExpressionType(int expressionType) {
        this.expressionType = expressionType;
    }

    /**
     * Gets weight.
     *
     * @return the weight
     */
    public int getWeight() {
        return weight;
    }

    /**
     * Sets weight.
     *
     * @param weight the weight
     */
    public void setWeight(int weight) {
        // Sort key for WeightComparator, which orders smaller weights first.
        this.weight = weight;
    }

    /**
     * Gets time.
     *
     * @return the time
     */
    public int getTime() {
        return time;
    }

    /**
     * Sets time.
     *
     * @param time the time
     */
    public void setTime(int time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "ExpressionModel{" +
                "mExpressionID=" + expressionId +
                ", mExpressionName='" + expressionName + '\'' +
                ", mExpressionType=" + expressionType +
                ", mWeight=" + weight +
                ", mTime=" + time +
                '}';
    }
}
