package chatroom.roomlist.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import common.model.Banner2;
import common.ui.BrowserUI;
import common.util.UserCardManager;
import common.util.VersionManager;

import home.adpic.PhotoLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间列表顶部的广告轮播. With more than one banner the pages are wrapped: page 0 repeats the last
 * banner and the last page repeats the first, so BannerAdLayout can loop without a visible jump.
 */
public class BannerAdAdapter extends PagerAdapter {
    private final Context context;
    private final List<Banner2> items = new ArrayList<>();
    private final ImageOptions imageOptions;

    public BannerAdAdapter(Context context) {
        this.context = context;
        ImageOptions.Builder builder = new ImageOptions.Builder();
        imageOptions = builder.build();
    }

    public void setItems(List<Banner2> banners) {
        items.clear();
        if (banners != null) {
            items.addAll(banners);
        }
    }

    @Override
    public int getCount() {
        return items.size() > 1 ? items.size() + 2 : items.size();
    }

    private Banner2 getItem(int position) {
        if (items.size() <= 1) {
            return items.get(position);
        }
        if (position == 0) {
            return items.get(items.size() - 1);
        }
        if (position == items.size() + 1) {
            return items.get(0);
        }
        return items.get(position - 1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Banner2 banner = getItem(position);
        RecyclingImageView imageView = new RecyclingImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        PhotoLoader.display(banner, imageView, imageOptions);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUI.startBrowser(context, banner.getAdvUrl(), false, true,
                        VersionManager.getMinVersionCode(), MasterManager.getMasterId(),
                        UserCardManager.isGroupUserId(MasterManager.getMasterId()));
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
