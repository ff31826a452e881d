/*
 * Shows recommended user labels in a grid on the search screen; the constructor makes the adapter
 * both the grid's data source and its click handler, and refreshLabels fills it.
 */
package search.presenter;

import android.widget.GridView;

import cn.jiubanapp.android.R;

import common.ui.Presenter;

import profile.helper.LabelManager;

import search.SearchUserFragment;
import search.adapter.UserLabelAdapter;

public class SearchUserPresenter extends Presenter<SearchUserFragment> {
    private UserLabelAdapter labelAdapter;
    private GridView labelGrid;

    public SearchUserPresenter(SearchUserFragment fragment) {
        super(fragment);

        labelGrid = findView(R.id.search_label_content);
        labelAdapter = new UserLabelAdapter(getContext());
        labelGrid.setAdapter(labelAdapter);
        labelGrid.setOnItemClickListener(labelAdapter);
    }

    /**
     * Loads all labels before reading the recommended ones, then adds them to the adapter's
     * current items without clearing them first.
     */
    public void refreshLabels() {
        LabelManager.loadAllLabels();
        labelAdapter.getItems().addAll(LabelManager.getRecommendLabels());
        labelAdapter.notifyDataSetChanged();
    }
}
