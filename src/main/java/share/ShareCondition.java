package share;

/**
 * Predicate that decides whether a given share dispatcher is accepted.
 */
public interface ShareCondition {

    boolean accept(ShareDispatcher dispatcher);
}
