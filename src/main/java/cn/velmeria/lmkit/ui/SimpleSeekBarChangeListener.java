/*
 * A SeekBar.OnSeekBarChangeListener whose callbacks are all empty, so a subclass overrides only
 * the ones it needs, such as onProgressChanged.
 */
package cn.velmeria.lmkit.ui;

import android.widget.SeekBar;

/**
 * SeekBar.OnSeekBarChangeListener 的空实现.
 */
public class SimpleSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
