/*
 * Checks that absentFactory returns one shared factory whatever its type argument, that the
 * factory hands back the same Result whatever it is given, and that this Result matches nothing,
 * nulls included.
 */
package util.optional;

import static org.junit.Assert.*;

import org.junit.Test;
import t0.Dispatch;

public class AbsentResultTest {
    @Test public void theFactoryHandsOutOneResultThatMatchesNothing() {
        ResultFactory<String> factory = AbsentResult.absentFactory();
        Result<String> absent = factory.create(new Dispatch(), true);
        assertSame(absent, factory.create(null, false));
        assertSame(factory, AbsentResult.<Integer>absentFactory());
        assertFalse(absent.matches("x", new Result.Key() { }));
        assertFalse(absent.matches(null, null));
    }
}
