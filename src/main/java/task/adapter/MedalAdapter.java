/*
 * Builds grid cells for TaskItem medals, each with an icon, optional progress connectors, an
 * optional selection checkbox and an optional target description. The constructor flags decide,
 * for the adapter's whole life, the icon size and which of these parts appear, while level decides
 * whether a medal gets its full image or only a thumbnail. Selection state comes from a separate
 * list set through setMedals, not from the list given to the constructor, which feeds
 * BaseListAdapter.
 */
package task.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.ui.BaseListAdapter;

import java.util.List;

import task.data.TaskItem;
import task.image.ImageUrlLoader;
import task.manager.TaskRelationHelper;

public class MedalAdapter extends BaseListAdapter {

    /**
     * Not rounded, with the medal placeholder shown while loading and on failure.
     */
    private ImageOptions iconOptions;
    private int level;
    private boolean showDescribe;
    private boolean showProgress;
    private boolean largeIcons;
    /**
     * Set only by setMedals, because the constructor's list goes to the superclass; containsMedal
     * reads it to decide which checkboxes are checked.
     */
    private List<TaskItem> medals;
    private boolean selectable;
    private boolean mediumIcons;

    public MedalAdapter(Context context, List<TaskItem> medals, int level, boolean showDescribe, boolean showProgress,
                        boolean largeIcons, boolean mediumIcons,boolean selectable) {
        super(context, medals);
        this.level = level;
        this.showDescribe = showDescribe;
        this.showProgress = showProgress;
        this.largeIcons = largeIcons;
        this.selectable = selectable;
        this.mediumIcons = mediumIcons;

        ImageOptions.Builder iconBuilder = new ImageOptions.Builder().isRounded(false)
                .showImageOnLoading(R.drawable.default_avatar_medal)
                .showImageOnFail(R.drawable.default_avatar_medal);
        iconOptions = iconBuilder.build();
    }

    @Override
    public View getView(Object arg0, int position, View convertView, ViewGroup parent) {
        return createMedalView((TaskItem) arg0, position, convertView, parent);
    }

    public View createMedalView(TaskItem medal, int position, View convertView, ViewGroup parent) {
        View view;
        final MedalViewHolder holder;
        // Icon sizing and child lookups happen only when a cell is first inflated, since the flags
        // never change; a recycled cell keeps them.
        if (convertView == null) {
            holder = new MedalViewHolder();
            view = getLayoutInflater().inflate(R.layout.item_user_medal_gridview, null);
            holder.iconView = (RecyclingImageView) view.findViewById(R.id.item_medal_icon);
            holder.progressLeft = (ImageView) view.findViewById(R.id.item_medal_progress_left);
            holder.progressRight = (ImageView) view.findViewById(R.id.item_medal_progress_right);
            holder.describeView = (TextView) view.findViewById(R.id.item_medal_describe);
            holder.checkBox = (CheckBox) view.findViewById(R.id.medal_icon_checkbox);
            // If largeIcons and mediumIcons are both set, the medium block runs second and its
            // 50dp size wins over 60dp.
            if (largeIcons) {
                holder.iconView.getLayoutParams().width = ViewHelper.dp2px(getContext(), 60);
                holder.iconView.getLayoutParams().height = ViewHelper.dp2px(getContext(), 60);
                holder.iconView.requestLayout();
            }
            if (mediumIcons) {
                holder.iconView.getLayoutParams().width = ViewHelper.dp2px(getContext(), 50);
                holder.iconView.getLayoutParams().height = ViewHelper.dp2px(getContext(), 50);
                holder.iconView.requestLayout();
            }
            view.setTag(holder);
        } else {
            holder = (MedalViewHolder) convertView.getTag();
            view = convertView;
        }
        // A null medal returns the cell untouched, so a recycled cell keeps its previous medal's
        // content.
        if (medal == null) {
            return view;
        }
        // Medals whose task id TaskRelationHelper finds among the ancestors for level load the
        // full image; all others load only the thumbnail. Both are keyed by the task id as a
        // string.
        if (TaskRelationHelper.hasTypeInAncestors(level, medal.getTaskId())) {
            ImageUrlLoader.loadImage(String.valueOf(medal.getTaskId()), holder.iconView, iconOptions);
        } else {
            ImageUrlLoader.loadThumbnail(String.valueOf(medal.getTaskId()), holder.iconView, iconOptions);
        }


        // 首尾两项隐藏外侧的进度连线
        if (showProgress) {
            // Both connectors are reset to visible first, so a recycled end cell does not stay
            // hidden. With 4 items, position 0 hides the left connector and position 3 hides the
            // right one; a single item hides both.
            holder.progressLeft.setVisibility(View.VISIBLE);
            holder.progressRight.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.progressLeft.setVisibility(View.GONE);
            }
            if (position == getCount() - 1) {
                holder.progressRight.setVisibility(View.GONE);
            }
        }

