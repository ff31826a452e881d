/*
 * Lazily created single loader for coin history of type 2, reused by every caller; 2 is both its
 * loader id and the type sent with each history request.
 */
package shop.wallet;

public class CoinExpenseHistoryLoader extends CoinHistoryLoader {

    private volatile static CoinExpenseHistoryLoader instance;

    public static CoinExpenseHistoryLoader getInstance() {
        // The volatile field plus the second null check inside the lock stop two threads from each
        // building an instance.
        if (instance == null) {
            synchronized (CoinExpenseHistoryLoader.class) {
                if (instance == null) {
                    instance = new CoinExpenseHistoryLoader();
                }
            }
        }
        return instance;
    }

    private CoinExpenseHistoryLoader() {

    }

    @Override
    public int getLoaderId() {
        return 2;
    }

    @Override
    public int getLoaderType() {
        return 2;
    }
}
