/*
 * Fills the in-game member rows of a quick adapter from VipGoldInfo records. convert delegates to
 * bindMember, which sets up the seat view and then shows one of two status icons or hides the
 * icon. It then handles the member's expression: a positive index loads an animation by id and
 * playExpression shows it, while zero clears the image.
 */
package valbevo.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;

import chatroom.expression.model.ExpressionItem;

import cn.jiubanapp.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import valbevo.controller.ValbeVoManager;
import valbevo.model.VipGoldInfo;
import valbevo.widget.GameSeatView;

import java.util.List;

public class GameMemberAdatper extends BaseQuickAdapter<VipGoldInfo,BaseViewHolder> {

    /**
     * Handler whose pending callbacks bindMember cancels when a member's expression index is zero.
     */
    private Handler handler = new Handler();

    public GameMemberAdatper(List<VipGoldInfo> data) {
        super(R.layout.item_draw_guess_game_member, data);
    }

    protected void bindMember(BaseViewHolder helper, VipGoldInfo memberInfo){
        if(memberInfo != null){
            ValbeVoManager.logDebug(memberInfo.toString());
            GameSeatView seatView = (GameSeatView) helper.getView(R.id.draw_guess_game_seat);
            seatView.setSeatInfo(memberInfo);
            seatView.loadAvatar(memberInfo.getMemberId());
            seatView.updateUserName(memberInfo.getMemberId(), memberInfo.getMemberName());
            seatView.initViews();
            // Finished is tested before answering, so a member flagged as both gets the run-away
            // icon. The else branch hides the icon so a recycled row does not keep a previous
            // member's state.
            if(memberInfo.isFinished()){
                helper.setImageResource(R.id.draw_guess_online_state, R.drawable.icon_draw_guess_run_away);
                helper.setVisible(R.id.draw_guess_online_state, true);
            }
            else if(memberInfo.isAnswering()){
                helper.setImageResource(R.id.draw_guess_online_state, R.drawable.icon_draw_guess_off_line);
                helper.setVisible(R.id.draw_guess_online_state, true);
            }
            else {
                helper.setVisible(R.id.draw_guess_online_state, false);
            }
            ImageView expressionImage = (ImageView) helper.getView(R.id.draw_guess_expression);
            // A negative index matches neither branch, so whatever image the row already shows is
            // left untouched.
            if(memberInfo.getIndex() > 0) {
                ValbeVoManager.getExpressionLoader().loadAnimationById(memberInfo.getIndex(), expressionAnimationDrawable -> playExpression(memberInfo, expressionImage, expressionAnimationDrawable));
            }
            else if(memberInfo.getIndex() == 0) {
                handler.removeCallbacks((Runnable) expressionImage.getTag());
                expressionImage.setImageDrawable(null);
            }

        }
    }

    private static void playExpression(VipGoldInfo memberInfo, ImageView expresssionImage, AnimationDrawable expressionAnimationDrawable){
        ExpressionItem expressionItem = ValbeVoManager.getExpressionRepository().getItemsById().get(memberInfo.getIndex());
        // The animation is shown only when the repository has an item for the member's index;
        // otherwise the image view keeps its current drawable.
        if(expressionItem != null){
            expresssionImage.setImageDrawable(expressionAnimationDrawable);
            expressionAnimationDrawable.run();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, VipGoldInfo item) {
        bindMember(helper,item);
    }
}
