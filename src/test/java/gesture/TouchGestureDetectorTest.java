/*
 * Feeds synthetic MotionEvents into TouchGestureDetector and records every listener callback, so
 * tests can check scroll deltas, fling start points and velocities, and scale factors with their
 * focus. touch builds a one- or two-pointer event at a chosen time and requires the detector to
 * consume it. Event times alone control speed, so slow drags and fast drags use the same distances
 * with different gaps.
 */
package gesture;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchGestureDetectorTest {
    /**
     * Each callback is stored as a float array in its argument order.
     */
    private final List<float[]> scrolls = new ArrayList<>(), flings = new ArrayList<>(), scales = new ArrayList<>();
    private final TouchGestureDetector detector = new TouchGestureDetector(RuntimeEnvironment.getApplication(),
            new GestureListener() {
                @Override public void onScale(float factor, float focusX, float focusY) {
                    scales.add(new float[] {factor, focusX, focusY});
                }

                @Override public void onScroll(float dx, float dy) {
                    scrolls.add(new float[] {dx, dy});
                }

                @Override public void onFling(float startX, float startY, float vX, float vY) {
                    flings.add(new float[] {startX, startY, vX, vY});
                }
            });

    /** Sends an event at time t with pointers at (x0,y) and, when given, (x1,y). */
    private void touch(int action, long t, float y, float... xs) {
        int n = xs.length;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            // Pointer ids equal their index, and all pointers share one y, so a pinch moves only
            // along x.
            props[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        // downTime is 0. Meta state, button state, device, edge flags, source and flags are all 0,
        // and precision is 1.
        MotionEvent e = MotionEvent.obtain(0, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        assertTrue(detector.onTouchEvent(e));
        // The event is recycled as soon as onTouchEvent returns, so the detector must not keep it.
        e.recycle();
    }

    @Test public void aSlowDragScrollsOnceItPassesTheSlopAndDoesNotFling() {
        // Arguments are (action, time, y, x): the finger goes down at (100, 100).
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        // Moving 2 px stays inside the touch slop, so no scroll is reported yet.
        touch(MotionEvent.ACTION_MOVE, 500, 102, 100);
        assertTrue(scrolls.isEmpty());
        touch(MotionEvent.ACTION_MOVE, 1000, 130, 100);
        touch(MotionEvent.ACTION_MOVE, 1500, 140, 100);
        touch(MotionEvent.ACTION_UP, 2000, 140, 100);
        assertEquals(2, scrolls.size());
        // The first scroll is measured from the down point, 100 to 130, giving 30 rather than the
        // 28 from the last move. Later scrolls are step deltas, 130 to 140 giving 10. The moves
        // are 500 ms apart, so the speed is too low to fling.
        assertArrayEquals(new float[] {0, 30}, scrolls.get(0), 0);
        assertArrayEquals(new float[] {0, 10}, scrolls.get(1), 0);
        assertTrue(flings.isEmpty());
    }

    @Test public void aFastDragFlingsAgainstTheFingersDirection() {
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        for (int i = 1; i <= 5; i++) {
            // Moves of 40 px every 10 ms are about 4000 px/s downward.
            touch(MotionEvent.ACTION_MOVE, i * 10, 100 + i * 40, 100);
        }
        touch(MotionEvent.ACTION_UP, 60, 300, 100);
        assertEquals(1, flings.size());
        float[] f = flings.get(0);
        // The fling starts where the finger lifted, and its vertical velocity has the opposite
        // sign to the finger's motion.
        assertEquals(100, f[0], 0);
        assertEquals(300, f[1], 0);
        assertTrue("vY " + f[3], f[3] < -1000);
    }

    @Test public void aPinchScalesAboutItsFocus() {
        touch(MotionEvent.ACTION_DOWN, 0, 400, 300);
        // The pointer-down action carries pointer index 1 in its index bits. The two fingers at x
        // 300 and 700 give a span of 400 and a focus of (500, 400).
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 400, 300, 700);
        for (int i = 1; i <= 4; i++) {
            // Each step spreads both fingers by 40 px, so the span grows by 80 while the focus
            // stays at x 500.
            touch(MotionEvent.ACTION_MOVE, 10 + i * 20, 400, 300 - i * 40, 700 + i * 40);
        }
        // No pointer has been lifted, so the scale gesture is still running.
        assertTrue(detector.isScaling());
        // The scale starts once the span (400) has grown past the slop, at 480; it ends at 720.
        float total = 1;
        for (float[] s : scales) {
            total *= s[0];
            assertEquals(500, s[1], 0.01);
            assertEquals(400, s[2], 0.01);
        }
        assertEquals(1.5f, total, 0.001);
    }
}
