/*
 * Shows one user's rank detail: a header card, the reward totals, and the reward gifts in a grid.
 * The user id comes from the intent extra set by start. Pet ids take the pet image path and hide
 * the id and gender-age views; other ids load an avatar and request a user card, whose result is
 * posted to the UI thread. The reward data arrives through the registered message after
 * getUserGiftRankDetail is sent. Tapping the avatar opens either the pet prompt or the friend home
 * page for that id.
 */
package gift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import api.cpp.request.GiftRequest;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.model.Callback;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.Combo2;

import common.image.AvatarOrnamentHelper;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.ui.UserViewHelper;
import common.util.UserCardManager;

import friend.FriendHomeUI;
import friend.manager.FriendManager2;

import gift.adapter.GiftCommonAdapter;
import gift.manager.GiftCache;
import gift.model.GiftBucket;
import gift.model.GiftCount;

import java.util.Collections;
import java.util.List;

import pet.manager.PetInfoCache;
import pet.manager.PetResManager;
import pet.manager.PetUiHelper;

public class GiftRankDetailUI extends BaseActivity {

    private int[] messageIds = {40150008};

    private TextView usernameText;
    private TextView userIdText;
    private TextView genderAgeText;
    private TextView pointText;
    private TextView charmText;
    private GridView rewardGrid;

    private RecyclingImageView avatarView;

    private GiftCommonAdapter adapter;

    /**
     * Read from the extra_user_id extra; zero is treated as missing.
     */
    private int userId;

    private ImageOptions avatarOptions;

    @Override
    protected boolean handleMessage(Message msg) {
        if (msg.what == 40150008) {
            // An arg1 of zero carries a GiftBucket in obj; any other value only shows the
            // poor-network toast.
            if (msg.arg1 == 0) {
                showRankReward((GiftBucket) msg.obj);
            } else {
                showToast(R.string.common_network_poor);
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_gift_rank_detail);
    }

    @Override
    protected void onPreInitView() {
        userId = getIntent().getIntExtra("extra_user_id", 0);
        if (userId == 0) {
            showToast(R.string.profile_userid_exception_error);
            finish();
        }
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleText().setText(R.string.gift_rank_detail);

        usernameText = (TextView) $(R.id.gift_rank_detail_username);
        userIdText = (TextView) $(R.id.gift_rank_detail_userid);
        genderAgeText = (TextView) $(R.id.gift_rank_detail_gender_and_age);
        pointText = (TextView) $(R.id.gift_rank_detail_point);
        charmText = (TextView) $(R.id.gift_rank_detail_charm);
        rewardGrid = (GridView) $(R.id.gift_rank_detail_grid_view);
        avatarView = (RecyclingImageView) $(R.id.gift_rank_detail_avatar);

        adapter = new GiftCommonAdapter(this);
        // Counts are shown here, unlike the generator grid.
        adapter.setShowCount(true);
        rewardGrid.setAdapter(adapter);

        // Rounded avatar that shows the failed-avatar drawable both while loading and on failure;
        // built once and reused by both the pet and user avatar paths.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        avatarOptions = builder.build();

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pet ids open the pet prompt; any other id opens the friend home page with this
                // class's simple name.
                if (PetInfoCache.isPetId(userId)) {
                    PetUiHelper.showPetPrompt(getContext(), -1, userId, 1003);
                } else {
                    FriendHomeUI.start(getContext(), userId, 15, 2,
                            GiftRankDetailUI.class.getSimpleName());
                }
            }
        });
    }

    @Override
    protected void onInitData() {
        registerMessages(messageIds);

        if (PetInfoCache.isPetId(userId)) {
            userIdText.setVisibility(View.INVISIBLE);
            genderAgeText.setVisibility(View.INVISIBLE);
            PetResManager.showPetImage(userId, usernameText, avatarView, avatarOptions);
        } else {
            userIdText.setVisibility(View.VISIBLE);
            genderAgeText.setVisibility(View.VISIBLE);
            AvatarOrnamentHelper.loadAvatar(userId, avatarView, avatarOptions);
            UserCardManager.requestCard(userId, new Callback<UserCard>() {
                @Override
                public void onCallback(int seq, int result, final UserCard callbackData) {
                    // A -1 result or a null card is ignored; otherwise the view update is posted
                    // to the UI thread.
                    if (result != -1 && callbackData != null) {
                        Dispatcher.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUserCard(callbackData);
                            }
                        });
                    }
                }

                // On timeout, the name, id and gender-age views are left unfilled.
                @Override
                public void onTimeout(int seq) {

                }
            });
        }
        // Sent for pets and users alike, and the reply is handled in handleMessage.
        GiftRequest.getUserGiftRankDetail(userId);
    }

    public static void start(Context context, int userId) {
        Intent intent = new Intent(context, GiftRankDetailUI.class);
        intent.putExtra("extra_user_id", userId);
        context.startActivity(intent);
    }

    private void showUserCard(final UserCard userCard) {
        // The name is looked up by id through FriendManager2 rather than read from the card.
        usernameText.setText(FriendManager2.getUserName(userCard.getUserId()));
        UserViewHelper.setGenderAgeColor(genderAgeText, userCard.getGenderType(), userCard.getBirthday());
        userIdText.setText(getString(R.string.profile_torvedor_id_simple, userCard.getUserId()));
    }

    private void showRankReward(GiftBucket reward) {
        // The point text shows the bucket's total and the charm text shows its used value.
        pointText.setText(getString(R.string.gift_rank_reward_point, reward.getTotal()));
        charmText.setText(getString(R.string.gift_rank_reward_charm, reward.getUsed()));

        // filterByIds splits the counts into two lists, each sorted by descending rank, and the
        // first list is shown ahead of the second.
        Combo2<List<GiftCount>, List<GiftCount>> result = GiftCache.filterByIds(reward.getCounts());
        Collections.sort(result.getV1(), GiftCount.BY_RANK_DESC);
        Collections.sort(result.getV2(), GiftCount.BY_RANK_DESC);

        // Clears the old items first, so a repeated reply does not duplicate grid items.
        adapter.getItems().clear();
        adapter.getItems().addAll(result.getV1());
        adapter.getItems().addAll(result.getV2());
        adapter.notifyDataSetChanged();
    }

}
