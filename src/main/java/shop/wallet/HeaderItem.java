/*
 * Lazily creates one shared loader with double-checked locking and reports 3 as both its loader id
 * and its loader type.
 */
package shop.wallet;

/**
 * Singleton coin history loader for all records (income and expense), loader type 3.
 */
public class HeaderItem extends CoinHistoryLoader {

    /**
     * volatile makes the fully built instance visible to threads that skip the lock.
     */
    private volatile static HeaderItem instance;

    public static HeaderItem getInstance() {
        if (instance == null) {
            synchronized (HeaderItem.class) {
                if (instance == null) {
                    instance = new HeaderItem();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private HeaderItem() {

    }

    @Override
    public int getLoaderId() {
        return 3;
    }

    @Override
    public int getLoaderType() {
        return 3;
    }
}
