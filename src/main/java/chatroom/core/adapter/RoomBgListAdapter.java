/*
 * Lists background categories, each row holding a title, a divider and a nested grid of that
 * category's entries drawn by RoomBgGridListAdapter. fillItem first makes the title and divider
 * visible and builds a new grid adapter for the row. bindView then hides the title for type ids 0
 * and -1, and hides the divider only for type 0.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.model.RoomBgTypeInfo;

import cn.jiubanapp.android.R;

import common.ui.BaseListAdapter;
import common.widget.WrapHeightGridView;

/**
 * 房间背景信息列表适配器
 */
public class RoomBgListAdapter extends BaseListAdapter {

    /**
     * Holds only the grid adapter built for the most recently bound row, since each fillItem call
     * replaces it.
     */
    private RoomBgGridListAdapter gridAdapter;

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindView((RoomBgTypeInfo) item, position, convertView, parent);
    }

    public RoomBgListAdapter(Context context) {
        super(context);
    }

    public View bindView(final RoomBgTypeInfo item, int position, View convertView, ViewGroup parent) {
        View convertViewActual = convertView;
        BgListItemHolder holder;
        if (convertViewActual == null) {
            convertViewActual = getLayoutInflater().inflate(R.layout.item_room_bg_list, parent, false);
            holder = new BgListItemHolder();
            holder.titleView = (TextView) convertViewActual.findViewById(torvedor.base.R.id.title);
            holder.gridView = (WrapHeightGridView) convertViewActual.findViewById(R.id.bg_gridview);
            holder.lineView = (ImageView) convertViewActual.findViewById(R.id.list_line_img);
            convertViewActual.setTag(holder);
        } else {
            holder = (BgListItemHolder) convertViewActual.getTag();
        }
        // fillItem runs first so that its visibility defaults are in place before the type checks
        // override them. In the reverse order, the defaults would undo the overrides on every
        // bind.
        fillItem(holder, item);
        if (item.getTypeId() == 0) {
            holder.titleView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
        }
        if (item.getTypeId() == -1) {
            holder.titleView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.VISIBLE);
        }

        return convertViewActual;
    }

    private void fillItem(BgListItemHolder holder, RoomBgTypeInfo item) {
        holder.titleView.setVisibility(View.VISIBLE);
        holder.lineView.setVisibility(View.VISIBLE);
        holder.titleView.setText(item.getTypeName());
        // A new grid adapter is built on every bind, so a recycled row never keeps another
        // category's entries.
        gridAdapter = new RoomBgGridListAdapter(getContext());
        gridAdapter.setItems(item.getBgInfos());
        holder.gridView.setAdapter(gridAdapter);
    }

    private class BgListItemHolder {

        private TextView titleView;
        private WrapHeightGridView gridView;
        private ImageView lineView;
    }
}
