/*
 * Renders one chat-room message row by running every binder on it in turn. Each binder looks for
 * its own data class (text, long text, picture, emoticon, sticker or system tip) and, when that
 * data is present, fills the views and switches visibility, so the last matching binder decides
 * the layout. The failed-state marker is bound for every message. Name and content clicks open the
 * room dialog for the sender, and long presses open an options dialog for copy, clear-all and
 * report, whose show and dismiss are forwarded to an optional listener. For message types 0 and 3
 * the row takes all touches itself and passes the release of short presses on to its children.
 */
package chatroom.accompanyroom.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.request.MessageWebApi;

import chatroom.core.manager.ChatRoomHelper;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import chatroom.daodao.callback.DaodaoMessageManager;
import chatroom.daodao.image.DaodaoImages;

import common.config2.ConfigKey;
import common.ui.BrowserUI;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.widget.emoji.bean.EmojiInfo;

import friend.manager.FriendManager2;

import group.image.GroupImageLoader;

import java.util.ArrayList;
import java.util.List;

import message.data.BadgeData;
import message.data.EmojiData;
import message.data.GiftSpreadData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.PictureAttachmentData;
import message.data.TextData;
import message.data.TextData2;
import message.data.TipsBoardData;
import message.emoji.EmojiManager;
import message.manager.MessageImageUtils;
import message.manager.MessageUtils;

public class AccompanyMessageView extends RelativeLayout {

    /**
     * Optional; while null, dialog show and dismiss are not reported.
     */
    private DialogStateListener dialogStateListener;

    private RelativeLayout userLayout;
    private TextView userNameText;
    private RelativeLayout contentLayout;
    private TextView textContent;
    private RecyclingImageView pictureImage;
    private RecyclingImageView gifImage;
    private TextView groupChatRightState;
    private RelativeLayout systemLayout;
    private TextView systemText;

    /**
     * Last non-null message given to setMessage; the touch handlers read its type to decide
     * whether the row intercepts touches. It stays null until setMessage is first called with a
     * non-null message.
     */
    private BadgeData message;

    /**
     * Shared image settings for picture and emoticon loads: the failed-attachment drawable is
     * shown both while loading and on failure, animations autoplay, and corners are rounded with
     * radius 10. Each bind builds a fresh options object from it.
     */
    private final ImageOptions.Builder imageOptionsBuilder = new ImageOptions.Builder();

    public AccompanyMessageView(Context context) {
        this(context, null);
    }

    public AccompanyMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccompanyMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        imageOptionsBuilder.showImageOnFail(R.drawable.message_attach_failed);
        imageOptionsBuilder.showImageOnLoading(R.drawable.message_attach_failed);
        imageOptionsBuilder.setAutoPlayAnimations(true);
        imageOptionsBuilder.RoundedRadius(10.0f);
        imageOptionsBuilder.isRounded(true);
        imageOptionsBuilder.RoundedType(ImageOptions.RoundedType.Corner);

