/*
 * Draws a progress ring. The background paint strokes a full circle, and the foreground paint
 * strokes an arc that starts at twelve o'clock with a sweep in proportion to progress. The setters
 * change a paint's colour or stroke width and then invalidate, so the next onDraw uses the new
 * values. setProgressWithAnimation moves progress toward a clamped target over 250 ms and redraws
 * on every animated frame.
 */
package messe.app;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the sync progress in percent, over a background
 * ring.
 */
public class CircularProgressBar extends View {

	/**
	 * The percent shown now, from 0 to 100. It is also the start value of the next animation,
	 * which is read from wherever the shown value currently stands.
	 */
	private float progress = 0;
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		foregroundPaint.setStyle(Paint.Style.STROKE);
		// Only the foreground gets round caps, so the arc ends look rounded; the full background
		// circle has no ends to cap.
		foregroundPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setColor(int color) {
		foregroundPaint.setColor(color);
		invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundPaint.setColor(color);
		invalidate();
	}

	public void setProgressBarWidth(int width) {
		foregroundPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setBackgroundProgressBarWidth(int width) {
		backgroundPaint.setStrokeWidth(width);
		invalidate();
	}

	/**
	 * Animates from the shown percent to the given one; values outside 0-100 (such as NaN before
	 * anything is known) are clamped.
	 */
	public void setProgressWithAnimation(float percent) {
		float target = Float.isNaN(percent) ? 0 : Math.max(0, Math.min(100, percent));
		ValueAnimator animator = ValueAnimator.ofFloat(progress, target);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.max(backgroundPaint.getStrokeWidth(), foregroundPaint.getStrokeWidth());
		// The oval is inset by half the wider stroke on each side, so a stroke centred on its edge
		// stays inside the view. For example, a 200x300 view with strokes of 10 and 20 gives size
		// 180, left 10 and top 60.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		rect.set(left, top, left + size, top + size);
		canvas.drawOval(rect, backgroundPaint);
		// A start angle of -90 is the top. The sweep is 360*progress/100, so 25 percent gives a
		// clockwise quarter of 90 degrees.
		canvas.drawArc(rect, -90, 360 * progress / 100, false, foregroundPaint);
	}
}
