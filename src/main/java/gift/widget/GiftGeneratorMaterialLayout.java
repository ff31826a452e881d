/*
 * Vertical list of the materials a gift generator consumes, each shown as a gift icon with an X
 * count. setMaterials clears the layout and inflates one item per GiftCount, in order.
 * updateCounts later rewrites the count of each child tagged with a MaterialHolder to its base
 * count times the number of rounds.
 */
package gift.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import gift.image.GiftImageLoader;
import gift.model.GiftCount;

import java.util.List;

public class GiftGeneratorMaterialLayout extends LinearLayout {

    public GiftGeneratorMaterialLayout(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    public GiftGeneratorMaterialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Ties an item's views to its GiftCount, so updateCounts can recompute the text from the base
     * count.
     */
    private static class MaterialHolder {
        public RecyclingImageView icon;
        public TextView           countText;
        public GiftCount          material;
    }

    public void setMaterials(List<GiftCount> materials) {
        // Clears first, so repeated calls replace the items rather than append to them; an empty
        // list leaves the layout empty.
        removeAllViews();
        for (int i = 0; i < materials.size(); i++) {
            addMaterialView(i, materials.get(i));
        }
    }

    private void addMaterialView(int index, GiftCount material) {
        // Passing this as root attaches the inflated item to this layout at once.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.item_gift_generator_material, this);
        MaterialHolder holder = new MaterialHolder();
        holder.material = material;
        holder.icon = (RecyclingImageView) item.findViewById(R.id.material_icon);
        holder.countText = (TextView) item.findViewById(R.id.material_count);
        GiftImageLoader.loadGiftIcon(material.getGiftId(), holder.icon);
        // A count of 3 shows as X3.
        holder.countText.setText(String.format("X%d", material.getCount()));
    }

    public void updateCounts(int round) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children without a MaterialHolder tag are skipped.
            if (!(child.getTag() instanceof MaterialHolder)) continue;

            MaterialHolder holder = (MaterialHolder) child.getTag();
            // Multiplies the base count, not the displayed one, so calls don't compound: count 3
            // with round 4 shows X12, and a later call with round 2 shows X6.
            holder.countText.setText(String.format("X%d", holder.material.getCount() * round));
        }
    }
}
