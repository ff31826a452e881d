/*
 * Adapts a list of moments into thumbnail cells for a list view. Each cell shows the first
 * attachment's picture with rounded corners, plus a small icon picked from the moment's type.
 * Views are recycled through a ViewHolder stored as the view's tag. Each bind resets the icon and
 * replaces the click listener, and reloads the image when the moment has attachments. Tapping a
 * picture records an analytics event and opens the moment's detail screen.
 */
package home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jiubanapp.android.R;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import com.facebook.drawee.view.SimpleDraweeView;

import common.ui.BaseListAdapter;
import common.util.AnalyticsEventQueue;

import java.util.ArrayList;
import java.util.List;

import moment.data.MomentMediaUtils;
import moment.manager.MomentImageLoader;
import moment.model.AttachInfo;
import moment.model.MomentInfo;
import moment.ui.MomentDetailsNewUI;

public class MomentPicAdapter extends BaseListAdapter implements View.OnClickListener
{

    /**
     * Built once per adapter and shared by all cells: a 4 dp corner radius converted to pixels,
     * and the default moment picture shown both while loading and on failure.
     */
    private ImageOptions imageOptions;

    @Override
    public View getView(Object item, int position, View contentView, ViewGroup parent)
    {
        return bindView((MomentInfo) item, position, contentView, parent);
    }

    public MomentPicAdapter(Context context)
    {
        super(context, new ArrayList<MomentInfo>());

        initImageOptions();
    }

    private void initImageOptions()
    {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.isRounded(true);
        builder.RoundedType(ImageOptions.RoundedType.Corner);
        builder.RoundedRadius(ViewHelper.dp2px(getContext(), 4.0F));
        builder.showImageOnLoading(R.drawable.moment_default_pic);
        builder.showImageOnFail(R.drawable.moment_default_pic);
        builder.setAutoPlayAnimations(true);
        imageOptions = builder.build();
    }

    public View bindView(final MomentInfo info, int position, View contentView, ViewGroup parent)
    {
        final ViewHolder holder;
        // A null view means the list has none to recycle, so a new cell is inflated and its holder
        // attached as the tag; otherwise the holder from an earlier bind is reused.
        if (contentView == null)
        {
            contentView = getLayoutInflater().inflate(R.layout.layout_discover_moment_pic, parent, false);
            holder = new ViewHolder(contentView);
            contentView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) contentView.getTag();
        }

        final List<AttachInfo> attachInfos = info.getAttachList().getAttachments();

        // 加载图片
        if (attachInfos != null && attachInfos.size() > 0)
        {
            // Only the first attachment is shown. Attach type 8 goes through the large loader when
            // GIF autoplay is enabled; every other case uses the small loader, which takes the
            // picture view as a SimpleDraweeView.
            if (attachInfos.get(0).getAttachType() == 8 && MomentMediaUtils.isGifAutoPlayEnabled())
            {
                MomentImageLoader.loadLarge(attachInfos.get(0), holder.pictureView, imageOptions);
            }
            else
            {
                MomentImageLoader.loadSmall(attachInfos.get(0), (SimpleDraweeView) holder.pictureView, imageOptions);
            }
        }

        updateTypeIcon(info.getType(), holder.typeIcon);

        // Replaced on each bind so a recycled cell opens the moment it now shows, not the one
        // captured by an earlier listener.
        holder.pictureView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                AnalyticsEventQueue.addEvent(6);
                MomentDetailsNewUI.launch(getContext(), new MomentDetailsNewUI.Params(info));
            }
        });

        return contentView;
    }

    private void updateTypeIcon(int type, ImageView typeIcon)
    {
        switch (type)
        {
        case 6:
        case 10:
            typeIcon.setImageResource(R.drawable.icon_moment_hot_type_video);
            typeIcon.setVisibility(View.VISIBLE);
            break;
        case 2:
        case 3:
        case 4:
            typeIcon.setImageResource(R.drawable.icon_moment_hot_type_record);
            typeIcon.setVisibility(View.VISIBLE);
            break;
        // Hiding is needed because a recycled cell may still show the icon from a moment of
        // another type.
        default:
            typeIcon.setVisibility(View.GONE);
            break;
        }
    }

    public static class ViewHolder
    {
        private View              itemView;
        private RecyclingImageView pictureView;
        private ImageView         typeIcon;

        public ViewHolder(View itemView)
        {
            this.itemView = itemView;
            pictureView = (RecyclingImageView) itemView.findViewById(R.id.moment_picture);
            typeIcon = (ImageView) itemView.findViewById(R.id.moment_picture_type);
        }

    }

    @Override
    public void onClick(View view)
    {

    }

}
