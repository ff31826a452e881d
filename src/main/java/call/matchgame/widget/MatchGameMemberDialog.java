/*
 * Dialog card for one match-game member, showing a blurred background, an avatar, a name and six
 * action buttons. initPreView inflates the layout, routes every button to this listener and builds
 * the background image options. setMember stores the member and fills the views from a card image
 * path chosen by the current round status and the member's role id. Each click runs one action for
 * that member and then always dismisses the dialog. setMember must be called before any button is
 * clicked, because onClick reads member directly.
 */
package call.matchgame.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import api.cpp.request.MaskedBallRequest;

import call.matchgame.controller.MatchGameDataCache;
import call.matchgame.controller.MatchGameManager;
import call.matchgame.model.MatchGameMember;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.TorvedorDialogBase;

import common.image3.ImageDisplay;
import common.model.TaskParams;
import common.ui.ReportUI;
import common.util.UserCardManager;

import friend.manager.FriendManager2;

import java.io.File;

public class MatchGameMemberDialog extends TorvedorDialogBase implements View.OnClickListener {
    private RecyclingImageView backgroundView;
    private RecyclingImageView avatarView;
    private TextView nameView;

    private MatchGameMember member;
    private ImageOptions imageOptions;

    public MatchGameMemberDialog(Context context) {
        super(context);
    }

    @Override
    protected void initPreView() {
        setContentView(R.layout.match_game_user_card);
        backgroundView = (RecyclingImageView) findViewById(R.id.background);
        avatarView = (RecyclingImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);

        findViewById(R.id.gift).setOnClickListener(this);
        findViewById(R.id.elope).setOnClickListener(this);
        findViewById(R.id.kick_out).setOnClickListener(this);
        findViewById(R.id.report).setOnClickListener(this);
        findViewById(R.id.add_friend).setOnClickListener(this);
        findViewById(R.id.love).setOnClickListener(this);

        // These options are used only for the background: a default image while loading or on
        // failure, blur radius 10, and 8 dp rounding on two corners with none on the other two.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.isBlur(true);
        builder.blurRadius(10);
        float radius = ViewHelper.dp2px(getContext(), 8);
        builder.setRoundedRadius(radius, radius, 0, 0);
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        imageOptions = builder.build();
    }

    @Override
    protected void initData() {
    }

    public void setMember(MatchGameMember member) {
        this.member = member;
        refresh();
    }

    private void refresh() {
        // With a null member the views keep whatever they showed before.
        if (member == null)
            return;

        // The same card path feeds both the avatar bitmap and the blurred background, so both show
        // the same image.
        String textCardPath = MatchGameDataCache.getTextValue(MatchGameManager.getRoundStatus(), member.getRoleId());

        // 加载头像，失败时按性别显示默认头像
        Bitmap bitmap = MatchGameManager.loadBitmapFile(textCardPath);
        // If the bitmap cannot be loaded, a placeholder is chosen by gender: gender type 1 gives
        // the male image and any other value the female one.
        if (bitmap != null) avatarView.setImageBitmap(bitmap);
        else
            avatarView.setImageResource(UserCardManager.requestCard(member.getUserId(), null).getGenderType() == 1 ? R.drawable.match_game_male_avatar_loading : R.drawable.match_game_female_avatar_loading);
        Uri uri = Uri.fromFile(new File(textCardPath));
        ImageDisplay.display(null, backgroundView, uri, imageOptions);

        String cardName = MatchGameDataCache.getLocalizedTextById(MatchGameManager.getRoundStatus(), member.getRoleId());
        // A missing localized name is shown as empty text.
        nameView.setText(cardName == null ? "" : cardName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift:
                // Posts the member through MessageProxy to whichever handler listens for this
                // message id.
                MessageProxy.sendMessage(40250046, member);
                break;
            case R.id.elope:// 私奔
                MatchGameManager.requestPartner(member.getUserId());
                break;
            case R.id.kick_out:// 踢除
                long startTime = MatchGameManager.getCallStartTime();
                // Kicking is allowed only when more than 10 whole seconds have passed since the
                // call started. Integer division means 10.9 s counts as 10 and is refused, while
                // 11 s is allowed.
                if ((System.currentTimeMillis() - startTime) / 1000 > 10L) {
                    MatchGameManager.activateUser(member.getUserId());
                } else {
                    AppUtils.showToast(R.string.random_match_cannot_dislike_tips);
                }
                break;
            case R.id.report:
                // The match step and the user id are carried in the timestamp and pageSize fields
                // of the task params.
                ReportUI.start(getContext(), new TaskParams(1)
                        .setTimestamp(MatchGameManager.getMatchStep())
                        .setPageSize(member.getUserId()));
                break;
            case R.id.add_friend:
                // For someone who is already a friend, a toast is shown instead of the add dialog.
                if (!FriendManager2.isNormalFriend(member.getUserId())) {
                    FriendManager2.showAddFriendDialog(getContext(), member.getUserId(), 13, false);
                } else
                    AppUtils.showToast(R.string.match_game_you_are_friend);
                break;
            case R.id.love:// 暗恋
                MaskedBallRequest.maskedBallUnrequitedLove(member.getUserId());
                break;
        }
        // Dismissal happens after every click, including a refused kick or the already-friend
        // toast.
        dismiss();
    }
}
