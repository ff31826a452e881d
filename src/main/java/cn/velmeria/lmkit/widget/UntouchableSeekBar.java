/*
 * Blocks the user from changing the progress by dragging, while setProgress from code still works.
 * An internal listener saves the progress when a touch starts and puts it back after each change
 * that the user makes.
 */
package cn.velmeria.lmkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class UntouchableSeekBar extends SeekBar{
	private int mProgress;

	public UntouchableSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public UntouchableSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public UntouchableSeekBar(Context context) {
		super(context);
		init();
	}
	
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		// The one listener slot is held by the listener from init, so outside listeners are
		// refused.
		throw new UnsupportedOperationException();
	}

	private void init(){
		super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// The value that user drags are reset to.
				UntouchableSeekBar.this.mProgress = seekBar.getProgress();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Calls from code pass fromUser as false, so they are not undone.
				if(fromUser){
					seekBar.setProgress(UntouchableSeekBar.this.mProgress);
				}
			}
		});
	}
}
