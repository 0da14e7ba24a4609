/*
 * Applies view property transforms (alpha, rotation, scale and translation around a pivot) through
 * the legacy Animation mechanism. getInstance attaches one zero-duration, fill-after animation to
 * each view and caches it. applyTransformation rebuilds the transformation from the stored fields
 * whenever the framework asks for it. A static WeakHashMap and a weak reference to the view stop
 * the cache from holding views alive. Only alpha has a setter here, and it invalidates the view so
 * the next draw picks up the value.
 */
package app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {

	// ============================================================================================
	// Data
	// ============================================================================================
	public static final boolean preHoneycomb =// SDK11
	 Integer.valueOf(android.os.Build.VERSION.SDK) < 11;

	/**
	 * Keys are weak, so an entry goes away once its view is otherwise unreachable.
	 */
	private static final WeakHashMap<View, ViewTransformAnimation> animators = new WeakHashMap<View, ViewTransformAnimation>();

	private final WeakReference<View> viewRef;
	private final Camera camera;

	private float alpha;
	private float scaleX, scaleY;
	private float rotationX, rotationY, rotationZ;
	private float translationX, translationY;
	private float pivotX, pivotY;
	private boolean hasPivot;

	private final RectF tmpRectA;
	private final RectF tmpRectB;

	private final Matrix matrix;

	private ViewTransformAnimation(final View view) {
		super();
		camera = new Camera();
		alpha = 1f;
		scaleX = 1f;
		scaleY = 1f;
		tmpRectA = new RectF();
		tmpRectB = new RectF();
		matrix = new Matrix();
		// Zero duration with fill-after keeps the final transformation applied after the animation
		// ends, so the stored values stay in effect.
		setDuration(0);
		setFillAfter(true);
		view.setAnimation(this);
		viewRef = new WeakReference<View>(view);
	}

	// ============================================================================================
	// Public
	// ============================================================================================

	public static ViewTransformAnimation getInstance(final View view) {
		ViewTransformAnimation animator = animators.get(view);
		// A new instance is made when another animation has replaced the cached one on the view,
		// because the cached one would no longer be applied.
		if (animator == null || animator != view.getAnimation()) {
			animator = new ViewTransformAnimation(view);
			animators.put(view, animator);
		}
		return animator;
	}

	// ============================================================================================
	// Pre-Honeycomb
	// ============================================================================================
	public void setAlpha(final float value) {
		// Equal values skip a redundant invalidate, and a cleared view reference just stores the
		// value.
		if (alpha != value) {
			alpha = value;
			final View view = viewRef.get();
			if (view != null)
				view.invalidate();
		}
	}

	@Override
	protected void applyTransformation(	final float interpolatedTime,
										final Transformation transformation) {
		final View view = viewRef.get();
		if (view != null) {
			transformation.setAlpha(alpha);
			// The transformation's own matrix is modified in place rather than replaced.
			final Matrix matrix = transformation.getMatrix();
			applyMatrix(matrix, view);

		}
	}

	private void applyMatrix(final Matrix matrix, final View view) {
		final float width = view.getWidth();
		final float height = view.getHeight();

		final boolean hasPivot = this.hasPivot;
		// Without an explicit pivot the centre is used, so a 200x100 view pivots at (100, 50).
		final float pX = hasPivot ? pivotX : width / 2f;
		final float pY = hasPivot ? pivotY : height / 2f;
		
		final float rX = rotationX;
		final float rY = rotationY;
		final float rZ = rotationZ;

		if (rX != 0 || rY != 0 || rZ != 0) {
			final Camera camera = this.camera;
			camera.save();
			camera.rotateX(rX);
			camera.rotateY(rY);
			camera.rotateZ(-rZ);
			camera.getMatrix(matrix);
			camera.restore();

			// Translating by the pivot before rotating and back afterwards makes the rotation turn
			// around the pivot instead of the origin.
			matrix.preTranslate(-pX, -pY);
			matrix.postTranslate(pX, pY);
		}

		final float sX = scaleX;
		final float sY = scaleY;
		if (sX != 1f || sY != 1f) {
			matrix.postScale(sX, sY);
			// Scaling happens about the origin and is then shifted so the pivot stays put: with
			// width 100, sX 2 and pX 50 the shift is -(0.5)*100 = -50, which returns x=50 (scaled
			// to 100) to 50.
			matrix.postTranslate(-(pX / width) * ((width * sX) - width),
					-(pY / height) * ((height * sY) - height));
		}

		// Translation is applied last, so it is in plain pixels, unaffected by scale or pivot.
		matrix.postTranslate(translationX, translationY);
	}

}
