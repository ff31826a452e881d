/*
 * Shows graffiti colour swatches as dots and highlights the one whose seat id matches the value
 * stored by RoomUIManager.setAccompanyMode. Tapping a swatch sends its colour to the server,
 * stores its seat id and redraws the list, so the highlight moves to the tapped swatch.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.manager.RoomUIManager;
import chatroom.core.model.ScrawlColorModel;
import chatroom.core.widget.ScrawlDotsView;

import cn.jiubanapp.android.R;

import common.ui.BaseListAdapter;

import java.util.List;

public class ScrawlChooseColorAdapter extends BaseListAdapter {
    public ScrawlChooseColorAdapter(Context context) {
        super(context);
    }

    public ScrawlChooseColorAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return bindView((ScrawlColorModel) item, position, convertView, parent);
    }

    public View bindView(final ScrawlColorModel item, int position, View convertView, ViewGroup parent) {
        View convertViewActual = convertView;
        ColorItemHolder holder;
        if (convertViewActual == null) {
            convertViewActual = LayoutInflater.from(getContext()).inflate(R.layout.item_set_scrawl_color, parent, false);
            holder = new ColorItemHolder();
            holder.background = (ImageView) convertViewActual.findViewById(R.id.item_choose_color_bg);
            holder.dotsView = (ScrawlDotsView) convertViewActual.findViewById(R.id.item_choose_color_scrawl_dots_view);
            convertViewActual.setTag(holder);
        } else {
            holder = (ColorItemHolder) convertViewActual.getTag();
        }

        updateItem(holder, item);

        // notifyDataSetChanged rebinds every cell so that updateItem reads the newly stored seat
        // id. Without it, the old highlight would remain.
        convertViewActual.setOnClickListener(v -> {

            ChatRoomRequest.setGraffitiColour(item.getInitColor());
            RoomUIManager.setAccompanyMode(item.getSeatId());

            notifyDataSetChanged();
        });

        return convertViewActual;
    }

    private void updateItem(ColorItemHolder holder, ScrawlColorModel item) {
        int color = item.getInitColor();
        // Keeps only the low 24 bits and forces full opacity, so 0x80FF8000 becomes rgb(255, 128,
        // 0) with alpha 255.
        int colorActual = Color.rgb((0xff0000 & color) >> 16, (0x00ff00 & color) >> 8, 0x0000ff & color);
        holder.dotsView.setDotStyle(11, colorActual, true);
        if (item.getSeatId() == RoomUIManager.getAccompanyMode()) {
            holder.background.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the background's space in the layout whether or not
            // the swatch is selected.
            holder.background.setVisibility(View.INVISIBLE);
        }
    }

    private static class ColorItemHolder {
        ScrawlDotsView dotsView;
        ImageView background;
    }

}
