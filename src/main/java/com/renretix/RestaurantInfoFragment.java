/*
 * Shows a restaurant's details inside RestaurantDetailActivity: a rounded logo, a small map with
 * the user's location and the restaurant, review count and rating stars, delivery time and fees,
 * description, payment method icons and weekly opening hours. onCreateView inflates the layout and
 * picks an image size by screen density. onActivityCreated takes the activity's restaurant, places
 * the user marker and, if the page is already visible, starts the restaurant request.
 * setMenuVisibility(true) starts the logo download and the request when needed. restaurantListener
 * fills the views from the result, the finished logo download adds the restaurant marker and moves
 * the camera, and onDestroyView cancels pending tasks.
 */
package com.renretix;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.NYXDigital.NiceSupportMapFragment;
import com.tracking.lifecycle.ActivityTracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.renretix.analytics.EventLogger;
import com.renretix.model.City;
import com.renretix.model.PaymentMethod;
import com.renretix.model.Restaurant;
import com.renretix.model.RestaurantSchedule;
import com.renretix.services.ServiceCallback;
import com.renretix.services.ServiceUrls;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.restaurants.RestaurantResult;
import com.renretix.services.restaurants.RestaurantService;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.ImageLoader;
import com.renretix.utils.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Needs a RestaurantDetailActivity as host: nearly every step casts getActivity() to it for fonts,
 * the session and the shared restaurant object. Some methods catch the resulting exception, but
 * onCreateView does not.
 */
public class RestaurantInfoFragment extends Fragment {
	/**
	 * Starts as the activity's restaurant and is replaced by the fetched restaurant when a result
	 * carrying one arrives.
	 */
	Restaurant restaurant;
	/**
	 * Holds the last value passed to setMenuVisibility; onActivityCreated and onFailure read it so
	 * they only act while this page is visible.
	 */
	boolean menuVisible = false;
	/**
	 * Makes AppPreferences.setInfoViewed run only the first time the page becomes visible.
	 */
	boolean menuShown = false;
	/**
	 * Set before the request runs, so repeated visibility changes don't start a second request;
	 * onFailure clears it so the next visibility retries.
	 */
	boolean restaurantRequested = false;
	/**
	 * Set by the download task when downloadBitmap throws; onPostExecute then keeps the old logo,
	 * and the next visibility starts a new download.
	 */
	boolean imageFailed = false;
	/**
	 * Once true, later visibility changes reuse logoBitmap instead of downloading again.
	 */
	private boolean imageLoaded = false;
	/**
	 * Rounded logo, shown in logoView and also drawn into the restaurant's map marker.
	 */
	Bitmap logoBitmap;
	ImageView logoView;
	TextView infoText;
	ImageView ratingImage;
	TextView reviewsCount;
	TextView deliveryTime;
	TextView description;
	Dialog dialog;
	TextView scheduleTitle;
	View rootView;
	/**
	 * Location of the user's marker, set only when a branch in onActivityCreated finds
	 * coordinates.
	 */
	LatLng position;
	private GoogleMap map;
	/**
	 * User marker; when it is non-null, updateMapBounds fits the camera to it and the restaurant
	 * together.
	 */
	private Marker marker;
	/**
	 * Prefix for logo URLs, chosen by density in onCreateView and empty until then.
	 */
	String imageBaseUrl = "";
	/**
	 * Saved coordinates as strings, read with the first as latitude and the second as longitude.
	 */
	Pair<String, String> coordinates;
	ScrollView scrollView;
	RelativeLayout topLayout, bottomLayout;
	/**
	 * Kept so onDestroyView can dismiss its progress and cancel it; infoTask below is kept for the
	 * same reason.
	 */
	private RestaurantService restaurantTask;
    private LogService infoTask;

	/**
	 * Runs whenever the framework changes this fragment's menu visibility. When the page becomes
	 * visible it marks the info as viewed once, hides the keyboard, shows or downloads the logo
	 * and requests the restaurant if that hasn't happened yet. All of it sits in one try, so an
	 * exception, such as restaurant still being null before onActivityCreated, silently skips the
	 * remaining steps.
	 */
	@Override
	public void setMenuVisibility(final boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Stored before the try, so the flag is current even when the steps below throw.
		this.menuVisible = menuVisible;

		try {
			if (menuVisible) {
                if(!menuShown){
                    menuShown = true;
                    AppPreferences.setInfoViewed(getActivity(), true);
                }
				//hidekeyboard
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is only hidden when some view holds focus. The image and
				// restaurant loading below run either way.
				View focused = getActivity().getWindow().getCurrentFocus();
				if (focused != null) {
					imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
				}

				// A finished download is only re-applied. Both other branches start a new
				// ImageDownloadTask. After a failure the flag is reset first, so onPostExecute
				// does not discard the new result. Each visibility change that happens before a
				// download completes starts another task.
				if (imageLoaded) {
					logoView.setImageBitmap(logoBitmap);
				} else if (imageFailed) {
					imageFailed = false;
					new ImageDownloadTask().execute(imageBaseUrl+restaurant.getLogo());
				} else {
					new ImageDownloadTask().execute(imageBaseUrl+restaurant.getLogo());
				}

                // If restaurant is still null, building the logo URL above has already thrown, so
                // the request is left to onActivityCreated.
                if (!restaurantRequested) {
					loadRestaurant(restaurant.getId());
				}
			}
		} catch (Exception e) {
			System.out.println(e+"Fragment information");
		}

	}
	
