/*
 * Draws a spinner of twelve capsule-shaped spokes around the center of the bounds and turns it in
 * 30-degree steps while running. A ValueAnimator drives the value, each update turns it into a
 * rotation and asks for a redraw, and draw rotates the canvas by that amount before drawing the
 * spokes. The spoke path is built again only when the bounds size changes.
 */
package ui.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;

public class LoadingDrawable extends BaseSpinnerDrawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    public int lastWidth = 0;
    public int lastHeight = 0;

    public int rotation = 0;

    public ValueAnimator animator;

    public Path path = new Path();

    public LoadingDrawable() {
        // Counts from 30 to 3600, about ten turns per ten-second cycle, and moves linearly because
        // a null interpolator is linear.
        animator = ValueAnimator.ofInt(30, 3600);
        animator.setDuration(10000);
        animator.setInterpolator(null);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }


    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        int w = rect.width();
        int h = rect.height();
        // Spoke radius is width/22, at least 1; with a width of 44, cr is 2, so the bar runs from
        // x=34 to x=42 with round ends that reach from 32 to 44, centred vertically.
        float cr = Math.max(1, w / 22f);
        // lastWidth starts at 0, so the first draw with non-zero bounds builds the path; with zero
        // bounds the path stays empty.
        if (lastWidth != w || lastHeight != h) {
            path.reset();
            path.addCircle(w - cr, h / 2f, cr, Path.Direction.CW);
            path.addRect(w - 5 * cr, h / 2f - cr, w - cr, h / 2f + cr, Path.Direction.CW);
            path.addCircle(w - 5 * cr, h / 2f, cr, Path.Direction.CW);
            lastWidth = w;
            lastHeight = h;
        }
        canvas.save();
        canvas.rotate(rotation, w / 2f, h / 2f);
        // Twelve spokes 30 degrees apart; alpha rises by 17 per spoke, up to 255, so the ring fades
        // toward one end.
        for (int i = 0; i < 12; i++) {
            // Alpha is 85 for the first spoke and 204 at i=7, and from i=10 on it is held at 255.
            paint.setAlpha(Math.min(255, 17 * (5 + i)));
            // The rotation comes before drawing, so the first spoke sits 30 degrees past the
            // current rotation.
            canvas.rotate(30f, w / 2f, h / 2f);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        // snap the rotation to 30-degree steps
        rotation = (value / 30) * 30;
        // For example, an animated value of 95 gives a rotation of 90.
        invalidateSelf();
    }

    @Override
    public void start() {
        if (!animator.isRunning()) {
            // The listener is added only when starting, and stop removes all of them, so a restart
            // does not register it twice.
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    @Override
    public void stop() {
        // Calling stop while not running does nothing, so listeners are left in place.
        if (animator.isRunning()) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }
}
