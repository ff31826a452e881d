/*
 * Holds a seat's index, row and column as ints with plain accessors; all start at 0, the class is
 * Serializable, and nothing ties the index to the row and column.
 */
package chatroom.core.model;

import java.io.Serializable;

/**
 * 座位的位置，分几行，第几个
 */
public class SeatPosition implements Serializable {

    /** 第几个位置 */
    private int seatIndex;
    /** 第几行 */
    private int seatRow;
    /** 第几列 */
    private int seatColumn;

    public int getSeatColumn() {
        return seatColumn;
    }

    public void setSeatColumn(int seatColumn) {
        this.seatColumn = seatColumn;
    }

    public int getSeatIndex() {
        return seatIndex;
    }

    public void setSeatIndex(int seatIndex) {
        this.seatIndex = seatIndex;
    }

    public int getSeatRow() {
        return seatRow;
    }

    public void setSeatRow(int seatRow) {
        this.seatRow = seatRow;
    }
}
