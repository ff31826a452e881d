package cn.velmeria.common.torvedor.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 可提交接口.
 */
public interface ISubmitable {

    /**
     * 提交一个Runnable任务.
     *
     * @param runnable 任务
     */
    void submit(Runnable runnable);

    /**
     * 提交一个延迟任务.
     *
     * @param runnable 任务
     * @param delay    任务延迟
     */
    Future submit(Runnable runnable, long delay, TimeUnit timeUnit);

    /**
     * 提交一个周期循环的任务.
     *
     * @param runnable 任务
     * @param delay    任务间隔
     */
    Future submit(Runnable runnable, long initialDelay, long delay, TimeUnit timeUnit);

    /**
     * 获取线程池.
     *
     * @return 线程池
     */
    ExecutorService getExecutorService();

    /**
     * 获取 executor.
     *
     * @return executor
     */
    Executor getExecutor();

    /**
     * 获取Executor的名字
     *
     * @return 线程池名
     */
    String getName();

}
