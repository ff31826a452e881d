package cn.velmeria.lmkit.graphics.cache;

import android.graphics.Bitmap;

/**
 * 图片磁盘缓存基类
 */
public abstract class AbstractDiskCache<T> {
    /**
     * 缓存初始化操作，子类可以在这里加载磁盘缓存文件列表，使用者可以在应用启动的时候调用这个方法以尽早获得缓存信息
     *
     * @param cacheDir 缓存目录
     * @param maxSize  缓存大小
     */
    public void init(String cacheDir, int maxSize) {
        // do nothing
    }

    /**
     * 添加缓存
     *
     * @param t      缓存标识
     * @param bitmap 缓存内容
     */
    public abstract void add(T t, Bitmap bitmap);

    /**
     * 删除缓存
     *
     * @param t 缓存标识
     */
    public abstract void remove(T t);

    /**
     * 清空缓存
     */
    public abstract void clear();

    /**
     * 刷新缓存，子类可以在这里写缓存文件列表的持久化操作
     */
    public void flush() {
        // do nothing
    }

    /**
     * 关闭缓存，子类可以在这里做一些资源释放工作，使用者可以在应用退出的时候调用这个方法
     */
    public void close() {
        // do nothing
    }

    /**
     * 返回缓存内容
     * <p>
     * 此处使用了模板方法模式，将验证是否存在逻辑抽取出来作为一个抽象方法交由子类实现，
     * 子类可以直接查询内存中缓存索引或者加载磁盘文件，从而节省了查询次数
     *
     * @param t 缓存标识
     * @return 缓存内容，为null表示不存在
     */
    public final Bitmap get(T t) {
        // getBitmap runs only when isValidCache passes, so an invalid key yields null without
        // touching the subclass lookup.
        return isValidCache(t) ? getBitmap(t) : null;
    }

    /**
     * 是否存在缓存项
     * <p>
     * 此处使用了模板方法模式，将验证是否存在逻辑抽取出来作为一个抽象方法交由子类实现，
     * 子类可以直接查询内存中缓存索引，从而节省了查询次数
     *
     * @param t 缓存标识
     * @return 是否存在缓存项
     */
    public final boolean contains(T t) {
        // The && short-circuits, so containsBitmap is never queried for a key that fails
        // isValidCache.
        return isValidCache(t) && containsBitmap(t);
    }

    /**
     * 判断是否为有效缓存
     *
     * @param t 缓存标识
     * @return 缓存是否有效
     */
    protected boolean isValidCache(T t) {
        // By default every key counts as valid, so get and contains depend only on the subclass
        // lookups.
        return true;
    }

    /**
     * Called only after isValidCache returned true; a null result is passed straight back as "not
     * cached".
     */
    protected abstract Bitmap getBitmap(T t);

    protected abstract boolean containsBitmap(T t);
}
