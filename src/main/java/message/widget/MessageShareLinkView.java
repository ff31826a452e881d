/*
 * Renders a chat bubble preview for a shared item, either a web link or a moment, in one of two
 * mirrored layouts chosen once at construction from a styled attribute. Callers pass a Message2 to
 * bindShareLink, which tries the link payload first and falls back to the moment payload.
 * Whichever payload binds fills the same image, icon, title, subtitle and content views and
 * installs the click action. Moment binding also starts an asynchronous user-card request whose
 * callback rewrites the title on the UI thread, so the child view fields are shared between the
 * bind call and that later callback.
 */
package message.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.request.ApiResult2;
import api.request.CompletionCallback;
import api.request.MomentApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.pengpeng.R;

import com.facebook.drawee.view.SimpleDraweeView;

import common.image.AvatarOrnamentHelper;
import common.util.UserCardManager;
import common.util.VersionManager;
import common.ui.BrowserUI;

import message.data.Message2;
import message.data.ShareLinkData;
import message.data.ShareMomentData;

import moment.manager.MomentImageLoader;
import moment.model.AttachInfo;
import moment.model.MomentInfo;
import moment.ui.MomentDetailsNewUI;

public class MessageShareLinkView extends RelativeLayout {
    /**
     * Layout variant read from the first styled attribute: 0 selects the left bubble and 1 the
     * right. It stays 0 when the view is built from code.
     */
    private int style = 0;

    private RecyclingImageView image;
    private View recordIcon;
    private View videoIcon;
    private TextView titleView;
    private TextView subTitleView;
    private TextView contentView;

    public MessageShareLinkView(Context context) {
        super(context);
        init(context, null);
    }

