/*
 * Plays an SVGA entrance animation for queued room ornament packets, one at a time. A refresh
 * message calls showMounts, which peeks at the head of RoomUIManager's packet queue. It builds the
 * animation's dynamic text and avatar from that packet and starts playback. When playback
 * finishes, the avatar bitmap is recycled, the packet is polled off the queue and showMounts runs
 * again, so the queue drains in order. The showing flag stops a second trigger from starting a
 * parallel playback.
 */
package chatroom.core.presenters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import chatroom.core.BaseRoomUI;
import chatroom.core.manager.ChatRoomHelper;
import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.RoomOrnamentInfo;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;

import com.opensource.svgaplayer.SVGADynamicEntity;

import common.config.WealthLevelConfig;
import common.config.table.ConfigTableManager;
import common.image.AvatarOrnamentHelper;
import common.svga.NoOpSvgaListener;
import common.svga.YWSVGAView;
import common.ui.MessageHandler;
import common.ui.MessageListBuilder;
import common.ui.SubPresenter;
import common.util.StoragePaths;
import common.util.UserCardManager;

import java.util.List;

/**
 * 房间坐骑座驾控制器
 */
public class RoomMonutsSubPresenter extends SubPresenter<BaseRoomUI> {

    /**
     * True from the start of a playback until its onFinished callback; showMounts returns early
     * while it is set.
     */
    private boolean     showing;
    private YWSVGAView  svgaView;
    /**
     * Kept as a field so onFinished can recycle it; only one bitmap is live because playbacks
     * never overlap.
     */
    private Bitmap      avatarBitmap;

    public RoomMonutsSubPresenter(BaseRoomUI container) {
        super(container);
        showing = false;
        svgaView = (YWSVGAView) findView(R.id.chat_room_monuts_svga);
    }

    @Override
    public List<Pair<Integer, MessageHandler>> collectMessages(MessageListBuilder builder) {
        return builder.add(40120339, message -> onMessageRefresh(message)).getMessages();
    }

    private void onMessageRefresh(Message message) {
        showMounts();
    }

    /**
     * 显示坐骑座驾进入房间
     */
    public void showMounts() {
        // A trigger during playback is dropped, but its packet is still shown because onFinished
        // calls showMounts again.
        if (showing) {
            return;
        }
        // Peek, not poll: the packet stays at the head until its animation has finished.
        RoomOrnamentInfo roomOrnamentInfo = RoomUIManager.peekPacket();
        if (roomOrnamentInfo == null) {
            return;
        }
        showing = true;
        svgaView.setVisibility(View.VISIBLE);
        svgaView.playAnimation(AvatarOrnamentHelper.getSvgaOrnamentUri(roomOrnamentInfo.getOrnament().getOrnamentId()).toString(), StoragePaths.getChatRoomMountsSvgaFile(roomOrnamentInfo.getOrnament().getOrnamentId()), buildMountsView(roomOrnamentInfo), new NoOpSvgaListener() {
            @Override
            public void onFinished() {
                if (avatarBitmap != null) {
                    avatarBitmap.recycle();
                    avatarBitmap = null;
                }
                svgaView.setVisibility(View.GONE);
                // Removes the packet that was just shown, so the next peek sees the following one.
                RoomUIManager.pollPacket();
                // The flag must be cleared before the chained call, or showMounts would return at
                // once and the queue would stall; the chain ends when peek returns null.
                showing = false;
                showMounts();
            }
        });
    }

    private SVGADynamicEntity buildMountsView(RoomOrnamentInfo roomOrnamentInfo){
        SVGADynamicEntity mSVGAVideoEntity = new SVGADynamicEntity();

        WealthLevelConfig info = ConfigTableManager.getTable(WealthLevelConfig.class);
        // The prefix is the level title plus a space only when the wealth level's id is above 0,
        // otherwise it is empty; getLevelTitle receives the wealth cast to int.
        String level = info.getLevel(roomOrnamentInfo.getBadgeInfo().getWealth()).getId() > 0 ? info.getLevelTitle((int)roomOrnamentInfo.getBadgeInfo().getWealth()) + " " : "";
        String userName = level + (ChatRoomHelper.truncateWithEllipsis(UserCardManager.getUserName(roomOrnamentInfo.getOrnament().getUserId()), 3));
        String content = getContainer().getString(R.string.chat_room_mounts_custom_tips, userName, roomOrnamentInfo.getOrnament().getName());
        //设置头像
        avatarBitmap = FrescoHelper.getBitmapFormDiskCache(AvatarOrnamentHelper.getAvatarUri(roomOrnamentInfo.getOrnament().getUserId()));
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // Colours the first userName.length() characters, which matches the name only where the
        // format string places it first.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffe325")),0,userName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(22.0f);
        //用来代替文字
        mSVGAVideoEntity.setDynamicText(new StaticLayout(style, 0, style.length(), textPaint, 0, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false), "img_joinRoomTextKey");
        //设置头像
        avatarBitmap = FrescoHelper.getRoundedCornerBitmap(avatarBitmap);
        // When the disk cache had no avatar, the avatar slot is left unset.
        if (null != avatarBitmap) {
            mSVGAVideoEntity.setDynamicImage(avatarBitmap, "img_joinRoomHasMountsAvatarKey");
        }
        return mSVGAVideoEntity;
    }

}
