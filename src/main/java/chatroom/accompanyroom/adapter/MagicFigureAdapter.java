/*
 * Shows magic-finger items in equal-width cells that together fill the display width. The cell
 * width is display width divided by item count, worked out once in the constructor. Each bound row
 * gets the shared layout params, the formatted price, the name and the image.
 */
package chatroom.accompanyroom.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import chatroom.accompanyroom.model.MagicFingerItem;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MagicFigureAdapter extends BaseQuickAdapter<MagicFingerItem, BaseViewHolder> {

    private int itemWidth;
    private LinearLayout.LayoutParams itemLayoutParams;

    public MagicFigureAdapter(Context context, List<MagicFingerItem> list) {
        super(R.layout.item_mozhi_recycler, list);
        // fillItemView reads mContext to load the price format string.
        mContext = context;
        // The list must not be empty, since zero items divides by zero. Width is fixed here, so
        // later changes to the list do not resize cells. For example, a 1080 px display and 4
        // items gives 270 px.
        itemWidth = ViewHelper.getDefaultDisplayWidth(mContext)/list.size();
        itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams
                .WRAP_CONTENT);
    }

    @Override
    protected void convert(BaseViewHolder helper, MagicFingerItem item) {
        fillItemView(helper, item);
    }

    protected void fillItemView(BaseViewHolder helper, MagicFingerItem figureItem) {
        String msg = String.format(mContext.getString(R.string.chat_room_magic_gift_coin), figureItem.getPrice());
        // The same LayoutParams instance is set on every item view.
        helper.getConvertView().setLayoutParams(itemLayoutParams);
        helper
                .setText(R.id.item_mozhi_coin, msg)
                .setText(R.id.item_mozhi_name, figureItem.getName())
                .setImageResource(R.id.item_mozhi_img, figureItem.getImageRes());
    }
}
