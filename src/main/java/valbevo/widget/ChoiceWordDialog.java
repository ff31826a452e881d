/*
 * Presents a non-cancelable three-column grid of candidate words with a seconds countdown; tapping
 * a word sends it through ValbeVoActions.sendChat and closes the dialog. The word list starts as a
 * copy of the constructor argument and is replaced when message 40310010 delivers a non-empty
 * list. The change button calls ValbeVoActions.reset. show starts a per-second countdown that
 * updates the timer text and dismisses at zero, and detaching stops it and unregisters the
 * message.
 */
package valbevo.widget;

import android.content.Context;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import com.chad.library.adapter.base.BaseQuickAdapter;

import common.HandlerTimer;
import common.ui.BaseCustomDialog;

import valbevo.adapter.FlowAdapter;
import valbevo.controller.ValbeVoActions;
import valbevo.controller.ValbeVoManager;

import java.util.ArrayList;
import java.util.List;

public class ChoiceWordDialog extends BaseCustomDialog {
    private TextView timerText;
    private int countdownSeconds = 20;

    private HandlerTimer countdownTimer;
    private List<String> words = new ArrayList<>();
    private FlowAdapter wordAdapter;
    private int changeWordGold;
    private RecyclerView wordList;

    public ChoiceWordDialog(Context context, int countdownSeconds, int changeWordGold, List<String> words) {
        super(context);
        this.countdownSeconds = countdownSeconds;
        this.changeWordGold = changeWordGold;
        // Copies into the dialog's own list, so later changes to the caller's list do not affect
        // it; null or empty input leaves the list empty.
        if (words != null && words.size() > 0) {
            this.words.addAll(words);
        }
        registerMessages(new int[]{});
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Replaces the shown words only when the delivered list is non-empty. It relies on
            // wordAdapter, which exists only after prepareLayout has run.
            case 40310010: {
                List<String> array = (List<String>) msg.obj;
                if (null != array && array.size() > 0) {
                    wordAdapter.setNewData(array);
                }
            }
            break;
        }
    }

    @Override
    protected void prepareLayout() {
        setContentView(R.layout.dialog_draw_guess_choice_word);

        timerText = findView(R.id.draw_guess_choice_word_timer);
        wordList = findView(R.id.draw_guess_choice_word_list);
        TextView changeCoinWordText = findView(R.id.draw_guess_change_word_gold);
        // The cost label is filled only for a positive gold amount; otherwise it keeps the
        // layout's text.
        if (changeWordGold > 0) {
            changeCoinWordText.setText(getFormattedString(R.string.draw_guess_change_word_gold));
        }
        findView(R.id.draw_guess_choice_word_change_btn).setOnClickListener(new OnSingleClickListener(500) {
            @Override
            public void onSingleClick(View v) {
                ValbeVoActions.reset();
            }
        });

        timerText.setText(String.valueOf(countdownSeconds));

        // word flow
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3);
        // Three words per row.
        wordList.setLayoutManager(mLayoutManager);
        wordAdapter = new FlowAdapter(words);
        wordAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<String> array = wordAdapter.getData();
                // Sends only when position indexes an existing word; the dialog closes even when
                // nothing is sent.
                if (position >= 0 && array != null && array.size() > position) {
                    ValbeVoActions.sendChat(array.get(position));
                }
                dismiss();
            }
        });
        wordList.setAdapter(wordAdapter);
    }

    @Override
    public void show() {
        super.show();
        startCountdown();
    }

    private void startCountdown() {
        stopCountdown();
        // A zero or negative count starts no timer, so the dialog then stays open until a word is
        // picked or it is dismissed elsewhere.
        if (countdownSeconds > 0) {
            countdownTimer = new HandlerTimer();
            countdownTimer.start(new HandlerTimer.TimeListener() {
                @Override
                public void onTime(long elapsedMillis) {
                    // Converts elapsed time to remaining seconds, for example a 20 second count
                    // with 5000 ms elapsed shows 15.
                    long seconds = countdownSeconds - elapsedMillis / 1000;
                    // Dismisses once the remainder reaches zero or goes below it.
                    if (seconds <= 0) {
                        dismiss();
                    }
                    timerText.setText(String.valueOf(seconds));
                }
            }, 1000, 1000, countdownSeconds);
        }
    }

    private void stopCountdown() {
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    protected void onPrepared() {
        // Neither the back key nor a tap outside closes the dialog, so the player has to pick a
        // word or wait for the countdown.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ValbeVoManager.logDebug("ChoiceWordDialog ==> onDetachedFromWindow");
        unregisterMessages(new int[]{40310010});
        // Stops the countdown on detach, so no timer callback touches timerText after the dialog
        // is gone.
        stopCountdown();
    }
}
