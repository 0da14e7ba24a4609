/*
 * Shows a number that counts from one integer to another, with font, padding and line spacing
 * scaled from a 1280x720 reference to the screen size read from GameSettings. The constructor runs
 * init to apply the scaled attributes, then setupAnimator. The animator's update listener writes
 * each value as compact text, and its start and end callbacks toggle the animating flag and notify
 * an optional AnimationCallback. During onDraw the view freezes its padding so the drawable,
 * shadow and colour resets it makes cannot request another layout or redraw; freezePadding and
 * unfreezePadding are meant to be called as a pair.
 */
package com.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint.Join;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import app.bonus.core.FontProvider;
import app.ui.StyleableIds;

import com.welritia.courtpiece.R;

import java.util.WeakHashMap;

public class CountAnimationTextView extends AppCompatTextView {

	private WeakHashMap<String, Pair<Canvas, Bitmap>> bitmapCache;
	private ValueAnimator animator;
	private Join strokeJoin;
	private float strokeWidth;
	/**
	 * While true, the padding getters return savedPadding, and the invalidate, postInvalidate and
	 * requestLayout overrides do nothing.
	 */
	private boolean frozen = false;
	/**
	 * Compound paddings in the order left, right, top, bottom. It is read only while frozen, so it
	 * may still be null before the first draw.
	 */
	private int[] savedPadding;

