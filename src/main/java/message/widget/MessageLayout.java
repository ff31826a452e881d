/*
 * Renders one chat message inside a bubble: a subclass inflates the child views, and bindMessage
 * hides them all, then tries each bind method in turn, each of which shows its views only when the
 * message carries the data it handles. The results are ORed to report whether anything was shown,
 * and a text-style or image-style bubble is then chosen from the user's stored bubble or the
 * message's BubbleData. Touches are intercepted by the layout and passed on to the text view by
 * hand, so clickable spans still work without stealing long presses. Voice bubbles reflect and
 * control the shared VoicePlayerManager state, and the bubble loader callback recolors the text
 * and rebinds the text views asynchronously.
 */
package message.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.request.MessageWebApi;

import booter.deeplink.DeepLinkRouter;

import chatroom.common.util.TimeFormatter;
import chatroom.core.manager.MentionHelper;
import chatroom.core.model.MentionRange;
import chatroom.daodao.image.DaodaoImages;
import chatroom.record.manager.RoomRecordManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.tencent.bugly.crashreport.CrashReport;

import common.audio.interrupt.AudioSessionManager;
import common.debug.bubble.UserBubble;
import common.debug.bubblemgr.BubbleStore;
import common.prefs.UserSettings;
import common.util.OperationGuard;
import common.widget.DurationTextView;
import common.widget.emoji.bean.EmojiInfo;

import group.image.GroupImageLoader;

import java.util.ArrayList;
import java.util.List;

import message.data.ActionData;
import message.data.AltData;
import message.data.BubbleData;
import message.data.CallRecordData;
import message.data.EmojiData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.PictureAttachmentData;
import message.data.TextData;
import message.data.TextData2;
import message.data.VideoAttachmentData;
import message.data.VoiceAttachmentData;
import message.data.VoiceExtraData;
import message.emoji.EmojiManager;
import message.manager.BubbleDrawableLoader;
import message.manager.MessageImageUtils;
import message.manager.VoicePlayerManager;

import moment.MomentVideoUI;
import moment.manager.MomentPlayRecordHelper;

import ornament.MyOrnamentUI;
import ornament.OrnamentNewUI;

import preview.scaling.ScaleHelper;

import privilege.bubble.PrivilegeItem;

/**
 * 聊天消息类,作为基类,所有的消息都是在这个类里面展示,然后根据消息的不同,绑定不同的值
 **/
public abstract class MessageLayout extends RelativeLayout {

    /**
     * The message currently bound; each bind method reads it and returns false when it is null.
     */
    protected Message2 chatMessage;
    protected TextView messageText;
    protected TextView voiceText;
    protected View voiceLine;
    /**
     * Image and video thumbnails load into this view, and its tag is set to the bound message on
     * each image, preview or video bind.
     */
    protected RecyclingImageView imageView;
    protected ImageBubbleView imageContainer;
    protected DurationTextView voiceDuration;
    protected RecyclingImageView gifView;
    protected ImageView videoPlayButton;
    protected TextView videoDuration;
    /**
     * Value from the MessageLayout styleable attribute, 0 when absent; 1 switches image loading to
     * DaodaoImages, and 3 keeps the text max width untouched and maps the bubble direction to 2.
     */
    protected int from;
    /**
     * One builder shared by every image load; the failure drawable also serves as the loading
     * placeholder, and build() is called for each display.
     */
    private final ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();
    /**
     * Output point reused by ScaleHelper.computeScaledSize for the image, preview and video sizes,
     * then handed to imageContainer.setSize.
     */
    private Point bubbleSize;
    /**
     * Highlight color used for mention spans; the text bubble callback sets it from the bubble's
     * PrivilegeItem, and it stays 0 until then.
     */
    protected int altColor;
    /**
     * Latest bubble loader callback; each setTextBubble or setBubbleBackground call replaces it.
     */
    Callback<Combo2<PrivilegeItem, Drawable>> textBubbleCallback;

    /**
     * Both constructors configure the image options and bubbleSize before setupLayout, because
     * setupLayout calls the subclass hooks that may bind images.
     */
    public MessageLayout(Context context) {
        super(context);
        imageOptionsBuilder.showImageOnFail(R.drawable.message_attach_failed);
        imageOptionsBuilder.showImageOnLoading(R.drawable.message_attach_failed);
        imageOptionsBuilder.setAutoPlayAnimations(true);
        imageOptionsBuilder.isRounded(false);
        bubbleSize = new Point();
        setupLayout(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageOptionsBuilder.showImageOnFail(R.drawable.message_attach_failed);
        imageOptionsBuilder.showImageOnLoading(R.drawable.message_attach_failed);
        imageOptionsBuilder.setAutoPlayAnimations(true);
        imageOptionsBuilder.isRounded(false);
        bubbleSize = new Point();
        setupLayout(context, attrs);
    }

    /**
     * onCreateViews must inflate a layout holding the listed IDs before the lookups run.
     * messageText, imageContainer, voiceDuration and gifView are used without null checks
     * elsewhere, so they must exist; voiceText, voiceLine, videoPlayButton and videoDuration are
     * optional and always null-checked.
     */
    private void setupLayout(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, cn.velmeria.pengpeng.R.styleable.MessageLayout);
            // Index 0 is the only attribute read; a missing attribute leaves from at 0.
            from = array.getInt(0, 0);
            array.recycle();
        }
        // Clipping is turned off so bubble backgrounds and child decorations can draw outside the
        // padding bounds.
        setClipToPadding(false);
        setClipChildren(false);
        onCreateViews();

