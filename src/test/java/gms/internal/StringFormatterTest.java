/*
 * Tests lenientFormat: each %s takes the next argument, surplus arguments follow in brackets,
 * unused %s stay literal, and a throwing toString is marked rather than propagated.
 */
package gms.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringFormatterTest {
    @Test public void fillsPlaceholdersAndAppendsLeftovers() {
        assertEquals("a1b [2, null]", StringFormatter.lenientFormat("a%sb", 1, 2, null));
        // The cast makes null a single argument; an uncast null would be taken as the varargs
        // array itself.
        assertEquals("x null y %s", StringFormatter.lenientFormat("x %s y %s", (Object) null));
    }

    @Test public void anArgumentWhoseToStringThrowsIsMarked() {
        Object bad = new Object() {
            @Override public String toString() {
                throw new IllegalStateException();
            }
        };
        String s = StringFormatter.lenientFormat("v=%s", bad);
        assertTrue(s, s.startsWith("v=<") && s.endsWith(" threw java.lang.IllegalStateException>"));
    }
}
