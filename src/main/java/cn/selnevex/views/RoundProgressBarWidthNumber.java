/*
 * Draws a determinate ProgressBar as a ring: a grey full circle, a red arc sweeping clockwise from
 * the top for the percentage, and the percentage centred inside. Every size is scaled from the
 * smaller padded side.
 */
package cn.selnevex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Round progress: a grey ring, a red arc for the progress (from 12 o'clock, clockwise) and the
 * percentage in the middle.
 */
public class RoundProgressBarWidthNumber extends ProgressBar {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public RoundProgressBarWidthNumber(Context context) {
		this(context, null);
	}

	public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
		// The horizontal style is a determinate bar (max 100); the default style is a spinner only.
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public RoundProgressBarWidthNumber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 40dp square; resolveSize gives way to an exact or smaller limit from the
		// parent.
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float stroke = size * 0.08f;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// The radius is cut by the stroke so the stroke stays inside: a size of 100 gives stroke 8
		// and r 46, so the outer edge is at 50.
		float r = (size - stroke) / 2f;
		oval.set(cx - r, cy - r, cx + r, cy + r);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.parseColor("#E5E5E5"));
		canvas.drawCircle(cx, cy, r, paint);
		// Integer division: progress 33 of max 200 gives 16, and a max of 0 gives 0.
		int percent = getMax() > 0 ? getProgress() * 100 / getMax() : 0;
		paint.setColor(Color.parseColor("#ff3d3a"));
		// A start of -90 degrees is 12 o'clock; 16 percent sweeps 57.6 degrees.
		canvas.drawArc(oval, -90, percent * 360 / 100f, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#333333"));
		paint.setTextSize(size * 0.28f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Moving the baseline by half of ascent plus descent centres the text vertically on cy.
		canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
