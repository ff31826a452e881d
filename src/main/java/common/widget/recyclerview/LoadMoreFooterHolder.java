package common.widget.recyclerview;

import android.view.ViewGroup;

import cn.jiubanapp.android.R;

/**
 * Footer bound for LoadMoreItem rows.
 */
class LoadMoreFooterHolder extends AdvancedViewHolder<LoadMoreItem> {
    LoadMoreFooterHolder(ViewGroup parent) {
        super(parent, R.layout.load_more_default_footer);
    }

    @Override
    protected void bindData(LoadMoreItem data) {
        // Asks the loader only while not loading and more data remains; its answer becomes the new
        // loading state.
        if (!data.isLoading() && !data.hasNoMore()) {
            LoadMoreItem.Loader loader = data.getLoader();
            if (loader != null) {
                data.setLoading(loader.shouldLoad());
            }
        }
    }
}
