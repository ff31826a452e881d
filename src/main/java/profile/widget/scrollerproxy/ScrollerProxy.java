/*
 * Empty abstract base type that the scroller implementations extend.
 */
package profile.widget.scrollerproxy;

public abstract class ScrollerProxy {
}
