/*
 * Base Drawable for loading animations: it owns one white, filled, anti-aliased Paint, hands it to
 * the subclass draw, and runs the ValueAnimators the subclass creates on first start. setAlpha and
 * setColorFilter change that shared Paint, so they affect everything drawn with it.
 */
package cn.talrolor.appcore.widget.avloading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * 加载动画的基类：子类负责绘制和创建动画
 */
public abstract class Indicator extends Drawable implements Animatable {

    private final Paint paint = new Paint();
    /**
     * Created on the first start and kept, so later starts reuse the same animators.
     */
    private ArrayList<ValueAnimator> animators;

    public Indicator() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> createAnimators();

    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint);
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        animator.addUpdateListener(listener);
    }

    public void postInvalidate() {
        // invalidateSelf redraws only when a Drawable callback is set, as when the drawable sits
        // in an ImageView.
        invalidateSelf();
    }

    @Override
    public void start() {
        if (animators == null) {
            animators = createAnimators();
        }
        for (ValueAnimator animator : animators) {
            // Skips animators already started, so a second start does not restart them.
            if (!animator.isStarted()) {
                animator.start();
            }
        }
    }

    @Override
    public void stop() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            // cancel stops without jumping to the end value, leaving the last frame in place.
            animator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            if (animator.isStarted()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
