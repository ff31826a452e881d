/*
 * Turns chat-room messages into danmaku views. obtainView inflates or reuses a container, loads
 * the sender's avatar, and shortens long text and mentions. It then binds the message into the
 * container's first child, whichever of the two danmaku layouts that child is, and onViewRecycled
 * resets that child before reuse. The message object itself is edited while binding, so a message
 * bound twice has already been shortened the first time.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;

import api.request.AvatarApi;

import common.widget.danmaku.DanmakuDirector;

import home.widget.MaxLengthFilter;

import message.data.AltData;
import message.data.LongTextAttachmentData;
import message.data.Message2;
import message.data.TextData;
import message.widget.MessageDanmakuLayout;
import message.widget.MessageDanmakuLayoutNew;
import message.widget.MessageLayout;
import message.widget.RoundImageView;

public class RoomDanmakuDirector extends DanmakuDirector<Message2>
{
    /**
     * Static, so all instances share it, and each new instance replaces it with a default-built
     * set.
     */
    private static ImageOptions options;

    public RoomDanmakuDirector(Context context)
    {
        super(context);
        options = new ImageOptions.Builder().build();
    }

    @Override
    public View obtainView(Message2 message, View convertView)
    {
        // A null message yields no view.
        if (message == null) {
            return null;
        }
        View convertViewActual = convertView;
        if (null == convertViewActual) {
            convertViewActual = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_room_danmaku, null);
        }

        LinearLayout container = (LinearLayout) convertViewActual;
        // The container's first child is the message view, and both obtainView and onViewRecycled
        // rely on that position.
        View childView = container.getChildAt(0);

        // 仅在 Android 7.0 及以上系统加载弹幕头像
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // User id 10000 gets a fixed local drawable, and every other id goes through
            // loadAvatar.
            if (message.getUserId() == 10000) {
                ((RoundImageView) childView.findViewById(R.id.danmaku_avatar)).setImageResource(R.drawable.torvedor_officer);
            } else {
                RoundImageView imageView = (RoundImageView) childView.findViewById(R.id.danmaku_avatar);
                loadAvatar(message.getUserId(), imageView);
            }
        }

        // Shortening happens only when the message carries both TextData and a long-text
        // attachment.
        if (message.getDataOf(TextData.class) != null) {// 缩减弹幕中文字长度
            if (message.getDataOf(LongTextAttachmentData.class) != null) {
                TextData textData = message.getDataOf(TextData.class);
                if (textData != null) {
                    String text = textData.getText();
                    // Length is measured in bytes, not chars. Text over 20 bytes is cut by
                    // truncateToBytes with a 20-byte limit, and "..." is appended.
                    if (MaxLengthFilter.getByteLength(text) > 20) {
                        String newText = MaxLengthFilter.truncateToBytes(text, 20);
                        textData.setText(newText + "...");
                    }
                }
                LongTextAttachmentData lText = message.getDataOf(LongTextAttachmentData.class);
                if (lText != null) {
                    String text = lText.getText();
                    if (MaxLengthFilter.getByteLength(text) > 20) {
                        String newText = MaxLengthFilter.truncateToBytes(text, 20);
                        text = newText + "...";
                    }
                    // The long-text part is replaced by plain TextData holding its shortened text,
                    // so later binding treats it as ordinary text.
                    message.removeData(lText);
                    message.addData(new TextData(text));
                }

                // Mentions are reduced to a single item: the one aimed at the current user if
                // there is one, else the first. For example, with items for users 7 and 42 and
                // current user 42, only 42 remains.
                AltData altData = message.getDataOf(AltData.class);
                if (altData != null && !altData.getItems().isEmpty()) {
                    AltData.AltItem result = altData.getItems().get(0);
                    for (AltData.AltItem item : altData.getItems()) {
                        if (item.attachId == MasterManager.getMasterId()) {
                            result = item;
                            break;
                        }
                    }
                    altData.getItems().clear();
                    altData.addItem(result);
                }
            }
        }
        if (childView instanceof MessageDanmakuLayout) {
            ((MessageDanmakuLayout) childView).bindMessage(message);
        } else if (childView instanceof MessageDanmakuLayoutNew){
            ((MessageDanmakuLayoutNew) childView).bindMessage(message);
        }

        // Tags the view with its message so that the message can be read back from the view.
        convertViewActual.setTag(R.id.tag_danmaku_item_obj, message);
        return convertViewActual;
    }

    @Override
    protected void onViewRecycled(View convertView)
    {
        LinearLayout container = (LinearLayout) convertView;
        // Casts the first child to MessageLayout and calls resetViews on it before the view is
        // bound again.
        MessageLayout childView = (MessageLayout) container.getChildAt(0);
        childView.resetViews();
    }

    public void loadAvatar(int userId, RoundImageView view) {
        // Any exception is caught and printed, so a failed avatar load does not stop binding. For
        // ordinary ids, the avatar URL is stored as the view's tag before the prefetch starts.
        try {
            if (userId == 10000) {
                Bitmap bitmap = BitmapFactory.decodeResource(AppUtils.getContext().getResources(), R.drawable.torvedor_officer);
                view.setImageBitmap(bitmap);
            } else {
                Uri avatarUrl = Uri.parse(AvatarApi.buildAvatarUrl(userId, 0, false));
                view.setTag(avatarUrl.toString());
                FrescoHelper.prefetchImageToDisk(avatarUrl.toString(), options, new WeakBitmapCallback(view));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