	public CountAnimationTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		setupAnimator();

	}

	private void setupAnimator() {
		animator = new ValueAnimator();

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The values come from setIntValues, so each is an Integer; its string form is
				// parsed back as a long for formatCompact.
				String temp = String.valueOf(animation.getAnimatedValue());
				// Calls the superclass setText directly, so each frame shows the number formatted
				// by PreferenceManager.formatCompact.
				CountAnimationTextView.super.setText(PreferenceManager.formatCompact(Long.parseLong(temp)));
			}
		});

		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Set here and cleared in onAnimationEnd; animateFromTo ignores new requests while
				// it is true.
				animating = true;
				if (listener == null) return;
				listener.onStart(animator.getAnimatedValue());
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
				if (listener == null) return;
				// At the end, the animated value is the target that was passed to animateFromTo.
				listener.onEnd(animator.getAnimatedValue());
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		// The default count lasts one second; setAnimationDuration can change it.
		animator.setDuration(1000);
	}

	/**
	 * Each padding getter returns the snapshot from freezePadding while frozen, so any layout code
	 * run during onDraw sees fixed values.
	 */
	@Override
	public int getCompoundPaddingBottom() {
		return frozen ? savedPadding[3] : super.getCompoundPaddingBottom();
	}

	@Override
	public int getCompoundPaddingLeft() {
		return frozen ? savedPadding[0] : super.getCompoundPaddingLeft();
	}

	@Override
	public int getCompoundPaddingRight() {
		return frozen ? savedPadding[1] : super.getCompoundPaddingRight();
	}

	@Override
	public int getCompoundPaddingTop() {
		return frozen ? savedPadding[2] : super.getCompoundPaddingTop();
	}

	/**
	 * Skipped while frozen so that the property resets in onDraw do not schedule another draw,
	 * which could otherwise make each draw trigger the next.
	 */
	@Override
	public void invalidate() {
		if (!frozen) {
			super.invalidate();
		}
	}

	private boolean animating = false;

	/**
	 * Counts from one value to the other, for example 100 to 250, showing the values in between
	 * over the duration. A call made while a count is running is dropped, not queued.
	 */
	public void animateFromTo(int from, int to) {

		if (animating) return;

		animator.setIntValues(from, to);
		animator.start();
	}

	public void freezePadding() {
		// The paddings are read before frozen is set, so the getters still return the real
		// superclass values.
		savedPadding = new int[]
				{
						getCompoundPaddingLeft(),
						getCompoundPaddingRight(),
						getCompoundPaddingTop(),
						getCompoundPaddingBottom()
				};
		frozen = true;
	}

	public void init(AttributeSet attrs) {
		if (bitmapCache == null) {
			bitmapCache = new WeakHashMap<String, android.util.Pair<Canvas, Bitmap>>();
		}

		if (attrs != null) {
			// attribute values are read by their index in StyleableIds.COUNT_ANIMATION_TEXT_VIEW
			TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.COUNT_ANIMATION_TEXT_VIEW);

			// Layout text size in pixels. It is the base for scaling and the divisor for the
			// padding and line-spacing ratios, so it has to be nonzero here.
			int tempTextSize = (int) getTextSize();
			int textSize;
			// Scales by a width capped at 16:9. On 1920x1080, 1920*720/1280 = 1080 is not above
			// 1080, so a 30 px size becomes 1920*30/1280 = 45. On 2400x1080, 1350 > 1080, so the
			// height gives 1080*1280/720 = 1920 and the size is again 45.
			if (((GameSettings.getInstance().screenWidth * 720) / 1280) > (GameSettings.getInstance().screenHeight)) {
				textSize = (GameSettings.getInstance().screenHeight * 1280 / 720) * tempTextSize / 1280;
			} else {
				textSize = (GameSettings.getInstance().screenWidth) * tempTextSize / 1280;
			}

			setTypeface(FontProvider.getTypeface(this.getContext()));

			// When keepPadding is true, layout padding is left untouched. paddingTopByHeight picks a
			// top padding scaled by screen height (default -18) instead of by the text-size ratio
			// (default -10).
			if (!a.getBoolean(R.styleable.CountAnimationTextView_keepPadding, false)) {
				// Left and right scale by width and bottom by height. In this branch a default top
				// of -10 becomes -10*45/30 = -15 when the text grows from 30 to 45 px.
				if (!a.getBoolean(R.styleable.CountAnimationTextView_paddingTopByHeight, false)) {
					super.setPadding(a.getInt(R.styleable.CountAnimationTextView_scaledPaddingLeft, 0) * (GameSettings.getInstance().screenWidth) / 1280,
							a.getInt(R.styleable.CountAnimationTextView_scaledPaddingTop, -10) * textSize / tempTextSize,
							a.getInt(R.styleable.CountAnimationTextView_scaledPaddingRight, 0) * (GameSettings.getInstance().screenWidth) / 1280,
							a.getInt(R.styleable.CountAnimationTextView_scaledPaddingBottom, 0) * (GameSettings.getInstance().screenHeight) / 720);
				} else {
					// Here the top scales with screen height, so the default -18 on a screen 1080
					// px tall gives -18*1080/720 = -27.
					super.setPadding(a.getInt(R.styleable.CountAnimationTextView_scaledPaddingLeft, 0) * (GameSettings.getInstance().screenWidth) / 1280,
							a.getInt(R.styleable.CountAnimationTextView_scaledPaddingTop, -18) * (GameSettings.getInstance().screenHeight) / 720,
							a.getInt(R.styleable.CountAnimationTextView_scaledPaddingRight, 0) * (GameSettings.getInstance().screenWidth) / 1280,
							a.getInt(R.styleable.CountAnimationTextView_scaledPaddingBottom, 0) * (GameSettings.getInstance().screenHeight) / 720);
				}
			}

			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			if (a.hasValue(R.styleable.CountAnimationTextView_scaledLineSpacing)) {
				// Extra line spacing grows by the same ratio as the text, with a multiplier of 1.
				setLineSpacing((textSize * a.getFloat(R.styleable.CountAnimationTextView_scaledLineSpacing, 0) / tempTextSize), 1);
			}

			// The default stroke of 2 is scaled by width, giving 3.0 px on a screen 1920 px wide.
			float strokeWidth = a.getFloat(R.styleable.CountAnimationTextView_strokeWidth, 2.00f) * (GameSettings.getInstance().screenWidth) / 1280;
			// In the layout editor, the stroke colour falls back to white_text.
			int strokeColor = isInEditMode() ? getResources().getColor(R.color.white_text) : a.getColor(R.styleable.CountAnimationTextView_strokeColor, getResources().getColor(R.color.stroke_color));
			float strokeMiter = a.getDimensionPixelSize(R.styleable.CountAnimationTextView_strokeMiter, 10);
			int strokeJoinInt = a.getInt(R.styleable.CountAnimationTextView_strokeJoinStyle, 2);
			Join strokeJoin = null;

			// Maps 0, 1 and 2 to miter, bevel and round joins; any other value leaves the join
			// null.
			switch (strokeJoinInt) {
				case 0:
					strokeJoin = Join.MITER;
					break;
				case 1:
					strokeJoin = Join.BEVEL;
					break;
				case 2:
					strokeJoin = Join.ROUND;
					break;
			}

			setStroke(strokeWidth, strokeColor, strokeJoin, strokeMiter);
			a.recycle();

		} else {
			setTypeface(FontProvider.getTypeface(this.getContext()));

			// Without attributes the defaults are fixed: a top padding of -10*1080/720 = -15 on a
			// screen 1080 px tall, and a text size scaled by width alone.
			super.setPadding(0, -10 * (GameSettings.getInstance().screenHeight) / 720, 0, 0);

			setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * (GameSettings.getInstance().screenWidth) / 1280);

			setStroke(2 * (GameSettings.getInstance().screenWidth) / 1280, getResources().getColor(R.color.stroke_color), Join.ROUND, 10);
		}
	}

	public CountAnimationTextView setAnimationDuration(long duration) {
		animator.setDuration(duration);
		return this;
	}

	private AnimationCallback listener;

	public CountAnimationTextView setAnimationListener(AnimationCallback listener) {
		this.listener = listener;
		return this;
	}

	public void setStroke(float width, int color, Join join, float miter) {
		strokeJoin = join;
		strokeWidth = width;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animator != null) {
			// Stops a running count when the view leaves its window; ValueAnimator then reports
			// the end, which clears animating.
			animator.cancel();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Freezing after the superclass draw keeps the following resets from triggering layout or
		// redraw; unfreezePadding at the end restores normal behaviour.
		freezePadding();

		Drawable background = getBackground();
		Drawable drawL[] = getCompoundDrawables();

		int myCurrentTextColor = getCurrentTextColor();
		setCompoundDrawables(null, null, null, null);
		// The shadow is cleared here and never restored, so after the first draw the view has no
		// shadow.
		setShadowLayer(0, 0, 0, 0);
		setTextColor(myCurrentTextColor);

		if (drawL != null) {
			// Puts the saved compound drawables back with their intrinsic bounds.
			setCompoundDrawablesWithIntrinsicBounds(drawL[0], drawL[1], drawL[2], drawL[3]);
		}

		setBackgroundDrawable(background);
		setTextColor(myCurrentTextColor);
		unfreezePadding();
	}

	@Override
	public void postInvalidate() {
		if (!frozen) {
			super.postInvalidate();
		}
	}

	public void unfreezePadding() {
		frozen = false;
	}

	@Override
	public void requestLayout() {
		if (!frozen) {
			super.requestLayout();
		}
	}

	public void setTextSizePx(int pSize) {
		// Scales a reference size by screen width using integer math: 20 becomes 20*1920/1280 = 30
		// px on a screen 1920 px wide.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, pSize * (GameSettings.getInstance().screenWidth) / 1280);
	}

	@Override
	public void invalidate(Rect dirty) {
		if (!frozen) {
			super.invalidate(dirty);
		}
	}

	@Override
	public void postInvalidate(int left, int top, int right, int bottom) {

		if (!frozen) {
			super.postInvalidate(left, top, right, bottom);
		}
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {

		if (!frozen) {
			super.invalidate(l, t, r, b);
		}
	}

	/**
	 * Receives the animator's current value, an Integer, when a count starts and when it ends.
	 */
	public interface AnimationCallback {
		void onStart(Object temp);
		void onEnd(Object temp);
	}

}
