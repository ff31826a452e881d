/*
 * Static helpers that create and bind ornament list holders. View type 0 gives an
 * OrnamentItemHolder; view type 1 gives an OrnamentFrameHolder. bindViewHolder acts only for type
 * 0: it fills the item view from an Ornament and wires a click that toggles the selection through
 * OrnamentManager.updateStoreOrnament, so the choice lives in the shared store rather than in the
 * holder.
 */
package ornament;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;

import ornament.manager.OrnamentManager;
import ornament.model.Ornament;

public abstract class OrnamentAdapters {

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;

        // Any view type other than 0 or 1 returns null.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ornament_frame, null);
                holder = new OrnamentItemHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ornament_item_linerlayout, parent, false);
                holder = new OrnamentFrameHolder(view);
                break;
        }

        return holder;
    }

    public static void bindViewHolder(int type, final Ornament ornament, RecyclerView.ViewHolder holder) {
        switch (type) {
            case 0:
                OrnamentItemHolder itemHolder = (OrnamentItemHolder) holder;
                itemHolder.ornamentItemView.bindOrnament(ornament, 1);
                // Selected state mirrors isEquipped(), the same flag onItemClick uses to choose
                // between selecting and clearing.
                itemHolder.ornamentItemView.setSelected(ornament.isEquipped());
                itemHolder.ornamentItemView.setOnClickListener(v -> onItemClick(ornament, v));
                break;

        }
    }

    private static void onItemClick(final Ornament ornament, View v) {
        // An unequipped ornament becomes its type's selection; clicking an equipped one passes
        // null, which clears that type's selection.
        if (!ornament.isEquipped()) {
            OrnamentManager.updateStoreOrnament(ornament.getOrnamentType(), ornament);
        } else {
            OrnamentManager.updateStoreOrnament(ornament.getOrnamentType(), null);
        }
    }
}