	/**
	 * Picks the logo size by screen density: low density uses the small URL, medium and high the
	 * medium one, and extra-high and every other density the full-size one. Then it inflates the
	 * layout, caches the views that the listener fills later and sets fonts from the host
	 * activity. The saved coordinates read here are the ones onActivityCreated uses for the user
	 * marker.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		switch (getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				imageBaseUrl = ServiceUrls.smallRestaurantImagesUrl;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				imageBaseUrl = ServiceUrls.mediumRestaurantImagesUrl;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				imageBaseUrl = ServiceUrls.mediumRestaurantImagesUrl;;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				imageBaseUrl = ServiceUrls.restaurantImagesUrl;
				break;
			default:
				imageBaseUrl = ServiceUrls.restaurantImagesUrl;
		}

		rootView = inflater.inflate(R.layout.fragment_info, container, false);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollInfo);
		logoView = (ImageView) rootView.findViewById(R.id.logo);
		infoText = (TextView) rootView.findViewById(R.id.labelTextInfo);
		infoText.setTypeface(((RestaurantDetailActivity) getActivity()).fontMedium);
		
		coordinates = AppPreferences.getCoordinates(getActivity().getApplicationContext());
		topLayout = (RelativeLayout)rootView.findViewById(R.id.layoutScrollTop);
		scheduleTitle = (TextView)rootView.findViewById(R.id.textViewSchedule);
		scheduleTitle.setTypeface(((RestaurantDetailActivity) getActivity()).fontMedium);
		bottomLayout = (RelativeLayout)rootView.findViewById(R.id.layoutScrollBottom);
		
		return rootView;
	}

    /**
     * When the view goes, it clears the map markers and stops both pending tasks, dismissing their
     * progress indicators first; cancel(true) may interrupt a running worker thread. Fields keep
     * their values, so if the view is created again, restaurantRequested stays true and no new
     * request is made.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();

        if (map != null) {
            map.clear();
        }

        if (restaurantTask != null) {
            restaurantTask.dismissProgress();
            restaurantTask.cancel(true);
        }
        if (infoTask != null) {
            infoTask.dismissProgress();
            infoTask.cancel(true);
        }
    }

    /**
     * Reports the resume to ActivityTracker and logs a FragmentInformation event with the session,
     * restaurant and saved coordinates; any failure, such as a different host activity, is only
     * printed.
     */
    @Override
    public void onResume(){
        super.onResume();
        try{
            ActivityTracker.activityResumed();
            EventLogger.logEvent("FragmentInformation", ((RestaurantDetailActivity) getActivity()).getSession(), ((RestaurantDetailActivity) getActivity()).restaurant, AppPreferences.getCoordinates(getActivity()));
        }catch(Exception e){
            System.out.println(e);
        }

    }

    /**
     * Pairs with the activityResumed call in onResume.
     */
    @Override
    public void onPause(){
        super.onPause();
        ActivityTracker.activityPaused();
    }

	/**
	 * Takes the activity's restaurant, gets the embedded small map and adds a user marker at a
	 * position picked by country. For the codes ve, mx, pa and ec, and for uy outside the city
	 * named Montevideo, it uses the saved coordinates, but only when neither of them is the string
	 * "0". Otherwise it tries the delivery address, then the delivery street, then any saved
	 * coordinates that are both non-null. A parse failure or a missing map is caught and printed,
	 * and no user marker is added.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(false);
		restaurant = ((RestaurantDetailActivity) getActivity()).restaurant;
		setHasOptionsMenu(false);

		try {
			// create map
			map = ((NiceSupportMapFragment) getChildFragmentManager().findFragmentById(R.id.small_map)).getMap();

			if (((RestaurantDetailActivity) getActivity()).getSession().getCity().getCountry().getCode().equals("ve") || ((RestaurantDetailActivity) getActivity()).getSession().getCity().getCountry().getCode().equals("mx") ||  ((RestaurantDetailActivity) getActivity()).getSession().getCity().getCountry().getCode().equals("pa") ||  ((RestaurantDetailActivity) getActivity()).getSession().getCity().getCountry().getCode().equals("ec")) {
				if (!coordinates.getFirst().equals("0") && !coordinates.getSecond().equals("0")) {
					//position that we use to center the map
					position= new LatLng(Double.parseDouble(coordinates.getFirst()), Double.parseDouble(coordinates.getSecond()));
					// defaultMarker(210) tints the standard pin with hue 210 degrees, the same for
					// every user marker branch.
					marker = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.defaultMarker(210)).title(getString(R.string.user_address_marker)));
				}
			} else if (((RestaurantDetailActivity) getActivity()).getSession().getCity().getCountry().getCode().equals("uy") && !((RestaurantDetailActivity) getActivity()).getSession().getCity().getName().equals("Montevideo")) {
				if (!coordinates.getFirst().equals("0") && !coordinates.getSecond().equals("0")) {
					//position that we use to center the map
					position= new LatLng(Double.parseDouble(coordinates.getFirst()), Double.parseDouble(coordinates.getSecond()));
					marker = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.defaultMarker(210)).title(getString(R.string.user_address_marker)));

				}
			} else {
				// The delivery address wins over the delivery street. A non-null latitude is the
				// test for having a position, and the longitude is parsed alongside it.
				if (((RestaurantDetailActivity) getActivity()).getSession().getDeliveryAddress() != null) {
					if (((RestaurantDetailActivity) getActivity()).getSession().getDeliveryAddress().getLatitude() != null) {
						//position that we use to center the map
						double lat = Double.parseDouble(((RestaurantDetailActivity) getActivity()).getSession().getDeliveryAddress().getLatitude());
						double lon = Double.parseDouble(((RestaurantDetailActivity) getActivity()).getSession().getDeliveryAddress().getLongitude());
						position= new LatLng(lat, lon);
						marker = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.defaultMarker(210)).title(getString(R.string.user_address_marker)));
					}
				} else if (((RestaurantDetailActivity) getActivity()).getSession().getDeliveryStreet() != null){
					if (((RestaurantDetailActivity) getActivity()).getSession().getDeliveryStreet().getLatitude() != null) {
						double lat = Double.parseDouble(((RestaurantDetailActivity) getActivity()).getSession().getDeliveryStreet().getLatitude());
						double lon = Double.parseDouble(((RestaurantDetailActivity) getActivity()).getSession().getDeliveryStreet().getLongitude());

						//position that we use to center the map
						position= new LatLng(lat, lon);
						marker = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.defaultMarker(210)).title(getString(R.string.user_address_marker)));
					}
				} else if (!(coordinates.getFirst() == null || coordinates.getSecond() == null) ) {
					//position that we use to center the map
					position= new LatLng(Double.parseDouble(coordinates.getFirst()), Double.parseDouble(coordinates.getSecond()));
					marker = map.addMarker(new MarkerOptions().position(position).icon(BitmapDescriptorFactory.defaultMarker(210)).title(getString(R.string.user_address_marker)));
				}
			}
		} catch(Exception e) {
			System.out.println(e+"Mapen");
		}

		// Covers a page that became visible before this point: setMenuVisibility could not request
		// then because restaurant was unset.
		if (menuVisible && !restaurantRequested) {
			Log.e("Info","activity created info");
			loadRestaurant(restaurant.getId());
		}
	}

	/**
	 * Starts RestaurantService for the given id with restaurantListener as its callback, and keeps
	 * the task so onDestroyView can cancel it. Because onFailure clears restaurantRequested, a
	 * later setMenuVisibility(true) can try again.
	 */
	public void loadRestaurant(Long restaurantId) {
		Log.e("Info","invoking get restaurant by ID ");
		// Mark as requested so the restaurant is not requested again
		restaurantRequested = true;
		restaurantTask = new RestaurantService(getActivity(),false);
		restaurantTask.setCallback(restaurantListener);
		restaurantTask.execute(restaurantId);
	}

