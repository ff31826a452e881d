/*
 * Receives the old and new index each time a wheel's current item changes.
 */
package cn.velmeria.lmkit.widget.wheel;

/**
 * 滚轮当前项变化.
 */
public interface OnWheelChangedListener {

    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
