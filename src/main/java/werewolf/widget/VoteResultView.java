/*
 * Builds one vote-result entry: an item for the voted-for player, an arrow, and the players who
 * voted for them laid out in rows of four. All the work happens during construction. The
 * constructor stores its inputs and looks up the target's seat in seatInfo, then initLayout
 * inflates the frame, adds the target item and fills the voter rows. Both the target and each
 * voter go through createVoteItem, which also reads the current game from WerewolfManager to
 * decide whether a police badge is shown.
 */
package werewolf.widget;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.List;

import common.image.AvatarOrnamentHelper;
import message.data.WerewolfVoteData;
import werewolf.event.WerewolfManager;
import werewolf.game.WerewolfGame;
import werewolf.role.Role;

public class VoteResultView extends FrameLayout {
    private Context context;
    private LayoutInflater inflater;
    private ImageOptions imageOptions;
    private List<Integer> voters;
    private int targetSeat;
    /**
     * Seat of targetId taken from seatInfo; it stays 0 when seatInfo is null, and together with a
     * targetId of 0 it selects the abandon look.
     */
    private int targetId;
    private WerewolfVoteData seatInfo;

    public VoteResultView(Context context, ImageOptions imageOptions, List<Integer> voters, int targetId, WerewolfVoteData seatInfo) {
        super(context);
        this.context = context;
        this.imageOptions = imageOptions;
        this.voters = voters;
        this.targetId = targetId;
        this.seatInfo = seatInfo;
        // Without seat data the target seat keeps its default of 0, so the target item shows seat
        // 0 unless targetId is also 0.
        if(seatInfo!=null){
            this.targetSeat = seatInfo.getRole(targetId);
        }
        initLayout();
    }

    private void initLayout() {
        inflater = LayoutInflater.from(context);
        // Attaching to this view is what lets the later findViewById calls find the inflated
        // children, so this inflation must come before updateVotedMember and showVoteResult.
        inflater.inflate(R.layout.item_werewolf_voted_member, VoteResultView.this, true);
        updateVotedMember();
        showVoteResult();
    }

    private FrameLayout createVoteItem(int userId, int seat) {
        // The item is inflated without a parent, so it has no usable layout params until the next
        // lines give it LinearLayout params of the fixed item size; showVoteResult later casts
        // these params back to LinearLayout.LayoutParams to add margins.
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.item_werewolf_vote, null);
        int size = (int) context.getResources().getDimension(R.dimen.wolf_vote_item_size);
        view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        RecyclingImageView avatarImg = view.findViewById(R.id.img_item_wolf_vote_result);
        if(userId==0&&seat==0) {
            //放弃,显示固定
            avatarImg.setImageResource(R.drawable.wolf_result_abandon);
            view.findViewById(R.id.text_item_wolf_vote_result).setVisibility(GONE);
        }else{
            AvatarOrnamentHelper.loadAvatar(userId,avatarImg,imageOptions);
            TextView seatText=view.findViewById(R.id.text_item_wolf_vote_result);
            // Concatenating with an empty string passes a String; passing the int directly would
            // make setText treat it as a resource id.
            seatText.setText(""+seat);
            WerewolfGame game = WerewolfManager.getGame();
            if (game != null) {
                Role role = game.getPlayer(userId);
                // The badge appears only for a candidate when seatInfo reports a seat count of 0;
                // if there is no current game, the badge keeps whatever visibility the layout
                // gives it.
                if (role != null && role.isCandidate()&&seatInfo.getSeatCount()==0) {
                    view.findViewById(R.id.iv_police_badge).setVisibility(VISIBLE);
                }else{
                    view.findViewById(R.id.iv_police_badge).setVisibility(GONE);
                }
            }
        }
        return view;
    }

    private void updateVotedMember() {
        RelativeLayout voteMemberLayout = findViewById(R.id.layout_werewolf_member_voted);
        voteMemberLayout.addView(createVoteItem(targetId, targetSeat));

        ImageView arrow = findViewById(R.id.img_vote_member_arrow);
        // The arrow colour follows the same test as createVoteItem: purple for an abandoned vote
        // (id and seat both 0), red for a real target.
        arrow.setImageResource(targetId==0&&targetSeat==0?R.drawable.werewolf_ic_vote_arrow_purple:R.drawable.werewolf_ic_vote_arrow_red);
    }

    private void showVoteResult() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_vote_member);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        List<Integer> voterList = voters;
        // Keyed by seat, so voters come out in ascending seat order whatever order the list had;
        // for example voters in seats 5, 2 and 9 are drawn as 2, 5, 9. Two voters in the same seat
        // keep only the last one put.
        SparseIntArray users = new SparseIntArray();
        LinearLayout container = null;
        StringBuilder voterLog = new StringBuilder("vote result item : ");
        voterLog.append("targetId = ");
        voterLog.append(targetId);
        voterLog.append(" targetSeat = ");
        voterLog.append(targetSeat);
        voterLog.append(", ");
        for ( Integer memberId:voterList) {
            int seat = seatInfo.getRole(memberId);
            users.put(seat, memberId);
            voterLog.append(" seat = ");
            voterLog.append(seat);
            voterLog.append(" memberId = ");
            voterLog.append(memberId);
            voterLog.append(", ");
        }
        // Logs the target and every seat/member pair at error level, one line per view.
        AppLogger.e("showVoteResult", voterLog.toString());

        for (int i = 0; i < users.size(); i++) {
            int seat = users.keyAt(i);
            int uid = users.valueAt(i);
            // Each index that is a multiple of 4 opens a new horizontal row, so 6 voters fill a
            // row of indices 0 to 3 and a second row of 4 and 5. The row's first item gets only a
            // 6dp bottom margin, while the others also get a 6dp left gap. The row created at
            // index 0 is always in place before the else branch runs.
            if (i % 4 == 0) {
                container = new LinearLayout(context);
                container.setLayoutParams(params);
                container.setOrientation(LinearLayout.HORIZONTAL);
                FrameLayout item=createVoteItem(uid, seat);
                LinearLayout.LayoutParams param=(LinearLayout.LayoutParams)item.getLayoutParams();
                param.bottomMargin= ViewHelper.dp2px(context, 6);
                item.setLayoutParams(param);
                container.addView(item);
                layout.addView(container);
            } else {
                FrameLayout item=createVoteItem(uid, seat);
                LinearLayout.LayoutParams param=(LinearLayout.LayoutParams)item.getLayoutParams();
                param.leftMargin=param.bottomMargin= ViewHelper.dp2px(context,6);
                item.setLayoutParams(param);
                container.addView(item);
            }
        }
    }
}
