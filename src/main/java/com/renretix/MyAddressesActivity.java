/*
 * Lets the user pick, add, edit and delete saved addresses in one of three roles set by intent
 * extras: hand a chosen address back to the caller, pick the delivery address before checkout when
 * a restaurant is given, or pick a search address when none is. showAddressList draws the rows
 * from the session. A row click passes through country checks, then either the area match in
 * handleAddressWithoutArea or server validation, and ends in goToCheckout or goHome. Deleting runs
 * from the confirm dialog through animateRemoveView and deleteSelectedAddresses to deleteCallback,
 * which redraws the list. Every child screen receives the shared session and restaurant, and they
 * are returned when this screen finishes.
 */
package com.renretix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tracking.lifecycle.ActivityTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renretix.analytics.EventLogger;
import com.renretix.model.Address;
import com.renretix.model.Area;
import com.renretix.model.City;
import com.renretix.model.PaymentMethod;
import com.renretix.model.Restaurant;
import com.renretix.model.Order2;
import com.renretix.model.Street;
import com.renretix.services.ServiceCallback;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.restaurants.ValidateCoordinatesResult2;
import com.renretix.services.restaurants.ValidateCoordinatesResult;
import com.renretix.services.restaurants.ValidateCoordinatesService;
import com.renretix.services.user.DataCall;
import com.renretix.services.user.DeleteAddressResult;
import com.renretix.services.user.DeleteAddressService;
import com.renretix.services.user.LocationsResponse;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.GeoDistance;
import com.renretix.utils.Pair;
import com.renretix.utils.ScreenNames;
import com.renretix.utils.TwitterConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The session (an Order2) is the single source of the address list, and it is replaced whenever a
 * child screen returns a new copy. For that reason, row indexes and address ids are looked up in
 * the session again at each use rather than cached.
 */
public class MyAddressesActivity extends ActionBarActivity {

    Typeface boldTypeface;
    Typeface lightTypeface;
    ActionBar actionBar;
    Dialog loadingDialog;
    private LinearLayout addressesContainer;
    private LinearLayout actionsLayout;
    private View selectionActionView;
    private ImageButton editButton;
    private ImageButton deleteButton;
    RelativeLayout homeLayout;
    RelativeLayout initialLayout;
    RelativeLayout selectedLayout;

    /**
     * Counts row slide-out animations still running. The last one to end starts the server delete,
     * so the delete request is sent only once per confirmation.
     */
    int pendingRemovals;
    /**
     * Set once a delivery address has passed its checks or was already the delivery address.
     * onBackPressed refuses to leave return mode until this is true.
     */
    private boolean addressValidated;
    private ValidateCoordinatesService validateTask;
    private DataCall locationsTask;
    private DeleteAddressService deleteTask;
    private LogService addressesTask;
    private LinearLayout listContainer;


    /**
     * Number of checked rows in management mode. It chooses whether both edit and delete, or only
     * edit, are offered, and the singular or plural title.
     */
    private int selectedCount = 0;
    DisplayMetrics displayMetrics;
    /**
     * Holds row tags of checked rows, which are indexes into the session's address list. The
     * delete confirmation sorts it in descending order.
     */
    ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * Every row built by showAddressList, scanned to clear highlights, find rows by tag for edit
     * and delete, and animate removals.
     */
    ArrayList<RelativeLayout> addressLayouts = new ArrayList<RelativeLayout>();

    private Order2 session;
    private Restaurant restaurant;
    private Button nextButton;
    Dialog deleteConfirmDialog;

