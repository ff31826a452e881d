/*
 * Shows mission reward entries as rows of name, start time and a "+coins" amount. getView casts
 * each item to InvitationEntry, and getItemView inflates a new row or reuses one through its
 * holder tag. bindMission then fills the three text views.
 */
package invitation.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.ui.BaseListAdapter;

import invitation.model.item.InvitationEntry;

public class MissionDetailAdapter extends BaseListAdapter {
    private Context context;

    public MissionDetailAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(Object o, int position, View convert_view, ViewGroup parent) {
        InvitationEntry mission = (InvitationEntry) o;
        return getItemView(mission, position, convert_view, parent);
    }

    public View getItemView(InvitationEntry entry, int position, View convert_view, ViewGroup parent) {
        MissionDetailViewHolder holder;
        // A new row stores its holder as the view tag, so recycled rows skip the findViewById
        // lookups.
        if (convert_view == null) {
            convert_view = View.inflate(context, R.layout.item_mission_detail, null);
            holder = new MissionDetailViewHolder();
            holder.nameView = (TextView) convert_view.findViewById(R.id.mission_name);
            holder.startTimeView = (TextView) convert_view.findViewById(R.id.mission_start_time);
            holder.goldView = (TextView) convert_view.findViewById(R.id.gold_value);
            convert_view.setTag(holder);
        } else {
            holder = (MissionDetailViewHolder) convert_view.getTag();
        }
        bindMission(holder, entry);
        return convert_view;
    }

    private void bindMission(MissionDetailViewHolder holder, InvitationEntry entry) {
        // With 50 coins the gold view reads "+50". Name and time text come from the entry's own
        // buildText and formatTime.
        holder.goldView.setText("+" + entry.getCoins());
        holder.startTimeView.setText(entry.formatTime());
        holder.nameView.setText(entry.buildText());
        // An entry whose createTime is exactly 0 gets the blue-green color 0xFF1F96B4; any other
        // value gets gray 0xFFAAAAAA.
        if (entry.getCreateTime() == 0) {
            holder.goldView.setTextColor(0xFF1F96B4);
        } else {
            holder.goldView.setTextColor(0xFFAAAAAA);
        }
    }

    class MissionDetailViewHolder {

        TextView nameView;
        TextView startTimeView;
        TextView goldView;

    }

}
