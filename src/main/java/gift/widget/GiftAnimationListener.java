/*
 * A single callback that signals a gift animation has finished.
 */
package gift.widget;

/**
 * 礼物动画监听
 */
public interface GiftAnimationListener {
    void onFinished();
}
