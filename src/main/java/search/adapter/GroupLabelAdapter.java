/*
 * Adapter that shows group categories as tappable labels and starts a search for the tapped one.
 * Rows reuse a LabelHolder kept in the view tag, and bindLabel writes the category name into it.
 * onItemClick turns the category into search type 6 params and opens SearchResultListUI.
 */
package search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;

import common.model2.GroupCategory;
import common.ui.BaseListAdapter;

import java.util.ArrayList;

import search.SearchResultListUI;
import search.model.SearchParams;

public class GroupLabelAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {

    public GroupLabelAdapter(Context context) {
        super(context, new ArrayList<GroupCategory>());
    }

    @Override
    public View getView(Object data, int position, View convertView, ViewGroup parent) {
        return bindView((GroupCategory) data, position, convertView, parent);
    }

    public View bindView(GroupCategory groupCategory, int position, View convertView, ViewGroup parent) {
        LabelHolder holder;
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_search_label, null);
            holder = new LabelHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LabelHolder) convertView.getTag();
        }
        bindLabel(groupCategory, holder);
        return convertView;
    }

    private void bindLabel(GroupCategory groupCategory, LabelHolder holder) {
        // A null category skips the update, so a recycled row keeps the text it already had.
        if (groupCategory != null) {
            holder.label.setText(groupCategory.getName());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses this adapter's own getItem, so the position is taken as an index into this
        // adapter's list, with no header offset.
        GroupCategory category = (GroupCategory) getItem(position);
        if (category == null) {
            AppLogger.d("GroupLabelAdapter onItemClick groupCategory is null");
            return;
        }
        // A non-numeric id, or a null one, makes parseInt throw NumberFormatException; that is
        // logged and labelId stays 0, so the search still opens. For example, "12" gives 12 while
        // "ab" gives 0.
        int labelId = 0;
        try {
            labelId = Integer.parseInt(category.getId());
        } catch (NumberFormatException e) {
            AppLogger.d("UserLabelAdapter onItemClick label id error");
        }
        // Search type 6 carries the label id, name and colour, as the user labels do.
        SearchParams info = new SearchParams(6, labelId, category.getName(), category.getColor());
        SearchResultListUI.start(getContext(), info);
    }

}
