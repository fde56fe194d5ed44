// Stand-in for PhotoView: an ImageView that zooms with two fingers, from its own size up to the
// maximum scale.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private float maximumScale = 3.0f;
	private final ScaleGestureDetector scaleDetector;

	public PhotoView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales the whole view; PhotoView instead zooms the image inside it, with panning
				// and double-tap zoom.
				float scale = Math.max(1f, Math.min(maximumScale, getScaleX() * detector.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	public void setMaximumScale(float maximumScale) {
		this.maximumScale = maximumScale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (scaleDetector.isInProgress() || event.getPointerCount() > 1) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
