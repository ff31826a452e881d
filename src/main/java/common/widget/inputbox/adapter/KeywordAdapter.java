/*
 * Lays out expression images as a row of cells, loads each one from the URL built from its id, and
 * reports a tapped image with the stored keyword to one listener. The list is held by reference,
 * so the owner fills it in place and then calls notifyDataSetChanged.
 */
package common.widget.inputbox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import common.widget.inputbox.ExpressionImage;
import common.widget.inputbox.core.InputBoxHelper;

import group.image.GroupImageLoader;

import java.util.List;

public class KeywordAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ExpressionImage> keywords;
    private OnKeywordClickListener listener;

    /**
     * Sent with every click rather than stored per image. InputBoxBase sets it to the keyword id
     * being shown, so every cell reports that id.
     */
    private String keyword;

    public KeywordAdapter(Context context, List<ExpressionImage> keywords) {
        this.context = context;
        this.keywords = keywords;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createKeywordViewHolder(parent, viewType);
    }

    public KeywordViewHolder createKeywordViewHolder(ViewGroup parent, final int viewType) {
        return new KeywordViewHolder(LayoutInflater.from(context).inflate(R.layout.item_input_box_keywords_image, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindKeywordViewHolder((KeywordViewHolder) holder, position);
    }

    public void bindKeywordViewHolder(final KeywordViewHolder holder, final int position) {
        final ExpressionImage image = keywords.get(position);
        // The listener and keyword are read when the tap happens, not at bind time. Later calls to
        // setKeyword or setOnKeywordClickListener therefore apply to cells already on screen.
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (listener != null) {
                    listener.onKeywordClick(keyword, image);
                }
            }
        });

        GroupImageLoader.displayUrl(InputBoxHelper.buildKeywordUrl(image.getId()), holder.imageView);
    }

    @Override
    public int getItemCount() {
        return keywords.size();
    }

    public class KeywordViewHolder extends RecyclerView.ViewHolder {

        private RecyclingImageView imageView;

        public KeywordViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_keywords_imageview);
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public interface OnKeywordClickListener {
        void onKeywordClick(String keyword, ExpressionImage image);
    }

    public void setOnKeywordClickListener(OnKeywordClickListener listener) {
        this.listener = listener;
    }
}
