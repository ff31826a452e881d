/*
 * Shows one moment's details: onCreate reads a serialized MomentInfo and a starting list position
 * from the arguments, and initViews builds a list with a subclass-supplied header, then a
 * like/reward avatar strip, then the comment rows through CommentAdapter. Messages whose what ids
 * are registered in onCreate are handled in onHandleMessage, which copies fresh like, reward,
 * comment, share or count data into the shared moment field and calls the matching refresh
 * methods. Tapping a comment sets reply state that sendComment later reads and clears, and
 * long-pressing a comment opens a delete, accuse or blacklist menu. detailsState records how far
 * the user went and is saved in onDestroy.
 */
package moment.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.cpp.request.Friends;
import api.cpp.request.UserRequest;
import api.request.CompletionCallback;
import api.request.MomentApi;
import api.request.ApiResult2;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseFragment;
import common.util.UserCardManager;

import friend.FriendHomeUI;
import friend.adapter.BlacklistManager;
import friend.manager.FriendManager2;
import friend.manager.FriendRecordHelper;

import java.util.ArrayList;
import java.util.List;

import moment.LikeUI;
import moment.RewardUI;
import moment.adapter.CommentAdapter;
import moment.data.AudioPlayerManager;
import moment.data.MomentTypeManager;
import moment.data.MomentUtils;
import moment.manager.MomentPlayRecordHelper;
import moment.model.LocationInfo;
import moment.model.MomentInfo;
import moment.model.MomentListBase;
import moment.model.MomentReward;
import moment.model.MomentUserInfo;
import moment.model.RewardInfo;

/**
 * Subclasses supply the content view, the top header and the header, count, bind, change and
 * pre-update hooks; the fragment itself is the list's scroll, item click, long click and refresh
 * listener.
 */
public abstract class MomentDetailsBaseFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OnRefreshListener {
    /**
     * Receives the "reply to name:" prompt built in onItemClick, which calls it without a null
     * check, so it must be set before a comment by another user is tapped.
     */
    public interface ReplyListener {
        void onReply(CharSequence text);
    }

    /**
     * Guards loadMoreComments so only one comment page request is outstanding; the callback clears
     * it whether the request succeeded or failed.
     */
    private boolean loadingMore;
    protected PtrWithListView ptrListView;
    /**
     * Root, container, overflow badge and empty notice of the like part of the header inflated in
     * initViews; likeEmptyView also serves as the empty-comments notice in refreshComments.
     */
    private View likeListRoot;
    private TextView likeMoreText;
    private TextView likeEmptyView;
    private ViewGroup likeContainer;

    /**
     * Rounded avatar options used for every like and reward avatar; fallbackImageOptions uses the
     * same placeholders without rounding and is left for subclasses.
     */
    protected ImageOptions avatarOptions;
    protected ImageOptions fallbackImageOptions;
    private CommentAdapter adapter;

    private ViewGroup rewardContainer;
    private TextView rewardMoreText;
    private View rewardListRoot;

    /**
     * Mutated in place by the message handlers and replaced whole by updateMoment and
     * mergeRewards; initViews dereferences it, so the arguments must carry a non-null
     * "momentinfo".
     */
    protected MomentInfo moment;
    protected ReplyListener replyListener;

    /**
     * True after tapping another user's comment; sendComment attaches the reply target only while
     * it is true and then clears it.
     */
    private boolean replying = false;
    /**
     * Comments sent from this screen; refreshComments appends them after the loaded page, and the
     * list is also handed to MomentApi.getCommentList and trimmed on delete.
     */
    private List<MomentInfo> newComments = new ArrayList<>();
    /**
     * detailsState is 0 before onCreate, 1 once the screen is opened, and 2 after the first
     * sendComment; onDestroy saves it only when it is above 0.
     */
    private int replyUserId, detailsState = 0;
    /**
     * replyUserName holds the tapped comment's moment id and replyNickname its user name;
     * sendComment writes both into the new comment's LocationInfo.
     */
    private String replyUserName, replyNickname;
    /**
     * Screen y of the bottom edge of the last tapped row, used by scrollToReplyPosition to lift
     * that row above the keyboard.
     */
    private int clickedItemBottom;
    /**
     * Armed by each item click and consumed by the next scrollToReplyPosition call, so one tap
     * yields at most one scroll.
     */
    private boolean pendingScroll = false;

