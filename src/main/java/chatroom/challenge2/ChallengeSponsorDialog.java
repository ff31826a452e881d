/*
 * Shows a dialog where the user enters a coin amount and picks scissors, rock or paper to
 * challenge targetId. onCreate builds the views, registers two message ids with MessageProxy and
 * asks ChatRoomRequest for challenge info for the master id. One registered message dismisses the
 * dialog, and the other refreshes the match and win-rate text from ChallengeManager. A choice
 * click parses the amount and hands it to ChallengeManager.sendChallenge with a gesture code; the
 * dialog closes only if that returns true. onDetachedFromWindow unregisters the ids that onCreate
 * registered.
 */
package chatroom.challenge2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;
import app.weakhandler.MessageListener;
import app.weakhandler.WeakHandler;
import chatroom.challenge.ChallengeManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.ActivityHelper;

import common.widget.YWBaseDialog;

public class ChallengeSponsorDialog extends YWBaseDialog implements View.OnClickListener, View.OnTouchListener, MessageListener {
    private Button scissorsButton; //剪刀
    private Button rockButton; //石头
    private Button paperButton; //布
    private EditText coinInput; //发起挑战钻石
    private Activity activity;

    private View closeButton;
    private View containerView;
    private TextView matchText;
    private TextView winRateText;

    /**
     * The same array is passed to register in onCreate and unregister in onDetachedFromWindow, so
     * both calls cover the same ids.
     */
    private int[] messageIds = new int[]{
            40120215,
            40120226
    };

    /**
     * Passed unchanged to every sendChallenge call as the challenged user.
     */
    private int targetId;
    /**
     * Given to MessageProxy with this dialog as its MessageListener, so handleMessage below reacts
     * to the registered ids.
     */
    private Handler handler = new WeakHandler(this);

    public ChallengeSponsorDialog(Activity activity, int targetId) {
        super(activity, cn.velmeria.lmkit.R.style.NoDimDialogStyle);
        this.targetId = targetId;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 40120215:
                dismiss();
                break;
            // Redraws the match count and win rate from ChallengeManager's current win and loss
            // counts.
            case 40120226:
                updateStats();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_challenge_sponsor);
        initViews();
        // Registration is done before the query is sent, and it stays in effect until the dialog
        // is detached from its window.
        MessageProxy.register(messageIds, handler);
        ChatRoomRequest.queryChallengeInfo(MasterManager.getMasterId());
    }

    private void initViews() {
        closeButton = findViewById(R.id.close);
        containerView = findViewById(cn.velmeria.lmkit.R.id.container);

        coinInput =  findViewById(R.id.coin_num);
        scissorsButton = (Button) findViewById(R.id.scissors);
        rockButton = (Button) findViewById(R.id.rock);
        paperButton = (Button) findViewById(R.id.paper);

        matchText = findViewById(R.id.match);
        winRateText = findViewById(R.id.win_rate);

        closeButton.setOnClickListener(this);
        containerView.setOnClickListener(this);
        scissorsButton.setOnClickListener(this);
        rockButton.setOnClickListener(this);
        paperButton.setOnClickListener(this);
        scissorsButton.setOnTouchListener(this);
        rockButton.setOnTouchListener(this);
        paperButton.setOnTouchListener(this);

        // The field starts at "1" with the cursor after it. A non-zero stored coin count replaces
        // it; for example, 25 gives text "25" with the cursor at position 2.
        coinInput.setText(String.valueOf("1"));
        coinInput.setSelection(1);
        if (ChallengeManager.getCoinCount() != 0) {
            coinInput.setText(String.valueOf(ChallengeManager.getCoinCount()));
            coinInput.setSelection(String.valueOf(ChallengeManager.getCoinCount()).length());
        }
        // Clearing focus means the soft keyboard is not pulled up just because the field was
        // filled.
        coinInput.clearFocus();
    }

    @Override
    public void onClick(View v) {
        // An empty field becomes a bet of 0, which is still passed on to sendChallenge. Input that
        // is not a number, or is beyond int range, is treated the same way as a bet of 0.
        int bet;
        String strPrice = coinInput.getText().toString();
        if (strPrice.equals("")) {
            bet = 0;
        } else {
            try {
                bet = Integer.parseInt(strPrice);
            } catch (NumberFormatException e) {
                bet = 0;
            }
        }
        switch (v.getId()) {
            case R.id.paper:
                //布
                ActivityHelper.hideSoftInput(activity);
                // Gesture code 3 is paper. If sendChallenge returns false, the dialog stays open
                // so the user can change the amount or the choice.
                if (!ChallengeManager.sendChallenge(getContext(), targetId, bet, 3)) {
                    return;
                }
                dismiss();
                break;
            case R.id.rock:
                //石头
                ActivityHelper.hideSoftInput(activity);
                // Gesture code 1 is rock; the dialog is dismissed only when the send succeeds.
                if (!ChallengeManager.sendChallenge(getContext(), targetId, bet, 1)) {
                    return;
                }
                dismiss();
                break;
            case R.id.scissors:
                //剪刀
                ActivityHelper.hideSoftInput(activity);
                // Gesture code 2 is scissors, handled the same way as the other two choices.
                if (!ChallengeManager.sendChallenge(getContext(), targetId, bet, 2)) {
                    return;
                }

                dismiss();
                break;
            // Tapping the container only hides the keyboard and leaves the dialog open.
            case cn.velmeria.lmkit.R.id.container:
                ActivityHelper.hideSoftInput(activity);
                break;
            // Close hides the keyboard before dismissing, so it does not stay on screen over the
            // activity.
            case R.id.close:
                ActivityHelper.hideSoftInput(activity);
                dismiss();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While one choice is held down, the other two are disabled so a second finger cannot
        // press them. They are enabled again on ACTION_UP.
        switch (v.getId()) {
            case R.id.scissors:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rockButton.setEnabled(false);
                    paperButton.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    rockButton.setEnabled(true);
                    paperButton.setEnabled(true);
                }
                break;
            case R.id.rock:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scissorsButton.setEnabled(false);
                    paperButton.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    scissorsButton.setEnabled(true);
                    paperButton.setEnabled(true);
                }
                break;
            case R.id.paper:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scissorsButton.setEnabled(false);
                    rockButton.setEnabled(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    scissorsButton.setEnabled(true);
                    rockButton.setEnabled(true);
                }
                break;
        }
        // Returning false leaves the touch unconsumed, so the same press still reaches onClick.
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregisters before the base class detaches, so no registered message reaches this dialog
        // after its views are gone.
        MessageProxy.unregister(messageIds, handler);
        super.onDetachedFromWindow();
    }

    private void updateStats() {
        // Matches are wins plus losses; draws are not counted.
        int matchCount = ChallengeManager.getWinCount() + ChallengeManager.getLostCount();
        int winCount = ChallengeManager.getWinCount();
        matchText.setText(String.format(getContext().getResources().getString(R.string.chat_room_challenge_match_unit), matchCount));

        // The rate is computed only when both counts are non-zero, which also avoids dividing by
        // zero. For example, 3 wins in 4 matches formats 3 / 4.0 * 100 = 75.0 into the percent
        // string. With no matches or no wins, the literal "0%" is shown instead.
        if (matchCount != 0 && winCount != 0) {
            winRateText.setText(String.format(getContext().getResources().getString(R.string.chat_room_challenge_win_rate_percent), winCount / (float) matchCount * 100));
        } else {
            winRateText.setText("0%");
        }

    }
}
