/*
 * Lists chat themes (scenes) in a RecyclerView and reports taps through OnSceneClickListener.
 * Fixed backgrounds such as gradients and rounded corners are built once per holder when it is
 * created. Each bind first resets every optional view, then shows the parts that fit the scene's
 * state: the selection frame, a no-scene placeholder, download progress, a flag and a music icon.
 * Cover images load through Fresco, resized from the width set with setImageWidth.
 */
package message.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ShapeDrawableUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import message.chat.scene.ChatSceneInfo;
import message.manager.ChatSceneManager;

/**
 * 聊天的主题选择adapter
 */
public class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.SceneViewHolder> {
    /**
     * Stays 0 until setImageWidth is called, and loadCover sizes its resize request from it, so it
     * should be set before binding.
     */
    private int imageWidth;
    /**
     * Starts as an empty list so getItemCount works before setScenes is called.
     */
    private List<ChatSceneInfo> scenes = new ArrayList<>();
    private OnSceneClickListener listener;

     public class SceneViewHolder extends RecyclerView.ViewHolder {
        public View itemBackground;
        public View selectBackground;
        public SimpleDraweeView image;
        public TextView flagText;
        public TextView tipText;
        public View tipLayout;
        public TextView titleText;
        public SimpleDraweeView placeholderImage;
        public View downloadingLayout;
        public ProgressBar downloadProgress;
        public TextView downloadProgressText;
        public ImageView musicIcon;

         public SceneViewHolder(View view) {
            super(view);
            itemBackground = view.findViewById(R.id.item_bg);
            selectBackground = view.findViewById(R.id.item_bg_select);
            image = (SimpleDraweeView) view.findViewById(R.id.item_img);
            flagText = (TextView) view.findViewById(R.id.item_img_flag);
            tipText = (TextView) view.findViewById(R.id.item_img_tip_lay_text);
            tipLayout = view.findViewById(R.id.item_img_tip_lay);
            titleText = (TextView) view.findViewById(R.id.item_title);
            placeholderImage = (SimpleDraweeView) view.findViewById(R.id.item_img_placeholder);
            downloadingLayout = view.findViewById(R.id.item_downloadIng_lay);
            downloadProgress = (ProgressBar) view.findViewById(R.id.item_downloadIng_progress);
            downloadProgressText = (TextView) view.findViewById(R.id.item_downloadIng_progress_txt);
            musicIcon = (ImageView) view.findViewById(R.id.item_music);
        }
    }


    public interface OnSceneClickListener {
        public void onItemClick(int position, ChatSceneInfo sceneInfo);
    }

