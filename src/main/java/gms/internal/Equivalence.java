/*
 * Compares two values where either may be null; two nulls count as equal.
 */
package gms.internal;

/**
 * Null-safe equality.
 */
final class Equivalence {
    private Equivalence() {
    }

    static boolean equal(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
