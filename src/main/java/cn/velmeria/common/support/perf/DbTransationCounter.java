/*
 * Holds one TransactionCounter, created with the object and never replaced, so every caller shares
 * the same counts.
 */
package cn.velmeria.common.support.perf;

import cn.velmeria.common.support.perf.spi.TransactionCounter;

/**
 * 一张表的数据库操作计数.
 */
public class DbTransationCounter {

    private final TransactionCounter dbTransation = new TransactionCounter();

    public TransactionCounter getDbTransation() {
        return dbTransation;
    }
}