    /**
     * Management mode: rows get selection checkboxes, and an empty address list is fetched from
     * the server on create.
     */
    boolean goToMyAddresses = false;
    boolean cameFromCart = false;
    /**
     * The address the user is trying to use. goToCheckout stores it as the delivery address, and
     * goHomeWithNewSearch stores it as the search address.
     */
    Address pendingAddress;
    /**
     * Text shown by message dialog 60. It must be set before showDialog(60) because
     * onPrepareDialog copies it into the reused dialog.
     */
    String dialogMessage = "";
    Dialog messageDialog;
    Dialog addressDialog;
    /**
     * The saved address nearest the current search point, offered in dialog 66. While it is
     * non-null, validateCallback treats a result as coming from that prompt rather than from a row
     * click.
     */
    Address coordinatesAddress = null;
    Area area = null;
    boolean backDisabled = false;
    /**
     * Becomes true during showAddressList once any row equals the session's delivery address.
     * handleAddressWithoutArea uses it to decide whether to restore or clear the delivery address
     * after a rejected area.
     */
    boolean homeInList = false;
    /**
     * Return mode: the caller wants a delivery address back through setResult instead of this
     * screen opening checkout.
     */
    private boolean hasToReturnAddress;
    /**
     * In return mode, the delivery address the caller had on entry. Re-selecting it skips every
     * check, and the out-of-zone paths restore it.
     */
    private Address homeAddress;
    private Address selectedAddress;
    /**
     * Moment the user last left the screen. checkSessionExpired measures against it to decide
     * whether a non-empty cart has gone stale.
     */
    Calendar calendarLeave;
    Tracker analyticsTracker;
    private ImageView emptyImageView;
    private TextView emptyTitleView;
    private TextView emptyMessageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_addresses);

        // Applies the stored language before any string resource is read, so titles and messages
        // below come out in that locale.
        AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        nextButton = (Button) findViewById(R.id.add_address_button);
        nextButton.setTypeface(boldTypeface);
        editButton = (ImageButton) findViewById(R.id.edit_button);
        deleteButton = (ImageButton) findViewById(R.id.delete_button);
        addressesContainer = (LinearLayout) findViewById(R.id.addresses_container);
        actionsLayout = (LinearLayout) findViewById(R.id.actions_layout);
        selectionActionView = findViewById(R.id.actions_divider);
        emptyImageView = (ImageView) findViewById(R.id.empty_image);
        emptyTitleView = (TextView) findViewById(R.id.empty_title);
        emptyTitleView.setTypeface(boldTypeface);

        emptyMessageView = (TextView) findViewById(R.id.empty_message);
        emptyMessageView.setTypeface(lightTypeface);
        displayMetrics = getResources().getDisplayMetrics();
        setActionBarTitle(getString(R.string.my_addresses), false);
        listContainer = (LinearLayout) findViewById(R.id.address_list);

        // These extras are read from the intent even on re-creation, so the screen's mode survives
        // a restart while the session comes from the saved bundle.
        Intent intent = getIntent();
        goToMyAddresses = intent.getBooleanExtra("go_to_my_addresses", false);
        cameFromCart = intent.getBooleanExtra("cameFromCart", false);
        hasToReturnAddress = intent.getBooleanExtra("has_to_return_address", false);

        // On re-creation the session, restaurant and leave time come from the saved state, and the
        // expiry check runs at once. It may leave the screen before anything else is drawn.
        if(savedInstanceState != null){
        	session = (Order2) savedInstanceState.getSerializable("extra_session");
        	restaurant = (Restaurant) savedInstanceState.getSerializable("extra_restaurant");
        	homeAddressDeleted = savedInstanceState.getBoolean("homeAddressDeleted");
        	calendarLeave = (Calendar) savedInstanceState.getSerializable("calendarLeave");
        	checkSessionExpired();
        }else{
        	restaurant = (Restaurant) intent.getSerializableExtra("extra_restaurant");
        	session = (Order2) intent.getSerializableExtra("extra_session");
        	calendarLeave = Calendar.getInstance();
        }

        // The session must already be set here, since both branches above fill it and it is used
        // without a null check from this point on.
        if (hasToReturnAddress) {
            homeAddress = session.getDeliveryAddress();
        }

        String validationMessage = intent.getStringExtra("validation_message");

        // The list is drawn before the optional validation message, so dialog 60 opens over a
        // filled screen.
        showAddressList(session.getAddresses());

        if (validationMessage != null) {
            dialogMessage = validationMessage;
            showDialog(60);
        }

        // Only management mode with no cached addresses asks the server. Otherwise the session's
        // list is trusted, and the nearest-address prompt may follow.
        if (session.getAddresses().size() == 0 && goToMyAddresses) {
            loadLocations();
        } else {
        	
            // The nearest-address prompt appears only when coming from the cart, the restaurant
            // was not picked from favorites, and the search used the current location or a street.
            // It also needs an address with both street and door number.
            if (cameFromCart && !AppPreferences.getSelectedRestoFromFavorites(getApplicationContext()) && (AppPreferences.isSearchRestosForCurrentLocation(getApplicationContext()) || AppPreferences.isSearchRestosForStreet(getApplicationContext()))) {
                coordinatesAddress = findNearestAddress();
                if(coordinatesAddress != null && coordinatesAddress.getStreet() != null && coordinatesAddress.getDoorNumber() != null){
                	showDialog(66);
                }else{
                	coordinatesAddress = null;
                }
            }

            addressesContainer.setVisibility(View.VISIBLE);
        }


    }
    
    /**
     * Leaves the screen through onBackPressed when the elapsed time since calendarLeave reaches
     * the limit and the cart holds items. Otherwise it restarts the clock.
     */
    public void checkSessionExpired(){
    	Calendar calendarNow = Calendar.getInstance();

		// The limit is TwitterConfig.resultsPerPage read as minutes and converted to milliseconds.
		// For example, a value of 30 gives 1,800,000 ms.
		long limitTime = TimeUnit.MILLISECONDS.convert(TwitterConfig.resultsPerPage, TimeUnit.MINUTES);

	    // With an empty or missing cart the screen never expires, however long the user was away.
	    if( (calendarNow.getTime().getTime() - calendarLeave.getTime().getTime() >= limitTime ) && session.getCart() != null && session.getCart().getCount() > 0){
	    		onBackPressed();
	    }else{
	    	calendarLeave = Calendar.getInstance();
	    }
    }

  /**
   * Returns the saved address closest to the search point within 1000 m, or null. For example,
   * addresses at 300 m and 800 m yield the 300 m one, while a single address at 1200 m yields
   * null.
   */
  public Address findNearestAddress(){
	  Address nearestAddress = null; 
	  // Starting just above the 1000 m cutoff means the first address within range always replaces
	  // it.
	  double distanceNearest = 1001;
	  Pair<String,String> location = AppPreferences.getCoordinates(getApplicationContext());
	  Street street = session.getDeliveryStreet();
	  try{
		  // A search point counts when the stored device coordinates are non-zero or a delivery
		  // street is set. Otherwise no address is examined and null is returned.
		  if((location != null && !location.getFirst().equals("0") && !location.getSecond().equals("0") && !location.getFirst().equals("0.0") && !location.getSecond().equals("0.0")) || street != null){
		  	String latitudeStr = "0.0";
		  	String longitudeStr = "0.0";
		  	
		  	// The delivery street's coordinates take priority. Device coordinates are used only
		  	// when the session has neither a delivery street nor a delivery address.
		  	if(street != null){
		  		latitudeStr = street.getLatitude();
		  		longitudeStr = street.getLongitude();
		  	}else if(location != null && session.getDeliveryStreet() == null && session.getDeliveryAddress() == null ){
		  		latitudeStr = location.getFirst();
		  		longitudeStr = location.getSecond();
		  	}

			// Addresses whose coordinates are missing or zero are skipped, so they can never be
			// offered as nearest.
			for (int i = 0; i < session.getAddresses().size(); i++) {
				double distance = 0.0;
				Address address = session.getAddresses().get(i);
				if(address.getLatitude() != null  && address.getLongitude() != null 
						&& !address.getLatitude().equals("0.0") && !address.getLongitude().equals("0.0")
						&& !address.getLatitude().equals("0") && !address.getLongitude().equals("0")){
					
						distance = GeoDistance.distanceInMeters(Double.parseDouble(latitudeStr), 
							Double.parseDouble(longitudeStr), 
							Double.parseDouble(address.getLatitude()), 
							Double.parseDouble(address.getLongitude()));
						
						// Only distances of at most 1000 m compete, and a strictly smaller
						// distance is needed to win. On a tie, the earlier address in the list is
						// kept.
						if(distance <= 1000.0){
							if(distanceNearest > distance){
								distanceNearest = distance;
								nearestAddress = (Address)session.getAddresses().get(i);
							}
						
						}
				}
				
			}
		  }
	  }catch(Exception e){
		  // Any parse or lookup error ends the search, and the best address found so far, possibly
		  // null, is returned.
		  System.out.println(e);
	  }
		
	  return nearestAddress;
  }

    @Override
    protected void onResume() {
        super.onResume();

        ActivityTracker.activityResumed();
        EventLogger.logEvent("MyAddressesActivity", session, restaurant,AppPreferences.getCoordinates(getApplicationContext()));
        // Checking again on every resume makes a return from another app or screen subject to the
        // same expiry rule.
        checkSessionExpired();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.activityPaused();
    }

    /**
     * Rebuilds every row from the given list and resets the selection state and action bar. Each
     * row's click handler decides, by mode and country, how the tapped address is checked and
     * used.
     */
    private void showAddressList(ArrayList<Address> addresses) {
        selectedCount = 0;

        listContainer.removeAllViews();
        selectedPositions.clear();
        System.out.println("itemsSelectedPositions SIZE" + selectedPositions.size());
        resetActionBar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // The side margin is 8 density-independent pixels. For example, a density of 2.0 gives 16
        // px on each side.
        float logicalDensity = getResources().getDisplayMetrics().density;
        int margin = (int) (8 * logicalDensity);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(margin, 0, margin, 0);

        RelativeLayout base = null;
        homeInList = false;
        boolean empty = true;
        for (int i = 0; i < addresses.size(); i++) {

            // Records whether the current delivery address is among the rows. This affects
            // handleAddressWithoutArea later.
            if(session.getDeliveryAddress() != null && addresses.get(i).equals(session.getDeliveryAddress())){
                homeInList = true;
            }

            final RelativeLayout layout = new RelativeLayout(this);
            // The tag is the row's index in the list. Click, edit and delete handlers use it to
            // index session.getAddresses(), so the two lists must stay in the same order.
            layout.setTag(Integer.valueOf(i));
            layout.addView(inflater.inflate(R.layout.item_my_address, null));
            ImageView checkView = (ImageView) layout.findViewById(R.id.selected_icon);
            checkView.setVisibility(View.INVISIBLE);

            TextView textViewAddress = (TextView) layout.findViewById(R.id.address_text);
            textViewAddress.setTypeface(lightTypeface);
            // The address id is kept on the text view. onEditClick reads it to find the address
            // object to edit.
            textViewAddress.setTag(addresses.get(i).getId());

            // Remembers the row of the entry delivery address, so out-of-zone and rejected-area
            // paths can re-highlight it.
            if(homeAddress != null && addresses.get(i).equals(homeAddress))
                homeLayout = layout;




            // An empty or null complement shows only street and door number. A non-empty one is
            // formatted per country.
            if ((addresses.get(i).getComplement() != null && !addresses.get(i).getComplement().equals(""))) {
                try {
                	// For Argentina the complement holds floor and apartment separated by "|". For
                	// example, "3|B" shows the floor label with 3 and "apto. B", and "|B" shows
                	// only "apto. B".
                	if(session.getCity().getCountry().getCode().equals("ar")){
                		String[] strArray = addresses.get(i).getComplement().split("\\|");

                        	if(strArray != null && strArray.length > 0){
                        		// Java's split drops trailing empty strings, so "3|" yields one
                        		// element and is shown as floor 3 through the single-element
                        		// branch below.
                        		if(strArray.length > 1){
                        			if(strArray[0].equals(""))
                    					textViewAddress.setText(addresses.get(i).getStreet()
			                               + " " + addresses.get(i).getDoorNumber() + " -  apto. " + strArray[1]);
                        			else if(strArray[1].equals(""))
                        				textViewAddress.setText(addresses.get(i).getStreet()
     			                               + " " + addresses.get(i).getDoorNumber()
     			                               + " - " + getString(R.string.floor) + " " + strArray[0]);
                        			else
                    					textViewAddress.setText(addresses.get(i).getStreet()
			                               + " " + addresses.get(i).getDoorNumber()
			                               + " - " +getString(R.string.floor) + " " + strArray[0] + " apto. " + strArray[1]);
                        		}else{
                        			textViewAddress.setText(addresses.get(i).getStreet()
		                               + " " + addresses.get(i).getDoorNumber()
		                               + " - " +getString(R.string.floor) + " " + strArray[0]);
                        		}
                        	}else{
                        		textViewAddress.setText(addresses.get(i).getStreet()
			                               + " " + addresses.get(i).getDoorNumber());
                        	}
                	}else{
	                    // Other countries show the complement text unchanged after a dash.
	                    textViewAddress.setText(addresses.get(i).getStreet()
	                               + " " + addresses.get(i).getDoorNumber()
	                               + " - " + addresses.get(i).getComplement());
                	}
                } catch (Exception s) {
                    System.out.println(s);

                }
            } else {

                textViewAddress.setText(addresses.get(i).getStreet()
                        + " "
                        + addresses.get(i).getDoorNumber());
            }

            // Management mode wires the row checkbox to the selection counter and action bar.
            // Outside it, the indicator checkbox is hidden and rows act only on click.
            if (goToMyAddresses) {
                final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.select_checkbox);
                checkBox.setSaveEnabled(false);

                // Checking updates the indicator, count, position list, action bar and row
                // background. Unchecking reverses each of these.
                checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            CheckBox check = (CheckBox) layout.findViewById(R.id.check_indicator);
                            check.setChecked(true);
                            check.setSaveEnabled(false);
                            selectedCount++;
                            
                            if(!selectedPositions.contains(layout.getTag()))
                            	selectedPositions.add((Integer) layout.getTag());

                            // One checked row offers edit and delete. Two or more offer only edit,
                            // which opens one edit screen per selected address.
                            if (selectedCount < 2) {
                                actionsLayout.setVisibility(View.VISIBLE);
                                editButton.setVisibility(View.VISIBLE);
                                deleteButton.setVisibility(View.VISIBLE);
                                selectionActionView.setVisibility(View.VISIBLE);
                            } else {
                                actionsLayout.setVisibility(View.VISIBLE);
                                editButton.setVisibility(View.VISIBLE);
                                deleteButton.setVisibility(View.GONE);
                                selectionActionView.setVisibility(View.GONE);
                            }

                            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_selection_background));
                            actionBar.setIcon(R.drawable.action_bar_selection_icon);

                            actionBar.setDisplayHomeAsUpEnabled(false);
                            actionBar.setDisplayShowHomeEnabled(false);
                            actionBar.setHomeButtonEnabled(false);
                            updateSelectionCount();
                            // Row 0 has its own first-row backgrounds, so the top row's appearance
                            // stays distinct when selected.
                            if(layout.getTag().equals(0))
                                layout.setBackgroundResource(R.drawable.address_row_first_selected);
                            else
                                layout.setBackgroundResource(R.drawable.address_row_selected);
                        } else {
                            CheckBox check = (CheckBox) layout.findViewById(R.id.check_indicator);
                            check.setChecked(false);
                            check.setSaveEnabled(false);
                            selectedCount--;
                            
                            if(selectedPositions.contains(layout.getTag()))
                            	selectedPositions.remove((Integer) layout.getTag());
                            
                            // Unchecking the last selected row restores the normal action bar
                            // title and icon.
                            if (selectedCount == 0) {
                                selectionActionView.setVisibility(View.GONE);
                                resetActionBar();
                            } else {
                                if (selectedCount == 1) {
                                    actionsLayout.setVisibility(View.VISIBLE);
                                    editButton.setVisibility(View.VISIBLE);
                                    deleteButton.setVisibility(View.VISIBLE);
                                    selectionActionView.setVisibility(View.VISIBLE);
                                } else {
                                    actionsLayout.setVisibility(View.VISIBLE);
                                    editButton.setVisibility(View.VISIBLE);
                                    deleteButton.setVisibility(View.GONE);
                                    selectionActionView.setVisibility(View.GONE);
                                }

                                updateSelectionCount();
                            }
                            if(layout.getTag().equals(0))
                                layout.setBackgroundResource(R.drawable.address_row_first);
                            else
                                layout.setBackgroundResource(R.drawable.address_row);
                        }

                    }
                });

            } else {
                CheckBox checkBox = (CheckBox) layout.findViewById(R.id.check_indicator);
                checkBox.setVisibility(View.GONE);
            }


            if(homeInList){
                initialLayout = layout;
            }

            // A row tap unhighlights all rows, then either validates the address for checkout
            // (when a restaurant is set) or makes it the search address (when none is).
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < addressLayouts.size(); i++) {

                        RelativeLayout layoutAux = (RelativeLayout) addressLayouts.get(i);
                        TextView text = (TextView) layoutAux.findViewById(R.id.address_text);
                        text.setTypeface(lightTypeface);
                        text.setTextColor(getResources().getColor(R.color.address_text));


                        ImageView check = (ImageView) layoutAux.findViewById(R.id.selected_icon);
                        check.setVisibility(View.INVISIBLE);
                    }

                    selectedLayout = (RelativeLayout) v;

                    // Records the address step in preferences before any check runs. It is set
                    // even when the address is later rejected.
                    AppPreferences.setAddressStep(getApplicationContext(), "Selected");

                    if (restaurant != null) {
                        // Venezuela, Mexico, Panama and Ecuador are checked by matching the
                        // address's area name against the restaurant's area list, not by
                        // coordinates.
                        if (session.getCity().getCountry().getCode().equals("ve") || session.getCity().getCountry().getCode().equals("mx") || session.getCity().getCountry().getCode().equals("pa") || session.getCity().getCountry().getCode().equals("ec")) {
                            handleAddressWithoutArea();
                        } else {
                            // Uruguay outside Montevideo: an address without coordinates whose
                            // city is Montevideo goes straight to checkout. Others without
                            // coordinates fall back to the area check, and those with coordinates
                            // are validated by the server.
                            if (session.getCity().getCountry().getCode().equals("uy") && !session.getCity().getName().equals("Montevideo")) {
                                Address address = session.getAddresses().get((Integer) selectedLayout.getTag());
                                pendingAddress = address;
                                // Re-selecting the address that was the delivery address on entry
                                // skips validation, because it was already accepted.
                                if (!pendingAddress.equals(homeAddress)) {
                                	  String latitudeStr = address.getLatitude();
                        			  String longitudeStr = address.getLongitude();

                                	if(((latitudeStr == null && longitudeStr == null) || (latitudeStr.equals("0") && latitudeStr.equals("0")) || (latitudeStr.equals("0.0") && latitudeStr.equals("0.0"))) && address.getCityName().equals("Montevideo")){
                                		highlightLayout(selectedLayout);
                                		addressValidated = true;
                                		goToCheckout();
                                	}else if((latitudeStr == null && longitudeStr == null) || (latitudeStr.equals("0") && latitudeStr.equals("0")) || (latitudeStr.equals("0.0") && latitudeStr.equals("0.0"))){
                                		 handleAddressWithoutArea();
                                	}else{
                                		validateAddress(session.getAddresses().get((Integer) selectedLayout.getTag()));
                                	}
                                } else {
                                    highlightLayout(selectedLayout);
                                	goToCheckout();
                                }
                            } else {
                                Address address = session.getAddresses().get((Integer) selectedLayout.getTag());
                                pendingAddress = address;

                                // For the remaining countries, an address without usable
                                // coordinates is accepted as is. One with coordinates is sent to
                                // the server, and validateCallback finishes the choice.
                                if (!pendingAddress.equals(homeAddress)) {
                                    String latitudeStr = address.getLatitude();
                                    String longitudeStr = address.getLongitude();

                                    if ((latitudeStr == null && longitudeStr == null) || (latitudeStr.equals("0") && latitudeStr.equals("0")) || (latitudeStr.equals("0.0") && latitudeStr.equals("0.0"))) {
                                        highlightLayout(selectedLayout);
                                        addressValidated = true;
                                        goToCheckout();
                                    } else {
                                        validateAddress(session.getAddresses().get((Integer) selectedLayout.getTag()));
                                    }
                                } else {
                                    highlightLayout(selectedLayout);
                                    goToCheckout();
                                }
                            }
                        }
                    } else {
                        // Send analytics event
                        if(!AppPreferences.isDebug(getApplicationContext()) && analyticsTracker != null)
                    		analyticsTracker.send(
                                    new HitBuilders.EventBuilder().setCategory("SearchByMyAddresses")
                                            .setAction("AddressPressed")
                                            .setLabel("CountryName " + session.getCity().getCountry().getName())
                                    			.setCampaignParamsFromUrl(searchIdentifier)
                        				.build());

                        // Search mode: the tapped address becomes the search address, and the
                        // screen returns to its caller with goHome.
                        selectedAddress = session.getAddresses().get((Integer) selectedLayout.getTag());
                        // For area-based countries, and for Uruguayan addresses outside
                        // Montevideo, the address is taken without coordinates, and its area id is
                        // stored through saveSelectedAddress.
                        if (session.getCity().getCountry().getCode().equals("ve") || session.getCity().getCountry().getCode().equals("mx") || session.getCity().getCountry().getCode().equals("pa") || session.getCity().getCountry().getCode().equals("ec")) {
                            session.setSearchAddress(selectedAddress);

                            AppPreferences.setSearchRestosForMyAddresses(getApplicationContext(), true);
                            AppPreferences.setAddress(getApplicationContext(), selectedAddress);
                            saveSelectedAddress();
                            goHome();
                        } else {
                            if (session.getCity().getCountry().getCode().equals("uy") && !selectedAddress.getCityName().equals("Montevideo")) {

                                session.setSearchAddress(selectedAddress);
                                AppPreferences.setSearchRestosForMyAddresses(getApplicationContext(), true);
                                AppPreferences.setAddress(getApplicationContext(), selectedAddress);
                                saveSelectedAddress();
                                goHome();
                            } else {
                                // Other countries need non-zero coordinates for a search.
                                // Otherwise the user sees a message and stays on the screen.
                                if (selectedAddress.getLatitude() != null &&
                                        selectedAddress.getLongitude() != null &&
                                        Double.parseDouble(selectedAddress.getLatitude()) != 0.0 &&
                                        Double.parseDouble(selectedAddress.getLongitude()) != 0.0) {

                                    Street street = new Street();

                                    street.setId(String.valueOf(selectedAddress.getId()));
                                    street.setLatitude(selectedAddress.getLatitude());
                                    street.setLongitude(selectedAddress.getLongitude());
                                    street.setName(selectedAddress.getStreet());
                                    street.setNumber(selectedAddress.getDoorNumber().replace("bis", "").replace("BIS", "").replace("Bis", "").trim());

                                    session.setSearchAddress(selectedAddress);
                                    AppPreferences.setSearchRestosForMyAddresses(getApplicationContext(), true);
                                    AppPreferences.setAddress(getApplicationContext(), selectedAddress);
                                    session.setDeliveryStreet((Street)null);
                                    highlightLayout(selectedLayout);
                                    goHome();
                                } else {
                                    dialogMessage = getString(R.string.address_without_coordinates);
                                    showDialog(60);
                                }
                            }
                        }
                    }
                }
            });

            // In return mode, the row matching the current delivery address starts highlighted and
            // counts as validated, so Back can return at once.
            if (session.getDeliveryAddress() != null && hasToReturnAddress && session.getDeliveryAddress().getId().equals(addresses.get(i).getId())) {
                highlightLayout(layout);
                addressValidated = true;
            }

            // Every row gets the plain background first. After the loop, the first row is switched
            // to the first-row background.
            layout.setBackgroundResource(R.drawable.address_row);
            addressLayouts.add(layout);
            listContainer.addView(layout, lp);
            nextButton.setVisibility(View.VISIBLE);


            if (i == 0) {
                base = layout;
            }
            empty = false;
        }

        // The add button's background depends on whether rows sit above it. The padding is 12 dp
        // on the left in both cases.
        if (empty) {
            nextButton.setBackgroundResource(R.drawable.add_address_button_alone);
            nextButton.setPadding((int) (12 * logicalDensity), 0, 0, 0);

        } else {
            nextButton.setBackgroundResource(R.drawable.add_address_button_below_list);
            nextButton.setPadding((int) (12 * logicalDensity), 0, 0, 0);
            base.setBackgroundResource(R.drawable.address_row_first);
        }
    }



    /**
     * Accepts the selected row's address only if its area name, trimmed, equals one of the
     * restaurant's area names. The match stores the area id and opens checkout.
     */
    private  void handleAddressWithoutArea(){
        Address address = session.getAddresses().get((Integer) selectedLayout.getTag());
        pendingAddress = address;
        if (!pendingAddress.equals(homeAddress)) {
            boolean areaExist = false;

            for (int k = 0; k < restaurant.getAreaList().length; k++) {
                String tempArea = restaurant.getAreaList()[k];

                if (AppPreferences.isDebug(this))
                    System.out.println(tempArea);

                // The comparison is by trimmed name, so " Centro " matches "Centro". The first
                // match ends the search.
                if (address.getArea().getName().trim().equals(restaurant.getAreaList()[k].trim())) {
                    area = address.getArea();
                    areaExist = true;

                    Log.v("AREA", address.getArea().getName());
                    break;
                }
            }

            if (areaExist) {
                    highlightLayout(selectedLayout);
                    addressValidated = true;
                AppPreferences.setArea(MyAddressesActivity.this, area.getId());

                    goToCheckout();
            } else {

                // When the delivery address was listed, it is re-highlighted and restored if its
                // row is known, or cleared otherwise, before the out-of-area message is shown.
                if(homeInList) {
                    if(homeLayout != null) {
                        highlightLayout(homeLayout);
                        session.setDeliveryAddress(homeAddress);
                    }
                    else
                        session.setDeliveryAddress((Address) null);
                }

                dialogMessage = getString(R.string.address_out_of_delivery_area);
                showDialog(60);
            }

        } else {
                highlightLayout(selectedLayout);
            goToCheckout();
        }
    }

    /**
     * Marks one row as chosen with bold, the selected color and the check icon. Callers clear
     * other rows first where needed.
     */
    private void highlightLayout(RelativeLayout layout){
        TextView text = (TextView) layout.findViewById(R.id.address_text);
        text.setTypeface(boldTypeface);
        text.setTextColor(getResources().getColor(R.color.address_text_selected));

        ImageView check = (ImageView) layout.findViewById(R.id.selected_icon);
        check.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the chosen address's area id. The address must have an area.
     */
    public void saveSelectedAddress() {
        AppPreferences.setArea(getApplicationContext(), (long) selectedAddress.getArea().getId());
    }

    @Override
    protected void onDestroy() {
        // Every task field holds only the most recently started task of its kind, and each is
        // cancelled and its progress dismissed when the screen is destroyed.
        super.onDestroy();

        if (deleteTask != null) {
            deleteTask.dismissProgress();
            deleteTask.cancel(true);
        }
        if (validateTask != null) {
            validateTask.dismissProgress();
            validateTask.cancel(true);
        }

        if (locationsTask != null) {
            locationsTask.dismissProgress();
            locationsTask.cancel(true);
        }

        if (addressesTask != null) {
            addressesTask.dismissProgress();
            addressesTask.cancel(true);
        }

    }

    /**
     * Builds a title such as "1 " plus the singular string, or "3 " plus the plural string. Zero
     * also takes the plural form.
     */
    public void updateSelectionCount() {
        if (selectedCount == 1)
            setActionBarTitle(selectedCount + " " + getString(R.string.address_selected) + " ", true);
        else {
            setActionBarTitle(selectedCount + " " + getString(R.string.addresses_selected) + " ", true);
        }
    }

    /**
     * Restores the normal bar: hides the edit and delete actions, re-enables Up, and resets the
     * title to the screen name.
     */
    private void resetActionBar() {
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_background));
        actionBar.setIcon(R.drawable.action_bar_icon);
        actionsLayout.setVisibility(View.GONE);
        selectionActionView.setVisibility(View.GONE);

        editButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        setActionBarTitle(getString(R.string.my_addresses), false);
    }

    /**
     * A fresh custom title view is inflated on every call, so any earlier color change does not
     * carry over. Only blueTitle applies the selected color.
     */
    private void setActionBarTitle(String titleText, boolean blueTitle) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView((View) null);

        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View actionBarView = inflater.inflate(R.layout.action_bar_custom_title, null);



        TextView originalTitle = (TextView) actionBarView.findViewById(R.id.action_bar_original_title);
        originalTitle.setVisibility(View.GONE);

        TextView title = (TextView) actionBarView.findViewById(R.id.action_bar_title);
        title.setVisibility(View.VISIBLE);
        title.setTypeface(boldTypeface);
        title.setText(titleText);
        if (blueTitle)
            title.setTextColor(getResources().getColor(R.color.action_bar_title_selected));

        title.setTypeface(boldTypeface);

        actionBar.setCustomView(actionBarView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 31 is the add/edit address screen. An edit's result replaces only the address it
        // saved (several edit screens may be open, each with its own copy of the session); an
        // add's result replaces the session. The list is redrawn, and outside management mode
        // initialLayout is also auto-selected.
        if (Activity.RESULT_OK == resultCode && 31 == requestCode) {
            nextButton.setVisibility(View.GONE);
            if (data.hasExtra("extra_address"))
                session.replaceAddress((Address) data.getSerializableExtra("extra_address"));
            else
                session = (Order2) data.getSerializableExtra("extra_session");
            // The first address added leaves the empty state shown by locationsCallback.
            addressesContainer.setVisibility(View.VISIBLE);
            emptyImageView.setVisibility(View.GONE);
            emptyTitleView.setVisibility(View.GONE);
            emptyMessageView.setVisibility(View.GONE);
            showAddressList(session.getAddresses());

            if (!goToMyAddresses && initialLayout != null)
                initialLayout.performClick();



        } else if (Activity.RESULT_CANCELED == resultCode && 6 == requestCode) {
            session = (Order2) data.getSerializableExtra("extra_session");
            try {
                restaurant = (Restaurant) data.getSerializableExtra("extra_restaurant");
            } catch (Exception s) {
                System.out.println(s);
            }
            onBackPressed();
        } else {
            // Any other result adopts the returned session and either leaves or redraws. If data
            // is null, the exception is caught and printed, and the list is left unchanged.
            try {
                session = (Order2) data.getSerializableExtra("extra_session");
                if (data.getBooleanExtra("hasEnteredToMyAddress", false))
                    onBackPressed();
                else
                    showAddressList(session.getAddresses());
            } catch (Exception s) {
                System.out.println(s);
            }

            // The superclass is told only for results not handled by the two branches above.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the add-address form, with a separate form for Venezuela and Ecuador. The result
     * returns as request 31 and is merged in onActivityResult.
     */
    public void onAddNewAddressClick(View v) {
        Intent intent;
        if (session.getCity().getCountry().getCode().equals("ve") || session.getCity().getCountry().getCode().equals("ec"))
            intent = new Intent(this, CreateModifyAddressVenezuelaActivity.class);
        else
            intent = new Intent(this, CreateModifyAddressActivity.class);

        intent.putExtra("extra_session", session);
        intent.putExtra("extra_restaurant", restaurant);
        // The form receives the cart origin, the return mode and, when set, the delivery street,
        // so it can prefill and decide how to finish.
        if(cameFromCart)
        	intent.putExtra("came_from_cart", true);
        else
        	intent.putExtra("came_from_cart", false);
        intent.putExtra("has_to_return_address", hasToReturnAddress);

        if (session.getDeliveryStreet() != null) {
            intent.putExtra("extra_street", session.getDeliveryStreet());
        }

        startActivityForResult(intent, 31);
    }

    /**
     * Opens one edit screen per checked row. Each finds its address by the row tag, then by the id
     * stored on the row's text view.
     */
    public void onEditClick(View v) {

        for (int j = 0; j < selectedPositions.size(); j++) {
            Address address = null;
            for (int i = 0; i < addressLayouts.size(); i++) {
                if (addressLayouts.get(i).getTag().equals(selectedPositions.get(j))) {
                    TextView text = (TextView) addressLayouts.get(i).findViewById(R.id.address_text);
                    Long id = (Long) text.getTag();
                    for (int k = 0; k < session.getAddresses().size(); k++) {
                        // The scan covers the whole list and keeps the last address with a
                        // matching id. If none matches, null is passed as the address to edit.
                        address = session.getAddresses().get(k).getId().equals(id) ? session.getAddresses().get(k) : address;
                    }
                }
            }


            Intent intent;
            if (session.getCity().getCountry().getCode().equals("ve") || session.getCity().getCountry().getCode().equals("ec")) {
                intent = new Intent(this, CreateModifyAddressVenezuelaActivity.class);
            } else {
                intent = new Intent(this, CreateModifyAddressActivity.class);
            }

            intent.putExtra("extra_address", address);
            intent.putExtra("extra_session", session);
            intent.putExtra("extra_restaurant", restaurant);
            startActivityForResult(intent, 31);
        }

    }

    /**
     * Deletion happens only after dialog 64 is confirmed. The rows are then animated out before
     * the server request.
     */
    public void onDeleteClick(View v) {
        showDialog(64);
    }

    public void animateRemoveView(final View view) {
        // Slides the row right by its own width over 250 ms. When it ends, the row is hidden, not
        // removed.
        TranslateAnimation anim = new TranslateAnimation(0, view.getWidth(), 0, 0);
        anim.setDuration(250);
        anim.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setVisibility(View.GONE);
                // When the last animation ends, the bar is reset and the delete is posted 50 ms
                // later, outside the animation callback.
                pendingRemovals--;
                if (pendingRemovals == 0) {
                    resetActionBar();
                    new Handler().postDelayed(refreshRunnable, 50);
                }
            }
        });
        view.startAnimation(anim);
    }


    /**
     * Runs deleteSelectedAddresses. It is posted from animateRemoveView once every selected row
     * has slid out.
     */
    final Runnable refreshRunnable = new Runnable() {

        public void run() {
            deleteSelectedAddresses();
        }
    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resReturn = false;

        // The Up button behaves exactly like Back, including return-mode validation.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                resReturn = true;
                break;
            default:
                resReturn = super.onOptionsItemSelected(item);
        }

        return resReturn;
    }

    /**
     * Set when a deleted address was also the stored search address. It is returned to the caller
     * and kept across re-creation.
     */
    boolean homeAddressDeleted = false;
    /**
     * Sends the ids of all checked addresses as one comma-separated string. A deleted search
     * address is also cleared from the session and preferences.
     */
    private void deleteSelectedAddresses() {
        deleteTask = new DeleteAddressService(this, true);
        deleteTask.setCallback(deleteCallback);
        String addressIds = "";
        for (int i = 0; i < selectedPositions.size(); i++) {
            // Positions are sorted in descending order, so the ids go out in reverse list order.
            // For example, positions [2, 0] with ids 40 and 12 give "40,12".
            Address tempAddress = session.getAddresses().get(selectedPositions.get(i));
            
            addressIds += tempAddress.getId() + ",";

            // Deleting the current search address turns off searching by saved address, because
            // the address it depended on is gone.
            if(session.getSearchAddress() != null && session.getSearchAddress().equals(tempAddress)){
            	Address address = (Address)AppPreferences.getAddress(getApplicationContext());

            	if(address instanceof Address &&  address.equals(tempAddress)){
                	AppPreferences.setAddress(getApplicationContext(), (Object) null);
                	homeAddressDeleted = true;
            	}
            	session.setSearchAddress((Address) null);
                AppPreferences.setSearchRestosForMyAddresses(getApplicationContext(), false);
            }
        }
        
        // The trailing comma is cut off here. This needs at least one selected position, which the
        // delete button's visibility ensures.
        addressIds = addressIds.substring(0, addressIds.length()-1);
        
        deleteTask.execute(addressIds);

    }

    private ServiceCallback<DeleteAddressResult> deleteCallback = new ServiceCallback<DeleteAddressResult>() {
        public void onResult(final DeleteAddressResult data) {
            // A status code of 0 only sends a log call naming the delete service. Otherwise, the
            // ids the server reports are removed from the session and the list is redrawn.
            if (data != null && data.statusCode == 0) {
                fetchAddresses("DeleteAddress", session.getCity(), session.getFirstName());
            } else {
                ArrayList<Long> ids = data.getAddressIds();
                for (int j = 0; j < ids.size(); j++) {

                    for (int i = 0; i < session.getAddresses().size(); i++) {
                        if (session.getAddresses().get(i).getId().equals(ids.get(j))) {
                            session.getAddresses().remove(i);
                        }
                    }
                }

                showAddressList(session.getAddresses());
            }

        }

        @Override
        public void onFailure() {
            try {
                // Network failure shows the connection error dialog. Any exception while showing
                // it is printed instead of thrown.
                showDialog(59);
            }catch(Exception e){
                System.out.println(e);
            }
        }
    };

    /**
     * Asks the server whether the restaurant delivers to the address's coordinates.
     * validateCallback then accepts the address or reports the outcome.
     */
    private void validateAddress(Address address) {
        validateTask = new ValidateCoordinatesService(MyAddressesActivity.this, true);
        validateTask.setCallback(validateCallback);
        validateTask.execute(restaurant.getId(), address.getLatitude(), address.getLongitude());

    }

    /**
     * Handles validation results for both the nearest-address prompt and row taps.
     * coordinatesAddress tells the two apart.
     */
    private ServiceCallback<ValidateCoordinatesResult> validateCallback = new ServiceCallback<ValidateCoordinatesResult>() {
        public void onResult(final ValidateCoordinatesResult data) {

            if (data != null && data.statusCode == 0) {
                fetchAddresses("ValidateCoordinates", session.getCity(), session.getFirstName());
            } else {
                ValidateCoordinatesResult2 coordinates = data.getZone();

                // From the prompt: delivering stores the zone's service info and opens checkout
                // with coordinatesAddress. Otherwise the prompt is closed, coordinatesAddress is
                // cleared, and the out-of-area message is shown.
                if (coordinatesAddress != null) {
                    if (coordinates.isDelivers()) {
                        AppPreferences.setAddressStep(getApplicationContext(), "Selected");
                        restaurant.setServiceInfo(coordinates);
                        goToCheckout();
                    } else {
                        addressDialog.dismiss();
                        coordinatesAddress = null;
                        dialogMessage = getString(R.string.address_out_of_delivery_area);
                        showDialog(60);
                    }


                } else {
                    // From a row tap: delivering highlights and accepts the row. Otherwise,
                    // out-of-zone dialog 65 offers to cancel or start a new search with that
                    // address.
                    if (coordinates.isDelivers()) {
                        highlightLayout(selectedLayout);
                        addressValidated = true;
                        restaurant.setServiceInfo(coordinates);
                        goToCheckout();
                    } else {
                        showDialog(65);
                    }
                }
            }
        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            }catch(Exception e){
                System.out.println(e);
            }
        }
    };

    /**
     * In return mode, the pending address is handed back with RESULT_OK. Otherwise checkout opens
     * as request 6, and its cancel result is handled in onActivityResult.
     */
    private void goToCheckout() {
        if (hasToReturnAddress) {
            Intent data = new Intent();

            session.setDeliveryAddress(pendingAddress);

            data.putExtra("extra_session", session);
            data.putExtra("extra_restaurant", restaurant);
            setResult(RESULT_OK, data);
            finish();
        } else {
            // A confirmed nearest address takes precedence over the tapped one as the delivery
            // address.
            if (coordinatesAddress != null)
                session.setDeliveryAddress(coordinatesAddress);
            else
                session.setDeliveryAddress(pendingAddress);

            Intent intent = new Intent(this, CheckOutActivity.class);
            intent.putExtra("extra_session", session);
            intent.putExtra("extra_restaurant", restaurant);
            startActivityForResult(intent, 6);
        }
    }

    boolean skipHomeRestore = false;
    @Override
    public void onBackPressed() {

        // Return mode needs a validated choice before leaving. The entry address is then
        // re-checked: without coordinates it returns as canceled, and with coordinates it is
        // validated again and returned through goToCheckout.
        if (!backDisabled) {
            if (hasToReturnAddress) {
                if (!addressValidated) {
                    dialogMessage = getString(R.string.select_an_address);
                    showDialog(60);
                } else {
                    // If the entry address is no longer in the session, for example after it was
                    // deleted, the screen simply finishes with RESULT_CANCELED.
                    if (session.findAddress(homeAddress) != null) {
                        session.setDeliveryAddress(session.findAddress(homeAddress));

                        if ( (session.getDeliveryAddress().getLatitude() == null && session.getDeliveryAddress().getLongitude() == null) || (session.getDeliveryAddress().getLatitude().equals("0") && session.getDeliveryAddress().getLongitude().equals("0")) || (session.getDeliveryAddress().getLatitude().equals("0.0") && session.getDeliveryAddress().getLongitude().equals("0.0"))) {
                            finishWithResult();

                        } else {
                            pendingAddress = session.getDeliveryAddress();
                            validateAddress(session.getDeliveryAddress());
                        }
                    } else
                        finishWithResult();
                }
            } else
                finishWithResult();
        } else
            finishWithResult();
    }

    /**
     * Every exit that is not a confirmed choice ends here with RESULT_CANCELED. The session,
     * restaurant and deletion flag still reach the caller.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("extra_session", session);
        data.putExtra("extra_restaurant", restaurant);
        data.putExtra("homeAddressDeleted", homeAddressDeleted);
        setResult(RESULT_CANCELED, data);
        finish();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Managed dialogs are removed so they are not rebuilt on restore. For example, dialog 66
    	// reads coordinatesAddress, which is not saved.
    	removeDialog(66);
    	removeDialog(64);
    	removeDialog(65);
    	removeDialog(59);
    	removeDialog(60); 
        
    	// The save time becomes the leave time, so after re-creation checkSessionExpired measures
    	// the time spent away from the screen.
    	Calendar now = Calendar.getInstance();
    	outState.putSerializable("calendarLeave", now);
    	calendarLeave = now;
    	outState.putSerializable("extra_session", session);
    	outState.putSerializable("extra_restaurant", restaurant);
    	outState.putBoolean("homeAddressDeleted", homeAddressDeleted);

    	super.onSaveInstanceState(outState);

	}
    
    /**
     * Search mode ends here, returning only the session with its new search address.
     */
    private void goHome() {
        Intent data = new Intent();
        data.putExtra("extra_session", session);
        setResult(RESULT_OK, data);

        finish();
    }

    /**
     * Fetches the user's saved addresses for the session country. locationsCallback fills the list
     * or shows the empty state.
     */
    private void loadLocations() {
        locationsTask = new DataCall(this, true);
        locationsTask.setCallback(locationsCallback);
        locationsTask.execute(session.getCity().getCountry().getId());
    }

    private ServiceCallback<LocationsResponse> locationsCallback = new ServiceCallback<LocationsResponse>() {
        public void onResult(final LocationsResponse data) {

            // A status code of 0 only sends a log call. Otherwise, a non-empty list replaces the
            // session's addresses and may trigger the nearest-address prompt when coming from the
            // cart.
            if (data != null && data.statusCode == 0) {
                fetchAddresses("GetLocations", session.getCity(), session.getFirstName());
            } else {
            	if(data.getLocations() != null && !data.getLocations().isEmpty()){
	                session.setAddresses(data.getLocations());
	                addressesContainer.setVisibility(View.VISIBLE);
	                showAddressList(session.getAddresses());
	                if (cameFromCart) {
	                    coordinatesAddress = findNearestAddress();
	                    
	                    if(coordinatesAddress != null && coordinatesAddress.getStreet() != null && coordinatesAddress.getDoorNumber() != null){
	                    	showDialog(66);
	                    }else{
	                    	coordinatesAddress = null;
	                    }
	                }
                }else{
                	// With no saved addresses, the empty image and texts replace the list.
                	// onActivityResult hides them again after the first add.
                	emptyImageView.setVisibility(View.VISIBLE);
                	emptyTitleView.setVisibility(View.VISIBLE);
                	emptyMessageView.setVisibility(View.VISIBLE);
                	addressesContainer.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            }catch(Exception e){
                System.out.println(e);
            }
        }
    };
    
    /**
     * Starts a fresh search from the pending address. It clears the delivery address, order
     * details, payment method and static base amount, then brings the existing home screen to the
     * front.
     */
    private void goHomeWithNewSearch() {
        Intent intent = new Intent(this, HomeActivity.class);
        session.setDeliveryAddress((Address) null);
        AppPreferences.setSearchRestosForMyAddresses(getApplicationContext(), true);
        AppPreferences.setAddress(getApplicationContext(), pendingAddress);

        session.setSearchAddress(pendingAddress);


        // Reset the order state before the new search
        session.getCart().reset();
        session.setNotes("");
        session.setContactPhone("");

        Order2.baseAmount = 0.0;

        session.setPaymentMethod((PaymentMethod)null);

        intent.putExtra("extra_session", session);
        intent.putExtra("new_search", true);
        // CLEAR_TOP with SINGLE_TOP finishes the screens above an existing home screen and
        // delivers this intent to it instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Out-of-zone dialog: cancel, OK and a plain dismiss all re-highlight and restore the
        // entry address when its row exists. The new-search button sets skipHomeRestore first so
        // the dismiss listener leaves the delivery address alone.
        if (65 == id) {
            deleteConfirmDialog = new Dialog(this);
            deleteConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteConfirmDialog.setCanceledOnTouchOutside(false);
            deleteConfirmDialog.setContentView(R.layout.dialog_address_out_of_zone);

            Button cancelButton = (Button) deleteConfirmDialog.findViewById(R.id.out_of_zone_cancel_button);
            cancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    deleteConfirmDialog.dismiss();

                    if(homeLayout != null){
                        highlightLayout(homeLayout);
                        session.setDeliveryAddress(homeAddress);
                    }
                }
            });

            Button saveHomeButton = (Button) deleteConfirmDialog.findViewById(R.id.out_of_zone_new_search_button);
            saveHomeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                	skipHomeRestore = true;
                	AppPreferences.setSearchRestosForCurrentLocation(getApplicationContext(), false);
                    AppPreferences.setSearchRestosForMyAddresses(MyAddressesActivity.this, true);
                    deleteConfirmDialog.dismiss();
                    goHomeWithNewSearch();
                }
            });

            Button okButton = (Button) deleteConfirmDialog.findViewById(R.id.out_of_zone_ok_button);
            okButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    deleteConfirmDialog.dismiss();
                    if(homeLayout != null) {
                        highlightLayout(homeLayout);
                        session.setDeliveryAddress(homeAddress);
                    }
                }
            });

            deleteConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(homeLayout != null && !skipHomeRestore) {
                        highlightLayout(homeLayout);
                        session.setDeliveryAddress(homeAddress);
                    }
                }
            });
            dialog = deleteConfirmDialog;
        } else if (66 == id) {

            // Nearest-address prompt: OK validates coordinatesAddress and cancel clears it. A tap
            // outside closes it without clearing, so a later validation result still counts as
            // coming from the prompt.
            addressDialog = new Dialog(this);
            addressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addressDialog.setCanceledOnTouchOutside(true);
            addressDialog.setContentView(R.layout.dialog_confirm);

            TextView titleText = (TextView) addressDialog.findViewById(R.id.dialog_title);
            titleText.setText(getString(R.string.nearest_address_title));

            TextView messageText = (TextView) addressDialog.findViewById(R.id.dialog_message_text);
            messageText.setText(getString(R.string.nearest_address_message_start) + " " + coordinatesAddress.getStreet() + " " + coordinatesAddress.getDoorNumber() + getString(R.string.nearest_address_message_end));

            Button okButton = (Button) addressDialog.findViewById(R.id.dialog_ok_button);
            okButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    validateAddress(coordinatesAddress);
                    addressDialog.dismiss();
                }
            });

            Button cancelButton = (Button) addressDialog.findViewById(R.id.dialog_cancel_button);
            cancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    coordinatesAddress = null;
                    addressDialog.dismiss();
                }
            });

            dialog = addressDialog;
        } else if (60 == id) {

            // Message dialog: its text is set here and again in onPrepareDialog, because a managed
            // dialog is created once per id and then reused.
            messageDialog = new Dialog(this);
            messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            messageDialog.setCanceledOnTouchOutside(true);
            messageDialog.setContentView(R.layout.dialog_message);

            TextView messageText = (TextView) messageDialog.findViewById(R.id.message_text);
            messageText.setText(dialogMessage);

            RelativeLayout okButton = (RelativeLayout) messageDialog.findViewById(R.id.message_ok_layout);
            okButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    messageDialog.dismiss();
                }
            });

            dialog = messageDialog;
        } else if (59 == id) {
            // Connection-error dialog. It cannot be dismissed with Back, only with its button.
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.dialog_connection_error);

            Button tryButton = (Button) loadingDialog.findViewById(R.id.connection_error_ok_button);
            tryButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    loadingDialog.dismiss();
                }
            });

            dialog = loadingDialog;
        } else if (64 == id) {
            // Delete confirmation. setupDeleteDialog runs here and on every prepare, so the
            // singular or plural message matches the current selection.
            deleteDialog = new Dialog(this);
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            deleteDialog.setContentView(R.layout.dialog_confirm);
            setupDeleteDialog(deleteDialog);
            dialog = deleteDialog;
        } else
            dialog = super.onCreateDialog(id);

        return dialog;
    }

    Dialog deleteDialog;

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Runs before each display of a reused dialog, refreshing the delete texts and listeners
        // and the message text.
        if (64 == id) {
            deleteDialog = dialog;
            setupDeleteDialog(dialog);
        } else if (60 == id) {
            messageDialog = dialog;
            TextView messageText = (TextView) messageDialog.findViewById(R.id.message_text);
            messageText.setText(dialogMessage);
        }
    }

    /**
     * The title, message and both buttons are wired through the deleteDialog field, which is
     * assigned before every call.
     */
    private void setupDeleteDialog(Dialog dialog) {
        TextView titleText = (TextView) deleteDialog.findViewById(R.id.dialog_title);
        titleText.setText(getString(R.string.delete_address_title));

        TextView messageText = (TextView) deleteDialog.findViewById(R.id.dialog_message_text);


        if (selectedPositions.size() > 1) {
            messageText.setText(getString(R.string.delete_addresses_message));
        } else
            messageText.setText(getString(R.string.delete_address_message));


        Button cancelButton = (Button) deleteDialog.findViewById(R.id.dialog_cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });

        Button okButton = (Button) deleteDialog.findViewById(R.id.dialog_ok_button);
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The animation count is set before any animation starts, so the countdown in
                // animateRemoveView reaches zero only after the last row.
                pendingRemovals = selectedPositions.size();
                // Descending order puts the highest positions first, and deleteSelectedAddresses
                // relies on this same list.
                Collections.sort(selectedPositions, Collections.reverseOrder());
                for (int j = 0; j < selectedPositions.size(); j++) {
                    for (int i = 0; i < addressLayouts.size(); i++) {
                        if (addressLayouts.get(i).getTag().equals(selectedPositions.get(j)))
                            animateRemoveView(addressLayouts.get(i));
                    }
                }
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Sends a log call naming the service, the city and the user's first name. Its success result
     * is ignored, and only a failure shows the error dialog.
     */
    public void fetchAddresses(String identifier, City city, String link) {
        addressesTask = new LogService(this);
        addressesTask.setCallback(addressesCallback);
        addressesTask.execute(identifier, city, link);
    }

    private ServiceCallback<LogResult> addressesCallback = new ServiceCallback<LogResult>() {
        public void onResult(final LogResult data) {

        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            }catch(Exception e){
                System.out.println(e);
            }
        }
    };
    
    /**
     * Referrer string attached as campaign parameters to analytics hits. It stays empty until
     * onStart reads it in non-debug builds.
     */
    String searchIdentifier = "";
    
    @Override
    protected void onStart() {
        super.onStart();
        try {
        	// Analytics run only outside debug. The tracker, screen name and referrer set here are
        	// reused by the row-tap event.
        	if(!AppPreferences.isDebug(getApplicationContext())){
	            analyticsTracker = ((RenreTix)getApplication()).getTracker();
	        	analyticsTracker.setScreenName(ScreenNames.toScreenName(this.getClass().getSimpleName()));
	        	searchIdentifier = AppPreferences.getReferrer(this);
	        	analyticsTracker.send(new HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(searchIdentifier).build());
        	}
        }catch (Exception e) {
        	// An analytics error is printed and does not stop the screen from starting.
        	e.printStackTrace();
        }
    }
}
