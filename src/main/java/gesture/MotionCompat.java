package gesture;

import android.view.MotionEvent;

final class MotionCompat {
    private MotionCompat() {
    }

    /** The index of the pointer that went down or up, packed into a MotionEvent action. */
    static int getActionIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
