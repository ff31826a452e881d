package cn.velmeria.lmkit.text;

/**
 * 字母索引条的触摸回调.
 */
public abstract class LetterListViewListener {

    /**
     * 手指移到另一个字母上.
     */
    public abstract void onTouchingLetterChanged(String letter);

    /**
     * 手指离开索引条.
     */
    public void onTouchingLetterOver() {
    }
}
