/*
 * Bottom bar for sending gifts, showing the user's coin balance, a link to buy coins and a give
 * button. The give button forwards to an OnGiftSendListener set by the host, and the buy link
 * opens BuyCoinActUI. A busy flag, set by show or lockIfVisible, makes show do nothing while it is
 * set.
 */
package gift.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import shop.BuyCoinActUI;

public class GiftSendView extends RelativeLayout implements View.OnClickListener {

    private TextView              myCoinText;
    private TextView              roomCoinText;
    private TextView              gotoBuyText;
    private TextView              giveButton;
    /**
     * Null until setGiftSendListener is called; give clicks are dropped while it is null.
     */
    private GiftSendView.OnGiftSendListener sendListener;
    /**
     * Set by show and lockIfVisible, and checked by both before they act.
     */
    private boolean                         busy;

    public GiftSendView(Context context) {this(context, null);}

    public GiftSendView(Context context, AttributeSet attrs) {this(context, attrs, 0);}

    public GiftSendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, R.layout.view_gift_send, this);
        myCoinText = (TextView) findViewById(R.id.gift_send_my_coin);
        roomCoinText = (TextView) findViewById(R.id.gift_send_room_coin);
        gotoBuyText = (TextView) findViewById(R.id.gift_send_goto_buy);
        giveButton = (TextView) findViewById(R.id.gift_send_give);
        // Give clicks go through an OnSingleClickListener built with 1000, separately from this
        // view's own onClick.
        giveButton.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                if (sendListener != null) sendListener.onSend();
            }
        });
        gotoBuyText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gift_send_goto_buy) {
            BuyCoinActUI.start(getContext());
        }
    }

    /**
     * Marks the view busy only if it is already visible; a hidden view is left as it is, so a
     * later show can still reveal it.
     */
    public void lockIfVisible() {
        if (!busy && getVisibility() == VISIBLE) {
            busy = true;
        }
    }

    public void setGiveEnabled(boolean enabled) {
        giveButton.setEnabled(enabled);
    }

    public void updateMyCoin() {
        // Reads the master's total coin count when called; the text does not refresh by itself.
        myCoinText.setText(String.valueOf(MasterManager.getMaster().getTotalCoinCount()));
    }

    /**
     * Reveals the view only when it is hidden and not busy, and marks it busy, so a second call
     * does nothing.
     */
    public void show() {
        if (!busy && getVisibility() != VISIBLE) {
            busy = true;
            setVisibility(VISIBLE);
        }
    }

    public void setGiftSendListener(OnGiftSendListener sendListener) {
        this.sendListener = sendListener;
    }

    public interface OnGiftSendListener {

        public void onSend();
    }
}
