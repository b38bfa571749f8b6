/*
 * Collects a delivery address in a form whose labels, layout and required fields follow the
 * country code of the session's city, and rechecks completeness after each edit. On confirm, the
 * country code picks how coordinates are found: a coordinate service, a geocoder, a zip lookup
 * chained to a city list and a geocode, or no lookup at all. The lookups lead to saveAddress.
 * After saving, the screen returns the updated session; when opened from the cart with a
 * restaurant, it checks delivery coverage and opens checkout or the address list. The callbacks
 * share session, newAddress, selectedArea, streets and pendingAction, and dialogs are managed by
 * numeric id.
 */
package com.renretix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.tracking.lifecycle.ActivityTracker;
import com.renretix.adapters.FilterableOptionAdapter;
import com.renretix.adapters.IndexListener;
import com.renretix.adapters.SelectableOption;
import com.renretix.analytics.EventLogger;
import com.renretix.model.Address;
import com.renretix.model.Area;
import com.renretix.model.City;
import com.renretix.model.Country;
import com.renretix.model.Order2;
import com.renretix.model.Restaurant;
import com.renretix.model.Restaurant2;
import com.renretix.model.Street;
import com.renretix.services.ServiceCallback;
import com.renretix.services.brazil.BrAddress;
import com.renretix.services.brazil.BrAddressTask;
import com.renretix.services.brazil.BrPrefixesTask;
import com.renretix.services.cities.AreasTask;
import com.renretix.services.cities.GetAreasByCityIdResult;
import com.renretix.services.countries.GetCitiesResult;
import com.renretix.services.countries.GetSortedCitiesTask;
import com.renretix.services.functions.GetCoordinatesResult;
import com.renretix.services.functions.GetCoordinatesTask;
import com.renretix.services.g.GeocodeResult;
import com.renretix.services.g.GeocodeTask;
import com.renretix.services.g.LatLng2;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.restaurants.ValidateCoordinatesResult;
import com.renretix.services.restaurants.ValidateCoordinatesResult2;
import com.renretix.services.restaurants.ValidateCoordinatesService;
import com.renretix.services.user.SaveAddressResult;
import com.renretix.services.user.SaveAddressService;
import com.renretix.utils.AddressFormatter;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.NeighborhoodDialog;
import com.renretix.utils.ScreenNames;
import com.renretix.utils.SessionParameters;
import com.renretix.utils.TextFieldUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The same watcher is attached to the street, number, complement, corner, neighborhood and phone
 * fields, and for "br" to the zip field, so any edit reruns updateConfirmButton and the zip hyphen
 * handling. PositionCallback lets the neighborhood filter adapter report its results to
 * onPositionChanged, which shows or hides the empty-results message.
 */
public class CreateModifyAddressActivity extends ActionBarActivity implements TextWatcher, IndexListener.PositionCallback {

    private ActionBar actionBar;
    /**
     * The order is passed in and returned under the "extra_session" key. This screen adds or
     * replaces addresses in it, sets its delivery address and caches the city's areas in it, so
     * every exit path puts it back into the result intent.
     */
    private Order2 session;
    /**
     * May be null. When it is set, a successful save takes the cart or checkout branch instead of
     * simply returning. It also supplies the delivery area list and the id sent for coordinate
     * validation.
     */
    private Restaurant restaurant;
    /**
     * Serves as a holder for zip lookup data: the display name holds the city, the logo URL the
     * street, the description the state, and the categories the distinct states of the loaded
     * cities. It is created in zipCallback or citiesCallback.
     */
    Restaurant2 locationDetails;
    /**
     * Candidate streets from the latest coordinate or geocode lookup; dialog 58 shows them when
     * there is more than one.
     */
    private ArrayList<Street> streets;
    private TextView zipLabel, streetLabel, numberLabel, cornerLabel, complementLabel, neighborhoodLabel, phoneLabel;
    private EditText zipInput, streetInput, numberInput, complementInput, cornerInput, phoneInput;
    private RelativeLayout neighborhoodLayout;
    private TextView neighborhoodValue;
    /**
     * Non-null in edit mode; its id is reused for the save request and its fields prefill the
     * form.
     */
    private Address existingAddress;
    /**
     * Built by saveAddress from the form fields, then completed by saveCallback with the server id
     * and the city name.
     */
    private Address newAddress;
    private Street selectedStreet;
    private Area selectedArea = null;
    private Button confirmButton;
    Dialog neighborhoodDialog, messageDialog;
    Dialog loadingDialog;
    /**
     * formValid is set only by updateConfirmButton and decides whether a confirm press goes ahead
     * or highlights the missing fields.
     */
    private boolean cameFromCart, noStreetsYet, formValid = false;
    /**
     * Three slots: slot 0 names the last step started ("invokeFindLocation", "invokeSaveAddress"
     * or "invokeValidateCoordinates"), and slots 1 and 2 hold the latitude and longitude of the
     * last save. onCreate first fills it with three plain objects so set on indexes 0 to 2 works.
     * Those objects match no step name, so the first confirm falls to the default findForCountry
     * branch.
     */
    private ArrayList<Object> pendingAction = new ArrayList<Object>();
    private RelativeLayout mainLayout, coLayout;
    RelativeLayout emptyLayout;
    TextView emptyMessage;
    View divider;
    /**
     * First visible row of the neighborhood list. It is recorded when that dialog is dismissed and
     * restored when the list is rebuilt, so reopening keeps the scroll place.
     */
    int savedScrollPosition;
    ImageView clearIcon, errorIcon, searchIcon;
    /**
     * If this is true when the message dialog closes, the neighborhood list reopens instead of the
     * keyboard; the flag is reset at that point.
     */
    boolean showNeighborhoodAgain;
    /**
     * searchText is the current neighborhood filter used in the no-results message.
     * neighborhoodName and neighborhoodType come from the country's neighborhood label resource.
     * dialogMessage is the text dialog 60 shows and is set before each showDialog(60).
     */
    String searchText = "", neighborhoodName = "", neighborhoodType = "", dialogMessage = "";
    AutoCompleteTextView neighborhoodSearch;
    DisplayMetrics displayMetrics;
    FilterableOptionAdapter optionAdapter;
    /**
     * -1 means nothing chosen or the list was cancelled, -2 means the rebuilt list preselected the
     * row matching selectedArea, and any other value is the position of the row last clicked.
     */
    int selectedOption = -1;
    Typeface boldTypeface, lightTypeface, regularTypeface;
    View.OnFocusChangeListener focusListener;
    /**
     * Reference time for checkSessionExpired; it is reset to now on each check that does not
     * expire and in onSaveInstanceState.
     */
    Calendar leaveTime;
    Tracker tracker;

