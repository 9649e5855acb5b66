/*
 * Draws three circles in a row, each scaled by its own entry in scales. createAnimators builds one
 * repeating animator per circle that writes that circle's entry and requests a redraw, so draw
 * only reads state the animators keep changing. Their staggered start delays make the circles
 * pulse one after another.
 */
package cn.talrolor.appcore.widget.avloading.ballscale;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.talrolor.appcore.widget.avloading.Indicator;

import java.util.ArrayList;

public class BallScaleIndicator extends Indicator {

    private float[] scales = new float[]{1, 1, 1};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float circleSpacing = 4;
        // Three diameters plus two gaps fit the smaller side; for example, a 100-pixel side gives
        // (100 - 8) / 6, about 15.3.
        float radius = (Math.min(getWidth(), getHeight()) - circleSpacing * 2) / 6;
        // Centre of the leftmost circle: one diameter and one gap left of the view's centre.
        float x = getWidth() / 2 - (radius * 2 + circleSpacing);
        float y = getHeight() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            float translateX = x + radius * 2 * i + circleSpacing * i;
            canvas.translate(translateX, y);
            // Scaling after translating shrinks each circle about its own centre rather than the
            // canvas origin.
            canvas.scale(scales[i], scales[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Starts are 120 ms apart, so the pulse runs from left to right.
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;

            // Shrinks to 30% and back over 750 ms; a repeat count of -1 repeats without end.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