        if (selectable){
            // Checked when the list from setMedals has an entry with the same task id; with no
            // list set, the box is never checked.
            holder.checkBox.setChecked(containsMedal(medal));
            holder.checkBox.setVisibility(View.VISIBLE);
        }else {
            holder.checkBox.setVisibility(View.GONE);
        }


        if (showDescribe) {
            // A max count of zero hides the description even when showDescribe is set; otherwise,
            // the subtitle is used as the unit and the rank as the target value.
            if (medal.getMaxCount() != 0) {
                bindDuration(holder, medal.getSubtitle(), medal.getRank());
                holder.describeView.setVisibility(View.VISIBLE);
            } else {
                holder.describeView.setVisibility(View.GONE);
            }
        } else {
            holder.describeView.setVisibility(View.GONE);
        }
        return view;
    }

    public List<TaskItem> getMedals() {
        return medals;
    }

    /**
     * Changes only the field; cells already on screen keep their checkbox state until they are
     * bound again.
     */
    public void setMedals(List<TaskItem> medals) {
        this.medals = medals;
    }

    /**
     * A linear scan that compares task ids, so a different TaskItem object with the same id counts
     * as a match.
     */
    private boolean containsMedal(TaskItem medal) {
        if (getMedals() != null) {
            for (TaskItem item : getMedals()) {
                if (item.getTaskId() == medal.getTaskId()) {
                    return true;
                }
            }
        }
        return false;
    }

    // 按单位换算目标数值，秒数换算为分钟或小时
    private void bindDuration(MedalViewHolder holder, String unit, int targetCount) {
        // Switching on a null subtitle throws NullPointerException. Integer division truncates: a
        // target of 5400 shows 1 with the hour unit and 90 with the minute unit.
        switch (unit) {
            case "天":
                String durationDay = String.valueOf(targetCount);
                holder.describeView.setText(durationDay);
                holder.describeView.append(unit);
                break;
            case "小时":
                String durationHour = String.valueOf(targetCount / 3600);
                holder.describeView.setText(durationHour);
                holder.describeView.append(unit);
                break;
            case "分钟":
                String durationMin = String.valueOf(targetCount / 60);
                holder.describeView.setText(durationMin);
                holder.describeView.append(unit);
                break;
            case "秒":
                String durationSec = String.valueOf(targetCount);
                holder.describeView.setText(durationSec);
                holder.describeView.append(unit);
                break;
            default:
                String gainNumberStr = String.valueOf(targetCount);
                // Values of 10000 and above are shown in units of 万, truncated; for example, 25000
                // becomes 2万, followed by the unit.
                if (targetCount >= 10000) {
                    gainNumberStr = String.format("%s万", targetCount / 10000);
                }
                holder.describeView.setText(gainNumberStr);
                holder.describeView.append(unit);
                break;
        }
    }

    /**
     * Filled by createMedalView when a cell is inflated and stored in the cell's tag.
     */
    private static class MedalViewHolder {
        RecyclingImageView iconView;
        ImageView progressLeft;
        ImageView progressRight;
        TextView describeView;
        public CheckBox checkBox;
    }

}
