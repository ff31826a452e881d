/*
 * Shows a message with up to two buttons, all taken from a Builder that create attaches to the
 * dialog. show applies the builder: it sets or hides each button and gives each one either the
 * supplied click listener or a default that dismisses. It shows the divider only when both buttons
 * are visible, and it can run a countdown. The countdown rewrites the message every second through
 * a Timer and cancels the dialog once it passes zero; dismiss and cancel stop the timer.
 */
package call.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.widget.YWBaseDialog;

import java.util.Timer;
import java.util.TimerTask;

public class TipDialog extends YWBaseDialog {
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView messageView;
    private View dividingLine;
    
    /**
     * Must be set, through create or setBuilder, before show, dismiss or cancel. show does nothing
     * without it, and cancelTimer reads it.
     */
    private Builder builder;
    private Timer timer;

    
    public TipDialog(Context context) {
		super(context, R.style.DimDialogStyle);
		setContentView(R.layout.custom_random_match_more_tip_dialog);
		initViews();
	}
    
    private void initViews() {
    	setCanceledOnTouchOutside(false);
    	messageView = (TextView) findViewById(torvedor.base.R.id.message);
    	positiveButton = (TextView) findViewById(R.id.positiveButton);
        negativeButton = (TextView) findViewById(R.id.negativeButton);
        dividingLine = findViewById(R.id.dividing_line);
    }
    
    @Override
    public void dismiss() {
    	super.dismiss();
    	cancelTimer();
    }
    
    @Override
    public void cancel() {
    	super.cancel();
    	cancelTimer();
    }
    
    private void cancelTimer() {
    	// Stops only a running countdown; a dialog without a countdown has no timer to stop.
    	if (builder.countdownEnabled && timer != null) {
    		timer.cancel();
    		timer = null;
    	}
    }
    @Override
    public void show() {
    	if (builder != null) {
    		if (messageView != null && builder.message != null) {
				if (builder.countdownEnabled) {
					timer = new Timer();
					// message is used as a format string with one integer slot for the seconds
					// left. The first value is written at once, before the timer's first tick.
					messageView.setText(String.format(builder.message, builder.countdownSeconds));
					// The Timer runs on its own thread, so each tick posts to the main looper
					// before it touches the view. With countdownSeconds 3, the text shows 3, then
					// 2, 1 and 0 one second apart. The fourth tick takes remaining to -1 and
					// cancels the dialog.
					timer.scheduleAtFixedRate(new TimerTask() {
						int remaining = builder.countdownSeconds;

						@Override
						public void run() {
							new Handler(Looper.getMainLooper()).post(new Runnable() {

								@Override
								public void run() {
									remaining--;
									if (remaining < 0) {
										TipDialog.this.cancel();
									} else {
										messageView.setText(String.format(builder.message, remaining));
									}

								}
							});


						}
					}, 1000, 1000);
				} else {
					messageView.setText(builder.message);
				}


				/*
				 * 设置message的对齐方式，留给外面根据自己的需要设置
				 */
				if (builder.gravity != -1) {
					// -1 is the builder's default and leaves the layout's own gravity in place.
					messageView.setGravity(builder.gravity);
				}

			}
    		
    		
    		// A null text hides the button, so a Builder without setPositiveButton shows no
    		// positive button.
    		if (positiveButton != null && builder.positiveText != null) {
    			positiveButton.setText(builder.positiveText);
    		} else {
    			positiveButton.setVisibility(View.GONE);
    		}
    		if (negativeButton != null && builder.negativeText != null) {
    			negativeButton.setText(builder.negativeText);
    		} else {
    			negativeButton.setVisibility(View.GONE);
    		}
    		

    		// Without a listener, a button just dismisses the dialog. A supplied listener replaces
    		// that default, so it must dismiss the dialog itself if it should close.
    		if(positiveButton != null && builder.positiveListener != null) {
    			positiveButton.setOnClickListener(builder.positiveListener);
    		} else {
    			positiveButton.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					dismiss();
    				}
    			});
    		}
    		
    		if(negativeButton != null && builder.negativeListener != null) {
    			negativeButton.setOnClickListener(builder.negativeListener);
    		} else {
    			negativeButton.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					dismiss();
    				}
    			});
    		}


    		// The builder's default is false, so back does not close the dialog unless
    		// setCancelable(true) was called.
    		setCancelable(builder.cancelable);
    		
    		if (negativeButton.getVisibility() == View.VISIBLE && positiveButton.getVisibility() == View.VISIBLE) {
    			dividingLine.setVisibility(View.VISIBLE);	
    		} else {
				dividingLine.setVisibility(View.GONE);
			}
    		
    		super.show();
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Builder中的内容，不能开放成public的，只封装上层需要的数据
     */
    public static class Builder {
        private String positiveText;
        private String negativeText;
        private String message;
        private int gravity = -1;
        private boolean cancelable;
        private boolean countdownEnabled = false;
        private int countdownSeconds;


        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }
        
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            this.positiveText = (String) context.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
        
        /**
         * Each call makes a new dialog bound to this builder. Changes made to the builder later
         * still take effect, because show reads the builder at the time it runs.
         */
        public TipDialog create() {
        	TipDialog dialog = new TipDialog(context);
        	dialog.setBuilder(this);
            return dialog;
        }
    }

}