    // Message ids this fragment listens for
    private int[] messageWhats = new int[]{
            40200003,
            40200002,
            40200007,
            40200015,
            40060005,
            40060006,
            40200014,
            40200025,
            40200009,
            40200026,
            40200004,
            40200034,
            40200060,
            40030034,
            40030035,
            40200044,
    };

    /**
     * Always builds a MomentDetailsFragment; the "momentinfo" and "selection" keys are read back
     * by onCreate and scrollToSelection.
     */
    public static MomentDetailsBaseFragment newInstance(int momentId, MomentInfo momentInfo, int selection) {
        Bundle bundle = new Bundle();
        MomentDetailsFragment fragment = new MomentDetailsFragment();
        bundle.putSerializable("momentinfo", momentInfo);
        bundle.putInt("selection", selection);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        // Every branch returns false through the shared return below, handled or not.
        switch (msg.what) {
            // Replaces the loaded comment page with the delivered moment's comments without
            // comparing moment ids, then rebuilds the list.
            case 40200004:
                if (msg.obj instanceof MomentInfo) {
                    MomentInfo momentInfo = (MomentInfo) msg.obj;
                    moment.getComments().copyFrom(momentInfo.getComments());
                    refreshComments();
                }
                break;
            case 40200007:
                int ret = msg.arg1;
                break;
            // arg1 of 0 means the moment was deleted, so the screen closes; any other value only
            // shows a failure toast.
            case 40200003:
                if (msg.arg1 == 0) {
                    getActivity().finish();
                } else {
                    showToast(R.string.moment_delete_fail);
                }
                break;
            case 40200009:
                refreshAll();
                break;
            // The like data is copied only for a MomentInfo payload, but likes and counts are
            // redrawn for any payload.
            case 40200002:
                if (msg.obj instanceof MomentInfo) {
                    moment.getLikeInfo().copyFrom(((MomentInfo) msg.obj).getLikeInfo());
                }
                refreshLikes();
                refreshCounts();
                break;
            // arg1 carries a user id; only a change for this moment's author reaches the subclass
            // hook.
            case 40030035:
                int userId = msg.arg1;
                if (moment != null && userId == moment.getUserId()) {
                    onMomentChanged();
                }
                break;
            // Share info is copied only when both moment id and author id match, yet refreshAll
            // runs for any MomentInfo payload.
            case 40200026:
                if (msg.obj instanceof MomentInfo) {
                    MomentInfo counter = (MomentInfo) msg.obj;
                    if (counter != null && TextUtils.equals(counter.getMomentId(), moment.getMomentId()) && counter.getUserId() == moment.getUserId()) {
                        moment.getShareInfo().copyFrom(counter.getShareInfo());
                    }
                    refreshAll();
                }
                break;
            case 40200025:
                // prepareUpdate runs for every such message, before the equality check decides
                // whether rewards are merged.
                prepareUpdate();
                if (moment.equals(msg.obj)) {
                    // mergeRewards replaces moment with the payload, and the list then jumps back
                    // to the position from the arguments.
                    mergeRewards((MomentInfo) msg.obj);
                    refreshAll();
                    scrollToSelection();
                }
                break;
            case 40200014:
                if (msg.obj instanceof MomentInfo) {
                    // Only the comment count block is taken from the payload; the rest of moment
                    // is kept.
                    moment.getCommentCount().copyFrom(((MomentInfo) msg.obj).getCommentCount());
                    refreshAll();
                }
                break;
            case 40200060:
                if (msg.obj instanceof MomentInfo) {
                    // Power type is copied straight from the payload without an id check.
                    moment.setPowerType(((MomentInfo) msg.obj).getPowerType());
                    refreshAll();
                }
                break;
            case 40200034:
                if (msg.obj instanceof MomentInfo) {
                    // Same pattern as likes: copy only for a MomentInfo payload, redraw rewards
                    // and counts either way.
                    moment.getReward().copyFrom(((MomentInfo) msg.obj).getReward());
                }
                refreshRewards();
                refreshCounts();
                break;
            case 40060006:
                int ret1 = msg.arg1;
                // arg1 0 is success and two specific codes have their own messages; any other code
                // shows nothing.
                if (ret1 == 0) {
                    showToast(R.string.moment_action_success);
                } else if (ret1 == 1040003) {
                    showToast(R.string.moment_blacklist_user_not_found);
                } else if (ret1 == 1020003) {
                    showToast(R.string.moment_user_not_login);
                }
                break;
            case 40060005:
                int ret2 = msg.arg1;
                // Uses the same result codes as the branch above but with blacklist-add messages.
                if (ret2 == 0) {
                    showToast(R.string.friends_toast_add_blacklist_success);
                } else if (ret2 == 1040003) {
                    showToast(R.string.moment_blacklist_user_already_exists);
                } else if (ret2 == 1020003) {
                    showToast(R.string.moment_user_not_login);
                }
                break;
            case 40200044: {
                // The payload is a moment id string; only a match with this moment counts.
                if (msg.obj != null) {
                    String id = (String) msg.obj;
                    if (TextUtils.isEmpty(id) || !id.equals(moment.getMomentId())) {
                        break;
                    }
                    int count = 0;
                    if (moment.getForward() != null) {
                        count = moment.getForward().getForwardCount();
                    }
                    // Adds one forward locally, for example 4 becomes 5, and redraws only the
                    // counters rather than the whole list.
                    count++;
                    moment.getForward().setForwardCount(count);
                    refreshCounts();
                }
                break;
            }

        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the arguments are read, so messages for this moment are
        // captured from the first frame.
        registerMessages(messageWhats);
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();
        ImageOptions.Builder noFadeBuilder = new ImageOptions.Builder();
        noFadeBuilder.showImageOnLoading(R.drawable.default_avatar_failed);
        noFadeBuilder.showImageOnFail(R.drawable.default_avatar_failed);
        fallbackImageOptions = noFadeBuilder.build();
        // The MomentInfo placed by newInstance; the view setup that follows depends on it.
        moment = (MomentInfo) getArguments().getSerializable("momentinfo");
        // Marks the screen as opened so onDestroy records the visit.
        detailsState = 1;
        if (moment != null) {
            int type = moment.getType();
            // For type 2 or 3 moments the shared audio player is stopped unless
            // MomentPlayRecordHelper reports this moment as current, so audio of another moment
            // stops while this one's keeps playing.
            if (type == 2 || type == 3) {
                if (!MomentPlayRecordHelper.getInstance().isCurrentMoment(moment)) {
                    AudioPlayerManager.getInstance().stop();
                }
            }
            // Focus info is fetched only when the viewer is not the author.
            if (!MasterManager.isMaster(moment.getUserId())) {
                UserRequest.queryFocusInfo(moment.getUserId());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs during view creation, after onCreate has set moment.
        View view = inflater.inflate(R.layout.ui_fragment_moment_details_base, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        // The header back button closes the whole activity, not only this fragment.
        getActivity().finish();
    }

    private void initViews(View view) {
        ptrListView = (PtrWithListView) view.findViewById(R.id.list);
        // The subclass content is set up before any header is added, so it can prepare views that
        // createHeaderView returns.
        initContentView(view);
        View like = LayoutInflater.from(getContext()).inflate(R.layout.custom_moment_like_list, null);
        likeListRoot = like.findViewById(R.id.layout_like_list_root);
        likeContainer = (ViewGroup) like.findViewById(R.id.layout_commend_list_container);
        likeEmptyView = (TextView) like.findViewById(R.id.list_empty_view);
        likeMoreText = (TextView) like.findViewById(R.id.commend_more);
        likeMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LikeUI.start(getContext(), moment);
            }
        });
        rewardListRoot = like.findViewById(R.id.layout_reward_list_root);
        rewardContainer = (ViewGroup) like.findViewById(R.id.layout_reward_list_container);
        rewardMoreText = (TextView) like.findViewById(R.id.reward_more);
        rewardMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RewardUI.start(getContext(), moment);
            }
        });
        // Headers are added before setAdapter, as older ListView versions require; the click
        // handlers subtract getHeaderViewsCount to map positions to comments.
        ptrListView.getListView().addHeaderView(createHeaderView());
        ptrListView.getListView().addHeaderView(like);
        // Pull-to-refresh, empty and loading views are disabled, so more comments arrive only
        // through onLoadMore.
        ptrListView.setPullToRefreshEnabled(false);
        ptrListView.setEmptyViewEnabled(false);
        ptrListView.setLoadingViewEnabled(false);
        ptrListView.setOnRefreshListener(this);
        // The adapter is told whether the viewer wrote this moment.
        adapter = new CommentAdapter(getContext(), new ArrayList<MomentInfo>(), moment.getUserId() == MasterManager.getMasterId());
        ptrListView.getListView().setAdapter(adapter);
        ptrListView.getListView().setOnItemLongClickListener(this);
        ptrListView.getListView().setOnItemClickListener(this);
        ptrListView.setOnScrollListener(this);
        // Views are filled, the subclass binds the moment, and the list then jumps to the
        // requested position.
        refreshAll();
        bindMoment();
        scrollToSelection();
    }

    private void scrollToSelection() {
        // The selection counts header rows too; with only the two headers added here, 2 is the
        // first comment and 0 the top header.
        ptrListView.getListView().setSelection(getArguments().getInt("selection", 0));
    }

    protected abstract void initContentView(View view);

    protected abstract View createHeaderView();

    /**
     * Redraws header, rewards, likes and comments in that order; refreshComments also refreshes
     * the counters.
     */
    protected void refreshAll() {
        refreshHeader();
        refreshRewards();
        refreshLikes();
        refreshComments();
    }

    protected abstract void refreshHeader();

    private void refreshComments() {
        refreshCounts();
        // Rebuilds the rows from scratch: the loaded page first, then comments sent from this
        // screen.
        adapter.getItems().clear();
        adapter.getItems().addAll(moment.getComments().getMoments());
        adapter.getItems().addAll(newComments);
        adapter.notifyDataSetChanged();
        // The comment list's getUserId serves as the comment total (sendComment adds one, delete
        // subtracts one), so a total of 0 shows the empty notice.
        likeEmptyView.setVisibility(moment.getComments().getUserId() == 0 ? View.VISIBLE : View.GONE);
        // The author sees plain text; other viewers also get an arrow drawable below the notice.
        if (moment.getUserId() == MasterManager.getMasterId()) {
            likeEmptyView.setText(R.string.moment_no_comment_master);
            likeEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            likeEmptyView.setText(R.string.moment_no_comment);
            likeEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.moment_empty_arrow);
        }
        // Tells the list whether it is empty and whether the server reports no further comment
        // pages.
        ptrListView.onRefreshComplete(adapter.isEmpty(), moment.getComments().isFinish());
    }

    protected abstract void refreshCounts();

    protected abstract void bindMoment();

    /**
     * Shows at most 7 like avatars; the overflow badge uses getLikeNum, which may exceed the list
     * size.
     */
    private void refreshLikes() {
        List<MomentUserInfo> loaderId = moment.getLikeInfo().getLikeList();
        if (loaderId != null && loaderId.size() > 0) {
            likeContainer.removeAllViews();
            likeListRoot.setVisibility(View.VISIBLE);
            likeContainer.setVisibility(View.VISIBLE);
            int countToDisplay = Math.min(7, loaderId.size());
            int likeCount = moment.getLikeInfo().getLikeNum();
            if (likeCount > 7) {
                likeMoreText.setVisibility(View.VISIBLE);
                // For example 12 likes show "+5" on a round background, while 120 likes give 113,
                // which is 100 or more, so only the background changes and the text is left as it
                // was.
                if (likeCount - 7 < 100) {
                    likeMoreText.setText(String.format("+%d", likeCount - 7));
                    likeMoreText.setBackgroundResource(R.drawable.bg_round);
                } else {
                    likeMoreText.setBackgroundResource(R.drawable.moment_visitor_more);
                }
            } else {
                likeMoreText.setVisibility(View.GONE);
            }
            // Zero width with weight 1 splits the row evenly among the avatars at a height of 28
            // dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewHelper.dp2px(getContext(), 28));
            params.weight = 1;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < countToDisplay; i++) {
                final MomentUserInfo likeUser = loaderId.get(i);
                View item = inflater.inflate(R.layout.item_like_avatar, null);
                RecyclingImageView iv = (RecyclingImageView) item.findViewById(R.id.avatar);
                item.setLayoutParams(params);
                likeContainer.addView(item);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FriendHomeUI.start(getContext(), likeUser.getUserId(), 23, 12, getActivity().getClass().getSimpleName());
                    }
                });
                AvatarOrnamentHelper.loadAvatar(likeUser.getUserId(), iv, avatarOptions);
            }
        } else {
            // An empty or null like list hides the whole like part, badge included.
            likeListRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors refreshLikes for reward givers: up to 7 avatars, the same overflow badge rule, and
     * the part is hidden when the list is empty.
     */
    private void refreshRewards() {
        List<RewardInfo> loaderId = moment.getReward().getRewardList();
        if (loaderId != null && loaderId.size() > 0) {
            rewardContainer.removeAllViews();
            rewardListRoot.setVisibility(View.VISIBLE);
            rewardContainer.setVisibility(View.VISIBLE);
            int countToDisplay = Math.min(7, loaderId.size());
            int rewardCount = moment.getReward().getRewardNum();
            if (rewardCount > 7) {
                rewardMoreText.setVisibility(View.VISIBLE);
                if (rewardCount - 7 < 100) {
                    rewardMoreText.setText(String.format("+%d", rewardCount - 7));
                    rewardMoreText.setBackgroundResource(R.drawable.bg_round);
                } else {
                    rewardMoreText.setBackgroundResource(R.drawable.moment_visitor_more);
                }
            } else {
                rewardMoreText.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewHelper.dp2px(getContext(), 28));
            params.weight = 1;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < countToDisplay; i++) {
                final RewardInfo reward = loaderId.get(i);
                View item = inflater.inflate(R.layout.item_like_avatar, null);
                RecyclingImageView iv = (RecyclingImageView) item.findViewById(R.id.avatar);
                item.setLayoutParams(params);
                rewardContainer.addView(item);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FriendHomeUI.start(getContext(), reward.getUserId(), 23, 12, getActivity().getClass().getSimpleName());
                    }
                });
                AvatarOrnamentHelper.loadAvatar(reward.getUserId(), iv, avatarOptions);
            }
        } else {
            rewardListRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the moment and rebinds the subclass views; the like, reward and comment lists are
     * not redrawn here.
     */
    protected void updateMoment(MomentInfo m) {
        moment = m;
        bindMoment();
    }

    /**
     * Because moment is set to info before anything is read, every value placed in the fresh
     * MomentReward r comes from info's own reward.
     */
    protected void mergeRewards(MomentInfo info) {
        MomentReward r = new MomentReward();
        moment = info;
        r.setRewardSymbol(moment.getReward().getRewardSymbol());
        r.setRewardFinish(moment.getReward().isRewardFinish());
        // Keeps the larger of r's starting count and info's count.
        if (r.getRewardNum() < moment.getReward().getRewardNum()) {
            r.setRewardNum(moment.getReward().getRewardNum());
        }
        if (r.getRewardState() != moment.getReward().getRewardState()) {
            // A state differing from r's is adopted only when info reports state 1.
            if (moment.getReward().getRewardState() == 1) {
                r.setRewardState(moment.getReward().getRewardState());
            }
        }
        // Entries are appended unless contains finds an equal one, so duplicates by equals are
        // dropped before copyFrom writes r back.
        for (RewardInfo info0 : moment.getReward().getRewardList()) {
            if (!r.getRewardList().contains(info0)) {
                r.getRewardList().add(info0);
            }
        }
        moment.getReward().copyFrom(r);
    }

    private void loadMoreComments() {
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        // newComments is passed along with the moment; on success the moment's list item is
        // updated through MomentTypeManager.
        MomentApi.getCommentList(moment, newComments, new CompletionCallback<MomentInfo>() {
            @Override
            public void onCompleted(ApiResult2<MomentInfo> rh) {
                loadingMore = false;
                if (rh.isSuccess()) {
                    MomentTypeManager.updateListItem(moment);
                }
            }
        });
    }

    /**
     * Pull-to-refresh is disabled in initViews, so nothing is needed here.
     */
    @Override
    public void onPullToRefresh(PtrFrameLayout header) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
        // Header rows give negative values and are rejected with false, which lets the long press
        // fall through.
        int realPosition = position - ptrListView.getListView().getHeaderViewsCount();
        if (realPosition < 0 || realPosition >= this.adapter.getItems().size()) {
            return false;
        }
        final MomentInfo item = (MomentInfo) this.adapter.getItems().get(realPosition);
        if (item == null) {
            return false;
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getContext(), R.style.HoloEx);
        builder.setTitle(R.string.common_prompt);
        String[] options;
        // Own comment: delete only; another user's comment on the viewer's moment: delete, accuse
        // and a blacklist toggle; anything else: accuse only.
        if (moment.getUserId() == MasterManager.getMasterId() || item.getUserId() == MasterManager.getMasterId()) {
            if (item.getUserId() != MasterManager.getMasterId()) {
                boolean add_menu = true;
                List<Friend> specialFriends = FriendManager2.getSpecialFriendList();
                // Presence in the special friend list turns the third option from add to remove.
                for (Friend friend : specialFriends) {
                    if (friend.getUserId() == item.getUserId()) {
                        add_menu = false;
                        break;
                    }
                }
                options = add_menu ? new String[]{getContext().getString(R.string.common_delete), getContext().getString(R.string.common_accuse), getContext().getString(R.string.profile_friend_menu_add_blacklist)} : new String[]{getContext().getString(R.string.common_delete), getContext().getString(R.string.common_accuse), getContext().getString(R.string.profile_friend_menu_remove_blacklist)};
            } else {
                options = new String[]{getContext().getString(R.string.common_delete)};
            }

        } else {
            options = new String[]{getContext().getString(R.string.common_accuse)};
        }
        final String[] finalOptions = options;
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is matched by label text, so option order can change but the labels
                // must stay distinct.
                if (finalOptions[which].equals(getContext().getString(R.string.common_delete))) {
                    MomentApi.deleteComment(item, new CompletionCallback<MomentInfo>() {
                        @Override
                        public void onCompleted(ApiResult2<MomentInfo> rh) {
                            if (rh.isSuccess()) {
                                // On success the comment leaves the loaded page and newComments,
                                // the total is decremented, and the shared list item is updated.
                                MomentListBase comments = moment.getComments();
                                comments.getMoments().remove(item);
                                comments.setUserId(comments.getUserId() - 1);
                                if (newComments.contains(item)) {
                                    newComments.remove(item);
                                }
                                MomentTypeManager.updateListItem(moment);
                                // Toasts only while the fragment is visible, since the callback
                                // may arrive after the user has left.
                                if (isVisible()) {
                                    showToast(R.string.common_delete_success);
                                }
                            } else {
                                if (isVisible()) {
                                    showToast(R.string.common_delete_failed);
                                }
                            }
                        }
                    });
                }
                if (finalOptions[which].equals(getContext().getString(R.string.common_accuse))) {
                    MomentUtils.accuseMoment(item);
                }
                if (finalOptions[which].equals(getContext().getString(R.string.profile_friend_menu_add_blacklist))) {
                    BlacklistManager.addToBlacklist(getContext(), item.getUserId());
                }
                if (finalOptions[which].equals(getContext().getString(R.string.profile_friend_menu_remove_blacklist))) {
                    // Removal is sent only with a network connection; otherwise a toast explains
                    // why nothing happened.
                    if (NetworkHelper.isAvailable(getContext())) {
                        Friends.deleteBlackList(item.getUserId());
                    } else {
                        AppUtils.showToast(R.string.common_network_unavailable);
                    }
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Returning true consumes the long press so no click follows it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Scroll data is recorded before the bounds check, so a tap on a header also arms
        // scrollToReplyPosition.
        pendingScroll = true;
        final int[] itemLocation = new int[2];
        view.getLocationOnScreen(itemLocation);
        clickedItemBottom = itemLocation[1] + view.getHeight();
        int realPosition = position - ptrListView.getListView().getHeaderViewsCount();
        if (realPosition < 0 || realPosition >= this.adapter.getItems().size()) {
            return;
        }
        final MomentInfo item = (MomentInfo) this.adapter.getItems().get(realPosition);
        if (item == null) {
            return;
        }
        // Tapping one's own comment cancels any pending reply target.
        if (item.getUserId() == MasterManager.getMasterId()) {
            replying = false;
        } else {
            SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.moment_reply));
            // The friend name is preferred; otherwise the name from UserCardManager's card is used
            // right away.
            String friendName = FriendManager2.getFriendName(item.getUserId());
            if (!TextUtils.isEmpty(friendName)) {
                sb.append(ParseIOSEmoji.getContainFaceString(getContext(), friendName, ParseIOSEmoji.EmojiType.SMALL));
            } else {
                UserCard userCard = UserCardManager.requestCard(item.getUserId(), null);
                sb.append(ParseIOSEmoji.getContainFaceString(getContext(), userCard.getUserName(), ParseIOSEmoji.EmojiType.SMALL));
            }
            sb.append(":");
            replyListener.onReply(sb);
            replying = true;
            replyUserId = item.getUserId();
            // The comment's moment id goes into replyUserName and its user name into
            // replyNickname.
            replyUserName = item.getMomentId();
            replyNickname = item.getUserName();
        }
    }

    public void sendComment(String content) {
        // Raises the state to 2 but never lowers it.
        if (detailsState < 2) {
            detailsState = 2;
        }
        // Comments are sent only when the moment state is 0; this early return leaves replying as
        // it was.
        if (moment.getState() != 0) {
            return;
        }
        final UserCard masterCard = UserCardManager.getMasterCard();
        MomentInfo newComment = new MomentInfo();
        newComment.setUserId(masterCard.getUserId());
        newComment.setUserName(masterCard.getUserName());
        newComment.setContent(content);
        // Local id and commit time are both current milliseconds times 1000, for example 1,000 ms
        // becomes 1,000,000.
        newComment.setMomentId(String.valueOf(System.currentTimeMillis() * 1000));
        newComment.setCommitTime(System.currentTimeMillis() * 1000);
        newComment.setRootMomentId(moment.getMomentId());
        newComment.setAuthorId(moment.getUserId());
        newComment.setAuthorName(moment.getUserName());
        LocationInfo locationInfo = newComment.getLocation();
        // The address is cleared first so a plain comment carries none; a reply stores the comment
        // id as name, the user id as type and the nickname as address.
        locationInfo.setAddress(null);
        if (replying) {
            locationInfo.setName(replyUserName);
            locationInfo.setType(replyUserId);
            locationInfo.setAddress(replyNickname);
        }
        MomentApi.sendComment(newComment, new CompletionCallback<MomentInfo>() {
            @Override
            public void onCompleted(ApiResult2<MomentInfo> rh) {
                int errorCode = (int) rh.getExtra();
                if (rh.isSuccess()) {
                    MomentListBase comments = moment.getComments();
                    // On success the total rises by one, the returned comment goes to the front of
                    // the child moments, and the shared list item is updated.
                    comments.setUserId(comments.getUserId() + 1);
                    moment.getChildMoments().add(0, rh.getData());
                    MomentTypeManager.updateListItem(moment);
                    // The new comment is shown here only when the list reports isFinish true;
                    // otherwise it only counts toward the total and the child list.
                    if ((rh.getData() != null) && (comments.isFinish())) {
                        if (isVisible()) {
                            // Only while visible is the comment appended locally and the list
                            // scrolled to its end.
                            newComments.add(rh.getData());
                            refreshAll();
                            ptrListView.getListView().smoothScrollToPosition(adapter.getCount() + 1);
                            ptrListView.getListView().setSelection(adapter.getCount() - 1);
                        }
                    }
                } else {
                    // -110 and -113 share one message; codes not listed fall through to a generic
                    // failure toast.
                    if (errorCode == -110) {
                        showToast(R.string.blanklist_tip_you_have_been_joined);
                    } else if (errorCode == -8) {
                        showToast(R.string.moment_operation_delete_moment_failure_tip);
                    } else if (errorCode == -111) {
                        showToast(R.string.moment_operation_send_moment_failure_repeat_tip);
                    } else if (errorCode == -113) {
                        showToast(R.string.blanklist_tip_you_have_been_joined);
                    } else if (errorCode == -115) {
                        showToast(R.string.moment_operation_send_moment_failure_forbid_user);
                    } else if (errorCode == -119) {
                        showToast(R.string.moment_operation_send_moment_failure_too_quick_tip);
                    } else {
                        AppUtils.showToast(R.string.moment_comment_failure_tip);
                    }
                }
            }
        });
        // Cleared as soon as the request is issued, without waiting for its result.
        replying = false;
    }

    @Override
    public void onDestroy() {
        // Saves only after onCreate has run, passing 1 for opened or 2 for commented.
        if (detailsState > 0) {
            FriendRecordHelper.saveMomentFriendMessage(moment, detailsState);
        }
        super.onDestroy();
    }

    /**
     * keyboardTop is a screen y, like clickedItemBottom: for example a row bottom at 1500 and a
     * keyboard top at 1100 scrolls 400 px over 300 ms after a 50 ms delay.
     */
    public void scrollToReplyPosition(final int keyboardTop) {
        if (pendingScroll) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrListView.getListView().smoothScrollBy(clickedItemBottom - keyboardTop, 300);
                }
            }, 50);
        }
        // Cleared whether or not a scroll was posted, so a later keyboard change without a new tap
        // does nothing.
        pendingScroll = false;
    }

    /**
     * Called when a 40030035 message names this moment's author.
     */
    protected abstract void onMomentChanged();

    @Override
    public void onLoadMore(LoadMoreDelegate loadMore) {
        // The list's load-more event is the only path that fetches further comment pages.
        loadMoreComments();
    }

    /**
     * Called for every 40200025 message before the reward merge and redraw.
     */
    protected abstract void prepareUpdate();
}
