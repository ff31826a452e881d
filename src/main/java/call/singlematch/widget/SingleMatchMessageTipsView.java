/*
 * Shows one centered tips line for a chat message. It reads the message's TipsBoardData, swaps in
 * a localized title for some tip types, and renders title, content and count through
 * ParseIOSEmoji.getColorString.
 */
package call.singlematch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import message.data.Message2;
import message.data.TipsBoardData;

public class SingleMatchMessageTipsView extends LinearLayout {

    private TextView textView;

    private Message2 message;

    public SingleMatchMessageTipsView(Context context) {
        super(context);
        initView();
    }

    public SingleMatchMessageTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.message_item_tips, this);

        setGravity(Gravity.CENTER);

        textView = findViewById(R.id.message_tips_text);
        textView.setBackgroundResource(R.drawable.shape_single_match_message_bg);
    }

    public void clearTips() {
        textView.setText("");
        textView.setOnClickListener(null);
    }

    /**
     * A message without TipsBoardData clears the text and click listener, so a recycled view shows
     * no stale tip.
     */
    public void bindMessage(Message2 message) {
        this.message = message;
        TipsBoardData tipsBoardData = this.message.getDataOf(TipsBoardData.class);
        if (tipsBoardData == null) {
            clearTips();
            return;
        }
        // Type 7 gets the lower-client-version title. Type 10 gets a revoke title: the self
        // version when the message state is 0, the friend version otherwise. This overwrites the
        // title stored in the data object.
        if (tipsBoardData.getTipsType() == 7) {
            tipsBoardData.setTipsTitle(getContext().getString(R.string.group_chat_client_version_lower));
        } else if (tipsBoardData.getTipsType() == 10) {
            if (message.getState() == 0) {
                tipsBoardData.setTipsTitle(getContext().getString(R.string.single_match_message_self_revoke_tips));
            } else {
                tipsBoardData.setTipsTitle(getContext().getString(R.string.single_match_message_friend_revoke_tips));
            }
        }

        textView.setText(ParseIOSEmoji.getColorString(tipsBoardData.getTipsTitle()
                , tipsBoardData.getTipsContent()
                , tipsBoardData.getTipsCount()));
    }
}
