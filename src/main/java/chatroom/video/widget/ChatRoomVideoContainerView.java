/*
 * Lays out three room video tiles, one full-screen and two small ones on the left and right, and
 * assigns users to them. A tile's index in videoViews is also its tag and its surface's tag: 0 for
 * full, 1 for left, 2 for right. bindUser claims a free tile and swapUsers exchanges two bound
 * users, then writes the bound users back to VideoManager's resume list. onUserLeft frees a tile
 * and releases tiles beyond the resume list's size. Small tiles are attached to their containers
 * only when message 40122018 arrives for their user.
 */
package chatroom.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chatroom.video.manager.LiveVideoHelper;
import chatroom.video.manager.VideoManager;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;

import app.weakhandler.WeakHandler;
import app.weakhandler.MessageListener;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomVideoContainerView extends RelativeLayout implements MessageListener {
    private RelativeLayout fullContainer;
    private RelativeLayout leftContainer;
    private RelativeLayout rightContainer;
    private ChatRoomFullVideoView fullVideoView;
    private ChatRoomLittleVideoView leftVideoView;
    private ChatRoomLittleVideoView rightVideoView;
    private TextView idText;
    private List<ChatRoomVideoView> videoViews;
    /**
     * Routes bus messages to handleMessage, and is registered for messageIds at the end of
     * initViews.
     */
    private WeakHandler messageReceiver;
    /**
     * When true, the id label is shown and the small tiles sit at the bottom corners; when false,
     * the label is gone and the tiles sit 180dp from the top.
     */
    private boolean compactLayout = false;
    /**
     * handleMessage switches on this same single id, so adding an id here needs a matching case
     * there.
     */
    private int[] messageIds = new int[]{40122018};

    public ChatRoomVideoContainerView(Context context) {
        this(context, null);
    }

    public ChatRoomVideoContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRoomVideoContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_chat_room_video_container, this);
        fullContainer = (RelativeLayout) findViewById(R.id.video_full_view);
        leftContainer = (RelativeLayout) findViewById(R.id.video_left_view);
        rightContainer = (RelativeLayout) findViewById(R.id.video_right_view);
        idText = (TextView) findViewById(R.id.chat_room_video_id);
        idText.setShadowLayer(ViewHelper.dp2px(getContext(), 1), ViewHelper.dp2px(getContext(), 1),
                ViewHelper.dp2px(getContext(), 1), Color.BLACK);

        setClipChildren(false);
        fullVideoView = new ChatRoomFullVideoView(getContext());
        leftVideoView = new ChatRoomLittleVideoView(getContext());
        rightVideoView = new ChatRoomLittleVideoView(getContext());

        fullVideoView.setVideoMode(true);
        leftVideoView.setVideoMode(false);
        rightVideoView.setVideoMode(false);

        // These tags equal each tile's index in videoViews, and acquireVideoView, getVideoViewAt
        // and handleMessage branch on them, so the tags and the order of the additions below must
        // stay in step.
        fullVideoView.setTag(0);
        leftVideoView.setTag(1);
        rightVideoView.setTag(2);

        fullVideoView.getVideoView().setTag(0);
        leftVideoView.getVideoView().setTag(1);
        rightVideoView.getVideoView().setTag(2);

        leftVideoView.getVideoView().setBackgroundResource(R.drawable.bg_round_video_yellow);
        rightVideoView.getVideoView().setBackgroundResource(R.drawable.bg_round_video_yellow);

        videoViews = new ArrayList<>();
        videoViews.add(fullVideoView);
        videoViews.add(leftVideoView);
        videoViews.add(rightVideoView);

        // Tapping a small tile posts 40122012 with that tile's user and the full tile's user,
        // which matches the argument order of swapUsers.
        leftVideoView.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                MessageProxy.sendMessage(40122012, leftVideoView.getUserId(), fullVideoView.getUserId());
            }
        });
        rightVideoView.setOnClickListener(new OnSingleClickListener(1000) {
            @Override
            public void onSingleClick(View v) {
                MessageProxy.sendMessage(40122012, rightVideoView.getUserId(), fullVideoView.getUserId());
            }
        });

        // Only the full tile is attached at construction; the small tiles are attached in
        // handleMessage. The child-count check keeps it from being added twice.
        if (fullContainer.getChildCount() == 0) {
            fullContainer.removeAllViews();
            fullContainer.addView(fullVideoView);
        }

        messageReceiver = new WeakHandler(this);
        MessageProxy.register(messageIds, messageReceiver);
    }

    /**
     * Returns the first tile, in full, left, right order, that is vacant or already holds the
     * user, so an earlier vacant tile wins over a later one showing that user. For example, with
     * full bound to 5 and left vacant, acquiring 9 returns left. The full tile hides its avatar
     * and shows at once, while small tiles keep the avatar. Returns null when all three hold other
     * users.
     */
    public ChatRoomVideoView acquireVideoView(int userId) {
        if (!videoViews.isEmpty()) {
            for (ChatRoomVideoView videoView : videoViews) {
                if (videoView.isVacant() || videoView.getUserId() == userId) {
                    setVisibility(VISIBLE);
                    if ((int) videoView.getTag() == 0) {
                        videoView.setAvatarVisible(false);
                        videoView.show();
                    } else {
                        videoView.setAvatarVisible(true);
                    }
                    return videoView;
                }
            }
        }
        return null;
    }

    /**
     * Checks the index bounds, then applies the same avatar rule as acquireVideoView but does not
     * call show.
     */
    public ChatRoomVideoView getVideoViewAt(int index) {
        if (!videoViews.isEmpty() && index >= 0 && index < videoViews.size()) {
            ChatRoomVideoView videoView = videoViews.get(index);
            if (videoView != null) {
                setVisibility(VISIBLE);
                if ((int) videoView.getTag() == 0) {
                    videoView.setAvatarVisible(false);
                } else {
                    videoView.setAvatarVisible(true);
                }
                return videoView;
            }
        }
        return null;
    }

    /**
     * Also makes the found tile visible. Passing 0 matches the first vacant tile, because vacant
     * tiles hold user 0.
     */
    public ChatRoomVideoView getVideoViewByUserId(int userId) {
        if (!videoViews.isEmpty()) {
            for (ChatRoomVideoView videoView : videoViews) {
                if (videoView.getUserId() == userId) {
                    videoView.setVisibility(ChatRoomVideoView.VISIBLE);
                    return videoView;
                }
            }
        }
        return null;
    }

    /**
     * Only a user landing in the full tile updates the id label. The tile is bound before
     * LiveVideoHelper opens the user's video into it.
     */
    public void bindUser(int userId) {
        ChatRoomVideoView videoView = acquireVideoView(userId);
        if (videoView != null) {
            if ((int) videoView.getTag() == 0) {
                idText.setText(getContext().getString(R.string.profile_torvedor_id_format, String.valueOf(userId)));
            }
            videoView.bindUser(userId);
            LiveVideoHelper.openVideoForUser(userId, videoView);
        }
    }

    /**
     * Exchanges two users between their tiles, looking both up before either is rebound, since
     * rebinding changes what getVideoViewByUserId finds. For example, with full showing 5 and left
     * showing 9, swapUsers(9, 5) leaves 9 in full and 5 in left. The label takes userId whenever
     * the old tile exists.
     */
    public void swapUsers(int userId, int oldUserId) {
        ChatRoomVideoView oldVideoView = getVideoViewByUserId(oldUserId);
        ChatRoomVideoView newVideoView = getVideoViewByUserId(userId);
        if (oldVideoView != null) {
            oldVideoView.bindUser(userId);
            LiveVideoHelper.updateUserVideo(userId, oldVideoView);
            idText.setText(getContext().getString(R.string.profile_torvedor_id_format, String.valueOf(userId)));
        }
        if (newVideoView != null) {
            newVideoView.bindUser(oldUserId);
            newVideoView.setAvatarVisible(true);
            LiveVideoHelper.updateUserVideo(oldUserId, newVideoView);
        }
        updateUserIds();
    }

    /**
     * Rebuilds the resume list from the bound tiles in full, left, right order, skipping vacant
     * tiles.
     */
    public void updateUserIds() {
        List<Integer> userIds = new ArrayList<>();
        for (ChatRoomVideoView videoView : videoViews) {
            if (!videoView.isVacant()) {
                userIds.add(videoView.getUserId());
            }
        }
        VideoManager.setResumeUsers(userIds);
    }

    /**
     * Zero is ignored because it marks a vacant tile. After freeing the user's tile and reopening
     * videos, every tile whose index is at or beyond the resume list size is released. For
     * example, two remaining users release tile 2, and none releases all three. The label then
     * shows the first resume user.
     */
    public void onUserLeft(int localUserId) {
        if (localUserId == 0) return;
        for (ChatRoomVideoView videoView : videoViews) {
            if (videoView.getUserId() == localUserId) {
                videoView.clearUserId();
                break;
            }
        }
        LiveVideoHelper.openAllVideoViews(this);
        int openUserSize = VideoManager.getResumeUserIds().size();
        for (int i = 0; i < videoViews.size(); i++) {
            if (i + 1 > openUserSize) {
                ChatRoomVideoView targetView = videoViews.get(i);
                if (targetView != null) {
                    targetView.release();
                }
            }
        }
        idText.setText(getContext().getString(R.string.profile_torvedor_id_format, String.valueOf(VideoManager.getFirstResumeUserId())));
    }

    /**
     * Compact mode pins the small tiles to the bottom corners with 13dp side and 25dp bottom
     * margins, and shows the label. Otherwise ALIGN_PARENT_BOTTOM is removed and the tiles sit
     * 180dp from the top. The existing params are edited in place, so that removeRule is what
     * undoes an earlier compact call.
     */
    public void setCompactLayout(boolean enable) {
        compactLayout = enable;
        if (this.compactLayout) {
            idText.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams paramsLeft = (RelativeLayout.LayoutParams) leftContainer.getLayoutParams();
            paramsLeft.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramsLeft.setMargins(ViewHelper.dp2px(getContext(), 13), 0, 0, ViewHelper.dp2px(getContext(), 25));
            leftContainer.setLayoutParams(paramsLeft);

            RelativeLayout.LayoutParams paramsRight = (RelativeLayout.LayoutParams) rightContainer.getLayoutParams();
            paramsRight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsRight.setMargins(0, 0, ViewHelper.dp2px(getContext(), 13), ViewHelper.dp2px(getContext(), 25));
            rightContainer.setLayoutParams(paramsRight);
        } else {
            idText.setVisibility(GONE);
            RelativeLayout.LayoutParams paramsLeft = (RelativeLayout.LayoutParams) leftContainer.getLayoutParams();
            paramsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            paramsLeft.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsLeft.setMargins(ViewHelper.dp2px(getContext(), 13), ViewHelper.dp2px(getContext(), 180), 0, 0);
            leftContainer.setLayoutParams(paramsLeft);

            RelativeLayout.LayoutParams paramsRight = (RelativeLayout.LayoutParams) rightContainer.getLayoutParams();
            paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsRight.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            paramsRight.setMargins(0, ViewHelper.dp2px(getContext(), 180), ViewHelper.dp2px(getContext(), 13), 0);
            rightContainer.setLayoutParams(paramsRight);
        }
    }

    public boolean isCompactLayout() {
        return compactLayout;
    }

    /**
     * Releases every tile, clearing its user and queuing its renderer release, then hides the
     * container; the resume list is left unchanged.
     */
    public void hideAll() {
        if (!videoViews.isEmpty()) {
            for (ChatRoomVideoView videoView : videoViews) {
                videoView.release();
            }
        }
        setVisibility(View.GONE);
    }

    /**
     * On 40122018, the tile bound to msg.arg1 is shown according to its slot. The full tile hides
     * its avatar, leaves media-overlay ordering and refreshes the label by layout mode. A small
     * tile is attached to its container on first use with its surface invisible, keeps its avatar,
     * and is set as a media overlay so its surface draws above the full tile's surface.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 40122018:
                int userId = msg.arg1;
                ChatRoomVideoView videoView = getVideoViewByUserId(userId);
                if (videoView != null) {
                    if ((int) videoView.getTag() == 0) {
                        videoView.setAvatarVisible(false);
                        videoView.getVideoView().setZOrderMediaOverlay(false);
                        videoView.show();
                        idText.setText(getContext().getString(R.string.profile_torvedor_id_format, String.valueOf(userId)));
                        if (compactLayout) {
                            idText.setVisibility(VISIBLE);
                        } else {
                            idText.setVisibility(GONE);
                        }
                    } else if ((int) videoView.getTag() == 1) {
                        if (leftContainer.getChildCount() == 0) {
                            leftContainer.removeAllViews();
                            leftContainer.addView(videoView);
                            videoView.getVideoView().setVisibility(View.INVISIBLE);
                        }
                        videoView.setAvatarVisible(true);
                        videoView.getVideoView().setZOrderMediaOverlay(true);
                        videoView.show();
                    } else if ((int) videoView.getTag() == 2) {
                        if (rightContainer.getChildCount() == 0) {
                            rightContainer.removeAllViews();
                            rightContainer.addView(videoView);
                            videoView.getVideoView().setVisibility(View.INVISIBLE);
                        }
                        videoView.setAvatarVisible(true);
                        videoView.getVideoView().setZOrderMediaOverlay(true);
                        // The right container's rules are reapplied from compactLayout on every
                        // message, repeating setCompactLayout's right-side rules; the left
                        // container is not adjusted here.
                        RelativeLayout.LayoutParams paramsRight = (RelativeLayout.LayoutParams) rightContainer.getLayoutParams();
                        paramsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        if (compactLayout) {
                            paramsRight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            paramsRight.setMargins(0, 0, ViewHelper.dp2px(getContext(), 13), ViewHelper.dp2px(getContext(), 25));
                        } else {
                            paramsRight.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            paramsRight.setMargins(0, ViewHelper.dp2px(getContext(), 180), ViewHelper.dp2px(getContext(), 13), 0);
                        }
                        rightContainer.setLayoutParams(paramsRight);
                        videoView.show();
                    }
                }
                break;
        }
    }

    public ChatRoomFullVideoView getFullVideoView() {
        return fullVideoView;
    }
}