    /**
     * Handles the restaurant request. A result with status 0 only triggers the GetRestaurantInfo
     * log request. Any other result hides the spinner and, if it carries a restaurant, fills every
     * section and copies the fetched phone, link, commission, areas, delivery type, payment
     * methods and schedules into the activity's restaurant. Any exception inside is printed, and
     * sections not yet reached keep their previous state.
     */
    private ServiceCallback<RestaurantResult> restaurantListener = new ServiceCallback<RestaurantResult>() {
        @Override
        public void onResult(RestaurantResult result) {

            try{
                if(result!=null&&result.statusCode==0){
                    // The user's first name from the session goes into loadRestaurantInfo's
                    // streetInfo parameter.
                    loadRestaurantInfo("GetRestaurantInfo", ((RestaurantDetailActivity) getActivity()).getSession().getCity(), ((RestaurantDetailActivity) getActivity()).getSession().getFirstName());
                }else{
                    ((ProgressBar)rootView.findViewById(R.id.progressBarInfo)).setVisibility(View.GONE);
                    if(result.getRestaurant() != null){
                        // From here on, restaurant is the fetched object, and updateRatingImage
                        // and updateMapBounds read this one.
                        restaurant = result.getRestaurant();
                        ratingImage = (ImageView) rootView.findViewById(R.id.ratingImage);
                        reviewsCount = (TextView) rootView.findViewById(R.id.reviewsCount);
                        reviewsCount.setTypeface(((RestaurantDetailActivity) getActivity()).fontRegular);
                        // This tests the fetched phone, because restaurant was just reassigned to
                        // the fetched object.
                        if(restaurant.getPhone()!= null){
                            ((RestaurantDetailActivity) getActivity()).restaurant.setPhone(result.getRestaurant().getPhone());
                        }
                        if(result.getRestaurant().getLink()!=null){
                            ((RestaurantDetailActivity) getActivity()).restaurant.setLink(result.getRestaurant().getLink());
                        }
                        ((RestaurantDetailActivity) getActivity()).restaurant.setCommission(result.getRestaurant().getCommission());
                        // Arrays.toString gives "[A, B]", and removing the brackets stores "A, B".
                        if(result.getRestaurant().getAreaList()!=null){
                            ((RestaurantDetailActivity)getActivity()).restaurant.setAreas(Arrays.toString(result.getRestaurant().getAreaList()).replace("[", "").replace("]", ""));
                        }
                        ((RestaurantDetailActivity) getActivity()).restaurant.setDeliveryType(result.getRestaurant().getDeliveryType());
                        // A count of 1 uses the singular string and larger counts the plural; zero
                        // hides both the stars and the count.
                        if (restaurant.getValidReviewsCount() > 0) {
                            if (restaurant.getValidReviewsCount() == 1) {
                                reviewsCount.setText(restaurant.getValidReviewsCount() + " " + getString(R.string.comment));
                            } else {
                                reviewsCount.setText(restaurant.getValidReviewsCount() + " " + getString(R.string.comments));
                            }
                            updateRatingImage();

                        } else {
                            ratingImage.setVisibility(View.GONE);
                            reviewsCount.setVisibility(View.GONE);
                        }

                        deliveryTime = (TextView) rootView.findViewById(R.id.deliveryTime);
                        deliveryTime.setTypeface(((RestaurantDetailActivity) getActivity()).fontRegular);
                        Restaurant r = ((RestaurantDetailActivity) getActivity()).restaurant;
                        // The delivery time text is reshaped for display. Without "horas", e.g.
                        // "Entre 30' y 45'": the quotes are dropped, each y becomes a dash, Entre
                        // and all spaces are removed, and " min" is added, giving "30-45 min".
                        // With "horas", only that word becomes "h". A null value leaves the view's
                        // text as it is.
                        if (r.getDeliveryTime()!=null) {
                            if(!r.getDeliveryTime().contains("horas")) {
                                String deliveryString = r.getDeliveryTime().replace("'","").replace("y","-").replace("Entre","").replace(" ","")+" min";
                                deliveryTime.setText(deliveryString);
                            }else{
                                String deliveryString = r.getDeliveryTime().replace("horas","h");
                                deliveryTime.setText(deliveryString);
                            }
                        }
                        // Prints at most two decimals with no trailing zeros: 5.0 gives "5" and
                        // 2.5 gives "2.5".
                        DecimalFormat df = new DecimalFormat("0.##");

                        // The fee and minimum order are appended after the separator string. A
                        // percentage fee shows as e.g. "10% " followed by the label; a fixed fee
                        // or a minimum gets the session currency symbol in front.
                        if (r.hasShippingAmount()) {
                            if (r.getShippingAmountIsPercentage()) {
                                deliveryTime.setText(deliveryTime.getText() + getString(R.string.delivery_separator) + df.format(r.getShippingAmount()) +"% "+ getString(R.string.shipping_amount));
                            } else {
                                deliveryTime.setText(deliveryTime.getText() + getString(R.string.delivery_separator) + ((RestaurantDetailActivity) getActivity()).getSession().getCurrencySymbol()  + df.format(r.getShippingAmount()) + " "+ getString(R.string.shipping_amount));
                            }
                        }

                        if (r.hasMinDeliveryAmount()) {
                            deliveryTime.setText(deliveryTime.getText() + getString(R.string.delivery_separator) + ((RestaurantDetailActivity) getActivity()).getSession().getCurrencySymbol()  + df.format(r.getMinDeliveryAmount()) + " "+ getString(R.string.more_than));
                        }

                        description = (TextView) rootView.findViewById(R.id.description);
                        description.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                        // A null or empty description hides the view; otherwise the text is set
                        // first and then its break tags become newlines.
                        if (restaurant.getDescription() == null || restaurant.getDescription().equals("")) {
                            description.setVisibility(View.GONE);
                        } else {
                            description.setText(restaurant.getDescription());
                            convertBreaksToNewlines(description);
                            description.setVisibility(View.VISIBLE);
                        }

                        // Sorted by PaymentMethod's natural order and handed back to the
                        // activity's restaurant.
                        ArrayList<PaymentMethod> paymentMethods = restaurant.getPaymentMethods();
                        Collections.sort(paymentMethods);
                        ((RestaurantDetailActivity) getActivity()).restaurant.setPaymentMethods(paymentMethods);
                        // Looked up through the activity's view hierarchy, not through rootView.
                        final LinearLayout paymentMethodsContainer = (LinearLayout) getActivity().findViewById(R.id.paymentMethodsContainer);

                        // With no payment methods, the scheduleTitle view is hidden together with
                        // the container.
                        if (paymentMethods.size() == 0) {
                            scheduleTitle.setVisibility(View.GONE);
                            paymentMethodsContainer.setVisibility(View.GONE);
                        }
                        else {

                            DisplayMetrics metrics = getResources().getDisplayMetrics();
                            int deviceWidth = metrics.widthPixels;
                            int imageWidth = 50;
                            // Icons per row is the screen width divided by 50dp in pixels; e.g.
                            // 1080px wide at density 3 gives 1080 / 150 = 7 per row.
                            int maxPaymentMethodsPerLine = deviceWidth / (int) (imageWidth * metrics.density);
                            float marginRight;
                            // Right margin per icon, in dp, by density, with separate values for
                            // 540px-wide high-density and 800px-wide extra-high screens; e.g.
                            // 5.8dp at density 2 is 11px after the int cast.
                            switch (metrics.densityDpi) {
                                case DisplayMetrics.DENSITY_LOW:
                                    marginRight = 7;
                                    break;
                                case DisplayMetrics.DENSITY_MEDIUM:
                                    marginRight = 8;
                                    break;
                                case DisplayMetrics.DENSITY_HIGH:
                                    if(metrics.widthPixels == 540 ){
                                        marginRight = 7;
                                    }else{
                                        marginRight = 8;
                                    }
                                    break;
                                case DisplayMetrics.DENSITY_XHIGH:
                                    if(metrics.widthPixels==800){
                                        marginRight = 5.8f;
                                    }else{
                                        marginRight = 6.5f;
                                    }
                                    break;
                                case DisplayMetrics.DENSITY_XXHIGH:
                                    marginRight = 6.5f;
                                    break;
                                default:
                                    marginRight = 6.5f;
                                    break;
                            }

                            int i = 0;
                            LinearLayout ll_temp = null;

                            for(PaymentMethod paymentMethod : paymentMethods){

                                // A new row starts at index 0 and again every
                                // maxPaymentMethodsPerLine icons; rows after the first get a 3dp
                                // top margin. With 7 per row, icons 0 and 7 open rows, and icon 7
                                // sits 9px lower at density 3.
                                if (i == 0 || i % maxPaymentMethodsPerLine == 0) {

                                    ll_temp = new LinearLayout(getActivity());
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    if (i != 0)
                                        params.setMargins(0, (int) (3 * metrics.density), 0, 0);
                                    ll_temp.setLayoutParams(params);
                                    paymentMethodsContainer.addView(ll_temp);

                                }
                                else{
                                    if (i == paymentMethods.size()) {
                                        paymentMethodsContainer.addView(ll_temp);
                                    }
                                }

                                // Each icon is a 40 by 30dp ImageView scaled to fit, placed in the
                                // current row before its image arrives.
                                ImageView tv_temp = new ImageView(getActivity());
                                tv_temp.setMaxHeight((int) (30 * metrics.density));
                                tv_temp.setMaxWidth((int) (40 * metrics.density));
                                tv_temp.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                LinearLayout.LayoutParams ivparams = new LinearLayout.LayoutParams((int) (40 * metrics.density),(int) (30 * metrics.density));
                                ivparams.setMargins(0, 0, (int) (marginRight * metrics.density), 0);

                                tv_temp.setLayoutParams(ivparams);
                                ll_temp.addView(tv_temp);
                                i++;

                                String paymentMethodImageURL = ServiceUrls.paymentMethodsImagesUrl + paymentMethod.getImage();
                                // ImageLoader fetches the payment method's image asynchronously
                                // into its own ImageView, so icons can appear in any order.
                                new ImageLoader(tv_temp, 0).execute(paymentMethodImageURL);
                            }
                            paymentMethodsContainer.setVisibility(View.VISIBLE);
                        }

                        // Sorted twice: first by natural order, then by start time parsed from the
                        // from string. Collections.sort is stable, so schedules that compare equal
                        // keep their order from the first sort. A parse failure prints the
                        // exception and makes that comparison return 0.
                        ArrayList<RestaurantSchedule> schedules = restaurant.getSchedules();
                        Collections.sort(schedules);
                        Collections.sort(schedules, new Comparator<Object>() {
                            @Override
                            public int compare(Object o1, Object o2) {

                                RestaurantSchedule schedule1 = (RestaurantSchedule) o1;
                                RestaurantSchedule schedule2 = (RestaurantSchedule) o2;
                                int result = 0;
                                try {
                                    // The literal T and Z are matched as text, so the time is read
                                    // in the device's default zone.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

                                    Date date1 = format.parse(schedule1.getFrom());
                                    Date date2 = format.parse(schedule2.getFrom());

                                    if (date1.after(date2)) {
                                        result = 1;
                                    } else if (date1.before(date2)) {
                                        result = -1;
                                    }

                                } catch (Exception e) {
                                    System.out.println(e);
                                }

                                return result;
                            }
                        });

                        ((RestaurantDetailActivity) getActivity()).restaurant.setSchedules(schedules);

                        // schedDayInt is today's number in the schedule numbering. The switch maps
                        // Calendar's Sunday through Saturday one-to-one to 1 through 7, and the
                        // value stays -1 only if no case matches.
                        Long schedDay;
                        int schedDayInt = -1;

                        Calendar cal = Calendar.getInstance();
                        int day = cal.get(Calendar.DAY_OF_WEEK);
                        switch (day) {
                            case Calendar.SUNDAY:
                                schedDayInt = 1;
                                break;
                            case Calendar.MONDAY:
                                schedDayInt = 2;
                                break;
                            case Calendar.TUESDAY:
                                schedDayInt = 3;
                                break;
                            case Calendar.WEDNESDAY:
                                schedDayInt = 4;
                                break;
                            case Calendar.THURSDAY:
                                schedDayInt = 5;
                                break;
                            case Calendar.FRIDAY:
                                schedDayInt = 6;
                                break;
                            case Calendar.SATURDAY:
                                schedDayInt = 7;
                                break;
                        }

                        // Each schedule adds its hours to its day's time view. Characters 11 to 15
                        // of a yyyy-MM-dd'T'HH:mm:ss'Z' string are the HH:mm part. A second range
                        // on the same day is appended after the R.string.y text, e.g. "12:00 a
                        // 15:00 <y> 19:00 a 23:00". Today's row is set bold, and day numbers
                        // outside 1 to 7 are skipped.
                        for (int i = 0; i < schedules.size(); i++) {

                            schedDay = ((RestaurantSchedule) schedules.get(i)).getDay();
                            String timeFrom = ((RestaurantSchedule) schedules.get(i)).getFrom().substring(11, 16);
                            String timeTo = ((RestaurantSchedule) schedules.get(i)).getTo().substring(11, 16);
                            TextView day1TV, time1TV;

                            if (schedDay.equals(1L)) {
                                day1TV = (TextView) rootView.findViewById(R.id.textViewDomingo);
                                day1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                day1TV.setText(getString(R.string.domingos));
                                time1TV = (TextView) rootView.findViewById(R.id.textViewTimeDomingo);
                                time1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                if (time1TV.getText().toString().equals("")) {
                                    time1TV.setText(timeFrom + " a " + timeTo);
                                } else {
                                    time1TV.setText(time1TV.getText().toString() + " " + getString(R.string.y) + " " + timeFrom + " a "
                                            + timeTo);
                                }

                                if (schedDayInt == schedDay) {
                                    day1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                    time1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                }
                                day1TV.setVisibility(View.VISIBLE);
                                time1TV.setVisibility(View.VISIBLE);
                            } else if (schedDay.equals(2L)) {
                                day1TV = (TextView) rootView.findViewById(R.id.textViewLunes);
                                day1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                day1TV.setText(getString(R.string.lunes));
                                time1TV = (TextView) rootView.findViewById(R.id.textViewTimeLunes);
                                time1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                if (time1TV.getText().toString().equals("")) {
                                    time1TV.setText(timeFrom + " a " + timeTo);
                                } else {
                                    time1TV.setText(time1TV.getText().toString() + " " + getString(R.string.y) + " " + timeFrom + " a "
                                            + timeTo);
                                }

                                if (schedDayInt == schedDay) {
                                    day1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                    time1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                }
                                day1TV.setVisibility(View.VISIBLE);
                                time1TV.setVisibility(View.VISIBLE);
                            } else if (schedDay.equals(3L)) {
                                day1TV = (TextView) rootView.findViewById(R.id.textViewMartes);
                                day1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                day1TV.setText(getString(R.string.martes));
                                time1TV = (TextView) rootView.findViewById(R.id.textViewTimeMartes);
                                time1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                if (time1TV.getText().toString().equals("")) {
                                    time1TV.setText(timeFrom + " a " + timeTo);
                                } else {
                                    time1TV.setText(time1TV.getText().toString() + " " + getString(R.string.y) + " " + timeFrom + " a "
                                            + timeTo);
                                }

                                if (schedDayInt == schedDay) {
                                    day1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                    time1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                }
                                day1TV.setVisibility(View.VISIBLE);
                                time1TV.setVisibility(View.VISIBLE);
                            } else if (schedDay.equals(4L)) {
                                day1TV = (TextView) rootView.findViewById(R.id.textViewMiercoles);
                                day1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                day1TV.setText(getString(R.string.miercoles));
                                time1TV = (TextView) rootView.findViewById(R.id.textViewTimeMiercoles);
                                time1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                if (time1TV.getText().toString().equals("")) {
                                    time1TV.setText(timeFrom + " a " + timeTo);
                                } else {
                                    time1TV.setText(time1TV.getText().toString() + " " + getString(R.string.y) + " " + timeFrom + " a "
                                            + timeTo);
                                }

                                if (schedDayInt == schedDay) {
                                    day1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                    time1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                }
                                day1TV.setVisibility(View.VISIBLE);
                                time1TV.setVisibility(View.VISIBLE);
                            } else if (schedDay.equals(5L)) {
                                day1TV = (TextView) rootView.findViewById(R.id.textViewJueves);
                                day1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                day1TV.setText(getString(R.string.jueves));
                                time1TV = (TextView) rootView.findViewById(R.id.textViewTimeJueves);
                                time1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                if (time1TV.getText().toString().equals("")) {
                                    time1TV.setText(timeFrom + " a " + timeTo);
                                } else {
                                    time1TV.setText(time1TV.getText().toString() + " " + getString(R.string.y) + " " + timeFrom + " a "
                                            + timeTo);
                                }

                                if (schedDayInt == schedDay) {
                                    day1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                    time1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                }
                                day1TV.setVisibility(View.VISIBLE);
                                time1TV.setVisibility(View.VISIBLE);
                            } else if (schedDay.equals(6L)) {
                                day1TV = (TextView) rootView.findViewById(R.id.textViewViernes);
                                day1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                day1TV.setText(getString(R.string.viernes));
                                time1TV = (TextView) rootView.findViewById(R.id.textViewTimeViernes);
                                time1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                if (time1TV.getText().toString().equals("")) {
                                    time1TV.setText(timeFrom + " a " + timeTo);
                                } else {
                                    time1TV.setText(time1TV.getText().toString() + " " + getString(R.string.y) + " " + timeFrom + " a "
                                            + timeTo);
                                }

                                if (schedDayInt == schedDay) {
                                    day1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                    time1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                }
                                day1TV.setVisibility(View.VISIBLE);
                                time1TV.setVisibility(View.VISIBLE);
                            } else if (schedDay.equals(7L)) {
                                day1TV = (TextView) rootView.findViewById(R.id.textViewSabado);
                                day1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                day1TV.setText(getString(R.string.sabados));
                                time1TV = (TextView) rootView.findViewById(R.id.textViewTimeSabado);
                                time1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                if (time1TV.getText().toString().equals("")) {
                                    time1TV.setText(timeFrom + " a " + timeTo);
                                } else {
                                    time1TV.setText(time1TV.getText().toString() + " " + getString(R.string.y) + " " + timeFrom + " a "
                                            + timeTo);
                                }

                                if (schedDayInt == schedDay) {
                                    day1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                    time1TV.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                }
                                day1TV.setVisibility(View.VISIBLE);
                                time1TV.setVisibility(View.VISIBLE);
                            }

                        }

                        String daysString = "";
                        int idOfDay;

                        // Days without schedules are shown as closed
                        for (int j = 1; j <= 7; j++) {
                            // View ids are built from names. For j = 3, getDayViewName gives
                            // "textViewMartes", the label is "textView3_3" and the time view
                            // checked is "textViewTimeMartes". When that time view is still empty,
                            // "textViewMartes3" is shown and the label gets the closed text.
                            // Today's row is set bold and the other rows light.
                            daysString = getDayViewName(j);
                            idOfDay = getResources().getIdentifier("textView" + j + "_" + j, "id",
                                    ((RestaurantDetailActivity) getActivity()).getPackageName());
                            TextView day1 = (TextView) rootView.findViewById(idOfDay);
                            if (((TextView) rootView.findViewById(getResources().getIdentifier(daysString.replace("textView", "textViewTime"), "id", ((RestaurantDetailActivity) getActivity()).getPackageName()))).getText().equals("")) {
                                idOfDay = getResources().getIdentifier(daysString + j, "id", ((RestaurantDetailActivity) getActivity()).getPackageName());
                                TextView time1 = (TextView) rootView.findViewById(idOfDay);
                                time1.setVisibility(View.VISIBLE);

                                if (schedDayInt == j) {
                                    time1.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                    day1.setTypeface(((RestaurantDetailActivity) getActivity()).fontBold);
                                } else {
                                    time1.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                    day1.setTypeface(((RestaurantDetailActivity) getActivity()).fontLight);
                                }
                                day1.setText(getString(R.string.cerrados));
                                day1.setVisibility(View.VISIBLE);
                            }
                        }


                        // Makes all the sections visible in one step after they have been filled.
                        topLayout.setVisibility(View.VISIBLE);
                        scheduleTitle.setVisibility(View.VISIBLE);
                        paymentMethodsContainer.setVisibility(View.VISIBLE);
                        infoText.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);



                    }

                }

            }catch(Exception e){
                System.out.println(e.toString());
            }

        }

