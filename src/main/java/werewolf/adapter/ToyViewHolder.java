/*
 * Holds one toy cell's image and price views, looked up once from the inflated item layout so
 * ToyAdapter can fill them on every bind without searching again.
 */
package werewolf.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

class ToyViewHolder extends RecyclerView.ViewHolder {
    public RecyclingImageView image;
    public TextView price;

    public ToyViewHolder(View itemView) {
        super(itemView);

        image = (RecyclingImageView) itemView.findViewById(R.id.img_toy_view);
        price = (TextView) itemView.findViewById(R.id.text_toy_price);
    }
}
