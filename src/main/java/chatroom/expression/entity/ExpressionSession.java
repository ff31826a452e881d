package chatroom.expression.entity;

import chatroom.expression.model.ExpressionItem;

/**
 * 座位上的表情状态: the expression or game shown for a while (sessionItem) and the seat action
 * that stays (actionItem).
 */
public class ExpressionSession {
    private ExpressionItem sessionItem;
    private ExpressionItem actionItem;

    public ExpressionItem getSessionItem() {
        return sessionItem;
    }

    public void setSessionItem(ExpressionItem sessionItem) {
        this.sessionItem = sessionItem;
    }

    public ExpressionItem getActionItem() {
        return actionItem;
    }

    public void setActionItem(ExpressionItem actionItem) {
        this.actionItem = actionItem;
    }
}
