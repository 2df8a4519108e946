/*
 * Draws the 27 index letters in equal bands down the view's full height and maps a touch's y
 * position back to a band. Both paths share the choose index: onTouchEvent sets it and calls
 * invalidate, and onDraw highlights that letter. The listener and the overlay are optional.
 */
package com.bralalix.wifimusic.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z and # index beside a sorted list. Touching or sliding over a letter reports it to the
 * listener and shows it in the overlay TextView until the finger is lifted.
 */
public class SideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "#" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView mTextDialog;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// Index of the letter under the finger, -1 when not touched.
	private int choose = -1;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		// The text is 70% of a band's height, capped at 80% of the view's width so that a narrow
		// bar still fits it.
		paint.setTextSize(Math.min(singleHeight * 0.7f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xFF1E88E5 : 0xFF666666);
			float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
			// Centres the text vertically in band i. ascent is negative, so subtracting descent
			// and ascent offsets the baseline by half the glyph height.
			float y = singleHeight * i + (singleHeight - paint.descent() - paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			// Example: height 540 and y 45 give 45/540*27 = 2.25, truncated to 2, which is C.
			int c = (int) (event.getY() / getHeight() * LETTERS.length);
			// The range check drops touches dragged above or below the view. c != choose reports
			// each letter once while the finger stays in its band.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
			}
		}
		invalidate();
		// Returning true claims the gesture, so the later MOVE and UP events arrive here.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
