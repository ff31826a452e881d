/*
 * Binds ShareItem rows, a name and an icon, into a BaseQuickAdapter list and passes taps on to one
 * optional listener. The adapter registers itself as its own item-click handler, looks up the
 * tapped item by position and hands it to the listener that was set.
 */
package chatroom.core.widget;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import chatroom.core.model.ShareItem;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ShareItemAdapter extends BaseQuickAdapter implements BaseQuickAdapter.OnItemClickListener {
    private OnShareItemClickListener listener;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // Every element of the raw data list must be a ShareItem, or this cast throws
        // ClassCastException.
        ShareItem item = (ShareItem) o;
        bindItem(baseViewHolder, item);
    }

    public ShareItemAdapter(int layoutResId, List data) {
        super(layoutResId, data);
        // The adapter sets itself as the click handler, so callers observe taps through
        // setOnShareItemClickListener, not setOnItemClickListener.
        setOnItemClickListener(this);
    }

    /**
     * Protected so a subclass can change how a row is filled, since convert sends every row here,
     * and the icon is made visible again on each bind.
     */
    protected void bindItem(BaseViewHolder baseViewHolder, ShareItem item) {
        TextView view = baseViewHolder.getView(R.id.share_name);
        view.setText(item.getName());
        ImageView imageView = baseViewHolder.getView(R.id.share_icon);
        imageView.setVisibility(View.VISIBLE);
        Drawable drawable = ViewHelper.getDrawable(item.getIconResId());
        imageView.setImageDrawable(drawable);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ShareItem shareItem = (ShareItem) getData().get(position);
        // With no listener set, taps are ignored.
        if (listener != null) {
            listener.onShareItemClick((ShareItem) getData().get(position));
        }
    }

    public void setOnShareItemClickListener(OnShareItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnShareItemClickListener {
        public void onShareItemClick(ShareItem shareItem);
    }
}
