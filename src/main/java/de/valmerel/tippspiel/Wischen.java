/*
 * Passes a view's touch events to a GestureDetector whose inner listener sorts flings into left,
 * right, up or down and calls overridable hooks. Whatever a hook returns becomes the result of
 * onTouch. Subclasses override the hooks they need; the defaults return false, leaving the gesture
 * unconsumed.
 */
package de.valmerel.tippspiel;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Die Klasse beobachtet Berührungen auf dem Bildschirm und analysiert dabei die Koordinaten mit Hilfe eines GestureListeners
 * Zum Abschluss reagiert sie auf Wischen nach Links oder Rechts

 *
 */



class Wischen implements View.OnTouchListener{

    // Variable für Wischen

    private GestureDetector gestureDetector;

    // Konstruktor

    public Wischen (Context context){

        // The inner listener is non-static, so its callbacks reach this instance's overridden
        // hooks.
        gestureDetector = new GestureDetector(context, new GestureListener());

    }

    // Aufruf wenn eine Berührung erkannt wird

    @Override

    public boolean onTouch(View v, MotionEvent event) {

        // Whatever the detector returns tells the view whether the event was consumed.
        return gestureDetector.onTouchEvent(event);

    }


    // Ableitende Klassen sollten diese Methode überschreiben um später Aktionen aufzurufen

    boolean onSwipeRight() {

        // Default false: the gesture counts as not handled.
        return false;

    }

    boolean onSwipeLeft() {

        return false;

    }

    boolean onSwipeTop() {

        return false;

    }

    boolean onSwipeBottom() {

        return false;

    }

    private boolean onNothing() {

        return false;

    }

    boolean onDoppelTipp() {

        return false;

    }

    // GestureListener erstellen

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {


        /**
         * Minimum travel in pixels along the dominant axis.
         */
        private static final int SWIPE_THRESHOLD = 100;

        /**
         * Minimum fling speed in pixels per second along the dominant axis.
         */
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;



        // Berührung realisieren

        @Override

        public boolean onDown(MotionEvent e) {

            // Returning true on down is needed for the detector to keep tracking the gesture, so
            // that onFling and onDoubleTap can fire.
            return true;

        }

        @Override

        public boolean onDoubleTap(MotionEvent e) {

            return onDoppelTipp();

        }


        @Override

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            boolean ergebnis = false;

            // Any exception is printed and the result stays false.
            try {

                float DifferenzY = e2.getY() - e1.getY();

                float DifferenzX = e2.getX() - e1.getX();

                // The larger displacement decides the axis, and equal values go vertical. For
                // example, dx=150, dy=-40 and velocityX=800 give a right swipe, while dx=80 falls
                // below the threshold and yields onNothing.
                if (Math.abs(DifferenzX) > Math.abs(DifferenzY)) {

                    if (Math.abs(DifferenzX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {

                        if (DifferenzX > 0) {

                            ergebnis = onSwipeRight();

                        } else {

                            ergebnis = onSwipeLeft();

                        }

                    }else{

                        ergebnis = onNothing();

                    }

                } else {

                    if (Math.abs(DifferenzY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {

                        // Screen Y grows downward, so a positive difference means a downward
                        // swipe.
                        if (DifferenzY > 0) {

                            ergebnis = onSwipeBottom();

                        } else {

                            ergebnis = onSwipeTop();

                        }

                    }else{

                        ergebnis = onNothing();

                    }

                }

            } catch (Exception e) {

                e.printStackTrace();

            }

            return ergebnis;

        }

    }

}
