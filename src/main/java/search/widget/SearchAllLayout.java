/*
 * Stacks the combined search result sections in a vertical layout. Four section views are created
 * once and reused. updateResults clears the layout and fills a section for each non-empty result
 * list. It then gives every section a rank based on the searched type, sorts the filled sections
 * by that rank and adds them back as children. forwardEvent reaches only the sections shown by the
 * last update.
 */
package search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.velmeria.lmkit.ui.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import search.model.SearchResult;

public class SearchAllLayout extends LinearLayout {
    private SearchAllItemView userView = null;
    private SearchAllItemView roomView = null;
    private SearchAllItemView groupView = null;
    private SearchAllItemView momentView = null;

    /**
     * Sections shown by the latest updateResults, in display order after sorting.
     */
    private List<SearchAllItemView> visibleItems;

    public SearchAllLayout(Context context) {
        super(context);
        initViews();
    }

    public SearchAllLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // One LayoutParams instance is shared by all four sections, so a change to it affects each
        // of them.
        LayoutParams itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemLayoutParams.topMargin = ViewHelper.dp2px(getContext(), 6);

        userView = new SearchAllItemView(getContext());
        userView.setLayoutParams(itemLayoutParams);
        roomView = new SearchAllItemView(getContext());
        roomView.setLayoutParams(itemLayoutParams);
        groupView = new SearchAllItemView(getContext());
        groupView.setLayoutParams(itemLayoutParams);
        momentView = new SearchAllItemView(getContext());
        momentView.setLayoutParams(itemLayoutParams);

        visibleItems = new ArrayList<>();
    }

    /**
     * @param type 1 用户，2 房间，3 群组，4 动态
     * */
    private void addSection(SearchResult result, int type) {
        switch (type) {
            case 1:
                if (userView != null) {
                    userView.showUserResults(result.getUserResults());
                    visibleItems.add(userView);
                }
                break;
            case 2:
                if (roomView != null) {
                    roomView.showRoomResults(result.getRoomResults());
                    visibleItems.add(roomView);
                }
                break;
            case 3:
                if (groupView != null) {
                    groupView.showGroupResults(result.getGroupResults());
                    visibleItems.add(groupView);
                }
                break;
            case 4:
                if (momentView != null) {
                    momentView.showMomentResults(result.getMomentResults());
                    visibleItems.add(momentView);
                }
                break;
            default:
                break;
        }
    }

    /**
     * type picks the section shown first; a null result leaves the current children untouched.
     */
    public void updateResults(int type, SearchResult result) {
        if (result == null) {
            return;
        }

        // 清理数据
        this.removeAllViews();
        visibleItems.clear();

        // 添加结果
        if (result.getUserResults() != null && !result.getUserResults().isEmpty()) {
            addSection(result, 1);
        }
        if (result.getRoomResults() != null && !result.getRoomResults().isEmpty()) {
            addSection(result, 2);
        }
        if (result.getGroupResults() != null && !result.getGroupResults().isEmpty()) {
            addSection(result, 3);
        }
        if (result.getMomentResults() != null && !result.getMomentResults().isEmpty()) {
            addSection(result, 4);
        }

        // Ranks must be assigned before sorting, since compareOrder reads them.
        assignOrder(type);
        Collections.sort(visibleItems, SearchAllLayout::compareOrder);
        for (SearchAllItemView itemView : visibleItems) {
            addView(itemView);
        }
    }

    private static int compareOrder(SearchAllItemView item0, SearchAllItemView item1) {
        // Ranks run from 0 to 3, so the subtraction cannot overflow.
        return item0.getOrder() - item1.getOrder();
    }

    private void assignOrder(int type) {
        // The searched type is ranked 0 and the rest keep the order user, room, group, moment; for
        // example, type 3 gives group 0, user 1, room 2, moment 3. Any other type leaves the
        // previous ranks in place, or all 0 on first use. Because Collections.sort is stable, the
        // sections then stay in the order they were added.
        if (type == 1) {
            if (userView != null) userView.setOrder(0);
            if (roomView != null) roomView.setOrder(1);
            if (groupView != null) groupView.setOrder(2);
            if (momentView != null) momentView.setOrder(3);
        }  else if (type == 2) {
            if (roomView != null) roomView.setOrder(0);
            if (userView != null) userView.setOrder(1);
            if (groupView != null) groupView.setOrder(2);
            if (momentView != null) momentView.setOrder(3);
        } else if (type == 3) {
            if (groupView != null) groupView.setOrder(0);
            if (userView != null) userView.setOrder(1);
            if (roomView != null) roomView.setOrder(2);
            if (momentView != null) momentView.setOrder(3);
        } else if (type == 4) {
            if (momentView != null) momentView.setOrder(0);
            if (userView != null) userView.setOrder(1);
            if (roomView != null) roomView.setOrder(2);
            if (groupView != null) groupView.setOrder(3);
        }
    }

    public <T> void forwardEvent(T event) {
        for (SearchAllItemView itemView : visibleItems) {
            itemView.forwardEvent(event);
        }
    }

}
