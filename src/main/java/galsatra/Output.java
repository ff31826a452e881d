package galsatra;

/**
 * The result side of a SingleTransformer: a Source of the transformed values.
 */
public interface Output<T> extends Source<T> {
}
