/*
 * Lazily builds one HttpProxyCacheServer that caches moment videos on disk and shares it across
 * all callers.
 */
package moment.manager;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;

import com.danikula.videocache.HttpProxyCacheServer;

import common.util.StoragePaths;

import java.io.File;

/**
 * 视频缓存代理
 */
public class VideoCacheProxy {

    private HttpProxyCacheServer proxy;

    private VideoCacheProxy() {
    }

    private static class VideoCacheHolder{
        private final static VideoCacheProxy instance = new VideoCacheProxy();
    }

    public static VideoCacheProxy getInstance() {
        return VideoCacheHolder.instance;
    }

    public HttpProxyCacheServer getProxy() {
        //视频缓存代理服务
        if (proxy == null) {
            // On the first call, the moment video directory is created if missing, and the mkdirs
            // result is only logged. The server is then built on the application context with a
            // cache cap of 1024*1024*1024 = 1,073,741,824 bytes.
            File file = new File(StoragePaths.getMomentVideoPath());
            if (!file.exists()) {
                boolean success = file.mkdirs();
                AppLogger.d("VideoCacheProxy", "create video cache dir is success " + success);
            }
            HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(AppUtils.getContext().getApplicationContext());
            builder.maxCacheSize(1024L * 1024 * 1024).cacheDirectory(file);
            proxy = builder.build();
        }
        return proxy;
    }
}
