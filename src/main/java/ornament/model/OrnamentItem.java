/*
 * Declares what a purchasable ornament item exposes for display and pricing: its type, level,
 * count, price, expiry and ownership, and how it binds its image into a RecyclingImageView.
 */
package ornament.model;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

public interface OrnamentItem {
    int getType();

    void bindView(RecyclingImageView imageView);

    int getCount();

    int getLevel();

    boolean isOwned();

    long getPrice();

    String getTitle();

    long getExpireTime();

    long getDiscountPrice();
}
