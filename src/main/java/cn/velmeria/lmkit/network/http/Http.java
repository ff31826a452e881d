/*
 * Wraps one lazily built, shared OkHttp client in static helpers for GET and POST calls. The
 * synchronous helpers all go through getResponseBody or post. Those first call checkOnUiThread and
 * then execute the call on the caller's thread, and most wrappers then turn the body into a
 * string, JSON, bytes, a file or a Bitmap, reporting failure as null or false. The asynchronous
 * helpers build a request and enqueue it with the caller's Callback, so results arrive on OkHttp's
 * threads. Every request is made through client(), so all of them share the NetworkStat
 * interceptor, the timeouts and the DNS override.
 */
package cn.velmeria.lmkit.network.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.DebugConfig;
import cn.velmeria.lmkit.network.http.callbacks.FileuploadProgressListener;
import cn.velmeria.lmkit.network.http.model.BitmapWrapper;
import cn.velmeria.lmkit.network.http.model.HttpRequestOnMainThreadError;
import cn.velmeria.lmkit.network.http.model.OnProgressChangeListener;
import cn.velmeria.lmkit.network.http.model.PostRequestBody;
import cn.velmeria.lmkit.network.http.utils.ResponseUtil;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求
 * <p><b>注意：使用同步方法时务必在子线程使用</b></p>
 */
public class Http {
    /**
     * Timeouts in milliseconds, applied once when client() builds the shared client: 10 s to
     * connect and 20 s each to read and write.
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 10000;
    public static final int DEFAULT_READ_TIMEOUT = 20000;
    public static final int DEFAULT_WRITE_TIMEOUT = 20000;

    /**
     * Media type used by postJson, which sends its string as UTF-8 JSON.
     */
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private static String sClassName;
    /**
     * Built on first use by client() and reused afterwards; no shown method clears or replaces it.
     */
    private static OkHttpClient sClient;

