/*
 * Tests that makeIdentity writes the 4x4 identity into a 16-value array in place and returns that
 * same array, and that it rejects other lengths, leaving them unchanged.
 */
package matrix;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class MatrixKtTest {
    @Test public void makeIdentityFillsTheSameArray() {
        float[] m = new float[16];
        Arrays.fill(m, 7f);
        assertSame(m, MatrixKt.makeIdentity(m));
        // The ones at indices 0, 5, 10 and 15 form the diagonal.
        assertArrayEquals(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, m, 0);
    }

    @Test public void anyOtherSizeIsRefusedUntouched() {
        float[] m = {5, 5, 5, 5, 5, 5, 5, 5, 5};
        assertEquals("Need a 16 values matrix.", assertThrows(RuntimeException.class, () -> MatrixKt.makeIdentity(m)).getMessage());
        assertArrayEquals(new float[] {5, 5, 5, 5, 5, 5, 5, 5, 5}, m, 0);
    }
}
