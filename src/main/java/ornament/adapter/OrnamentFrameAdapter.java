/*
 * Shows a list of Ornament frames in a RecyclerView, each in an OrnamentItemView that is marked
 * selected when the frame is equipped. setItems replaces the whole list and redraws it. Taps are
 * passed to the OrnamentClickListener given at construction, if one was given. The context must be
 * an Activity, because it is cast and then used to inflate rows.
 */
package ornament.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;

import java.util.ArrayList;
import java.util.List;

import ornament.model.Ornament;
import ornament.widget.OrnamentItemView;

public class OrnamentFrameAdapter extends RecyclerView.Adapter {

    /**
     * Filled only through setItems, which clears and refills it; it is created here and never set
     * to null.
     */
    private List<Ornament> frames = new ArrayList<>();
    private ornament.adapter.OrnamentFrameAdapter.OrnamentClickListener listener;
    private Activity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFrame((ornament.adapter.OrnamentFrameAdapter.OrnamentFrameViewHolder) viewHolder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFrameHolder(parent, viewType);
    }

    /**
     * Throws ClassCastException if the context is not an Activity.
     */
    public OrnamentFrameAdapter(Context context, ornament.adapter.OrnamentFrameAdapter.OrnamentClickListener listener) {
        this.activity = (Activity) context;
        this.listener = listener;
    }

    /**
     * A null list is ignored and the current frames stay; an empty list clears them.
     */
    public void setItems(List items) {
        if (items == null) {
            return;
        }
        frames.clear();
        frames.addAll(items);
        notifyDataSetChanged();
    }

    public ornament.adapter.OrnamentFrameAdapter.OrnamentFrameViewHolder createFrameHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout params of item_ornament_frame are not
        // applied.
        View convertView = LayoutInflater.from(activity).inflate(R.layout.item_ornament_frame, null);
        ornament.adapter.OrnamentFrameAdapter.OrnamentFrameViewHolder viewHolder = new ornament.adapter.OrnamentFrameAdapter.OrnamentFrameViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void bindFrame(ornament.adapter.OrnamentFrameAdapter.OrnamentFrameViewHolder holder, int position) {
        final Ornament item = frames.get(position);
        holder.ornamentView.bindOrnament(item, 0);
        // The selected state is set on every bind, so a recycled view does not keep the previous
        // frame's highlight.
        holder.ornamentView.setSelected(item.isEquipped());
        // The lambda captures the frame bound at this position, not the position.
        holder.ornamentView.setOnClickListener(v -> onFrameClicked(item, v));
    }

    private void onFrameClicked(Ornament item, View v) {
        // Without a listener, taps do nothing.
        ornament.adapter.OrnamentFrameAdapter.OrnamentClickListener listener = this.listener;
        if (listener != null) {
            listener.onFrameSelected(item);
        }
    }


    @Override
    public int getItemCount() {
        return frames != null ? frames.size() : 0;
    }

    public static class OrnamentFrameViewHolder extends RecyclerView.ViewHolder {
        private OrnamentItemView ornamentView;

        public OrnamentFrameViewHolder(View v) {
            super(v);
            ornamentView = (OrnamentItemView) v.findViewById(R.id.item_ornamentitemview);
        }
    }

    public interface OrnamentClickListener {
        void onFrameSelected(Ornament ornament);
    }
}
