/*
 * Creates a Result of type R from a Dispatch request and a boolean deserialize flag.
 */
package util.optional;

import t0.Dispatch;

public interface ResultFactory<R> {
    Result<R> create(Dispatch request, boolean deserialize);
}
