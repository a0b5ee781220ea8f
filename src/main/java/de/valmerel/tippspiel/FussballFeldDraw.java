/*
 * Paints a portrait football pitch, with one goal end at the top and one at the bottom and the
 * halfway line across the middle. The constructor reads the screen size and line measures once
 * from the application object, and draw uses these values rather than getBounds. Drawing order
 * matters: the green fill comes first, then the two end circles, then the penalty boxes, whose
 * green fill covers the part of each circle inside the box so that only the arc remains. The
 * outlines, spots and outer border follow. Alpha and colour filters are ignored.
 */
package de.valmerel.tippspiel;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Draw the soccer field.
 *
 */

class FussballFeldDraw extends Drawable {

    /**
     * One Paint reused for every shape, so each step sets style, stroke width and colour again
     * before drawing.
     */
    private final Paint paint;
    private final Resources res;
    /**
     * Screen height and width, read once in the constructor; later size changes do not affect
     * drawing.
     */
    private final Integer h;
    private final Integer w;
    /**
     * Distances from the application object. draw uses rand as the margin on every side,
     * straf_hoehe as the penalty box depth, straf_seiten_abstand as the box's inset from the left
     * and right edges, and linie as the stroke width.
     */
    private final Float straf_hoehe;
    private final Float rand;
    private final Float straf_seiten_abstand;
    private final Float linie;


    public FussballFeldDraw(AppTippspiel c) {
        res = c.getResources();
        h = c.getScreenHeight();
        Log.d("draw ScreenHeight", h.toString());
        w = c.getScreenWidth();

        paint = new Paint();
        linie = c.getLinie();
        rand = c.getRand();
        straf_seiten_abstand = c.getStrafSeitenAbstand();
        straf_hoehe = c.getStrafHoehe();

    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        // Spielfeldhintergrund.
        RectF r = new RectF(0, 0, w, h);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(res.getColor(R.color.green_background));
        canvas.drawRect(r, paint);

        // Mittelkreis oben.
        float x = w / 2.0f;
        // Two thirds of the box depth below the margin, also used for the penalty spot. For
        // example, straf_hoehe 300 and rand 20 give y = 220, and w 1080 gives a radius of 108.
        float y = straf_hoehe / 3.0f * 2.0f + rand;
        float radius = w / 10.0f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linie);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius, paint);
        // Mittelkreis unten.
        x = w / 2.0f;
        y = h - (straf_hoehe / 3.0f * 2.0f + rand);
        radius = w / 10.0f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linie);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius, paint);

        // Strafraum oben.
        // inner rectangle with green color
        RectF rectangle = new RectF(straf_seiten_abstand, rand, w - straf_seiten_abstand, straf_hoehe + rand);
        // Filling the box green erases the circle's part inside it, leaving only the arc that
        // extends past the box line.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(linie);
        paint.setColor(res.getColor(R.color.green_background));
        canvas.drawRect(rectangle, paint);
        // border surrounding it with thickness and white color
        rectangle = new RectF(straf_seiten_abstand, rand, w - straf_seiten_abstand, straf_hoehe + rand);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linie);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rectangle, paint);

        //Strafraum unten
        rectangle = new RectF(straf_seiten_abstand, h - straf_hoehe - rand, w - straf_seiten_abstand, h - rand);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(linie);
        paint.setColor(res.getColor(R.color.green_background));
        canvas.drawRect(rectangle, paint);
        // border surrounding it with thickness and white color
        rectangle = new RectF(straf_seiten_abstand, h - straf_hoehe - rand, w - straf_seiten_abstand, h - rand);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linie);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rectangle, paint);

        // Tor oben (kleiner Strafraum).
        float abstand = (float) (w / 2.5);
        // An inset of w / 2.5 on each side leaves the middle fifth of the width. For example, w
        // 1080 gives x 432 to 648, with a depth of one third of the box.
        float hoehe = straf_hoehe / 3.0f;
        rectangle = new RectF(abstand, rand, w - abstand, hoehe + rand);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linie);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rectangle, paint);

        //Tor unten
        rectangle = new RectF(abstand, h - hoehe - rand, w - abstand, h - rand);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linie);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rectangle, paint);
        // border surrounding it with thickness and white color outderline
        rectangle = new RectF(abstand, h - hoehe - rand, w - abstand, h - rand);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linie);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rectangle, paint);

        // Mittellinie.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linie);
        paint.setColor(Color.WHITE);
        float x0 = rand;
        // h / 2 uses integer division before conversion to float. For example, h 1921 gives 960,
        // while the centre circle below uses 960.5.
        float y0 = h / 2;
        float x1 = w - rand;
        float y1 = h / 2;
        canvas.drawLine(x0, y0, x1, y1, paint);

        //Mittelkreis mitte
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linie);
        paint.setColor(Color.WHITE);
        x = w / 2.0f;
        y = h / 2.0f;
        // The centre circle is slightly larger than the end circles: w / 9 against w / 10, for
        // example 120 against 108 at w 1080.
        radius = w / 9.0f;
        canvas.drawCircle(x, y, radius, paint);

        //Spielfeld Punkt
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(linie);
        paint.setColor(Color.WHITE);
        x = w / 2.0f;
        y = h / 2.0f;
        // The centre spot is twice the stroke width in radius; the penalty spots below use the
        // stroke width itself.
        radius = 2 * linie;
        canvas.drawCircle(x, y, radius, paint);
        //Strafraum Punkt oben
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(linie);
        paint.setColor(Color.WHITE);
        x = w / 2.0f;
        y = straf_hoehe / 3.0f * 2.0f + rand;
        radius = linie;
        canvas.drawCircle(x, y, radius, paint);
        //Strafraum Punkt unten
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(linie);
        paint.setColor(Color.WHITE);
        x = w / 2.0f;
        y = h - (straf_hoehe / 3.0f * 2.0f + rand);
        radius = linie;
        canvas.drawCircle(x, y, radius, paint);


        //Spielfeld Rand
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(linie);
        paint.setColor(Color.WHITE);
        // Drawn last, so the border lies on top of every earlier shape.
        x0 = rand;
        y0 = rand;
        x1 = w - rand;
        y1 = h - rand;
        RectF r2 = new RectF(x0, y0, x1, y1);
        canvas.drawRect(r2, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // Reports OPAQUE because draw fills the whole screen-sized rectangle, and setAlpha does
        // nothing.
        return PixelFormat.OPAQUE;
    }


}
