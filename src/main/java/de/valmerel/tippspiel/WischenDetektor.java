/*
 * Forwards an activity's touch events to the inherited gesture logic and turns its swipe and
 * double-tap callbacks into calls on a SimpleGestureListener, with direction codes 1 to 4. The
 * ACTION_DOWN event decides whether the whole gesture is evaluated: with an area set, only
 * gestures that start inside that view's on-screen bounds pass, and the move and up events that
 * follow reuse that decision.
 */
package de.valmerel.tippspiel;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Wischgesten-Erkennung fuer eine ganze Activity: die Activity reicht jede Beruehrung an
 * onTouchEvent weiter, erkannt wird mit Wischen. Richtungen: 1 hoch, 2 runter, 3 links, 4 rechts.
 * Mit setArea wird nur eine Geste ausgewertet, die innerhalb dieses Views beginnt.
 */
class WischenDetektor extends Wischen {

    interface SimpleGestureListener {
        void onSwipe(int direction);

        void onDoubleTap();
    }

    private final SimpleGestureListener listener;
    private View area;
    /**
     * Set again on every ACTION_DOWN; the initial true lets events through that arrive before any
     * down event.
     */
    private boolean imBereich = true;

    WischenDetektor(Activity activity, SimpleGestureListener listener) {
        super(activity);
        this.listener = listener;
    }

    void setArea(View area) {
        this.area = area;
    }

    boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Checked only at the start of a gesture, so a swipe that begins inside the area and
            // leaves it still counts, and one that begins outside stays ignored until the next
            // touch-down.
            imBereich = area == null || liegtInBereich(event);
        }
        // When the gesture started outside the area, onTouch is never called and false is
        // returned, so the event is reported as not handled.
        return imBereich && onTouch(area, event);
    }

    private boolean liegtInBereich(MotionEvent event) {
        int[] pos = new int[2];
        area.getLocationOnScreen(pos);
        // Half-open bounds on raw screen coordinates: for a view at x 100 that is 200 wide, rawX
        // from 100 up to but not including 300 is inside.
        return event.getRawX() >= pos[0] && event.getRawX() < pos[0] + area.getWidth()
                && event.getRawY() >= pos[1] && event.getRawY() < pos[1] + area.getHeight();
    }

    @Override
    boolean onSwipeTop() {
        listener.onSwipe(1);
        return true;
    }

    @Override
    boolean onSwipeBottom() {
        listener.onSwipe(2);
        return true;
    }

    @Override
    boolean onSwipeLeft() {
        listener.onSwipe(3);
        return true;
    }

    @Override
    boolean onSwipeRight() {
        listener.onSwipe(4);
        return true;
    }

    @Override
    boolean onDoppelTipp() {
        listener.onDoubleTap();
        return true;
    }
}
