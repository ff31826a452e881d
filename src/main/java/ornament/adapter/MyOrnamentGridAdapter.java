/*
 * Renders a grid of OrnamentItem cells and tracks one pending selection. Tapping an item that is
 * not owned marks it as selected, which shows a progress bar on the matching cell, and asks
 * OrnamentManager to use it. The selection opens a 15-second transaction under a fixed id. If that
 * transaction times out, a network toast is shown and the selection is cleared on the UI thread;
 * clearSelection also ends the transaction. Cells reuse a view holder stored as the view tag, and
 * each bind first hides all indicators, so recycled cells start from a blank state.
 */
package ornament.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.widget.RatioRelativeLayout;

import common.ui.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

import ornament.manager.OrnamentManager;
import ornament.model.OrnamentItem;

public class MyOrnamentGridAdapter extends BaseListAdapter {
    /**
     * The item waiting for a use result. It is matched to cells by type and count, not by
     * identity, so an equal item from a refreshed list still shows the progress bar. Null means
     * nothing is pending.
     */
    private OrnamentItem selectedOrnament;

    @Override
    public View getView(Object getData, int position, View convertView, ViewGroup parent) {
        return getOrnamentView((OrnamentItem) getData, position, convertView, parent);
    }

    public MyOrnamentGridAdapter(Context context) {
        this(context, new ArrayList());
    }

    public MyOrnamentGridAdapter(Context context, List objects) {
        super(context, objects);
    }


    /**
     * The layout ratio and scale type are set only when the cell is first inflated, from the item
     * shown at that moment; a recycled view keeps them for later items.
     */
    public View getOrnamentView(final OrnamentItem item, int position, View convertView, ViewGroup parent) {
        View view;
        GridViewHolder holder;
        if (convertView == null) {
            holder = new GridViewHolder();
            view = getLayoutInflater().inflate(R.layout.item_gv_my_ornament, parent, false);
            holder.selectedIcon = (ImageView) view.findViewById(R.id.riv_selected);
            holder.leftTimeText = (TextView) view.findViewById(R.id.text_left_time);
            holder.ornamentImage = (RecyclingImageView) view.findViewById(R.id.img_ornament);
            holder.loadingBar = (ProgressBar) view.findViewById(R.id.riv_loading);
            holder.gainTypeText = (TextView) view.findViewById(R.id.text_gain_type);
            // Every type other than 10000 gets a 0.85 width-to-height ratio and a centered image
            // that is scaled down to fit.
            if (item.getType() != 10000) {
                ((RatioRelativeLayout) view.findViewById(R.id.item_background)).setWidth2Height(0.85F);
                holder.ornamentImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (GridViewHolder) view.getTag();
        }
        bindOrnamentItem(holder, item, position);
        // A new listener is set on every bind, so a click on a recycled view always refers to the
        // item currently bound to it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOrnamentClicked(item);
            }
        });
        return view;
    }

    /**
     * Both branches call useOrnament. Only an item that is not owned is first marked as the
     * pending selection, which makes its cell show the progress bar.
     */
    private void onOrnamentClicked(OrnamentItem item) {
        if (!item.isOwned()) {
            selectOrnament(item);
            OrnamentManager.useOrnament(item);
            return;
        }
        OrnamentManager.useOrnament(item);
        return;
    }

    private void bindOrnamentItem(GridViewHolder holder, OrnamentItem item, int position) {
        // All four indicators are reset first; the rest of the method only turns some of them back
        // on.
        hideItemIndicators(holder);
        item.bindView(holder.ornamentImage);
        // Example: if selectedOrnament has type 1 and count 5, every cell whose item also has type
        // 1 and count 5 shows the loading bar, and its owned icon stays hidden.
        if (selectedOrnament != null
                && selectedOrnament.getType() == item.getType()
                && selectedOrnament.getCount() == item.getCount()) {
            holder.loadingBar.setVisibility(View.VISIBLE);
        } else {
            holder.loadingBar.setVisibility(View.GONE);
            holder.selectedIcon.setVisibility(item.isOwned() ? View.VISIBLE : View.GONE);
        }
        long price = item.getPrice();
        // The view is shown only when the price is positive, but it displays the item's title.
        holder.leftTimeText.setVisibility(price > 0 ? View.VISIBLE : View.GONE);
        holder.leftTimeText.setText(item.getTitle());
        // Levels 2, 3 and 4 show a gain-type label; any other level leaves it hidden by
        // hideItemIndicators.
        switch (item.getLevel()) {
            case 2:
                setLevelLabel(holder, R.string.online_level);
                break;
            case 3:
                setLevelLabel(holder, R.string.wealth_level);
                break;
            case 4:
                setLevelLabel(holder, R.string.activity_level);
                break;
            default:
                break;
        }
    }

    /**
     * level is a string resource id, passed to setText(int).
     */
    private void setLevelLabel(GridViewHolder holder, int level) {
        holder.gainTypeText.setVisibility(View.VISIBLE);
        holder.gainTypeText.setText(level);
    }

    /**
     * Setting the field and then redrawing makes the matching cell show its progress bar. The
     * transaction always uses the class name as its id, which clearSelection uses to end it.
     */
    private void selectOrnament(OrnamentItem item) {
        selectedOrnament = item;
        notifyDataSetChanged();
        TransactionManager.newTransaction("MyOrnamentGridAdapter", null, 15000L, new ClientTransaction.SimpleTransactionListener() {

            @Override
            public void onTransactionTimeout(Object id) {
                // The toast is shown here, but clearSelection is posted to the UI thread because
                // it calls notifyDataSetChanged.
                super.onTransactionTimeout(id);
                AppUtils.showToast(R.string.common_network_poor);
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearSelection();
                    }
                });
            }
        });
    }

    private void hideItemIndicators(GridViewHolder holder) {
        holder.leftTimeText.setVisibility(View.GONE);
        holder.selectedIcon.setVisibility(View.GONE);
        holder.loadingBar.setVisibility(View.GONE);
        holder.gainTypeText.setVisibility(View.GONE);
    }

    /**
     * Drops the pending item and redraws so the progress bar disappears, then ends the transaction
     * under the same fixed id with a null result.
     */
    public void clearSelection() {
        selectedOrnament = null;
        notifyDataSetChanged();

        TransactionManager.endTransaction("MyOrnamentGridAdapter", null);
    }

    private static class GridViewHolder {
        RecyclingImageView ornamentImage;
        TextView leftTimeText;
        ImageView selectedIcon;
        ProgressBar loadingBar;
        TextView gainTypeText;
    }
}
