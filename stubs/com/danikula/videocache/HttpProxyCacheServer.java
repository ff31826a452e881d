// Stand-in for VideoCache (com.danikula.videocache): a disk cache of media files. Asked for a URL,
// it answers the cached file when it holds the whole file (as a file URI, if allowed), else the
// original URL while it fetches the file into the cache in the background with OkHttp. The
// oldest files go when the cache grows past its size. a(url, allowCachedFileUri) is getProxyUrl.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final long maxCacheSize;
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<String> fetching = Collections.synchronizedSet(new HashSet<String>());

    private HttpProxyCacheServer(File cacheRoot, long maxCacheSize) {
        this.cacheRoot = cacheRoot;
        this.maxCacheSize = maxCacheSize;
    }

    public static class Builder {
        private File cacheRoot;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot, maxCacheSize);
        }
    }

    public String a(String url, boolean allowCachedFileUri) {
        return getProxyUrl(url, allowCachedFileUri);
    }

    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        File file = cacheFile(url);
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
            if (allowCachedFileUri) {
                return Uri.fromFile(file).toString();
            }
        } else if (url != null && url.startsWith("http") && fetching.add(url)) {
            executor.execute(() -> fetch(url, file));
        }
        return url;
    }

    private File cacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes(StandardCharsets.UTF_8));
            String name = String.format("%032x", new BigInteger(1, digest));
            String path = Uri.parse(String.valueOf(url)).getLastPathSegment();
            int dot = path == null ? -1 : path.lastIndexOf('.');
            return new File(cacheRoot, dot > 0 && path.length() - dot <= 5 ? name + path.substring(dot) : name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void fetch(String url, File file) {
        File part = new File(file.getPath() + ".download");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return;
            }
            cacheRoot.mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            if (part.renameTo(file)) {
                trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The partial file is deleted even on failure, so an interrupted download starts again
            // from zero; the library keeps its .download file and resumes from it.
            part.delete();
            fetching.remove(url);
        }
    }

    /** Deletes the least recently used files until the cache fits its size. */
    private void trim() {
        File[] files = cacheRoot.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, (x, y) -> Long.compare(x.lastModified(), y.lastModified()));
        for (int i = 0; i < files.length && total > maxCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
