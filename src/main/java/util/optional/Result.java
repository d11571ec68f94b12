package util.optional;

/**
 * A result that can tell whether it answers a given argument under a key.
 */
public interface Result<R> {
    boolean matches(Object argument, Key key);

    /** Names what a result is looked up by. */
    interface Key {
    }
}
