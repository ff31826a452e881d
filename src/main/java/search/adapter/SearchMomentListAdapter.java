/*
 * Extends the moment list for search results. Each moment is tagged with the search keyword before
 * the base binding runs, and divider styling depends on the mode given at construction. refresh
 * merges updated comments into the matching moment already shown, then redraws.
 */
package search.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import cn.velmeria.lmkit.ui.ViewHelper;

import moment.adapter.MomentListAdapter;
import moment.model.MomentInfo;
import search.model.SearchParams;

public class SearchMomentListAdapter extends MomentListAdapter implements Refreshable {

    private SearchParams searchInfo;
    /**
     * Only mode 0 restyles dividers; other modes keep the base adapter's layout.
     */
    private int mode;

    public SearchMomentListAdapter(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    @Override
    protected void bindMomentItem(MomentInfo moment, MomentListAdapter.MomentViewHolder holder, int position) {
        moment.setExtra(getKeyword());
        super.bindMomentItem(moment, holder, position);
        if (mode == 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.getDivider().getLayoutParams();
            // Example: with 5 items, position 4 gets a 0.5dp line indented 14dp, while positions 0
            // to 3 get a 6dp full-width band. Both branches set margin, height and color because
            // recycled rows keep their previous layout params.
            if (getItems().size() - 1 == position) {
                lp.leftMargin = ViewHelper.dp2px(getContext(), 14);
                lp.height = ViewHelper.dp2px(getContext(), 0.5f);
                holder.getDivider().setBackgroundColor(0xffebebeb);
                holder.getDivider().requestLayout();
            } else {
                lp.leftMargin = 0;
                lp.height = ViewHelper.dp2px(getContext(), 6);
                holder.getDivider().setBackgroundColor(0xfff5f5f5);
                holder.getDivider().requestLayout();
            }
        }
    }

    public String getKeyword() {
        return searchInfo != null ? (searchInfo.getKeyword() == null ? "" : searchInfo.getKeyword()) : "";
    }

    @Override
    public <T> void refresh(T object) {
        if (object != null && object instanceof MomentInfo) {
            MomentInfo newMomentInfo = (MomentInfo) object;
            // Every item equal to the new one is updated in place, not only the first; the list
            // itself is not replaced.
            for (MomentInfo moment : getItems()) {
                if (newMomentInfo.equals(moment)) {
                    //评论
                    moment.getComments().copyFrom(newMomentInfo.getComments());
                    moment.getChildMoments().clear();
                    moment.getChildMoments().addAll(newMomentInfo.getChildMoments());
                    moment.getCommentCount().copyFrom(newMomentInfo.getCommentCount());
                }
            }
        }
        // Runs for any argument, including null or objects that are not moments.
        this.notifyDataSetChanged();
    }

    public void setSearchInfo(SearchParams searchInfo) {
        this.searchInfo = searchInfo;
    }
}
