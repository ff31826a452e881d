package moment.data;

import moment.model.MomentNews;

/**
 * Change notifications for a moment list: a full refresh, a count change given as old and new
 * values, or one changed item.
 */
public interface MomentListener {
    public void onUpdate();

    public void onCountChanged(int oldCount, int newCount);

    public void onItemChanged(MomentNews momentNews);
}
