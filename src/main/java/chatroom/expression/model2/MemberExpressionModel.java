/*
 * Serializable holder for one member's two expression slots, an often-shown item and a common
 * item, each typed as any ExpressionItem and null until set. toString embeds each item's own
 * toString, so printing this prints both nested items too.
 */
package chatroom.expression.model2;

import chatroom.expression.model.ExpressionItem;

import java.io.Serializable;

/**
 * 保存每个人的表情信息
 *
 */
public class MemberExpressionModel implements Serializable{
    private ExpressionItem oftenShowExpression;
    private ExpressionItem commonExpression;

    public ExpressionItem getOftenShowExpression() {
        return oftenShowExpression;
    }

    public void setOftenShowExpression(ExpressionItem oftenShowExpression) {
        this.oftenShowExpression = oftenShowExpression;
    }

    public ExpressionItem getCommonExpression() {
        return commonExpression;
    }

    public void setCommonExpression(ExpressionItem commonExpression) {
        this.commonExpression = commonExpression;
    }

    @Override
    public String toString() {
        return "MemberExpressionModel{" +
                "mOftenShowExpression=" + oftenShowExpression +
                ", mCommonExpression=" + commonExpression +
                '}';
    }
}
