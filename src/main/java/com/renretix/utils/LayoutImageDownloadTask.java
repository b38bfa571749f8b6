package com.renretix.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renretix.adapters.ImageLoading;
import com.renretix.adapters.ListAdapterHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Downloads a menu section's image and lays it out below the section title, sized by the static
 * settings that MenuAdapter writes for the screen density. Images are cached by section title.
 * Leaving the restaurant clears tasks: a task that is no longer listed there when it finishes
 * leaves the views alone.
 */
public class LayoutImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

	public static DisplayMetrics displayMetrics;
	public static boolean fixedHeight = false;
	public static int minHeightDp = 0;
	public static int marginDp = 0;
	public static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	public static List<LayoutImageDownloadTask> tasks = new ArrayList<LayoutImageDownloadTask>();

	private final ListAdapterHost section;
	private final ImageView photoView;
	private final ProgressBar progressBar;
	private final int attempt;
	private final String cacheKey;
	private final ImageLoading.LoadListener listener;
	private final int belowViewId;
	private String url;

	/**
	 * attempt is the number of downloads made before this one (0 for a first download); a failed
	 * download is tried again until ImageLoader.MAX_ATTEMPTS have been made.
	 */
	public LayoutImageDownloadTask(ListAdapterHost section, ImageView photoView, ProgressBar progressBar, int attempt,
			String cacheKey, ImageLoading.LoadListener listener, int belowViewId) {
		this.section = section;
		this.photoView = photoView;
		this.progressBar = progressBar;
		this.attempt = attempt;
		this.cacheKey = cacheKey;
		this.listener = listener;
		this.belowViewId = belowViewId;
		// Listed on creation so leaving the restaurant can clear it; onPostExecute then finds it
		// gone.
		tasks.add(this);
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		url = urls[0];
		return ImageLoader.downloadBitmap(url);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Missing from tasks means the list was cleared after this started, so neither the views
		// nor a retry are touched.
		if (!tasks.remove(this)) {
			return;
		}
		if (bitmap == null) {
			if (attempt + 1 < ImageLoader.MAX_ATTEMPTS) {
				// The retry lists itself through the constructor; this task was already removed
				// above.
				new LayoutImageDownloadTask(section, photoView, progressBar, attempt + 1, cacheKey, listener, belowViewId).execute(url);
				return;
			}
			// After the last failed attempt the whole section image is hidden, progress bar
			// included.
			section.setVisible(false);
			progressBar.setVisibility(View.GONE);
			photoView.setVisibility(View.GONE);
			return;
		}
		// Cached under the section title before layout, so a later bind of the same section can
		// reuse it.
		bitmapCache.put(cacheKey, bitmap);
		section.setVisible(true);

		// Falls back to the view's own density when MenuAdapter has not set displayMetrics.
		float density = displayMetrics != null ? displayMetrics.density : photoView.getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// marginDp 8 at density 2.0 gives 16 px a side; the cast truncates, so 5 at 1.5 gives 7.
		params.setMargins((int) (marginDp * density), 0, (int) (marginDp * density), 0);
		params.addRule(RelativeLayout.BELOW, belowViewId);
		// A fixed height keeps the minimum height instead of following the image's aspect ratio.
		if (fixedHeight) {
			photoView.setAdjustViewBounds(false);
			photoView.setMinimumHeight((int) (minHeightDp * density));
		} else {
			photoView.setAdjustViewBounds(true);
		}
		photoView.setLayoutParams(params);
		photoView.setImageBitmap(bitmap);
		progressBar.setVisibility(View.GONE);
		photoView.setVisibility(View.VISIBLE);
		// Called only after a successful load; listener must not be null.
		listener.onLoaded();
	}
}
