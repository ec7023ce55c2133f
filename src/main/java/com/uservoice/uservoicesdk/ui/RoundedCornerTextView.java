/*
 * Draws a single-line, centred chip with white text, tinting its rounded background from a
 * five-colour palette chosen by rank. It switches to the matching sClickColor entry while a touch
 * is down and back on release or cancel. The tint is set on the layer with id shape_id inside the
 * rounded_corners background, which must be a LayerDrawable holding a GradientDrawable under that
 * id.
 */
package com.uservoice.uservoicesdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.uservoice.uservoicesdk.R;

public class RoundedCornerTextView extends TextView implements
		View.OnTouchListener {
	private static final String TAG = RoundedCornerTextView.class
			.getSimpleName();
	/**
	 * Both palettes have the same length and are indexed by rank modulo their length, so rank 7
	 * uses entry 2.
	 */
	public static String[] sColor = { "#ea824e", "#bf4a8c", "#a0c640", "#6195a8", "#9177ad" };
	public static String[] sClickColor = { "#fa925e", "#cf5a9c", "#b0d650", "#71a5b8", "#a187bd" };
	private String mText;
	private int mRank;

	public RoundedCornerTextView(Context context, String text, int rank) {
		super(context);
		mText = text;
		mRank = rank;
		init();
	}

	public RoundedCornerTextView(Context context) {
		super(context);
		init();
	}

	public RoundedCornerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedCornerTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setText(mText);
		setTextSize(16);
		setHeight(500);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setBackgroundResource(R.drawable.rounded_corners);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		setOnTouchListener(this);
		// The unpressed colour is applied at once; constructors without a rank use rank 0.
		setBackgroundColor(false);
	}
	
	public void setRank (int rank) {
		mRank = rank;
	}

	public void setBackgroundColor(boolean clicked) {
		GradientDrawable drawable = (GradientDrawable) ((LayerDrawable) this
				.getBackground()).findDrawableByLayerId(R.id.shape_id);
		drawable.setColor(getColor(clicked));
	}

	private int getColor(boolean clicked) {
		// Normalises the stored rank in place, so later calls index the palette directly.
		mRank = mRank % sColor.length;
		return clicked ? Color.parseColor(sClickColor[mRank]) : Color
				.parseColor(sColor[mRank]);
	}

	/**
	 * Returning false lets the normal click handling run after the colour change, so the keyword
	 * click listener still fires.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundColor(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(false);
			break;
		default:
			break;
		}
		return false;
	}
}
