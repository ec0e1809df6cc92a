/*
 * Draws a gradient ring with a disk in the middle showing the selected color, and turns touches
 * into color choices. A touch on the ring maps its angle around the center to a color by
 * interpolating the colors table, sets it on the disk and reports onColorChanging on every move. A
 * touch that starts on the disk draws an outline while held and reports onColorSelected only if
 * released on the disk. The view's size comes from centerX and centerY, shrunk in initialize to
 * fit the display.
 */
package com.valnelin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valnelin.compat.DisplayHelper;

public class ColorPickerView extends View {

    /**
     * With null positions the gradient spaces these evenly around the ring; the first and last
     * entries hold the same value so the sweep closes without a seam.
     */
    private final int colors[] = new int[] {
              0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
            0xFF00FF00, 0xFFFFFF00, 0xFFFFFFFF,
            0xFFFFFFF, 0x00000000,
            0xFFFF0000,
    };

    private Paint ringPaint;
    private Paint selectedPaint;

    /**
     * Half the view's size in pixels; onMeasure doubles these and onDraw translates the canvas to
     * this point.
     */
    private int centerX = 100;
    private int centerY = 100;

    private int radius = 48;

    private transient RectF ovalBounds = new RectF();

    public ColorPickerView(final Context context) {
        super(context);
        initialize();
    }

    public ColorPickerView(final Context context, final int style) {
        super(context);
        initialize();
    }

    public ColorPickerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ColorPickerView(final Context context, final AttributeSet attrs, final int style) {
        super(context, attrs, style);
        initialize();
    }

    @SuppressWarnings("deprecation")
    private void initialize() {
        // Editors skip the display query and keep the defaults. Example, a 320x480 display:
        // centerX = min(100, 80) = 80, centerY = min(100, 120) = 100, radius = min(48, 40) = 40,
        // so the view measures 160x200.
        if(!isInEditMode()) {
            final Point size = new Point();
            final Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayHelper.getInstance().getSize(display, size);
            final int w = size.x;
            final int h = size.y;
            centerX = Math.min(centerX, w / 4);
            centerY = Math.min(centerY, h / 4);
            radius = Math.min(radius, centerX / 2);
        }
        // The gradient is centered at 0,0 because onDraw draws after translating the canvas to the
        // view's center.
        final SweepGradient s = new SweepGradient(0, 0, colors, null);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(s);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(32);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setStrokeWidth(5);
    }

    public int getSelectedColor() {
        return selectedPaint.getColor();
    }

    public void setSelectedColor(final int color) {
        selectedPaint.setColor(color);
        invalidate();
    }

    public void setOnColorChangingListener(final OnColorChangingListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Pulls the stroke's centerline in by half its width so the 32-pixel ring stays inside the
        // view horizontally; with centerX 80, r is 64 and the ring covers 48 to 80 from the
        // center.
        final float r = centerX - ringPaint.getStrokeWidth() * 0.5f;
        canvas.translate(centerX, centerY);
        ovalBounds.set(-r, -r, r, r);
        canvas.drawOval(ovalBounds, ringPaint);
        canvas.drawCircle(0, 0, radius, selectedPaint);
        if (touchStartedInside) {
            // setAlpha changes the paint's color, so the color is saved here and restored after
            // the outline is drawn.
            final int color = selectedPaint.getColor();
            selectedPaint.setStyle(Paint.Style.STROKE);
            if (touchInside) {
                selectedPaint.setAlpha(0xFF);
            } else {
                selectedPaint.setAlpha(0x80);
            }
            canvas.drawCircle(0, 0, radius + selectedPaint.getStrokeWidth(), selectedPaint);
            selectedPaint.setStyle(Paint.Style.FILL);
            selectedPaint.setColor(color);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Ignores the parent's measure specs and always asks for the size set in initialize.
        setMeasuredDimension(centerX * 2, centerY * 2);
    }

    /** Linearly interpolate between a and b */
    private int interpolate(final int a, final int b, final float t) {
        // Example: a = 0, b = 255, t = 0.5 gives round(127.5) + 0 = 128.
        return Math.round((b - a) * t) + a;
    }

    private int interpolateColor(final int[] array, final float unit) {
        if (unit <= 0) {
            return array[0];
        }

        // Clamping at 1 keeps i + 1 below the array length further down.
        if (unit >= 1) {
            return array[array.length - 1];
        }

        // Ten entries give nine segments; unit 0.5 gives p = 4.5, so i = 4 and u = 0.5, halfway
        // between entries 4 and 5.
        final float p = unit * (array.length - 1);
        final int i = (int)p;
        final float u = p - i;

        final int c0 = array[i];
        final int c1 = array[i + 1];

        final int alpha = interpolate(Color.alpha(c0), Color.alpha(c1), u);
        final int red = interpolate(Color.red(c0), Color.red(c1), u);
        final int green = interpolate(Color.green(c0), Color.green(c1), u);
        return Color.argb(alpha, red, green, interpolate(Color.blue(c0), Color.blue(c1), u));
    }

    private boolean touchInside;

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final float x = event.getX() - centerX;
        final float y = event.getY() - centerY;
        // Inside the disk when the distance from the center is at most radius.
        final boolean inCenter = (FloatMath.sqrt(x * x + y * y) <= radius);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartedInside = inCenter;
                // A touch that starts outside the disk falls through to the move case below with
                // touchStartedInside false.
                if(inCenter) {
                    touchInside = true;
                    invalidate();
                    break;
                }
                // a touch on the ring picks a color right away
            case MotionEvent.ACTION_MOVE:
                // A touch that began on the disk only tracks whether it is still on it, redrawing
                // when that changes, and never picks a color.
                if(touchStartedInside) {
                    if(touchInside != inCenter) {
                        touchInside = inCenter;
                        invalidate();
                    }
                    break;
                }
                final float angle = (float) Math.atan2(y, x);
                // need to turn angle [-PI ... PI] into unit [0....1]
                float unit = angle / 6.283185f;
                if (unit < 0) {
                    unit += 1;
                }
                selectColor(interpolateColor(colors, unit));
                break;
            case MotionEvent.ACTION_UP:
                // Ring touches do nothing on release, since their color was already set while
                // moving.
                if (touchStartedInside) {
                    if (inCenter) {
                        notifyColorChanged(selectedPaint.getColor());
                    }
                    touchStartedInside = false;
                    invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Sets the disk color and reports it as a color still being chosen; notifyColorChanged reports
     * the final choice.
     */
    private void selectColor(final int color) {
        selectedPaint.setColor(color);
        invalidate();
        if(listener != null) {
            listener.onColorChanging(color);
        }
    }

    private void notifyColorChanged(final int color) {
        if(listener != null) {
            listener.onColorSelected(color);
        }
    }

    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP; while true, onDraw draws the outline around the
     * disk.
     */
    private boolean touchStartedInside;
    private OnColorChangingListener listener;
}
