/*
 * Gender with integer codes MAN = 1 and WOMAN = 2, read through getValue.
 */
package chatroom.expression.model2;

/**
 * 性别
 *
 */
public enum Gender {

    /**
     * 男性
     */
    MAN(1),

    /**
     * 女性
     */
    WOMAN(2);

    private int value;

    Gender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
