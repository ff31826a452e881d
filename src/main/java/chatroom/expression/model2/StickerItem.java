package chatroom.expression.model2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import chatroom.expression.model.ExpressionItem;

/**
 * 游戏表情model (骰子、章鱼机、猜拳)
 * A game sticker: the server draws a random number between paramA and paramB, and the seat shows
 * it for duration seconds. gameType 1 is the dice, 2 the finger game and 3 the octopus machine.
 */
public class StickerItem implements ExpressionItem {
    private int id;
    /**
     * In seconds; ExpressionAnimView multiplies it by 1000.
     */
    private int duration;
    private String name;
    private int paramA;
    private int paramB;
    /**
     * The drawn result: the dice face, the finger or the octopus machine's number.
     */
    private int maxNum;
    private int iconResId;
    private int animResId;
    private int gameType;

    public StickerItem(int id, int duration, String name, int paramA, int paramB, int maxNum,
                       int iconResId, int animResId, int gameType) {
        this.id = id;
        this.duration = duration;
        this.name = name;
        this.paramA = paramA;
        this.paramB = paramB;
        this.maxNum = maxNum;
        this.iconResId = iconResId;
        this.animResId = animResId;
        this.gameType = gameType;
    }

    public int getId() {
        return id;
    }

    public int getDuration() {
        return duration;
    }

    public int getParamA() {
        return paramA;
    }

    public int getParamB() {
        return paramB;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getAnimResId() {
        return animResId;
    }

    public int getGameType() {
        return gameType;
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public Drawable createDrawable(Context context) {
        return context.getResources().getDrawable(iconResId);
    }

    @Override
    public String toString() {
        return "StickerItem{id=" + id + ", gameType=" + gameType + ", maxNum=" + maxNum + '}';
    }
}