        // Clears restaurantRequested so the next visibility retries. Only while the page is
        // visible does it show a non-cancelable message dialog, which its OK button closes.
        @Override
        public void onFailure() {
            restaurantRequested = false;
            if (menuVisible) {
                dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.generic_message);
                Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOKGen);
                dialogButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }

        }
    };

    /**
     * Sends a log entry through LogService, packing the method name, city and a text value into an
     * Object array. The task is kept for cancelling, and infoListener ignores its outcome.
     */
    public void loadRestaurantInfo(String method, City c, String streetInfo){
        infoTask = new LogService(getActivity());
        infoTask.setCallback(infoListener);
        infoTask.execute(new Object[]{method, c, streetInfo});
    }

    /**
     * Both callbacks do nothing, so a failed log request has no visible effect.
     */
    private ServiceCallback<LogResult> infoListener = new ServiceCallback<LogResult>() {
        @Override
        public void onResult(LogResult result) {
            //do nothing
        }

        @Override
        public void onFailure() {
            //do nothing
        }
    };

    /**
     * Downloads and rounds the logo off the main thread. Back on the main thread it stores and
     * shows the logo and places the restaurant on the map. The bm field only carries the value
     * from doInBackground to its return.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
		Bitmap bm = null;

		public ImageDownloadTask() {
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				bm = downloadBitmap(urls[0]);
			} catch (Exception e) {
				// Only exceptions that escape downloadBitmap land here, because it catches
				// connection and decode errors itself.
				imageFailed = true;
				Log.d("Background Task", e.toString()+ "foto");
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			// updateMapBounds runs even after a failure, so the restaurant marker is still drawn
			// with whatever logoBitmap holds.
			if (!imageFailed) {
				imageLoaded = true;
				logoBitmap = bm;
				logoView.setImageBitmap(bm);
			}
			updateMapBounds();
		}
	}

	/**
	 * Replaces four spellings of the break tag with a newline, e.g. "Pizza<br/>Pasta" becomes two
	 * lines; any other tag stays in the text.
	 */
	private void convertBreaksToNewlines(TextView description) {
		String withNewlines = description.getText().toString().replace("<br>", "\n")
				.replace("</br>", "\n")
				.replace("<br />", "\n")
				.replace("<br/>", "\n");

		description.setText(withNewlines);
	}

	/**
	 * Maps 1 to 7 to that day's base view name, in the same numbering as the schedules, so 1 gives
	 * textViewDomingo; any other value gives an empty string.
	 */
	private String getDayViewName(int j) {

		String daysString = "";

		if (j == 1) {
			daysString = "textViewDomingo";
		} else if (j == 2) {
			daysString = "textViewLunes";
		} else if (j == 3) {
			daysString = "textViewMartes";
		} else if (j == 4) {
			daysString = "textViewMiercoles";
		} else if (j == 5) {
			daysString = "textViewJueves";
		} else if (j == 6) {
			daysString = "textViewViernes";
		} else if (j == 7) {
			daysString = "textViewSabado";
		}

		return daysString;
	}

	/**
	 * Opens the URL with HttpURLConnection, decodes the stream with BitmapFactory and returns the
	 * image with 5dp rounded corners and a transparent border of width 0. Connection and decode
	 * errors are logged and leave bitmap null. Closing the stream and rounding run afterwards, and
	 * anything they throw reaches the caller, which ImageDownloadTask turns into imageFailed.
	 */
	private Bitmap downloadBitmap(String urlString) throws IOException {
		Bitmap bitmap = null;
		InputStream stream = null;
		try {

			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();

			connection.connect();
			stream = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
			Log.d("Exception while downloading url", e.toString() +"foto");
		} finally {
			stream.close();
		}

		return makeRoundedBitmap(bitmap, Color.TRANSPARENT, 5, 0, getActivity());
	}

	/**
	 * Maps the numeric rating string to one of eleven star images in steps of 5. Below 5 gives the
	 * first image, 23 falls in the 20 to 24 band and gets imgestrella5, and 50 or more gives the
	 * eleventh. An empty string leaves the image unchanged; a non-numeric one throws
	 * NumberFormatException into the listener's catch.
	 */
	private void updateRatingImage() {
		String rating = restaurant.getRating();
		
		if(rating.length() > 0){
			
			Integer ratingNum = Integer.valueOf(rating);
	
	        if (ratingNum < 5) { ratingImage.setImageResource(R.drawable.imgestrella1); }
	        else if (ratingNum >= 5 && ratingNum < 10) { ratingImage.setImageResource(R.drawable.imgestrella2); }
	        else if (ratingNum >= 10 && ratingNum < 15) { ratingImage.setImageResource(R.drawable.imgestrella3); }
	        else if (ratingNum >= 15 && ratingNum < 20) { ratingImage.setImageResource(R.drawable.imgestrella4); }
	        else if (ratingNum >= 20 && ratingNum < 25) { ratingImage.setImageResource(R.drawable.imgestrella5); }
	        else if (ratingNum >= 25 && ratingNum < 30) { ratingImage.setImageResource(R.drawable.imgestrella6); }
	        else if (ratingNum >= 30 && ratingNum < 35) { ratingImage.setImageResource(R.drawable.imgestrella7); }
	        else if (ratingNum >= 35 && ratingNum < 40) { ratingImage.setImageResource(R.drawable.imgestrella8); }
	        else if (ratingNum >= 40 && ratingNum < 45) { ratingImage.setImageResource(R.drawable.imgestrella9); }
	        else if (ratingNum >= 45 && ratingNum < 50) { ratingImage.setImageResource(R.drawable.imgestrella10); }
	        else { ratingImage.setImageResource(R.drawable.imgestrella11); }
        
		}
 
	}

	/**
	 * Adds the restaurant marker, drawn from the map_marker layout with the logo inside, and
	 * frames the camera. With a user marker it animates to bounds holding both points with 40dp
	 * padding, e.g. 80px at density 2. Without one it jumps to the restaurant and animates to zoom
	 * 15. Missing coordinates skip all of this, and any exception, such as a null map, is printed.
	 */
	private void updateMapBounds() {

		try {
			Double latitude = restaurant.getLatitude();
			Double longitude = restaurant.getLongitude();

			if (latitude != null && longitude != null) {
				LatLng restaurantPos = new LatLng(latitude, longitude);

				// Inflate custom marker layout
				LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				RelativeLayout customMarker = (RelativeLayout) li.inflate(R.layout.map_marker, null);
				((ImageView)customMarker.findViewById(R.id.resto_logo)).setImageBitmap(logoBitmap);

				// Generate a bitmap from the layout
				Bitmap restaurantMarkerBitmap = renderLayoutToBitmap(customMarker);

				Marker restaurantMarker = map.addMarker(new MarkerOptions().position(restaurantPos).title(restaurant.getName()).icon(BitmapDescriptorFactory.fromBitmap(restaurantMarkerBitmap)));

				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(restaurantMarker.getPosition());

				Resources r = getResources();
				DisplayMetrics metrics = r.getDisplayMetrics();

				if (marker != null) {
					builder.include(marker.getPosition());
					LatLngBounds bounds = builder.build();

					int padding = (int) (40 * metrics.density); // offset from edges of the map in pixels
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
					map.animateCamera(cu);
				} else {
					CameraUpdate cu = CameraUpdateFactory.newLatLng(restaurantPos);
					CameraUpdate cu2 = CameraUpdateFactory.zoomTo(15);
					map.moveCamera(cu);
					map.animateCamera(cu2);
				}
			}
		} catch (Exception e) {
			System.out.println(e+"add resto map");
		}

	}

	// Converts a layout to a bitmap
	public Bitmap renderLayoutToBitmap(RelativeLayout layout) {
		// Sizes the detached layout as a 60dp square, e.g. 120px at density 2, measures it with
		// EXACTLY specs and lays it out; a view that was never measured and laid out draws
		// nothing. It is then drawn into a new ARGB_8888 bitmap of that square size, and anything
		// drawn outside the square is cut off.
		Resources r = getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		int size = (int) (60 * metrics.density);

		// Define layout params
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
		layout.setLayoutParams(params);

		// Determine the exact size in pixels that the layout uses
		int measuredWidth = View.MeasureSpec.makeMeasureSpec(layout.getLayoutParams().width, View.MeasureSpec.EXACTLY);
		int measuredHeight = View.MeasureSpec.makeMeasureSpec(layout.getLayoutParams().height, View.MeasureSpec.EXACTLY);
		layout.measure(measuredWidth, measuredHeight);

		// Define position
		int top = 100;
		int left = 10;
		layout.layout(left, top, top + layout.getMeasuredWidth(), top + layout.getMeasuredHeight());

		// Generate bitmap from layout
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		layout.draw(c);
		return b;
	}

	/**
	 * Return a bitmap with rounded corners to be used, for example, as a
	 * view's cover
	 */
	public static Bitmap makeRoundedBitmap(Bitmap src, int borderColor, int radius, int border, Context ctx) {

		// Masks src to a rounded rectangle. A white rounded rect is painted on a transparent
		// canvas, then src is drawn with SRC_IN, so its pixels survive only where the mask is and
		// the corners stay transparent. radius and border are in dp, so downloadBitmap's 5dp
		// radius becomes 10px at density 2.
		Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dest);

		// Convert DP to pixels
		border = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, border, ctx.getResources().getDisplayMetrics() );
		radius = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, radius, ctx.getResources().getDisplayMetrics());

		// Define the style of the graphics object (color, transparency, etc.)
		Paint p = new Paint();
		Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());

		// Define the region of the object to draw
		RectF rectF = new RectF(rect);

		// Paint panel
		p.setAntiAlias(true);
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.FILL);

		// Clear the current graphics object
		canvas.drawARGB(0, 0, 0, 0);

		// Draw rounded corners as defined
		canvas.drawRoundRect(rectF, radius, radius, p);

		// Define how the source pixels affects pixels
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// Draw the source bitmap in the destination object's graphics context
		canvas.drawBitmap(src, rect, rect, p);

		// Define border and border corners
		p.setColor(borderColor);
		// Reuses the same Paint, so the SRC_IN mode set above stays on for the border stroke. A
		// converted width of 0 draws a one-pixel hairline, which is invisible in
		// Color.TRANSPARENT.
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(border);
		canvas.drawRoundRect(rectF, radius, radius, p);

		return dest;
	}
}
