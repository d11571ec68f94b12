/*
 * Resets a caller's 16-float array in place to the OpenGL identity matrix after checking its
 * length, and returns that same array.
 */
package matrix;

import android.opengl.Matrix;

public final class MatrixKt {
    private static final void checkSize(final float[] matrix) {
        if (matrix.length != 16) {
            throw new RuntimeException("Need a 16 values matrix.");
        }
    }

    public static final float[] makeIdentity(float[] matrix) {
        MatrixKt.checkSize(matrix);
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }
}
