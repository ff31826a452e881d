/*
 * Shows a shared link as a cover image beside the sharer's text, and a tap anywhere on the row
 * opens the link in the in-app browser. initViews inflates and styles the row once, decodes a
 * fixed cover image from a raw resource and wires the text listeners. bind stores the moment and
 * its link, which the click and name handlers read later. bind has to come before any tap, since
 * shareUrl and shareData stay null until then.
 */
package moment.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.BrowserUI;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.widget.emoji.cache.EmojiTextCache;

import friend.FriendHomeUI;

import home.FrameworkUI;

import moment.MomentTopicNewUI;
import moment.model.MomentInfo;
import moment.model.UserBrief;
import moment.ui.MomentNewFragment;

/***************************************
 * 包含分享链接的动态内容布局
 ****************************************/
abstract class ContentShareBaseLayout extends LinearLayout implements
        View.OnClickListener,
        MomentLinkTextView.OnLinkClickListener,
        MomentLinkTextView.OnReferClickListener,
        MomentLinkTextView.OnUserNameClickListener {

    private ImageView coverImage;
    private MomentLinkTextView shareText;

    /**
     * Link opened on tap, taken from the moment's format description.
     */
    private String shareUrl;

    private MomentInfo shareData;

    public ContentShareBaseLayout(Context context) {
        this(context, null);
    }

    public ContentShareBaseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentShareBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.item_moment_content_share_link, this);

        setOrientation(HORIZONTAL);
        // 12 dp of horizontal and 10 dp of vertical padding, converted to pixels for the current
        // density.
        setPadding(ViewHelper.dp2px(context, 12), ViewHelper.dp2px(context, 10),
                ViewHelper.dp2px(context, 12), ViewHelper.dp2px(context, 10));
        setBackgroundColor(getResources().getColor(R.color.v5_ui_background_color));

        coverImage = (ImageView) findViewById(torvedor.base.R.id.image);
        shareText = (MomentLinkTextView) findViewById(torvedor.base.R.id.text);

        // Every shared link shows the same bundled icon, decoded once per view rather than on each
        // bind.
        Bitmap icon = BitmapFactory.decodeStream(
                getContext().getResources().openRawResource(R.raw.app_icon_large));
        coverImage.setImageBitmap(icon);

        shareText.setOnClickUserNameListener(this);
        shareText.setOnClickLinkListener(this);
        shareText.setOnClickReferListener(this);
        setOnClickListener(this);
    }

    public void bind(MomentInfo info) {
        shareData = info;
        shareUrl = info.getFormatDesc();
        // Empty content clears the text, so a reused view drops the previous moment's text;
        // mention data is updated only when there is text.
        if (TextUtils.isEmpty(info.getContent())) {
            shareText.setText("");
        } else {
            shareText.setReferInfos(shareData.getUserBriefs().getUserBriefs());
            EmojiTextCache.getInstance().showText(getContext(), info.getContent(), info.getExtra(), shareText);
        }
    }

    @Override
    public void onUserNameClick(View view) {
        // Opens the sharer's profile, passing the MomentNewFragment class name under FrameworkUI
        // and the host context's class name otherwise.
        if ((getContext() instanceof FrameworkUI))
            FriendHomeUI.start(getContext(), shareData.getUserId(), 23, 12, MomentNewFragment.class.getSimpleName());
        else
            FriendHomeUI.start(getContext(), shareData.getUserId(), 23, 12, getContext().getClass().getSimpleName());
    }

    @Override
    public void onLinkClick(String content) {
        MomentTopicNewUI.startWithTitle(getContext(), content);
    }

    @Override
    public void onReferClick(UserBrief userBrief) {
        // Mentions that are null or carry a user id of 0 or less are ignored.
        if (userBrief != null && userBrief.getUserId() > 0) {
            if ((getContext() instanceof FrameworkUI))
                FriendHomeUI.start(getContext(), userBrief.getUserId(), 23, 12, MomentNewFragment.class.getSimpleName());
            else
                FriendHomeUI.start(getContext(), userBrief.getUserId(), 23, 12, getContext().getClass().getSimpleName());
        }
    }

    /**
     * Opens shareUrl together with the minimum version code, the signed-in user's id and session
     * id, and whether UserCardManager treats that id as a group user id.
     */
    @Override
    public void onClick(View view) {
        BrowserUI.startBrowser(getContext(), shareUrl, false, true, VersionManager.getMinVersionCode(),
                MasterManager.getMasterId(),
                MasterManager.getSessionId(),
                UserCardManager.isGroupUserId(MasterManager.getMasterId()));
    }

}
