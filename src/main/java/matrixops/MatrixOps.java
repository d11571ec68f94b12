package matrixops;

/**
 * Operations on 4x4 matrices held in 16-value float arrays.
 */
public final class MatrixOps {
    private MatrixOps() {
    }

    /** Writes the identity matrix into m in place: 1 on the diagonal (every 5th value), 0 elsewhere. */
    public static void setIdentity(float[] m) {
        for (int i = 0; i < 16; i++) {
            m[i] = i % 5 == 0 ? 1f : 0f;
        }
    }
}
