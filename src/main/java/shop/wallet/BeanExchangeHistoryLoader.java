/*
 * Lazily created single loader for bean history of type 3, reused by every caller; 3 is both its
 * loader id and the type sent with each history request.
 */
package shop.wallet;

public class BeanExchangeHistoryLoader extends BeanHistoryLoader  {
    private volatile static BeanExchangeHistoryLoader instance;

    public static BeanExchangeHistoryLoader getInstance() {
        // The volatile field plus the second null check inside the lock stop two threads from each
        // building an instance.
        if (instance == null) {
            synchronized (BeanExchangeHistoryLoader.class) {
                if (instance == null) {
                    instance = new BeanExchangeHistoryLoader();
                }
            }
        }
        return instance;
    }

    private BeanExchangeHistoryLoader() {}

    @Override
    public int getLoaderId() {return 3;}

    @Override
    public int getLoaderType() {
        return 3;
    }
}
