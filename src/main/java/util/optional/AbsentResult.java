/*
 * Result that never matches: matches returns false for every argument and key. One shared instance
 * is returned by one shared factory, which ignores the request and the deserialize flag and casts
 * that instance to whatever result type the caller asks for.
 */
package util.optional;

import t0.Dispatch;

/**
 * A {@code Result} used as the {@code null} Result. This is a "null object".
 */
public class AbsentResult<R> implements Result<R> {
    private static final ResultFactory<?> ABSENT_FACTORY = new AbsentFactory<>();

    public static <R> ResultFactory<R> absentFactory() {
        return (ResultFactory<R>)ABSENT_FACTORY;
    }

    static final AbsentResult<?> ABSENT = new AbsentResult<>();

    @Override
    public boolean matches(Object argument, Key key) {
        return false;
    }

    public static class AbsentFactory<R> implements ResultFactory<R> {
        @Override
        public Result<R> create(Dispatch request,
                                boolean deserialize) {
            @SuppressWarnings("unchecked")
            final Result<R> absent = (Result<R>)ABSENT;
            return absent;
        }
    }
}
