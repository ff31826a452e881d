/*
 * Holds one queued game action as three ids fixed at construction: the action, the player it comes
 * from and the player it goes to. getGiverId and getReceiverId return the same fields as
 * getSourceId and getTargetId.
 */
package werewolf.model;

/**
 * An action queued in the werewolf game.
 */
public class ActionEntry {
    private int actionId;
    private int sourceId;
    private int targetId;

    public ActionEntry(int actionId, int sourceId, int targetId) {
        this.actionId = actionId;
        this.sourceId = sourceId;
        this.targetId = targetId;
    }

    public int getActionId() {
        return actionId;
    }

    public int getGiverId() {
        return sourceId;
    }

    public int getReceiverId() {
        return targetId;
    }

    public int getSourceId() {
        return sourceId;
    }

    public int getTargetId() {
        return targetId;
    }
}
