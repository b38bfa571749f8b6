/*
 * Lets the user enter a delivery address and returns the updated Order2 session to the caller.
 * Outside Brazil the address is free text ending in a door number. For Brazil it is a CEP plus a
 * number. Free text goes to GetCoordinatesTask for uy and co and to GeocodeTask for other
 * countries. The Brazilian path chains BrAddressTask, GetSortedCitiesTask and GeocodeTask; for an
 * unknown CEP it instead goes through BrPrefixesTask, a manual form dialog and BrCepTask before
 * geocoding. Each task reports to its own ServiceCallback field, and the callbacks pass state to
 * each other through fields such as addressData, city, cityAux, country, skipCepLookup and
 * retryWithoutZip. One result saves the street and finishes with RESULT_OK, several open a
 * chooser, and none shows a message. Dialogs are managed ones keyed by integer ids, built once in
 * onCreateDialog and refreshed in onPrepareDialog.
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
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tracking.lifecycle.ActivityTracker;
import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.renretix.adapters.FilterableOptionAdapter;
import com.renretix.adapters.IndexListener;
import com.renretix.adapters.SelectableOption;
import com.renretix.analytics.EventLogger;
import com.renretix.model.Address;
import com.renretix.model.Address2;
import com.renretix.model.City;
import com.renretix.model.Country;
import com.renretix.model.Order2;
import com.renretix.model.Restaurant2;
import com.renretix.model.Street;
import com.renretix.services.ServiceCallback;
import com.renretix.services.brazil.BrAddress;
import com.renretix.services.brazil.BrAddressTask;
import com.renretix.services.brazil.BrCepResponse;
import com.renretix.services.brazil.BrCepTask;
import com.renretix.services.brazil.BrPrefixesResponse;
import com.renretix.services.brazil.BrPrefixesTask;
import com.renretix.services.countries.GetCitiesResult;
import com.renretix.services.countries.GetSortedCitiesTask;
import com.renretix.services.functions.GetCoordinatesResult;
import com.renretix.services.functions.GetCoordinatesTask;
import com.renretix.services.g.GeocodeResult;
import com.renretix.services.g.GeocodeResultItem;
import com.renretix.services.g.GeocodeTask;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.user.DataCall;
import com.renretix.services.user.LocationsResponse;
import com.renretix.utils.AddressFormatter;
import com.renretix.utils.AnalyticsTracker;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.MenuProduct;
import com.renretix.utils.NeighborhoodDialog;
import com.renretix.utils.ScreenNames;
import com.renretix.utils.TextFieldUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements TextWatcher so the address, CEP and number fields all recompute canSearch through
 * onTextChanged. Implements PositionCallback because each FilterableOptionAdapter is built with
 * this activity as its callback; the callback body is empty here.
 */
public class SearchByAddressActivity extends ActionBarActivity implements TextWatcher, IndexListener.PositionCallback {

    //dialogs
    Dialog addressFormDialog;
    /**
     * Dialog id 87, the list of states taken from addressData's cuisines. It is opened from the
     * state selector of the Brazilian form and titled with select_state_title.
     */
    Dialog cityDialog;
    /**
     * Dialog id 88, the list of cities whose state equals the state label of the Brazilian form.
     */
    Dialog neighborhoodDialog;
    /**
     * Dialog id 89, the list of street prefixes taken from addressData's categories.
     */
    Dialog regionDialog;

    FilterableOptionAdapter cityListAdapter;
    FilterableOptionAdapter neighborhoodListAdapter;
    FilterableOptionAdapter regionListAdapter;

    /**
     * Dialog id 58, listing addressResults when a coordinates or geocode search returns more than
     * one location.
     */
    NeighborhoodDialog streetsDialog;

    /**
     * Dialog id 90, listing cepResults when the CEP search by street returns more than one CEP.
     */
    MenuProduct neighborhoodDialogCeps;

    /**
     * Dialog id 59, shown by the onFailure method of every ServiceCallback in this class; it is
     * not cancelable.
     */
    Dialog errorDialog;
    /**
     * Dialog id 60, which shows whatever dialogMessage holds when it is displayed.
     */
    Dialog messageDialog;
    /**
     * Dialog id 76, the tutorial that onCreate shows at most once.
     */
    Dialog locationHintDialog;

    /**
     * Resource ids looked up by name from a country short name. For example, "uy" looks up
     * "uy_home_enter_location_where_are_you". getIdentifier yields 0 when no string with that name
     * exists.
     */
    int whereAreYouStringId;
    int departmentStringId;

    private BrCepTask searchTask;
    private BrPrefixesTask prefixesTask;
    private GetSortedCitiesTask cityByIdTask;
    private RelativeLayout autocompleteContainer;
    /**
     * Locations from the last coordinates or geocode result. Dialog 58 reads them each time it is
     * created or prepared, so they must be set before showDialog(58).
     */
    private ArrayList<Street> addressResults;
    /**
     * CEP candidates from the last BrCepTask result that held more than one entry. Dialog 90 reads
     * them on creation and on every prepare.
     */
    private ArrayList<Address2> cepResults;

    /**
     * Holds the Brazilian address as it is built across callbacks and the form. displayName holds
     * the city name, imageUrl the street prefix, logoUrl the street and description the state. url
     * holds the number or complement text, and phone the chosen CEP. cities holds the sorted city
     * list, cuisines the distinct states and categories the prefixes. It is null until a CEP
     * result, the city list or the prefix list first creates it.
     */
    Restaurant2 addressData;
    Tracker tracker;

    private ActionBar actionBar;
    private Order2 session;

    private ScrollView scrollView;
    private TextView headerText;
    private TextView subtitleText;
    private AutoCompleteTextView addressInput;
    private Button searchButton;
    private TextView cityNameText;
    /**
     * Set by the CEP field's beforeTextChanged when the last character is being deleted.
     * onTextChanged then removes text instead of appending the dash.
     */
    private boolean isDeleting;

    private DataCall countryCitiesTask;
    private GeocodeTask geocodeTask;
    private GetCoordinatesTask coordinatesTask;
    private LogService streetLookupTask;
    private BrAddressTask cepTask;

    Typeface mediumFont;
    Typeface regularFont;
    Typeface lightFont;

    LinearLayout cepFieldsLayout;
    EditText cepInput;
    EditText numberInput;
    TextView cepLabel;
    TextView cepHint;
    TextView neighborhoodValue;
    TextView cityValue;
    TextView regionValue;
    EditText streetInput;
    EditText complementInput;

    /**
     * Set true by onSearchByAddressClick and set false by the form's confirm button. The geocode
     * callback copies the CEP field into the street's district only while it is true.
     */
    boolean cepMode = false;

    /**
     * Set to the clicked row in dialogs 87, 88 and 89. The cancel buttons of all three dialogs
     * write -1 to selectedCityIndex.
     */
    int selectedCityIndex = -1;
    int selectedNeighborhoodIndex = -1;
    int selectedRegionIndex = -1;
    int selectedUnusedIndex = -1;

    int initialScrollPosition = 0;
    /**
     * First visible rows saved when each option dialog is dismissed. setSelectionFromTop restores
     * them when the list is rebuilt, so reopening a list keeps its scroll position.
     */
    int cityScrollPosition = 0;
    int neighborhoodScrollPosition = 0;
    int regionScrollPosition = 0;

    /**
     * Short name of the country whose saved addresses the session holds. When the picker returns a
     * city of the same country, those addresses are reused instead of being fetched again.
     */
    private String lastCountryCode = "";

    /**
     * Kept current by updateCepButton and updateAddressButton. While it is false,
     * onSearchByAddressClick only shows the invalid-address message.
     */
    private boolean canSearch = false;

    /**
     * Text for dialog 60. Assign it before calling showDialog(60), because onPrepareDialog copies
     * it into the dialog on every show.
     */
    String dialogMessage = "";

    /**
     * A newline plus the country's where-are-you string. It is appended to the parse-error message
     * for free-text addresses, and stays empty for the countries that applyCityHint and
     * applyCountryHint skip.
     */
    String hintSuffix = "";

    /**
     * Keeps openCitySelector from starting the picker twice. onResume clears it when the user
     * comes back.
     */
    boolean isSelectingCity = false;

    /**
     * When true, countryCitiesListener finishes the activity right after it stores the loaded
     * addresses. resetForCountryChange sets it and the picker result paths clear it.
     */
    private boolean finishAfterLoad = false;

    /**
     * city comes from the intent or saved state, cityAux from the picker or saved state, and
     * country from the intent or from a picker result flagged isBrazil. onCreate copies a restored
     * cityAux into city. Picker results that set country clear both city fields.
     */
    City city = null;
    City cityAux = null;
    Country country = null;

    /**
     * Filled by searchAddressText: "Avenida Italia 2500" splits into "Avenida Italia" and "2500".
     * Both are reset to "" at the start of each search.
     */
    String streetName = "";
    String streetNumber = "";

    /**
     * Read from the show_optional_fields boolean resource. When false, onCreate hides the
     * autocomplete container and the tutorial hides its address hint.
     */
    boolean showOptionalFields = false;
    /**
     * True while the tutorial dialog is up; during that time applyCountryLayout does not force the
     * soft keyboard open. Only the tutorial's continue button clears it; a tap on its background
     * does not.
     */
    boolean showingLocationHint = false;

