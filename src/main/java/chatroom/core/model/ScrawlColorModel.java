/*
 * Serializable colour setting for one seat in a scrawl session: seat id, current colour, default
 * colour and a flower count.
 */
package chatroom.core.model;

import java.io.Serializable;

public class ScrawlColorModel implements Serializable {
    /** 坐席号 */
    private int seatId;
    /** 颜色 */
    private int color;
    /** 默认颜色 */
    private int initColor;
    /** 花数量 */
    private int flowerCount;

    /**
     * flowerCount has a setter but no getter here, and toString leaves it out.
     */
    public void setFlowerCount(int flowerCount) {
        this.flowerCount = flowerCount;
    }

    public int getSeatId() {
        return seatId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getInitColor() {
        return initColor;
    }

    public void setInitColor(int initColor) {
        this.initColor = initColor;
    }

    @Override
    public String toString() {
        return "ScrawlColorModel{" +
                "mSeatId=" + seatId +
                ", mColor=" + color +
                ", mInitColor=" + initColor +
                '}';
    }
}
