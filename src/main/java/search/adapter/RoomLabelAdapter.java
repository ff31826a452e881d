/*
 * Shows ranked topic labels, each unwrapped from a RankItem, and on tap opens the search results
 * screen for that topic. Rows reuse the shared label layout and holder.
 */
package search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.debug.AppLogger;

import common.model2.Label;
import common.ui.BaseListAdapter;

import home.rank.RankItem;

import java.util.ArrayList;

import search.SearchResultListUI;
import search.model.SearchParams;

public class RoomLabelAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {
    public RoomLabelAdapter(Context context) {
        super(context, new ArrayList<RankItem>());
    }
    public View getTopicView(RankItem rankItem, int position, View convertView, ViewGroup parent) {
        LabelHolder holder;
        // Views are inflated once, and their holder is kept in the tag for reuse.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.item_search_label, null);
            holder = new LabelHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LabelHolder) convertView.getTag();
        }
        // The label inside the RankItem may be null; bindTopic then leaves the row's text as it
        // was.
        bindTopic(rankItem.getItem(), holder);
        return convertView;
    }
    private void bindTopic(Label topicLabel, LabelHolder holder) {
        if (topicLabel != null) {
            holder.label.setText(topicLabel.getName());
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RankItem rankItem = (RankItem) getItem(position);
        Label topicLabel = rankItem.getItem();
        // A RankItem without a label is logged and the tap ignored.
        if (topicLabel == null) {
            AppLogger.d("RoomLabelAdapter onItemClick topicLabel is null");
            return;
        }
        // The search parameters carry type 5 together with the label's id, name and level, in the
        // constructor's argument order.
        SearchParams searchParams = new SearchParams(5, topicLabel.getId(), topicLabel.getName(), topicLabel.getLevel());
        SearchResultListUI.start(getContext(), searchParams);
    }
    @Override
    public View getView(Object item, int position, View convertView, ViewGroup parent) {
        return getTopicView((RankItem) item, position, convertView, parent);
    }
}
