package com.renretix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image off the UI thread and shows it in an ImageView. A failed download is tried
 * again until MAX_ATTEMPTS downloads have been made; the number given is how many were made
 * before (0 for a first download).
 */
public class ImageLoader extends AsyncTask<String, Void, Bitmap> {

	static final int MAX_ATTEMPTS = 3;

	private final ImageView imageView;
	private final int attempt;
	private String url;

	public ImageLoader(ImageView imageView, int attempt) {
		this.imageView = imageView;
		this.attempt = attempt;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		// Only the first URL is used; it is kept so a retry can fetch it again.
		url = urls[0];
		return downloadBitmap(url);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else if (attempt + 1 < MAX_ATTEMPTS) {
			new ImageLoader(imageView, attempt + 1).execute(url);
		}
	}

	/**
	 * The decoded image at the URL, or null when it cannot be fetched or decoded.
	 */
	static Bitmap downloadBitmap(String url) {
		InputStream stream = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.connect();
			stream = connection.getInputStream();
			// decodeStream returns null for data that is not an image, which counts as a failed
			// download.
			return BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
			Log.d("ImageLoader", "Download failed: " + url + " " + e);
			return null;
		} finally {
			// Close errors are only logged, so they never replace the returned bitmap.
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Exception e) {
				Log.d("ImageLoader", e.toString());
			}
		}
	}
}