    /**
     * Double-checked lazy creation: the outer null test skips the lock once the client exists, and
     * the inner test under the Http.class lock keeps two threads that both saw null from building
     * two clients.
     */
    public static OkHttpClient client() {
        if (sClient == null) {
            synchronized (Http.class) {
                if (sClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .addInterceptor(new NetworkStat())
                            .connectTimeout(DEFAULT_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
                            .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                            .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
                    // The custom resolver is installed only on API 21 and above; older devices
                    // keep OkHttp's default system lookup.
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder.dns(new Dns() {
                            @Override
                            public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                                if (hostname == null) throw new UnknownHostException("hostname == null");
                                try {
                                    // Copied into an ArrayList because Arrays.asList returns a
                                    // fixed-size list and the next step may append to it.
                                    List<InetAddress> addresses = new ArrayList<>(Arrays.asList(InetAddress.getAllByName(hostname)));
                                    if (hostname.equals("cdn.example")) {
                                        // Only for this one host, a fixed extra address is added
                                        // after the system-resolved ones, so it comes last in the
                                        // list OkHttp receives.
                                        addresses.add(InetAddress.getByName("203.0.113.35"));   //为cdn域名追加备用地址
                                    }
                                    return addresses;
                                } catch (NullPointerException e) {
                                    // Any lookup exception is rethrown as UnknownHostException
                                    // with the original cause attached, so OkHttp treats it as an
                                    // ordinary resolution failure.
                                    UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                                    unknownHostException.initCause(e);
                                    throw unknownHostException;
                                } catch (Exception e) {
                                    UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                                    unknownHostException.initCause(e);
                                    throw unknownHostException;
                                }
                            }
                        });
                    }
                    sClient = builder.build();
                }
            }
        }
        return sClient;
    }

    /**
     * IOException is printed and reported as null; on success the caller owns the returned body
     * and should close it.
     */
    public static ResponseBody get(String url) {
        try {
            return Http.getResponseBody(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ResponseBody get(String url, Headers headers) {
        try {
            return Http.getResponseBody(url, headers);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * string() reads the whole body into memory and closes it; a network failure comes back as
     * null.
     */
    public static String getString(String url) {
        try {
            return getResponseBody(url).string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getString(String url, Headers headers) {
        try {
            return getResponseBody(url, headers).string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getString may return null, in which case null is returned without parsing.
     */
    public static JSONObject getJson(String url) {
        try {
            String content = getString(url);
            return content == null ? null : new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Malformed JSON is printed and reported as null, the same result as a network failure, so
     * callers cannot tell the two apart.
     */
    public static JSONObject getJson(String url, Headers headers) {
        try {
            String content = getString(url, headers);
            return content == null ? null : new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * bytes() buffers the entire body in memory before returning, so this suits small payloads.
     */
    public static byte[] getBytes(String url) {
        try {
            return Http.getResponseBody(url).bytes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean getFile(String url, String filePath) {
        return getFile(url, filePath, null);
    }

    /**
     * Writing to disk and progress reporting are left to ResponseUtil.streamToFile; an IOException
     * from the request or the write yields false.
     */
    public static boolean getFile(String url, String filePath, OnProgressChangeListener listener) {
        try {
            return ResponseUtil.streamToFile(filePath, getResponseBody(url), listener);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Bitmap getBitmap(String url) {
        try {
            ResponseBody body = getResponseBody(url);
            try {
                return BitmapFactory.decodeStream(body.byteStream());
            } finally {
                body.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        return null;
    }

    public static BitmapWrapper getBitmapWrapper(String url) {
        BitmapWrapper wrapper = new BitmapWrapper();
        try {
            ResponseBody body = getResponseBody(url);
            try {
                // Declared body length, or -1 when the server sent none; it is read before
                // decoding consumes the stream.
                wrapper.bytes = body.contentLength();
                wrapper.bitmap = BitmapFactory.decodeStream(body.byteStream());
            } finally {
                body.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On failure both fields are reset, so callers always get a wrapper object, with 0
            // bytes and a null bitmap.
            wrapper.bytes = 0;
            wrapper.bitmap = null;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            wrapper.bytes = 0;
            wrapper.bitmap = null;
        }
        return wrapper;
    }

    /**
     * 简单上传文件(异步)
     */
    public static void postFileAsync(String url, String mediaType, File file, Callback callback) {
        // The File body is read only when OkHttp writes the request; MediaType.parse returns null
        // for a type string it cannot parse.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse(mediaType), file))
                .build();
        client().newCall(request).enqueue(callback);
    }

    public static void postFileAsync(String url, Headers headers, String mediaType, File file, Callback callback) {
        Request request = new Request.Builder()
                .url(url).headers(headers)
                .post(RequestBody.create(MediaType.parse(mediaType), file))
                .build();
        client().newCall(request).enqueue(callback);
    }

    /**
     * Same as postFileAsync, but the body reports upload progress to listener on the thread that
     * sends the request.
     */
    public static void postFileAsyncWithProgress(String url, String mediaType, File file, Callback callback, final FileuploadProgressListener listener) {
        Request request = new Request.Builder()
                .url(url)
                .post(createProgressRequestBody(MediaType.parse(mediaType), file, listener))
                .build();
        client().newCall(request).enqueue(callback);
    }

    /**
     * headers(headers) replaces every header set so far, so it must carry all headers the request
     * needs.
     */
    public static void postFileAsyncWithProgress(String url, Headers headers, String mediaType, File file, Callback callback, final FileuploadProgressListener listener) {
        Request request = new Request.Builder()
                .headers(headers)
                .url(url)
                .post(createProgressRequestBody(MediaType.parse(mediaType), file, listener))
                .build();
        client().newCall(request).enqueue(callback);
    }

    /**
     * 构造带上传进度的RequestBody
     */
    private static RequestBody createProgressRequestBody(final MediaType contentType, final File file, final FileuploadProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                // The length is read from the file each time it is asked for, both by OkHttp and
                // by writeTo below.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buffer = new Buffer();
                    // Counts down from the full length as chunks are sent.
                    long remaining = contentLength();
                    long readCount;

                    // Reads up to 2048 bytes per step; for a 5000-byte file read in full chunks,
                    // remaining goes 2952, 904, 0, and only the last callback has done set to
                    // true.
                    while ((readCount = source.read(buffer, 2048)) != -1) {
                        sink.write(buffer, readCount);
                        remaining -= readCount;
                        // Arguments are the total length, bytes still to send, and a done flag
                        // that is true only when remaining reaches exactly 0.
                        listener.onProgress(contentLength(), remaining, remaining == 0);
                    }
                } catch (Exception e) {
                    // Errors while reading or writing are printed and not rethrown, so writeTo
                    // returns normally.
                    e.printStackTrace();
                } finally {
                    if (source != null) {
                        // The file source is closed in finally whether the copy finished or
                        // failed.
                        source.close();
                    }
                }
            }
        };
    }

    /**
     * 上传InputStream(流传输数据，不会占用内存)
     *
     * @param url         请求地址
     * @param mediaType   媒体类型
     * @param inputStream 输入流
     */
    public static void postInputStreamAsync(String url, String mediaType, final InputStream inputStream, Callback callback) {
        final MediaType parsedType = MediaType.parse(mediaType);
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return parsedType;
            }

            @Override
            public long contentLength() throws IOException {
                try {
                    // available() is the count readable without blocking, which matches the full
                    // length only for streams that know their size; an error reports length 0.
                    return inputStream.available();
                } catch (IOException e) {
                    e.printStackTrace();
                    return 0;
                }
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                try {
                    // Copies until end of stream; the stream is closed in finally, so this body
                    // can be written only once.
                    sink.writeAll(Okio.source(inputStream));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            }
        };
        Request request = new Request.Builder().url(url).post(body).build();
        client().newCall(request).enqueue(callback);
    }

    /**
     * Synchronous: goes through post, so it performs the UI-thread check and the caller must close
     * the returned body.
     */
    public static ResponseBody postString(String url, String mediaType, String content) throws IOException {
        return post(url, RequestBody.create(MediaType.parse(mediaType), content));
    }

    public static ResponseBody postFile(String url, String mediaType, File file) throws IOException {
        return postFile(url, mediaType, file, null);
    }

    public static ResponseBody postFile(String url, String mediaType, File file, OnProgressChangeListener listener) throws IOException {
        // The file, media type and listener are handed to PostRequestBody, which produces the
        // request bytes.
        return post(url, new PostRequestBody(file, mediaType, listener));
    }

    /**
     * IOException propagates to the caller, while a reply that is not valid JSON is printed and
     * returned as null.
     */
    public static JSONObject postJson(String url, String json) throws IOException {
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json);
        try {
            return new JSONObject(post(url, body).string());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Enqueued, so it returns at once and the result or failure is delivered to callback.
     */
    public static void getAsync(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        client().newCall(request).enqueue(callback);
    }

    public static void getAsync(String url, Headers headers, Callback callback) {
        Request request = new Request.Builder().url(url).headers(headers).build();
        client().newCall(request).enqueue(callback);
    }

    /**
     * Returns the body without checking the status code, so error responses come back as ordinary
     * bodies.
     */
    public static ResponseBody post(String url, RequestBody body) throws IOException {
        checkOnUiThread();
        Request request = new Request.Builder().url(url).post(body).build();
        Response response = client().newCall(request).execute();
        return response.body();
    }

    public static ResponseBody post(String url, Headers headers, RequestBody body) throws IOException {
        checkOnUiThread();
        Request request = new Request.Builder().url(url).headers(headers).post(body).build();
        Response response = client().newCall(request).execute();
        return response.body();
    }

    public static void postAsync(String url, RequestBody body, Callback callback) {
        Request request = new Request.Builder().url(url).post(body).build();
        client().newCall(request).enqueue(callback);
    }

    public static void postAsync(String url, Headers headers, RequestBody body, Callback callback) {
        Request request = new Request.Builder().url(url).headers(headers).post(body).build();
        client().newCall(request).enqueue(callback);
    }

    /**
     * Core of every synchronous GET helper: checks the thread, then blocks until the response
     * headers arrive.
     */
    public static ResponseBody getResponseBody(String url) throws IOException {
        checkOnUiThread();
        Request request = new Request.Builder().url(url).build();
        Response response = client().newCall(request).execute();
        return response.body();
    }

    public static ResponseBody getResponseBody(String url, Headers headers) throws IOException {
        checkOnUiThread();
        Request request = new Request.Builder().url(url).headers(headers).build();
        Response response = client().newCall(request).execute();
        return response.body();
    }

    /**
     * Fills sClassName with the simple class name on first call and returns the cached value
     * afterwards.
     */
    private static String getClassName() {
        if (TextUtils.isEmpty(sClassName)) {
            sClassName = Http.class.getSimpleName();
        }
        return sClassName;
    }

    private static void checkOnUiThread() {
        // The guard applies only when DebugConfig is enabled; otherwise a synchronous call
        // proceeds even on the UI thread.
        if (DebugConfig.isEnabled() && Dispatcher.isOnUiThread()) {
            throw new HttpRequestOnMainThreadError("Sync-Http Call MUST NOT On UI Thread!!");
        }
    }

}
