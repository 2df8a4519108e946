/*
 * Draws a grey ring with a blue arc for progress out of 100, with the percentage text centred.
 */
package com.bralalix.wifimusic.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring with the percentage in its centre. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {
	private static final int MAX = 100;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	/**
	 * volatile, because setProgress may run on a worker thread while onDraw reads the value on the
	 * UI thread.
	 */
	private volatile int progress = 0;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		// Values above 100 are capped at 100.
		this.progress = Math.min(progress, MAX);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float stroke = Math.min(cx, cy) / 8;
		float radius = Math.min(cx, cy) - stroke / 2;
		// Read once, so the arc and the text show the same value even if progress changes during
		// the draw.
		int value = progress;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(0xFFDDDDDD);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(0xFF1E88E5);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Starts at -90 degrees, the top, and sweeps clockwise: progress 25 gives 90 degrees, a
		// quarter ring.
		canvas.drawArc(oval, -90, 360f * value / MAX, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(radius / 2);
		String text = value + "%";
		canvas.drawText(text, cx - paint.measureText(text) / 2,
				cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
