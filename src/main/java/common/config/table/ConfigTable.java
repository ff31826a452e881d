/*
 * Base type for a configuration table that the manager fills from config XML, receiving a pull
 * parser or, for type 1, a Boolean.
 */
package common.config.table;

public abstract class ConfigTable {

    /**
     * @return 1-有token的表 2-无token的表
     */
    public abstract int getType();

    public abstract String getTagName();

    /**
     * 返回当前表的数量
     */
    public abstract int getCount();

    protected abstract void parse(Object pullParser);

}
