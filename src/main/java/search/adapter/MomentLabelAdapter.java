/*
 * Lists SearchParams entries as plain text labels and, on tap, records the chosen label and opens
 * the moment-by-type search screen.
 */
package search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;

import common.ui.BaseListAdapter;

import java.util.ArrayList;

import search.SearchMomentByTypeUI;
import search.loader.SearchHelper;
import search.model.SearchParams;

public class MomentLabelAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {
    public MomentLabelAdapter(Context context) {
        super(context, new ArrayList<SearchParams>());
    }
    public View getLabelView(SearchParams searchInfo, int position, View convertView, ViewGroup parent) {
        LabelHolder holder;
        // Views are inflated once, and their holder is kept in the tag for reuse.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_search_label, null);
            holder = new LabelHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LabelHolder) convertView.getTag();
        }
        bindLabel(searchInfo, holder);
        return convertView;
    }
    private void bindLabel(SearchParams searchInfo, LabelHolder holder) {
        // A null item sets no text, so a recycled row keeps whatever label it last showed.
        if (searchInfo != null) {
            String labelName = searchInfo.getLabel();
            holder.label.setText(labelName);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchParams searchInfo = (SearchParams) getItem(position);
        // A null item only logs and ends the tap.
        if (searchInfo == null) {
            AppLogger.d("UserLabelAdapter onItemClick searchInfo is null");
            return;
        }
        // The tap is saved as a search record with type 3 and the label text before the screen
        // starts with the item's getPageSize value.
        SearchHelper.saveRecord(3, searchInfo.getLabel());
        SearchMomentByTypeUI.start(getContext(), searchInfo.getPageSize());
    }
    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getLabelView((SearchParams) item, position, convertView, parent);
    }
}
