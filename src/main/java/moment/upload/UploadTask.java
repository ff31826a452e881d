package moment.upload;

import java.util.concurrent.CountDownLatch;

/**
 * 上传的任务都应该实现这个接口
 */
public interface UploadTask {

    /**
     * 获得上传的 Runnable
     */
    Runnable getRunnable();

    /**
     * 设置等待任务完成的 CountDownLatch
     */
    void setLatch(CountDownLatch latch);

    /**
     * 设置任务执行结果监听器
     */
    void setListener(UploadListener listener);

    /**
     * 查询已上传的大小
     */
    long getUploaded();

    /**
     * 查询文件总大小
     */
    long getTotal();

}
