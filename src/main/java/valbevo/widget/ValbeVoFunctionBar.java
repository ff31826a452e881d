/*
 * A room toolbar that reuses the shared chat-room function bar layout, hides seven of its entries
 * and wires four buttons. The hands-free and microphone toggles flip ValbeVoManager audio settings
 * and persist them through UserSettings. The danmaku button posts a proxy message, and the
 * entertainment button opens an expression panel. That panel is built on first use from a filtered
 * copy of the expression repository and reused afterwards. The update methods only read
 * ValbeVoManager and danmaku state back into icons and activated flags, so callers can resync the
 * bar after changes made elsewhere.
 */
package valbevo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import api.cpp.request.ValbeVo;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.danmaku.DanmakuPlugin;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import chatroom.expression.ExpressionPagerView;
import chatroom.expression.model2.ExpressionModel;
import chatroom.expression.model.ExpressionItem;

import common.prefs.UserSettings;

import valbevo.controller.ValbeVoManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ValbeVoFunctionBar extends RelativeLayout {

    private ImageView handsFreeButton;
    private ImageView microphoneButton;
    private ImageView danmakuButton;
    private ImageView entertainmentButton;

    private ExpressionPagerView expressionPanel;

    public ValbeVoFunctionBar(Context context) {
        this(context, null);
    }

    public ValbeVoFunctionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValbeVoFunctionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_room_function_bar, this);

        // Equal 14dp padding on all four sides; pl and pt hold the same value.
        int pl = ViewHelper.dp2px(getContext(), 14);
        int pt = ViewHelper.dp2px(getContext(), 14);
        setPadding(pl, pt, pl, pt);

        handsFreeButton = (ImageView) findViewById(R.id.chat_room_main_hands_free_pa);
        microphoneButton = (ImageView) findViewById(R.id.chat_room_main_microphone);
        danmakuButton = (ImageView) findViewById(R.id.chat_room_main_danmaku);
        entertainmentButton = (ImageView) findViewById(R.id.chat_room_entertainment);

        findViewById(R.id.chat_room_main_microphone_layout).setVisibility(GONE);
        findViewById(R.id.chat_room_main_task_invite).setVisibility(GONE);
        findViewById(R.id.chat_room_main_distribute_gift).setVisibility(GONE);
        findViewById(R.id.chat_room_main_audio_mix).setVisibility(GONE);
        findViewById(R.id.chat_room_main_more_tools).setVisibility(GONE);
        findViewById(R.id.chat_room_main_send_more_flower).setVisibility(GONE);
        findViewById(R.id.chat_room_main_up_seat).setVisibility(GONE);

        // Clicks go through OnSingleClickListener with 1000 passed in, while the microphone uses
        // the no-argument constructor.
        handsFreeButton.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                toggleSpeaker();
            }
        });
        microphoneButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                toggleMute();
            }
        });
        danmakuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageProxy.sendEmptyMessage(40310004);
            }
        });
        entertainmentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpressionPanel(v);
            }
        });

    }

    private void showExpressionPanel(View anchor) {
        // Built only once, so later changes to the repository do not reach an existing panel.
        if (expressionPanel == null) {
            List<ExpressionItem> candidateItems = new ArrayList<>(ValbeVoManager.getExpressionRepository().getItems());
            // Removes non-dynamic items from a copy of the repository list.
            Iterator<ExpressionItem> iterator = candidateItems.iterator();
            // only dynamic expressions are offered here
            while (iterator.hasNext()) {
                ExpressionItem item = iterator.next();
                // Removing through the iterator avoids the ConcurrentModificationException that a
                // direct list removal inside this loop would raise.
                if (!(item instanceof ExpressionModel)) iterator.remove();
            }
            expressionPanel = new ExpressionPagerView(getContext(), candidateItems);
            // A clicked item is forwarded to ValbeVo.dynamicExpression through a method reference.
            expressionPanel.setItemClickListener(ValbeVo::dynamicExpression);
        }
        expressionPanel.show(this);
    }

    /**
     * Each ValbeVoManager call reads the state again. With audio enabled, the button is
     * deactivated, audio is switched off, false is stored and the off toast is shown. The
     * activated flag is set to the new enabled value, matching what updateMuteState sets.
     */
    public void toggleMute() {
        microphoneButton.setActivated(!ValbeVoManager.isAudioEnabled());
        ValbeVoManager.setAudioEnabled(!ValbeVoManager.isAudioEnabled());
        UserSettings.setValbeVoMicMute(ValbeVoManager.isAudioEnabled());
        if (ValbeVoManager.isAudioEnabled()) {
            AppUtils.showToast(R.string.chat_room_toggle_mute_on);
        } else {
            AppUtils.showToast(R.string.chat_room_toggle_mute_off);
        }
    }

    /**
     * The branch is chosen on isVoiceActive. Both branches pass the negated value to setSpeakerOn
     * and store isVoiceActive as read after that call, differing only in the toast and whether it
     * comes before or after the switch. The icon is refreshed at the end in both cases.
     */
    public void toggleSpeaker() {
        //当前是扬声器状态扬声器，需要切换到听筒
        if (ValbeVoManager.isVoiceActive()) {
            ValbeVoManager.setSpeakerOn(!ValbeVoManager.isVoiceActive());
            UserSettings.setValbeVoHandsFree(ValbeVoManager.isVoiceActive());
            AppUtils.showToast(R.string.chat_room_toggle_speaker_off);
        }
        //当前是听筒状态，需要切换为扬声器
        else {
            AppUtils.showToast(R.string.chat_room_toggle_speaker_on);
            ValbeVoManager.setSpeakerOn(!ValbeVoManager.isVoiceActive());
            UserSettings.setValbeVoHandsFree(ValbeVoManager.isVoiceActive());
        }
        updateHandsFreeIcon();
    }

    public void updateHandsFreeIcon() {
        // The icon is chosen from isVoiceActive, the same value toggleSpeaker stores.
        if (ValbeVoManager.isVoiceActive()) {
            handsFreeButton.setImageResource(R.drawable.chat_room_main_hands_free_pa);
        } else {
            handsFreeButton.setImageResource(R.drawable.chat_room_main_hands_free);
        }
    }

    public void updateMuteState() {
        microphoneButton.setActivated(ValbeVoManager.isAudioEnabled());
    }

    public void updateDanmakuState() {
        // Activated is the inverse of isDanmakuTempOpen, unlike the input box's state icon, which
        // follows it directly.
        if (DanmakuPlugin.isDanmakuTempOpen()) {
            danmakuButton.setActivated(false);
        } else {
            danmakuButton.setActivated(true);
        }
    }

    /**
     * Does nothing until the panel has been opened at least once.
     */
    public void dismissExpressionPanel() {
        if (expressionPanel != null) {
            expressionPanel.dismiss();
        }
    }
}
