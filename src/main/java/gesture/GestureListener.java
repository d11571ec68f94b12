package gesture;

/**
 * Receives the gestures that TouchGestureDetector recognises.
 */
interface GestureListener {
    void onScale(float scaleFactor, float focusX, float focusY);

    void onScroll(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);
}
