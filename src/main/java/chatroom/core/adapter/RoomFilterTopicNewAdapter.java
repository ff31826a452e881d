/*
 * Shows filter topics as rounded text chips. Each RankItem wraps a Label whose name is shown and
 * whose selected flag sets both the chip's activated state and its gradient background. A selected
 * chip with label id 10000 gets a fixed three-colour gradient, and other selected chips pass the
 * label's level as both gradient stops. Unselected chips get -1 twice, which as an ARGB int is
 * opaque white.
 */
package chatroom.core.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ShapeDrawableUtils;

import common.model2.Label;
import common.ui.BaseListAdapter;

import home.rank.RankItem;

import java.util.ArrayList;

public class RoomFilterTopicNewAdapter extends BaseListAdapter<RankItem> {
    /**
     * The same radius value goes to every chip background drawable.
     */
    int radius=360;
    public RoomFilterTopicNewAdapter(Context context) {
        super(context, new ArrayList<>());
        ViewHelper.dp2px(context,radius);
    }

    @Override
    public View getView(RankItem item, int position, View convertView, ViewGroup parent) {
        return bindView(item, position, convertView, parent);
    }


    public View bindView(RankItem  item, int position, View convertView, ViewGroup parent) {
        View convertViewActual = convertView;
        TopicItemHolder holder;

        if (convertViewActual == null) {
            // Inflated with the parent's context but not attached, since the list attaches the
            // returned view itself.
            convertViewActual = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filte_room, parent, false);
            holder = new TopicItemHolder(convertViewActual) ;
            convertViewActual.setTag(holder);
        } else {
            holder = (TopicItemHolder) convertViewActual.getTag();
        }

           bindTopic(item,holder);

        return convertViewActual;
    }





    private void bindTopic(RankItem item, TopicItemHolder holder ) {

        // A null item or a null label leaves the recycled view's text and background unchanged.
        if(item!=null){
            Label ins= item.getItem();
            if(ins!=null){
                boolean isSelected = item.isSelected();
                holder.textView.setActivated(isSelected);
                holder.textView.setText(ins.getName());
                if (isSelected) {
                    if (ins.getId() == 10000) {
                       setBg(holder.textView, -5336844, -3305534, -1798762);
                    } else {

                        setBg(holder.textView, ins.getLevel(), ins.getLevel());

                    }
                } else {
                    setBg(holder.textView, -1, -1);

                }
            }
        }

    }

    private void setBg(View view,int ...colors) {
        // Builds a left-to-right gradient from the given colours with the shared radius, so two
        // equal colours give a solid fill.
        view.setBackground(ShapeDrawableUtils.getRoundGradualchangeDrawable(GradientDrawable.Orientation.LEFT_RIGHT,colors,radius));
    }

    public static class TopicItemHolder {
        View rootView;
        TextView textView;
        View arrowView;
        public TopicItemHolder(View view) {
            rootView = view;
            textView = (TextView) view.findViewById(R.id.tv);
            arrowView = view.findViewById(R.id.arrow);
        }
    }
}
