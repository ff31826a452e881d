/*
 * Loads banner images into image views for a banner widget and opens a banner's link when its
 * image is tapped. On a click, each ornament's image URL is rebuilt with OrnamentApi and compared
 * with the URL the view was given. Every match starts the browser screen with that banner's link,
 * along with version and master-id values.
 */
package ornament.widget;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import api.request.OrnamentApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.youth.banner.loader.ImageLoader;

import common.ui.BrowserUI;
import common.util.UserCardManager;
import common.util.VersionManager;

import java.util.List;

import ornament.model.Banner2;

public class OrnamentBannerAdapter extends ImageLoader {

    private List<Banner2> ornaments;
    public OrnamentBannerAdapter(List<Banner2> ornaments){
        this.ornaments = ornaments;
    }

    @Override
    public void displayImage(Context context, Object imageUrl, ImageView imageView) {
        // imageUrl must be a String here; any other type throws ClassCastException before the
        // listener is set.
        imageView.setImageURI(Uri.parse((String) imageUrl));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bannerUrl;
                // The loop does not stop at a match, so two entries with the same id would open
                // the browser twice.
                for (int i = 0; i < ornaments.size(); i++) {
                    bannerUrl = OrnamentApi.buildOrnamentUrlFull(7041, 20, ornaments.get(i).getId(), 1, 1);
                    if (imageUrl.equals(bannerUrl)){
                        BrowserUI.startBrowser(AppUtils.getCurrentActivity(),ornaments.get(i).getBannerUrl(),
                                false,true, VersionManager.getMinVersionCode(), MasterManager.getMasterId(), UserCardManager.isGroupUserId(MasterManager.getMasterId()));
                    }
                }
            }
        });
    }

    @Override
    public ImageView createImageView(Context context) {
        // A SimpleDraweeView is returned so that setImageURI in displayImage loads through Fresco
        // rather than a plain ImageView.
        return new SimpleDraweeView(context);
    }

}
