// A small replacement for the photo view library's attacher, written for this app from its
// callers: a pinch zooms and a drag moves the ImageView's image, through the view's image matrix.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
	private final ImageView imageView;
	private final ScaleGestureDetector scaleDetector;
	/** Fits the image to the view, or keeps it at its own size in text mode. */
	private final Matrix baseMatrix = new Matrix();
	/** The zoom and drag made by the user, on top of baseMatrix. */
	private final Matrix userMatrix = new Matrix();
	private boolean textMode = false;
	private float lastX, lastY;
	private int lastPointerCount;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						userMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
	}

	/**
	 * In text mode the image keeps its own size at the view's top left, and only a touch that
	 * starts on the image is taken, so a touch beside it reaches the views below.
	 */
	public void setTextMode(boolean textMode) {
		this.textMode = textMode;
	}

	/**
	 * Fits the image to the view again, filling it and cropping the overflow, and drops the
	 * user's zoom and drag. It runs again by itself whenever the view's size changes.
	 */
	public void update() {
		baseMatrix.reset();
		userMatrix.reset();
		Drawable drawable = imageView.getDrawable();
		int viewWidth = imageView.getWidth();
		int viewHeight = imageView.getHeight();
		if (!textMode && drawable != null && viewWidth > 0 && viewHeight > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(),
					(float) viewHeight / drawable.getIntrinsicHeight());
			baseMatrix.setScale(scale, scale);
			baseMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2,
					(viewHeight - drawable.getIntrinsicHeight() * scale) / 2);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postConcat(userMatrix);
		imageView.setImageMatrix(matrix);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
			int oldTop, int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && textMode && imageView.getDrawable() != null) {
			Drawable drawable = imageView.getDrawable();
			RectF shown = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			imageView.getImageMatrix().mapRect(shown);
			if (!shown.contains(event.getX(), event.getY())) {
				return false;
			}
		}
		scaleDetector.onTouchEvent(event);

		// The drag follows the middle of the fingers that stay down.
		int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i != skip) {
				x += event.getX(i);
				y += event.getY(i);
				count++;
			}
		}
		x /= count;
		y /= count;
		if (action == MotionEvent.ACTION_MOVE && count == lastPointerCount) {
			userMatrix.postTranslate(x - lastX, y - lastY);
			applyMatrix();
		}
		lastX = x;
		lastY = y;
		lastPointerCount = count;
		return true;
	}
}
