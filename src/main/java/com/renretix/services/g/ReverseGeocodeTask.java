/*
 * Reverse-geocodes a coordinate in two network calls: first a static map image centred on it,
 * whose first pixel is checked against a fixed colour, then the geocoding request; a match sets
 * found on the returned result.
 */
package com.renretix.services.g;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceTask;
import com.renretix.services.ServiceUrls;

import java.net.URL;

public class ReverseGeocodeTask extends ServiceTask {

	public ReverseGeocodeTask(Activity parent) {
		super(parent);

	}

	@Override
	protected ServiceResponse invokeService(Object... f) throws Exception {
		return geocode(f);
	}

	
	protected GeocodeResult geocode(Object... f) throws Exception{
		
		String lat = (String) f[0];
		String lng = (String) f[1];
		
		
		boolean isFound = false;
		
		String mapUrl = ServiceUrls.mapsApiUrl + "staticmap?" +
							"scale=2" +
							"&center=" +
							lat +
							"," +
							lng + 
							"&zoom=13&size=1x1&sensor=false" +
							"&maptype=roadmap&style=feature:water%7Csaturation:100%7Chue:0x2200ff";
		URL url = new URL(mapUrl);
		
		Bitmap bitmap=BitmapFactory.decodeStream(url.openConnection().getInputStream());
		
		int w=bitmap.getWidth();
		int h=bitmap.getHeight();
		int[] pixels=new int[w*h];
		// Only the pixel at 0,0 is copied, so the comparison below uses pixels[0] and the rest of
		// the array stays zero.
		bitmap.getPixels(pixels, 0, w, 0, 0, 1, 1);
		
		// Compares the colour sampled at the given point with a fixed reference colour
		if (pixels[0] == -4475905)
			isFound = true;
		
		ReverseGeocodeRequest request = new ReverseGeocodeRequest();
		GeocodeResult result = request.execute(f);
		
		// Null is returned for any status but OK and for an OK reply with no items, and found is
		// only set on a non-null result.
		if (!result.getStatus().equals("OK"))
			result = null;
		
		if (result != null)
			if (result.getResults().isEmpty())
				result = null;
		
		if (isFound && result != null)
			result.setFound(true);
		
		return result;
	}

}
