/*
 * Shows the end-of-game result rows: convert passes each ValbeVoResultItem to bindResult, which
 * loads the player's avatar with options built once in the constructor and writes score and rank
 * text. It also marks the row selected when MasterManager.isMaster is true for the row's user id.
 */
package valbevo.adapter;

import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import common.image.AvatarOrnamentHelper;
import common.widget.OrnamentAvatarView;

import valbevo.model.ValbeVoResultItem;

import java.util.List;

public class ValbeVoResultAdapter extends BaseQuickAdapter<ValbeVoResultItem,BaseViewHolder> {

    /**
     * Shared by every row: fully rounded, with the same default avatar shown while loading and on
     * failure.
     */
    private final ImageOptions imageOptions;

    public ValbeVoResultAdapter(List<ValbeVoResultItem> data) {
        super(R.layout.item_draw_guess_game_result, data);
        ImageOptions.Builder builder=new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Full);
        builder.showImageOnLoading(R.drawable.default_avatar_failed);
        builder.showImageOnFail(R.drawable.default_avatar_failed);
        imageOptions=builder.build();

    }

    protected void bindResult(BaseViewHolder helper, ValbeVoResultItem item){
        if(item != null){
            AvatarOrnamentHelper.showOrnamentAvatar(item.getUserId(),0,(OrnamentAvatarView) helper.getView(R.id.draw_guess_game_result_avatar),imageOptions);
            TextView ranking = (TextView) helper.getView(R.id.draw_guess_game_result_ranking);
            TextView point = (TextView)helper.getView(R.id.draw_guess_game_result_point);
            TextView add = (TextView)helper.getView(R.id.draw_guess_game_result_add);
            point.setText(String.valueOf(item.getScore()));
            ranking.setText(AppUtils.getContext().getString(R.string.draw_guess_result_dialog_ranking, item.getRank()));
            // Selection is set in both branches because rows are recycled; a row reused for
            // another player would otherwise keep the highlight. The add view is only toggled
            // here, and its text is not set by this adapter.
            if(MasterManager.isMaster(item.getUserId())){
                ranking.setSelected(true);
                point.setSelected(true);
                add.setSelected(true);
            }
            else {
                ranking.setSelected(false);
                point.setSelected(false);
                add.setSelected(false);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, ValbeVoResultItem item) {
        bindResult(helper,item);
    }
}
