/*
 * Draws a button whose font, padding and line spacing are scaled from a 1280x720 reference to the
 * GameSettings screen size, with an optional outline around the text. init reads the layout
 * attributes once and passes the stroke settings to setStroke. onDraw later uses those settings
 * for a second text pass in stroke style. While drawing, the button freezes its padding and
 * suppresses invalidation and layout, so the colour, shadow, drawable and background resets it
 * makes cannot trigger another draw. It puts all of these back before unfreezing.
 */
package com.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import app.bonus.core.FontProvider;
import app.ui.StyleableIds;

import com.welritia.courtpiece.R;

import java.util.WeakHashMap;

public class MagicButton extends AppCompatButton {
	
	private WeakHashMap<String, Pair<Canvas, Bitmap>> bitmapCache;
	private float strokeWidth;
	/**
	 * Stays null until setStroke gets a positive width; while it is null, the outline pass is
	 * skipped.
	 */
	private Integer strokeColor;
	private Join strokeJoin;
	private float strokeMiter;
	private boolean strokeEnabled = false;
	private boolean frozen = false;
	/**
	 * Left, right, top, bottom snapshot, read only while frozen.
	 */
	private int[] savedPadding;
	
	public MagicButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without attributes, init only creates the cache, so no font, scaling or stroke is
		// applied.
		init(attrs);
	}
	
	public void freezePadding() {
		// Captured before frozen is set, so the getters still return the superclass values.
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
			// attribute values are read by their index in StyleableIds.MAGIC_BUTTON
			TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.MAGIC_BUTTON);
			
			setTypeface(FontProvider.getTypeface(this.getContext()));
			
			int tempTextSize = (int) getTextSize();
			int textSize;
			// Caps the scaling width at 16:9, so a 30 px size becomes 45 px on both 1920x1080 and
			// 2400x1080.
			if (((GameSettings.getInstance().screenWidth * 720) / 1280) > (GameSettings.getInstance().screenHeight)) {
				textSize = (GameSettings.getInstance().screenHeight * 1280 / 720) * tempTextSize / 1280;
			} else {
				textSize = (GameSettings.getInstance().screenWidth) * tempTextSize / 1280;
			}
			
			// When keepPadding is true, layout padding is left untouched. Top padding (default -10)
			// scales with the text-size ratio, not the screen height.
			if (!a.getBoolean(R.styleable.MagicButton_keepPadding, false)) {
				super.setPadding(a.getInt(R.styleable.MagicButton_scaledPaddingLeft, 0) * (GameSettings.getInstance().screenWidth) / 1280,
						a.getInt(R.styleable.MagicButton_scaledPaddingTop, -10) * textSize / tempTextSize,
						a.getInt(R.styleable.MagicButton_scaledPaddingRight, 0) * (GameSettings.getInstance().screenWidth) / 1280,
						a.getInt(R.styleable.MagicButton_scaledPaddingBottom, 0) * (GameSettings.getInstance().screenHeight) / 720);
			}
			
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// The text is centred, overriding any gravity set in the layout.
			setGravity(Gravity.CENTER);
			if (a.hasValue(R.styleable.MagicButton_scaledLineSpacing)) {
				setLineSpacing((textSize * a.getFloat(R.styleable.MagicButton_scaledLineSpacing, 0) / tempTextSize), 1);
			}
			// The strokeEnabled attribute turns on the outline pass in onDraw.
			strokeEnabled = a.getBoolean(R.styleable.MagicButton_strokeEnabled, false);
			float strokeWidth = a.getFloat(R.styleable.MagicButton_strokeWidth, 2.00f) * (GameSettings.getInstance().screenWidth) / 1280;
			int strokeColor = a.getColor(R.styleable.MagicButton_strokeColor, getResources().getColor(R.color.stroke_color));
			// The miter is read as a dimension and defaults to 10.
			float strokeMiter = a.getDimensionPixelSize(R.styleable.MagicButton_strokeMiter, 10);
			int strokeJoinInt = a.getInt(R.styleable.MagicButton_strokeJoinStyle, 2);
			Join strokeJoin = null;
			
			// 0, 1 and 2 map to miter, bevel and round; other values leave the join null.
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
		}
	}
	
	public void setStroke(float width, int color, Join join, float miter) {
		strokeWidth = width;
		// A zero or negative width keeps the previous colour, which is null if none was ever set.
		if (width > 0.0f) {
			strokeColor = color;
		}
		strokeJoin = join;
		strokeMiter = miter;
	}
	
	public void unfreezePadding() {
		frozen = false;
	}
	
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
	
	@Override
	public void invalidate() {
		if (!frozen) {
			super.invalidate();
		}
		
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		freezePadding();
		
		Drawable background = getBackground();
		Drawable drawL[] = getCompoundDrawables();
		
		int myCurrentTextColor = getCurrentTextColor();
		ColorStateList myTextColors = getTextColors();
		// The shadow is saved so it can be cleared for the outline pass and restored afterwards.
		float shadowRadius = getShadowRadius();
		float shadowDx = getShadowDx();
		float shadowDy = getShadowDy();
		int shadowColor = getShadowColor();
		setCompoundDrawables(null, null, null, null);
		setShadowLayer(0, 0, 0, 0);
		setTextColor(myCurrentTextColor);
		
		// draws the text outline over the filled text
		if (strokeEnabled && strokeColor != null) {
			
			Paint paint = getPaint();
			
			// Redraws the same text as an outline on top of the fill from the first super.onDraw;
			// the colour change here cannot schedule a redraw because frozen blocks invalidation.
			paint.setStyle(Style.STROKE);
			paint.setStrokeJoin(strokeJoin);
			paint.setStrokeMiter(strokeMiter);
			setTextColor(strokeColor);
			paint.setStrokeWidth(strokeWidth);
			super.onDraw(canvas);
			// Resets the shared paint to fill so the next normal draw is not outlined.
			paint.setStyle(Style.FILL);
			setTextColor(myCurrentTextColor);
		}
		
		if (drawL != null) {
			setCompoundDrawablesWithIntrinsicBounds(drawL[0], drawL[1], drawL[2], drawL[3]);
		}
		setBackgroundDrawable(background);
		// Restores the full colour state list, not just the current colour, so state-dependent
		// colours keep working.
		setTextColor(myTextColors);
		setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
		
		unfreezePadding();
	}
	
	@Override
	public void postInvalidate() {
		if (!frozen) {
			super.postInvalidate();
		}
	}
	
	@Override
	public void requestLayout() {
		if (!frozen) {
			super.requestLayout();
		}
	}
	
	public void setTextSizePx(int pSize) {
		// 20 becomes 20*1920/1280 = 30 px on a screen 1920 px wide.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, pSize * (GameSettings.getInstance().screenWidth) / 1280);
	}
	
	@Override
	public void invalidate(Rect dirty) {
		// Like the other invalidation overrides, this is ignored while frozen.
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
}
