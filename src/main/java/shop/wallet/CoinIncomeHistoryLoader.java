/*
 * Lazily created single loader for coin history of type 1, reused by every caller; 1 is both its
 * loader id and the type sent with each history request.
 */
package shop.wallet;

public class CoinIncomeHistoryLoader extends CoinHistoryLoader {

    private volatile static CoinIncomeHistoryLoader instance;

    public static CoinIncomeHistoryLoader getInstance() {
        // The volatile field plus the second null check inside the lock stop two threads from each
        // building an instance.
        if (instance == null) {
            synchronized (CoinIncomeHistoryLoader.class) {
                if (instance == null) {
                    instance = new CoinIncomeHistoryLoader();
                }
            }
        }
        return instance;
    }

    private CoinIncomeHistoryLoader() {

    }

    @Override
    public int getLoaderId() {
        return 1;
    }

    @Override
    public int getLoaderType() {
        return 1;
    }
}
