/*
 * Dialog showing a pair of users from a ProfileMetrics: two avatars, a start date, a fixed in-room
 * line, a duration in minutes and, when the master is the left user, the days left of a seven-day
 * window. setAccompanyInfo fills those views and must run after initPreView, which finds them and
 * builds the shared imageOptions. setShareMode then picks between a share bar and a plain mode. In
 * the share bar, choosing an item saves a JPEG snapshot of contentLayout and passes its path to
 * the moment editor or a share dispatcher. In plain mode, helpIcon toggles a help tip and a tap on
 * the content dismisses it. On detach the heart animation is cancelled and the snapshot bitmap is
 * recycled.
 */
package profile.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.core.model.ShareItem;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.StorageUtil;
import cn.velmeria.lmkit.widget.TorvedorDialogBase;

import com.airbnb.lottie.LottieAnimationView;

import common.image.AvatarOrnamentHelper;
import common.util.StoragePaths;

import friend.FriendHomeUI;

import java.text.SimpleDateFormat;
import java.util.Date;

import moment.MomentEditUI;

import profile.label2.ProfileMetrics;

import share.ShareBridge;
import share.ShareCopyChannel;
import share.ShareDispatcher;
import share.ViewPagerShareView;
import share.WechatShare;
import share.base.ShareItemFactory;
import share.item.ShareMessage;

/**
 * 同伴展示组件
 */
public class AccompanyShowDialog extends TorvedorDialogBase {

    private ProfileMetrics accompanyInfo;
    private RecyclingImageView leftAvatar;
    private RecyclingImageView rightAvatar;
    private LottieAnimationView heartAnimation;
    private ImageOptions imageOptions;
    private TextView remainingTimeText;
    private ImageView helpIcon;
    private View helpTip;
    /**
     * Tracks whether helpTip is showing, so the help icon can toggle it and a content tap can only
     * hide it.
     */
    private boolean helpTipShown = false;
    private ImageView giftBox;
    private RelativeLayout contentLayout;
    private ViewPagerShareView shareView;

    /**
     * The most recent capture of contentLayout; each capture replaces it, and onDetachedFromWindow
     * recycles it.
     */
    private Bitmap snapshot;
    /**
     * The same name is used both to write the JPEG and to build the path handed on for sharing.
     */
    private String imageName = "accompany_img";

    private final long displayDuration = 8 * 1000;

    public AccompanyShowDialog(Context context) {
        super(context);
    }

    @Override
    protected void initPreView() {
        setContentView(R.layout.accompany_show_view_layout);
        contentLayout = findViewById(com.torvedor.pushlib.R.id.content_layout);
        leftAvatar = (RecyclingImageView) findViewById(R.id.avatar_left);
        rightAvatar = (RecyclingImageView) findViewById(R.id.avatar_right);
        heartAnimation = findViewById(R.id.accompany_show_view_heart);
        giftBox = findViewById(R.id.gift_box);
        shareView = findViewById(R.id.view_pager_share_view);
        helpIcon = findViewById(R.id.help_icon);
        helpTip = findViewById(R.id.help_tip);
        remainingTimeText = findViewById(R.id.accompany_remaining_time);


        // imageOptions is built here and shared by both avatars in setAccompanyInfo, so that
        // method must run after this one.
        setBackground(0);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        setExitVisiable(false);
        imageOptions = builder.build();

        rightAvatar.setOnClickListener(this::onAvatarRightClick);
        giftBox.setOnClickListener(this::onGiftBoxClick);
        helpTip.setVisibility(View.GONE);
    }

    private void onGiftBoxClick(View view) {
        //同伴盒子
    }

    private void onAvatarRightClick(View view) {
        // Tapping the right avatar opens that user's home page, except when the getPaddingLeft
        // value equals the master's own id.
        if (accompanyInfo.getPaddingLeft() == MasterManager.getMasterId()) {
            return;
        }
        FriendHomeUI.start(mContext, accompanyInfo.getPaddingLeft(),0
                ,1, mContext.getClass().getSimpleName());
    }


