/*
 * Turns a Source of one type into an Output of another.
 */
package galsatra;

public interface SingleTransformer<Upstream, Downstream> {
    Output<Downstream> apply(Source<Upstream> upstream);
}