    public MessageShareLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Inflation runs inside the constructor, so the child view fields are set before any bind
     * call. A style value other than 0 or 1 inflates no layout and leaves every child field unset.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MessageShareLinkView);
            style = ta.getInt(0, 0);
            ta.recycle();
        }
        switch (style) {
            case 0:
                inflateLeftLayout();
                break;
            case 1:
                inflateRightLayout();
                break;
        }
    }

    /**
     * Inflates the left bubble and caches its children. The right variant differs only in layout
     * and background, so both layouts must keep the same child ids.
     */
    private void inflateLeftLayout() {
        LayoutInflater.from(getContext()).inflate(cn.jiubanapp.android.R.layout.message_item_share_left, this);
        setBackgroundResource(cn.jiubanapp.android.R.drawable.share_link_bubble_left);
        // Lets children draw into the padding area of the bubble background.
        setClipToPadding(false);

        image = (RecyclingImageView) findViewById(cn.jiubanapp.android.R.id.share_image);
        recordIcon = findViewById(cn.jiubanapp.android.R.id.is_record);
        videoIcon = findViewById(cn.jiubanapp.android.R.id.is_video);
        titleView = (TextView) findViewById(cn.jiubanapp.android.R.id.share_link_title);
        subTitleView = (TextView) findViewById(cn.jiubanapp.android.R.id.share_link_sub_title);
        contentView = (TextView) findViewById(cn.jiubanapp.android.R.id.share_link_content);
    }

    private void inflateRightLayout() {
        LayoutInflater.from(getContext()).inflate(cn.jiubanapp.android.R.layout.message_item_share_right, this);
        setBackgroundResource(cn.jiubanapp.android.R.drawable.share_link_bubble_right);
        setClipToPadding(false);

        image = (RecyclingImageView) findViewById(cn.jiubanapp.android.R.id.share_image);
        recordIcon = findViewById(cn.jiubanapp.android.R.id.is_record);
        videoIcon = findViewById(cn.jiubanapp.android.R.id.is_video);
        titleView = (TextView) findViewById(cn.jiubanapp.android.R.id.share_link_title);
        subTitleView = (TextView) findViewById(cn.jiubanapp.android.R.id.share_link_sub_title);
        contentView = (TextView) findViewById(cn.jiubanapp.android.R.id.share_link_content);
    }

    /**
     * Returns true when either payload was bound. The moment payload is read only when no link
     * payload exists. False means the message carried neither, and the view keeps its previous
     * content.
     */
    public boolean bindShareLink(final Message2 message) {
        return bindLinkData(message) || bindMomentData(message);
    }

    private boolean bindLinkData(Message2 message) {
        if (message == null) {
            return false;
        }

        // Every child is reset here, including hiding both media icons and the subtitle, so a view
        // reused from a moment message shows no leftover state.
        final ShareLinkData linkData = message.getDataOf(ShareLinkData.class);
        if (linkData != null) {
            image.setImageResource(cn.jiubanapp.android.R.drawable.app_icon_round);
            recordIcon.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);
            titleView.setText(linkData.getLinkTitle());
            subTitleView.setVisibility(View.GONE);

            // Links get two content lines and moments one, so the limit is set again on each bind.
            contentView.setMaxLines(2);
            contentView.setText(linkData.getLinkDescription());

            setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // Opens the link URL in the in-app browser, passing the current user id,
                    // session id and group flag from MasterManager and UserCardManager.
                    BrowserUI.startBrowser(getContext(), linkData.getLinkUrl(), false, true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), MasterManager.getSessionId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
                }
            });
            return true;
        }
        return false;
    }

    private boolean bindMomentData(Message2 message) {
        if (message == null) {
            return false;
        }

        final ShareMomentData momentData = message.getDataOf(ShareMomentData.class);
        if (momentData != null) {
            // The cover string is split on '/', and fields 1 to 5 fill the attachment while field
            // 0 is ignored. For example, "x/m7/42/1/1000/a.jpg" gives moment id m7, user 42, type
            // 1, commit time 1000 and name a.jpg.
            try {
                AttachInfo attachInfo = new AttachInfo();
                String[] vars = momentData.getMomentCover().split("/");
                attachInfo.setMomentId(vars[1]);
                attachInfo.setUserId(Integer.parseInt(vars[2]));
                attachInfo.setAttachType(Integer.parseInt(vars[3]));
                attachInfo.setCommitTime(Long.parseLong(vars[4]));
                attachInfo.setAttachName(vars[5]);
                MomentImageLoader.loadSmall(attachInfo, (SimpleDraweeView) image, MomentImageLoader.getDefaultOptions());
            } catch (Exception e) {
                AvatarOrnamentHelper.loadAvatar(momentData.getUserId(), image, MomentImageLoader.getDefaultOptions());
            }

            // The moment count picks the badge: 2, 3 or 4 shows the record icon, 6 or 10 shows the
            // video icon, and any other value shows neither. Each branch sets all three views so
            // none keeps an earlier state.
            if (momentData.getMomentCount() == 2 || momentData.getMomentCount() == 3 || momentData.getMomentCount() == 4) {
                recordIcon.setVisibility(View.VISIBLE);
                videoIcon.setVisibility(View.GONE);
                subTitleView.setVisibility(View.VISIBLE);
                subTitleView.setText(cn.jiubanapp.android.R.string.moment_share_record);
            } else if (momentData.getMomentCount() == 6 || momentData.getMomentCount() == 10) {
                recordIcon.setVisibility(View.GONE);
                videoIcon.setVisibility(View.VISIBLE);
                subTitleView.setVisibility(View.VISIBLE);
                subTitleView.setText(cn.jiubanapp.android.R.string.moment_share_video);
            } else {
                recordIcon.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
                subTitleView.setVisibility(View.VISIBLE);
                subTitleView.setText(cn.jiubanapp.android.R.string.moment_share_text);
            }
            // The numeric user id is shown until the user card arrives, and the timeout handler
            // puts it back.
            titleView.setText(String.valueOf(momentData.getUserId()));

            UserCardManager.requestCard(momentData.getUserId(), new Callback() {
                @Override
                public void onTimeout(int reqId) {
                    // Both callbacks post to the UI thread before touching titleView, so the text
                    // view is only changed on the main thread.
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            titleView.setText(String.valueOf(momentData.getUserId()));
                        }
                    });
                }

                @Override
                public void onCallback(int reqId, int errCode, Object result) {
                    updateUserName(reqId, errCode, (UserCard) result);
                }

                void updateUserName(int reqId, int errCode, final UserCard userCard) {
                    Dispatcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The name goes through the emoji parser so embedded emoji codes
                            // render as small images.
                            titleView.setText(ParseIOSEmoji.getContainFaceString(getContext(), userCard.getUserName(), ParseIOSEmoji.EmojiType.SMALL));
                        }
                    });
                }
            });

            // Moment links get a single line, unlike the two lines used for link descriptions.
            contentView.setMaxLines(1);
            contentView.setText(ParseIOSEmoji.getContainFaceString(getContext(), momentData.getMomentLink(), ParseIOSEmoji.EmojiType.SMALL));

            setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // When the network is unavailable, this shows the notice and returns, so no
                    // request is sent.
                    if (NetworkHelper.showNetworkUnavailableIfNeed(getContext())) {
                        return;
                    }

                    // Details are fetched by user id and the moment title field. Only a successful
                    // result opens the detail screen; otherwise a toast is shown.
                    MomentApi.getMomentDetails(momentData.getUserId(), momentData.getMomentTitle(), new CompletionCallback<MomentInfo>() {
                        @Override
                        public void onCompleted(ApiResult2<MomentInfo> result) {
                            if (result.isSuccess()) {
                                MomentInfo momentInfo = result.getData();
                                MomentDetailsNewUI.Params params = new MomentDetailsNewUI.Params(momentInfo);
                                MomentDetailsNewUI.launch(getContext(), params);
                            } else {
                                AppUtils.showToast(cn.jiubanapp.android.R.string.moment_invalid);
                            }
                        }
                    });
                }
            });
            return true;
        }
        return false;
    }
}
