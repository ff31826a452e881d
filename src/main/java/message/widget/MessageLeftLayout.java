/*
 * Gives the left-hand message bubble its layout, bubble background and text, voice and icon
 * colours, and adds a tips-board behaviour to messages the parent marks special. The parent
 * MessageLayout drives the work: onCreateViews inflates the content, onBindViews styles the views
 * the parent exposes, and isSpecialType hooks into the parent's special-message check. For a
 * special message that holds both tips data and moment push data, the bubble shows the formatted
 * tips text. Tapping it fetches the referenced moment and opens its details screen.
 */
package message.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import message.data.MomentPushData;
import message.data.TipsBoardData;

import moment.model.MomentInfo;
import moment.ui.MomentDetailsNewUI;

public class MessageLeftLayout extends MessageLayout {

    public MessageLeftLayout(Context context) {
        super(context);
    }

    public MessageLeftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onCreateViews() {
        // Inflating with this as root attaches the children directly to this layout, which the
        // parent needs before it can use fields such as messageText and voiceDuration.
        LayoutInflater.from(getContext()).inflate(R.layout.message_layout_left, this);
    }

    @Override
    protected void onBindViews() {
        // Colours come from resources here, so the parent must have created the views before it
        // calls onBindViews.
        setBackgroundResource(R.drawable.message_normal_bubble_left_normal);
        setAltColor(getResources().getColor(R.color.message_alt));
        messageText.setTextColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
        voiceDuration.setTextColor(getResources().getColor(R.color.v5_theme_color));
        voiceText.setTextColor(getResources().getColor(R.color.v5_theme_color));
        int color = Color.parseColor("#F23A4B");
        // withAlpha receives 0.2f and the parsed colour, and its result becomes the background of
        // the voice divider.
        voiceLine.setBackground(new ColorDrawable(withAlpha(0.2f, color)));
        for (Drawable drawable : voiceDuration.getCompoundDrawables()) {
            if (drawable != null) {
                // A LightingColorFilter with multiply 0 and the theme colour as add sets every
                // pixel's RGB to the theme colour and keeps its alpha, so each compound icon turns
                // into a solid theme-coloured shape.
                drawable.setColorFilter(new LightingColorFilter(0, getResources().getColor(R.color.v5_theme_color)));
            }
        }
    }

    /**
     * Returns what the parent reports, whether or not data was found. Text and the
     * click listener are set only when the parent marks the message special and both tips and push
     * data are present.
     */
    @Override
    protected boolean isSpecialType() {
        boolean special = super.isSpecialType();
        if (special) {
            // Both lookups are needed because the tips data fills the text and the push data
            // supplies the uid and topic id for the click.
            final TipsBoardData tipsData = chatMessage.getDataOf(TipsBoardData.class);
            final MomentPushData pushData = chatMessage.getDataOf(MomentPushData.class);
            if (tipsData != null && pushData != null) {
                SpannableStringBuilder ssb = ParseIOSEmoji.getColorString(tipsData.getTipsTitle(), tipsData.getTipsContent(), tipsData.getTipsCount());
                messageText.setText(ssb);
                // The listener goes on the whole bubble, not only on the text view.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the helper reports no network, the click ends here and no request
                        // is made.
                        if (NetworkHelper.showNetworkUnavailableIfNeed(getContext())) {
                            return;
                        }
                        MomentApi.getMomentDetails(pushData.getUid(), pushData.getTopicId(), new CompletionCallback<MomentInfo>() {
                            @Override
                            public void onCompleted(ApiResult2<MomentInfo> info) {
                                // On success the returned MomentInfo is wrapped in Params to
                                // launch the details screen; any other result only shows the
                                // invalid-moment toast.
                                if (info.isSuccess()) {
                                    MomentInfo model = info.getData();
                                    MomentDetailsNewUI.Params domain = new MomentDetailsNewUI.Params(model);
                                    MomentDetailsNewUI.launch(getContext(), domain);
                                } else {
                                    AppUtils.showToast(R.string.moment_invalid);
                                }
                            }
                        });

                    }
                });
            }
        }
        return special;
    }
}
