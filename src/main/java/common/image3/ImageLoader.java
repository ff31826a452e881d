/*
 * Contract for loading an ImageRequest into a RecyclingImageView; FrescoImageLoader implements it.
 */
package common.image3;

import cn.velmeria.lmkit.graphics.RecyclingImageView;

public interface ImageLoader {

    void load(RecyclingImageView imageView, ImageRequest request);

}
