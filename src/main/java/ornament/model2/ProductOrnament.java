/*
 * Implements OrnamentItem for a purchasable product that holds an id, type, level, several times
 * and an optional PrivilegeItem. Several accessors return a differently named field: getCount
 * gives the ornament id, getPrice gives defaultExpire, and getExpireTime gives either a rank
 * derived from level for type 10000 or remainTime otherwise. Type 10000 binds a bubble image with
 * lazily built rounded options, and other types use shared default options with an ornament image
 * URL built from the id.
 */
package ornament.model2;

import android.net.Uri;

import api.request.OrnamentApi;
import api.request.VisitorApi;

import cn.jiubanapp.android.R;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ViewHelper;

import common.image3.ImageDisplay;

import ornament.manager.OrnamentManager;
import ornament.model.OrnamentItem;
import privilege.bubble.PrivilegeItem;

public class ProductOrnament implements OrnamentItem {
    private static ImageOptions defaultOptions = new ImageOptions.Builder().build();
    private static Object lock = new Object();
    private static ImageOptions roundedOptions;
    private int ornamentId;
    private int getType;
    private int level;
    private long remainTime;
    private long defaultExpire;
    private long expireTime;
    PrivilegeItem privilege;

    /**
     * Double-checked lazy initialization under a static lock builds the rounded options once, with
     * 5 dp corners and the failed-avatar drawable shown while loading and on failure.
     */
    public static ImageOptions getImageOptions() {
        if (roundedOptions == null) {
            synchronized (lock) {
                if (roundedOptions == null) {
                    ImageOptions.Builder builder = new ImageOptions.Builder();
                    builder.RoundedRadius(ViewHelper.dp2px(AppUtils.getContext(), 5.0F));
                    builder.isRounded(true);
                    builder.RoundedType(ImageOptions.RoundedType.Corner);
                    builder.showImageOnLoading(R.drawable.default_avatar_failed);
                    builder.showImageOnFail(R.drawable.default_avatar_failed);
                    roundedOptions = builder.build();
                }
            }
        }
        return roundedOptions;
    }

    public ProductOrnament(int ornamentId, int getType, long expireTime, long remainTime, long defaultExpire) {
        this.ornamentId = ornamentId;
        this.getType = getType;
        this.expireTime = expireTime;
        this.remainTime = remainTime;
        this.defaultExpire = defaultExpire;
    }


    @Override
    public int getCount() {
        return ornamentId;
    }

    @Override
    public String getTitle() {
        // Joins the price value with a localized day suffix, for example 30 followed by the day
        // string.
        return getPrice() + AppUtils.getContext().getString(R.string.common_day);
    }

    @Override
    public boolean isOwned() {
        // Owned when the manager has a pending entry for this type and id.
        return OrnamentManager.getPendingOrnament(getType, ornamentId) != null;
    }

    @Override
    public void bindView(RecyclingImageView imageView) {
        // A null view is ignored.
        if (imageView == null) {
            return;
        }
        if (getType() == 10000) {
            ImageDisplay.display(null, imageView, getBubbleUri(), getImageOptions());
        } else {
            ImageDisplay.display(null, imageView, getImageUri(), defaultOptions);
        }
    }

    @Override
    public long getExpireTime() {
        // For type 10000, level 1 gives 1, 2 gives 3, 3 gives 4, 4 gives 2, and anything else
        // gives 0. This is the same ranking BubbleOrnament.getSortWeight applies to get types.
        if (getType() == 10000) {
            switch (getLevel()) {
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 3:
                    return 4;
                case 4:
                    return 2;
            }
            return 0;
        } else {
            return getRemainTime();
        }
    }

    @Override
    public long getDiscountPrice() {
        // Type 10000 uses remainTime when the level is 1 or no privilege is set, and the
        // privilege's expire time otherwise. Other types report 0.
        if (getType() == 10000) {
            if (getLevel() == 1 || privilege == null)
                return getRemainTime();
            return getPrivilege().getExpireTime();
        } else {
            return 0;
        }
    }

    private Uri getImageUri() {
        return Uri.parse(OrnamentApi.buildUnflaggedUrl(getCount()));
    }

    private Uri getBubbleUri() {
        return Uri.parse(VisitorApi.getBubblePath("" + getCount()));
    }

    @Override
    public int getType() {
        return getType;
    }

    @Override
    public long getPrice() {
        return defaultExpire;
    }

    /**
     * Writes defaultExpire, which getPrice and getTitle return. The expireTime field set by the
     * constructor is left unchanged.
     */
    public void setExpireTime(long defaultExpire) {
        this.defaultExpire = defaultExpire;
    }

    public long getRemainTime() {
        return remainTime;
    }

    @Override
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public PrivilegeItem getPrivilege() {
        return privilege;
    }

    public void setPrivilege(PrivilegeItem privilege) {
        this.privilege = privilege;
    }
}
