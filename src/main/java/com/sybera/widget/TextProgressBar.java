/*
 * Draws the default bar, then the value from getProgressText centred on it. setProgress asks for a
 * redraw through postInvalidate, so it may be called off the UI thread.
 */
package com.sybera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A ProgressBar that draws its percentage ("45%") in its middle.
 */
public class TextProgressBar extends ProgressBar {

	private Paint mPaint;
	private final Rect mBounds = new Rect();

	public TextProgressBar(Context context) {
		super(context);
		initPaint();
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** The text drawn on the bar, e.g. "45%". */
	public String getProgressText() {
		int max = getMax();
		// The 100L makes the product a long, so a large progress times 100 can't overflow int.
		// E.g. progress 45 of max 100 gives 45, and a max of 0 gives 0%.
		int percent = max > 0 ? (int) (getProgress() * 100L / max) : 0;
		return percent + "%";
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = getProgressText();
		mPaint.getTextBounds(text, 0, text.length(), mBounds);
		float x = (getWidth() - mBounds.width()) / 2f - mBounds.left;
		// bounds.top is negative (above the baseline), so subtracting it moves the baseline down.
		// Example: height 40, text height 12 and top -12 give y = 14 + 12 = 26.
		float y = (getHeight() - mBounds.height()) / 2f - mBounds.top;
		canvas.drawText(text, x, y, mPaint);
	}
}
