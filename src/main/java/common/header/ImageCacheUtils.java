/*
 * Looks up the still-encoded image for a URI in Fresco's main disk cache and returns the file
 * behind it, without starting a download.
 */
package common.header;

import android.content.Context;
import android.net.Uri;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

public class ImageCacheUtils {

    /**
     * @return 缓存未找到时返回 null
     */
    public static File getCachedFile(Context context, Uri uri) {
        ImageRequest imageRequest = ImageRequest.fromUri(uri);
        // Uses the encoded-image key the pipeline writes under, and the cast below relies on the
        // main file cache returning a FileBinaryResource.
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest, context);
        if (cacheKey != null) {
            BinaryResource result = ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
            if (result != null) {
                return ((FileBinaryResource) result).getFile();
            }
        }
        return null;
    }
}
