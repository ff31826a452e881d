/*
 * Holder that keeps the OrnamentItemView found in its item layout so binding can reach it.
 */
package ornament;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jiubanapp.android.R;

import ornament.widget.OrnamentItemView;

public class OrnamentItemHolder extends RecyclerView.ViewHolder {

    public OrnamentItemView  ornamentItemView;


    public OrnamentItemHolder(View itemView) {
        super(itemView);
        // findViewById yields null when the layout has no such id.
        ornamentItemView =  itemView.findViewById(R.id.item_ornamentitemview);
    }



}