    public void setOnItemClickListener(OnSceneClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored and the previous scenes are kept. A non-null list is stored by
     * reference, not copied.
     */
    public void setScenes(List<ChatSceneInfo> scenes) {
        if (scenes != null) {
            this.scenes = scenes;
            this.notifyDataSetChanged();
        }
    }

    public void setImageWidth(int width) {
        this.imageWidth = width;
    }

    /**
     * Returns the live backing list, so changes made to it by callers affect the adapter directly.
     */
    public List<ChatSceneInfo> getScenes() {
        return scenes;
    }

    @Override
    public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SceneViewHolder holder = inflateViewHolder(parent, viewType);

        // Backgrounds that do not depend on the item are set here, once per holder, rather than on
        // every bind. The tip strip gets a left-to-right gradient with only two of its corners
        // rounded to 6 dp.
        int radius = ViewHelper.dp2px(holder.itemView.getContext(), 6.0F);
        Drawable tipDrawable = ShapeDrawableUtils.getRoundCornerGradualchangeDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#b3ff8968"), Color.parseColor("#b3ff4486")}, 0, 0, radius, radius);
        holder.tipLayout.setBackground(tipDrawable);

        Drawable flayDrawable = ShapeDrawableUtils.getRoundGradualchangeDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#fff110"), Color.parseColor("#ffc600")}, ViewHelper.dp2px(parent.getContext(), 4.0F));
        holder.flagText.setBackground(flayDrawable);


        Drawable itemBgDrawable = ShapeDrawableUtils.getRoundCornerDrawable(parent.getContext().getResources().getColor(R.color.v5_ui_background_color),
                ViewHelper.dp2px(parent.getContext(), 6.0F));
        holder.itemBackground.setBackground(itemBgDrawable);


        Drawable itemDownloadIngDrawable = ShapeDrawableUtils.getRoundCornerDrawable(parent.getContext().getResources().getColor(R.color.scene_downloading_transparent),
                ViewHelper.dp2px(parent.getContext(), 6.0F));
        holder.downloadingLayout.setBackground(itemDownloadIngDrawable);

        holder.placeholderImage.setImageResource(R.drawable.icon_scene_no);
        return holder;
    }
    public SceneViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new SceneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_scene, parent, false));
    }


    @Override
    public void onBindViewHolder(SceneViewHolder holder, final int position) {
        bindScene(holder, position);
    }

    public void bindScene(final SceneViewHolder holder, int position) {
        final ChatSceneInfo item = scenes.get(position);
        final Context context = holder.itemView.getContext();
        // The scene whose id equals the one ChatSceneManager currently reports gets an orange 4 dp
        // frame. Every other scene has its frame cleared.
        int id = ChatSceneManager.getSceneStatus();
        if (item.getId() == id) {
            Drawable selBgDra = ShapeDrawableUtils.getRoundCornerFrameDrawable(0, Color.parseColor("#ff8968"), ViewHelper.dp2px(context, 4.0F), ViewHelper.dp2px(context, 6.0F));
            holder.selectBackground.setBackground(selBgDra);
        } else {
            holder.selectBackground.setBackground(null);
        }
        // Holders are recycled, so the image and every optional view are reset before this scene's
        // state is applied.
        holder.image.setImageBitmap(null);
        holder.titleText.setText(item.getText());
        holder.flagText.setVisibility(View.GONE);
        holder.tipLayout.setVisibility(View.GONE);
        holder.downloadingLayout.setVisibility(View.GONE);
        holder.musicIcon.setVisibility(item.getHaveBgMusic() == 1 ? View.VISIBLE : View.GONE);
        holder.placeholderImage.setVisibility(View.GONE);
        // Type 0 with id 0 is drawn as the placeholder alone, with no cover, tip or flag.
        if (item.getType() == 0 && item.getId() == 0) {
            holder.placeholderImage.setVisibility(View.VISIBLE);
        } else {
            // downloaded == 1 shows no tip. 0 shows the tip with the download text. 2 shows the
            // tip plus the downloading overlay with getProgress() as a bar and a percent label,
            // for example 40 gives "40%".
            if (item.getDownloaded() != 1) {
                holder.tipLayout.setVisibility(View.VISIBLE);
                if (item.getDownloaded() == 0) {
                    holder.tipText.setText(holder.itemView.getContext().getResources().getString(R.string.common_download));
                } else if (item.getDownloaded() == 2) {
                    holder.downloadingLayout.setVisibility(View.VISIBLE);
                    holder.downloadProgress.setProgress(item.getProgress());
                    holder.downloadProgressText.setText(item.getProgress() + "%");
                }
            }
            holder.image.setVisibility(View.VISIBLE);
            loadCover(holder.image, item.getImgUrl());
            // Type 2 scenes show the flag label over the cover.
            if (item.getType() == 2) {
                holder.flagText.setVisibility(View.VISIBLE);
            }
        }

        // The lambda keeps the position from bind time. If items move without a rebind, the
        // listener receives that older position.
        holder.itemView.setOnClickListener((view) -> onSceneClick(position, item, view));
    }

    private void onSceneClick(int position, ChatSceneInfo sceneInfo, View view) {
        if (listener != null) {
            listener.onItemClick(position, sceneInfo);
        }
    }

    /**
     * The decode size is the set width by 1.33 times it, for example 300 by 399 px after
     * truncation. Passing the old controller lets Fresco reuse it on recycled views.
     */
    private void loadCover(SimpleDraweeView view, String url) {
        if (view != null) {
            int imgWidth = imageWidth;
            float imgHeight = imgWidth * 1.33f;
            com.facebook.imagepipeline.request.ImageRequest dr = com.facebook.imagepipeline.request.ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(imgWidth, (int) imgHeight)).build();
            com.facebook.drawee.interfaces.DraweeController dc =
                    com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setImageRequest(dr).setOldController(view.getController()).build();
            view.setController(dc);
        }
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }
}
