/*
 * Database file names and a shared version number; Database implements this interface, so its
 * subclasses see these constants unqualified.
 */
package cn.velmeria.common.torvedor.db;

/**
 * 配置数据, 定义数据库名字和版本号, DatabaseManager整理所有的数据库
 *
 */
public interface DbConst {

    String DATABASE_NAME_FOR_COMMON = "_pengpeng_common.sqlite";
    //版本, 再改动数据库时修改
    int VERSION = 49;

    String DATABASE_NAME_FOR_MASTER = "_pengpeng_master" + ".sqlite";

    String DATABASE_NAME_FOR_CONFIG = "_pengpeng_config" + ".sqlite";


    String DATABASE_NAME_FOR_FUNCTION = "_pengpeng_function" + ".sqlite";

}
