/*
 * Bottom tool bar for a single-match chat. It maps clicks on the openly, fight-picture, replace,
 * sound and mic items to ids 0, 2, 3, 4 and 5 and passes them to one listener. The sound and mic
 * items first toggle the call audio through SingleMatchManager, then update their icon, label
 * color and toast from the state it reports. updateOpenlyState sets the openly item's look from
 * whether the room has been entered.
 */
package call.singlematch.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import call.singlematch.manager.SingleMatchManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import java.lang.ref.WeakReference;

public class SingleMatchToolBar extends LinearLayout implements View.OnClickListener {

    private ToolBarClickListener toolClickListener;
    private View openlyLayout;
    private View fightPictureLayout;
    private View replaceLayout;
    private ImageView soundIcon;
    private ImageView micIcon;
    private CountDownViews countDownViews;
    private TextView openlyText;
    private ImageView openlyIcon;
    private View micLayout;
    private View soundLayout;

    public SingleMatchToolBar(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.layout_single_match_tool_bar, this);
        openlyLayout = findViewById(R.id.single_match_openly_layout);
        fightPictureLayout = findViewById(R.id.single_match_fight_picture_layout);
        replaceLayout = findViewById(R.id.single_match_replace_layout);
        soundLayout = findViewById(R.id.single_match_sound_layout);
        micLayout = findViewById(R.id.single_match_mic_layout);

        soundIcon = findViewById(R.id.single_match_sound_icon);
        micIcon = findViewById(R.id.single_match_mic_icon);

        replaceLayout = findViewById(R.id.single_match_replace_layout);
        openlyText = findViewById(R.id.single_match_openly_txt);
        openlyIcon = findViewById(R.id.single_match_openly_icon);
        // Sets the openly look once at build time; after that it changes only when callers call
        // updateOpenlyState again.
        updateOpenlyState();

        openlyLayout.setOnClickListener(this);
        soundLayout.setOnClickListener(this);
        micLayout.setOnClickListener(this);
        // Fight picture and replace are wrapped by OnSingleClickListener with 2000; the other
        // items call onClick directly.
        fightPictureLayout.setOnClickListener(OnSingleClickListener.wrap(2000, this));
        replaceLayout.setOnClickListener(OnSingleClickListener.wrap(2000, this));

        TextView countDownText = findViewById(R.id.text_count_down);
        // Holds the replace layout and its countdown text by weak reference with a 4000 ms
        // duration.
        countDownViews = new CountDownViews(countDownText, replaceLayout, 4000);
    }

    /**
     * The label text is the same in both states. When the room has been entered, it uses the
     * removed-mask icon and 0x33FFFFFF, white at low alpha. Otherwise it uses the remove-mask icon
     * and opaque white.
     */
    public void updateOpenlyState() {
        boolean isOpenlyEnabled = SingleMatchManager.hasEnteredRoom();
        if (isOpenlyEnabled) {
            openlyIcon.setImageResource(R.drawable.single_match_removed_mask);
            openlyText.setText(R.string.single_match_openly);
            openlyText.setTextColor(0x33FFFFFF);
        } else {
            openlyIcon.setImageResource(R.drawable.single_match_remove_mask);
            openlyText.setText(R.string.single_match_openly);
            openlyText.setTextColor(0xFFFFFFFF);
        }
    }

    @Override
    public void onClick(View v) {
        // -1 stays for any view not matched below, and the listener is skipped for it.
        int id = -1;
        switch (v.getId()) {
            case R.id.single_match_openly_layout: {
                id = 0;
                break;
            }
            case R.id.single_match_fight_picture_layout: {
                id = 2;
                break;
            }
            case R.id.single_match_replace_layout: {
                id = 3;
                break;
            }
            case R.id.single_match_sound_layout: {
                // The speaker is toggled first, and the UI then follows isAudioPlaying. When on,
                // the label is white; when off, it is 0xFFFC6577.
                SingleMatchManager.toggleSpeaker();
                if (SingleMatchManager.isAudioPlaying()) {
                    AppUtils.showToast(R.string.chat_room_toggle_speaker_on);
                    soundIcon.setImageResource(R.drawable.single_match_open_hf);
                    ((TextView) findViewById(R.id.single_match_sound_txt)).setTextColor(0xFFFFFFFF);
                } else {
                    AppUtils.showToast(R.string.chat_room_toggle_speaker_off);
                    soundIcon.setImageResource(R.drawable.single_match_close_hf);
                    ((TextView) findViewById(R.id.single_match_sound_txt)).setTextColor(0xFFFC6577);
                }
                id = 4;
                break;
            }
            case R.id.single_match_mic_layout: {
                // Silence is toggled first. When not silent, the mute-off toast and open-mic icon
                // show with a white label; otherwise the mute-on toast, closed-mic icon and
                // 0xFFFC6577 label show.
                SingleMatchManager.toggleSilence();
                if (!SingleMatchManager.isSilentMode()) {
                    AppUtils.showToast(R.string.chat_room_toggle_mute_off);
                    micIcon.setImageResource(R.drawable.single_match_open_mic);
                    ((TextView) findViewById(R.id.single_match_mic_txt)).setTextColor(0xFFFFFFFF);
                } else {
                    AppUtils.showToast(R.string.chat_room_toggle_mute_on);
                    micIcon.setImageResource(R.drawable.single_match_close_mic);
                    ((TextView) findViewById(R.id.single_match_mic_txt)).setTextColor(0xFFFC6577);
                }
                id = 5;
                break;
            }
        }

        // The listener is called after any local toggle, so it sees the new audio state.
        if (toolClickListener != null && id >= 0) {
            toolClickListener.onToolClick(id);
        }
    }

    private static class CountDownViews {

        private final int durationMs;
        private WeakReference<TextView> countDownTextRef;
        private WeakReference<View> replaceLayoutRef;

        public CountDownViews(TextView textView, View replaceLayout, int durationMs) {
            this.countDownTextRef = new WeakReference<>(textView);
            this.replaceLayoutRef = new WeakReference<>(replaceLayout);
            this.durationMs = durationMs;
        }
    }

    public interface ToolBarClickListener {

        void onToolClick(int btnId);
    }

    public void setOnToolClickListener(ToolBarClickListener listener) {
        this.toolClickListener = listener;
    }
}
