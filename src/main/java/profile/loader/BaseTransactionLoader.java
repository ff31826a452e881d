/*
 * Abstract visitor-list loader: subclasses expose loaded visitor entries plus total, yesterday and
 * today counts on top of DataLoader's loading flow.
 */
package profile.loader;

import common.util.DataLoader;

import java.util.List;

import profile.label2.VisitorInfo;

public abstract class BaseTransactionLoader extends DataLoader {
    /**
     * 获得数据列表
     */
    public abstract List<VisitorInfo> getItems();

    /**
     * 获得访问总数
     */
    public abstract int getSum();

    /**
     * 获得昨日访问数
     */
    public abstract int getYesterday();

    /**
     * 获得今日访问数
     */
    public abstract int getToday();

}
