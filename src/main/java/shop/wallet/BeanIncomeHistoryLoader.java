/*
 * Lazily created single loader for bean history of type 1, reused by every caller; 1 is both its
 * loader id and the type sent with each history request.
 */
package shop.wallet;

public class BeanIncomeHistoryLoader extends BeanHistoryLoader {

    private volatile static BeanIncomeHistoryLoader instance;

    public static BeanIncomeHistoryLoader getInstance() {
        // The volatile field plus the second null check inside the lock stop two threads from each
        // building an instance.
        if (instance == null) {
            synchronized (BeanIncomeHistoryLoader.class) {
                if (instance == null) {
                    instance = new BeanIncomeHistoryLoader();
                }
            }
        }
        return instance;
    }

    private BeanIncomeHistoryLoader() {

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
