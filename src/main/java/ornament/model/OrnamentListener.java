/*
 * Callback interface with a single method that receives the new count.
 */
package ornament.model;

/**
 * 装饰监听。
 */
public interface OrnamentListener {

    void onCountChanged(int count);

}
