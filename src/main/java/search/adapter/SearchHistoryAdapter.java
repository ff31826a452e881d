/*
 * Lists search history keywords in a RecyclerView. Each bound row wires two click targets to
 * forward its entry to the HistoryListener, if one is set. The adapter owns its list and exposes
 * it through getItems, so callers fill or change it in place and then notify the adapter.
 */
package search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import search.model.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryViewHolder> {
    /**
     * Starts empty and is never replaced; getItems hands out this same list.
     */
    private List<SearchHistory> items = new ArrayList<>();
    private HistoryListener listener;

    static class HistoryViewHolder extends RecyclerView.ViewHolder {

        View root;
        TextView contentText;
        ImageView deleteButton;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.search_history_item_root);
            contentText = (TextView) itemView.findViewById(R.id.search_history_content);
            deleteButton = (ImageView) itemView.findViewById(R.id.search_history_delete);
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false);
        return new HistoryViewHolder(root);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        SearchHistory item = items.get(position);
        if (item != null) {
            holder.contentText.setText(item.getKeyword());
            holder.root.setOnClickListener(view -> onDeleteClicked(item, view));
            holder.deleteButton.setOnClickListener(view -> onItemClicked(item, view));
        }
    }

    /**
     * Each forwarding method does nothing when no listener has been set.
     */
    private void onDeleteClicked(SearchHistory item, View view) {
        if (listener != null) {
            listener.onHistoryDelete(item);
        }
    }

    private void onItemClicked(SearchHistory item, View view) {
        if (listener != null) {
            listener.onHistoryClick(item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list, not a copy; after editing it, a notify call is needed for the rows to
     * match.
     */
    public List<SearchHistory> getItems() {
        return items;
    }

    public void setListener(HistoryListener listener) {
        this.listener = listener;
    }

    /**
     * Each callback receives the SearchHistory entry of the row that was acted on.
     */
    public interface HistoryListener {
        void onHistoryClick(SearchHistory item);

        void onHistoryDelete(SearchHistory item);
    }


}
