/*
 * Lists ornament categories as rows of an icon and a title, backed by three parallel lists given
 * at construction: titles, icon resource ids and type codes. Tapping a row opens OrnamentTypeUI
 * with that row's type in the "type" extra. The row count comes from titles alone, so icons must
 * be at least as long, and types must cover every row except a possible final one.
 */
package ornament.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiubanapp.android.R;

import java.util.List;

import ornament.OrnamentTypeUI;
import pet.manager.PetUiHelper;

public class OrnamentTypeAdapter extends RecyclerView.Adapter{

    private List<String> titles ;
    private Context context;
    private List<Integer> icons;
    private List<Integer> types;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
         bindTypeHolder((OrnamentTypeAdapter.OrnamentTypeViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypeHolder(parent, viewType);
    }

    /**
     * The lists are stored by reference, so later changes made by the caller show up on the next
     * bind.
     */
    public OrnamentTypeAdapter(Context context,List titles ,List icons,List types) {
        this.titles = titles;
        this.context = context;
        this.icons = icons;
        this.types = types;
    }

    public OrnamentTypeAdapter.OrnamentTypeViewHolder createTypeHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_ornament_type, null);
       OrnamentTypeViewHolder viewHolder = new OrnamentTypeViewHolder(convertView);
        return viewHolder;
    }

    /**
     * The click listener uses the position from the time of binding.
     */
    public void bindTypeHolder(OrnamentTypeAdapter.OrnamentTypeViewHolder holder, int position) {
        holder.describeView.setText(titles.get(position));
        // Throws if icons has fewer entries than titles.
        holder.iconView.setImageResource(icons.get(position));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // The entry after the last ornament type opens the pet store
                if (position == types.size()) {
                    PetUiHelper.showPetStore("dress");
                }else {
                    Intent intent = new Intent(context, OrnamentTypeUI.class);
                    // In this branch position is below types.size(), but if types is two or more
                    // entries shorter than titles, the later rows throw here.
                    intent.putExtra("type", types.get(position));
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null titles list gives an empty adapter.
        return titles != null ? titles.size() : 0;
    }

    public class OrnamentTypeViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView describeView;
        private RelativeLayout itemLayout;
        public OrnamentTypeViewHolder(View v) {
            super(v);

            iconView = (ImageView) v.findViewById(R.id.iv_icon);
            describeView = (TextView) v.findViewById(R.id.tv_describe);
            itemLayout = (RelativeLayout) v.findViewById(R.id.rl_item_type);
        }

    }
}