        initViews();
    }

    private void initViews() {
        // Inflates into this view itself, so the ids below are looked up among its own children;
        // this must run before any bind method touches these fields.
        LayoutInflater.from(getContext()).inflate(R.layout.view_accompany_room_message_item, this);
        // 用户信息
        userLayout = findViewById(R.id.item_accompany_msg_user);
        userNameText = findViewById(R.id.item_accompany_msg_user_name);
        contentLayout = findViewById(R.id.item_accompany_msg_content_layout);

        // 文本聊天
        textContent = findViewById(R.id.item_accompany_msg_text_content);

        // 互动图片
        pictureImage = findViewById(R.id.item_accompany_msg_picture);

        // 系统消息
        systemLayout = findViewById(R.id.item_accompany_msg_system);
        gifImage = findViewById(R.id.item_accompany_msg_gif);

        // 消息状态
        groupChatRightState = findViewById(R.id.item_accompany_room_group_chat_right_state);

        systemText = findViewById(R.id.item_accompany_msg_system_txt);
    }

    // 文本聊天
    private void showTextLayout() {
        // 系统消息
        systemLayout.setVisibility(GONE);
        // 互动图片
        pictureImage.setVisibility(GONE);
        gifImage.setVisibility(GONE);
        //用户信息
        userLayout.setVisibility(VISIBLE);
        // In text mode the name label and content layout stay hidden because the sender name is
        // already built into the front of the text.
        userNameText.setVisibility(GONE);
        contentLayout.setVisibility(GONE);
        // 文本聊天
        textContent.setVisibility(View.VISIBLE);
    }

    // 系统消息
    private void showSystemLayout() {
        // 系统消息
        systemLayout.setVisibility(VISIBLE);
        // 互动图片
        pictureImage.setVisibility(GONE);
        // In system mode only the system layout is visible; the user row and every content view
        // are hidden.
        userLayout.setVisibility(GONE);
        gifImage.setVisibility(GONE);
        //用户信息
        userNameText.setVisibility(GONE);
        contentLayout.setVisibility(GONE);
        // 文本聊天
        textContent.setVisibility(View.GONE);
    }

    // 互动图片
    private void showPictureLayout() {
        // 系统消息
        systemLayout.setVisibility(GONE);
        // 互动图片
        pictureImage.setVisibility(VISIBLE);
        // Picture mode shows the user row, name label and content layout together with the
        // picture.
        userLayout.setVisibility(VISIBLE);
        gifImage.setVisibility(GONE);
        //用户信息
        userNameText.setVisibility(VISIBLE);
        contentLayout.setVisibility(VISIBLE);
        // 文本聊天
        textContent.setVisibility(View.GONE);
    }

    // gif
    private void showGifLayout() {
        // 系统消息
        systemLayout.setVisibility(GONE);
        // 互动图片
        pictureImage.setVisibility(GONE);
        userLayout.setVisibility(VISIBLE);
        // Gif mode matches picture mode but shows the gif view in place of the picture.
        gifImage.setVisibility(VISIBLE);
        //用户信息
        userNameText.setVisibility(VISIBLE);
        contentLayout.setVisibility(VISIBLE);
        // 文本聊天
        textContent.setVisibility(View.GONE);
    }

    /**
     * A null message is ignored and the previous content stays. Every binder runs even after an
     * earlier one has matched; a binder whose data class is absent returns false without touching
     * the views, so the last matching binder's layout call wins, and bindRightState runs for every
     * message.
     */
    public void setMessage(BadgeData message) {
        if (message == null) {
            return;
        }
        this.message = message;
        bindText(message);
        bindAttachment(message);
        bindPicture(message);
        bindEmoticon(message);
        bindSticker(message);
        bindSystem(message);
        bindRightState(message);
    }

    private void setUserName(Message2 message) {
        // The name comes from FriendManager2, which falls back to the message's own name, and a
        // full-width colon is appended; for example, "Ann" becomes "Ann：", which is 4 characters
        // long.
        String name = FriendManager2.getUserNameOrDefault(message.getUserId(), message.getUserName()) + "：";
        userNameText.setText(name);
    }

    /**
     * Builds "name：" followed by the text. The text, with emoji turned into images, is colored
     * white first, and then the name part is recolored #fad857; for example, "Ann：" and "hi" give
     * "Ann：hi" with the name yellow and "hi" white.
     */
    private boolean bindText(BadgeData message) {
        String name = FriendManager2.getUserNameOrDefault(message.getUserId(), message.getUserName()) + "：";
        TextData attach = message.getDataOf(TextData.class);
        if (attach != null) {
            SpannableStringBuilder content = ParseIOSEmoji.getContainFaceString(getContext(), attach.getText(), ParseIOSEmoji.EmojiType.BIG);
            content = ParseIOSEmoji.getColorStringEx(content, content.toString(), Color.parseColor("#FFFFFF"));

            SpannableStringBuilder spanString = new SpannableStringBuilder(name);
            spanString.append(content);
            spanString = ParseIOSEmoji.getColorStringEx(spanString, name, Color.parseColor("#fad857"));
            showTextLayout();
            // Runs before setText. For any sender other than 10000 it has already put this same
            // builder into textContent, now carrying the click and color spans.
            bindClickListeners(message, spanString, name);
            textContent.setText(spanString);
            return true;
        }
        return false;
    }

    private boolean bindAttachment(BadgeData message) {
        LongTextAttachmentData attach = message.getDataOf(LongTextAttachmentData.class);
        if (attach != null) {
            bindLongText(attach, message);
            return true;
        }
        return false;
    }

    /**
     * Handles three cases: downloaded with cached content; downloaded with the content read from
     * the local file and then cached on the attachment; or not downloaded, which shows the
     * summary, "..." and a view-more link.
     */
    private void bindLongText(LongTextAttachmentData attach, BadgeData message) {
        String name = FriendManager2.getUserNameOrDefault(message.getUserId(), message.getUserName()) + "：";

        if (attach.isDownloaded()) {
            SpannableStringBuilder content;
            String desc = "";
            if (!TextUtils.isEmpty(attach.getContent())) {
                desc = attach.getContent();
            } else {
                // When the file is missing, the attachment is marked not downloaded and a download
                // is queued on the HTTP thread. The method returns before showTextLayout and
                // applyTextStyle, so this pass leaves the views as they were.
                if (StorageUtil.isExists(attach.getFilePath())) {
                    attach.setContent(StorageUtil.readText(attach.getFilePath()));
                    desc = attach.getContent();
                } else{
                    AppUtils.showToast(R.string.group_attachment_not_exist);
                    attach.setDownloaded(false);
                    Dispatcher.runOnHttpThread(() -> downloadLongText(message, attach));
                    return;
                }
            }
            content = ParseIOSEmoji.getContainFaceString(getContext(), desc, ParseIOSEmoji.EmojiType.BIG);
            content = ParseIOSEmoji.getColorStringEx(content, content.toString(), Color.parseColor("#FFFFFF"));

            SpannableStringBuilder spanString = new SpannableStringBuilder(name);
            spanString.append(content);
            spanString = ParseIOSEmoji.getColorStringEx(spanString, name, Color.parseColor("#fad857"));
            // The text view gets the built string here as well, so user 10000 also sees it.
            bindClickListeners(message, spanString, name);
            textContent.setText(spanString);
            // This also fills the name label, although showTextLayout keeps it hidden.
            setUserName((Message2) message);
        } else {
            String textDesc = attach.getSummary();
            String link = getContext().getString(R.string.group_chat_long_text_view_more);
            // For example, summary "Long story" with link text L gives "Long story...L". The whole
            // string is colored white first, and then the part matching L is recolored #fc6577.
            SpannableStringBuilder content = ParseIOSEmoji.getContainFaceString(getContext(), textDesc + "..." + link, ParseIOSEmoji.EmojiType.BIG);
            content = ParseIOSEmoji.getColorStringEx(content, content.toString(), Color.parseColor("#FFFFFF"));
            content = ParseIOSEmoji.getColorStringEx(content, link, Color.parseColor("#fc6577"));
            SpannableStringBuilder spanString = new SpannableStringBuilder(name);
            spanString.append(content);
            spanString = ParseIOSEmoji.getColorStringEx(spanString, name, Color.parseColor("#fad857"));

            bindClickListeners(message, spanString, name);
            textContent.setText(spanString);
            setUserName((Message2) message);
        }
        // Runs after the text is set in both the cached branch and the summary branch.
        showTextLayout();
        MessageImageUtils.applyTextStyle(textContent);
    }

    /**
     * Called through a lambda on the HTTP thread; it hands the message's sms id and the attachment
     * to MessageWebApi.downloadAttach.
     */
    private static Boolean downloadLongText(BadgeData message, LongTextAttachmentData attach) {
        return MessageWebApi.downloadAttach(message.getSmsId(), attach);
    }

    protected boolean bindPicture(BadgeData message) {
        if (message == null) {
            return false;
        }

        PictureAttachmentData attach = message.getDataOf(PictureAttachmentData.class);
        if (attach != null) {
            // set tag
            pictureImage.setTag(message);
            // set click listener
            pictureImage.setOnClickListener(v -> onPictureClick(v));

            // Returns false, so the long press is reported as not consumed even though the options
            // dialog opens.
            pictureImage.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showOptionsDialog(message);
                    return false;
                }
            });

            // show image
            if (attach.getAttachmentType() == 8) {
                // Attachment type 8 goes through the fallback loader, and every other type uses
                // the plain loader; both get a fresh build of the shared options.
                DaodaoImages.showImageWithFallback(attach, pictureImage, imageOptionsBuilder.build());
            } else {
                DaodaoImages.showImage(attach, pictureImage, imageOptionsBuilder.build());
            }

            setUserName((Message2) message);
            // A null link means only the name and row listeners are set and no spans are added.
            bindClickListeners(message, null, "");
            showPictureLayout();
            return true;
        }
        return false;
    }

    private void onPictureClick(View v) {
        // Hide soft keyboard first
        ActivityHelper.hideSoftInput(AppUtils.getCurrentActivity());
        // Hides the keyboard first, then posts message 40070016 carrying pictureImage, whose tag
        // is the bound message, with a 100 ms delay.
        MessageProxy.sendMessageDelay(40070016, 0, pictureImage, 100L);
    }

    protected boolean bindEmoticon(BadgeData message) {
        // Only message type 29 carrying TextData2 is shown here, in the picture view; other types
        // return false even when they carry TextData2.
        if (message == null || message.getMsgType() != 29) {
            return false;
        }

        TextData2 attach = message.getDataOf(TextData2.class);
        if (attach != null) {
            // set tag
            pictureImage.setTag(message);
            // set image
            GroupImageLoader.displayInputImage(attach, pictureImage, imageOptionsBuilder.build());
            setUserName((Message2) message);
            bindClickListeners(message, null, "");
            showPictureLayout();
            return true;
        }

        return false;
    }

    private boolean bindSystem(BadgeData message) {
        TipsBoardData attach = message.getDataOf(TipsBoardData.class);

        if (attach != null) {
            // An empty icon gives the plain title with no click handler. A null icon fails this
            // equals check and takes the other branch, so it gets a click handler.
            if (("").equals(attach.getTipsIcon())) {
                systemText.setText(attach.getTipsTitle());
            } else {
                // Title, content and count are combined into one colored string, and the icon
                // value is then used as the address opened on click.
                SpannableStringBuilder content = ParseIOSEmoji.getColorString(attach.getTipsTitle(), attach.getTipsContent(), attach.getTipsCount());
                systemText.setText(content);
                systemLayout.setOnClickListener(v -> onSystemClick(attach, v));
            }
            showSystemLayout();
            return true;
        }
        return false;
    }

    private void onSystemClick(TipsBoardData attach, View v) {
        // Opens the icon value in the in-app browser, passing the minimum version code, the
        // current user id and whether that id is a group user id.
        BrowserUI.startBrowser(getContext(), attach.getTipsIcon(), false, true,
                VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
    }

    private void bindRightState(BadgeData message) {
        // State 3 shows the right-side marker with empty text, and tapping it resends the message.
        // Any other state hides the marker, so a reused row does not keep it.
        if (message.getState() == 3) {
            groupChatRightState.setVisibility(VISIBLE);
            groupChatRightState.setText("");
            groupChatRightState.setOnClickListener(v -> onRightStateClick(message, v));
        } else {
            groupChatRightState.setVisibility(GONE);
        }
    }

    private void onRightStateClick(BadgeData data, View v) {
        resendMessage(data);
    }

    private void resendMessage(final BadgeData data) {
        // Checks device connectivity first and then the user's online status, with a different
        // toast for each; only when both pass is the message resent through DaodaoMessageManager.
        if (!NetworkHelper.isConnected(getContext())) {
            AppUtils.showToast(R.string.common_network_unavailable);
        } else if (!MasterManager.isUserOnline()) {
            AppUtils.showToast(R.string.common_network_error);
        } else {
            // resend data message
            DaodaoMessageManager.sendMessageAndNotify(data);
        }
    }

    protected boolean bindSticker(BadgeData message) {
        if (message == null) {
            return false;
        }

        EmojiData attach = message.getDataOf(EmojiData.class);
        if (attach != null) {

            // Clearing the background and padding affects the whole row, and nothing in setMessage
            // puts them back for later messages of other kinds.
            setBackground(null);
            setPadding(0, 0, 0, 0);
            // emojiCount feeds EmojiInfo's second argument and emojiId its first.
            int pos = attach.getEmojiCount();
            int emojiType = attach.getEmojiId();
            gifImage.setVisibility(VISIBLE);
            EmojiManager.showEmoji(new EmojiInfo(emojiType, pos), gifImage);
            showGifLayout();
            setUserName((Message2) message);
            bindClickListeners(message, null, "");
            return true;
        }

        return false;
    }

    /**
     * Sets the click and long-click handlers; when link is given, its leading name part is
     * colored, made clickable and shown in the text view.
     */
    private void bindClickListeners(BadgeData message, SpannableStringBuilder link, String name) {

        // Sender 10000 gets no listeners and no spans, so name, content and row presses do nothing
        // for it.
        if (message.getUserId() != 10000) {
            // name listeners
            userNameText.setOnLongClickListener(v -> onNameLongClick(message, v));
            userNameText.setOnClickListener(v -> onNameClick(message, v));

            // content click listener
            if (link != null) {
                // Both spans cover 0 to name.length(); for "Ann：" that is 0 to 4, the name and
                // colon but not the message body.
                link.setSpan(new ClickListenerSpan(v -> onContentClick(message, v)), 0, name.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The inclusive start means text inserted at position 0 would join the color span,
                // while the click span would not grow.
                link.setSpan(new ColorUnderlineSpan(Color.parseColor("#fad857")), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textContent.setText(link);
                // LinkMovementMethod routes touches on the text to the ClickableSpan; without it
                // the name span would not respond.
                textContent.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // content long click listener
            setOnLongClickListener(v -> onContentLongClick(message, v));
        }
    }

    /**
     * Wraps a View.OnClickListener in a span so that a lambda can handle clicks on part of the
     * text.
     */
    class ClickListenerSpan extends ClickableSpan {

        private OnClickListener listener;

        public ClickListenerSpan(OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }
    }

    public class ColorUnderlineSpan extends UnderlineSpan {
        private int color = -1;

        public ColorUnderlineSpan(int color) {
            this.color = color;
        }

        /**
         * Only sets the paint color and turns the underline off.
         */
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }

    private boolean onNameLongClick(BadgeData message, View v) {
        showOptionsDialog(message);
        // Returns true to consume the long press.
        return true;
    }

    private void onNameClick(BadgeData message, View v) {
        // Name clicks and content clicks both open the room dialog for the sender's id.
        ChatRoomHelper.showRoomDialog(getContext(), message.getUserId());
    }

    private void onContentClick(BadgeData message, View v) {
        ChatRoomHelper.showRoomDialog(getContext(), message.getUserId());
    }

    private boolean onContentLongClick(BadgeData message, View v) {
        showOptionsDialog(message);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // For message types 0 and 3 every touch is taken from the children and handled in
        // onTouchEvent below.
        if (message != null && (message.getMsgType() == 0 || message.getMsgType() == 3)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super call handles press and long-press for the row itself, which includes the
        // long-click listener set in bindClickListeners.
        boolean result = super.onTouchEvent(event);

        if (message != null && (message.getMsgType() == 0 || message.getMsgType() == 3)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Measures press length from down to up. For example, down at 1000 ms and up at
                // 1250 ms gives 250, which is under 300, so the up event is forwarded; up at 1400
                // ms gives 400, and it is not.
                long diffTime = event.getEventTime() - event.getDownTime();
                if (diffTime < 300) {
                    // Only the up event is forwarded, to each of the four children in turn.
                    textContent.onTouchEvent(event);
                    userNameText.onTouchEvent(event);
                    pictureImage.onTouchEvent(event);
                    systemText.onTouchEvent(event);
                }
            }
        }

        return result;
    }

    private void showOptionsDialog(BadgeData message) {
        List<String> options = new ArrayList<>();

        // A message sent by the current user offers copy and clear-all; anyone else's message also
        // offers report, in that order.
        if (message.getUserId() == MasterManager.getMasterId()) {
            options.add(getContext().getString(R.string.common_copy));
            options.add(getContext().getString(R.string.chat_room_daodao_clear_all));
        } else {
            options.add(getContext().getString(R.string.common_copy));
            options.add(getContext().getString(R.string.chat_room_daodao_clear_all));
            options.add(getContext().getString(R.string.common_accuse));
        }

        // type 2 messages offer no copy option
        if (message.getMsgType() == 2) {
            // Removes by label text, taking out the first entry equal to the copy string.
            options.remove(getContext().getString(R.string.common_copy));
        }

        if (options.isEmpty()) {
            return;
        }

        String[] optionsArray = new String[options.size()];
        options.toArray(optionsArray);

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
        builder.setTitle(FriendManager2.getUserNameOrDefault(message.getUserId(), message.getUserName()));
        // The array is captured so the handler can map the tapped index back to its label.
        builder.setItems(optionsArray, (dialog, which) -> onOptionSelected(optionsArray, message, dialog, which));

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        // Show and dismiss are both forwarded, so the listener sees true and then false for each
        // dialog.
        dialog.setOnDismissListener(dialog1 -> onDialogDismiss(dialog1));
        dialog.setOnShowListener(dialog12 -> onDialogShow(dialog12));
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void onOptionSelected(String[] options, BadgeData message, DialogInterface dialog, int which) {
        // Options are matched by label rather than index because the list differs between the
        // sender's own messages, others' messages and type 2; report is checked first.
        if (options[which].equals(getContext().getString(R.string.common_accuse))) {
            reportMessage(message);
        } else if (options[which].equals(getContext().getString(R.string.chat_room_daodao_clear_all))) {
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext());
            builder.setTitle(R.string.common_prompt);
            builder.setMessage(R.string.chat_room_daodao_clear_tips);
            // Clear-all asks for confirmation in a dialog that back and outside touches cannot
            // close; only OK clears the queues, and Cancel just closes it.
            builder.setPositiveButton(R.string.common_ok, (dialog1, which1) -> clearAllMessages(dialog1, which1));
            builder.setNegativeButton(R.string.common_cancel, null);
            AlertDialog dialog1 = builder.create();
            dialog1.setCancelable(false);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.show();
        } else if (options[which].equals(getContext().getString(R.string.common_copy))) {
            MessageUtils.copyMessageText(getContext(), message);
        }
    }

    private static void clearAllMessages(DialogInterface dialog, int which) {
        DaodaoMessageManager.clearQueues();
    }

    private void onDialogDismiss(DialogInterface dialog) {
        if (dialogStateListener != null) {
            dialogStateListener.onStateChanged(false);
        }
    }

    private void onDialogShow(DialogInterface dialog) {
        if (dialogStateListener != null) {
            dialogStateListener.onStateChanged(true);
        }
    }

    private void reportMessage(BadgeData message) {
        // The report type is 2 for message types 2 and 27 and 1 otherwise.
        int type = 1;
        if (message.getMsgType() == 2 || message.getMsgType() == 27) {
            type = 2;
        }

        int userId = message.getUserId();
        String nickName = message.getUserName();
        String content = "";
        // Content comes from the first matching data class in this order: picture, long text,
        // text, gift spread. With none of them it stays empty.
        if (message.getDataOf(PictureAttachmentData.class) != null) {
            PictureAttachmentData attach = message.getDataOf(PictureAttachmentData.class);
            content = attach.getFileName();
        } else if (message.getDataOf(LongTextAttachmentData.class) != null) {
            LongTextAttachmentData attach = message.getDataOf(LongTextAttachmentData.class);
            // Long text falls back to reading the file on disk when no content is cached.
            content = TextUtils.isEmpty(attach.getContent()) ? StorageUtil.readText(attach.getFilePath()) : attach.getContent();
        } else if (message.getDataOf(TextData.class) != null) {
            TextData attach = message.getDataOf(TextData.class);
            content = attach.getText();
        } else if (message.getDataOf(GiftSpreadData.class) != null) {
            GiftSpreadData attach = message.getDataOf(GiftSpreadData.class);
            content = attach.getGiverName();
            // A gift with no giver name reports the configured postscript, or the default tip
            // string when the config has no value.
            if (TextUtils.isEmpty(content)) {
                content = ConfigKey.getString(ConfigKey.DISTRIBUTE_GIFT_POSTSCRIPT, getContext().getString(R.string.chat_room_distribute_gift_default_tip));
            }
        }

        ChatRoomHelper.reportUser(type, userId, nickName, content);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnDialogStateListener(DialogStateListener listener) {
        this.dialogStateListener = listener;
    }

    public interface DialogStateListener {

        /**
         * Receives true when an options dialog is shown and false when it is dismissed.
         */
        void onStateChanged(boolean isDialogShown);

    }

}
