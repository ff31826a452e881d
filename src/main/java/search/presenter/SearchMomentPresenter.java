/*
 * Fills a grid of moment-search labels with three fixed SearchParams entries whose text comes from
 * string resources. The adapter also serves as the grid's item-click listener, so tap handling
 * lives with the data it shows. loadLabels is public and is meant to be called after the
 * constructor has built the grid and adapter.
 */
package search.presenter;

import android.widget.GridView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;

import common.ui.Presenter;

import java.util.ArrayList;
import java.util.List;

import search.SearchMomentFragment;
import search.adapter.MomentLabelAdapter;
import search.model.SearchParams;

/**
 * 搜索圈子
 */

public class SearchMomentPresenter extends Presenter<SearchMomentFragment> {
    private GridView labelGrid;
    private MomentLabelAdapter labelAdapter;

    public SearchMomentPresenter(SearchMomentFragment fragment) {
        super(fragment);
        initGUI();
    }

    private void initGUI() {
        labelGrid = (GridView) findView(R.id.search_label_content);

        labelAdapter = new MomentLabelAdapter(getContext());
        labelGrid.setAdapter(labelAdapter);
        labelGrid.setOnItemClickListener(labelAdapter);
    }

    public void loadLabels() {

        // Each entry stores its position 0, 1 or 2 in the pageSize field next to its label.
        List<SearchParams> items = new ArrayList<>();
        SearchParams picture = new SearchParams();
        picture.setLabel(AppUtils.getContext().getString(R.string.search_moment_label_type_picture));
        picture.setPageSize(0);
        items.add(picture);

        SearchParams record = new SearchParams();
        record.setLabel(AppUtils.getContext().getString(R.string.search_moment_label_type_record));
        record.setPageSize(1);
        items.add(record);

        SearchParams video = new SearchParams();
        video.setLabel(AppUtils.getContext().getString(R.string.search_moment_label_type_video));
        video.setPageSize(2);
        items.add(video);

        // Entries are appended without clearing first, so calling loadLabels twice shows six
        // entries.
        labelAdapter.getItems().addAll(items);
        labelAdapter.notifyDataSetChanged();
    }
}
