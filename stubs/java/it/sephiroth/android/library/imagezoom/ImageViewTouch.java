// Stand-in for imagezoom's ImageViewTouch: pinch and double-tap zoom over the served ImageViewTouchBase, plus the crop cell and setBaseScale the app calls.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ImageViewTouch extends ImageViewTouchBase {
	/** Cell of the video frame to crop to (see MainActivity.playVideoWrite); -1 shows the whole frame. */
	public int mCutIndexW = -1;
	public int mCutIndexH = -1;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The base scale fits the image to the view; callers never zoom out below it.
		setDisplayType(DisplayType.FIT_TO_SCREEN);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale() * detector.getScaleFactor();
				zoomTo(Math.max(getMinScale(), Math.min(getMaxScale(), scale)), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Zoomed in: back to the base scale; else in to the largest scale.
				float base = getDefaultScale(getDisplayType());
				float scale = getScale() > base * 1.01f ? base : getMaxScale();
				zoomTo(scale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollBy(-distanceX, -distanceY);
				return true;
			}
		});
	}

	/** Drops any zoom and pan: the image is shown at its base (fitted) scale again. */
	public void setBaseScale() {
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}
}
