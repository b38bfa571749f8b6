package com.renretix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for menu section images: the two top corners are rounded with cornerRadius pixels,
 * which MenuAdapter sets for the screen density; the bottom corners stay square.
 */
public class TopRoundedImageView extends ImageView {

	/**
	 * The radius is static, so one value serves every instance. It is read at each draw, so a
	 * change reaches views drawn after it.
	 */
	public static int cornerRadius = 10;

	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	public TopRoundedImageView(Context context) {
		super(context);
	}

	public TopRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = cornerRadius;
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		// Radii come in x,y pairs clockwise from the top-left. The top-left and top-right pairs
		// get the radius; bottom-right and bottom-left get 0.
		clipPath.addRoundRect(bounds, new float[] { radius, radius, radius, radius, 0, 0, 0, 0 }, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
