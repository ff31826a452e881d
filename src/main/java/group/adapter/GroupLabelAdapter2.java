/*
 * Shows group categories as a list and marks one as selected: each row is built anew by
 * GroupCategoryHelper and flagged when its category equals the stored selection. setSelected only
 * stores the value, so a change appears once rows are rebuilt.
 */
package group.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import common.ui.BaseListAdapter;
import common.model2.GroupCategory;
import group.chat.GroupCategoryHelper;

import java.util.List;

public class GroupLabelAdapter2 extends BaseListAdapter<GroupCategory> {
    private GroupCategory selected;

    public GroupLabelAdapter2(Context context, List<GroupCategory> entities) {
        super(context, entities);
    }

    @Override
    public View getView(GroupCategory entity, int position, View convertView, ViewGroup parent) {
        return GroupCategoryHelper.createCategoryView(getLayoutInflater(), entity, entity.equals(selected));
    }

    public void setSelected(GroupCategory selected) {
        this.selected = selected;
    }

    public GroupCategory getSelected() {
        return selected;
    }
}
