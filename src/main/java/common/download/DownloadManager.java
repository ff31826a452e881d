/*
 * Starts HTTP downloads and tracks one DownloadTask per URL in a map shared by the calling thread
 * and OkHttp's callback thread. download() either joins an existing task or creates one and
 * enqueues an asynchronous request. The request's callback streams the body into a temp file,
 * checks its size, copies it to the target path and sets SUCCESS or FAILURE. Each state change
 * goes through DownloadTask, which notifies listeners on the UI thread. A task leaves the map when
 * its request ends, so a later call for the same URL starts a fresh download.
 */
package common.download;

import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.network.http.utils.ResponseUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {

    private static volatile DownloadManager instance;

    /**
     * Keyed by URL, and a URL is present only while its request is in flight; each read or write
     * here holds the map's own monitor.
     */
    private final Map<String, DownloadTask> tasks = new HashMap<>();

    /**
     * Creates the manager on the first call while holding the class lock, and afterwards returns
     * the field without locking.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                instance = new DownloadManager();
            }
        }
        return instance;
    }

    /**
     * A second call for a URL already in the map only adds its listener to that task and returns,
     * with no new request. Otherwise the temp path is filePath plus ".tmp", and the file appears
     * at filePath only after a complete download.
     */
    @SuppressWarnings("ConstantConditions")
    public void download(final String url, final String filePath, DownloadListener2 listener) {
        DownloadTask task;

        synchronized (tasks) {
            task = tasks.get(url);
            if (task != null) {
                task.addListener(listener);
                return;
            }

            task = new DownloadTask();
            task.setState(DownloadTask.STARTED);
            task.setUrl(url);
            task.setTempPath(filePath + ".tmp");
            task.setFilePath(filePath);
            // A null listener is accepted, because its weak reference returns null and
            // getListeners skips it.
            task.addListener(listener);

            tasks.put(url, task);
        }

        StorageUtil.deleteFile(task.getTempPath());
        if (listener != null) {
            listener.onStart(task);
        }

        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue returns at once, and both callbacks run later on an OkHttp worker thread rather
        // than the caller's.
        Http.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                DownloadTask task;

                synchronized (tasks) {
                    // Removing the task before setting its state lets a new download() for this
                    // URL start over instead of joining the failed task.
                    task = tasks.remove(url);
                }

                if (task != null) {
                    task.setState(DownloadTask.FAILURE);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    DownloadTask task;

                    synchronized (tasks) {
                        task = tasks.remove(url);
                    }

                    if (task != null) {
                        task.setState(DownloadTask.FAILURE);
                    }
                    return;
                }

                // get rather than remove keeps the task in the map while streaming, so callers for
                // the same URL join it and receive its progress.
                DownloadTask task;
                synchronized (tasks) {
                    task = tasks.get(url);
                }

                if (task != null) {
                    task.setState(DownloadTask.DOWNLOADED);

                    FileOutputStream outputStream = null;
                    InputStream inputStream = null;
                    boolean completed = false;

                    try {
                        // contentLength is -1 when the server sends no length, and the check after
                        // the loop handles that case.
                        task.setTotalSize(body.contentLength());
                        inputStream = body.byteStream();
                        outputStream = new FileOutputStream(task.getTempPath());

                        byte[] buffer = new byte[8192];

                        int length;
                        while ((length = inputStream.read(buffer)) != -1) {
                            // an interrupted thread keeps draining the stream without writing
                            if (!Thread.currentThread().isInterrupted()) {
                                outputStream.write(buffer, 0, length);

                                // Each chunk is at most 8192 bytes and each setDownloadedSize
                                // posts one onProgress to the UI thread, so a 1 MB body raises at
                                // least 128 progress calls.
                                task.setDownloadedSize(task.getDownloadedSize() + length);
                            }
                        }

                        outputStream.flush();
                        completed = !Thread.currentThread().isInterrupted();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        ResponseUtil.close(outputStream);
                        ResponseUtil.close(inputStream);
                    }

                    File file = new File(task.getTempPath());
                    // Success needs the temp file length to equal contentLength; with an unknown
                    // length of -1 the stream must have been read to its end without error.
                    if (file.exists() && (task.getTotalSize() < 0 ? completed
                            : file.length() == task.getTotalSize())) {
                        // Example: with contentLength 5000, a 5000-byte temp file is copied to
                        // filePath and marked SUCCESS. A 4096-byte file left by an I/O error is
                        // deleted and marked FAILURE.
                        StorageUtil.copy(task.getTempPath(), task.getFilePath());
                        task.setState(DownloadTask.SUCCESS);
                    } else {
                        StorageUtil.deleteFile(task.getTempPath());
                        task.setState(DownloadTask.FAILURE);
                    }

                    synchronized (tasks) {
                        // The task is removed only after its final state is set, so a download()
                        // for this URL joins the task until then and starts fresh afterwards.
                        tasks.remove(url);
                    }
                }
            }
        });
    }
}