    /**
     * Handles GetCoordinatesTask results, which searchAddressText requests only for uy and co.
     */
    private ServiceCallback<GetCoordinatesResult> coordinatesListener = new ServiceCallback<GetCoordinatesResult>() {

        @Override
        public void onResult(GetCoordinatesResult result) {
            if(result != null && result.statusCode != 0){
                ArrayList<Address> listAddresses = result.getAddresses();
                if(cityAux != null)
                    addressResults = result.toStreetAddresses(cityAux.getCountry().getShortName());
                else{
                    addressResults = result.toStreetAddresses(city.getCountry().getShortName());
                }

                // No match goes to the generic error message. When analytics are enabled in
                // preferences, the failed text search is tracked only for "uy". A set cityAux is
                // also copied into city here.
                if(listAddresses.isEmpty() || (addressResults == null || addressResults.size() == 0)) {
                    Country selectedCountry;
                    if(cityAux != null){
                        city = cityAux;
                        selectedCountry = city.getCountry();
                    } else{
                        if(city != null){
                            selectedCountry = city.getCountry();
                        } else {
                            selectedCountry = country;
                        }
                    }
                    if(AppPreferences.isAmplitudeEnabled(getApplicationContext())){
                        if(selectedCountry.getShortName().equals("uy")){
                            AnalyticsTracker.getInstance().trackSearch(session, addressInput.getText().toString(), getApplicationContext());
                        }else if( selectedCountry.getShortName().equals("co")){
                        }
                    }
                    dialogMessage = getString(R.string.generic_error_service_invocation_message);
                    showDialog(60);
                } else {
                    // Several matches open dialog 58 over addressResults. The street the user
                    // picks finishes the flow through the dialog's StreetSelectionListener.
                    if(listAddresses.size() > 1) {
                        showDialog(58);
                    } else {
                        // Exactly one match becomes both the delivery street and the saved
                        // address. The session city follows cityAux or else city, and the flow is
                        // recorded as Direct before RESULT_OK is returned.
                        session.setDeliveryStreet(addressResults.get(0));
                        AppPreferences.setSearchRestosForStreet(getApplicationContext(), true);
                        AppPreferences.setAddress(getApplicationContext(), addressResults.get(0));
                        if(cityAux != null) {
                            session.setCity(cityAux);
                        } else {
                            session.setCity(city);
                        }
                        AppPreferences.setSearchFlow(getApplicationContext(), "Direct");
                        finishWithResult();
                    }
                }
            }
            else {
                // Reached for a null result or one whose statusCode is 0. The operation name goes to
                // lookupStreetAddress together with the session's first name.
                lookupStreetAddress("GetCoordinates", session.getFirstName());
            }
        }

        @Override
        public void onFailure() {
            try {
                // Clears any earlier delivery street and the street-search flag before showing
                // error dialog 59. Any exception from these steps is swallowed.
                session.setDeliveryStreet((Street) null);
                AppPreferences.setSearchRestosForStreet(getApplicationContext(), false);
                showDialog(59);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Handles every GeocodeTask result: free-text searches outside uy and co, and all Brazilian
     * paths through searchGeocodeLocation.
     */
    private ServiceCallback<GeocodeResult> geocodeListener = new ServiceCallback<GeocodeResult>() {

        @Override
        public void onResult(GeocodeResult result) {
            if(result != null && result.statusCode != 0){
                addressResults = result.toAppLocations();
                ArrayList<GeocodeResultItem> geoLocations = result.getResults();
                Country selectedCountry = null;
                ArrayList<String> countryAcronyms = null;
                // Country for formatting is picked as cityAux, then city, then country, then the
                // session city. The same precedence is used in most of this class.
                if (cityAux != null) {
                    countryAcronyms = AddressFormatter.formatAddresses(geoLocations, cityAux.getCountry().getShortName());
                    selectedCountry = cityAux.getCountry();
                } else if (city != null) {
                    countryAcronyms = AddressFormatter.formatAddresses(geoLocations, city.getCountry().getShortName());
                    selectedCountry = city.getCountry();
                } else if (country != null) {
                    countryAcronyms = AddressFormatter.formatAddresses(geoLocations, country.getShortName());
                    selectedCountry = country;
                } else {
                    countryAcronyms = AddressFormatter.formatAddresses(geoLocations, session.getCity().getCountry().getShortName());
                    selectedCountry = session.getCity().getCountry();
                }

                // Relies on formatAddresses returning at least as many strings as addressResults
                // holds. The string at index i becomes the country of street i.
                for (int i = 0; i < addressResults.size(); i++) {
                    addressResults.get(i).setCountry(countryAcronyms.get(i));
                }

                // Nothing found: when analytics are enabled, the typed CEP and number are tracked
                // for "br" and the address text for other countries. Then dialog 60 shows the
                // generic error.
                if(geoLocations.isEmpty() || addressResults.isEmpty() || (addressResults == null || addressResults.size() == 0)) {
                    if(AppPreferences.isAmplitudeEnabled(getApplicationContext())){
                        if(selectedCountry.getShortName().equals("br")){
                            AnalyticsTracker.getInstance().trackSearch(session, cepInput.getText().toString()+" "+numberInput.getText().toString(), getApplicationContext());
                        }else{
                            AnalyticsTracker.getInstance().trackSearch(session, addressInput.getText().toString(), getApplicationContext());
                        }
                    }
                    dialogMessage = getString(R.string.generic_error_service_invocation_message);
                    showDialog(60);

                } else {
                    // More than one geocode result opens dialog 58. The country strings set above
                    // are already on the listed streets.
                    if(geoLocations.size() > 1) {
                        showDialog(58);
                    } else {
                        // A single result is saved as the address and the street search is enabled
                        // before the session city is resolved.
                        Street street = addressResults.get(0);
                        AppPreferences.setSearchRestosForStreet(getApplicationContext(), true);
                        AppPreferences.setAddress(getApplicationContext(), street);
                        // Session city order: cityAux, then city, then the city in addressData
                        // whose name equals its displayName. In that last case city is also set,
                        // so finishWithResult saves it.
                        if(cityAux != null) {
                            session.setCity(cityAux);
                        } else if (city != null){
                            session.setCity(city);
                        } else if (addressData != null){
                            session.setCity(addressData.findCityByName(addressData.getDisplayName()));
                            city = session.getCity();
                        }
                        // In cepMode with a Brazilian session city, the CEP field text becomes the
                        // district. Otherwise the CEP kept in addressData's phone is used when
                        // there is one.
                        if(cepMode && session.getCity().getCountry().getShortName().equals("br") && !cepInput.getText().equals("")){
                            street.setDistrict(cepInput.getText().toString());
                        } else {
                            if(addressData!=null && addressData.getPhone() != null) {
                                street.setDistrict(addressData.getPhone());
                            }
                        }
                        // A Brazilian street still without a district takes its region, but only
                        // when the whole region is a CEP such as "12345-678". A region like
                        // "Centro" leaves the district empty.
                        if(session.getCity().getCountry().getShortName().equals("br") && (street.getDistrict()==null||street.getDistrict().equals(""))){
                            Pattern pattern;
                            Matcher matcher;
                            String cepPattern = "([0-9]{5}-[0-9]{3})";
                            pattern = Pattern.compile(cepPattern);
                            matcher = pattern.matcher(street.getRegion());
                            if(matcher.matches()){
                                street.setDistrict(street.getRegion());
                            }
                        }
                        session.setDeliveryStreet(street);
                        AppPreferences.setSearchFlow(getApplicationContext(), "Direct");
                        finishWithResult();
                    }
                }
            }
            else {
                lookupStreetAddress("GetGoogleLocation", session.getFirstName());
            }
        }

        @Override
        public void onFailure() {
            try{
                AppPreferences.setSearchRestosForStreet(getApplicationContext(), false);
                session.setDeliveryStreet((Street) null);
                showDialog(59);
            }catch(Exception e){
                System.out.println(e);
            }
        }
    };

    /**
     * Receives a country's saved addresses from the DataCall started by loadCitiesByCity or
     * loadCitiesByCountry.
     */
    private ServiceCallback<LocationsResponse> countryCitiesListener = new ServiceCallback<LocationsResponse>() {

        @Override
        public void onResult(LocationsResponse result) {
            // A non-zero statusCode stores the locations in the session. It then reapplies the
            // stored input and hint for cityAux, city or country in that order, and rebuilds the
            // suggestions. A zero statusCode is reported through lookupStreetAddress.
            if(result == null || result.statusCode != 0) {
                session.setAddresses(result.getLocations());
                if(cityAux != null)
                    applyCityHint(cityAux);
                else if(city != null)
                    applyCityHint(city);
                else if(country != null)
                    applyCountryHint(country);
                setupAutocomplete();
                // resetForCountryChange sets finishAfterLoad, so that path closes the screen only
                // once the new country's addresses are in the session.
                if(finishAfterLoad)
                    finishWithResult();
            } else {
                lookupStreetAddress("GetLocations", session.getFirstName());
            }
        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            } catch (Exception e) {
            }
        }
    };

    /**
     * The result of LogService is ignored; only a failure is shown, as error dialog 59.
     */
    private ServiceCallback<LogResult> streetLookupListener = new ServiceCallback<LogResult>() {
        @Override
        public void onResult(LogResult result) { }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    };

    /**
     * Decides what citiesListener does after loading cities: true fetches prefixes for the manual
     * form, false geocodes the CEP result. handleUnknownCep sets it; searchByCep and
     * onSearchByAddressClick clear it. The street chooser also reads it to decide whether the
     * typed CEP may become the district.
     */
    boolean skipCepLookup = false;

    /**
     * Handles the BrAddressTask lookup of the CEP typed in the CEP field.
     */
    private ServiceCallback<BrAddress> cepListener = new ServiceCallback<BrAddress>() {

        @Override
        public void onResult(BrAddress result) {
            if(result == null || result.statusCode != 0){
                // CEP_NOT_EXISTS shows a message and CEP_NOT_FOUND switches to the manual form.
                // Any other response with a non-zero statusCode fills a fresh addressData from the
                // CEP: city, prefix, street and state. The sorted city list is then loaded.
                if(result == null || result.message == null || !result.message.equals("CEP_NOT_FOUND")){
                    if(result != null && result.message != null && result.message.equals("CEP_NOT_EXISTS")){
                        dialogMessage = getString(R.string.address_lookup_cep_does_not_exist);
                        showDialog(60);
                    } else {
                        addressData = new Restaurant2();
                        addressData.setDisplayName(result.getCity());
                        addressData.setImageUrl(result.getPrefix());
                        addressData.setLogoUrl(result.getStreet());
                        addressData.setDescription(result.getState(), true);
                        // The country id falls back to the session city's country when only a
                        // city was selected.
                        if(country == null){
                            loadCityById(session.getCity().getCountry().getId());
                        } else{
                            loadCityById(country.getId());
                        }
                    }
                } else {
                    handleUnknownCep();
                }
            } else {
                lookupStreetAddress("invokeBrAddress", session.getFirstName());
            }
        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    };

    /**
     * Receives the sorted city list. It fills addressData with cities and with distinct states. It
     * sets the country on each city of every "br" entry in session countries. It then continues with
     * either the prefix fetch (unknown-CEP path) or geocoding.
     */
    private ServiceCallback<GetCitiesResult> citiesListener = new ServiceCallback<GetCitiesResult>() {

        @Override
        public void onResult(GetCitiesResult result) {
            // Same success test as the other callbacks here: a non-zero statusCode processes the
            // list, and zero is reported through lookupStreetAddress.
            if(result == null || result.statusCode != 0){
                ArrayList<City> citiesList = result.getCities();
                City selectedCity = null;
                if(addressData != null){
                    addressData.setCities(citiesList);
                }
                else {
                    addressData = new Restaurant2();
                    addressData.setCities(citiesList);
                }

                ArrayList<String> regions = new ArrayList<>();

                // Only session countries with short name "br" receive the list. Each city gets
                // that Country object, states are collected once each in list order, and the city
                // named like addressData's displayName is remembered; if names repeat, the last
                // one wins.
                for(int i = 0; i < session.getCountries().size(); i++){
                    if(session.getCountries().get(i).getShortName().equals("br")){
                        for(int j = 0; j < citiesList.size();j++){
                            if(addressData.getDisplayName()!=null){
                                if(addressData.getDisplayName().equals(citiesList.get(j).getDisplayName())){
                                    selectedCity = citiesList.get(j);
                                }
                            }
                            if(!regions.contains(citiesList.get(j).getState())){
                                regions.add(citiesList.get(j).getState());
                            }
                            citiesList.get(j).setCountry(session.getCountries().get(i));
                        }
                        session.getCountries().get(i).setCities(citiesList);
                    }
                }
                addressData.setCuisines(regions);
                // city is replaced only when the CEP's city was found in the list; an unmatched
                // name keeps the earlier selection.
                if(selectedCity != null){
                    city = selectedCity;
                }

                // A true skipCepLookup means the CEP was unknown, so the street prefixes are
                // fetched for the form instead of geocoding.
                if(skipCepLookup){
                    fetchPrefixes();
                } else {
                    // Geocodes with the door number, then "prefix street" (for example "Rua" + " "
                    // + "Augusta"), then the matched city name, or the CEP's city name when no
                    // city matched. areBase64Strings = false, so the
                    // typed CEP and the current country name are sent.
                    searchGeocodeLocation(numberInput.getText().toString(), addressData.getImageUrl()+" "+addressData.getLogoUrl(), selectedCity != null ? selectedCity.getDisplayName() : addressData.getDisplayName(), false);
                }
            } else {
                lookupStreetAddress("invokeGetCities", session.getFirstName());
            }
        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    };

    private ServiceCallback<BrPrefixesResponse> prefixesListener = new ServiceCallback<BrPrefixesResponse>() {

        @Override
        public void onResult(BrPrefixesResponse result) {
            // Stores the prefixes as categories, creating addressData if needed, then opens form
            // dialog 86. The form's prefix label starts at the first category.
            if(result == null || result.statusCode != 0){
                if(addressData != null){
                    addressData.setCategories(result.getPrefixes());
                }
                else {
                    addressData = new Restaurant2();
                    addressData.setCategories(result.getPrefixes());
                }
                showDialog(86);
            } else {
                lookupStreetAddress("invokeBrPrefixes", session.getFirstName());
            }
        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    };

    /**
     * Allows one BrCepTask retry with url cleared when the first search finds no CEP. The form's
     * confirm button sets it back to true before each new search.
     */
    boolean retryWithoutZip = true;

    private ServiceCallback<BrCepResponse> searchListener = new ServiceCallback<BrCepResponse>() {

        @Override
        public void onResult(BrCepResponse result) {
            // No CEP on the first try clears url and repeats the same search. On the second try,
            // geocoding runs with the form's data and whatever CEP phone holds.
            if(result == null || result.statusCode != 0){
                if(result.getCeps().size() == 0){
                    if(retryWithoutZip){
                        retryWithoutZip = false;
                        addressData.setUrl("");
                        fetchCeps();
                    } else {
                        searchGeocodeLocation(addressData.getUrl(), addressData.getLogoUrl(), addressData.getDisplayName(), true);
                    }
                }else{
                    // Several CEPs open dialog 90, whose pick geocodes with the candidate's own
                    // street, number and district.
                    if(result.getCeps().size() > 1){
                        cepResults = result.getCeps();
                        showDialog(90);
                    } else {
                        // A single CEP is kept in phone; searchGeocodeLocation sends it because
                        // areBase64Strings is true on this path.
                        addressData.setPhone(result.getCeps().get(0).getCep());
                        // The district of the single CEP is used for geocoding; the city name in
                        // displayName is kept. It is passed as the area argument.
                        addressData.setUrl(complementInput.getText().toString());
                        searchGeocodeLocation(addressData.getUrl(), addressData.getLogoUrl(), result.getCeps().get(0).getDistrict(), true);
                    }
                }
            } else {
                lookupStreetAddress("invokeBrCeps", session.getFirstName());
            }
        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    };

    String referrer = "";

    /**
     * Order matters here: fonts and views must exist before the hint methods and watchers use
     * them, and showingLocationHint must be set before applyCountryLayout reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_address);

        // Applies the saved language before any string resource is read.
        AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);

        mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        showOptionalFields = getResources().getBoolean(R.bool.show_optional_fields);

        setActionBarTitle(getString(R.string.search_by_address_title), false);

        Intent localIntent = getIntent();
        // Saved state wins over the intent. Only saved state carries cityAux, which is then copied
        // into city so both agree after recreation.
        if(savedInstanceState != null) {
            session = (Order2) savedInstanceState.getSerializable("extra_session");
            city = (City) savedInstanceState.getSerializable("extra_city");
            cityAux = (City) savedInstanceState.getSerializable("extra_city_aux");
            country = (Country) savedInstanceState.getSerializable("extra_country");
        } else {
            session = (Order2) localIntent.getSerializableExtra("extra_session");
            city = (City) localIntent.getSerializableExtra("extra_city");
            country = (Country) localIntent.getSerializableExtra("extra_country");
        }

        if(cityAux != null)
            city = cityAux;

        // Either country or city must be provided: with country null, city is dereferenced
        // directly.
        if (country != null){
            whereAreYouStringId = getResources().getIdentifier(country.getShortName() + "_home_enter_location_where_are_you", "string", getPackageName());
            departmentStringId = getResources().getIdentifier(country.getShortName() + "_home_enter_location_departament", "string", getPackageName());
        }
        else {
            String countryCode = city.getCountry().getShortName();
            whereAreYouStringId = getResources().getIdentifier(countryCode + "_home_enter_location_where_are_you", "string", getPackageName());
            departmentStringId = getResources().getIdentifier(countryCode + "_home_enter_location_departament", "string", getPackageName());
        }

        scrollView = (ScrollView)findViewById(R.id.search_scroll_view);
        headerText = (TextView)findViewById(R.id.header_text);
        headerText.setTypeface(regularFont);
        subtitleText = (TextView)findViewById(R.id.subtitle_text);
        subtitleText.setTypeface(lightFont);

        autocompleteContainer = (RelativeLayout)findViewById(R.id.autocomplete_container);
        addressInput = (AutoCompleteTextView)findViewById(R.id.address_input);
        // A threshold of 1 shows suggestions from the first typed character; choosing a suggestion
        // raises it later.
        addressInput.setThreshold(1);
        addressInput.setTypeface(regularFont);
        cityNameText = (TextView)findViewById(R.id.city_name_text);
        cityNameText.setTypeface(regularFont);
        searchButton = (Button)findViewById(R.id.search_button);
        searchButton.setTypeface(mediumFont);

        cepFieldsLayout = (LinearLayout)findViewById(R.id.cep_fields_layout);
        cepLabel = (TextView)findViewById(R.id.cep_label);
        cepLabel.setTypeface(regularFont);
        cepInput = (EditText)findViewById(R.id.cep_input);
        cepInput.setTypeface(regularFont);

        numberInput = (EditText)findViewById(R.id.number_input);
        numberInput.setTypeface(regularFont);

        cepHint = (TextView)findViewById(R.id.cep_hint);
        cepHint.setTypeface(lightFont);

        // The activity itself watches the address field, so every edit recomputes canSearch.
        addressInput.addTextChangedListener(this);
        addressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only editor action id 5 hides the keyboard and is reported as handled. Other
                // actions return false, so the field's default handling still runs.
                boolean handled = false;
                if (actionId == 5) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });


        // Saved addresses are fetched only when the session holds none and has a user hash. The
        // hint and stored input are applied now and again by countryCitiesListener once the load
        // ends.
        if(country!= null) {
            if(session.getAddresses().size() == 0 && session.getUserHash()!=null) {
                loadCitiesByCountry(country);
            }
            applyCountryHint(country);
            // Starting lastCountryCode at the initial country lets the picker result tell a change
            // of country from a change of city in the same country.
            lastCountryCode = country.getShortName();
        } else {
            cityNameText.setText(city.getDisplayName());
            if(session.getAddresses().size() == 0 && session.getUserHash()!=null) {
                loadCitiesByCity(city);
            }
            applyCityHint(city);
            lastCountryCode = city.getCountry().getShortName();
        }

        // Built from the addresses the session already has; countryCitiesListener rebuilds it
        // after a load.
        setupAutocomplete();


        // The CEP and number fields also refresh canSearch, since updateCepButton needs both to be
        // non-empty.
        cepInput.addTextChangedListener(this);
        numberInput.addTextChangedListener(this);

        // Inserts the dash of a Brazilian CEP after the fifth digit, and removes it again when deleting
        cepInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Country order here is cityAux, then country, then city, then the session city,
                // so country ranks above city, unlike the callbacks.
                Country selectedCountry = null;
                if(cityAux!=null){
                    selectedCountry = cityAux.getCountry();
                } else {
                    if(country != null)
                        selectedCountry = country;
                    else{
                        if(city!=null){
                            selectedCountry = city.getCountry();
                        } else {
                            selectedCountry = session.getCity().getCountry();
                        }
                    }
                }
                // Typing the fifth digit gives "12345", which gets "-" appended with the cursor
                // moved to the end. Backspacing the dash out of "12345-" also leaves five digits
                // with isDeleting true, so the fifth digit goes too and "1234" remains. The
                // appended or shortened text fires this method again, but at length 6 or 4 it does
                // nothing.
                if(selectedCountry.getShortName().equals("br")){
                    String pos = cepInput.getText().toString();
                    String cepRegex = "^([0-9]{5})";
                    if (pos!=null && pos.length() == 5) {
                        if(Pattern.compile(cepRegex).matcher(pos).find()) {
                            if (!isDeleting) {
                                cepInput.append("-");
                                cepInput.setSelection(cepInput.getText().length());
                            } else {
                                if(pos.length() == 5){
                                    cepInput.setText(pos.substring(0, pos.length() - 1));
                                    cepInput.setSelection(cepInput.getText().length());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Removing a single character (count 1, after 0) at the last position counts as
                // deleting at the end. The cursor is also moved before that character when at
                // least two remain. Any other edit, including the setText issued from
                // onTextChanged, resets the flag.
                if(count == 1 && after == 0){
                    if(start == s.length() - 1){
                        if(s.length() >= 2){
                            cepInput.setSelection(s.length() - 1);
                        }
                        isDeleting = true;
                    } else {
                        isDeleting = false;
                    }
                } else {
                    isDeleting = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The preference is written before the dialog is shown, so tutorial 76 appears at most
        // once while the preference is kept; test runs never show it.
        if(!AppPreferences.getSearchByAddressTutorialSeen(this) && !AppPreferences.isTest(getApplicationContext())) {
            AppPreferences.setSearchByAddressTutorialSeen(this, true);
            showDialog(76);
            showingLocationHint = true;
        }

        // The layout country is cityAux's, then country, then city's.
        Country newCountry = (cityAux != null) ? cityAux.getCountry() : ((country) != null) ? country : city.getCountry();
        applyCountryLayout(newCountry);
        // Runs after applyCountryLayout, so the container stays hidden even though the
        // non-Brazilian layout makes it visible.
        if(!showOptionalFields)
            autocompleteContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.activityResumed();
        AppEventsLogger.activateApp(this);
        // Coming back from the city picker allows openCitySelector to run again.
        isSelectingCity = false;

        EventLogger.logEvent("SearchByAddressActivity", session, null,
                AppPreferences.getCoordinates(getApplicationContext()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only replaces the stored intent; the extras that onCreate reads are not read again.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.activityPaused();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Switches between the Brazilian CEP-and-number layout and the free-text layout. The bottom
     * margin is in dp scaled by display density: at density 2.0, 60 dp becomes 120 px and 10 dp
     * becomes 20 px.
     */
    private void applyCountryLayout(Country country){
        DisplayMetrics m = getResources().getDisplayMetrics();

        if(country.getShortName().equals("br")){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0,(int) (60 * (m.density)));
            scrollView.setLayoutParams(layoutParams);
            addressInput.setVisibility(View.GONE);
            autocompleteContainer.setVisibility(View.GONE);
            subtitleText.setVisibility(View.GONE);
            cepFieldsLayout.setVisibility(View.VISIBLE);
            cepHint.setVisibility(View.VISIBLE);
            // These focus listeners move the cursor to the end of the CEP or number field whenever
            // that field gains focus.
            cepInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        cepInput.setSelection(cepInput.getText().length());
                    }
                }
            });
            numberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        numberInput.setSelection(numberInput.getText().length());
                    }
                }
            });
            // Focus goes to the CEP field. The soft keyboard is forced open unless the tutorial is
            // showing.
            cepInput.requestFocus();
            if(!showingLocationHint) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else{
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0,(int) (10 * (m.density)));
            scrollView.setLayoutParams(layoutParams);
            addressInput.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);
            autocompleteContainer.setVisibility(View.VISIBLE);
            cepFieldsLayout.setVisibility(View.GONE);
            cepHint.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the last input stored under the city's country, then refreshes the button and the
     * hint. Countries "mx", "ve", "pa" and "ec" skip everything, leaving fields, button state and
     * hintSuffix unchanged.
     */
    private void applyCityHint(City city) {
        if(!city.getCountry().getShortName().equals("mx") && !city.getCountry().getShortName().equals("ve") && !city.getCountry().getShortName().equals("pa") && !city.getCountry().getShortName().equals("ec")) {

            String enteredAddress = "";
            System.out.println("Country Code: " + city.getCountry().getShortName());
            enteredAddress = AppPreferences.getEnteredAddress(this, city.getCountry().getShortName());

            if(city.getCountry().getShortName().equals("br")){
                if (!enteredAddress.equals("")) {
                    try {
                        // Brazilian input is stored as "CEP number": "12345-678 100" gives CEP
                        // "12345-678" and number "100". A value without a space sets only the CEP;
                        // the index error is caught and printed.
                        String[] splitedValues = enteredAddress.split(" ");
                        cepInput.setText(splitedValues[0]);
                        int l = cepInput.getText().length();
                        cepInput.setSelection(l);
                        numberInput.setText(splitedValues[1]);
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else {
                    cepInput.setText("");
                    numberInput.setText("");
                }
            } else {
                if (!enteredAddress.equals("")) {
                    addressInput.setText(enteredAddress);
                    int l = addressInput.getText().length();
                    addressInput.setSelection(l);
                } else {
                    addressInput.setText("");
                }
            }

            updateSearchButton();

            whereAreYouStringId = getResources().getIdentifier(city.getCountry().getShortName() + "_home_enter_location_where_are_you", "string", getPackageName());
            // hintSuffix starts with a newline so it can be appended directly to a message; the
            // hint uses the same resource id.
            hintSuffix = "\n" + getString(whereAreYouStringId);
            addressInput.setHint(whereAreYouStringId);
        }
    }

    /**
     * Same steps as applyCityHint, keyed by the country's own short name; it is used in country
     * mode, where no city is chosen.
     */
    private void applyCountryHint(Country country) {
        if(!country.getShortName().equals("mx") && !country.getShortName().equals("ve") && !country.getShortName().equals("pa") && !country.getShortName().equals("ec")) {
            String enteredAddress = "";
            System.out.println("Country Code: " + country.getShortName());
            enteredAddress = AppPreferences.getEnteredAddress(this, country.getShortName());

            if(country.getShortName().equals("br")){
                if (!enteredAddress.equals("")) {
                    try {
                        String[] splitedValues = enteredAddress.split(" ");
                        cepInput.setText(splitedValues[0]);
                        int l = cepInput.getText().length();
                        cepInput.setSelection(l);
                        numberInput.setText(splitedValues[1]);
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else {
                    cepInput.setText("");
                    numberInput.setText("");
                }
            } else {
                if (!enteredAddress.equals("")) {
                    addressInput.setText(enteredAddress);
                    int l = addressInput.getText().length();
                    addressInput.setSelection(l);
                } else {
                    addressInput.setText("");
                }
            }

            updateSearchButton();

            whereAreYouStringId = getResources().getIdentifier(country.getShortName() + "_home_enter_location_where_are_you", "string", getPackageName());
            hintSuffix = "\n" + getString(whereAreYouStringId);
            addressInput.setHint(whereAreYouStringId);
        }
    }

    /**
     * Builds one suggestion per saved address: "street door", or "street door - corner" when a
     * corner is set, such as "Main 1200 - Second". Array positions follow the session's address
     * order.
     */
    private void setupAutocomplete(){
        String[] arrayAddresses = new String[session.getAddresses().size()];

        for(int i = 0; i<session.getAddresses().size(); i++){
            if(session.getAddresses().get(i).getCorner() != null && !session.getAddresses().get(i).getCorner().equals(""))
                arrayAddresses[i] = session.getAddresses().get(i).getStreet()+ " "+session.getAddresses().get(i).getDoorNumber()+" - "+session.getAddresses().get(i).getCorner();
            else
                arrayAddresses[i] = session.getAddresses().get(i).getStreet()+" "+session.getAddresses().get(i).getDoorNumber();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.autocomplete_item, arrayAddresses);
        addressInput.setAdapter(adapter);
        addressInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                // Finds the chosen suggestion's address by comparing without spaces and only up to
                // the first "-". "Main 1200 - Second" becomes "Main1200", which matches street
                // "Main" with door "1200". Each match writes street and door into the field, with
                // "bis", "BIS" and "Bis" removed from the door; the last match wins.
                for(int i = 0; i < session.getAddresses().size(); i++){
                    String acBetaClientTxt = parent.getItemAtPosition(position).toString().replace(" ", "");
                    String[] acBetaClientTxtLine = acBetaClientTxt.split("-");
                    String acAdmClientTxt = (session.getAddresses().get(i).getStreet()+" "+session.getAddresses().get(i).getDoorNumber()).replace(" ","");
                    if(acBetaClientTxtLine[0].equals(acAdmClientTxt)){
                        addressInput.setText(session.getAddresses().get(i).getStreet() + " " +session.getAddresses().get(i).getDoorNumber().replace("bis", "").replace("BIS","").replace("Bis",""));
                        System.out.println("address del sistema: "+session.getAddresses().get(i).getStreet()+" " +session.getAddresses().get(i).getDoorNumber());
                        System.out.println("address del autocomplete: "+parent.getItemAtPosition(position));
                    }
                }
                int l = addressInput.getText().length();
                addressInput.setSelection(l);
                addressInput.dismissDropDown();
                // Raising the threshold to the current length plus one keeps the dropdown closed
                // until one more character is typed.
                addressInput.setThreshold(l + 1);
            }
        });
    }

    /**
     * Parses the free-text address and starts the lookup for the selected country. A set cityAux
     * is first copied into city, since the lookups below read city.
     */
    @SuppressLint("DefaultLocale")
    private void searchAddressText() {
        String userInputString = TextFieldUtils.getTrimmedText(addressInput);

        Country selectedCountry = null;
        if(cityAux != null){
            city = cityAux;
            selectedCountry = city.getCountry();
        } else {
            if(city != null){
                selectedCountry = city.getCountry();
            } else {
                selectedCountry = country;
            }
        }

        streetName = "";
        streetNumber = "";

        // The greedy first group takes everything up to the last whitespace that is followed only
        // by digits. "18 de Julio 1234" splits into "18 de Julio" and "1234". "Main Street" or
        // "Main 12B" fails and shows the parse message plus hintSuffix. For "br" no parsing
        // happens and both parts stay empty.
        Pattern regex = Pattern.compile("(.*)\\s(\\d+)");
        if(!selectedCountry.getShortName().equals("br")){
            Matcher matcher = regex.matcher(userInputString);
            if (!matcher.matches()) {
                dialogMessage = getString(R.string.address_lookup_unable_to_parse_address) + hintSuffix;
                showDialog(60);
                return;
            } else {
                streetName = matcher.group(1);
                streetNumber = matcher.group(2);
            }
        }

        Map<String, String> addressesByCity;

        addressesByCity = new HashMap<String, String>();
        addressesByCity.put("CountryName", selectedCountry.getName());
        addressesByCity.put("Value", userInputString);

        // For "uy" and "co", GetCoordinatesTask gets the country id, city id and an Address with
        // street and door. "pe" geocodes with "lima" before the city name. Other countries geocode
        // with the city name, or null for "pr", and the country name.
        if(!selectedCountry.getShortName().equals("uy")&&!selectedCountry.getShortName().equals("co")){
            if(selectedCountry.getShortName().equals("pe")){
                geocodeTask = new GeocodeTask(this, true);
                geocodeTask.setCallback(geocodeListener);
                String cityName = city.getDisplayName();
                String nameCountry = selectedCountry.getName();
                geocodeTask.execute(streetNumber, streetName, "lima", cityName, nameCountry);
            }else{
                geocodeTask = new GeocodeTask(this, true);
                geocodeTask.setCallback(geocodeListener);
                String city = this.city.getDisplayName();
                if(selectedCountry.getShortName().equals("pr"))
                    city = null;
                String country = selectedCountry.getName();
                geocodeTask.execute(streetNumber, streetName, city, country);
            }
        } else {
            Address address = new Address();
            address.setStreet(streetName);
            address.setDoorNumber(streetNumber);
            coordinatesTask = new GetCoordinatesTask(this, true);
            coordinatesTask.setCallback(coordinatesListener);
            coordinatesTask.execute(selectedCountry.getId(), city.getId(), address);
        }
    }

    /**
     * Runs on every showDialog, while onCreateDialog runs only once per id until the dialog is
     * removed. Content that changes between shows is refreshed here: the message text, the street
     * and CEP lists, and the three option lists rebuilt from addressData.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(60 == id) {
            messageDialog = dialog;
            TextView textMsg = (TextView)messageDialog.findViewById(R.id.generic_message_text);
            textMsg.setText(dialogMessage);
        } else if(58 == id) {
            streetsDialog = (NeighborhoodDialog)dialog;
            streetsDialog.setStreets(addressResults);
        } else if(90 == id) {
            neighborhoodDialogCeps = (MenuProduct)dialog;
            neighborhoodDialogCeps.setCepResults(cepResults);
        } else if(86 == id) {
            addressFormDialog = dialog;
        } else if(87 == id) {
            cityDialog = dialog;
            setupCityDialog(dialog);
        } else if(88 == id) {
            neighborhoodDialog = dialog;
            setupNeighborhoodDialog(dialog);
        } else if(89 == id) {
            regionDialog = dialog;
            setupRegionDialog(dialog);
        }
    }

    /**
     * Builds the managed dialog for each id used in this class; any other id goes to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Manual Brazilian address form. It preselects the city (and its state) whose name matches
        // the session city, and the first street prefix.
        if(86 == id) {
            addressFormDialog = new Dialog(this);
            addressFormDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addressFormDialog.setCancelable(true);
            addressFormDialog.setContentView(R.layout.brazil_dialog_form);

            //header
            TextView dialogTitle = (TextView)addressFormDialog.findViewById(R.id.brazil_dialog_title);
            dialogTitle.setTypeface(mediumFont);

            //lower text address
            TextView streetText = (TextView)addressFormDialog.findViewById(R.id.lower_street_text);
            streetText.setTypeface(lightFont);
            TextView cidadeText = (TextView)addressFormDialog.findViewById(R.id.lower_cidade_text);
            cidadeText.setTypeface(lightFont);
            TextView regiaoText = (TextView)addressFormDialog.findViewById(R.id.lower_regiao_text);
            regiaoText.setTypeface(lightFont);
            TextView bairroText = (TextView)addressFormDialog.findViewById(R.id.lower_bairro_text);
            bairroText.setTypeface(lightFont);
            TextView referenceText = (TextView)addressFormDialog.findViewById(R.id.lower_reference_text);
            referenceText.setTypeface(lightFont);


            // There is no break, so the last city whose name equals the session city's name wins,
            // and its name and state prefill the form. With no session city or no match, both
            // labels show the select hint.
            String cityId = "";
            String regiaoName = "";
            for(int i = 0; i < addressData.getCities().size(); i++){
                if(session.getCity()!=null){
                    if(addressData.getCities().get(i).getDisplayName().equals(session.getCity().getDisplayName())){
                        cityId = addressData.getCities().get(i).getDisplayName();
                        regiaoName = addressData.getCities().get(i).getState();
                    }
                }
            }

            //lower edit text address
            cityValue = (TextView)addressFormDialog.findViewById(R.id.brazil_client_city);
            cityValue.setTypeface(lightFont);
            cityValue.setTextColor(getResources().getColor(R.color.primary_color));
            if(cityId.equals("")) {
                cityValue.setText(getResources().getString(R.string.select_country_select_hint));
            } else {
                cityValue.setText(cityId);
            }

            // cidadeSelector opens dialog 88, the cities of the chosen state; its label is
            // cityValue.
            RelativeLayout cidadeSelector = (RelativeLayout)addressFormDialog.findViewById(R.id.brazil_cidade_selector);
            cidadeSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(88);
                }
            });

            neighborhoodValue = (TextView)addressFormDialog.findViewById(R.id.brazil_client_neighborhood);
            neighborhoodValue.setTypeface(lightFont);
            neighborhoodValue.setTextColor(getResources().getColor(R.color.primary_color));
            if(regiaoName.equals("")) {
                neighborhoodValue.setText(getResources().getString(R.string.select_country_select_hint));
            } else {
                neighborhoodValue.setText(regiaoName);
            }

            // regiaoSelector opens dialog 87, the state list; its label neighborhoodValue holds
            // the state name.
            RelativeLayout regiaoSelector = (RelativeLayout)addressFormDialog.findViewById(R.id.brazil_regiao_selector);
            regiaoSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(87);
                }
            });

            regionValue = (TextView)addressFormDialog.findViewById(R.id.brazil_client_region);
            regionValue.setTypeface(lightFont);
            regionValue.setTextColor(getResources().getColor(R.color.primary_color));
            // The prefix label starts at the first category, so addressData must hold at least one
            // prefix before this form is created. bairroSelector opens dialog 89 to change it.
            regionValue.setText(addressData.getCategories().get(0));

            RelativeLayout bairroSelector = (RelativeLayout)addressFormDialog.findViewById(R.id.brazil_bairro_selector);
            bairroSelector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(89);
                }
            });

            // On confirm, the street text goes to logoUrl and the complement text to url.
            streetInput = (EditText)addressFormDialog.findViewById(R.id.brazil_card_number);
            streetInput.setTypeface(lightFont);
            complementInput = (EditText)addressFormDialog.findViewById(R.id.brazil_card_cvv);
            complementInput.setTypeface(lightFont);

            Button cancel = (Button)addressFormDialog.findViewById(R.id.brazil_cancel_button);
            cancel.setTypeface(mediumFont);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addressFormDialog.dismiss();
                }
            });

            Button confirm = (Button)addressFormDialog.findViewById(R.id.brazil_continue_button);
            confirm.setTypeface(mediumFont);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cepMode = false;
                    // Confirm requires street and complement text, plus a city and a state whose
                    // labels differ from the select hint. Prefix, city and state already in
                    // addressData are kept; only null ones are filled from the labels. cepMode is
                    // cleared, so geocoding does not take the CEP field as district, and
                    // retryWithoutZip is re-armed for this search.
                    if(!streetInput.getText().toString().equals("") &&
                            !complementInput.getText().toString().equals("") &&
                            !cityValue.getText().toString().equals(getResources().getString(R.string.select_country_select_hint)) &&
                            !neighborhoodValue.getText().toString().equals(getResources().getString(R.string.select_country_select_hint))) {
                        if(addressData.getImageUrl() == null)
                            addressData.setImageUrl(regionValue.getText().toString());
                        if(addressData.getDisplayName() == null)
                            addressData.setDisplayName(cityValue.getText().toString());
                        if(addressData.getDescription() == null)
                            addressData.setDescription(neighborhoodValue.getText().toString(), false);

                        addressData.setLogoUrl(streetInput.getText().toString());
                        addressData.setUrl(complementInput.getText().toString());
                        retryWithoutZip = true;
                        fetchCeps();
                        addressFormDialog.dismiss();
                    }
                }
            });

            dialog = addressFormDialog;
        } else if(87 == id) {
            // The three option dialogs first hide the keyboard of the address field; any error
            // while doing so is printed and ignored.
            cityDialog = new Dialog(this);
            cityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cityDialog.setCancelable(true);
            cityDialog.setCanceledOnTouchOutside(true);
            try{
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
            }catch(Exception e){
                System.out.println(e);
            }
            setupCityDialog(cityDialog);
            dialog = cityDialog;
        } else if(88 == id) {
            neighborhoodDialog = new Dialog(this);
            neighborhoodDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            neighborhoodDialog.setCancelable(true);
            neighborhoodDialog.setCanceledOnTouchOutside(true);
            try{
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
            }catch(Exception e){
                System.out.println(e);
            }
            setupNeighborhoodDialog(neighborhoodDialog);
            dialog = neighborhoodDialog;
        } else if(89 == id) {
            regionDialog = new Dialog(this);
            regionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            regionDialog.setCancelable(true);
            regionDialog.setCanceledOnTouchOutside(true);
            try{
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
            }catch(Exception e){
                System.out.println(e);
            }
            setupRegionDialog(regionDialog);
            dialog = regionDialog;
        } else if(76 == id) {
            // A translucent full-screen hint. Its continue button clears showingLocationHint,
            // while a tap on the background container only dismisses it.
            locationHintDialog = new Dialog(this, android.R.style.Theme_Translucent);
            locationHintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            locationHintDialog.setCancelable(true);
            locationHintDialog.setContentView(R.layout.dialog_location_hint);
            TextView departamentHint = (TextView)locationHintDialog.findViewById(R.id.location_dialog_title);
            AutoCompleteTextView addressHint = (AutoCompleteTextView)locationHintDialog.findViewById(R.id.new_address_action);
            addressHint.setText(whereAreYouStringId);
            departamentHint.setText(departmentStringId);
            if(!showOptionalFields)
                addressHint.setVisibility(View.GONE);
            Button continueButton = (Button)locationHintDialog.findViewById(R.id.continue_btn);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showingLocationHint = false;
                    locationHintDialog.dismiss();
                }
            });
            RelativeLayout container = (RelativeLayout)locationHintDialog.findViewById(R.id.therain);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationHintDialog.dismiss();
                }
            });
            dialog = locationHintDialog;
        } else if(60 == id) {
            // The text is set at creation as well as in onPrepareDialog. Tapping anywhere on the
            // message container closes the dialog.
            messageDialog = new Dialog(this);
            messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            messageDialog.setCanceledOnTouchOutside(true);
            messageDialog.setContentView(R.layout.dialog_generic_message);
            TextView textMsg = (TextView)messageDialog.findViewById(R.id.generic_message_text);
            textMsg.setText(dialogMessage);
            RelativeLayout cont = (RelativeLayout)messageDialog.findViewById(R.id.generic_message_container);
            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });
            dialog = messageDialog;
        } else if(58 == id) {
            streetsDialog = new NeighborhoodDialog(this);
            streetsDialog.setStreetSelectionListener(new NeighborhoodDialog.StreetSelectionListener() {
                @Override
                public void onStreetSelected(Street selectedStreet, int selectedPos) {
                    System.out.println(selectedStreet.getLatitude()+" "+selectedStreet.getLongitude());
                    String latitude = selectedStreet.getLatitude();
                    String longitude = selectedStreet.getLongitude();
                    if(latitude == null && longitude == null){
                        dialogMessage = getString(R.string.address_lookup_2);
                        showDialog(60);
                    } else {
                        // The session city is set from cityAux or city, then replaced by
                        // addressData's city named by displayName whenever addressData exists, and
                        // city follows it.
                        if (cityAux != null)
                            session.setCity(cityAux);
                        else {
                            session.setCity(city);
                        }
                        if(addressData != null){
                            session.setCity(addressData.findCityByName(addressData.getDisplayName()));
                            city = session.getCity();
                        }
                        else {
                            if (cityAux != null)
                                session.setCity(cityAux);
                            else if (city != null)
                                session.setCity(city);
                        }

                        if(session.getCity()!=null){
                            // District for a Brazilian street without one: the region when it is a
                            // whole CEP, otherwise the CEP field when the CEP path was used and
                            // the field matches "12345-678", otherwise the empty string.
                            if(session.getCity().getCountry().getShortName().equals("br") && (selectedStreet.getDistrict()==null||selectedStreet.getDistrict().equals(""))){
                                Pattern pattern;
                                Matcher matcher;
                                String cepPattern = "([0-9]{5}-[0-9]{3})";
                                pattern = Pattern.compile(cepPattern);
                                matcher = pattern.matcher(selectedStreet.getRegion());
                                if(matcher.matches()){
                                    selectedStreet.setDistrict(selectedStreet.getRegion());
                                } else {
                                    if(!skipCepLookup && !cepInput.getText().toString().equals("")){
                                        matcher = pattern.matcher(cepInput.getText().toString());
                                        if(matcher.matches()){
                                            selectedStreet.setDistrict(cepInput.getText().toString());
                                        } else{
                                            selectedStreet.setDistrict("");
                                        }
                                    } else{
                                        selectedStreet.setDistrict("");
                                    }
                                }
                            }
                        }

                        // Same saves as a single geocode result, except the flow is recorded as
                        // Multiple.
                        AppPreferences.setSearchRestosForStreet(getApplicationContext(), true);
                        AppPreferences.setAddress(getApplicationContext(), selectedStreet);
                        AppPreferences.setSearchFlow(getApplicationContext(), "Multiple");
                        session.setDeliveryStreet(selectedStreet);
                        finishWithResult();
                    }
                }
            });
            streetsDialog.setStreets(addressResults);
            streetsDialog.setCanceledOnTouchOutside(true);
            dialog = streetsDialog;
        } else if(90 == id) {
            neighborhoodDialogCeps = new MenuProduct(this);
            neighborhoodDialogCeps.setCepSelectedListener(new MenuProduct.CepSelectedListener() {
                @Override
                public void onCepSelected(Address2 selectedAddress, int selectedPos) {
                    System.out.println("On CEP Selected");
                    addressData.setPhone(selectedAddress.getCep());
                    searchGeocodeLocation(complementInput.getText().toString(), selectedAddress.getStreet()+" "+selectedAddress.getNumber(), selectedAddress.getDistrict(), true);
                }
            });
            neighborhoodDialogCeps.setCepResults(cepResults);
            neighborhoodDialogCeps.setCanceledOnTouchOutside(true);
            dialog = neighborhoodDialogCeps;
        } else if(59 == id) {
            // Not cancelable, so only the OK button closes it.
            errorDialog = new Dialog(this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setCancelable(false);
            errorDialog.setContentView(R.layout.dialog_error);

            Button errorButton = (Button)errorDialog.findViewById(R.id.error_ok_button);
            errorButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
            dialog = errorDialog;
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Fills the given dialog with the states in addressData's cuisines and marks the stored state
     * as selected. It runs on creation and again on every prepare, so the list always reflects the
     * current addressData.
     */
    private void setupCityDialog(Dialog dialog) {
        cityDialog = dialog;
        cityDialog.setContentView(R.layout.dialog_option_list);
        final ListView listView = (ListView)cityDialog.findViewById(R.id.options_list);
        TextView titleTextView = (TextView)cityDialog.findViewById(R.id.options_title);
        titleTextView.setTypeface(regularFont);
        // Keeps the first visible row so that the next rebuild scrolls back to it.
        cityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cityScrollPosition = listView.getFirstVisiblePosition();
            }
        });

        titleTextView.setText(getString(R.string.select_state_title));
        ArrayList<SelectableOption> options = new ArrayList<SelectableOption>();
        for(int i = 0; i < addressData.getCuisines().size(); i++){
            // With no state stored yet, the state equal to the displayed label is shown selected
            // and saved as the description.
            if(addressData.getDescription()==null) {
                boolean matchesLabel = addressData.getCuisines().get(i).equals(neighborhoodValue.getText().toString());
                options.add(new SelectableOption(matchesLabel, addressData.getCuisines().get(i)));
                if(matchesLabel) addressData.setDescription(neighborhoodValue.getText().toString(), false);
            } else {
                if(addressData.getCuisines().get(i).equals(addressData.getDescription())){
                    options.add(new SelectableOption(true, addressData.getCuisines().get(i)));
                } else {
                    options.add(new SelectableOption(false, addressData.getCuisines().get(i)));
                }
            }
        }
        cityListAdapter = new FilterableOptionAdapter(this, options, this);
        listView.setAdapter(cityListAdapter);
        listView.setSelectionFromTop(cityScrollPosition, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every option is cleared before the clicked one is marked, so at most one row
                // shows as selected.
                FilterableOptionAdapter adapter = (FilterableOptionAdapter)parent.getAdapter();
                SelectableOption selectedOption = adapter.getOption(position);

                for(int i = 0; i < adapter.getCount(); i++){
                    adapter.getOption(i).setSelected(false);
                }
                selectedOption.setSelected(true);
                selectedCityIndex = position;
                adapter.notifyDataSetChanged();

                // Picking a state also picks the first city of that state in list order, so the
                // city label cannot stay on a city from another state.
                if(selectedCityIndex != -2){
                    addressData.setDescription(selectedOption.getLabel(), false);
                    neighborhoodValue.setText(selectedOption.getLabel());
                    neighborhoodValue.setTextColor(getResources().getColor(R.color.primary_color));
                    for(int j = 0; j < addressData.getCities().size(); j++){
                        if(addressData.getCities().get(j).getState().equals(neighborhoodValue.getText().toString())){
                            cityValue.setText(addressData.getCities().get(j).getDisplayName());
                            addressData.setDisplayName(addressData.getCities().get(j).getDisplayName());
                            break;
                        }
                    }
                }
                updateSearchButton();
                cityDialog.dismiss();
            }
        });
        Button cancelButton = (Button)cityDialog.findViewById(R.id.options_cancel_button);
        cancelButton.setTypeface(regularFont);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCityIndex = -1;
                cityDialog.dismiss();
            }
        });
    }

    /**
     * Lists only the cities whose state equals the text in neighborhoodValue, in addressData's
     * order. The stored displayName is preselected, or the city label when no displayName is
     * stored. A click stores the city in displayName.
     */
    private void setupNeighborhoodDialog(Dialog dialog) {
        neighborhoodDialog = dialog;
        neighborhoodDialog.setContentView(R.layout.dialog_option_list);
        final ListView listView = (ListView)neighborhoodDialog.findViewById(R.id.options_list);
        TextView titleTextView = (TextView)neighborhoodDialog.findViewById(R.id.options_title);
        titleTextView.setTypeface(regularFont);
        neighborhoodDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                neighborhoodScrollPosition = listView.getFirstVisiblePosition();
            }
        });
        titleTextView.setText(getString(R.string.select_city_title));

        ArrayList<SelectableOption> options = new ArrayList<SelectableOption>();


        for(int i = 0; i < addressData.getCities().size(); i++){
            if(addressData.getCities().get(i).getState().equals(neighborhoodValue.getText().toString())){
                if(addressData.getDisplayName() == null) {
                    boolean matchesLabel = addressData.getCities().get(i).getDisplayName().equals(cityValue.getText().toString());
                    options.add(new SelectableOption(matchesLabel, addressData.getCities().get(i).getDisplayName()));
                    if(matchesLabel) addressData.setDisplayName(cityValue.getText().toString());
                } else {
                    if(addressData.getCities().get(i).getDisplayName().equals(addressData.getDisplayName())){
                        options.add(new SelectableOption(true, addressData.getCities().get(i).getDisplayName()));
                    } else {
                        options.add(new SelectableOption(false, addressData.getCities().get(i).getDisplayName()));
                    }
                }
            }
        }
        neighborhoodListAdapter = new FilterableOptionAdapter(this, options, this);
        listView.setAdapter(neighborhoodListAdapter);
        listView.setSelectionFromTop(neighborhoodScrollPosition, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FilterableOptionAdapter adapter = (FilterableOptionAdapter)parent.getAdapter();
                SelectableOption selectedOption = adapter.getOption(position);

                for(int i = 0; i < adapter.getCount(); i++){
                    adapter.getOption(i).setSelected(false);
                }
                selectedOption.setSelected(true);
                selectedNeighborhoodIndex = position;
                adapter.notifyDataSetChanged();

                if(selectedNeighborhoodIndex != -2) {
                    addressData.setDisplayName(selectedOption.getLabel());
                    cityValue.setText(selectedOption.getLabel());
                    cityValue.setTextColor(getResources().getColor(R.color.primary_color));
                }
                updateSearchButton();
                neighborhoodDialog.dismiss();
            }
        });

        Button cancelButton = (Button)neighborhoodDialog.findViewById(R.id.options_cancel_button);
        cancelButton.setTypeface(regularFont);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCityIndex = -1;
                neighborhoodDialog.dismiss();
            }
        });
    }

    /**
     * Lists the street prefixes from categories. imageUrl is preselected, or the prefix label when
     * imageUrl is null, and a click stores the chosen prefix in imageUrl.
     */
    private void setupRegionDialog(Dialog dialog) {
        regionDialog = dialog;
        regionDialog.setContentView(R.layout.dialog_option_list);
        final ListView listView = (ListView)regionDialog.findViewById(R.id.options_list);
        TextView titleTextView = (TextView)regionDialog.findViewById(R.id.options_title);
        titleTextView.setTypeface(regularFont);
        regionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                regionScrollPosition = listView.getFirstVisiblePosition();
            }
        });
        titleTextView.setText(getString(R.string.select_city_title));
        ArrayList<SelectableOption> options = new ArrayList<SelectableOption>();
        for(int i = 0; i < addressData.getCategories().size(); i++){
            if(addressData.getImageUrl()==null) {
                boolean matchesLabel = addressData.getCategories().get(i).equals(regionValue.getText().toString());
                options.add(new SelectableOption(matchesLabel, addressData.getCategories().get(i)));
                if(matchesLabel) addressData.setImageUrl(regionValue.getText().toString());
            } else {
                if(addressData.getCategories().get(i).equals(addressData.getImageUrl())){
                    options.add(new SelectableOption(true, addressData.getCategories().get(i)));
                } else {
                    options.add(new SelectableOption(false, addressData.getCategories().get(i)));
                }
            }
        }
        regionListAdapter = new FilterableOptionAdapter(this, options, this);
        listView.setAdapter(regionListAdapter);
        listView.setSelectionFromTop(regionScrollPosition, 0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FilterableOptionAdapter adapter = (FilterableOptionAdapter)parent.getAdapter();
                SelectableOption selectedOption = adapter.getOption(position);

                for(int i = 0; i < adapter.getCount(); i++){
                    adapter.getOption(i).setSelected(false);
                }
                selectedOption.setSelected(true);
                selectedRegionIndex = position;
                adapter.notifyDataSetChanged();

                if(selectedRegionIndex != -2){
                    addressData.setImageUrl(selectedOption.getLabel());
                    regionValue.setText(selectedOption.getLabel());
                    regionValue.setTextColor(getResources().getColor(R.color.primary_color));
                }
                updateSearchButton();
                regionDialog.dismiss();
            }
        });

        Button cancelButton = (Button)regionDialog.findViewById(R.id.options_cancel_button);
        cancelButton.setTypeface(regularFont);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedCityIndex = -1;
                regionDialog.dismiss();
            }
        });
    }

    /**
     * Each task that was started is cancelled with interruption and its progress dismissed; task
     * fields never assigned are null and skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(geocodeTask != null) {
            geocodeTask.dismissProgress();
            geocodeTask.cancel(true);
        }
        if(coordinatesTask != null) {
            coordinatesTask.dismissProgress();
            coordinatesTask.cancel(true);
        }
        if(countryCitiesTask != null) {
            countryCitiesTask.dismissProgress();
            countryCitiesTask.cancel(true);
        }
        if(streetLookupTask != null) {
            streetLookupTask.dismissProgress();
            streetLookupTask.cancel(true);
        }
        if(cepTask != null){
            cepTask.dismissProgress();
            cepTask.cancel(true);
        }
        if(prefixesTask != null){
            prefixesTask.dismissProgress();
            prefixesTask.cancel(true);
        }
        if(searchTask != null){
            searchTask.dismissProgress();
            searchTask.cancel(true);
        }
        if(cityByIdTask != null){
            cityByIdTask.dismissProgress();
            cityByIdTask.cancel(true);
        }
    }

    /**
     * Replaces the action bar title with an inflated custom view. The city text is hidden and the
     * title uses the medium font, coloured with error_text when isError is true.
     */
    private void setActionBarTitle(String title, boolean isError) {
        actionBar.setIcon(R.drawable.actionbar_logo);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView((View) null);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflator.inflate(R.layout.actionbar_custom_title, null);

        TextView cityText = (TextView) view.findViewById(R.id.actionbar_city_text);
        cityText.setVisibility(View.GONE);
        TextView tx = (TextView) view.findViewById(R.id.actionbar_title_text);
        tx.setVisibility(View.VISIBLE);
        tx.setText(title);
        if(isError)
            tx.setTextColor(getResources().getColor(R.color.error_text));
        tx.setTypeface(mediumFont);
        actionBar.setCustomView(view);
    }

    /**
     * The listed managed dialogs are removed before saving, so they are not rebuilt on recreation;
     * addressData, addressResults and cepResults, which they read, are not saved. Only the session
     * and the three selection fields go into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        removeDialog(60);
        removeDialog(84);
        removeDialog(58);
        removeDialog(90);
        removeDialog(86);
        removeDialog(87);
        removeDialog(88);
        removeDialog(89);

        outState.putSerializable("extra_session", session);
        outState.putSerializable("extra_city", city);
        outState.putSerializable("extra_country", country);
        outState.putSerializable("extra_city_aux", cityAux);
        super.onSaveInstanceState(outState);
    }

    /**
     * The home arrow goes through onBackPressed, so the input is stored and RESULT_CANCELED is
     * returned with the session.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * True when cityAux's country is "co". With cityAux null, it is also true when city's country
     * is "co", or when the session city's country is "co" and country is not "br". False in every
     * other case.
     */
    private boolean isColombiaSelected(){
        boolean result = true;
        if(cityAux == null || !cityAux.getCountry().getShortName().equals("co")){
            if(cityAux != null && !cityAux.getCountry().getShortName().equals("co")){
                result = false;
            } else if(city == null || !city.getCountry().getShortName().equals("co")){
                if(!session.getCity().getCountry().getShortName().equals("co")){
                    result = false;
                } else if(session.getCity().getCountry().getShortName().equals("co")){
                    if(country != null && country.getShortName().equals("br")){
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * True when country is "br". Otherwise it is decided by the first set value of cityAux or
     * city, then by the session city's country.
     */
    private boolean isBrazilSelected(){
        boolean result = true;
        if(country == null || !country.getShortName().equals("br")) {
            if (cityAux != null && !cityAux.getCountry().getShortName().equals("br")) {
                result = false;
            } else if (city != null && !city.getCountry().getShortName().equals("br")) {
                result = false;
            } else if (!session.getCity().getCountry().getShortName().equals("br")) {
                result = false;
            } else if (!session.getCity().getCountry().getShortName().equals("br")) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Stores the current input under its country, validates it, then starts either the Brazilian
     * CEP lookup or the free-text search.
     */
    public void onSearchByAddressClick(View v){
        if(canSearch) {
            skipCepLookup = false;
            cepMode = true;
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);

            String enteredAddress = addressInput.getText().toString();
            isColombiaSelected();
            boolean isBrazil = isBrazilSelected();
            // For Brazil the stored input is "CEP number" under "br". Elsewhere it is the address
            // text under cityAux's or city's country.
            if(isBrazil)
                enteredAddress = cepInput.getText()+" "+numberInput.getText();
            if(isBrazil){
                AppPreferences.setEnteredAddress(this, enteredAddress, "br");
            } else {
                if (cityAux != null) {
                    AppPreferences.setEnteredAddress(this, enteredAddress, cityAux.getCountry().getShortName());
                } else {
                    AppPreferences.setEnteredAddress(this, enteredAddress, city.getCountry().getShortName());
                }
            }
            if(isBrazil){
                Pattern pattern;
                Matcher matcher;
                // The CEP must be exactly five digits, a dash and three digits. "12345-678"
                // passes; "12345678" or "12345-67" shows address_lookup_bad_data, as does an empty
                // number.
                String cepPattern = "([0-9]{5}-[0-9]{3})";
                pattern = Pattern.compile(cepPattern);
                matcher = pattern.matcher(cepInput.getText().toString());
                if(!TextFieldUtils.isEmpty(cepInput)&&!TextFieldUtils.isEmpty(numberInput)&&matcher.matches()){
                    searchByCep();
                } else {
                    dialogMessage = getString(R.string.address_lookup_bad_data);
                    showDialog(60);
                }
            } else {
                if(!TextFieldUtils.isEmpty(addressInput)) {
                    searchAddressText();
                } else {
                    dialogMessage = getString(R.string.address_lookup_unable_to_parse_address) + hintSuffix;
                    showDialog(60);
                }
            }
        } else {
            dialogMessage = getString(R.string.address_lookup_invalid_address);
            showDialog(60);
        }
    }

    public void onSelectCityAndCountryClick(View v) {
        openCitySelector();
    }

    /**
     * Stores the current input under cityAux's or city's country, then opens SelectCityActivity
     * with request code 14, passing the session and cityAux or city.
     */
    private void openCitySelector() {
        if(!isSelectingCity){
            isSelectingCity = true;
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);

            String enteredAddress = addressInput.getText().toString();
            isColombiaSelected();
            boolean isBrazil = isBrazilSelected();
            if(isBrazil)
                enteredAddress = cepInput.getText()+" "+numberInput.getText();

            if(cityAux != null){
                AppPreferences.setEnteredAddress(this, enteredAddress, cityAux.getCountry().getShortName());
            } else {
                AppPreferences.setEnteredAddress(this, enteredAddress, city.getCountry().getShortName());
            }

            Intent intent = new Intent(this, SelectCityActivity.class);
            intent.putExtra("extra_session", session);
            if(cityAux != null){
                intent.putExtra("extra_city", cityAux);
            } else {
                intent.putExtra("extra_city", city);
            }
            startActivityForResult(intent, 14);
        }
    }

    /**
     * Clears the session's saved addresses when city's or cityAux's country differs from the
     * session city's country. Then it stores the current input and returns the session with
     * RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if(city != null){
            if(!city.getCountry().getShortName().equals(session.getCity().getCountry().getShortName())){
                session.getAddresses().clear();
            }
        }
        if(cityAux != null){
            if(!cityAux.getCountry().getShortName().equals(session.getCity().getCountry().getShortName())){
                session.getAddresses().clear();
            }
        }

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
        String enteredAddress = addressInput.getText().toString();
        boolean isBrazil = isBrazilSelected();
        if(isBrazil)
            enteredAddress = cepInput.getText()+" "+numberInput.getText();

        // The key the input is stored under: "br" in country mode, otherwise cityAux's or city's
        // country, otherwise "br" when isBrazilSelected holds.
        if(country != null && country.getShortName().equals("br")){
            AppPreferences.setEnteredAddress(this, enteredAddress, "br");
        } else if (cityAux != null) {
            AppPreferences.setEnteredAddress(this, enteredAddress, cityAux.getCountry().getShortName());
        } else if (city != null) {
            AppPreferences.setEnteredAddress(this, enteredAddress, city.getCountry().getShortName());
        } else if (isBrazil) {
            AppPreferences.setEnteredAddress(this, enteredAddress, "br");
        }
        Intent intent = new Intent();
        intent.putExtra("extra_session", session);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Saves the chosen country and city, clears any search address so the order is delivery to the
     * stored street, and returns the session with RESULT_OK.
     */
    private void finishWithResult() {
        if(cityAux!= null){
            AppPreferences.setCityCode(this, cityAux.getCountry().getShortName());
            AppPreferences.setCity(this, cityAux);
        } else if(city != null){
            AppPreferences.setCityCode(this, city.getCountry().getShortName());
            AppPreferences.setCity(this, city);
        } else if(country != null){
            AppPreferences.setCityCode(this, country.getShortName());
            AppPreferences.setCity(this, addressData.findCityByName(addressData.getDisplayName()));
        }

        Intent intent = new Intent();

        session.setSearchAddress((Address)null);

        intent.putExtra("extra_session", session);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Handles request code 14 from openCitySelector and request code 13 the same way, except that
     * 13 also clears country for a city result. Any exception in these steps is caught and
     * printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            // A cancelled picker still returns its session; only that session's country list is
            // copied.
            if (RESULT_CANCELED == resultCode && 14 == requestCode) {
                Order2 resultSession = (Order2)data.getSerializableExtra("extra_session");
                try{
                    session.setCountries(resultSession.getCountries());
                } catch(Exception e){
                    System.out.println("CANCELED GO TO SELECT CITY");
                }
            } else if (RESULT_OK == resultCode && 14 == requestCode) {
                session = (Order2)data.getSerializableExtra("extra_session");

                // isBrazil switches to country mode: no city fields, no saved addresses, an empty
                // address field and the CEP layout.
                if(data.getBooleanExtra("isBrazil", false)){
                    country = (Country)data.getSerializableExtra("extra_country");
                    city = null;
                    cityAux = null;
                    session.getAddresses().clear();
                    addressInput.setText("");
                    canSearch = false;
                    applyCountryLayout(country);
                    applyCountryHint(country);
                } else {
                    City newCity = (City)data.getSerializableExtra("extra_city");
                    cityAux = newCity;
                    String cityName = newCity.getDisplayName();
                    cityNameText.setText(cityName);
                    // "mx", "ve", "pa" and "ec" need no street: the city goes into the session and
                    // resetForCountryChange closes the screen.
                    if(newCity.getCountry().getShortName().equals("mx") || newCity.getCountry().getShortName().equals("ve") || newCity.getCountry().getShortName().equals("pa") || newCity.getCountry().getShortName().equals("ec")){
                        session.setCity(newCity);
                        resetForCountryChange();
                    } else if(newCity.getCountry().getShortName().equals("co")){
                        session.getAddresses().clear();
                        addressInput.setText("");
                        canSearch = false;
                        applyCountryLayout(newCity.getCountry());
                        applyCityHint(newCity);
                    } else {
                        applyCountryLayout(newCity.getCountry());
                        canSearch = false;
                        // "uy" cities other than Montevideo close the screen the same way;
                        // Montevideo and other countries stay for an address.
                        if(newCity.getCountry().getShortName().equals("uy") && !newCity.getDisplayName().equals("Montevideo")) {
                            session.setCity(newCity);
                            resetForCountryChange();
                        } else {
                            finishAfterLoad = false;
                            // Same country as the loaded addresses reuses them. Another country
                            // clears them and, when there is a user hash, loads that country's
                            // addresses; the hint and suggestions then come from
                            // countryCitiesListener.
                            if(lastCountryCode.equals(newCity.getCountry().getShortName())){
                                applyCityHint(newCity);
                                setupAutocomplete();
                            } else {
                                session.getAddresses().clear();
                                if(session.getUserHash() != null) {
                                    loadCitiesByCity(newCity);
                                } else {
                                    applyCityHint(newCity);
                                    setupAutocomplete();
                                }
                            }
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                    }
                }
            } else if (RESULT_CANCELED == resultCode && 13 == requestCode) {
                System.out.println("CANCELED GO TO SELECT COUNTRY");
            } else if (RESULT_OK == resultCode && 13 == requestCode) {
                session = (Order2)data.getSerializableExtra("extra_session");
                if(data.getBooleanExtra("isBrazil", false)){
                    city = null;
                    cityAux = null;
                    country = (Country)data.getSerializableExtra("extra_country");
                    session.getAddresses().clear();
                    addressInput.setText("");
                    canSearch = false;
                    applyCountryLayout(country);
                    applyCountryHint(country);
                } else {
                    City newCity = (City)data.getSerializableExtra("extra_city");
                    country = null;
                    cityAux = newCity;
                    String cityName = newCity.getDisplayName();
                    cityNameText.setText(cityName);
                    if(newCity.getCountry().getShortName().equals("mx") || newCity.getCountry().getShortName().equals("ve") || newCity.getCountry().getShortName().equals("pa") || newCity.getCountry().getShortName().equals("ec")){
                        session.setCity(newCity);
                        resetForCountryChange();
                    } else if(newCity.getCountry().getShortName().equals("co")){
                        session.getAddresses().clear();
                        addressInput.setText("");
                        canSearch = false;
                        applyCountryLayout(newCity.getCountry());
                        applyCityHint(newCity);
                    } else {
                        applyCountryLayout(newCity.getCountry());
                        canSearch = false;
                        if(newCity.getCountry().getShortName().equals("uy") && !newCity.getDisplayName().equals("Montevideo")) {
                            session.setCity(newCity);
                            resetForCountryChange();
                        } else {
                            finishAfterLoad = false;
                            if(lastCountryCode.equals(newCity.getCountry().getShortName())){
                                applyCityHint(newCity);
                                setupAutocomplete();
                            } else {
                                session.getAddresses().clear();
                                if(session.getUserHash() != null) {
                                    loadCitiesByCity(newCity);
                                } else {
                                    applyCityHint(newCity);
                                    setupAutocomplete();
                                }
                            }
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                    }
                }
            }
        } catch(Exception e){
            System.out.println(e);
        }
    }

    /**
     * Closes the screen with the session city as the chosen city. When an order exists, the close
     * waits for the country's saved addresses to load (finishAfterLoad). Any earlier delivery
     * street is cleared.
     */
    private void resetForCountryChange() {
        // Must be set before loadCitiesByCity, because its callback checks the flag to finish.
        finishAfterLoad = true;
        lastCountryCode = session.getCity().getCountry().getShortName();

        session.getAddresses().clear();
        session.setDeliveryStreet((Street)null);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);

        // Without a user hash nothing is loaded and the screen closes right away.
        if(session.getUserHash() != null) {
            loadCitiesByCity(session.getCity());
        } else {
            finishWithResult();
        }
    }

    /**
     * Requests saved addresses by the city's country id, not by the city id; the result goes to
     * countryCitiesListener.
     */
    private void loadCitiesByCity(City city) {
        countryCitiesTask = new DataCall(SearchByAddressActivity.this, true);
        countryCitiesTask.setCallback(countryCitiesListener);
        countryCitiesTask.execute(city.getCountry().getId());
    }

    private void loadCitiesByCountry(Country country) {
        countryCitiesTask = new DataCall(SearchByAddressActivity.this, true);
        countryCitiesTask.setCallback(countryCitiesListener);
        countryCitiesTask.execute(country.getId());
    }

    /**
     * Uses the CEP rule when the first set one of cityAux, city and the session city is Brazilian,
     * or when country is "br"; otherwise it uses the free-text rule.
     */
    private void updateSearchButton() {
        if (cityAux != null) {
            if(cityAux.getCountry().getShortName().equals("br")|| (country != null && country.getShortName().equals("br"))){
                updateCepButton();
            } else {
                updateAddressButton();
            }
        } else if(city != null) {
            if(city.getCountry().getShortName().equals("br")||(country != null && country.getShortName().equals("br"))){
                updateCepButton();
            } else {
                updateAddressButton();
            }
        } else {
            if(session.getCity().getCountry().getShortName().equals("br")||(country != null && country.getShortName().equals("br"))){
                updateCepButton();
            } else {
                updateAddressButton();
            }
        }
    }

    /**
     * Enables the button only when CEP and number are both non-empty; the CEP format is checked
     * later, on click.
     */
    private void updateCepButton(){
        if (!cepInput.getText().toString().equals("") && !numberInput.getText().toString().equals("") ) {
            searchButton.setBackgroundResource(R.drawable.button_enabled_background);
            searchButton.setTextColor(getResources().getColor(R.color.button_enabled_text));
            canSearch = true;
        } else {
            searchButton.setBackgroundResource(R.drawable.button_disabled_background);
            searchButton.setTextColor(getResources().getColor(R.color.button_disabled_text));
            canSearch = false;
        }
    }

    /**
     * Enables the button whenever the address text is non-empty; parsing happens only on click.
     */
    private void updateAddressButton(){
        if (!addressInput.getText().toString().equals("")) {
            searchButton.setBackgroundResource(R.drawable.button_enabled_background);
            searchButton.setTextColor(getResources().getColor(R.color.button_enabled_text));
            canSearch = true;
        } else {
            searchButton.setBackgroundResource(R.drawable.button_disabled_background);
            searchButton.setTextColor(getResources().getColor(R.color.button_disabled_text));
            canSearch = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Shared by the address, CEP and number fields, so each keystroke recomputes canSearch and the
     * button style.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSearchButton();
    }

    /**
     * Reports the named operation together with the session's first name, using cityAux or else the
     * session city.
     */
    public void lookupStreetAddress(String operation, String reference) {
        streetLookupTask = new LogService(this);
        streetLookupTask.setCallback(streetLookupListener);
        if(cityAux != null){
            streetLookupTask.execute(operation, cityAux, reference);
        } else {
            streetLookupTask.execute(operation, session.getCity(), reference);
        }
    }

    /**
     * Click handler for users who do not know their CEP; it takes the same path as a CEP_NOT_FOUND
     * response.
     */
    public void onDontKnowCEPClick(View v){
        handleUnknownCep();
    }

    private void handleUnknownCep() {
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus may return null when no view has focus; the resulting exception is
            // caught and printed.
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch(Exception e){
            System.out.println(e);
        }
        // skipCepLookup makes citiesListener fetch prefixes and open form 86 once cities arrive.
        // When addressData already has both cities and prefixes, the form opens at once.
        skipCepLookup = true;
        if(addressData == null || addressData.getCities() == null || addressData.getCategories() == null){
            if(country == null){
                loadCityById(session.getCity().getCountry().getId());
            } else {
                loadCityById(country.getId());
            }
        } else {
            showDialog(86);
        }
    }

    /**
     * Starts BrAddressTask with the CEP field text. Clearing skipCepLookup makes citiesListener
     * geocode rather than open the form.
     */
    public void searchByCep() {
        skipCepLookup = false;
        cepTask = new BrAddressTask(SearchByAddressActivity.this, true);
        cepTask.setCallback(cepListener);
        cepTask.execute(cepInput.getText().toString());
    }

    /**
     * Callers pass a country id, either country's or the session city's country; the sorted cities
     * go to citiesListener.
     */
    private void loadCityById(Long currCityId) {
        cityByIdTask = new GetSortedCitiesTask(SearchByAddressActivity.this, true);
        cityByIdTask.setCallback(citiesListener);
        cityByIdTask.execute(currCityId);
    }

    /**
     * Starts GeocodeTask with seven arguments: addr, regiastado, areCeps, a country name, an empty
     * string, the state held in addressData's description, and a CEP.
     */
    @SuppressLint("DefaultLocale")
    private void searchGeocodeLocation(String addr,String regiastado, String areCeps, boolean areBase64Strings){
        Map<String, String> addressesByCity = new HashMap<String, String>();
        if(country == null) {
            addressesByCity.put("CountryName", session.getCity().getCountry().getName());
        } else {
            addressesByCity.put("CountryName", country.getName());
        }
        addressesByCity.put("Value", cepInput.getText().toString() + " " + numberInput.getText().toString());

        geocodeTask = new GeocodeTask(SearchByAddressActivity.this, true);
        geocodeTask.setCallback(geocodeListener);
        // With areBase64Strings false, the country name comes from country or the session city and
        // the CEP from the CEP field. With true, the country name is the literal "Brasil" and the
        // CEP is addressData's phone.
        if(!areBase64Strings) {
            if (country == null) {
                geocodeTask.execute(addr, regiastado, areCeps, session.getCity().getCountry().getName(), "", addressData.getDescription(), cepInput.getText().toString());
            } else {
                geocodeTask.execute(addr, regiastado, areCeps, country.getName(), "", addressData.getDescription(), cepInput.getText().toString());
            }
        } else {
            geocodeTask.execute(addr, regiastado, areCeps, "Brasil", "", addressData.getDescription(), addressData.getPhone());
        }
    }

    /**
     * The prefixes go to prefixesListener, which opens form dialog 86.
     */
    public void fetchPrefixes(){
        prefixesTask = new BrPrefixesTask(SearchByAddressActivity.this, true);
        prefixesTask.setCallback(prefixesListener);
        prefixesTask.execute();
    }

    /**
     * Searches CEPs by state, city name, prefix, street and url, all read from addressData, so the
     * form or the CEP result must have filled them; results go to searchListener.
     */
    public void fetchCeps(){
        searchTask = new BrCepTask(SearchByAddressActivity.this, true);
        searchTask.setCallback(searchListener);
        searchTask.execute(addressData.getDescription(), addressData.getDisplayName(), addressData.getImageUrl(), addressData.getLogoUrl(), addressData.getUrl());
    }

    /**
     * Required by PositionCallback; option dialogs need no position handling here.
     */
    @Override
    public void onPositionChanged(int position) {
    }

    /**
     * Unless in debug mode, sends a screen view carrying campaign parameters from the stored
     * referrer; any failure is printed and ignored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try{
            if(!AppPreferences.isDebug(getApplicationContext())){
                tracker = ((RenreTix) getApplication()).getTracker();
                tracker.setScreenName(ScreenNames.toScreenName(this.getClass().getSimpleName()));
                referrer = AppPreferences.getReferrer(this);
                tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(referrer).build());
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
