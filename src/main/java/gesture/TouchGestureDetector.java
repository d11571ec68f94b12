/*
 * Turns a stream of MotionEvents into scroll, fling and pinch-scale callbacks on a
 * GestureListener. onTouchEvent hands each event first to an Android ScaleGestureDetector, whose
 * listener forwards finite scale factors with their focus point, and then to processTouch, which
 * follows a single active pointer. processTouch keeps the last position, starts dragging once the
 * pointer has moved at least the touch slop, and then reports each move delta. On up it reports a
 * fling if the tracked velocity is high enough. The active pointer index worked out at the end of
 * each event is what getActiveX and getActiveY read on the next event.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class TouchGestureDetector {
    /**
     * Scaled for screen density by ViewConfiguration, in pixels per second; on ACTION_UP it is
     * compared with the larger of the two velocity components.
     */
    private final float minFlingVelocity;//最小的fling velocity
    /**
     * In pixels; compared with the straight-line distance moved, not with each axis separately.
     */
    private final float touchSlop;//可作为scroll操作是最小的像素值( 作为过滤)
    private final ScaleGestureDetector scaleDetector;
    private GestureListener listener;
    /**
     * Position of the active pointer at the last down, reported scroll or pointer switch; while
     * not dragging it stays at the down point, so the slop check measures total travel rather than
     * the step since the previous move.
     */
    private float lastX;
    private float lastY;
    /**
     * Set once movement passes touchSlop and cleared only on the next ACTION_DOWN, so it is still
     * true after the up event that ends a drag.
     */
    private boolean dragging;
    /**
     * Obtained on each ACTION_DOWN, then recycled and set to null on ACTION_UP or ACTION_CANCEL;
     * between those it holds the down event and each move that was reported as a scroll.
     */
    private VelocityTracker velocityTracker;//测速器(通过它的属性可以获得 速率 例如移动的像素/豪秒)
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Index of the active pointer within the current event, recomputed after every event; it
     * starts at 0, so the first down reads pointer 0.
     */
    private int activePointerIndex = 0;

    TouchGestureDetector(Context context, GestureListener listener) {
        final ViewConfiguration config = ViewConfiguration.get(context);
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        touchSlop = config.getScaledTouchSlop();
        this.listener = listener;
        ScaleGestureDetector.OnScaleGestureListener scaleListener =
                new ScaleGestureDetector.OnScaleGestureListener() {
                    @Override public boolean onScale(ScaleGestureDetector detector) {
                        float scaleFactor = detector.getScaleFactor();
                        // A NaN or infinite factor is not forwarded and false is returned, so the
                        // detector does not count the event as consumed.
                        if (!Float.isNaN(scaleFactor) && !Float.isInfinite(scaleFactor)) {
                            TouchGestureDetector.this.listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                            return true;
                        }
                        return false;
                    }

                    @Override public boolean onScaleBegin(ScaleGestureDetector detector) {
                        // Returning true lets the detector go on to deliver onScale calls for this
                        // gesture.
                        return true;
                    }

                    @Override public void onScaleEnd(ScaleGestureDetector detector) {
                    }
                };
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Returns true while a scale gesture is in progress.
     */
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    /**
     * Handles touch events in order to detect gestures and invoke the
     * {@link GestureListener}.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event before the single-pointer tracking does; an
        // IllegalArgumentException from either step, such as a pointer lookup with an index this
        // event does not have, is dropped and the event is still reported as handled.
        try {
            scaleDetector.onTouchEvent(event);
            return processTouch(event);
        } catch (IllegalArgumentException ex) {
            return true;
        }
    }

    private boolean processTouch(MotionEvent event) {
        // Masking strips the pointer index bits, so multi-touch actions such as ACTION_POINTER_UP
        // match their base constants.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts: the first pointer becomes active and dragging is reset, so
                // the slop check runs again.
                activePointerId = event.getPointerId(0);
                velocityTracker = VelocityTracker.obtain();
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                }
                // activePointerIndex still holds the value computed after the previous event;
                // getActiveX falls back to the first pointer if that index is not valid here.
                lastX = getActiveX(event);
                lastY = getActiveY(event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = getActiveX(event);
                final float y = getActiveY(event);
                final float dx = x - lastX, dy = y - lastY;//dx和dy 表示移动的像素

                if (!dragging) {//触发onScroll之前必须要经过 dragging机制
                    // Example with touchSlop 8: a move of dx 3, dy 4 from the down point gives
                    // distance 5 and leaves dragging false; a later move to dx 6, dy 8 gives 10,
                    // starts the drag, and the whole 6, 8 is reported as the first scroll.
                    dragging = Math.sqrt(dx * dx + dy * dy)//通过Math.sqrt()算法  防止 误操作,或者是 用户根本不想产生scroll而它实际只移动了几个像素
                            >= touchSlop;
                }
                if (dragging) {
                    // Deltas are measured from the last reported position, so while the active
                    // pointer stays the same the onScroll deltas add up to the total movement
                    // since the down point.
                    listener.onScroll(dx, dy);
                    lastX = x;
                    lastY = y;
                    // Only moves reported as scrolls feed the tracker; moves still inside the slop
                    // do not.
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            // A second finger going down changes nothing here; the scale detector has already
            // received the event.
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = MotionCompat.getActionIndex(event.getAction());
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newPointerIndex);
                    // lastX and lastY jump to the remaining pointer, so the next move's delta is
                    // measured from where that finger is and not from the finger that was lifted.
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Cleared first, so the index recomputed after the switch falls back to pointer id
                // 0.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                // A fling is considered only after a drag; a tap or a press that never passed the
                // slop just recycles the tracker.
                if (dragging && velocityTracker != null) {
                    lastX = getActiveX(event);
                    lastY = getActiveY(event);
                    // Compute velocity in pixels per second
                    velocityTracker.addMovement(event);//fling之前一定先有Move  所以这里的Velocity是知道 最后一个Move的速度的
                    velocityTracker.computeCurrentVelocity(1000);
                    final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();
                    // Example with minFlingVelocity 50: velocities of -30 and 120 give a fling
                    // because the larger magnitude is 120; 20 and -40 do not.
                    if ((Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)) {
                        // The listener gets the pointer's position on the up event and both
                        // velocity components with their signs reversed.
                        listener.onFling(lastX, lastY, -vX, -vY);
                    }
                }
                // Recycle Velocity Tracker
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the gesture without any fling, but dragging keeps its value until
                // the next down.
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                // Recycle Velocity Tracker
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }

        // Used by getActiveX and getActiveY on the next event; when no pointer is active, pointer
        // id 0 is looked up instead, and findPointerIndex gives -1 if that id is not in the event.
        activePointerIndex = event.findPointerIndex(
                activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
        return true;
    }

    /**
     * Reads the active pointer's x; if activePointerIndex is not valid for this event, for example
     * -1, the exception is caught and the first pointer's x is used.
     */
    private float getActiveX(MotionEvent ev) {
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    /**
     * Same fallback as getActiveX, for the y coordinate.
     */
    private float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }
}