        messageText = (TextView) findViewById(R.id.message_layout_text);
        voiceText = (TextView) findViewById(R.id.message_layout_voice_text);
        voiceLine = findViewById(R.id.message_layout_voice_line);
        imageContainer = (ImageBubbleView) findViewById(R.id.message_layout_image_container);
        imageView = (RecyclingImageView) findViewById(R.id.message_layout_image);
        voiceDuration = (DurationTextView) findViewById(R.id.message_layout_voice);
        gifView = (RecyclingImageView) findViewById(R.id.message_layout_gif);
        videoPlayButton = (ImageView) findViewById(R.id.message_layout_video_play_btn);
        videoDuration = (TextView) findViewById(R.id.message_layout_video_duration);

        // onBindViews runs here once after the fields are set, and again on every bindMessage
        // call.
        onBindViews();

        // LinkMovementMethod makes ClickableSpans in the text respond to the touch events this
        // layout forwards in onTouchEvent.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        messageText.setLongClickable(false);
    }

    /**
     * Returning true routes every touch to this layout's onTouchEvent, so the layout's click and
     * long-press handling wins; onTouchEvent then forwards events to messageText itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The layout's own click and long-press handling runs first; its result is what gets
        // returned, whatever is forwarded to the text view.
        boolean result = super.onTouchEvent(event);
        // 长按0.3秒以上,取消文本控件的事件
        if (event.getAction() == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() > 300) {
            // The cancel event is a copy of the up event, so it keeps the same coordinates and
            // times, and it is recycled once the text view has handled it.
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            messageText.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
        } else {
            if (chatMessage != null) {
                // For media types 2 and 6, events are not forwarded, so spans in messageText get
                // no clicks for those messages.
                if (chatMessage.getMediaType() != 2 && chatMessage.getMediaType() != 6) {
                    messageText.onTouchEvent(event);
                }
            }
        }
        return result;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    protected abstract void onCreateViews();

    protected abstract void onBindViews();

    /**
     * Hides every content view and drops the click listener so a reused layout shows nothing from
     * the previous message until a bind method re-enables its views.
     */
    public void resetViews() {
        setOnClickListener(null);
        messageText.setVisibility(GONE);
        imageContainer.setVisibility(GONE);
        voiceDuration.setVisibility(GONE);
        if(voiceText != null) voiceText.setVisibility(GONE);
        if(voiceLine != null) voiceLine.setVisibility(GONE);
        gifView.setVisibility(GONE);
        // With from equal to 3 the max width is left as it is, so whatever width that mode set is
        // kept across rebinds.
        if(from != 3) {
            int width = getResources().getDimensionPixelSize(R.dimen.text_message_item_max_width);
            messageText.setMaxWidth(width);
        }
        if(videoPlayButton != null) videoPlayButton.setVisibility(GONE);
        if(videoDuration != null) videoDuration.setVisibility(GONE);
    }

    public int getAltColor() {
        return altColor;
    }

    protected void setAltColor(int altColor) {
        this.altColor = altColor;
    }

    /**
     * Returns true when at least one bind method handled the message, letting the caller detect
     * messages this layout cannot show.
     */
    public boolean bindMessage(Message2 message) {
        // 消息没有变化,且气泡可见
        if(this.chatMessage == message && isBubbleVisible()) {
            return isBubbleVisible();
        }

        // Views are reset before the new message is stored, so each bind step starts from an
        // all-hidden state.
        resetViews();

        chatMessage = message;

        onBindViews();

        // The order matters: text binds before call, so the call binder can override the text
        // view's drawables and color for media type 24, and every method runs even after an
        // earlier one succeeds.
        boolean boundText = bindTextMessage();
        boolean boundCall = bindCallMessage();
        boolean boundAttachment = bindAttachment();
        boolean boundImage = bindImageMessage();
        // boundImage为true时短路,不执行bindPreviewImage()方法.
        boolean boundImageParam = (boundImage || bindPreviewImage());
        boolean boundVoice = bindVoiceMessage();
        boolean boundVoiceWithText = bindVoiceWithText();
        boolean boundEmoji = bindEmojiMessage();
        boolean boundSpecial = isSpecialType();
        boolean boundVideo = bindVideoMessage();
        if(isBubbleVisible()) {
            // A bubble stored for the sender in BubbleStore takes precedence over the bubble
            // carried in the message data.
            UserBubble userBubble = BubbleStore.findById(message.getUserId());
            BubbleData bubbleData;
            if(userBubble != null) {
                bubbleData = new BubbleData(userBubble.getBubble().getBubbleId());
            } else {
                bubbleData = message.getDataOf(BubbleData.class);
            }
            // Bubble id 1 and a missing bubble both keep the default background; text, attachment
            // and voice content loads a nine-patch bubble, and image or video content goes to
            // setBubbleBackground.
            if(bubbleData != null && bubbleData.getBubbleId() != 1) {
                if(boundText || boundAttachment || boundVoice || boundVoiceWithText) {
                    setTextBubble(bubbleData);
                } else if(boundImageParam || boundVideo) {
                    // Passing false makes setBubbleBackground clear the image container
                    // background, so image and video bubbles show without a frame.
                    setBubbleBackground(bubbleData,
                            false);
                }
            }
        }
        return (boundText || boundAttachment || boundImageParam || boundVoice || boundVoiceWithText
                || boundEmoji || boundCall || boundSpecial || boundVideo);
    }

    /**
     * A bubble counts as visible when any of the four main content views is shown; voiceText, the
     * video views and the special type 28 do not count.
     */
    protected boolean isBubbleVisible() {
        return messageText.getVisibility() == VISIBLE || imageContainer.getVisibility() == VISIBLE || voiceDuration.getVisibility() == VISIBLE || gifView.getVisibility() == VISIBLE;
    }

    /**
     * Returns the context menu items for this message.
     */
    public List<String> getContextMenuItem() {
        List<String> menuList = new ArrayList<>();
        // 自己发出的消息(必须展示气泡才行),且不是通话消息时显示更换气泡
        if(chatMessage != null && chatMessage.getIoType() == 0 && isBubbleVisible() && chatMessage.getMediaType() != 24) {
            // The same string resource is used as the menu title and as the key in
            // handleContextMenuItem, so both must keep using it.
            menuList.add(getContext().getString(R.string.bubble_change_used));
        }
        return menuList;
    }

    /**
     * Returns true only when the title matches the bubble-change item and the ornament screen was
     * opened; any other title returns false so the caller can handle it.
     */
    public boolean handleContextMenuItem(String title) {
        boolean result = true;
        if (getContext().getString(R.string.bubble_change_used).equals(title)) {
            MyOrnamentUI.start(getContext());
        } else {
            result = false;
        }

        return result;
    }

    private void setTextBubble(BubbleData bubbleData) {
        // from equal to 3 maps to 2; only ioType 1 selects loader direction 1, so incoming
        // messages get 1 and everything else, including that mode, gets 0.
        int ioType = from == 3 ? 2 : chatMessage.getIoType();
        textBubbleCallback = new Callback<Combo2<PrivilegeItem, Drawable>>() {
            @Override
            public void onCallback(int logicCode, int subCode, Combo2<PrivilegeItem, Drawable> result) {
                PrivilegeItem item = result.getV1();
                Drawable drawable = result.getV2();

                try {
                    // Both colors are stored as hex without the leading '#'; for example " FF5500"
                    // trims and parses to 0xFFFF5500. The highlight color comes from the item's
                    // image URL field.
                    int color = Color.parseColor("#" + item.getColor().trim());
                    int highlightColor = Color.parseColor("#" + item.getImageUrl().trim());

                    messageText.setTextColor(color);
                    voiceDuration.setTextColor(color);
                    if(voiceText != null && voiceLine != null) {
                        voiceText.setTextColor(color);
                        // The divider above the voice text uses the text color at 20% alpha.
                        voiceLine.setBackground(new ColorDrawable(withAlpha(0.2f, color)));
                    }
                    Drawable[] imgs = voiceDuration.getCompoundDrawables();
                    for (Drawable img : imgs) {
                        if (img != null) {
                            // LightingColorFilter with multiply 0 and add color replaces the
                            // icon's RGB with the bubble color while the icon keeps its alpha.
                            img.setColorFilter(new LightingColorFilter(0, color));
                        }
                    }
                    // altColor is set before the rebinds so bindAtMentions, reached through them,
                    // paints mentions in the new highlight color.
                    setAltColor(highlightColor);
                    bindTextMessage();
                    bindCallMessage();
                    bindAttachment();
                    // The background is set last, so if parsing throws, the default background
                    // stays and the exception is only reported.
                    setBackground(drawable);
                } catch (Exception e) {
                    CrashReport.postCatchedException(e);
                }
            }

            @Override
            public void onTimeout(int i) {

            }
        };
        BubbleDrawableLoader.loadNinePatchBubble(bubbleData.getBubbleId(), ioType == 1 ? 1 : 0, textBubbleCallback);
    }

    /**
     * Replaces the color's alpha byte. Example: alpha 0.2 gives (int)51.0 = 51 = 0x33, so
     * 0xFF112233 becomes 0x33112233; alpha values outside 0 to 1 clamp to 0 or 255.
     */
    protected int withAlpha(float alpha, int color) {
        int a = Math.min(255, Math.max(0, (int) (alpha * 255)));
        return (a << 24) + (0x00FFFFFF & color);
    }

    /**
     * With boundImage false the container background is cleared and no bubble is loaded; only true
     * loads a tinted bubble into imageContainer asynchronously.
     */
    private void setBubbleBackground(BubbleData bubbleData, boolean boundImage) {
        // 取消气泡
        if(!boundImage) {
            imageContainer.setBackground(null);
            return;
        }
        // Same direction mapping as setTextBubble: only ioType 1 yields 1.
        int ioType = from == 3 ? 2 : chatMessage.getIoType();
        textBubbleCallback = new Callback<Combo2<PrivilegeItem, Drawable>>() {
            @Override
            public void onCallback(int logicCode, int subCode, Combo2<PrivilegeItem, Drawable> result) {
                Drawable drawable = result.getV2();
                imageContainer.setBackground(drawable);
            }

            @Override
            public void onTimeout(int i) {

            }
        };
        BubbleDrawableLoader.loadTintedBubble(bubbleData.getBubbleId(), ioType == 1 ? 1 : 0, textBubbleCallback);
    }

    private void openOrnamentUI() {
        Intent intent = new Intent(getContext(), OrnamentNewUI.class);
        getContext().startActivity(intent);
    }

    /**
     * Returns true only when the text is shown in messageText. Media type 29 is left to
     * bindPreviewImage, and types 1 and 31 put their text in voiceText under a voice bubble,
     * returning false.
     */
    protected boolean bindTextMessage() {
        if(chatMessage == null || chatMessage.getMediaType() == 29) {
            return false;
        }
        boolean isTran = chatMessage.getMediaType() == 1 || chatMessage.getMediaType() == 31;
        TextData textData = chatMessage.getDataOf(TextData.class);
        ActionData actionData = chatMessage.getDataOf(ActionData.class);

        // The voice text views are hidden first so a message without that text never shows stale
        // content.
        if (voiceText != null)
            voiceText.setVisibility(GONE);

        if (voiceLine != null)
            voiceLine.setVisibility(GONE);
        if (textData != null && !isTran) {
            messageText.setVisibility(VISIBLE);
            //构建 SpannableString
            SpannableString spannableString = new SpannableString(textData.getText());
            //植入系统消息“开通VIP”
            if (chatMessage.getMsgType() == 14) {
                int highLightColor = getResources().getColor(R.color.v5_theme_color_light);
                String highLightStr = getResources().getString(R.string.vip_buy_sys_msg_str);
                // lastIndexOf matches the final occurrence, so an earlier identical substring in
                // the message stays plain.
                int startIndex = textData.getText().lastIndexOf(highLightStr);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openOrnamentUI();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(highLightColor);
                        ds.setUnderlineText(false);
                    }
                };
                //匹配成功
                if (startIndex != -1) {
                    spannableString.setSpan(clickableSpan, startIndex, startIndex + highLightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    //需要自行拼接消息
                    String newStr = textData.getText() + highLightStr;
                    spannableString = new SpannableString(newStr);
                    startIndex = newStr.lastIndexOf(highLightStr);
                    spannableString.setSpan(clickableSpan, startIndex, startIndex + highLightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                //ClickableSpan 要想点击生效，必须配置这句话
                messageText.setMovementMethod(LinkMovementMethod.getInstance());
            } else if (actionData != null) {
                int highLightColor = getResources().getColor(R.color.v5_theme_color_light);
                // The highlight string comes from the ActionData, and tapping it routes the
                // ActionData address through DeepLinkRouter; an empty highlight leaves the text
                // plain.
                String highLightStr = actionData.getHighlight();
                if (!TextUtils.isEmpty(highLightStr)) {
                    int startIndex = textData.getText().lastIndexOf(highLightStr);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            String addr = actionData.getAddr();
                            DeepLinkRouter.handleDeepLink(addr, getContext());
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(highLightColor);
                            ds.setUnderlineText(false);
                        }
                    };
                    //匹配成功
                    if (startIndex != -1) {
                        spannableString.setSpan(clickableSpan, startIndex, startIndex + highLightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        //需要自行拼接消息
                        String newStr = textData.getText() + highLightStr;
                        spannableString = new SpannableString(newStr);
                        startIndex = newStr.lastIndexOf(highLightStr);
                        spannableString.setSpan(clickableSpan, startIndex, startIndex + highLightStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    //ClickableSpan 要想点击生效，必须配置这句话
                    messageText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
            // Compound drawables are cleared because the call binder may have set a call icon on
            // this reused view.
            messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            messageText.setText(ParseIOSEmoji.getContainFaceString(getContext(), spannableString, ParseIOSEmoji.EmojiType.BIG));
            // Mentions are applied after the text is set because bindAtMentions rebuilds from
            // messageText's current text.
            bindAtMentions();
            MessageImageUtils.applyTextStyle(messageText);
            return true;

        } else if (textData != null && !TextUtils.isEmpty(textData.getText()) && isTran) {
            // Without the optional voice views the transcription cannot be shown, so the method
            // stops here.
            if (voiceText == null || voiceLine == null) {
                return false;
            }
            voiceText.setVisibility(VISIBLE);
            voiceLine.setVisibility(VISIBLE);
            SpannableString spannableString = new SpannableString(textData.getText());
            voiceText.setText(ParseIOSEmoji.getContainFaceString(getContext(), spannableString, ParseIOSEmoji.EmojiType.BIG));
        }
        return false;
    }

    // 绑定通话消息
    protected boolean bindCallMessage() {
        if(chatMessage == null) {
            return false;
        }
        CallRecordData callRecordData = chatMessage.getDataOf(CallRecordData.class);
        if(callRecordData == null || chatMessage.getMediaType() != 24) {
            return false;
        }
        messageText.setVisibility(VISIBLE);
        messageText.setText(callRecordData.getDisplayText());
        // 接收方表现
        if(chatMessage.getIoType() == 1) {
            // For received calls, record type 1 gets the red icon and red text; other record types
            // get gray.
            if(callRecordData.getRecordType() == 1) {
                messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_call_red, 0, 0, 0);
                messageText.setTextColor(getResources().getColor(R.color.trade_text_red));
            } else {
                messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_call_gray, 0, 0, 0);
                messageText.setTextColor(getResources().getColor(cn.velmeria.lmkit.R.color.v5_font_level_1_color));
            }
            messageText.setCompoundDrawablePadding(ViewHelper.dp2px(getContext(), 10));
            return true;
            // 发送方表现
        } else if(chatMessage.getIoType() == 0) {
            messageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_call_white, 0, 0, 0);
            messageText.setCompoundDrawablePadding(ViewHelper.dp2px(getContext(), 10));
            return true;
        }
        return false;
    }

    /**
     * Shows a long-text attachment; the click listener toggles between the preview and the full
     * text, and is not set while the message is selected.
     */
    protected boolean bindAttachment() {
        if(chatMessage == null) {
            return false;
        }
        LongTextAttachmentData attachmentData = chatMessage.getDataOf(LongTextAttachmentData.class);
        if(attachmentData != null) {
            messageText.setVisibility(VISIBLE);
            messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            bindAttachmentText(attachmentData);
            if(!chatMessage.isSelected()) {
                setOnClickListener(view -> onAttachmentClick(attachmentData, view));
            }
            return true;
        }
        return false;
    }

    private void onAttachmentClick(LongTextAttachmentData attachmentData, View view) {
        // The expanded state lives in the attachment data's flag, so it survives a rebind of the
        // same data object.
        attachmentData.setFlag(!attachmentData.isFlag());
        bindAttachmentText(attachmentData);
    }

    private void bindAttachmentText(LongTextAttachmentData attachmentData) {
        // Full text comes from the cached raw text first, then from the local file, and the file
        // contents are cached into the raw text for later toggles.
        if(attachmentData.isFlag()) {
            String text;
            if(!TextUtils.isEmpty(attachmentData.getRawText())) {
                text = attachmentData.getRawText();
            } else if(!StorageUtil.isExists(attachmentData.getFilePath())) {
                // A missing file resets the flag to collapsed and starts a re-download on the HTTP
                // thread; the displayed text is left unchanged and mentions are not reapplied on
                // this path.
                AppUtils.showToast(R.string.group_attachment_not_exist);
                attachmentData.setFlag(false);
                //重新下载附件
                Dispatcher.runOnHttpThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageWebApi.downloadAttach(chatMessage.getSmsId(), attachmentData);
                    }
                });
                return;
            } else {
                attachmentData.setRawText(StorageUtil.readText(attachmentData.getFilePath()));
                text = attachmentData.getRawText();
            }
            messageText.setText(ParseIOSEmoji.getContainFaceString(getContext(), text, ParseIOSEmoji.EmojiType.BIG));
        } else {
            String text;
            if(!chatMessage.isSelected()) {
                // Unselected previews always append "...\n" and the view-more label to the stored
                // text.
                text = attachmentData.getText() + "...\n" + getContext().getString(R.string.group_chat_long_text_view_more);
            } else {
                text = attachmentData.getText();
                // While selected, text over 20 characters is cut. Example: a 25-character text
                // shows its first 20 characters plus "...", 23 in total.
                if(!"".equals(text) && text.length() > 20) {
                    text = text.toString().substring(0, 20) + "...";
                }
            }
            messageText.setText(ParseIOSEmoji.getContainFaceString(getContext(), text, ParseIOSEmoji.EmojiType.BIG));
        }
        bindAtMentions();
        MessageImageUtils.applyTextStyle(messageText);
    }

    /**
     * Rebuilds messageText so mentions are colored with altColor; it must run after the text has
     * been set.
     */
    protected void bindAtMentions() {
        if(chatMessage == null) {
            return;
        }
        AltData altData = chatMessage.getDataOf(AltData.class);

        if(altData != null) {
            List<AltData.AltItem> altItemList = altData.getItems();
            // allHit is the text built from the mention list; when a user card loads with status
            // 0, the text and attachment are rebound on the UI thread so names fetched later show
            // up.
            CharSequence allHit = MessageImageUtils.buildUserListText(getContext(), altItemList,
                                  getAltColor(), new Callback<UserCard>() {
                                      @Override
                                      public void onCallback(int logicCode, int statusCode, UserCard result) {
                                          if(statusCode == 0) {
                                              Dispatcher.runOnUiThread(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      bindTextMessage();
                                                      bindAttachment();
                                                  }
                                              });
                                          }
                                      }

                                      @Override
                                      public void onTimeout(int logicCode) {

                                      }
                                  });
            CharSequence messageBuilder = messageText.getText();

            boolean isAtAllMessage = false;
            // Only the first item's altType decides whether this is a mention-all message; an
            // empty list never counts as one.
            if(!altItemList.isEmpty()) {
                if(altItemList.get(0).altType == 0) {
                    isAtAllMessage = true;
                }
            }
            List<String> altNameList = new ArrayList<>();
            String atMe = null;
            // The item matching the current user is rewritten to the localized "me" label, only
            // the first such item is used, and every other item's name is collected for coloring.
            for (AltData.AltItem item : altItemList) {
                if(item.attachId == MasterManager.getMasterId()) {
                    if(atMe == null) {
                        atMe = "@" + item.name + " ";
                    }
                } else {
                    altNameList.add(item.name);
                }
            }
            CharSequence builder = messageText.getText();
            // toString keeps only the characters, so spans set earlier by bindTextMessage are not
            // carried into this rebuilt text.
            builder = builder.toString();
            if(isAtAllMessage) {
                builder = allHit + builder.toString();
            }
            if(atMe != null) {
                // The "me" label is added to the names so the replaced text is colored like the
                // other mentions.
                altNameList.add(getResources().getString(R.string.me));
                try {
                    builder = replaceAll(builder.toString(), atMe,
                                         "@" + getResources().getString(R.string.me) + " ");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            SpannableString spannableString = new SpannableString(builder);

            List<MentionRange> mentionRanges = MentionHelper.findMentionRanges(builder.toString(),
                                               altNameList);
            for (MentionRange mentionRange : mentionRanges) {
                spannableString.setSpan(new ForegroundColorSpan(getAltColor()),
                                        mentionRange.getStart(), mentionRange.getEnd(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // An Editable text is changed in place by prefixing allHit, and the mention colors
            // built above are not applied on that path.
            if(messageBuilder instanceof Editable) {
                ((Editable) messageBuilder).insert(0, allHit);
            } else {
                messageText.setText(ParseIOSEmoji.getContainFaceString(getContext(),
                                    spannableString, ParseIOSEmoji.EmojiType.BIG));
            }
        }
    }

    /**
     * Replaces every occurrence, resuming after each inserted text. Example: ("aXbX", "X", "YY")
     * gives "aYYbX" with fromIndex 3, then "aYYbYY" with fromIndex 6, then stops; resuming past
     * the insert keeps it from rescanning newString when it contains oldString.
     */
    public static String replaceAll(String source, String oldString, String newString) {
        // Any null argument returns the source unchanged, which may itself be null.
        if(source == null || oldString == null || newString == null) {
            return source;
        }
        int index = -1;
        StringBuilder builder = new StringBuilder(source);
        int fromIndex = 0;
        while ((index = builder.indexOf(oldString, fromIndex)) != -1) {
            builder = builder.replace(index, oldString.length() + index, newString);
            fromIndex = (index + newString.length());
        }
        return builder.toString();
    }

    /**
     * Picture messages drop the bubble background and padding so the image fills its container.
     */
    protected boolean bindImageMessage() {
        if(chatMessage == null) {
            return false;
        }
        PictureAttachmentData attachmentData = chatMessage.getDataOf(PictureAttachmentData.class);
        if(attachmentData != null) {
            setBackground(null);
            setPadding(0, 0, 0, 0);
            imageContainer.setVisibility(VISIBLE);
            // The ratio passed is 100 divided by the stored aspect ratio: 50 gives 2.0 and 200
            // gives 0.5, bounded by 150 dp on both sides. The division is in float, so a stored 0
            // gives Infinity rather than throwing.
            ScaleHelper.computeScaledSize(100f / attachmentData.getAspectRatio(), ViewHelper.dp2px(getContext(), 150), ViewHelper.dp2px(getContext(), 150), bubbleSize);
            imageContainer.setSize(bubbleSize);
            imageView.setTag(chatMessage);
            setOnClickListener((view)->onImageClick(view));
            // from equal to 1 loads through DaodaoImages, and any other value through
            // GroupImageLoader; picture type 8 uses the fallback variant in both.
            if(from != 1) {
                if(attachmentData.getPictureType() == 8) {
                    GroupImageLoader.displayAttachmentWithFallback(attachmentData, imageView, imageOptionsBuilder.build());
                } else {
                    GroupImageLoader.displayAttachment(attachmentData, imageView, imageOptionsBuilder.build());
                }
            } else {
                if(attachmentData.getPictureType() == 8) {
                    DaodaoImages.showImageWithFallback(attachmentData, imageView, imageOptionsBuilder.build());
                } else {
                    DaodaoImages.showImage(attachmentData, imageView, imageOptionsBuilder.build());
                }
            }
            return true;
        }
        return false;
    }

    private void onImageClick(View v) {
        ActivityHelper.hideSoftInput(AppUtils.getCurrentActivity());
        // Posts message 40070016 with the image view as payload after 100 ms; the view's tag holds
        // the bound message.
        MessageProxy.sendMessageDelay(40070016, 0, imageView, 100L);
    }

    /**
     * Media type 29 shows a TextData2 image the same way as a picture, using getTextStyle as the
     * ratio denominator, and sets no click listener.
     */
    protected boolean bindPreviewImage() {
        if(chatMessage == null || chatMessage.getMediaType() != 29) {
            return false;
        }
        TextData2 textData = chatMessage.getDataOf(TextData2.class);
        if(textData != null) {
            setBackground(null);
            setPadding(0, 0, 0, 0);
            imageContainer.setVisibility(VISIBLE);
            ScaleHelper.computeScaledSize(100f / textData.getTextStyle(), ViewHelper.dp2px(getContext(), 150), ViewHelper.dp2px(getContext(), 150), bubbleSize);
            imageContainer.setSize(bubbleSize);
            imageView.setTag(chatMessage);
            GroupImageLoader.displayInputImage(textData, imageView, imageOptionsBuilder.build());
            return true;
        }
        return false;
    }

    /**
     * The voice bubble mirrors the shared player: if this message is the current item, the
     * animation runs and the countdown resumes from the remaining seconds; otherwise a running
     * animation stops and returns to frame 0, because views are reused across messages.
     */
    protected boolean bindVoiceMessage() {
        if(chatMessage == null) {
            return false;
        }
        final VoiceAttachmentData voiceAttachmentData = chatMessage.getDataOf(VoiceAttachmentData.class);
        if(voiceAttachmentData != null) {
            voiceDuration.setVisibility(VISIBLE);
            MessageImageUtils.setViewWidth(voiceDuration, voiceAttachmentData.getDuration());
            voiceDuration.setMaxDuration(voiceAttachmentData.getDuration());
            voiceDuration.resetDuration();
            // Compound drawables come in left, top, right, bottom order; received messages (ioType
            // 1) animate the left icon, others the right, and that slot must hold an
            // AnimationDrawable.
            int index = chatMessage.getIoType() == 1 ? 0 : 2;
            final AnimationDrawable animationDrawable = (AnimationDrawable) voiceDuration.getCompoundDrawables()[index];
            VoicePlayerManager playerMgr = VoicePlayerManager.getInstance();
            if(playerMgr.isCurrentItem(chatMessage.getSmsId())) {
                if(!animationDrawable.isRunning())animationDrawable.start();
                voiceDuration.setCurrentDuration(playerMgr.getRemainingSeconds(chatMessage.getSmsId()));
                voiceDuration.startCountdown();
            } else {
                if(animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MomentPlayRecordHelper.resetPlayback();
                    toggleRecording(voiceAttachmentData);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Same player mirroring as bindVoiceMessage for VoiceExtraData. With accompanying text the
     * voice bar fills the width, which requires voiceDuration's parent to give it LinearLayout
     * params.
     */
    protected boolean bindVoiceWithText() {
        if(chatMessage == null) {
            return false;
        }
        final VoiceExtraData voiceExtraData = chatMessage.getDataOf(VoiceExtraData.class);
        TextData textData = chatMessage.getDataOf(TextData.class);
        if(voiceExtraData != null) {
            voiceDuration.setVisibility(VISIBLE);
            if (textData == null || TextUtils.isEmpty(textData.getText())) {
                MessageImageUtils.setViewWidth(voiceDuration, voiceExtraData.getDuration());
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voiceDuration.getLayoutParams();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                voiceDuration.setLayoutParams(params);

            }
            voiceDuration.setMaxDuration(voiceExtraData.getDuration());
            voiceDuration.resetDuration();
            int index = chatMessage.getIoType() == 1 ? 0 : 2;
            final AnimationDrawable animationDrawable = (AnimationDrawable) voiceDuration.getCompoundDrawables()[index];
            VoicePlayerManager playerMgr = VoicePlayerManager.getInstance();
            if(playerMgr.isCurrentItem(chatMessage.getSmsId())) {
                if(!animationDrawable.isRunning())
                    animationDrawable.start();
                voiceDuration.setCurrentDuration(playerMgr.getRemainingSeconds(chatMessage.getSmsId()));
                voiceDuration.startCountdown();
            } else {
                if(animationDrawable.isRunning()) {
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                }
            }
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MomentPlayRecordHelper.resetPlayback();
                    togglePlayback(voiceExtraData);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Blocked while the OperationGuard check reports a call, and while the room recorder is in
     * state 2 or 3 (with a toast).
     */
    private void togglePlayback(VoiceExtraData voiceExtraData) {
        if(OperationGuard.isSystemCallingBlocked()) {
            return;
        }
        if(RoomRecordManager.getInstance().getState() == 2
                || RoomRecordManager.getInstance().getState() == 3) {
            AppUtils.showToast(R.string.chat_room_recording_tips);
            return;
        }

        //在同一条消息上，要停止播放
        if(VoicePlayerManager.getInstance().isCurrentItem(chatMessage.getSmsId())) {
            if(!VoicePlayerManager.getInstance().isAutoPlay()) {
                VoicePlayerManager.getInstance().resetState();
            } else {
                VoicePlayerManager.getInstance().stopPlayback();
            }
        } else {
            if(!VoicePlayerManager.getInstance().isAutoPlay()) {
                VoicePlayerManager.getInstance().stopPlayback();
            } else {
                VoicePlayerManager.PlayItem readyItem = new VoicePlayerManager.PlayItem(chatMessage.getSmsId(), voiceExtraData);
                VoicePlayerManager.getInstance().enqueue(readyItem, 2, false);

                //设置情景模式
                boolean isSpeakerOn = (UserSettings.getVoicePlayMode() == 0);
                AudioSessionManager.getInstance().setSpeakerMode(isSpeakerOn, false);
                VoicePlayerManager.getInstance().resumeFromSensor();
            }

        }
    }

    /**
     * Same guards and branching as togglePlayback for VoiceAttachmentData, but the speaker is set
     * on the player itself and playback resumes with resumePlayback.
     */
    private void toggleRecording(VoiceAttachmentData voiceAttachmentData) {
        if(OperationGuard.isSystemCallingBlocked()) {
            return;
        }
        if(RoomRecordManager.getInstance().getState() == 2
                || RoomRecordManager.getInstance().getState() == 3) {
            AppUtils.showToast(R.string.chat_room_recording_tips);
            return;
        }

        if(VoicePlayerManager.getInstance().isCurrentItem(chatMessage.getSmsId())) {
            if(!VoicePlayerManager.getInstance().isAutoPlay()) {
                VoicePlayerManager.getInstance().resetState();
            } else {
                VoicePlayerManager.getInstance().stopPlayback();
            }
        } else {
            if(!VoicePlayerManager.getInstance().isAutoPlay()) {
                VoicePlayerManager.getInstance().stopPlayback();
            } else {
                VoicePlayerManager.PlayItem readyItem = new VoicePlayerManager.PlayItem(chatMessage.getSmsId(), voiceAttachmentData);
                VoicePlayerManager.getInstance().enqueue(readyItem, 2, false);
                VoicePlayerManager.getInstance().setSpeakerOn((UserSettings.getVoicePlayMode() == 0));
                VoicePlayerManager.getInstance().resumePlayback();
            }
        }
    }

    /**
     * Emoji messages show an animated image without a bubble background or padding; the emoji id
     * and count select what EmojiManager displays.
     */
    protected boolean bindEmojiMessage() {
        if(chatMessage == null) {
            return false;
        }
        EmojiData emojiData = chatMessage.getDataOf(EmojiData.class);
        if(emojiData != null) {
            setBackground(null);
            setPadding(0, 0, 0, 0);
            int emojiCount = emojiData.getEmojiCount();
            int emojiId = emojiData.getEmojiId();
            gifView.setVisibility(VISIBLE);
            EmojiManager.showEmoji(new EmojiInfo(emojiId, emojiCount), gifView);
            return true;
        }
        return false;
    }

    /**
     * Media type 28 counts as bound without showing any view, so bindMessage returns true for it
     * even though isBubbleVisible stays false.
     */
    protected boolean isSpecialType() {
        if(chatMessage == null) {
            return false;
        }
        return chatMessage.getMediaType() == 28;
    }

    /**
     * Shows a video as a thumbnail sized like a picture, with the play button and duration visible
     * only for ioType 1.
     */
    protected boolean bindVideoMessage() {
        if(chatMessage == null) {
            return false;
        }

        VideoAttachmentData videoData = chatMessage.getDataOf(VideoAttachmentData.class);
        if (videoData == null) {
            return false;
        }

        // 显示视频缩略图
        setBackground(null);
        setPadding(0, 0, 0, 0);
        imageContainer.setVisibility(VISIBLE);

        // 根据视频缩略图比例计算显示窗口大小
        ScaleHelper.computeScaledSize(100f / videoData.getAspectRatio(), ViewHelper.dp2px(getContext(), 150), ViewHelper.dp2px(getContext(), 150), bubbleSize);
        imageContainer.setSize(bubbleSize);

        imageView.setTag(chatMessage);
        // 启动视频播放
        setOnClickListener(OnSingleClickListener.wrap(1000, v -> onVideoClick(videoData, v)));

        // 加载视频缩略图（经过 PictureAttachmentData 加载）
        {
            // The thumbnail is loaded by wrapping the video paths in a PictureAttachmentData, with
            // the aspect ratio passed in as its picture type.
            PictureAttachmentData thumb = new PictureAttachmentData();
            thumb.setLocalPath(videoData.getLocalPath());
            thumb.setPictureType(videoData.getAspectRatio());
            thumb.setWebPath(videoData.getWebPath());
            GroupImageLoader.displayAttachment(thumb, imageView, imageOptionsBuilder.build());
        }

        // 视频播放标志
        if(videoPlayButton != null) {
            if(chatMessage.getIoType() == 1) {
                videoPlayButton.setVisibility(VISIBLE);
            } else {
                videoPlayButton.setVisibility(GONE);
            }
        }

        // 视频时长
        if(videoDuration != null) {
            int MS_IN_SECOND = 1000;
            // Duration is stored in milliseconds and integer-divided to whole seconds: 65432
            // becomes 65 before formatting.
            int duration = videoData.getDuration() / MS_IN_SECOND;
            videoDuration.setText(TimeFormatter.formatDuration(duration));

            if(chatMessage.getIoType() == 1) {
                videoDuration.setVisibility(VISIBLE);
            } else {
                videoDuration.setVisibility(GONE);
            }
        }
        return true;
    }

    private void onVideoClick(VideoAttachmentData videoData, View v) {
        // 根据视频缩略图比例计算图片背景图比例
        float thumbRatio = videoData.getAspectRatio() / 100f;

        // A new Message2 is built from the bound message for the video screen, which gets it along
        // with the tapped view and the thumbnail ratio.
        Message2 messageForVideoUI = new Message2(chatMessage, false);

        // 跳转到视频播放页面
        MomentVideoUI.launchFromMessage(getContext(), messageForVideoUI, 2, v, thumbRatio);
    }
}
