/*
 * Shows a list of restaurants, passed in by the calling activity, as clustered markers on a map
 * centred on a user or delivery point, and returns the restaurant the user picks as the activity
 * result. onCreate restores or reads the session and restaurant list, chooses the centre, sets
 * each restaurant's sort score to its distance from the stored coordinates, and sorts the list. It
 * then adds one marker per restaurant whose title is that restaurant's index, so restaurants,
 * markers and restaurantLogos share positions. A self-reposting handler task, started in onResume
 * and stopped in onPause, downloads logos in batches and redraws marker icons. The info-window
 * adapter builds a detail card from the same lists; tapping it finishes with RESULT_OK, while back
 * or an expired session finishes with RESULT_CANCELED.
 */
package com.renretix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tracking.lifecycle.ActivityTracker;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renretix.analytics.EventLogger;
import com.renretix.model.Order2;
import com.renretix.model.Restaurant;
import com.renretix.services.ServiceUrls;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.GeoDistance;
import com.renretix.utils.Pair;
import com.renretix.utils.ScreenNames;
import com.renretix.utils.TwitterConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class MapActivity extends ActionBarActivity {

	private static final double[] zoomLevels = new double[] { 180, 160, 144, 120, 96 };

	private ActionBar actionBar;
	LatLng location;
	Typeface regularFont;
	Typeface lightFont;
	Typeface mediumFont;
	int accentColor;
	LayoutInflater inflater;

	Order2 session;
	ArrayList<Restaurant> restaurants;

	/**
	 * Both lists get one entry per restaurant, appended in the marker loop of onCreate, so on
	 * first creation position i in each belongs to restaurants.get(i) after sorting.
	 */
	ArrayList<Marker> markers = new ArrayList<Marker>();
	ArrayList<Bitmap> restaurantLogos = new ArrayList<Bitmap>();

	/**
	 * Compared with the current time by checkSessionExpired; it is set at creation, on save, and
	 * refreshed whenever the check passes.
	 */
	Calendar lastActiveTime;
	int updateCount = 0;

	/**
	 * Static, so the count is shared by every instance of this activity and survives recreation;
	 * it is only printed.
	 */
	private static int loadCompleted = 0;

	private GoogleMap map;

	private Marker centerMarker;

	/**
	 * Created with the activity, so updateTask and its reposts run on the main thread, where
	 * marker icons can be changed.
	 */
	private Handler handler = new Handler();

	// Loads the logos of up to five restaurants per run and swaps them into their markers
	private Runnable updateTask = new Runnable() {

		@Override
		public void run() {

			System.out.println("updating: completed: " + loadCompleted + " size: " + restaurants.size());

			// Counts restaurants still without a logo; once a sixth is reached the loop breaks, so
			// each run starts at most five loads. With 12 unselected restaurants, the first run
			// requests indexes 0 to 4. The selected flag is set only when a load completes, so a
			// run 350 ms later requests the same indexes again if those loads are still pending.
			int count = 0;

			for (int i = 0; i < restaurants.size(); i++) {

				if (restaurants.get(i).isSelected() == false) {

					count++;

					if (count > 5) {
						break;
					}

					final ImageView im = new ImageView(MapActivity.this);

					// The tag carries the restaurant index to the listener; the ImageView is never
					// attached to a layout and only serves as the loader's target.
					im.setTag(Integer.valueOf(i));

					// The URL is the small-image base from ServiceUrls followed by the
					// restaurant's logo value.
					ImageLoader.getInstance().displayImage(ServiceUrls.smallRestaurantImagesUrl + restaurants.get(i).getLogo(), im, new ImageLoadingListener() {

						@Override
						public void onLoadingCancelled(String imageUrl, View view) {
						}

						@Override
						public void onLoadingComplete(String imageUrl, View view, Bitmap bitmap) {

							System.out.println(imageUrl);

							loadCompleted++;

							try {
								// The index comes back from the tag, and the bitmap replaces the
								// default image so info windows opened later show the real logo.
								int position = Integer.parseInt(view.getTag().toString());

								restaurantLogos.set(position, bitmap);

								// The marker icon is rebuilt by inflating a fresh marker_layout,
								// putting the logo in its icon view and rendering it with
								// createMarkerIcon.
								RelativeLayout markerLayout = (RelativeLayout) inflater.inflate(R.layout.marker_layout, null);

								ImageView markerIcon = (ImageView) markerLayout.findViewById(R.id.marker_icon);
								markerIcon.setImageBitmap(bitmap);

								Bitmap image = createMarkerIcon(markerLayout);

								// Marking the restaurant selected removes it from the batches of
								// later runs.
								restaurants.get(position).setSelected(true);

								Marker marker = markers.get(position);

								marker.setIcon(BitmapDescriptorFactory.fromBitmap(image));

							} catch (Exception e) {
								// Errors such as an index outside the lists are printed and
								// swallowed, so one bad logo does not affect the others.
								System.out.println(e);
							}
						}

						@Override
						public void onLoadingFailed(String imageUrl, View view, FailReason reason) {
						}

						@Override
						public void onLoadingStarted(String imageUrl, View view) {
						}
					});

				}
			}

			updateCount++;

			// The task always reposts itself 350 ms later, even once every logo is loaded; only
			// removeCallbacks in onPause stops the cycle.
			handler.postDelayed(this, 350);
		}
	};
	/**
	 * Set when any exception escapes the main try in onCreate; onResume then skips updateTask, and
	 * onBackPressed passes the flag to the caller.
	 */
	boolean mapError = false;
	Tracker tracker;
	/**
	 * Holds the referrer read in onStart, which is sent as the campaign URL of the screen hit.
	 */
	String customDimension = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);

		// The stored language is applied to both the base and the application context.
		String languageToLoad = AppPreferences.getLanguage(getApplicationContext());
		AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), languageToLoad);

		try {

			actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setHomeButtonEnabled(true);
			setupActionBar(getString(R.string.map_title));

			regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
			mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
			lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
			accentColor = getResources().getColor(R.color.white);

			// The extensions library's fragment supplies the extended map; a missing or different
			// fragment throws here and ends in the outer catch with mapError set.
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getExtendedMap();

			// Clustering is enabled so nearby restaurant markers are grouped; zoom buttons are
			// shown on the map.
			com.androidmapsextensions.ClusteringSettings rl = new com.androidmapsextensions.ClusteringSettings();
			rl.enabled(true);
			rl.addMarkersDynamically(false);
			map.setClustering(rl);

			map.getUiSettings().setZoomControlsEnabled(true);

			Intent activityIntent = getIntent();

			// On recreation, the session, list, logos and leave time come from the saved bundle,
			// and checkSessionExpired may finish the activity at once. On first launch, they come
			// from the intent and the timer starts now.
			if (savedInstanceState != null) {
				session = (Order2) savedInstanceState.getSerializable("extra_session");
				restaurants = (ArrayList<Restaurant>) savedInstanceState.getSerializable("extra_restaurants");
				restaurantLogos = (ArrayList<Bitmap>) savedInstanceState.getSerializable("restosLogo");
				lastActiveTime = (Calendar) savedInstanceState.getSerializable("calendarLeave");
				checkSessionExpired();
			} else {
				restaurants = (ArrayList<Restaurant>) activityIntent.getSerializableExtra("extra_restaurants");
				session = (Order2) activityIntent.getSerializableExtra("extra_session");
				lastActiveTime = Calendar.getInstance();
			}

			AppPreferences.setMapViewed(this, true);

			// Stored coordinates come back as strings; the branches below treat "0" as an unset
			// value.
			Pair<String, String> currentLocation = AppPreferences.getCoordinates(getApplicationContext());

			final DisplayMetrics metrics = getResources().getDisplayMetrics();

			try {

				// Choosing the centre: outside the codes ve, mx, pa and ec, a uy city other than
				// Montevideo uses the stored coordinates or the first restaurant. Every other such
				// session prefers the delivery street, then the delivery address, then the stored
				// coordinates. The four listed codes use the stored coordinates or the first
				// restaurant. Only paths with a user or delivery point add centerMarker; for
				// example, an mx session with stored "0","0" just centres on restaurant 0, with no
				// extra marker.
				if (!session.getCity().getCountry().getCode().equals("ve") && !session.getCity().getCountry().getCode().equals("mx") && !session.getCity().getCountry().getCode().equals("pa") && !session.getCity().getCountry().getCode().equals("ec")) {

					if (session.getCity().getCountry().getCode().equals("uy") && !session.getCity().getName().equals("Montevideo")) {

						if (!currentLocation.getFirst().equals("0") && !currentLocation.getSecond().equals("0")) {

							location = new LatLng(Double.parseDouble(currentLocation.getFirst()), Double.parseDouble(currentLocation.getSecond()));

							MarkerOptions markerOptions = new MarkerOptions();
							markerOptions = markerOptions.position(location);
							// defaultMarker takes a hue, and every centre marker uses the same one
							// to stand apart from the restaurant icons.
							markerOptions = markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210));
							markerOptions = markerOptions.title(getString(R.string.marker_title));
							centerMarker = map.addMarker(markerOptions);

						} else if (restaurants != null && restaurants.get(0) != null) {

							Double restaurantLatitude;
							Double restaurantLongitude;

							restaurantLatitude = restaurants.get(0).getLatitude();
							restaurantLongitude = restaurants.get(0).getLongitude();

							location = new LatLng(restaurantLatitude, restaurantLongitude);

						}
					} else {
						if (session.getDeliveryStreet() != null) {
							if (session.getDeliveryStreet().getLatitude() != null && session.getDeliveryStreet().getLongitude() != null) {

								double gpsLatitude = Double.parseDouble(session.getDeliveryStreet().getLatitude());
								double gpsLongitude = Double.parseDouble(session.getDeliveryStreet().getLongitude());

								// The delivery coordinates are saved to preferences and read back,
								// so the distance loop below measures from the delivery point.
								AppPreferences.setCoordinates(getApplicationContext(), session.getDeliveryStreet().getLatitude(), session.getDeliveryStreet().getLongitude());

								currentLocation = AppPreferences.getCoordinates(getApplicationContext());

								location = new LatLng(gpsLatitude, gpsLongitude);

								MarkerOptions markerOptions = new MarkerOptions();
								markerOptions = markerOptions.position(location);
								markerOptions = markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210));
								markerOptions = markerOptions.title(getString(R.string.marker_title));
								centerMarker = map.addMarker(markerOptions);

							}
						} else if (session.getDeliveryAddress() != null){
							if (session.getDeliveryAddress().getLatitude() != null && session.getDeliveryAddress().getLongitude() != null) {

								double addressLatitude = Double.parseDouble(session.getDeliveryAddress().getLatitude());
								double addressLongitude = Double.parseDouble(session.getDeliveryAddress().getLongitude());

								AppPreferences.setCoordinates(getApplicationContext(), session.getDeliveryAddress().getLatitude(), session.getDeliveryAddress().getLongitude());

								currentLocation = AppPreferences.getCoordinates(getApplicationContext());

								location = new LatLng(addressLatitude, addressLongitude);

								MarkerOptions markerOptions = new MarkerOptions();
								markerOptions = markerOptions.position(location);
								markerOptions = markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210));
								markerOptions = markerOptions.title(getString(R.string.marker_title));
								centerMarker = map.addMarker(markerOptions);

							}
						}else if (currentLocation.getFirst() != null && currentLocation.getSecond() != null) {
							location = new LatLng(Double.parseDouble(currentLocation.getFirst()), Double.parseDouble(currentLocation.getSecond()));

							MarkerOptions markerOptions = new MarkerOptions();
							markerOptions = markerOptions.position(location);
							markerOptions = markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210));
							markerOptions = markerOptions.title(getString(R.string.marker_title));
							centerMarker = map.addMarker(markerOptions);
						}
					}
				} else if (!currentLocation.getFirst().equals("0") && !currentLocation.getSecond().equals("0")) {

					location = new LatLng(Double.parseDouble(currentLocation.getFirst()), Double.parseDouble(currentLocation.getSecond()));

					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions = markerOptions.position(location);
					markerOptions = markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210));
					markerOptions = markerOptions.title(getString(R.string.marker_title));
					centerMarker = map.addMarker(markerOptions);

				} else if (restaurants != null && restaurants.get(0) != null) {

					Double restaurantLatitude;
					Double restaurantLongitude;

					restaurantLatitude = restaurants.get(0).getLatitude();
					restaurantLongitude = restaurants.get(0).getLongitude();

					location = new LatLng(restaurantLatitude, restaurantLongitude);

				}
			} catch (Exception e) {

				// Any failure while choosing, such as a null city or an unparseable coordinate,
				// falls back to the stored coordinates; if that parse also fails, the exception
				// reaches the outer catch.
				if (currentLocation.getFirst() != null && currentLocation.getSecond() != null) {
					location = new LatLng(Double.parseDouble(currentLocation.getFirst()), Double.parseDouble(currentLocation.getSecond()));

					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions = markerOptions.position(location);
					markerOptions = markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210));
					markerOptions = markerOptions.title(getString(R.string.marker_title));
					centerMarker = map.addMarker(markerOptions);
				}
			}

			// The camera jumps to the centre first and then animates to zoom level 15.
			CameraUpdate cameraPositionCenter = CameraUpdateFactory.newLatLng(location);
			CameraUpdate cameraZoom = CameraUpdateFactory.zoomTo(15);
			map.moveCamera(cameraPositionCenter);
			map.animateCamera(cameraZoom);

			for (int i = 0; i < restaurants.size(); i++) {
				Double restaurantLatitude;
				Double restaurantLongitude;
				Double restaurantDistance;

				restaurantLatitude = restaurants.get(i).getLatitude();
				restaurantLongitude = restaurants.get(i).getLongitude();

				// Distances are measured from the stored coordinates, which the delivery branches
				// may have just overwritten; they become each restaurant's sort score.
				restaurantDistance = GeoDistance.distanceInMeters(Double.parseDouble(currentLocation.getFirst()), Double.parseDouble(currentLocation.getSecond()), restaurantLatitude, restaurantLongitude);

				restaurants.get(i).setSortScore(restaurantDistance);

			}

			// Collections.sort uses Restaurant's own ordering. It must run before the markers are
			// added, because marker titles record positions in the sorted list.
			Collections.sort(restaurants);

			// Kept in a field because updateTask and the info-window adapter inflate layouts
			// later.
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Prepare markers
			RelativeLayout markerLayout = (RelativeLayout) inflater.inflate(R.layout.marker_layout, null);
			// One placeholder icon, drawn from an empty marker_layout, is shared by every marker
			// until its logo arrives. The map_marker drawable serves as the info-window logo
			// meanwhile.
			Bitmap markerBitmap = createMarkerIcon(markerLayout);
			Bitmap defaultImage = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.map_marker);

			for (int i = 0; i < restaurants.size(); i++) {

				LatLng tmpLocation;

				Double restaurantLatitude;
				Double restaurantLongitude;

				restaurantLatitude = restaurants.get(i).getLatitude();
				restaurantLongitude = restaurants.get(i).getLongitude();

				tmpLocation = new LatLng(restaurantLatitude, restaurantLongitude);

				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions = markerOptions.position(tmpLocation);

				markerOptions = markerOptions.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));

				// The title holds the index as text. The adapter and the click listener parse it
				// back, so it must stay a plain number.
				markerOptions = markerOptions.title("" + i);
				Marker thisMarker = map.addMarker(markerOptions);

				markers.add(thisMarker);

				restaurantLogos.add(defaultImage);
			}

			// Colours, strings and the currency are resolved once here and captured by the adapter
			// instead of on every window.
			final int discountTextColor = getResources().getColor(R.color.dark_green);
			final int busyTextColor = getResources().getColor(R.color.orange);
			final String busyText = getString(R.string.map_busy);
			final String openUntilText = getString(R.string.map_open_until);
			final String reviewsText = getString(R.string.map_reviews);
			final String discountText = getString(R.string.discount);
			final String minDeliveryText = getString(R.string.min_delivery);
			final String currencySymbol = session.getCurrencySymbol();
			// The pattern drops trailing zeros: 12.5 prints as "12.5" and 10.0 as "10".
			final DecimalFormat df = new DecimalFormat("0.##");

			// Margins in dp are converted to pixels. One-digit discounts get a 13 dp left and 3 dp
			// top offset instead of 5 dp and 4 dp; at density 2.0, the left offsets are 26 px and
			// 10 px.
			final int discount_left_single = (int) (13 * metrics.density);
			final int discount_top_single = (int) (3 * metrics.density);
			final int currency_left_single = (int) (12 * metrics.density);
			final int discount_left = (int) (5 * metrics.density);
			final int currency_left = (int) (12 * metrics.density);
			final int discount_top = (int) (4 * metrics.density);

			map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker marker) {

					try {

						// A marker whose title is not an index, or is out of range, throws here
						// and yields the null return.
						final Restaurant restaurant = restaurants.get(Integer.parseInt(marker.getTitle()));

						View markerLayout = inflater.inflate(R.layout.map_marker, null);

						ImageView markerImage = (ImageView) markerLayout.findViewById(R.id.map_marker_image);
						markerImage.setImageBitmap(restaurantLogos.get(Integer.parseInt(marker.getTitle())));

						TextView title = (TextView) markerLayout.findViewById(R.id.map_marker_title);
						title.setText(restaurant.getName());
						title.setTypeface(mediumFont);

						ImageView favoriteImage = (ImageView) markerLayout.findViewById(R.id.map_marker_favorite);

						// The favourite icon is shown only when the session has a user hash, with
						// fav_on or fav_off by the restaurant's flag.
						if (session.getUserHash() == null) {
							favoriteImage.setVisibility(View.GONE);
						} else {
							favoriteImage.setVisibility(View.VISIBLE);
							if (restaurant.isFavoriteByUser()) {
								favoriteImage.setImageResource(R.drawable.fav_on);
							} else {
								favoriteImage.setImageResource(R.drawable.fav_off);
							}
						}

						TextView openness = (TextView) markerLayout.findViewById(R.id.map_marker_openness);
						openness.setTypeface(lightFont);

						// When getOpened is 2, the hour is cut from the next-hour text by
						// splitting on "T" and then ":"; a value ending in "T23:30:00" shows
						// "23:30". Values above 2 show the busy label, and lower values hide the
						// view.
						if (restaurant.getOpened() == 2) {
							String[] hour = restaurant.getNextHour().split("T");
							String[] hours = hour[1].split(":");
							openness.setText(openUntilText + " " + hours[0] + ":" + hours[1]);
							openness.setTextColor(discountTextColor);
							openness.setBackgroundResource(R.color.orange_third);
							openness.setVisibility(View.VISIBLE);
						} else if (restaurant.getOpened() > 2) {
							openness.setText(busyText);
							openness.setTextColor(busyTextColor);
							openness.setBackgroundResource(R.color.busy_background);
							openness.setVisibility(View.VISIBLE);
						} else {
							openness.setVisibility(View.GONE);
						}

						ImageView rating = (ImageView) markerLayout.findViewById(R.id.map_marker_rating);
						TextView reviews = (TextView) markerLayout.findViewById(R.id.map_marker_reviews);

						if (getResources().getBoolean(R.bool.usingRedOrYellowLayout)) {
							reviews.setTypeface(regularFont);
							reviews.setTextColor(accentColor);
						} else {
							reviews.setTypeface(lightFont);
						}

						// The rating string is parsed as an integer and mapped to an image in
						// steps of five: 0 to 4 gives rating_0, 37 gives rating_35, and 50 or more
						// gives rating_50. An empty rating leaves the image unset but visible, and
						// non-numeric text throws.
						if (restaurant.getValidReviewsCount() >= 1) {
							String restaurantRating = restaurant.getRating();
							Integer restaurantRatingInt = 0;
							if (restaurantRating.length() > 0) {
								restaurantRatingInt = Integer.valueOf(restaurantRating);
								if (restaurantRatingInt < 5) {
									rating.setImageResource(R.drawable.rating_0);
								} else if (restaurantRatingInt >= 5 && restaurantRatingInt < 10) {
									rating.setImageResource(R.drawable.rating_5);
								} else if (restaurantRatingInt >= 10 && restaurantRatingInt < 15) {
									rating.setImageResource(R.drawable.rating_10);
								} else if (restaurantRatingInt >= 15 && restaurantRatingInt < 20) {
									rating.setImageResource(R.drawable.rating_15);
								} else if (restaurantRatingInt >= 20 && restaurantRatingInt < 25) {
									rating.setImageResource(R.drawable.rating_20);
								} else if (restaurantRatingInt >= 25 && restaurantRatingInt < 30) {
									rating.setImageResource(R.drawable.rating_25);
								} else if (restaurantRatingInt >= 30 && restaurantRatingInt < 35) {
									rating.setImageResource(R.drawable.rating_30);
								} else if (restaurantRatingInt >= 35 && restaurantRatingInt < 40) {
									rating.setImageResource(R.drawable.rating_35);
								} else if (restaurantRatingInt >= 40 && restaurantRatingInt < 45) {
									rating.setImageResource(R.drawable.rating_40);
								} else if (restaurantRatingInt >= 45 && restaurantRatingInt < 50) {
									rating.setImageResource(R.drawable.rating_45);
								} else {
									rating.setImageResource(R.drawable.rating_50);
								}
							} else {
								restaurantRatingInt = 0;
							}
							rating.setVisibility(View.VISIBLE);
							reviews.setText(String.valueOf(restaurant.getValidReviewsCount() + " " + reviewsText));
							reviews.setVisibility(View.VISIBLE);
						} else {
							rating.setVisibility(View.GONE);
							reviews.setVisibility(View.GONE);
						}

						TextView cuisines = (TextView) markerLayout.findViewById(R.id.map_marker_cuisines);

						if (getResources().getBoolean(R.bool.usingRedOrYellowLayout)) {
							cuisines.setTypeface(regularFont);
							cuisines.setTextColor(accentColor);
						} else {
							cuisines.setTypeface(lightFont);
						}

						// Up to two top categories are shown, with dots removed and joined by the
						// separator string; an empty array hides the view.
						String[] topCategories = restaurant.getTopCategoryList();

						if (topCategories.length == 0) {
							cuisines.setVisibility(View.GONE);
						} else {
							if (topCategories.length == 1) {
								cuisines.setText(topCategories[0].replace(".", ""));
							} else {
								cuisines.setText(topCategories[0].replace(".", "") + getString(R.string.separator) + topCategories[1].replace(".", ""));
							}
							cuisines.setVisibility(View.VISIBLE);
						}

						TextView cost = (TextView) markerLayout.findViewById(R.id.map_marker_cost);
						if (getResources().getBoolean(R.bool.usingRedOrYellowLayout)) {
							cost.setTypeface(regularFont);
							cost.setTextColor(accentColor);
						} else {
							cost.setTypeface(lightFont);
						}

						Boolean hasCost = false;

						// Unless it contains "horas", the delivery time is reshaped. "Entre 30' y
						// 45'" loses its apostrophes, "y" becomes "-", "Entre" and spaces are
						// removed, giving "30-45", and then " min" is appended.
						if (restaurant.hasDeliveryTime()) {
							hasCost = true;
							if (!restaurant.getDeliveryTime().contains("horas")) {
								cost.setText(
										restaurant.getDeliveryTime().replace("'", "").replace("y", "-").replace("Entre", "").replace(" ", "") + " min");
							} else {
								cost.setText(restaurant.getDeliveryTime());
							}
						}

						// Shipping and minimum-delivery texts are appended after the separator,
						// but visibility depends only on hasCost. Without a delivery time, the
						// view stays hidden even if these texts were set.
						if (restaurant.hasShippingAmount()) {
							if (restaurant.getShippingAmountIsPercentage()) {
								cost.setText(cost.getText() + getString(R.string.separator) + df.format(restaurant.getShippingAmount()) + "% "
										+ discountText);
							} else {
								cost.setText(cost.getText() + getString(R.string.separator) + currencySymbol + df.format(restaurant.getShippingAmount())
										+ " " + discountText);
							}
						}

						if (restaurant.hasMinDeliveryAmount()) {
							cost.setText(cost.getText() + getString(R.string.separator) + currencySymbol + df.format(restaurant.getMinDeliveryAmount())
									+ " " + minDeliveryText);
						}

						if (hasCost) {
							cost.setVisibility(View.VISIBLE);
						} else {
							cost.setVisibility(View.GONE);
						}

						ImageView discountTag = (ImageView) markerLayout.findViewById(R.id.map_marker_discount);
						TextView div = (TextView) markerLayout.findViewById(R.id.map_marker_div);
						TextView pct = (TextView) markerLayout.findViewById(R.id.map_marker_pct);
						TextView discount = (TextView) markerLayout.findViewById(R.id.map_marker_discount_text);

						div.setTypeface(regularFont);
						pct.setTypeface(regularFont);
						discount.setTypeface(mediumFont);

						// The discount number goes into the tag, and margins switch on its digit
						// count: 5 uses the single-digit offsets, while 15 uses the others.
						if (restaurant.hasDiscount()) {

							discountTag.setVisibility(View.VISIBLE);
							div.setVisibility(View.VISIBLE);
							pct.setVisibility(View.VISIBLE);
							discount.setVisibility(View.VISIBLE);

							String discountString = String.valueOf(restaurant.getDiscount());

							discount.setText(discountString);

							final RelativeLayout.LayoutParams discountParams = (RelativeLayout.LayoutParams) discount.getLayoutParams();
							final RelativeLayout.LayoutParams pctParams = (RelativeLayout.LayoutParams) pct.getLayoutParams();

							if (discountString.length() == 1) {

								discountParams.setMargins(discount_left_single, discount_top_single, 0, 0);
								pctParams.setMargins(currency_left_single, 0, 0, 0);

							} else {

								discountParams.setMargins(discount_left, discount_top, 0, 0);
								pctParams.setMargins(currency_left, 0, 0, 0);
							}

							discount.setLayoutParams(discountParams);
							pct.setLayoutParams(pctParams);

						} else {
							discountTag.setVisibility(View.GONE);
							div.setVisibility(View.GONE);
							pct.setVisibility(View.GONE);
							discount.setVisibility(View.GONE);
						}

						return markerLayout;

					} catch (Exception e) {
						System.out.println(e);
					}

					return null;
				}

				@Override
				public View getInfoContents(Marker marker) {
					return null;
				}
			});

			// Tapping a window parses the marker's index and finishes with that restaurant; parse
			// or index errors are printed and the activity stays open.
			map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					try {
						int markerID = Integer.parseInt(marker.getTitle());
						returnRestaurant(restaurants.get(markerID));
					} catch (Exception e) {
						System.out.println(e);
					}
				}
			});

		} catch (Exception e) {
			// Whatever was set up before the failure stays in place; the flag keeps onResume from
			// starting updateTask.
			mapError = true;
		}
	}

	/**
	 * Converts TwitterConfig.resultsPerPage from minutes to milliseconds; a value of 20 would give
	 * 1,200,000 ms. If at least that long has passed since lastActiveTime, it finishes through
	 * onBackPressed; otherwise it restarts the timer.
	 */
	public void checkSessionExpired() {
		Calendar rightNow = Calendar.getInstance();
		long diffMinutes = TimeUnit.MILLISECONDS.convert(TwitterConfig.resultsPerPage, TimeUnit.MINUTES);

		if (rightNow.getTime().getTime() - lastActiveTime.getTime().getTime() >= diffMinutes) {
			onBackPressed();
		} else {
			lastActiveTime = Calendar.getInstance();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the repost loop here keeps logo loads from being scheduled while the activity
		// is not visible; onResume starts it again.
		handler.removeCallbacks(updateTask);
		ActivityTracker.activityPaused();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The loop is skipped after a setup error, since the lists and markers it indexes may be
		// incomplete.
		if (!mapError) {
			handler.post(updateTask);
		}
		EventLogger.logEvent("MapActivity", session, null, AppPreferences.getCoordinates(getApplicationContext()));
		// The expiry check runs on each resume, so returning after a long pause closes the map.
		checkSessionExpired();
		ActivityTracker.activityResumed();
	}

	@Override
	public void onBackPressed() {
		// The session is returned even on cancel, together with mapError, so the caller receives
		// both.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("extra_session", session);
		resultIntent.putExtra("mapError", mapError);
		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();
	}

	/**
	 * Finishes with RESULT_OK, carrying the chosen restaurant and the session.
	 */
	public void returnRestaurant(Restaurant restaurant) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("extra_restaurant", restaurant);
		resultIntent.putExtra("extra_session", session);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the lists and the current time as the leave time; lastActiveTime is updated too,
		// so the check after restore measures time since leaving.
		outState.putSerializable("extra_session", session);
		outState.putSerializable("extra_restaurants", restaurants);
		outState.putSerializable("restosLogo", restaurantLogos);
		Calendar rightNow = Calendar.getInstance();
		outState.putSerializable("calendarLeave", rightNow);
		lastActiveTime = rightNow;
		super.onSaveInstanceState(outState);
	}

	/**
	 * Replaces the action bar title with a custom view, hiding its plain title and showing the
	 * titleWithLogo text.
	 */
	private void setupActionBar(String title) {

		actionBar.setIcon(R.drawable.header_bar_bg);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView((View) null);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.actionbar_custom_view_home, null);

		TextView t = (TextView) view.findViewById(R.id.title);
		t.setVisibility(View.GONE);

		t = (TextView) view.findViewById(R.id.titleWithLogo);
		t.setVisibility(View.VISIBLE);
		t.setText(title);
		t.setTypeface(mediumFont);

		actionBar.setCustomView(view);
	}

	/**
	 * Renders a layout into a square bitmap 60 dp wide: at density 3.0, size is 180 px. The layout
	 * is measured with EXACTLY specs at that size, laid out, and drawn into an ARGB_8888 bitmap of
	 * size by size, so anything outside that square is clipped.
	 */
	public Bitmap createMarkerIcon(RelativeLayout markerLayout) {

		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		int size = (int) (metrics.density * 60);
		markerLayout.setLayoutParams(new RelativeLayout.LayoutParams(size, size));

		markerLayout.measure(View.MeasureSpec.makeMeasureSpec(markerLayout.getLayoutParams().width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(markerLayout.getLayoutParams().height, View.MeasureSpec.EXACTLY));

		markerLayout.layout(10, 100, markerLayout.getMeasuredWidth() + 100, markerLayout.getMeasuredHeight() + 100);

		Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(image);

		markerLayout.draw(c);

		return image;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;

		// The home button behaves like back, returning RESULT_CANCELED with the session.
		switch (item.getItemId()) {
		case android.R.id.home: {
			onBackPressed();
			break;
		}
		default: {
			result = super.onOptionsItemSelected(item);
		}

		}

		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			// The screen hit is sent only outside debug mode, using the application's tracker and
			// the stored referrer as campaign parameters. Exceptions are printed so analytics
			// cannot stop the activity from starting.
			if (!AppPreferences.isDebug(getApplicationContext())) {
				tracker = ((RenreTix) getApplication()).getTracker();
				tracker.setScreenName(ScreenNames.toScreenName(getClass().getSimpleName()));
				customDimension = AppPreferences.getReferrer(this);
				tracker.send(new HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(customDimension).build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
