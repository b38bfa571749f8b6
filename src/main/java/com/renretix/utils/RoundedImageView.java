package com.renretix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for user photos (menu avatar, reviewer photo): its corners are rounded with half the
 * shorter side, so a square view shows a round photo.
 */
public class RoundedImageView extends ImageView {

	/**
	 * The path and the rect are reused on every draw, so onDraw allocates nothing.
	 */
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the shorter side, so 100 by 60 gives 30. Only a square view becomes a
		// full circle; a wider one gets round ends.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
		// save and restore keep the clip to this image, so it does not stay on the canvas after
		// super.onDraw.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
