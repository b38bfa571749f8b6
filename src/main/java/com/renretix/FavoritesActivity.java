/*
 * Shows the user's favourite restaurants in a list fragment and lets them toggle favourites or
 * open a restaurant. The activity holds the session, the dialogs and the time it was last left; on
 * resume it asks the fragment to reload when at least Constants.TWO_MINUTES have passed. The
 * fragment fetches favourites with the last stored coordinates, groups them into a "delivers"
 * section and a "not_delivers" section, and saves each row's favourite flag to AppPreferences.
 * Favourite toggles run as a background service and set the activity's updating flag, which blocks
 * back navigation until the callback clears it. Opening a restaurant starts
 * RestaurantDetailActivity, after a retry dialog when the restaurant is closed, pick-up only or
 * has "horas" in its opening hours.
 */
package com.renretix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tracking.lifecycle.ActivityTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renretix.adapters.ItemSelection;
import com.renretix.adapters.SelectableOrder;
import com.renretix.adapters.RestaurantCardAdapter;
import com.renretix.analytics.EventLogger;
import com.renretix.model.City;
import com.renretix.model.Order2;
import com.renretix.model.Restaurant;
import com.renretix.services.ServiceCallback;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.user.GetFavoriteRestaurantsResult;
import com.renretix.services.user.GetFavoriteRestaurantsService;
import com.renretix.services.user.UpdateFavoriteResult;
import com.renretix.services.user.UpdateFavoriteService;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.Constants;
import com.renretix.utils.Pair;
import com.renretix.utils.ScreenNames;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class FavoritesActivity extends ActionBarActivity {

	/**
	 * Moment the screen was last left or refreshed; reloadIfStale measures elapsed time from it
	 * and resets it when no reload happens.
	 */
	Calendar leaveTime;
	
	Tracker tracker;
		
	FavoritesFragment favoritesFragment;
	
	FragmentManager fm;
	
	Dialog retryDialog;
	
	RelativeLayout emptyLayout;

	/**
	 * Set when the activity is recreated from saved state, so onCreate looks up the existing
	 * fragment instead of adding a new one.
	 */
	boolean restoredState = false;
	/**
	 * True while a favourite toggle request is in flight; back navigation is ignored until its
	 * callback clears it or the request is cancelled.
	 */
	boolean updating = false;
	/**
	 * Set by the fragment on any favourite click and returned to the caller on back, so the caller
	 * knows the favourites changed.
	 */
	boolean hasToRefreshAccount = false;
	TextView titleView, subtitleView;

	/**
	 * Session passed between screens: read from the intent or saved state, replaced by results
	 * with code 8 and returned on back.
	 */
	Order2 session;

	Dialog loadingDialog;
	private ActionBar actionBar;
	Typeface mediumTypeface, lightTypeface;
	String clientId="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorites);

		AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		mediumTypeface  = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		lightTypeface  = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		setActionBarTitle("Favoritos", false);
		actionBar.setNavigationMode(0);
		
		Intent intent = getIntent();		
		
		// On recreation, the session and leave time come from the bundle written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			session = (Order2) savedInstanceState.getSerializable("extra_session");
			restoredState = true;

			leaveTime = (Calendar)savedInstanceState.getSerializable("calendarLeave");

			reloadIfStale();
		}else{			
			session = (Order2) intent.getSerializableExtra("extra_session");
			leaveTime = Calendar.getInstance();
		}	
				
		emptyLayout = (RelativeLayout) findViewById(R.id.trackEmptyList);
		titleView = (TextView) findViewById(R.id.titleTrackEmpty);		
		titleView.setTypeface(mediumTypeface);
		subtitleView = (TextView) findViewById(R.id.subtitleTrackEmpty);		
		subtitleView.setTypeface(lightTypeface);
		
		fm = getSupportFragmentManager();

		// A new fragment is added only on a fresh start; after recreation the fragment retained by
		// setRetainInstance is found in R.id.espacioPilo instead.
		if(fm.findFragmentById(android.R.id.content) == null && !restoredState) {
			favoritesFragment = new FavoritesFragment();

			fm.beginTransaction().add(R.id.espacioPilo, favoritesFragment).commit();
		} else {
			favoritesFragment = (FavoritesFragment)fm.findFragmentById(R.id.espacioPilo);
		}
	}
	
	/**
	 * Reloads the favourites when at least Constants.TWO_MINUTES minutes have passed since
	 * leaveTime, e.g. a value of 2 gives a threshold of 120000 ms, so leaving at 12:00:00 and
	 * resuming at 12:02:30 (diff 150000) reloads. Otherwise leaveTime is moved to now, so each
	 * check measures from the latest resume.
	 */
	public void reloadIfStale(){

		Calendar currentTime =  Calendar.getInstance();
		long twoMinutesInMili = TimeUnit.MILLISECONDS.convert(Constants.TWO_MINUTES, TimeUnit.MINUTES);
    	//gets time in miliseconds for calculation
        long diff = currentTime.getTime().getTime() - leaveTime.getTime().getTime();
    	// Without a fragment there is nothing to reload, so this case also falls through to
    	// resetting leaveTime.
    	if (diff >= twoMinutesInMili && favoritesFragment!=null){
    		try{
    			Pair<String, String> lastCoordinates = AppPreferences.getCoordinatesAux(getApplicationContext());
    			// With no stored coordinates, empty strings are sent and the service is called
    			// without a location.
    			if(lastCoordinates == null) {
    				favoritesFragment.loadFavorites("","");
    			} else {
    				favoritesFragment.loadFavorites(lastCoordinates.getFirst(),lastCoordinates.getSecond());
    			}
    		}
    		catch(Exception e){
    			// Any failure while starting the load shows the empty-list layout in front of the
    			// list.
    			System.out.println(e);
				emptyLayout.bringToFront();
				emptyLayout.setVisibility(View.VISIBLE);
    		}	
    	}else{
    		leaveTime = Calendar.getInstance();
    	}		
	}
	
    @Override
    protected void onResume() {    	
        super.onResume();
		ActivityTracker.activityResumed();
		// Each resume logs a screen event with the session and the last stored coordinates.
		EventLogger.logEvent("FavoritesActivity", session, null, AppPreferences.getCoordinatesAux(getApplicationContext()));
        reloadIfStale();    	
    }
	
	@Override
    protected void onPause() {
        super.onPause();
		ActivityTracker.activityPaused();
    }
    
	/**
	 * Saves the session and the current time as the leave time, so a restored activity can judge
	 * staleness from the moment it was left.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("extra_session", session);

		Calendar currentTime =  Calendar.getInstance();
		outState.putSerializable("calendarLeave", currentTime);
		leaveTime = currentTime;
		// The retry dialog is removed before saving, so it is not restored together with the
		// state; its message depends on the fragment's selectedRestaurant.
		removeDialog(78);

		super.onSaveInstanceState(outState);
	}
	
    /**
     * Replaces the action bar title with an inflated custom view showing only the title in the
     * medium font, with the subtitle hidden.
     */
    private void setActionBarTitle(String title, boolean orderPage) {

		actionBar.setIcon(R.drawable.line_pattern_nav_bar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView((View)null);

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customActionBarView = inflater.inflate(R.layout.actionbar_custom_view, null);
		TextView subtitle = (TextView)customActionBarView.findViewById(R.id.subtitle);
		subtitle.setVisibility(View.GONE);
		TextView actionBarTitle = (TextView)customActionBarView.findViewById(R.id.title);
		actionBarTitle.setVisibility(View.VISIBLE);
		actionBarTitle.setText(title);

		// Only order pages colour the title green; this screen passes false.
		if(orderPage) {
			actionBarTitle.setTextColor(getResources().getColor(R.color.green_main));
		}
		actionBarTitle.setTypeface(mediumTypeface);
		actionBar.setCustomView(customActionBarView);
	}

	/**
	 * While a favourite toggle is in flight, back is ignored. Otherwise the delivery-area flag is
	 * reset and the caller receives RESULT_CANCELED with the session and hasToRefreshAccount.
	 */
	@Override
	public void onBackPressed() {
		if(!updating) {
			AppPreferences.setOutsideDeliveryArea(getApplicationContext(), false);

			Intent data = new Intent();
			data.putExtra("extra_session", session);
			data.putExtra("hasToRefreshAccount", hasToRefreshAccount);
			setResult(RESULT_CANCELED, data);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 8 carries an updated session; a failed read leaves the current session
		// in place.
		if(8 == resultCode) {
			try {
				session = (Order2)data.getSerializableExtra("extra_session");
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}
	
	/**
	 * Keeps the fields pointing at the dialog instances being shown and rebuilds the retry dialog
	 * text for the current selectedRestaurant each time it is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if(59 == id) {			
			loadingDialog = dialog;
		}else if(78 == id) {			
			retryDialog = dialog;
			configureRetryDialog(dialog);
		}
	}
	
	/**
	 * Needs favoritesFragment.selectedRestaurant to be set. The first matching check chooses the
	 * message: opened value 2 without pre-order gives retryClosed, opened value 2 with pre-order
	 * gives retryClosedPreOrder, then pick-up only, then hours containing "horas" (for example "24
	 * horas" produces retry24 + " 24 horas " + retryClosedTime24). If no check matches, the
	 * layout's default text stays.
	 */
	public void configureRetryDialog(final Dialog dialog2){
		
		retryDialog = dialog2;
        retryDialog.setCancelable(true);
    	retryDialog.setContentView(R.layout.retry_dialog_layout);
    	final TextView title = ((TextView)retryDialog.findViewById(R.id.retryTitle));    	  	
    	title.setText(getString(R.string.retryTitle));
    	final TextView content = ((TextView)retryDialog.findViewById(R.id.retryText));
    	
    	if(!favoritesFragment.selectedRestaurant.hasPreOrder() && favoritesFragment.selectedRestaurant.getOpened() == 2) {
    		content.setText(getString(R.string.retryClosed));
		} else if(favoritesFragment.selectedRestaurant.hasPreOrder() && favoritesFragment.selectedRestaurant.getOpened() == 2) {
			content.setText(getString(R.string.retryClosedPreOrder));
		} else if(favoritesFragment.selectedRestaurant.deliveryMode == Restaurant.DeliveryMode.PICK_UP) {
			content.setText(getString(R.string.retryPickup));
		} else if(favoritesFragment.selectedRestaurant.getOpeningHours().contains("horas")) {
			content.setText(getString(R.string.retry24) + " " + favoritesFragment.selectedRestaurant.getOpeningHours() + " " + getString(R.string.retryClosedTime24));
		}    	
    	
    	final Button proceedButton = (Button)retryDialog.findViewById(R.id.retryProceed);
		proceedButton.setText(getString(R.string.retryOk));
		// Proceeding dismisses the dialog and opens the same restaurant anyway.
		proceedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retryDialog.dismiss();
				favoritesFragment.openRestaurant(favoritesFragment.selectedRestaurant);
			}
		});
		
	    ((Button)retryDialog.findViewById(R.id.retryCancel)).setText(getString(R.string.retryCancel));
	    ((Button)retryDialog.findViewById(R.id.retryCancel)).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				retryDialog.dismiss();
			}
		});	    	
	}
		
	/**
	 * Builds managed dialogs for showDialog: id 59 is the processing dialog and id 78 is the retry
	 * dialog; any other id goes to the default handling.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
    	
        if(59 == id) {           
			loadingDialog = new Dialog(this);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so the cancel button is the only way to close it.
			loadingDialog.setCancelable(false);
			loadingDialog.setContentView(R.layout.processing_dialog_layout);
            Button cancelDialog = (Button)loadingDialog.findViewById(R.id.cancelButtonProcessing);            
            cancelDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
                    loadingDialog.dismiss();
				}
			});            
			dialog = loadingDialog ;
            
        }else if(78 == id) {
        	  	
        	retryDialog = new Dialog(this);
        	retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	configureRetryDialog(retryDialog);
        	dialog = retryDialog;
            
        }else{        	
        	dialog = super.onCreateDialog(id);
        } 
        
        return dialog;                   
    }
	
	/**
	 * In debug builds no screen-view hit is sent; otherwise the screen name and the stored
	 * referrer campaign parameters are sent, and any exception is only printed.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try{
			if(!AppPreferences.isDebug(this.getApplicationContext())) {
				tracker = ((RenreTix) this.getApplication()).getTracker();
				tracker.setScreenName(ScreenNames.toScreenName(this.getClass().getSimpleName()));
				clientId = AppPreferences.getReferrer(this);			
				tracker.send((new HitBuilders.AppViewBuilder()).setCampaignParamsFromUrl(clientId).build());
			}
		}catch(Exception pyExcp){ pyExcp.printStackTrace(); }
	}

	/**
	 * List of favourite restaurants. It receives favourite clicks from the adapter through
	 * SelectionCallback, reaches the hosting FavoritesActivity through getActivity() casts, and
	 * tracks in-flight service tasks so they can be cancelled.
	 */
	public static class FavoritesFragment extends ListFragment implements ItemSelection.SelectionCallback {

		/**
		 * Restaurant last tapped; the retry dialog reads it for its message and its proceed
		 * action.
		 */
		Restaurant selectedRestaurant;				
		
		private ArrayList<SelectableOrder> items;
		ArrayList<Restaurant> restaurants;
		
		private RestaurantCardAdapter adapter;
		private GetFavoriteRestaurantsService favoritesTask;
		private UpdateFavoriteService favoriteToggleTask;
		private LogService restaurantTask;

		/**
		 * Pairs of restaurant id and favourite flag, saved to AppPreferences after each load and
		 * after each successful toggle.
		 */
		ArrayList<Pair<Long, Boolean>> favoriteStates = new ArrayList<Pair<Long, Boolean>>();
		/**
		 * Id and requested state of the latest toggle, read by updateCallback to record the
		 * outcome in favoriteStates.
		 */
		Long pendingFavoriteId = (long) 0;
		boolean pendingFavoriteState = false;

		@SuppressLint({ "NewApi", "InlinedApi" })
		@Override
		public void onActivityCreated(Bundle bundle) {
			super.onActivityCreated(bundle);

			registerForContextMenu(getListView());

			setHasOptionsMenu(true);
			
			// The fragment survives activity recreation, which is why the activity looks it up
			// instead of creating a new one after a restore.
			setRetainInstance(true);
			
			getListView().setDividerHeight(0);
			getListView().setDivider(getActivity().getResources().getDrawable(R.color.halfTransparentBlack));
	        getListView().setSelector(getActivity().getResources().getDrawable(R.drawable.list_selector));
	        getListView().setCacheColorHint(getActivity().getResources().getColor(R.color.halfTransparentBlack));
	        getListView().setBackgroundColor(getActivity().getResources().getColor(R.color.backgroundGeneral));
			getListView().setScrollingCacheEnabled(false);
	        
	        if (android.os.Build.VERSION.SDK_INT>8){
	        	getListView().setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);
	        	getListView().setOverscrollHeader(null);
	        	getListView().setOverscrollFooter(null);
	        }
	        // Bottom padding of 10 dp in pixels: on a density of 2.0 this is 20 px.
	        final float scale = getResources().getDisplayMetrics().density;
		    int px2 = (int) (10 * scale);
	        getListView().setPadding(0, 0, 0, px2);
	        getListView().setVerticalFadingEdgeEnabled(false);
	        getListView().setSmoothScrollbarEnabled(true);
							
			// Initial load uses the last stored coordinates; a failure shows the activity's empty
			// layout.
			try{
				Pair<String, String> lastCoordinates = AppPreferences.getCoordinatesAux(getActivity());
				if(lastCoordinates == null) {
					loadFavorites("","");
				} else {
					loadFavorites(lastCoordinates.getFirst(),lastCoordinates.getSecond());
				}
			}
			catch(Exception e){
				System.out.println(e);
				((FavoritesActivity)getActivity()).emptyLayout.bringToFront();
				((FavoritesActivity)getActivity()).emptyLayout.setVisibility(View.VISIBLE);
			}			
		}

		/**
		 * Coordinates are dropped when the network location provider is off, so the service is
		 * then called with empty strings. The session must hold a city with a country, whose code
		 * is sent as the first argument.
		 */
		public void loadFavorites(String latitude, String longitude) {
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				latitude = "";
				longitude = "";
			}

			favoritesTask = new GetFavoriteRestaurantsService(getActivity(), true);
			favoritesTask.setCallback(favoritesCallback);
			// The session must hold a city with a country; its id is the first argument, and the
			// coordinates are trimmed.
			favoritesTask.execute(((FavoritesActivity)getActivity()).session.getCity().getCountry().getId(), latitude.trim(), longitude.trim());
		}

		/**
		 * Handles the favourites response and builds the two-section list.
		 */
		private ServiceCallback<GetFavoriteRestaurantsResult> favoritesCallback = new ServiceCallback<GetFavoriteRestaurantsResult>() {
			@Override
			public void onResult(final GetFavoriteRestaurantsResult result) {

				// A non-null result with status 0 only triggers the GetFavorites log call through
				// fetchRestaurant; the other branch reads the restaurants from the result and
				// builds the list.
				if(result != null && result.statusCode == 0) {
					fetchRestaurant("GetFavorites", ((FavoritesActivity)getActivity()).session.getCity(), ((FavoritesActivity)getActivity()).session.getFirstName());
				} else {
					restaurants = result.getRestaurants();
					// An empty favourites list shows the empty layout; the list view is still
					// brought to front below.
					if(restaurants.isEmpty()) {
						((FavoritesActivity)getActivity()).emptyLayout.bringToFront();
						((FavoritesActivity)getActivity()).emptyLayout.setVisibility(View.VISIBLE);
					} else {
						((FavoritesActivity)getActivity()).emptyLayout.setVisibility(View.GONE);

						// Items are cleared first, so each load rebuilds the headers and rows.
						if(items == null) {
							items = new ArrayList<SelectableOrder>();
						} else {
							items.clear();
						}
				
						// Example: A (delivers), B (doesn't), C (delivers) gives items
						// header("delivers", 2), A, C, header("not_delivers", 1), B; each
						// section's restaurants keep their response order.
						int deliveringCount = 0;
						boolean onlyNotDelivers = false;
						for(Restaurant rest : restaurants) {
							if(rest.deliversToLocation()) {
								deliveringCount++;
							}
						}
						if(deliveringCount > 0) {
							// section header followed by the restaurants that deliver
							SelectableOrder sel = new SelectableOrder(null);
							// A header row has no restaurant; it stores its section size in
							// selectedIndex, its section key in the comment, and is marked
							// checked, which other code uses to tell headers from restaurant rows.
							sel.setSelectedIndex(deliveringCount);
							sel.setComment("delivers");
							sel.setChecked(true);
							items.add(sel);
							for(Restaurant rest : restaurants) {
								if(rest.deliversToLocation()) {
									items.add(new SelectableOrder(rest));
								}
							}
						} else {
							onlyNotDelivers = true;
						}					
							
						int notDeliveringCount = 0;
						for(Restaurant rest : restaurants) {
							if(!rest.deliversToLocation()) {
								notDeliveringCount++;
							}
						}
						if(notDeliveringCount > 0) {
							// section header followed by the restaurants that don't deliver
							SelectableOrder sel1 = new SelectableOrder(null);
							sel1.setSelectedIndex(notDeliveringCount);
							sel1.setComment("not_delivers");
							sel1.setChecked(true);
							items.add(sel1);
																			
							for(Restaurant rest : restaurants) {
								if(!rest.deliversToLocation()) {
									items.add(new SelectableOrder(rest));
								}
							}
						}
						
						if(adapter == null) {
							createAdapter();
						} else {
							adapter.setItems(items);
						}
						// Tells the adapter that no restaurant delivers to the location; the flag
						// is only ever set to true here.
						if(onlyNotDelivers) {
							adapter.setNoneDelivering(true);
						}
						LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
						// Checked again at display time so the adapter can show that location is
						// off.
						if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
							adapter.setLocationEnabled(false);
						}
						
						// Only restaurant rows (unchecked) are recorded; their id and favourite
						// flag are appended to favoriteStates and the whole list is saved.
						for(int i = 0; i < items.size(); i++) {
							if(!items.get(i).getChecked()) {
								favoriteStates.add(new Pair<Long, Boolean>(items.get(i).getOrder().getId(), items.get(i).getOrder().isFavoriteByUser()));
							}
						}
						AppPreferences.setFavorites(getActivity(), favoriteStates);
						
						setListAdapter(adapter);
						
					}
					getListView().bringToFront();
					getListView().setVisibility(View.VISIBLE);
				}
			}

			// A failed request shows the processing dialog (id 59); exceptions, such as a detached
			// activity, are only printed.
			@Override
			public void onFailure() {
				try {
					((FavoritesActivity)getActivity()).showDialog(59);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		};
		
		/**
		 * The fragment is passed as the selection callback, so favourite clicks in the adapter
		 * come back through onSelected.
		 */
		private void createAdapter() {
			adapter = new RestaurantCardAdapter(getActivity(), items, ((FavoritesActivity)getActivity()).session.getCurrencySymbol(), this);
		}
		
		/**
		 * Taps on header rows (checked) are ignored.
		 */
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {			
			SelectableOrder selectedItem = adapter.getSelectableItem(position);
			if (!selectedItem.getChecked()) {
				selectedRestaurant = selectedItem.getOrder();
				// Closed (opened value 2), pick-up only, or opening hours containing "horas" first
				// show the retry dialog, whose proceed button calls openRestaurant.
				if(selectedItem.getOrder().getOpened() == 2 || selectedItem.getOrder().deliveryMode == Restaurant.DeliveryMode.PICK_UP || selectedItem.getOrder().getOpeningHours().contains("horas")) {
					((FavoritesActivity)getActivity()).showDialog(78);
				} else {
					openRestaurant(selectedItem.getOrder());
				}
			}
		}
		
		public void openRestaurant(Restaurant restaurant) {
			
			// Any toggle still in flight is cancelled with its callback detached before leaving.
			// Its result is then lost, so updating is cleared here.
			if(favoriteToggleTask != null) {
				favoriteToggleTask.detachCallback();
				favoriteToggleTask.cancel(true);
				((FavoritesActivity)getActivity()).updating = false;
			}
			// Restaurants that don't deliver to the location set the outside-delivery-area flag
			// before opening; onBackPressed clears it again.
			if(!restaurant.deliversToLocation()) {
				AppPreferences.setOutsideDeliveryArea(getActivity(), true);
			}
			Intent i = new Intent(getActivity(), RestaurantDetailActivity.class);
			i.putExtra("extra_session", ((FavoritesActivity)getActivity()).session);
			i.putExtra("extra_restaurant", restaurant);
			// Started with request code 8 and carries the current session and the chosen
			// restaurant.
			startActivityForResult(i, 8);			
		}

		/**
		 * Handles the favourite toggle response.
		 */
		private ServiceCallback<UpdateFavoriteResult> updateCallback = new ServiceCallback<UpdateFavoriteResult>() {
			@Override
			public void onResult(final UpdateFavoriteResult result) {

				// A non-null result with status 0 only triggers the UpdateFavorites log call; the
				// other branch clears updating, marks favourites as changed and records the
				// pending id and state.
				if(result != null && result.statusCode == 0) {
					fetchRestaurant("UpdateFavorites", ((FavoritesActivity)getActivity()).session.getCity(), ((FavoritesActivity)getActivity()).session.getFirstName());
				} else {
					((FavoritesActivity)getActivity()).updating = false;
					AppPreferences.setFavoritesChanged(getActivity(), true);
					boolean replace = false;
					int selectedIndex = 0;
					// Finds the index of the matching id, keeping the last one if duplicates
					// exist; that entry is overwritten, otherwise a new pair is appended.
					for(int i = 0; i < favoriteStates.size(); i++) {
						if(favoriteStates.get(i).getFirst().equals(pendingFavoriteId)) {
							replace = true;
							selectedIndex = i;
						}
					}

					if(!replace) {
						favoriteStates.add(new Pair<Long, Boolean>(pendingFavoriteId, pendingFavoriteState));
					} else {
						favoriteStates.set(selectedIndex, new Pair<Long, Boolean>(pendingFavoriteId, pendingFavoriteState));
					}
					AppPreferences.setFavorites(getActivity(), favoriteStates);

					if(AppPreferences.isDebug(getActivity())) {
						System.out.println("Favorite server response: " + result.getResult());
					}
				}
			}

			@Override
			public void onFailure() {
				try {
					((FavoritesActivity)getActivity()).updating = false;
					((FavoritesActivity)getActivity()).showDialog(59);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		};
		
		/**
		 * Sends the code, the session city and the first name through LogService; a result is
		 * ignored and only a failure shows the processing dialog.
		 */
		public void fetchRestaurant(String code, City city, String reference) {

			restaurantTask = new LogService(getActivity());
			restaurantTask.setCallback(restaurantCallback);
			restaurantTask.execute(code, city, reference);
		}
		
		private ServiceCallback<LogResult> restaurantCallback = new ServiceCallback<LogResult>() {
			@Override
			public void onResult(final LogResult result) {
			}

			@Override
			public void onFailure() {
				try {
					((FavoritesActivity)getActivity()).showDialog(59);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		};
		
		/**
		 * Detaches callbacks before cancelling each started task, so no callback runs against the
		 * fragment after its view is gone.
		 */
		@Override
		public void onDestroyView() {
			super.onDestroyView();

			if(favoritesTask != null) {
				favoritesTask.detachCallback();
				favoritesTask.cancel(true);
			}
			if(favoriteToggleTask != null) {
				favoriteToggleTask.detachCallback();
				favoriteToggleTask.cancel(true);
			}
			if(restaurantTask != null) {
				restaurantTask.detachCallback();
				restaurantTask.cancel(true);
			}
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			switch (item.getItemId()) {
				// The home button goes through the activity's onBackPressed, so it is also ignored
				// while a toggle is in flight.
				case android.R.id.home: {
					((FavoritesActivity)getActivity()).onBackPressed();
					return true;
				}
			}
			return false;
		}

		/**
		 * Called by the adapter on a favourite click; it marks the account for refresh and starts
		 * the toggle.
		 */
		@Override
		public void onSelected(String name, Long id, boolean remove) {
			((FavoritesActivity)getActivity()).hasToRefreshAccount = true;
			if(AppPreferences.isDebug(getActivity())) {
				System.out.println("FAVOURITE CLICK: " + name + " " + id + " " + remove);
			}
			toggleFavorite(id, remove);
		}
		
		/**
		 * Sets updating before executing so back navigation waits for the callback; the pending id
		 * and state are stored before execute so the callback can record them.
		 */
		private void toggleFavorite(Long id, boolean isFavorite) {
			((FavoritesActivity)getActivity()).updating = true;
			favoriteToggleTask = new UpdateFavoriteService(getActivity(), isFavorite);
			favoriteToggleTask.setCallback(updateCallback);
			pendingFavoriteId = id;
			pendingFavoriteState = isFavorite;
			favoriteToggleTask.execute(id);
		}
	}

}
