/*
 * Shows medals in groups, one list cell per group, and each cell holds a grid backed by its own
 * MedalAdapter. Each item is a List<TaskItem>. The first group is labelled as recently gained and
 * uses a fixed orange; every other group takes its name and color from MedalConfig, keyed by its
 * first medal's count. The adapter also listens for item clicks on every grid and opens a
 * MedalDetailDialog for the tapped medal.
 */
package task.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import common.config.MedalConfig;
import common.config.table.ConfigTableManager;
import common.ui.BaseListAdapter;
import common.widget.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

import task.data.TaskItem;
import task.manager.TaskRelationHelper;
import task.widget.MedalDetailDialog;

/**
 * 荣誉勋章分组显示列表
 */

public class MedalCategoryAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {

    private int medalLevel;

    public MedalCategoryAdapter(Context context, int medalLevel) {
        super(context, new ArrayList<>());
        this.medalLevel = medalLevel;
    }

    @Override
    public View getView(Object arg0, int position, View convertView, ViewGroup parent) {
        return createCategoryView((List<TaskItem>) arg0, position, convertView, parent);
    }

    public View createCategoryView(List<TaskItem> medals, int position, View convertView, ViewGroup parent) {
        View view;
        final CategoryViewHolder holder;
        if (convertView == null) {
            holder = new CategoryViewHolder();
            view = getLayoutInflater().inflate(R.layout.item_user_medal, null);
            holder.nameView = (TextView) view.findViewById(R.id.medal_name);
            holder.colorView = view.findViewById(R.id.medal_name_color);
            holder.gridView = (WrapHeightGridView) view.findViewById(R.id.medal_gridview);



            // Attached once per inflated cell; at click time it reads the tapped item from
            // whatever adapter the grid holds then.
            holder.gridView.setOnItemClickListener(this);
            view.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
            view = convertView;
        }
        // The empty view is found inside this cell and set again on every bind.
        holder.gridView.setEmptyView(view.findViewById(R.id.medal_empty_view));
        bindCategory(holder, position, medals);
        // A new MedalAdapter is built on every bind, with large icons and with no description,
        // progress connectors or checkboxes.
        MedalAdapter adapter = new MedalAdapter(getContext(), medals, medalLevel, false, false, true, false, false);
        holder.gridView.setAdapter(adapter);
        return view;
    }

    private void bindCategory(CategoryViewHolder holder, int position, List<TaskItem> medals) {
        // Position 0 always gets the recent-group label, and its medals are not consulted for it.
        // mutate() keeps the color change from reaching other views that share the same background
        // drawable.
        if (position == 0) {
            holder.nameView.setText("最近获得");
            ((GradientDrawable) holder.colorView.getBackground().mutate())
                    .setColor(getContext().getResources().getColor(R.color.chat_room_challenge_orange_light));
        } else {
            // 其余分组的名称和颜色取自勋章配置表
            int rankLevel = medals.get(0).getCount();
            // Groups after the first must be non-empty, because medals.get(0) throws on an empty
            // list. The first medal's count picks the config entry for both the name and the
            // color.
            String rankTagName = ConfigTableManager.getTable(MedalConfig.class).getMedal(rankLevel).getTagName();
            holder.nameView.setText(rankTagName);
            ((GradientDrawable) holder.colorView.getBackground().mutate())
                    .setColor(ConfigTableManager.getTable(MedalConfig.class).getMedal(rankLevel).getColor());
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the grid's own adapter, so position counts within that group only.
        TaskItem item = (TaskItem) parent.getAdapter().getItem(position);
        if (item == null) {
            return;
        }
        // A non-zero progress is taken as the id of a related node. When TaskRelationHelper has a
        // record of it for medalLevel, the dialog shows that node instead of the tapped medal;
        // otherwise, and whenever progress is zero, the tapped medal is shown.
        if (item.getProgress() != 0) {
            if (TaskRelationHelper.hasRecordOfType(medalLevel, item.getProgress())) {
                TaskItem item2 = TaskRelationHelper.findNodeById(item.getProgress());
                new MedalDetailDialog(getContext(), medalLevel, item2, false).show();
            } else {
                new MedalDetailDialog(getContext(), medalLevel, item, false).show();
            }
        } else {
            new MedalDetailDialog(getContext(), medalLevel, item, false).show();
        }
    }

    private static class CategoryViewHolder {
        TextView nameView;
        View colorView;
        WrapHeightGridView gridView;
    }

}
