/*
 * Binds expression items to rows of a list and turns a tap on a row into a callback or a request.
 * getView casts each item to ExpressionItem and hands it to bindView, which reuses the row's
 * ViewHolder from the view tag or inflates a new row, then fills the label and image and installs
 * a click handler. Images of ExpressionModel items arrive asynchronously from the expression panel
 * manager and are applied back on the UI thread, while sticker and action items build their
 * drawable directly. A click goes to the listener when one is set, otherwise to a ChatRoomRequest
 * chosen by the item's type, and a message follows either way.
 */
package chatroom.expression.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.cpp.request.ChatRoomRequest;

import chatroom.core.manager.ChatRoomManagers;
import chatroom.expression.ExpressionPagerView.ItemClickListener;
import chatroom.expression.model2.ExpressionModel;
import chatroom.expression.model2.ExpressionItem2;
import chatroom.expression.model2.StickerItem;
import chatroom.expression.model.BitmapCallback;
import chatroom.expression.model.ExpressionItem;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.ui.BaseListAdapter;

public class ExpressionAdapter extends BaseListAdapter {

    private Context context;
    /**
     * When null, clicks send requests directly; when set, only ExpressionModel clicks reach it.
     */
    private ItemClickListener listener;

    /**
     * Child views of one inflated row, kept in the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    private static class ViewHolder {
        private TextView text;
        private RecyclingImageView image;
    }

    public ExpressionAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(Object itemData, final int position, View itemView, ViewGroup parent) {
        return bindView((ExpressionItem) itemData, position, itemView, parent);
    }

    /**
     * A null itemView means there is no row to recycle; the new row is inflated against parent for
     * its layout params but not attached, because the list attaches it itself.
     */
    public View bindView(final ExpressionItem item, int position, View itemView, ViewGroup parent) {
        ViewHolder holder = null;
        if (itemView == null) {
            holder = new ViewHolder();
            itemView = LayoutInflater.from(context).inflate(R.layout.item_entertainment, parent, false);
            holder.text = (TextView) itemView.findViewById(R.id.entertainment_text_item);
            holder.image = (RecyclingImageView) itemView.findViewById(R.id.entertainment_img);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        // Content and click handler are rebound on every call because a recycled row may have
        // shown a different item before.
        bindItemContent(item, holder);
        setItemClick(itemView, item);
        return itemView;
    }

    /**
     * A null item returns before the label is set, so a recycled row keeps its previous label and
     * image.
     */
    private void bindItemContent(ExpressionItem item, ViewHolder holder) {
        if (item == null) {
            return;
        }
        if (item instanceof ExpressionModel) {
            // the preview frame is read from disk off the UI thread
            Dispatcher.runOnCommonThread(new Runnable() {
                @Override
                public void run() {
                    ChatRoomManagers.getExpressionPanelManager().loadBitmap((ExpressionModel) item, new BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(final BitmapDrawable drawable) {
                            // Views may only be changed on the UI thread, so the drawable is
                            // posted there before it is applied.
                            Dispatcher.runOnUiThread(() -> applyBitmap(holder, drawable));
                        }
                    });
                }
            });
        } else if (item instanceof StickerItem) {
            // Sticker and action items supply their drawable synchronously, with no loading step.
            holder.image.setImageDrawable(item.createDrawable(context));
        } else if (item instanceof ExpressionItem2) {
            holder.image.setImageDrawable(item.createDrawable(context));
        }
        // Runs for every non-null item, including a type matched by none of the branches above.
        holder.text.setText(item.getLabel());
    }

    private static void applyBitmap(ViewHolder holder, BitmapDrawable drawable) {
        holder.image.setImageDrawable(drawable);
    }

    private void setItemClick(View itemView, ExpressionItem item) {
        // Replaces any handler left on a recycled row, so a click refers to the item bound last.
        itemView.setOnClickListener(v -> handleItemClick(item, v));
    }

    /**
     * With a listener set, only an ExpressionModel is passed on, by its expression id, and other
     * types do nothing but the message. Without one, each type sends its own request; for example
     * a StickerItem sends its id together with its two params.
     */
    private void handleItemClick(ExpressionItem item, View v) {
        if (listener != null) {
            if (item instanceof ExpressionModel) {
                listener.onItemClick(((ExpressionModel) item).getExpressionId());
            }
        } else {
            if (item instanceof ExpressionModel) {
                ExpressionModel dynamicItem = (ExpressionModel) item;
                ChatRoomRequest.setDynamicExpression(dynamicItem.getExpressionId());
            } else if (item instanceof StickerItem) {
                StickerItem stickerItem = (StickerItem) item;
                ChatRoomRequest.setRandomExpression(stickerItem.getId(), stickerItem.getParamA(), stickerItem.getParamB());
            } else if (item instanceof ExpressionItem2) {
                ChatRoomRequest.setAction(((ExpressionItem2) item).getExpressionId());
            }
        }
        // Sent after every click, whichever branch ran, even when nothing was requested.
        MessageProxy.sendEmptyMessage(40120271);
    }

    /**
     * Passing null restores the direct-request behaviour of handleItemClick.
     */
    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