    public void setAccompanyInfo(ProfileMetrics accompanyInfo) {
        this.accompanyInfo = accompanyInfo;
        // A null info is still stored, but it leaves every view unchanged.
        if (accompanyInfo == null) {
            return;
        }

        AvatarOrnamentHelper.loadAvatar(accompanyInfo.getWidth(), leftAvatar, imageOptions);
        AvatarOrnamentHelper.loadAvatar(accompanyInfo.getPaddingLeft(), rightAvatar, imageOptions);

        // getHeight is treated as seconds and scaled to milliseconds; the same Date is reused
        // below for the remaining-days count.
        Date time = new Date(accompanyInfo.getHeight() * 1000L);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        final String accompanyDateStr = simpleDateFormat.format(time);


        SpannableStringBuilder spanString = new SpannableStringBuilder(accompanyDateStr);
        // The span ranges follow the "yyyy年MM月dd日" pattern: indices 0–3 hold the year digits, 5–6
        // the month and 8–9 the day, so only the numbers are coloured and the characters between
        // them keep the default colour.
        spanString.setSpan(new ForegroundColorSpan(0xfffb7bb4), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(0xfffb7bb4), 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(0xfffb7bb4), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = findViewById(R.id.accompany_date);
        textView.setText(spanString);


        SpannableStringBuilder inRoom = new SpannableStringBuilder(getContext().getString(R.string.accompany_show_view_in_room));
        // Characters 3 to 5 of the in-room string are coloured; the range is fixed, so it depends
        // on that resource's wording.
        inRoom.setSpan(new ForegroundColorSpan(0xfffb7bb4), 3, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) findViewById(R.id.accompany_in_room)).setText(inRoom);

        // Integer division turns the getPaddingTop value into whole minutes and drops the
        // remainder: 150 gives "2" and 59 gives "0".
        String miniute = "" + (accompanyInfo.getPaddingTop() / 60);

        String durationStr = getContext().getString(R.string.accompany_show_view_duration, miniute);
        SpannableStringBuilder duration = new SpannableStringBuilder(durationStr);
        // The coloured range starts at character 5 and covers the minute digits, which assumes the
        // formatted resource puts the number at that position.
        duration.setSpan(new ForegroundColorSpan(0xfffb7bb4), 5, 5 + miniute.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) findViewById(R.id.accompany_duration)).setText(duration);