    private AreasTask areasTask;
    /**
     * The areas are stored in the session so the neighborhood dialog can list them. For "pe", when
     * a street came in with the intent, the zone whose name equals that street's city becomes the
     * selected area and is shown in the form. The loop does not stop at a match, so with duplicate
     * names the last one wins. The other branch only sends a log entry tagged "GetAreas".
     */
    private ServiceCallback<GetAreasByCityIdResult> areasCallback = new ServiceCallback<GetAreasByCityIdResult>() {
        @Override
        public void onResult(GetAreasByCityIdResult result) {
            if (result == null || result.statusCode != 0) {

                session.setZones(result.filterAreas());

                if (session.getCity().getCountry().getShortName().equals("pe")) {
                    if (result.filterAreas() != null && selectedStreet != null) {
                        for (int i = 0; i < session.getZones().size(); i++) {
                            if (session.getZones().get(i).getName().equals(selectedStreet.getCity())) {
                                selectedArea = session.getZones().get(i);
                                neighborhoodValue.setText(selectedArea.getName());
                                neighborhoodValue.setTextColor(getResources().getColor(R.color.neighborhood_selected));
                            }
                        }
                    }
                }
            } else {
                sendLog("GetAreas",session.getCity(),session.getFirstName());
            }
        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            } catch(Exception e) {
                System.out.println(e);
            }
        }
    };

    private GetCoordinatesTask coordinatesTask;
    /**
     * The count of raw addresses picks the path, while the coordinates come from the street list
     * converted with the country code. No address saves without coordinates, several open the
     * choice dialog 58, and exactly one saves with the first street's latitude and longitude when
     * that list is not empty. The other branch is logged as "GetCoordinates".
     */
    private ServiceCallback<GetCoordinatesResult> coordinatesCallback = new ServiceCallback<GetCoordinatesResult>() {
        @Override
        public void onResult(GetCoordinatesResult result) {
            if (result == null || result.statusCode != 0) {
                ArrayList<Address> addresses = result.getAddresses();
                streets = result.toStreetAddresses(session.getCity().getCountry().getShortName());
                if (addresses.isEmpty()) {
                    saveAddress(null, null);
                } else if (addresses.size() > 1) {
                    // Dialog 58 receives the street list only when onCreateDialog builds it.
                    // Removing the cached instance first forces a rebuild with the current
                    // streets; without it, a second lookup would show the old choices.
                    removeDialog(58);
                    showDialog(58);
                } else {
                    try {
                        if (streets.size() != 0) {
                            saveAddress(streets.get(0).getLatitude(), streets.get(0).getLongitude());
                        }
                    } catch(Exception e) {
                        System.out.println(e);
                    }
                }
            } else {
                sendLog("GetCoordinates",session.getCity(),session.getFirstName());
            }
        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            } catch(Exception e) {
                System.out.println(e);
            }
        }
    };

    private GeocodeTask geocodeTask;
    /**
     * Each converted street gets, in its country field, the formatted address string at the same
     * index, so the formatted list must be at least as long as the results. Zero streets saves
     * without coordinates, two or more open dialog 58, and one saves with the first result's
     * geometry location turned into strings. The other branch is logged as "GetGoogleLocation".
     */
    private ServiceCallback<GeocodeResult> geocodeCallback = new ServiceCallback<GeocodeResult>() {
        @Override
        public void onResult(GeocodeResult result) {
            if (result == null || result.statusCode != 0) {
                streets = result.toAppLocations();
                ArrayList<String> formattedAddresses = AddressFormatter.formatAddresses(result.getResults(), session.getCity().getCountry().getShortName());
                for (int i = 0; i < streets.size(); i++) {
                    streets.get(i).setCountry(formattedAddresses.get(i));
                }
                if (streets.isEmpty()) {
                    saveAddress(null, null);
                } else if (streets.size() > 1) {
                    removeDialog(58);
                    showDialog(58);
                } else {
                    LatLng2 latLng = result.getResults().get(0).getGeometry().getLocation();
                    saveAddress(latLng.getLat().toString(), latLng.getLng().toString());
                }
            } else {
                sendLog("GetGoogleLocation",session.getCity(),session.getFirstName());
            }
        }

        @Override
        public void onFailure() {
            // clear the session's delivery street
            session.setDeliveryStreet(null);
            try {
                showDialog(59);
            } catch(Exception e) {
                System.out.println(e);
            }
        }
    };

    private SaveAddressService saveTask;
    private ServiceCallback<SaveAddressResult> saveCallback = new ServiceCallback<SaveAddressResult>() {
        @Override
        public void onResult(SaveAddressResult result) {
            // The server id overwrites the id set by saveAddress only when the response carries
            // one; otherwise an edited address keeps its own id. The other branch only calls
            // sendLog with "SaveAddress".
            if (result == null || result.statusCode != 0) {
                if (result.getAddressId() != null) {
                    newAddress.setId(result.getAddressId());
                }

                newAddress.setCityName(session.getCity().getDisplayName());

                // With a restaurant, the address step preference is set to "New" and the cart flag
                // picks the next step. Without one, the branch further down returns to the caller.
                if (restaurant != null) {
                        AppPreferences.setAddressStep(getApplicationContext(), "New");

                        if (cameFromCart) {
                            // For "mx", "pa", and "uy" cities other than "Montevideo", delivery is
                            // judged by area name in checkDeliveryArea. These are the cases where
                            // findLocation saves without coordinates, so there is nothing to
                            // validate on the server.
                            if (session.getCity().getCountry().getShortName().equals("mx")
                                    || session.getCity().getCountry().getShortName().equals("pa")) {
                                checkDeliveryArea();
                            } else if (session.getCity().getCountry().getShortName().equals("uy")
                                    && !session.getCity().getDisplayName().equals("Montevideo")){
                                checkDeliveryArea();
                            } else {
                                String nlatitude = newAddress.getLatitude();
                                String nlongitude = newAddress.getLongitude();
                                // The address skips server validation only when both coordinates
                                // are null; a save with just one coordinate still goes to
                                // validateCoordinates.
                                if ((nlatitude == null) && (nlongitude == null)){
                                    goToCheckout();
                                } else {
                                    validateCoordinates();
                                }
                            }
                        } else {

                            // In edit mode, the replaced address is also returned under
                            // "extra_address". A new address is appended and made the session's
                            // delivery address.
                            Intent feedback = new Intent();

                            if (existingAddress == null) {
                                session.getAddresses().add(newAddress);
                                session.setDeliveryAddress(newAddress);
                            } else {
                                session.replaceAddress(newAddress);
                                feedback.putExtra("extra_address", newAddress);
                            }

                            feedback.putExtra("extra_session", session);
                            setResult(RESULT_OK, feedback);
                            finish();
                        }
                } else {
                    // Same as the cart-less branch above, except that a new address is not made
                    // the session's delivery address.
                    Intent feedback = new Intent();

                    if (existingAddress == null) {
                        session.getAddresses().add(newAddress);
                    } else {
                        session.replaceAddress(newAddress);
                        feedback.putExtra("extra_address", newAddress);
                    }

                    feedback.putExtra("extra_session", session);
                    setResult(RESULT_OK, feedback);
                    finish();
                }
            } else {
                sendLog("SaveAddress",session.getCity(),session.getFirstName());
            }
        }

        @Override
        public void onFailure() {

            try {
                showDialog(59);
            } catch(Exception e) {
                System.out.println(e);
            }
        }
    };

    private ValidateCoordinatesService validateTask;
    private ServiceCallback<ValidateCoordinatesResult> validateCallback = new ServiceCallback<ValidateCoordinatesResult>() {
        @Override
        public void onResult(ValidateCoordinatesResult result) {
            // A zone that delivers is stored as the restaurant's service info before checkout;
            // otherwise the address list opens with the outside-service message. The other branch
            // is logged as "ValidateCoordinates".
            if (result == null || result.statusCode != 0) {
                ValidateCoordinatesResult2 zone = result.getZone();
                if (zone.isDelivers()) {
                    restaurant.setServiceInfo(zone);
                    goToCheckout();
                } else {
                    goToMyAddresses(getString(R.string.outside_service_polygon));
                }
            } else {
                sendLog("ValidateCoordinates",session.getCity(),session.getFirstName());
            }
        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            } catch(Exception e) {
                System.out.println(e);
            }
        }
    };

    private BrAddressTask brAddressTask;
    private BrPrefixesTask prefixesTask;
    private ServiceCallback<BrAddress> zipCallback = new ServiceCallback<BrAddress>() {
        @Override
        public void onResult(BrAddress result) {
            // The message text decides the path. "CEP_NOT_FOUND" falls back to geocoding the typed
            // street and city, and "CEP_NOT_EXISTS" shows dialog 60 with the zip-not-found text.
            // Any other message copies city, prefix, street and state into a new locationDetails
            // and loads the country's sorted cities, whose callback then geocodes. Results outside
            // the outer condition get no dialog and no log.
            if (result == null || result.statusCode != 0) {
                if (result != null && result.message != null && result.message.equals("CEP_NOT_FOUND")) {
                    geocodeByStreet();
                } else if (result != null && result.message != null && result.message.equals("CEP_NOT_EXISTS")) {
                    dialogMessage = getString(R.string.zip_not_found);
                    showDialog(60);
                } else {
                    locationDetails = new Restaurant2();
                    locationDetails.setDisplayName(result.getCity());
                    locationDetails.setPrefix(result.getPrefix());
                    locationDetails.setLogoUrl(result.getStreet());
                    locationDetails.setDescription(result.getState(), true);
                    loadSortedCities(session.getCity().getCountry().getId());
                }
            }
        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            } catch(Exception e) {
                System.out.println(e);
            }
        }
    };

    private GetSortedCitiesTask sortedCitiesTask;
    private ServiceCallback<GetCitiesResult> citiesCallback = new ServiceCallback<GetCitiesResult>() {
        @Override
        public void onResult(GetCitiesResult result) {
            if (result == null || result.statusCode != 0) {
                City closestCity = null;
                ArrayList<City> cities = result.getCities();

                // A fresh holder is made when none exists yet, so the cities and the states list
                // have somewhere to be stored.
                if (locationDetails != null) {
                    locationDetails.setCities(cities);
                } else {
                    locationDetails = new Restaurant2();
                    locationDetails.setCities(cities);
                }

                ArrayList<String> states = new ArrayList<String>();
                // For each session country coded "br", the loop assigns that country to every
                // city. It picks as closestCity the city whose display name equals the zip
                // lookup's city, with a later match replacing an earlier one. It also collects
                // each state once in first-seen order: cities in states X, Y, X give [X, Y]. The
                // city list is then stored on that country. When no session country is "br", this
                // loop does nothing and the states list stays empty.
                for (int i = 0; i < session.getCountries().size(); i++) {
                    if (session.getCountries().get(i).getShortName().equals("br")) {

                        for (int j = 0; j < cities.size(); j++) {
                            City city = cities.get(j);

                            if (locationDetails.getDisplayName() != null) {
                                if (locationDetails.getDisplayName().equals(city.getDisplayName())) {
                                    closestCity = city;
                                }
                            }

                            if (!states.contains(city.getState())) {
                                states.add(city.getState());
                            }

                            city.setCountry(session.getCountries().get(i));
                        }

                        session.getCountries().get(i).setCities(cities);
                    }
                }

                locationDetails.setCategories(states);

                // The street text sent to the geocoder combines the image URL and the logo URL of
                // locationDetails, which holds the street from the zip lookup. The city comes from
                // the matched closestCity, or from the zip's city when no city matched.
                geocodeWithParts(numberInput.getText().toString(), locationDetails.getImageUrl() + " " + locationDetails.getLogoUrl(),
                        closestCity != null ? closestCity.getDisplayName() : locationDetails.getDisplayName(), false);
            }
        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            } catch(Exception e) {
                System.out.println(e);
            }
        }
    };

    private LogService logTask;
    /**
     * The log result is ignored, but a failed log request still shows the connection-error dialog
     * 59.
     */
    private ServiceCallback<LogResult> logCallback = new ServiceCallback<LogResult>() {
        @Override
        public void onResult(LogResult logResult) {
        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            } catch(Exception e) {
                System.out.println(e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_modify_address);

        // Applies the language stored in preferences to the base and application contexts through
        // AppPreferences.
        AppPreferences.setAppLocale(getBaseContext(),getApplicationContext(),AppPreferences.getLanguage(getApplicationContext()));

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);

        // The three fonts are loaded from assets once and reused for labels, inputs, the toolbar
        // title and the dialogs built later.
        boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        displayMetrics = getResources().getDisplayMetrics();

        mainLayout = (RelativeLayout) findViewById(R.id.address_form);
        coLayout = (RelativeLayout) findViewById(R.id.address_form_co);
        zipLabel = (TextView) findViewById(R.id.zip_label);
        streetLabel = (TextView) findViewById(R.id.street_label);
        numberLabel = (TextView) findViewById(R.id.number_label);
        cornerLabel = (TextView) findViewById(R.id.corner_label);
        complementLabel = (TextView) findViewById(R.id.complement_label);
        neighborhoodLabel = (TextView) findViewById(R.id.neighborhood_label);
        phoneLabel = (TextView) findViewById(R.id.phone_label);

        zipLabel.setTypeface(lightTypeface);
        streetLabel.setTypeface(lightTypeface);
        numberLabel.setTypeface(lightTypeface);
        cornerLabel.setTypeface(lightTypeface);
        complementLabel.setTypeface(lightTypeface);
        neighborhoodLabel.setTypeface(lightTypeface);
        phoneLabel.setTypeface(lightTypeface);

        zipInput = (EditText) findViewById(R.id.zip_input);
        streetInput = (EditText) findViewById(R.id.street_input);
        numberInput = (EditText) findViewById(R.id.number_input);
        complementInput = (EditText) findViewById(R.id.complement_input);
        cornerInput = (EditText) findViewById(R.id.corner_input);
        neighborhoodLayout = (RelativeLayout) findViewById(R.id.neighborhood_layout);
        neighborhoodValue = (TextView) findViewById(R.id.neighborhood_value);
        phoneInput = (EditText) findViewById(R.id.phone_input);
        divider = findViewById(R.id.neighborhood_divider);
        errorIcon = (ImageView) findViewById(R.id.neighborhood_icon);

        zipInput.setTypeface(regularTypeface);
        streetInput.setTypeface(regularTypeface);
        numberInput.setTypeface(regularTypeface);
        complementInput.setTypeface(regularTypeface);
        cornerInput.setTypeface(regularTypeface);
        neighborhoodValue.setTypeface(regularTypeface);
        phoneInput.setTypeface(regularTypeface);

        confirmButton = (Button) findViewById(R.id.confirm_button);
        confirmButton.setTypeface(boldTypeface);

        // Each registration makes any edit call updateConfirmButton. The neighborhood value is
        // watched too, because choosing an area replaces the placeholder text that marks it as
        // missing.
        streetInput.addTextChangedListener(this);
        numberInput.addTextChangedListener(this);
        complementInput.addTextChangedListener(this);
        cornerInput.addTextChangedListener(this);
        neighborhoodValue.addTextChangedListener(this);
        phoneInput.addTextChangedListener(this);

        // Pressing "next" on the corner field opens the neighborhood list instead of moving focus,
        // and returning true consumes the action. Other actions fall through to the default
        // behavior.
        cornerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean processed = false;
                if (id == EditorInfo.IME_ACTION_NEXT) {
                    onEditNeighborhood(neighborhoodLayout);
                    processed = true;
                }
                return processed;
            }
        });

        Intent callerIntent = getIntent();
        // The cart flag controls the title, the confirm text and the path taken after a save.
        cameFromCart = callerIntent.getBooleanExtra("came_from_cart", false);
        // After a restart, the session, restaurant, area and leave time are read from the bundle
        // under the keys onSaveInstanceState writes. Expiry is checked at once, which may finish
        // the screen through onBackPressed while onCreate carries on. A fresh start takes the
        // session and restaurant from the intent and starts the clock now.
        if (savedInstanceState != null) {
            session = (Order2)savedInstanceState.getSerializable("extra_session");
            restaurant = (Restaurant)savedInstanceState.getSerializable("extra_restaurant");
            selectedArea = (Area)savedInstanceState.getSerializable("selected_adrea");
            leaveTime = (Calendar)savedInstanceState.getSerializable("calendarLeave");
            checkSessionExpired();
        } else {
            restaurant = (Restaurant)callerIntent.getSerializableExtra("extra_restaurant");
            session = (Order2)callerIntent.getSerializableExtra("extra_session");
            leaveTime = Calendar.getInstance();
        }

        // "co" uses its own form layout and hides the main one.
        if (session.getCity().getCountry().getShortName().equals("co")) {
            coLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        } else {
            coLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < 3; i++) {
            pendingAction.add(new Object());
        }

        // The label string is looked up by the name "new_location_neighborhood_" plus the country
        // code, for example "new_location_neighborhood_ar". Every country code served therefore
        // needs a string resource of that name, because getIdentifier returns 0 for a missing name
        // and getString then throws.
        neighborhoodName = getString(getResources().getIdentifier("new_location_neighborhood_" +
                session.getCity().getCountry().getShortName(), "string", getPackageName()));
        neighborhoodLabel.setText(neighborhoodName);

        // A passed address switches the screen to edit mode; the edit title is used only when the
        // screen did not come from the cart.
        existingAddress = (Address) callerIntent.getSerializableExtra("extra_address");
        noStreetsYet = callerIntent.getBooleanExtra("noStreetsYet", false);

        if (existingAddress != null && !cameFromCart) {
            setupToolbar(getString(R.string.edit_address_title));
        } else {
            setupToolbar(getString(R.string.new_address_title));
        }

        if (session.getCity().getCountry().getShortName().equals("ar")) {
            cornerLabel.setText(getResources().getString(R.string.corner_label_ar));
            complementLabel.setText(getResources().getString(R.string.complement_label_ar));
        } else if (session.getCity().getCountry().getShortName().equals("br")) {
            // For "br", the zip field is shown with a 9-character limit. That fits five digits,
            // the hyphen onTextChanged inserts after the fifth, and three more, as in "12345-678".
            // The zip field also gets the watcher and the focus.
            zipInput.setVisibility(View.VISIBLE);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(9);
            zipInput.setFilters(filterArray);
            zipInput.setVisibility(View.VISIBLE);
            zipInput.addTextChangedListener(this);
            zipInput.requestFocus();
            zipInput.setSelection(zipInput.getText().length());

            complementLabel.setText(getResources().getString(R.string.complement_label_br));

            zipLabel.setVisibility(View.VISIBLE);
            zipLabel.setText(getString(R.string.zip_label));
            // Margins are given in dp and multiplied by the screen density, so 10 dp at density
            // 2.0 gives 20 px. The main form is moved below the zip label.
            RelativeLayout.LayoutParams mainLp = (RelativeLayout.LayoutParams)mainLayout.getLayoutParams();
            mainLp.setMargins(0, (int)(10 * (displayMetrics.density)), 0, 0);
            mainLp.addRule(RelativeLayout.BELOW, R.id.zip_label);
            mainLayout.setLayoutParams(mainLp);

        } else if (session.getCity().getCountry().getShortName().equals("mx")) {

            int width = 0, xposition = 0, xposition2 = 0;

            // For "mx", the width and two left offsets are picked by the screen density bucket and
            // later multiplied by the density. At DENSITY_XHIGH (density 2.0), the inputs become
            // 190 × 2 = 380 px wide and the divider starts 30 × 2 = 60 px from the left. Unlisted
            // buckets use the default values.
            switch (displayMetrics.densityDpi) {
                case DisplayMetrics.DENSITY_LOW: //(120)
                    width = 140;
                    xposition = 77;
                    xposition2 = 87;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM: //(160)
                    width = 150;
                    xposition = 70;
                    xposition2 = 80;
                    break;
                case DisplayMetrics.DENSITY_HIGH: //(240)
                    width = 150;
                    xposition = 68;
                    xposition2 = 78;
                    break;
                case DisplayMetrics.DENSITY_XHIGH: //(320)
                    width = 190;
                    xposition = 30;
                    xposition2 = 40;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH: //(480)
                    width = 190;
                    xposition = 30;
                    xposition2 = 40;
                    break;
                default:
                    width = 150;
                    xposition = 30;
                    xposition2 = 40;
                    break;
            }

            numberLabel.setText(getString(R.string.number_label_mx));
            cornerLabel.setText(getString(R.string.corner_label_mx));
            complementLabel.setText(getString(R.string.complement_label_mx));

            // Each input gets new layout params with the chosen width: right-aligned 10 dp from
            // the edge and stacked below the previous input with a 30 dp gap. Changing one of
            // these rules shifts every input placed under it.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (width * (displayMetrics.density)),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.street_label);
            lp.setMargins(0, 0, (int) (10 * (displayMetrics.density)), 0);
            streetInput.setLayoutParams(lp);

            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams((int) (width * (displayMetrics.density)),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp2.addRule(RelativeLayout.BELOW, R.id.street_input);
            lp2.setMargins(0, (int) (30 * (displayMetrics.density)), (int) (10 * (displayMetrics.density)), 0);
            numberInput.setLayoutParams(lp2);

            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams((int) (width * (displayMetrics.density)),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp3.addRule(RelativeLayout.BELOW, R.id.number_input);
            lp3.setMargins(0, (int) (30 * (displayMetrics.density)), (int) (10 * (displayMetrics.density)), 0);
            complementInput.setLayoutParams(lp3);

            RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams((int) (width * (displayMetrics.density)),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp4.addRule(RelativeLayout.BELOW, R.id.complement_input);
            lp4.setMargins(0, (int) (30 * (displayMetrics.density)), (int) (10 * (displayMetrics.density)), 0);
            cornerInput.setLayoutParams(lp4);

            // The neighborhood divider is 1 px high at the bottom of its row, starting at the
            // first offset. The neighborhood text sits at the second offset, 2 dp above the
            // bottom.
            RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams((int) (width * (displayMetrics.density)),
                    1);
            lp5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp5.setMargins((int) (xposition * (displayMetrics.density)), 0, 0, 0);
            divider.setLayoutParams(lp5);

            RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp6.setMargins((int) (xposition2 * (displayMetrics.density)), 0, 0, (int) (2 * (displayMetrics.density)));
            neighborhoodValue.setLayoutParams(lp6);

            RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams((int) (width * (displayMetrics.density)),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp7.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.phone_label);
            lp7.setMargins(0, (int) (30 * (displayMetrics.density)), (int) (10 * (displayMetrics.density)), 0);
            phoneInput.setLayoutParams(lp7);

        }

        // In every layout but "co", the corner label and the complement input are pinned below the
        // main address form, which the "br" branch has already moved below the zip label.
        if (!session.getCity().getCountry().getShortName().equals("co")) {
            RelativeLayout.LayoutParams lp8 = (RelativeLayout.LayoutParams)cornerLabel.getLayoutParams();
            RelativeLayout.LayoutParams lp9 = (RelativeLayout.LayoutParams)complementInput.getLayoutParams();

            lp8.addRule(RelativeLayout.BELOW, R.id.address_form);
            lp9.addRule(RelativeLayout.BELOW, R.id.address_form);

            cornerLabel.setLayoutParams(lp8);
            complementInput.setLayoutParams(lp9);
        }

        if (existingAddress != null) {
            confirmButton.setText(getString(R.string.save_changes));

            // An area restored from saved state takes precedence over the address's own area. The
            // field prefills below run only when the stored street is non-null.
            if (selectedArea == null) {
                selectedArea = existingAddress.getArea();
            }

            if (existingAddress.getStreet() != null) {
                streetInput.setText(existingAddress.getStreet());
                streetInput.setSelection(streetInput.getText().length());
            }

            if (existingAddress.getStreet() != null) {
                numberInput.setText(existingAddress.getDoorNumber());
            }

            if (existingAddress.getStreet() != null) {

                if(existingAddress.getComplement() != null && !existingAddress.getComplement().equals("")) {
                    try {
                        if (session.getCity().getCountry().getShortName().equals("ar")) {
                            // For "ar", the complement is stored as parts joined by "|" and shown
                            // as one text. "a|b" becomes "ab", "|b" becomes "b", and "a|" becomes
                            // "a" because split drops trailing empty strings. Parts after the
                            // second are not shown. Any exception is printed and skips the
                            // prefill.
                            String complements[] = existingAddress.getComplement().split("\\|");
                            if (complements != null && complements.length > 0) {
                                if (complements.length > 1) {
                                    if (complements[0].equals("")) {
                                        complementInput.setText(complements[1]);
                                    } else if (complements[1].equals("")) {
                                        complementInput.setText(complements[0]);
                                    } else {
                                        complementInput.setText(complements[0] + complements[1]);
                                    }
                                } else {
                                    complementInput.setText(complements[0]);
                                }
                            }
                        } else {
                            if (existingAddress.getComplement() != null && !existingAddress.getComplement().equals("")) {
                                complementInput.setText(existingAddress.getComplement());
                            }
                        }
                    } catch(Exception e) {
                        System.out.println(e);
                    }
                }

            }

            if (existingAddress.getStreet() != null) {
                cornerInput.setText(existingAddress.getCorner());
            }

            if (existingAddress.getStreet() != null) {
                neighborhoodValue.setText(existingAddress.getArea().getName());
                neighborhoodValue.setTextColor(getResources().getColor(R.color.neighborhood_selected));
            }

            if (existingAddress.getStreet() != null) {
                phoneInput.setText(existingAddress.getPhone());
            }

            if (existingAddress.getStreet() != null) {
                if (session.getCity().getCountry().getShortName().equals("br")) {
                    if(existingAddress != null && existingAddress.getZipCode() != null && !existingAddress.getZipCode().equals("")) {
                        zipInput.setText(existingAddress.getZipCode());
                        zipInput.requestFocus();
                        zipInput.setSelection(zipInput.getText().length());

                        // A stored zip of exactly five characters gets the hyphen that typing
                        // would have added.
                        if(zipInput.getText().toString().length() == 5) {
                            zipInput.append("-");
                        }
                    } else {
                        streetInput.requestFocus();
                    }
                }
            }
        }

        // A street passed from the calling screen prefills the street and number; for "br", its
        // district value goes into the zip field.
        selectedStreet = (Street) callerIntent.getSerializableExtra("extra_street");

        if (selectedStreet != null) {
            if (session.getCity().getCountry().getShortName().equals("br")) {
                if (selectedStreet.getDistrict() != null && !selectedStreet.getDistrict().equals("")) {
                    zipInput.setText(selectedStreet.getDistrict());
                    streetInput.requestFocus();

                    if(zipInput.getText().toString().length() == 5) {
                        zipInput.append("-");
                    }
                } else {
                    streetInput.requestFocus();
                }

                streetInput.setText(selectedStreet.getName());
                streetInput.setSelection(streetInput.getText().length());
                numberInput.setText(selectedStreet.getNumber());
            } else if  (session.getCity().getCountry().getShortName().equals("co")) {
                // For "co", the first two space-separated words of the street name become the
                // street field. A name with fewer than two words throws; the exception is printed
                // and the fields are left as they were.
                try {
                    String[] parts = selectedStreet.getName().split(" ");
                    streetInput.setText(parts[0] + " " + parts[1]);
                    streetInput.setSelection(streetInput.getText().length());
                    for (int i = 2; i < parts.length; i++) {
                        numberInput.setText(parts[i]);
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            } else {
                streetInput.setText(selectedStreet.getName());
                streetInput.setSelection(streetInput.getText().length());
                numberInput.setText(selectedStreet.getNumber());
            }
        }

        // request the area list when the session has none
        if (session.getZones() == null || session.getZones().size() == 0) {
            // The request runs in the background; areasCallback stores the result in the session
            // and, for "pe", may preselect an area.
            loadAreas();
        }

        // Showing the chosen area's name replaces the placeholder, so updateConfirmButton no
        // longer treats the neighborhood as missing.
        if (selectedArea != null) {
            neighborhoodValue.setText(selectedArea.getName());
            neighborhoodValue.setTextColor(getResources().getColor(R.color.neighborhood_selected));
        }


        // Later assignments win. Edit mode ends with "save changes"; otherwise a non-cart start or
        // the noStreetsYet flag gives "save address"; a cart start with neither keeps the layout's
        // text.
        if (!cameFromCart) {
            confirmButton.setText(getString(R.string.save_address));
        }

        if (noStreetsYet) {
            confirmButton.setText(getString(R.string.save_address));
        }

        if (existingAddress != null) {
            confirmButton.setText(getString(R.string.save_changes));
        }

        // Focusing any of the text fields moves the cursor to the end of its text.
        focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((EditText)v).setSelection(((EditText)v).getText().toString().length());
                }
            }
        };
        streetInput.setOnFocusChangeListener(focusListener);
        numberInput.setOnFocusChangeListener(focusListener);
        complementInput.setOnFocusChangeListener(focusListener);
        cornerInput.setOnFocusChangeListener(focusListener);
        phoneInput.setOnFocusChangeListener(focusListener);

        // The corner_optional boolean resource changes the corner hint here and drops the corner
        // from the required fields in updateConfirmButton.
        if (getResources().getBoolean(R.bool.corner_optional)) {
            cornerInput.setHint(R.string.corner_hint_optional);
        }
    }

    /**
     * Compares the time since leaveTime with SessionParameters.sessionTime, which is given in
     * minutes. For example, a value of 30 allows 1,800,000 ms. The screen is left only when that
     * time has passed and the session's cart carries a positive session time. Otherwise the
     * clock restarts from now, so each resume extends the window.
     */
    public void checkSessionExpired() {
        Calendar now = Calendar.getInstance();
        long stayedForMs = now.getTime().getTime() - leaveTime.getTime().getTime();
        long allowedForMs =
                TimeUnit.MILLISECONDS.convert(SessionParameters.sessionTime, TimeUnit.MINUTES);
        if ((stayedForMs >= allowedForMs) && (session.getCart() != null) && (session.getCart().getSessionTime() > 0)) {
            onBackPressed();
        } else {
            leaveTime = Calendar.getInstance();
        }
    }

    @Override
    protected void onResume() {
        // Each resume reports to the activity tracker, logs a screen event with the stored
        // coordinates, and rechecks session expiry against leaveTime.
        super.onResume();
        ActivityTracker.activityResumed();
        EventLogger.logEvent("CreateModifyAddressActivity", session, restaurant,AppPreferences.getCoordinates(getApplicationContext()));
        checkSessionExpired();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.activityPaused();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button goes through onBackPressed, so the session is returned the
        // same way as with the back key.
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Replaces the action bar title with a custom view that shows the given title in the bold font
     * and hides the logo text.
     */
    private void setupToolbar(String title) {
        actionBar.setIcon(R.drawable.actionbar_icon);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView((View)null);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View actionBarView = inflater.inflate(R.layout.actionbar_custom_title, null);
        TextView logoView = (TextView)actionBarView.findViewById(R.id.actionbar_logo);
        logoView.setVisibility(View.GONE);
        TextView titleView = (TextView)actionBarView.findViewById(R.id.actionbar_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        titleView.setTypeface(boldTypeface);
        actionBar.setCustomView(actionBarView);
    }

    /**
     * For "br", the zip is checked first. Hyphens are removed, so "12345-678" becomes "12345678"
     * and passes, while a non-empty zip such as "12a45" shows the zip-not-found message and stops
     * there. An empty zip, and every other country, go straight to findLocation.
     */
    public void findForCountry(Country country) {
        if (country.getShortName().equals("br")) {
            String zipcode = zipInput.getText().toString().replaceAll("-", "");
            if (!TextFieldUtils.isEmpty(zipInput) && !TextFieldUtils.isNumeric(zipcode)) {
                dialogMessage = getString(R.string.zip_not_found);
                showDialog(60);
            } else {
                findLocation();
            }
        } else {
            findLocation();
        }
    }

    /**
     * A complete form resumes the step named in pendingAction slot 0. Pressing again after a
     * connection error therefore repeats the step that was running, such as a save with the same
     * coordinates, instead of starting a new lookup.
     */
    public void onCreateModifyClick(View v) {
        if (formValid) {

            Country country = session.getCity().getCountry();

            if (pendingAction.get(0).equals("invokeFindLocation")) {
                findForCountry(country);
            } else if (pendingAction.get(0).equals("invokeSaveAddress")){
                saveAddress((String)pendingAction.get(1), (String)pendingAction.get(2));
            } else if (pendingAction.get(0).equals("invokeValidateCoordinates")){
                validateCoordinates();
            } else {
                findForCountry(country);
            }

        } else {
            // Padding is read from the street field before any background changes, because setting
            // a background drawable can reset a view's padding. The same values are then reapplied
            // to each field.
            int tempPaddingBottom = streetInput.getPaddingBottom();
            int tempPaddingLeft = streetInput.getPaddingLeft();

            // The message dialog opens first, but the flags set below are read only when it is
            // dismissed, so they still steer what follows.
            dialogMessage = getString(R.string.incomplete_form);
            showDialog(60);

            // showNeighborhoodAgain becomes true only while the neighborhood still shows its
            // placeholder. An empty corner, number or street clears it again, so the list reopens
            // on dismiss only when the neighborhood and at most the phone are missing.
            if (neighborhoodValue.getText().toString().equals(getString(R.string.select_neighborhood))) {
                divider.setBackgroundResource(R.color.divider_color);
                errorIcon.setVisibility(View.GONE);
                showNeighborhoodAgain = true;
            } else {
                divider.setBackgroundResource(R.drawable.divider_line);
                errorIcon.setVisibility(View.VISIBLE);
                showNeighborhoodAgain = false;
            }

            // The checks run in the order phone, corner, number, street, and each empty field
            // requests focus, so the last empty one checked ends up focused. For example, with
            // number and street both empty, the street field has focus. An empty phone takes focus
            // only when the neighborhood list will not reopen.
            if (phoneInput.getText().toString().equals("")) {
                phoneInput.setBackgroundResource(R.drawable.input_error_background);
                phoneInput.setPadding(tempPaddingLeft, 0, 0, tempPaddingBottom);

                if (!showNeighborhoodAgain) {
                    phoneInput.requestFocus();
                }

            } else {
                phoneInput.setBackgroundResource(R.drawable.input_background);
                phoneInput.setPadding(tempPaddingLeft, 0, 0, tempPaddingBottom);
            }

            if (cornerInput.getText().toString().equals("")) {
                cornerInput.setBackgroundResource(R.drawable.input_error_background);
                cornerInput.setPadding(tempPaddingLeft, 0, 0, tempPaddingBottom);
                cornerInput.requestFocus();
                showNeighborhoodAgain = false;
            } else {
                cornerInput.setBackgroundResource(R.drawable.input_background);
                cornerInput.setPadding(tempPaddingLeft, 0, 0, tempPaddingBottom);
            }

            if (numberInput.getText().toString().equals("")) {
                numberInput.setBackgroundResource(R.drawable.input_error_background);
                numberInput.setPadding(tempPaddingLeft, 0, 0, tempPaddingBottom);
                numberInput.requestFocus();
                showNeighborhoodAgain = false;
            } else {
                numberInput.setBackgroundResource(R.drawable.input_background);
                numberInput.setPadding(tempPaddingLeft, 0, 0, tempPaddingBottom);
            }

            if (streetInput.getText().toString().equals("")) {
                streetInput.setBackgroundResource(R.drawable.input_error_background);
                streetInput.setPadding(tempPaddingLeft, 0, 0, tempPaddingBottom);
                showNeighborhoodAgain = false;
                streetInput.requestFocus();
            } else {
                streetInput.setBackgroundResource(R.drawable.input_background);
                streetInput.setPadding(tempPaddingLeft, 0, 0, tempPaddingBottom);
            }

        }

    }

    /**
     * Opens the neighborhood list; the corner field's "next" action uses it too.
     */
    public void onEditNeighborhood(View v) {
        showDialog(57);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 57: //Neighborhood list SELECT AREA
                neighborhoodDialog = dialog;
                neighborhoodDialog.setCanceledOnTouchOutside(true);
                neighborhoodDialog.setCancelable(true);
                setupNeighborhoodList(dialog);
                break;

            case 60: //dialog message
                messageDialog = dialog;
                ((TextView)messageDialog.findViewById(R.id.dialog_message_text)).setText(dialogMessage);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            // Dismissing the message dialog either reopens the neighborhood list, clearing
            // showNeighborhoodAgain, or forces the soft keyboard open.
            case 60: //dialog message
                messageDialog = new Dialog(this);
                messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                messageDialog.setCanceledOnTouchOutside(true);
                messageDialog.setContentView(R.layout.dialog_message);
                ((TextView)messageDialog.findViewById(R.id.dialog_message_text)).setText(dialogMessage);

                RelativeLayout okay = (RelativeLayout) messageDialog.findViewById(R.id.dialog_ok_layout);

                okay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                    }
                });

                messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        if (showNeighborhoodAgain){ //show the neighborhood options again
                            showNeighborhoodAgain = false;
                            showDialog(57);
                        } else {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }

                    }
                });
                dialog = messageDialog;
                break;
            // The connection-error dialog shown by every onFailure cannot be cancelled, so only
            // its OK button closes it.
            case 59:
                loadingDialog = new Dialog(this);
                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                loadingDialog.setCancelable(false);
                loadingDialog.setContentView(R.layout.dialog_connection_error);
                Button okBtn = (Button) loadingDialog.findViewById(R.id.dialog_ok_button);

                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.dismiss();
                    }
                });
                dialog = loadingDialog;
                break;
            case 57: //Neighborhood list SELECT AREA
                neighborhoodDialog = new Dialog(this);
                neighborhoodDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                neighborhoodDialog.setCanceledOnTouchOutside(true);
                neighborhoodDialog.setCancelable(true);
                setupNeighborhoodList(neighborhoodDialog);
                dialog = neighborhoodDialog;
                break;
            // The street choice dialog is built with the streets list as it stands at creation,
            // which is why callers remove it before showing it again.
            case 58: //Multiple results
                dialog = new NeighborhoodDialog(this);
                ((NeighborhoodDialog)dialog).setStreetSelectionListener(new NeighborhoodDialog.StreetSelectionListener() {
                    @Override
                    public void onStreetSelected(Street street, int position) {
                        String latitude = street.getLatitude();
                        String longitude = street.getLongitude();
                        // A chosen street with no coordinates, or with "0" for both, is saved
                        // without coordinates; otherwise its own latitude and longitude are saved.
                        if ((latitude == null && longitude == null) || (latitude.equals("0") && "0".equals(longitude))) {
                            saveAddress(null, null);
                        } else {
                            saveAddress(street.getLatitude(), street.getLongitude());
                        }
                    }
                });
                ((NeighborhoodDialog)dialog).setStreets(streets);
                dialog.setCanceledOnTouchOutside(true);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private void setupNeighborhoodList(Dialog dialog) {
        // Clears focus from every input so no field holds the keyboard while the list is shown.
        streetInput.clearFocus();
        numberInput.clearFocus();
        complementInput.clearFocus();
        cornerInput.clearFocus();
        phoneInput.clearFocus();

        // The content view is set anew on each call, so the list, title and search field are fresh
        // views. The dismiss listener keeps the scroll position for the next build.
        neighborhoodDialog = dialog;
        neighborhoodDialog.setContentView(R.layout.dialog_neighborhoods);
        final ListView neighborhoodList = (ListView)neighborhoodDialog.findViewById(R.id.neighborhood_list);
        neighborhoodList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        TextView title = (TextView)neighborhoodDialog.findViewById(R.id.neighborhood_title);
        title.setTypeface(regularTypeface);

        setupNeighborhoodDialog(neighborhoodDialog);

        neighborhoodDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                savedScrollPosition = neighborhoodList.getFirstVisiblePosition();
            }
        });

        title.setText(neighborhoodName);
        ArrayList<Area> list = session.getZones();
        ArrayList<SelectableOption> neighborhoods = new ArrayList<SelectableOption>();
        // Rows are built from the session zones, and the row whose name equals the selected area's
        // name is marked. Any such match sets selectedOption to -2.
        for (int i = 0; i < list.size(); i++) {
            if (selectedArea != null) {
                if (selectedArea.getName().equals(session.getZones().get(i).getName())) {
                    neighborhoods.add(new SelectableOption(true, list.get(i).getName()));
                    selectedOption = -2;
                } else {
                    neighborhoods.add(new SelectableOption(false, list.get(i).getName()));
                }
            } else {
                neighborhoods.add(new SelectableOption(false, list.get(i).getName()));
            }

        }

        optionAdapter = new FilterableOptionAdapter(this, neighborhoods, this);
        neighborhoodList.setAdapter(optionAdapter);

        // Scrolls back to the row recorded at the last dismiss.
        neighborhoodList.setSelectionFromTop(savedScrollPosition, 0);

        neighborhoodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A click clears every option's selection, marks the clicked one and redraws. The
                // area is found by matching the row label against zone names, with the first match
                // winning; if none matches, the earlier selectedArea is shown again. Focus then
                // moves to the phone field, the keyboard is forced open and the dialog closes.
                FilterableOptionAdapter adapter = (FilterableOptionAdapter) parent.getAdapter();
                SelectableOption option = adapter.getOption(position);

                for (int i = 0; i < adapter.getCount(); i++) {
                    adapter.getOption(i).setSelected(false);
                }

                option.setSelected(true);
                selectedOption = position;
                adapter.notifyDataSetChanged();

                if (selectedOption != -2) {
                    neighborhoodValue.setTextColor(getResources().getColor(R.color.neighborhood_selected));
                    for (int i = 0; i < session.getZones().size(); i++) {
                        if (session.getZones().get(i).getName().equals(option.getLabel())) {
                            selectedArea = session.getZones().get(i);
                            break;
                        }
                    }
                    neighborhoodValue.setText(selectedArea.getName());
                }
                phoneInput.requestFocus();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                neighborhoodDialog.dismiss();
            }

        });

        Button cancelButton = (Button)neighborhoodDialog.findViewById(R.id.neighborhood_cancel_button);
        cancelButton.setTypeface(regularTypeface);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel resets the position to -1 but keeps selectedArea and the neighborhood
                // shown in the form.
                selectedOption = -1;
                neighborhoodDialog.dismiss();
            }
        });

    }

    /**
     * Wires up the search box of the neighborhood dialog. The hint and the empty-results text use
     * the country's neighborhood label in lower case, the clear icon empties the search, and the
     * search key is consumed without further action.
     */
    public void setupNeighborhoodDialog(Dialog dialog) {
        neighborhoodSearch = (AutoCompleteTextView) dialog.findViewById(R.id.neighborhood_search);
        neighborhoodSearch.setTypeface(regularTypeface);
        neighborhoodType = getString(getResources().getIdentifier("new_location_neighborhood_" +
                session.getCity().getCountry().getShortName(), "string", getPackageName()));
        neighborhoodSearch.setHint(getString(R.string.search) + " " + neighborhoodType.toLowerCase());

        searchIcon = (ImageView) dialog.findViewById(R.id.neighborhood_search_icon);
        clearIcon = (ImageView) dialog.findViewById(R.id.neighborhood_clear_icon);
        clearIcon.setVisibility(View.GONE);
        emptyLayout = (RelativeLayout) dialog.findViewById(R.id.neighborhood_empty_layout);
        emptyMessage = (TextView) dialog.findViewById(R.id.neighborhood_empty_message);
        emptyMessage.setTypeface(boldTypeface);
        emptyMessage.setText(getString(R.string.no_results_for) + " " + neighborhoodType.toLowerCase() + "\"" + searchText + "\".");

        searchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        clearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                neighborhoodSearch.setText("");
            }
        });

        neighborhoodSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    return true;
                }
                return false;
            }
        });

        neighborhoodSearch.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after){
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count){
                try {

                    // The clear icon replaces the search icon while the box holds any text.
                    if (s.length() >= 1) {
                        clearIcon.setVisibility(View.VISIBLE);
                        searchIcon.setVisibility(View.GONE);
                    } else {
                        clearIcon.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                    }

                    // When the text gets shorter, the adapter's filtering is reset first, so rows
                    // removed by the longer query can return, as when "cen" becomes "ce".
                    if (count < before) // remove all filters due to deletion of a character in the textview
                        optionAdapter.resetFilteredItems();

                    if (s != null)
                        filterNeighborhoods(s.toString());

                }catch(Exception e){
                    System.out.println(e+"setwatcher");
                }
            }
        });
    }

    @Override
    public void onPositionChanged(int position) {
        if (position == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyMessage.setText(getString(R.string.no_results_for) + " " + neighborhoodType.toLowerCase() + " \"" + searchText + "\".");
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The raw text is kept for the no-results message, while filtering uses the trimmed text, so "
     * cen " filters as "cen".
     */
    public void filterNeighborhoods(String text) {
        searchText = text;
        optionAdapter.getFilter().filter(text.toString().trim());
    }

    @Override
    protected void onDestroy() {
        // Each task field holds only the latest task of its kind, because every start overwrites
        // it. That task has its progress dismissed and is cancelled; fields for tasks never
        // started stay null and are skipped.
        super.onDestroy();

        if (coordinatesTask != null) {
            coordinatesTask.dismissProgress();
            coordinatesTask.cancel(true);
        }

        if (geocodeTask != null) {
            geocodeTask.dismissProgress();
            geocodeTask.cancel(true);
        }

        if (saveTask != null) {
            saveTask.dismissProgress();
            saveTask.cancel(true);
        }

        if (validateTask != null) {
            validateTask.dismissProgress();
            validateTask.cancel(true);
        }

        if (areasTask != null) {
            areasTask.dismissProgress();
            areasTask.cancel(true);
        }

        if (logTask != null) {
            logTask.dismissProgress();
            logTask.cancel(true);
        }

        if (brAddressTask != null) {
            brAddressTask.dismissProgress();
            brAddressTask.cancel(true);
        }

        if (prefixesTask != null) {
            prefixesTask.dismissProgress();
            prefixesTask.cancel(true);
        }

        if (sortedCitiesTask != null) {
            sortedCitiesTask.dismissProgress();
            sortedCitiesTask.cancel(true);
        }
    }

    /**
     * Requests the areas of the session's city; areasCallback stores them in the session.
     */
    private void loadAreas() {
        areasTask = new AreasTask(this, true);
        areasTask.setCallback(areasCallback);
        areasTask.execute(session.getCity().getId(), false);
    }

    private void findLocation() {

        // The step is recorded first, so a confirm press after a failure anywhere in the lookup
        // restarts from here.
        pendingAction.set(0, "invokeFindLocation");

        String address = TextFieldUtils.getTrimmedText(streetInput);
        String number = TextFieldUtils.getTrimmedText(numberInput);
        // Removes "bis" in three spellings from the number and then trims it, so "123 Bis" becomes
        // "123". Other casings such as "bIs" stay.
        number = number.replace("bis", "");
        number = number.replace("BIS", "");
        number = number.replace("Bis", "");
        number = number.trim();

        City store = session.getCity();
        Country country = store.getCountry();

        // For "uy", only "Montevideo" uses the coordinate service with the typed street and
        // number; other "uy" cities save without coordinates.
        if (country.getShortName().equals("uy")) {
            if (store.getDisplayName().equals( "Montevideo")) {
                Address formAddress = new Address();
                formAddress.setStreet(address);
                formAddress.setDoorNumber(number);
                coordinatesTask = new GetCoordinatesTask(this, true);
                coordinatesTask.setCallback(coordinatesCallback);
                coordinatesTask.execute(country.getId(), store.getId(), formAddress);
            } else {
                saveAddress((String)null, (String)null);
            }
        } else if (country.getShortName().equals("pe")) { //add selected area to geocode request
            Street formAddress = new Street();
            formAddress.setName(address);
            formAddress.setNumber(number);
            geocodeTask = new GeocodeTask(this, true);
            geocodeTask.setCallback(geocodeCallback);
            String city = "lima";
            // selectedArea must be set here; the form counts as complete only once a neighborhood
            // name replaces the placeholder.
            String area = selectedArea.getName();
            String countryName = country.getName();
            geocodeTask.execute(number, address, city, area, countryName);
        } else if (session.getCity().getCountry().getShortName().equals("mx") || session.getCity().getCountry().getShortName().equals("pa")) {
            saveAddress((String)null, (String)null);
        } else {
            Street formAddress = new Street();
            formAddress.setName(address);
            formAddress.setNumber(number);
            geocodeTask = new GeocodeTask(this, true);
            geocodeTask.setCallback(geocodeCallback);
            // Other countries geocode with the city's display name, except "pr", where the city is
            // left null.
            String city = store.getDisplayName();
            if(country.getShortName().equals("pr")){
                city = null;
            }
            String countryName = country.getName();
            if (country.getShortName().equals("br") && !zipInput.getText().toString().equals("")) { // if it's Brazil, we want to get Zip
                lookupZipCode();
            } else {
                geocodeTask.execute(number, address, city, countryName);
            }
        }

    }

    /**
     * Sends the zip as typed, hyphen included; zipCallback continues the chain.
     */
    public void lookupZipCode() {
        brAddressTask = new BrAddressTask(this, true);
        brAddressTask.setCallback(zipCallback);
        brAddressTask.execute(zipInput.getText().toString());
    }

    /**
     * Used when the zip is not found. It geocodes the raw street and number fields, not the
     * trimmed, "bis"-stripped values findLocation uses.
     */
    private void geocodeByStreet() {
        geocodeTask = new GeocodeTask(this, true);
        geocodeTask.setCallback(geocodeCallback);
        geocodeTask.execute(numberInput.getText().toString(), streetInput.getText().toString(),
                session.getCity().getDisplayName(), session.getCity().getCountry().getName());
    }

    /**
     * Loads the country's cities in sorted order; citiesCallback completes the zip path.
     */
    private void loadSortedCities(Long countryId) {
        sortedCitiesTask = new GetSortedCitiesTask(this, true);
        sortedCitiesTask.setCallback(citiesCallback);
        sortedCitiesTask.execute(countryId);
    }

    @SuppressLint("DefaultLocale")
    private void geocodeWithParts(String number, String address, String city, boolean fromBrSearch) {
        Map<String, String> requestParts = new HashMap<String, String>();
        requestParts.put("CountryName", session.getCity().getCountry().getName());
        requestParts.put("Value", zipInput.getText().toString() + " " + numberInput.getText().toString());


        geocodeTask = new GeocodeTask(this, true);
        geocodeTask.setCallback(geocodeCallback);
        String components = "";
        if (!fromBrSearch) {
            String countryName = session.getCity().getCountry().getName();
            String state = locationDetails.getDescription();
            String zipCode = zipInput.getText().toString();
            geocodeTask.execute(number, address, city, countryName, components, state, zipCode);
        } else {
            String countryName = "Brasil";
            String state = locationDetails.getDescription();
            String phone = locationDetails.getPhone();
            geocodeTask.execute(number, address, city, countryName, components, state, phone);
        }


    }

    private void saveAddress(String latitude, String longitude) {

        // Records the step and its coordinates so a repeated confirm resends the same save.
        pendingAction.set(0, "invokeSaveAddress");
        pendingAction.set(1, latitude);
        pendingAction.set(2, longitude);

        // The boolean tells the service whether this is an edit; a new address is sent with id 0.
        saveTask = new SaveAddressService(this, existingAddress != null, true);
        saveTask.setCallback(saveCallback);
        Long addressId = 0L;

        if (existingAddress != null) {
            addressId = existingAddress.getId();
        }

        String aComplement = "";

        if (session.getCity().getCountry().getShortName().equals("ar")) {
            aComplement = complementInput.getText().toString();
        } else {
            aComplement = complementInput.getText().toString();
        }

        // The zip goes into the request trimmed but into newAddress as typed, and only for "br";
        // other countries send null.
        String zip = null;
        if (session.getCity().getCountry().getShortName().equals("br")) {
            zip = TextFieldUtils.getTrimmedText(zipInput);
        }

        // newAddress mirrors the request, so saveCallback can add it to the session without
        // reading the form again.
        newAddress = new Address();
        newAddress.setId(addressId);
        newAddress.setCorner(cornerInput.getText().toString());
        newAddress.setComplement(aComplement);
        newAddress.setStreet(streetInput.getText().toString());
        newAddress.setDoorNumber(numberInput.getText().toString());
        newAddress.setArea(selectedArea);
        newAddress.setPhone(phoneInput.getText().toString());
        newAddress.setLatitude(latitude);
        newAddress.setLongitude(longitude);

        if (session.getCity().getCountry().getShortName().equals("br")) {
            newAddress.setZipCode(zipInput.getText().toString());
        }

        // selectedArea must be set here. Its id goes into the request, and the corner text is sent
        // as the destination comments.
        Long areaId = selectedArea.getId();

        String destinationComments = cornerInput.getText().toString();

        saveTask.execute(addressId,
                streetInput.getText().toString(), numberInput.getText().toString(), aComplement,
                latitude, longitude, phoneInput.getText().toString(), areaId, zip, destinationComments, null);

    }

    private void checkDeliveryArea() {
        // The address counts as covered when its trimmed area name equals any trimmed entry of the
        // restaurant's area list, so "Centro " matches " Centro". Debug builds print each entry. A
        // covered address goes to checkout; otherwise the address list opens with the
        // outside-service message.
        boolean inDelivery = false;

        for (int i = 0; i < restaurant.getAreaList().length; i++) {
            String area = restaurant.getAreaList()[i];

            if (AppPreferences.isDebug(this)) {
                System.out.println(area);
            }


            if (newAddress.getArea().getName().trim().equals(restaurant.getAreaList()[i].trim())) {
                inDelivery = true;
                Log.v("AREA", newAddress.getArea().getName());
            }
        }

        if (inDelivery) {
            goToCheckout();
        } else {
            goToMyAddresses(getString(R.string.outside_service_polygon));
        }

    }

    private void validateCoordinates() {

        pendingAction.set(0, "invokeValidateCoordinates");

        validateTask = new ValidateCoordinatesService(this, true);
        validateTask.setCallback(validateCallback);
        // Sends the restaurant id and the saved coordinates; validateCallback then picks checkout
        // or the address list.
        validateTask.execute(restaurant.getId(),
                newAddress.getLatitude(), newAddress.getLongitude());
    }

    private void goToCheckout() {
        // Adds the address to the session and makes it the delivery address before handing the
        // session and restaurant to checkout. Request code 6 is matched in onActivityResult.
        session.getAddresses().add(newAddress);
        session.setDeliveryAddress(newAddress);
        Intent checkoutIntent = new Intent(this, CheckOutActivity.class);
        checkoutIntent.putExtra("extra_session", session);
        checkoutIntent.putExtra("extra_restaurant", restaurant);
        startActivityForResult(checkoutIntent, 6);
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED even after a save. The result carries the session, the
        // restaurant when present, and the flag received from the child screens.
        Intent feedback = new Intent();
        feedback.putExtra("extra_session", session);

        if (restaurant != null) {
            feedback.putExtra("extra_restaurant", restaurant);
        }

        feedback.putExtra("hasEnteredToMyAddress", enteredMyAddress);
        setResult(RESULT_CANCELED, feedback);
        finish();
    }

    private void goToMyAddresses(String message) {
        // The address is added to the session even though it failed the coverage check. Request
        // code 7 is matched in onActivityResult, and the message extra is set only when it is
        // non-empty.
        session.getAddresses().add(newAddress);
        Intent myAddressesIntent = new Intent(this, MyAddressesActivity.class);
        myAddressesIntent.putExtra("extra_session", session);
        myAddressesIntent.putExtra("extra_restaurant", restaurant);

        if (!message.equals("")) {
            myAddressesIntent.putExtra("validation_message", message);
        }

        startActivityForResult(myAddressesIntent, 7);
    }

    /**
     * Received from checkout or the address list and passed back under "hasEnteredToMyAddress"; it
     * stays false until one of them returns.
     */
    boolean enteredMyAddress;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel from checkout (6) or the address list (7) takes back the updated session, plus
        // the restaurant for checkout. This screen then closes too and passes the flag on. An
        // exception while reading is printed and the screen still closes. Any other result,
        // including RESULT_OK, only goes to the superclass.
        if ((resultCode == RESULT_CANCELED) && (6 == requestCode)) {

            session = (Order2)data.getSerializableExtra("extra_session");
            try{
                enteredMyAddress = data.getBooleanExtra("hasEnteredToMyAddress", false);
                restaurant = (Restaurant)data.getSerializableExtra("extra_restaurant");
                onBackPressed();
            }   catch(Exception e) {
                System.out.println(e);
                onBackPressed();
            }

        } else if ((resultCode == RESULT_CANCELED) && (7 == requestCode)) {

            session = (Order2)data.getSerializableExtra("extra_session");
            try{
                enteredMyAddress = data.getBooleanExtra("hasEnteredToMyAddress", false);
                onBackPressed();
            }   catch(Exception e) {
                System.out.println(e);
                onBackPressed();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The message dialog is removed so it is not restored with stale text. The keys written
        // here match those read in onCreate, and leaveTime is set to now so expiry counts from the
        // moment of leaving.
        removeDialog(60);
        outState.putSerializable("extra_session", session);
        outState.putSerializable("extra_restaurant", restaurant);
        outState.putSerializable("selected_adrea", selectedArea);
        Calendar now = Calendar.getInstance();
        outState.putSerializable("calendarLeave", now);
        leaveTime = now;
        super.onSaveInstanceState(outState);
    }

    /**
     * The form is complete when street, number and phone are non-empty and the neighborhood no
     * longer shows the select_neighborhood placeholder; the corner is also required unless
     * corner_optional is set. Only the button's look changes here, since onCreateModifyClick reads
     * formValid. With the corner optional, for example, everything filled but the corner is valid.
     */
    private void updateConfirmButton() {

        if (getResources().getBoolean(R.bool.corner_optional)) { // corner is not required here
            if (streetInput.getText().toString().equals("") || numberInput.getText().toString().equals("")
                    || phoneInput.getText().toString().equals("") || neighborhoodValue.getText().toString().equals(getString(R.string.select_neighborhood))) {

                confirmButton.setBackgroundResource(R.drawable.button_disabled_background);
                confirmButton.setTextColor(getResources().getColor(R.color.button_disabled_text));

                formValid = false;

            } else {
                confirmButton.setBackgroundResource(R.drawable.button_enabled_background);
                confirmButton.setTextColor(getResources().getColor(R.color.button_enabled_text));

                formValid = true;
            }
        } else {
            if (streetInput.getText().toString().equals("") || numberInput.getText().toString().equals("")
                    || cornerInput.getText().toString().equals("") || phoneInput.getText().toString().equals("")
                    || neighborhoodValue.getText().toString().equals(getString(R.string.select_neighborhood))) {

                confirmButton.setBackgroundResource(R.drawable.button_disabled_background);
                confirmButton.setTextColor(getResources().getColor(R.color.button_disabled_text));

                formValid = false;

            } else {
                confirmButton.setBackgroundResource(R.drawable.button_enabled_background);
                confirmButton.setTextColor(getResources().getColor(R.color.button_enabled_text));

                formValid = true;
            }
        }
    }

    //TextWatcher
    @Override
    public void afterTextChanged(Editable s) {}

    /**
     * Shared by every watched field, so it reflects the last edit to any of them.
     */
    private boolean backspacePressed = false;
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // A single character removed at the end counts as a backspace. Deleting the hyphen of
        // "12345-" gives start 5, count 1 and after 0, and 5 equals the length 6 minus 1.
        if (count == 1 && after == 0 && start == s.length()-1) {
            backspacePressed = true;
        } else {
            backspacePressed = false;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for every watched field, and the zip part reads the zip field no matter which field
        // changed.
        updateConfirmButton();

        if (session.getCity().getCountry().getShortName().equals("br")) {
            String zip = zipInput.getText().toString();
            int l = zip.length();
            // At length 5, typing adds the hyphen: "1234" plus "5" becomes "12345-". The append
            // re-enters this watcher at length 6, which does nothing more. After a backspace that
            // leaves five characters, as when the hyphen of "12345-" is deleted, the fifth digit
            // is removed too, giving "1234".
            if(l == 5) {
                if (!backspacePressed) {
                    zipInput.append("-");

                } else if (l == 5) {
                    zipInput.setText(zip.substring(0, 4));
                    zipInput.setSelection(zipInput.getText().length());
                }
            }
        }
    }

    /**
     * Sends a log entry naming the failed step, with the city and the session's first name;
     * logCallback ignores the result.
     */
    public void sendLog(String per, City store, String reference) {
        logTask = new LogService(this);
        logTask.setCallback(logCallback);
        logTask.execute(per, store, reference);
    }

    // ############################
    // TRACKERS
    // ############################

    String referrer = "";

    @Override
    protected void onStart() {
        // Outside debug mode, sends a screen view named from the class's simple name, with
        // campaign parameters from the stored referrer. Any exception is printed, so tracking does
        // not stop the screen from starting.
        super.onStart();
        try {
            if (!AppPreferences.isDebug(getApplicationContext())) {
                tracker = ((RenreTix)this.getApplication()).getTracker();
                tracker.setScreenName(ScreenNames.toScreenName(this.getClass().getSimpleName()));

                referrer = AppPreferences.getReferrer(this);

                tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(referrer).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
