/*
 * Lazily created single loader for bean history of type 2, reused by every caller; 2 is both its
 * loader id and the type sent with each history request.
 */
package shop.wallet;

public class BeanExpenseHistoryLoader extends BeanHistoryLoader {

    private volatile static BeanExpenseHistoryLoader instance;

    public static BeanExpenseHistoryLoader getInstance() {
        // The volatile field plus the second null check inside the lock stop two threads from each
        // building an instance.
        if (instance == null) {
            synchronized (BeanExpenseHistoryLoader.class) {
                if (instance == null) {
                    instance = new BeanExpenseHistoryLoader();
                }
            }
        }
        return instance;
    }

    private BeanExpenseHistoryLoader() {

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