        // The countdown can appear only when the getWidth user is the master; for anyone else it
        // stays hidden.
        if (MasterManager.isMaster(accompanyInfo.getWidth())) {
            Date now = new Date();
            long daratime = now.getTime() - time.getTime();
            // Counts whole days elapsed since the start time, truncated: 3.9 days gives 3, so the
            // text shows 7 − 3 = 4. From 7 days on, the line is hidden.
            int allday = (int) (daratime / (1000 * 60 * 60 * 24));
            if (allday < 7) {
                Resources resources = AppUtils.getContext().getResources();
                remainingTimeText.setText(resources.getString(R.string.accompany_show_view_cp_time, 7 - allday));
                remainingTimeText.setVisibility(View.VISIBLE);
            } else {
                remainingTimeText.setVisibility(View.GONE);
            }
        } else {
            remainingTimeText.setVisibility(View.GONE);
        }
    }

    /**
     * 设置当前是分享模式还是非分享模式
     *
     * @param trueOfShare 分享模式
     */
    public void setShareMode(boolean trueOfShare) {
        // Share mode hides the gift box, help icon, tip and countdown and shows the share bar,
        // which setupShareView fills with items and a click listener.
        if (trueOfShare) {
            giftBox.setVisibility(View.GONE);
            shareView.setVisibility(View.VISIBLE);
            setupShareView();
            helpIcon.setVisibility(View.GONE);
            helpTip.setVisibility(View.GONE);
            remainingTimeText.setVisibility(View.GONE);
        } else {
            // Plain mode makes remainingTimeText visible whatever the day count, so calling it
            // after setAccompanyInfo overrides that method's choice.
            helpIcon.setVisibility(View.VISIBLE);
            remainingTimeText.setVisibility(View.VISIBLE);

            shareView.setVisibility(View.GONE);
            giftBox.setVisibility(View.GONE);

            // The help listeners are attached only here, so in share mode the tip can never be
            // opened.
            helpIcon.setOnClickListener(this::onHelpIconClick);
            contentLayout.setOnClickListener(this::onContentClick);
        }

    }

    private void onHelpIconClick(View view) {
        toggleHelpTip();
    }

    /**
     * A content tap only closes an open tip; it never opens one.
     */
    private void onContentClick(View view) {
        if (helpTipShown) {
            toggleHelpTip();
        }
    }

    private void toggleHelpTip() {
        if (helpTipShown) {
            helpTipShown = false;
            helpTip.setVisibility(View.GONE);
        } else {
            helpTipShown = true;
            helpTip.setVisibility(View.VISIBLE);
        }
    }

    private void saveSnapshot() {
        // The drawing cache is read while enabled and switched off only after createBitmap has
        // taken its image.
        contentLayout.setDrawingCacheEnabled(true);
        // 得到缓冲图像
        snapshot = contentLayout.getDrawingCache();
        snapshot = Bitmap.createBitmap(snapshot);
        // 关闭视图的缓冲
        contentLayout.setDrawingCacheEnabled(false);

        // Written as a JPEG at quality 100 under the accompany capture path, using imageName.
        if (snapshot != null) {
            //保存到本地
            StorageUtil.saveAsJpeg(snapshot, StoragePaths.getAccompanyCaptureImagePath(), imageName, 100, true);
        }
    }

    private void setupShareView() {
        shareView.setShareItems(ShareItemFactory.getShareItems());
        shareView.setShareItemClickListener(this::onShareItemSelected);
    }

    private void onShareItemSelected(ShareItem shareItem) {
        handleShareItem(shareItem);
    }

    private void handleShareItem(ShareItem item) {
        // The snapshot is written before the type is checked, so every choice, even one with no
        // matching channel, writes the file first.
        saveSnapshot();
        String imagePath = StoragePaths.getAccompanyCaptureImageFile(imageName);
        // Type 11 bypasses the dispatchers and opens the moment editor with the saved image.
        if (item.getType() == 11) {
            MomentEditUI.start(getContext(), imagePath, 0, 1, "");
            return;
        }
        ShareDispatcher dispatcher = null;
        // Types 5 to 9 each map to one dispatcher bound to the current activity; any other type
        // leaves it null and the method returns without sharing.
        switch (item.getType()) {
            case 5:
                dispatcher = new ShareBridge.WechatFriendsCallback(AppUtils.getCurrentActivity());
                break;
            case 6:
                dispatcher = new ShareBridge.WechatTimelineCallback(AppUtils.getCurrentActivity());
                break;
            case 7:
                dispatcher = new WechatShare.WechatSessionShare(AppUtils.getCurrentActivity());
                break;
            case 8:
                dispatcher = new WechatShare.WechatTimelineShare(AppUtils.getCurrentActivity());
                break;
            case 9:
                dispatcher = new ShareCopyChannel(AppUtils.getCurrentActivity());
                break;
            default:
                break;
        }
        if (dispatcher == null) {
            return;
        }

        // The message has an empty title and messageType 2, and it carries the image path both as
        // the image and as extend data.
        ShareMessage message = new ShareMessage();
        message.setTitle("");
        message.setImagePath(imagePath);
        message.setMessageType(2);
        message.setExtendData(imagePath);
        dispatcher.dispatch(message, null);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the heart animation and frees the snapshot once the dialog leaves the window; the
        // field is nulled so the bitmap is not recycled twice.
        heartAnimation.cancelAnimation();
        if (snapshot != null) {
            snapshot.recycle();
            snapshot = null;
        }
    }
}
