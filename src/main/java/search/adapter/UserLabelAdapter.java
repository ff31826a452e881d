/*
 * Lists user profile labels and, on tap, turns the chosen label into search parameters and opens
 * the search results screen. Label and category tags are held as strings and parsed to numbers
 * only at click time.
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

import profile.label2.LabelInfo;
import search.SearchResultListUI;
import search.model.SearchParams;

public class UserLabelAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {
    public UserLabelAdapter(Context context) {
        super(context, new ArrayList<LabelInfo>());
    }
    public View getLabelView(LabelInfo labelInfo, int position, View convertView, ViewGroup parent) {
        LabelHolder holder;
        // Views are inflated once, and their holder is kept in the tag for reuse.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_search_label, null);
            holder = new LabelHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LabelHolder) convertView.getTag();
        }
        bindLabel(labelInfo, holder);
        return convertView;
    }
    private void bindLabel(LabelInfo labelInfo, LabelHolder holder) {
        // A null item sets no text, leaving a recycled row's previous label.
        if (labelInfo != null) {
            String labelName = labelInfo.getLabelName();
            holder.label.setText(labelName);
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LabelInfo labelInfo = (LabelInfo) getItem(position);
        if (labelInfo == null) {
            AppLogger.d("UserLabelAdapter onItemClick labelInfo is null");
            return;
        }
        int labelId = 0;
        int labelType = 0;
        // both values stay 0 unless both tags parse
        try {
            // Example: label tag "12" with category tag "x" fails on the second parse, so the
            // search still opens, with id 0 and type 0.
            int parsedLabelId = Integer.parseInt(labelInfo.getLabelTag());
            labelType = Integer.parseInt(labelInfo.getCategoryTag());
            labelId = parsedLabelId;
        } catch (NumberFormatException e) {
            AppLogger.d("UserLabelAdapter onItemClick label id error");
        }
        // The search uses type 4 with the label's name and background color; the parsed category
        // number travels in the page index field.
        SearchParams searchParams = new SearchParams(4, labelId, labelInfo.getLabelName(), labelInfo.getBgColor());
        searchParams.setPageIndex(labelType);
        SearchResultListUI.start(getContext(), searchParams);
    }
    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getLabelView((LabelInfo) item, position, convertView, parent);
    }
}
