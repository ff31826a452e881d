/*
 * Fills a grid of group labels from GroupCategoryHelper, and the adapter handles clicks.
 */
package search.presenter;

import android.widget.GridView;

import cn.jiubanapp.android.R;

import common.model2.GroupCategory;
import common.ui.Presenter;

import group.chat.GroupCategoryHelper;

import java.util.List;

import search.SearchGroupFragment;
import search.adapter.GroupLabelAdapter;

public class SearchGroupPresenter extends Presenter<SearchGroupFragment> {
    private GridView labelGrid;
    private GroupLabelAdapter labelAdapter;

    public SearchGroupPresenter(SearchGroupFragment view) {
        super(view);
        labelGrid = (GridView) findView(R.id.search_label_content);

        labelAdapter = new GroupLabelAdapter(getContext());
        labelGrid.setAdapter(labelAdapter);
        labelGrid.setOnItemClickListener(labelAdapter);
    }

    /**
     * The constructor leaves the grid empty until this runs; each call clears the adapter's list
     * before adding, so repeated calls replace the labels rather than append them.
     */
    public void refreshLabels() {
        List<GroupCategory> categories = GroupCategoryHelper.getCategoriesWithoutFirst();
        labelAdapter.getItems().clear();
        labelAdapter.getItems().addAll(categories);
        labelAdapter.notifyDataSetChanged();
    }
}
