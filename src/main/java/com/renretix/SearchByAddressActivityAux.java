/*
 * Lets the user enter a delivery address and resolves it to one street before opening
 * HomeActivity. Outside Brazil, a single text field is split into street and door number and sent
 * to a coordinates or geocode service. In Brazil, a CEP and complement are looked up; when the CEP
 * is unknown, a form collects state, city, street type, street and number, which go through a CEP
 * search and then geocoding. Each service call is a task whose callback starts the next step, with
 * addressData, foundLocations and session carrying data between steps. One result goes straight to
 * goToHome, several open a picker, and the drawer menu, city choice and login screens report back
 * through onActivityResult.
 */
package com.renretix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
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

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.renretix.adapters.AvatarListAdapter;
import com.renretix.adapters.FilterableOptionAdapter;
import com.renretix.adapters.IndexListener;
import com.renretix.adapters.SelectableOption;
import com.renretix.adapters.SelectionListener;
import com.renretix.analytics.EventLogger;
import com.renretix.model.Address;
import com.renretix.model.Address2;
import com.renretix.model.City;
import com.renretix.model.Country;
import com.renretix.model.Order2;
import com.renretix.model.Restaurant2;
import com.renretix.model.Street;
import com.renretix.services.AuthenticatedApiRequest;
import com.renretix.services.ServiceCallback;
import com.renretix.services.brazil.BrAddress;
import com.renretix.services.brazil.BrAddressTask;
import com.renretix.services.brazil.BrCepResponse;
import com.renretix.services.brazil.BrCepTask;
import com.renretix.services.brazil.BrPrefixesResponse;
import com.renretix.services.brazil.BrPrefixesTask;
import com.renretix.services.countries.GetCitiesResult;
import com.renretix.services.countries.GetSortedCitiesTask;
import com.renretix.services.functions.ApplicationInitResult;
import com.renretix.services.functions.GetCoordinatesResult;
import com.renretix.services.functions.GetCoordinatesTask;
import com.renretix.services.functions.LoginTask;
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
import com.renretix.utils.SessionStore;
import com.renretix.utils.TextFieldUtils;
import com.tracking.lifecycle.ActivityTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is the TextWatcher for the address, CEP and complement fields, so any edit to them
 * re-checks the search button. onChanged and onPositionChanged are the callbacks of the two
 * listener interfaces; the menu and option adapters built here are given this activity as their
 * listener.
 */
public class SearchByAddressActivityAux extends ActionBarActivity implements TextWatcher, SelectionListener.SelectionCallback, IndexListener.PositionCallback {
    Typeface robotoMedium;
    Typeface robotoRegular;
    Typeface robotoLight;
    /**
     * Set by the CEP watcher's beforeTextChanged when one trailing character is about to be
     * removed. The same edit's onTextChanged reads it to choose between adding the hyphen and
     * trimming the text.
     */
    private boolean deletingText;
    private RelativeLayout searchContainer;
    /**
     * The task fields are kept so onDestroy can dismiss their progress and cancel them. Each new
     * call replaces the reference, so only the latest task of each kind is cancelled.
     */
    private LogService addressDetailsTask;
    private Button searchButton;
    private DataCall coordinatesTask;
    private GetCoordinatesTask citiesTask;
    private GeocodeTask geocodeTask;
    private GetSortedCitiesTask citiesByIdTask;
    private LoginTask countriesTask;
    private BrPrefixesTask brPrefixesTask;
    RelativeLayout neighborhoodContainer;
    LinearLayout cepContainer;
    EditText cepInput;
    EditText streetInput;
    EditText numberInput;
    EditText complementInput;
    /**
     * Receives the localized update message chosen in tokenListener.
     */
    String cityDisplayName;
    TextView cepLabel;
    TextView cepHint;
    TextView neighborhoodText;
    TextView cityText;
    TextView regionText;
    boolean searchClicked = false;
    /**
     * Positions last picked in the three option dialogs. The click handlers compare them with -2,
     * and the cancel buttons write -1.
     */
    int neighborhoodSelectedIndex = -1;
    int neighborhoodSelection = -1;
    int citySelectedIndex = -1;
    int regionSelectedIndex = -1;
    int neighborhoodScrollUnused = 0;
    /**
     * First visible rows, saved when each option dialog is dismissed and restored when its list is
     * rebuilt, so a reopened list scrolls back to where the user left it.
     */
    int neighborhoodScrollPosition = 0;
    int cityScrollPosition = 0;
    int regionScrollPosition = 0;
    /**
     * Mirrors the search button's enabled look. It is set only by updateBrazilButtonState and
     * updateDefaultButtonState, and onSearchByAddressClick shows the "complete fields" message
     * instead of searching while it is false.
     */
    private boolean searchEnabled = false;
    /**
     * Text for message dialog 60. Set it before calling showDialog(60), because onPrepareDialog
     * copies it into the reused dialog on every show.
     */
    String dialogMessage = "";
    private BrCepTask customAddressTask;
    private BrAddressTask cepTask;
    Dialog neighborhoodDialog;
    Dialog addressDialog;
    Dialog cityDialog;
    Dialog regionDialog;
    Dialog errorDialog;
    Dialog confirmDialog;
    Dialog messageDialog;
    Dialog locationDialog;
    AvatarListAdapter menuAdapter;
    /**
     * Kept current by DrawerStateListener; onBackPressed reads it to decide between closing the
     * drawer and moving the task to the back.
     */
    public boolean drawerOpen = false;
    /**
     * Two drawer menus: the guest one ends with login, the signed-in one with account entries.
     * "Separator" is passed to the adapter as a literal item. Taps are matched by comparing item
     * text with localized strings, not by position.
     */
    ArrayList<String> menuItemsNoSession = new ArrayList<String>();
    ArrayList<String> menuItemsSession = new ArrayList<String>();
    /**
     * Screen height and action bar height in pixels, passed to every AvatarListAdapter built for
     * the drawer.
     */
    int screenHeightPx = 0;
    int actionBarHeightPx = 0;
    /**
     * True only until the first onResume after onCreate. That resume locks the drawer, and later
     * resumes unlock it.
     */
    boolean drawerClosedOnResume = false;
    /**
     * Blocks a second launch of SelectCityActivity while one is pending; onResume clears it when
     * the user comes back.
     */
    boolean citySelectionInProgress = false;
    boolean gpsNotification;
    /**
     * Set when a whole country is chosen instead of a city. Most lookups try auxCity and
     * currentCity first and fall back to this; isBrazil and fetchLocations check it first.
     */
    Country currentCountry = null;
    /**
     * Country short name at creation. A city chosen later in the same country reuses the loaded
     * addresses instead of fetching them again.
     */
    private String lastCountryCode = "";
    /**
     * String ids resolved by name at run time from the country short name and a fixed suffix.
     * getIdentifier returns 0 when no string has that name.
     */
    int hintResId;
    int departmentHintResId;
    City currentCity;
    /**
     * City picked while this screen is open, through onActivityResult, or restored from saved
     * state. Most lookups prefer it over currentCity, and onCreate copies it into currentCity
     * after a restore.
     */
    City auxCity;
    /**
     * The hint text with a leading newline, appended to the invalid-address message so the user
     * sees the expected format.
     */
    String addressHintText = "";
    /**
     * Resource flag; when false, the city row and the tutorial's city area are hidden.
     */
    boolean showExtraFields = false;
    /**
     * True while the first-run tutorial is up. It keeps applyCountryLayout from forcing the
     * keyboard over the tutorial, and the tutorial's confirm button clears it.
     */
    boolean showKeyboardHint = false;
    /**
     * Street and door number split from the typed address by searchAddressText's pattern; empty
     * for Brazil.
     */
    String streetName = "";
    String streetNumber = "";
    /**
     * Set when "my addresses" returns a choice, so goToHome keeps the city set from that address
     * instead of replacing it with auxCity.
     */
    boolean returnedFromMyAddresses = false;
    /**
     * Streets from the last coordinates or geocode reply. Picker dialog 58 is filled from this
     * list when created and again on each show.
     */
    private ArrayList<Street> foundLocations;
    /**
     * CEPs returned by BrCepTask when more than one matches; dialog 90 lists them.
     */
    private ArrayList<Address2> cepCandidates;
    com.google.android.gms.analytics.Tracker tracker;
    private ActionBar actionBar;
    private Order2 session;
    /**
     * Builds up the Brazilian address across callbacks. Display name holds the city, description
     * the state, image URL the street-type prefix, logo URL the street, URL the door number and
     * phone the chosen CEP. Cities, categories (states) and cuisines (prefixes) hold the option
     * lists.
     */
    Restaurant2 addressData;
    /**
     * True on the manual-form path, false on the direct CEP path. citiesListener uses it to choose
     * between fetching prefixes and geocoding. The district fill-in does not take the typed CEP
     * while it is true.
     */
    boolean cepSearchMode = false;
    /**
     * Allows one retry of BrCepTask without the door number when the first search finds no CEP;
     * the form's confirm button resets it.
     */
    boolean firstCepAttempt = true;
    NeighborhoodDialog neighborhoodPicker;
    FilterableOptionAdapter neighborhoodAdapter;
    FilterableOptionAdapter cityAdapter;
    FilterableOptionAdapter regionAdapter;
    MenuProduct productDialog;
    String analyticsId = "";
    private TextView titleText;
    private TextView subtitleText;
    private AutoCompleteTextView addressInput;
    private RelativeLayout cityLayout;
    private ScrollView formScroll;
    private ScrollView mainScroll;
    private ListView menuList;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private TextView cityNameText;

    /**
     * Builds the screen in a fixed order: action bar and drawer, fonts, session and location
     * restore, menu, views, then country defaults and layout. The session must be restored before
     * the menu and before applyCity or fillCountryDefaults, since both read it. The tutorial is
     * requested before applyCountryLayout so showKeyboardHint is already set when that method
     * decides whether to force the keyboard.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R2.LayoutIds.activitySearchByAddress);
        // Applied before any getString call below, so menu items, titles and hints come out in the
        // stored language.
        AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));
        showExtraFields = getResources().getBoolean(R2.BoolRes.showCitySelection);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        drawerLayout = (DrawerLayout)findViewById(R2.ViewIds.drawerLayout);
        menuList = (ListView)findViewById(R2.ViewIds.menuList);
        drawerLayout.setDrawerListener(new DrawerStateListener());
        menuList.setOnItemClickListener(new MenuItemClickListener());
        menuList.setCacheColorHint(0);
        menuList.setScrollingCacheEnabled(false);
        menuList.setScrollContainer(false);
        menuList.setFastScrollEnabled(true);
        menuList.setSmoothScrollbarEnabled(true);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R2.CountryIds.drawerIcon, R2.StringIds.drawerOpen, R2.StringIds.drawerClose);
        drawerToggle.syncState();
        // mainScroll and formScroll refer to the same view. The drawer listener enables and
        // disables it through mainScroll, and applyCountryLayout replaces its layout params
        // through formScroll.
        mainScroll = (ScrollView)findViewById(R2.ViewIds.formScroll);
        robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        setActionBarTitle(getString(R2.StringIds.searchByAddressTitle));

        gpsNotification = false;
        Intent extras = getIntent();
        // Saved state wins over the intent, and only saved state carries auxCity. On either path
        // session must be non-null, because setCity is called on it at once.
        if (savedInstanceState != null) {
            session = (Order2)savedInstanceState.getSerializable("extra_session");
            currentCity = (City) savedInstanceState.getSerializable("extra_city");
            auxCity = (City) savedInstanceState.getSerializable("extra_city_aux");
            gpsNotification = savedInstanceState.getBoolean("gps_notification");
            session.setCity(currentCity);
            currentCountry = (Country) savedInstanceState.getSerializable("extra_country");
        } else {
            session = (Order2)extras.getSerializableExtra("extra_session");
            currentCity = (City)extras.getSerializableExtra("extra_city");
            gpsNotification = extras.getBooleanExtra("gps_notification", false);
            session.setCity(currentCity);
            currentCountry = (Country) extras.getSerializableExtra("extra_country");
        }
        // After a restore, a city picked earlier on this screen replaces the one that came with
        // the original intent.
        if (auxCity != null) {
            currentCity = auxCity;
        }
        // Both hint ids are looked up by name from the country short name. For example, "uy" gives
        // uy_home_enter_location_where_are_you and uy_home_enter_location_departament; the
        // tutorial dialog shows them.
        if (currentCountry != null) {
            hintResId = getResources().getIdentifier(currentCountry.getShortName() + "_home_enter_location_where_are_you", "string", getPackageName());
            departmentHintResId = getResources().getIdentifier(currentCountry.getShortName() + "_home_enter_location_departament", "string", getPackageName());
            AppPreferences.setCountry(getApplicationContext(), currentCountry);
        } else if (currentCity != null) {
            hintResId = getResources().getIdentifier(currentCity.getCountry().getShortName() + "_home_enter_location_where_are_you", "string", getPackageName());
            departmentHintResId = getResources().getIdentifier(currentCity.getCountry().getShortName() + "_home_enter_location_departament", "string", getPackageName());
        }
        menuItemsNoSession.add(getString(R2.StringIds.menuHome));
        menuItemsNoSession.add(getString(R2.StringIds.menuSearch));
        menuItemsNoSession.add("Separator");
        menuItemsNoSession.add(getString(R2.StringIds.menuLogin));
        menuItemsSession.add(getString(R2.StringIds.menuHome));
        menuItemsSession.add(getString(R2.StringIds.menuSearch));
        menuItemsSession.add(getString(R2.StringIds.menuMyAddresses));
        menuItemsSession.add(getString(R2.StringIds.menuMyOrders));
        // Favorites appear in the signed-in menu only when the resource flag enables them;
        // refreshMenu applies the same rule.
        if (getResources().getBoolean(R2.BoolRes.favoritesEnabled)) {
            menuItemsSession.add(getString(R2.StringIds.menuFavorites));
        }
        menuItemsSession.add("Separator");
        menuItemsSession.add(getString(R2.StringIds.menuMyAccount));
        // Screen height and action bar height in pixels, passed to the menu adapter. The bar
        // height stays 0 if the theme does not resolve the attribute.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeightPx = displaymetrics.heightPixels;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(R2.AttrIds.actionBarSize, tv, true)) {
            actionBarHeightPx = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        // With no user hash the guest menu is shown; otherwise the signed-in menu with the user's
        // name, avatar and nickname.
        if (session.getUserHash() == null) {
            menuAdapter = new AvatarListAdapter(this, menuItemsNoSession, "", "", screenHeightPx, actionBarHeightPx, "", this);
            menuList.setAdapter(menuAdapter);
        } else {
            menuAdapter = new AvatarListAdapter(this, menuItemsSession, session.getFirstName() + " " + session.getLastName(), session.getAvatar(), screenHeightPx, actionBarHeightPx, session.getNickname(), this);
            menuList.setAdapter(menuAdapter);
        }
        formScroll = (ScrollView)findViewById(R2.ViewIds.formScroll);
        cityLayout = (RelativeLayout)findViewById(R2.ViewIds.cityLayout);
        titleText = (TextView)findViewById(R2.ViewIds.titleText);
        titleText.setTypeface(robotoRegular);
        subtitleText = (TextView)findViewById(R2.ViewIds.subtitleText);
        subtitleText.setTypeface(robotoLight);
        addressInput = (AutoCompleteTextView)findViewById(R2.ViewIds.addressInput);
        // Suggestions from saved addresses open after the first typed character; picking one
        // raises this threshold.
        addressInput.setThreshold(1);
        addressInput.setTypeface(robotoRegular);
        // searchContainer and cityLayout refer to the same view.
        searchContainer = (RelativeLayout)findViewById(R2.ViewIds.cityLayout);
        cityNameText = (TextView)findViewById(R2.ViewIds.cityNameText);
        cityNameText.setTypeface(robotoRegular);
        searchButton = (Button)findViewById(R2.ViewIds.searchButton);
        searchButton.setTypeface(robotoMedium);
        cepContainer = (LinearLayout) findViewById(R2.ViewIds.cepContainer);
        cepLabel = (TextView) findViewById(R2.ViewIds.cepLabel);
        cepLabel.setTypeface(robotoRegular);
        cepInput = (EditText) findViewById(R2.ViewIds.cepInput);
        cepInput.setTypeface(robotoRegular);
        complementInput =(EditText) findViewById(R2.ViewIds.complementInput);
        complementInput.setTypeface(robotoRegular);
        cepHint = (TextView) findViewById(R2.ViewIds.cepHint);
        cepHint.setTypeface(robotoLight);
        addressInput.addTextChangedListener(this);
        // 150 dp in pixels; at density 2.0 that is 300 px. When the root view is taller than the
        // drawer layout by more than this, the soft keyboard is taken to be open and the drawer is
        // locked closed (mode 1). Otherwise it is unlocked (mode 0).
        final int minKeyboardHeight = (int)(150 * getResources().getDisplayMetrics().density);
        drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                int heightDiff = drawerLayout.getRootView().getHeight() - drawerLayout.getHeight();
                if (heightDiff > minKeyboardHeight) {
                    drawerLayout.setDrawerLockMode(1);
                } else {
                    drawerLayout.setDrawerLockMode(0);
                }
            }
        });
        // A signed-in user with no saved addresses fetches them first, and that callback calls
        // applyCity again once they arrive. A known country fills its defaults; otherwise the city
        // does, and its name fills the city row.
        if (currentCountry != null) {
            if (session.getAddresses().size() == 0 && session.getUserHash() != null) {
                fetchLocations();
            }
            fillCountryDefaults(currentCountry);
            lastCountryCode = currentCountry.getShortName();
        } else if (currentCity != null) {
            cityNameText.setText(currentCity.getDisplayName());
            if (session.getAddresses().size() == 0  && session.getUserHash() != null) {
                fetchLocations();
            }
            applyCity(currentCity);
            lastCountryCode = currentCity.getCountry().getShortName();
        }
        // Builds the autocomplete list from the addresses already in the session;
        // locationsListener rebuilds it after a fetch.
        refreshAddressSuggestions();
        // Added only after the saved values were written above, so restoring them goes through
        // neither watcher. fillCountryDefaults and applyCity call updateSearchButton themselves.
        cepInput.addTextChangedListener(this);
        complementInput.addTextChangedListener(this);
        // Brazilian CEP: adds the hyphen after five digits and removes it again when deleting
        cepInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence editText, int start, int before, int count) {
                // Country is resolved in the order auxCity, currentCountry, currentCity, then the
                // session city. The first non-null wins. Any null along the chosen path throws,
                // and the exception is swallowed here, so the CEP is left unformatted.
                try {
                    Country country = null;
                    if (auxCity != null) country = auxCity.getCountry();
                    else if (currentCountry != null) country = currentCountry;
                    else if(currentCity!=null)country=currentCity.getCountry();
                    else country = session.getCity().getCountry();
                    if (country.getShortName().equals("br")) {
                        String cep = cepInput.getText().toString();
                        // Example: typing the fifth digit gives "12345", which matches, so "-" is
                        // appended and the cursor moves to the end. Deleting that hyphen from
                        // "12345-" leaves "12345", which matches again with deletingText set, so
                        // the text becomes "1234". The fifth digit goes with the hyphen. The
                        // appended "-" fires this watcher again, but six characters do not match.
                        if (cep != null && cep.length() == 5 && Pattern.compile("^([0-9]{5})").matcher(cep).find()) {
                            if (!deletingText) {
                                cepInput.append("-");
                                cepInput.setSelection(cepInput.getText().length());
                            } else {
                                if(cep.length()==5) {
                                    cepInput.setText(cep.substring(0, 4));
                                    cepInput.setSelection(cepInput.getText().length());
                                }
                            }
                        }
                    }
                } catch (Exception e) { System.out.println(e); }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int before, int count) {
                // One character removed at the end: before 1, count 0, start at the last index.
                // Example: deleting "-" from "12345-" gives start 5 on length 6. Any other edit,
                // including typing or setText, clears the flag.
                if (before == 1 && count == 0 && start == text.length()-1) {
                    if (text.length() >= 2) cepInput.setSelection(text.length()-1);
                    deletingText = true;
                } else {
                    deletingText = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editText) {
            }

        });
        // When opened with the GPS notification flag, the message dialog explains it first.
        if (gpsNotification) {
            dialogMessage = getString(R2.StringIds.gpsNotificationMessage);
            showDialog(60);
        }
        // The flag is stored before the dialog is requested, so the tutorial appears only while
        // the stored flag is false. showKeyboardHint then keeps applyCountryLayout from forcing
        // the keyboard over it.
        if (!AppPreferences.getSearchByAddressTutorialSeen(this)) {
            AppPreferences.setSearchByAddressTutorialSeen(this, true);
            showDialog(76);
            showKeyboardHint = true;
        }
        // Makes the next onResume, the first one, lock the drawer closed.
        drawerClosedOnResume = true;
        // Same order as elsewhere: auxCity's country, then currentCountry, then currentCity's
        // country. With all three null, applyCountryLayout fails on the null country and the catch
        // leaves the inflated layout unchanged.
        Country country = auxCity != null ? auxCity.getCountry() : currentCountry != null ? currentCountry : currentCity != null ? currentCity.getCountry() : null;
        try {
            applyCountryLayout(country);
        } catch (Exception e) {
            System.out.println(e);
        }
        // Runs after applyCountryLayout because that method makes the city row visible for
        // countries other than Brazil.
        if (!showExtraFields) {
            cityLayout.setVisibility(View.GONE);
        }
    }

	/**
	 * Switches the form between the Brazilian CEP layout and the free-text address layout. Brazil
	 * hides the address field, city row and subtitle, shows CEP, complement and the CEP hint, and
	 * focuses the CEP field. Other countries do the reverse and give the scroll view a 10 dp
	 * bottom margin. The country must be non-null.
	 */
	private void applyCountryLayout(Country country) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
        int marginSpacing = 173;
		if (country.getShortName().equals("br")) {
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_HIGH:
                    marginSpacing = 113;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    marginSpacing = 58;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    marginSpacing = 190;
                    break;
            }
            DrawerLayout.LayoutParams formScrollParams = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT);
            formScrollParams.setMargins(0, 0, 0, 0);
            formScroll.setLayoutParams(formScrollParams);
            LinearLayout.LayoutParams cepViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            cepViewParams.setMargins(0, (int) (marginSpacing * metrics.density), 0, 0);
            addressInput.setVisibility(View.GONE);
            cityLayout.setVisibility(View.GONE);
            subtitleText.setVisibility(View.GONE);
            cepContainer.setVisibility(View.VISIBLE);
            cepHint.setVisibility(View.VISIBLE);
            // On focus the cursor moves to the end, so typing continues after a restored or
            // auto-hyphenated CEP.
            cepInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        cepInput.setSelection(cepInput.getText().length());
                    }
                }
            });
            complementInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        complementInput.setSelection(complementInput.getText().length());
                    }
                }
            });
            // Focus goes to the CEP field. The keyboard is forced open unless the first-run
            // tutorial is showing.
            cepInput.requestFocus();
            if (!showKeyboardHint) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else {
            DrawerLayout.LayoutParams formScrollParams = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT);
			formScrollParams.setMargins(0, 0, 0, (int) (10 * metrics.density));
			formScroll.setLayoutParams(formScrollParams);
			addressInput.setVisibility(View.VISIBLE);
			subtitleText.setVisibility(View.VISIBLE);
			cityLayout.setVisibility(View.VISIBLE);
            cepContainer.setVisibility(View.GONE);
            cepHint.setVisibility(View.GONE);
		}
	}

    /**
     * Requests dialog 84, then hides the keyboard for the focused view. With no focused view,
     * getCurrentFocus returns null and the catch prints the exception.
     */
    public void onEditStreetType(View view) {
        showDialog(84);
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    @Override
    public void onPositionChanged(int position) {
    }

    /**
     * Matches the tapped item's text with localized menu strings. The address, orders and
     * favorites entries act only when the session has a city; otherwise the tap does nothing and
     * the drawer stays open.
     */
    private class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            String option = menuAdapter.getItem(position);
            if (option.equals(getString(R2.StringIds.menuHome))) {
                // Going home clears the search address, the street flag and the delivery street,
                // so HomeActivity starts without a chosen address.
                session.setSearchAddress(null);
                AppPreferences.setSearchRestosForStreet(getApplicationContext(), false);
                session.setDeliveryStreet(null);
                goToHome();
                drawerLayout.closeDrawer(menuList);
            } else if (option.equals(getString(R2.StringIds.menuSearch))) {
                drawerLayout.closeDrawer(menuList);
            } else if (option.equals(getString(R2.StringIds.menuLogin))) {
                Intent nuIntent = new Intent(SearchByAddressActivityAux.this, LoginRegisterUserInterface.class);
                nuIntent.putExtra("extra_session", session);
                nuIntent.putExtra("register_page", "Results");
                // Request 10; onActivityResult reloads the session and menu when login returns OK.
                startActivityForResult(nuIntent, 10);
                drawerLayout.closeDrawer(menuList);
            } else if (option.equals(getString(R2.StringIds.menuMyAddresses)) && session.getCity() != null) {
                openMyAddresses();
                drawerLayout.closeDrawer(menuList);
            } else if (option.equals(getString(R2.StringIds.menuMyOrders)) && session.getCity() != null) {
                openMyOrders();
                drawerLayout.closeDrawer(menuList);
            } else if (option.equals(getString(R2.StringIds.menuFavorites)) && session.getCity() != null) {
                openFavorites();
                drawerLayout.closeDrawer(menuList);
            } else if (option.equals(getString(R2.StringIds.menuMyAccount))) {
                drawerLayout.closeDrawer(menuList);
                // Starts the account screen 450 ms after closeDrawer, so the drawer has time to
                // close first. The result comes back as request 20.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent nuIntent = new Intent(SearchByAddressActivityAux.this, MyAccountActivity.class);
                        nuIntent.putExtra("extra_session", session);
                        startActivityForResult(nuIntent, 20);
                    }
                }, 450);
            } else if (option.equals(getString(R2.StringIds.menuLogout))) {
                // Dialog 62 asks for confirmation; its continue button calls logout.
                showDialog(62);
                drawerLayout.closeDrawer(menuList);
            }
        }
    }

    /**
     * Removes each dialog id used here before saving, so none is rebuilt on restore.
     * onCreateDialog for some ids reads addressData or foundLocations, which are not saved. Then
     * it stores the session, country, both cities and the GPS flag under the keys onCreate reads
     * back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        removeDialog(60);
        removeDialog(76);
        removeDialog(62);
        removeDialog(58);
        removeDialog(84);
        removeDialog(59);
        removeDialog(86);
        removeDialog(87);
        removeDialog(88);
        removeDialog(89);
        removeDialog(90);
        outState.putSerializable("extra_session", session);
        outState.putSerializable("extra_country", currentCountry);
        outState.putSerializable("extra_city", currentCity);
        outState.putSerializable("extra_city_aux", auxCity);
        outState.putBoolean("gps_notification", gpsNotification);
        super.onSaveInstanceState(outState);
    }

    /**
     * Logs the screen to the tracking services and clears citySelectionInProgress so the city row
     * works again after returning. The drawer is locked closed on the first resume after onCreate
     * and unlocked afterwards.
     */
    @Override
    protected void onResume() {
        super.onResume();
		ActivityTracker.activityResumed();
		AppEventsLogger.activateApp(this);
		EventLogger.logEvent("SearchByAddressActivityAux", session, null, AppPreferences.getCoordinates(getApplicationContext()));
        citySelectionInProgress = false;
        // Rebinds the drawer rows one second later, since the avatar may have finished loading
        // meanwhile.
        refreshListDelayed();
        if (drawerClosedOnResume) {
            drawerClosedOnResume = false;
            drawerLayout.setDrawerLockMode(1);
            System.out.println("CLOSED on resume");
        } else {
            drawerLayout.setDrawerLockMode(0);
            System.out.println("UNLOCKED on resume");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    @Override
	public void onStop() {
		super.onStop();
	}

    /**
     * Always uses the signed-in list with the session's name and avatar, so it fits only after a
     * login or account change. refreshListDelayed then rebinds the rows a second later.
     */
    private void rebuildMenu() {
        menuAdapter = new AvatarListAdapter(this, menuItemsSession, session.getFirstName()+" "+session.getLastName(), session.getAvatar(), screenHeightPx, actionBarHeightPx, session.getNickname(), this);
        if (menuList != null) {
            menuList.setAdapter(menuAdapter);
            menuAdapter.notifyDataSetChanged();
            menuList.invalidateViews();
        }
        refreshListDelayed();
    }

    /**
     * Restores the last address typed for the city's country and sets the matching hint. Cities in
     * mx, ve, pa and ec are skipped entirely; for those countries picking a city goes straight to
     * Home (see onActivityResult). With no city (only a country chosen), the country's defaults
     * are filled instead.
     */
    private void applyCity(City city) {
        // A null city falls back to the country's defaults; with no country either, nothing
        // changes.
        if (city == null) {
            if (currentCountry != null) fillCountryDefaults(currentCountry);
            return;
        }
        if (!city.getCountry().getShortName().equals("mx") && !city.getCountry().getShortName().equals("ve") && !city.getCountry().getShortName().equals("pa") && !city.getCountry().getShortName().equals("ec")) {
            System.out.println("Country Code: " + city.getCountry().getShortName());
            String enteredAddress = AppPreferences.getEnteredAddress(this, city.getCountry().getShortName());
            if (city.getCountry().getShortName().equals("br")) {
                if (!enteredAddress.equals("")) {
                    try {
                        // The saved Brazilian entry is the CEP and complement joined by one space
                        // (see onSearchByAddressClick). split(" ") puts the CEP in values[0] and
                        // only the complement's first word in values[1]. For example, "01310-100
                        // apto 12" restores complement "apto". With no space, values[1] throws and
                        // the catch leaves the complement as it was.
                        String[] values = enteredAddress.split(" ");
                        cepInput.setText(values[0]);
                        int l=cepInput.getText().length();
                        cepInput.setSelection(l);
                        complementInput.setText(values[1]);
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else {
                    cepInput.setText("");
                    complementInput.setText("");
                }
            } else {
                if (!enteredAddress.equals("")) {
                    addressInput.setText(enteredAddress);
                    int l=addressInput.getText().length();
                    addressInput.setSelection(l);
                } else {
                    addressInput.setText("");
                }
            }
            // The button state is re-checked after the fields are filled. The hint is looked up
            // again for this city's country, and its text is kept for the invalid-address message.
            updateSearchButton();
            hintResId = getResources().getIdentifier(city.getCountry().getShortName() + "_home_enter_location_where_are_you", "string", getPackageName());
            addressHintText = "\n" + getString(hintResId);
            addressInput.setHint(hintResId);
        }
    }

    /**
     * Same steps as applyCity's city branch, keyed by the country's short name, for when only a
     * country is chosen. The two must stay in step for a country's saved entry to be restored the
     * same way.
     */
    private void fillCountryDefaults(Country country) {
        if (!country.getShortName().equals("mx") && !country.getShortName().equals("ve") && !country.getShortName().equals("pa") && !country.getShortName().equals("ec")) {
            System.out.println("Country Code: " + country.getShortName());
            String enteredAddress = AppPreferences.getEnteredAddress(this, country.getShortName());
            if (country.getShortName().equals("br")) {
                if (!enteredAddress.equals("")) {
                    try {
                        String[] values = enteredAddress.split(" ");
                        cepInput.setText(values[0]);
                        int l=cepInput.getText().length();
                        cepInput.setSelection(l);
                        complementInput.setText(values[1]);
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                } else {
                    cepInput.setText("");
                    complementInput.setText("");
                }
            } else {
                if (!enteredAddress.equals("")) {
                    addressInput.setText(enteredAddress);
                    int l=addressInput.getText().length();
                    addressInput.setSelection(l);
                } else {
                    addressInput.setText("");
                }
            }
            updateSearchButton();
            hintResId = getResources().getIdentifier(country.getShortName() + "_home_enter_location_where_are_you", "string", getPackageName());
            addressHintText = "\n" + getString(hintResId);
            addressInput.setHint(hintResId);
        }
    }

    /**
     * Builds suggestions "street number" or "street number - corner" from the session addresses.
     * An empty address list gives an empty adapter. The entries are rebuilt whenever addresses are
     * loaded or the city changes.
     */
    private void refreshAddressSuggestions() {
        String[] streets = new String[session.getAddresses().size()];
        for (int i = 0; i < session.getAddresses().size(); i++) {
            if (session.getAddresses().get(i).getCorner() != null) {
                streets[i] = session.getAddresses().get(i).getStreet()+" "+session.getAddresses().get(i).getDoorNumber()+" - "+session.getAddresses().get(i).getCorner();
            } else {
                streets[i] = session.getAddresses().get(i).getStreet()+" "+session.getAddresses().get(i).getDoorNumber();
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R2.LayoutIds.autocompleteItem, streets);
        addressInput.setAdapter(adapter);
        addressInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Compares the part before the first "-" of the picked entry, spaces removed, with
                // each address's street and number, spaces removed. Example: "Rivera 2500 - Soca"
                // gives "Rivera2500", which matches street Rivera, number 2500. The field then
                // gets street and number with "bis", "BIS" or "Bis" removed. If several addresses
                // match, the last one wins; if none does, the field keeps the text the dropdown
                // inserted.
                for (int j = 0; j < session.getAddresses().size(); j++) {
                    String[] selectedParts=parent.getItemAtPosition(position).toString().replace(" ","").split("-");
                    String streetKey=session.getAddresses().get(j).getStreet()+" "+session.getAddresses().get(j).getDoorNumber();
                    streetKey=streetKey.replace(" ", "");
                    if(selectedParts[0].equals(streetKey)){
                        addressInput.setText(session.getAddresses().get(j).getStreet()+" "+session.getAddresses().get(j).getDoorNumber().replace("bis","").replace("BIS","").replace("Bis",""));
                        System.out.println("address del sistema: "+session.getAddresses().get(j).getStreet()+" "+session.getAddresses().get(j).getDoorNumber());
                        System.out.println("address del autocomplete: "+parent.getItemAtPosition(position));
                    }
                }
                // Raising the threshold to one past the current length keeps the dropdown closed
                // over the filled text until the user types another character.
                int pos = addressInput.getText().length();
                addressInput.setSelection(pos);
                addressInput.dismissDropDown();
                addressInput.setThreshold(pos+1);
            }
        });
    }

    /**
     * Splits the typed text and sends it to the service for the active country. The pattern must
     * match the whole text and is greedy, so the number is the final digit run after a whitespace.
     * Example: "Av Italia 3200" gives street "Av Italia" and number "3200"; "Av Italia 3200B"
     * fails and shows the invalid-address message. Brazil skips the split and reads the manual
     * form instead.
     */
    private void searchAddressText() {
        String addressText = TextFieldUtils.getTrimmedText(addressInput);
        Country country = null;
        if (auxCity != null) {
            auxCity.getCountry().getShortName().equals("co");
            currentCity = auxCity;
            country = currentCity.getCountry();
        } else if (currentCity != null) {
            currentCity.getCountry().getShortName().equals("co");
            country = currentCity.getCountry();
        } else {
            country = currentCountry;
        }
        streetName = "";
        streetNumber = "";
        Pattern pattern = Pattern.compile("(.*)\\s(\\d+)");
        if (!country.getShortName().equals("br")) {
            Matcher matcher = pattern.matcher(addressText);
            if (!matcher.matches()) {
                dialogMessage = getString(R2.StringIds.enterValidAddress);
                showDialog(60);
                return;
            }
            streetName = matcher.group(1);
            streetNumber = matcher.group(2);
        }
        // Uruguay and Colombia use the coordinates service with the country id, city id and an
        // Address built from the split parts. The result goes to addressSuggestionsListener.
        if (country.getShortName().equals("uy") || country.getShortName().equals("co")) {
            Address address = new Address();
            address.setStreet(streetName);
            address.setDoorNumber(streetNumber);
            citiesTask = new GetCoordinatesTask(this, true);
            citiesTask.setCallback(addressSuggestionsListener);
            citiesTask.execute(country.getId(), currentCity.getId(), address);
        } else if (country.getShortName().equals("pe")) {
            //aqui al servicio GEOCODE agrego localidad "LIMA"
            geocodeTask = new GeocodeTask(this, true);
            geocodeTask.setCallback(geocodeListener);
            // Peru sends the fixed locality "lima" along with the city's display name and the
            // country name.
            String strCity = currentCity.getDisplayName();
            String strCountry = country.getName();
            String locality = "lima";
            geocodeTask.execute(streetNumber, streetName,locality, strCity, strCountry);
        } else if (country.getShortName().equals("br")) {
            // The Brazilian branch reads numberInput and streetInput, which exist only after form
            // 86 has been created, and addressData's city and state.
            geocodeTask = new GeocodeTask(this, true);
            geocodeTask.setCallback(geocodeListener);
            geocodeTask.execute(numberInput.getText().toString(), streetInput.getText().toString(), addressData.getDisplayName(), country.getName(), null, addressData.getDescription(), null);
        } else {
            geocodeTask = new GeocodeTask(this, true);
            geocodeTask.setCallback(geocodeListener);
            String strCity = currentCity.getDisplayName();
            // Puerto Rico ("pr") sends no city name; every other country sends the current city's
            // display name.
            strCity = country.getShortName().equals("pr") ? null : strCity;
            String strCountry = country.getName();
            geocodeTask.execute(streetNumber, streetName, strCity, strCountry);
        }
    }

    /**
     * A reply with statusCode 0 is passed to searchAddressDetails under the operation name, and
     * nothing else happens. Any other reply is read as a result. Its addresses are turned into
     * streets using the active country's short name, auxCity first, then currentCity.
     */
    private ServiceCallback<GetCoordinatesResult> addressSuggestionsListener = new ServiceCallback<GetCoordinatesResult>() {
        @Override
        public void onResult(GetCoordinatesResult response) {
            if (response != null && response.statusCode == 0) {
                searchAddressDetails("GetCoordinates", session.getCity(), session.getFirstName());
            } else {
                ArrayList<Address> addresses = response.getAddresses();
                if (auxCity != null) {
                    foundLocations = response.toStreetAddresses(auxCity.getCountry().getShortName());
                } else {
                    foundLocations = response.toStreetAddresses(currentCity.getCountry().getShortName());
                }
                if (!addresses.isEmpty() && !foundLocations.isEmpty() && foundLocations != null && foundLocations.size() != 0) {
                    // The count comes from the raw address list, while the picker reads
                    // foundLocations. More than one opens dialog 58. Exactly one is saved to
                    // preferences and the session with flow "Direct", and goToHome runs.
                    if (addresses.size() > 1) {
                        showDialog(58);
                    } else {
                        AppPreferences.setSearchRestosForStreet(getApplicationContext(), true);
                        AppPreferences.setAddress(getApplicationContext(), foundLocations.get(0));
                        session.setDeliveryStreet(foundLocations.get(0));
                        AppPreferences.setSearchFlow(getApplicationContext(), "Direct");
                        goToHome();
                    }
                } else {
                    Country country = null;
                    if (auxCity != null) {
                        currentCity = auxCity;
                        country = currentCity.getCountry();
                    } else if (currentCity != null) {
                        country = currentCity.getCountry();
                    } else {
                        country = currentCountry;
                    }
                    // On no result, the not-found event is tracked only for Uruguay and only when
                    // the preference read by isAmplitudeEnabled is on. The user always gets the
                    // not-found message.
                    if (AppPreferences.isAmplitudeEnabled(getApplicationContext())) {
                    	if (country.getShortName().equals("uy")) {
                            AnalyticsTracker.getInstance().trackAddressNotFound(session, addressInput.getText().toString(), getApplicationContext());
                        } else if(country.getShortName().equals("co")) {
                        }
                    }
                    dialogMessage = getString(R2.StringIds.addressNotFound);
                    showDialog(60);
                }
            }
        }
        @Override
        public void onFailure() {
            try {
                AppPreferences.setSearchRestosForStreet(getApplicationContext(), false);
                session.setDeliveryStreet(null);
                showDialog(59);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Turns the geocode reply into streets and formats a label for each result with
     * AddressFormatter for the active country. Each label is stored into the matching street's
     * country field by index, so both lists must be the same length. The country is taken in the
     * order auxCity, currentCity, currentCountry, session city.
     */
    private ServiceCallback<GeocodeResult> geocodeListener = new ServiceCallback<GeocodeResult>() {
        @Override
        public void onResult(GeocodeResult response) {
            foundLocations = response.toAppLocations();
            ArrayList<GeocodeResultItem> resultLocations = response.getResults();
            ArrayList<String> neighborhoods = null;
            Country country;
            if (auxCity != null) {
                neighborhoods = AddressFormatter.formatAddresses(resultLocations, auxCity.getCountry().getShortName());
                country = auxCity.getCountry();
            } else if (currentCity != null) {
                neighborhoods = AddressFormatter.formatAddresses(resultLocations, currentCity.getCountry().getShortName());
                country = currentCity.getCountry();
            } else if (currentCountry != null) {
                neighborhoods = AddressFormatter.formatAddresses(resultLocations, currentCountry.getShortName());
                country = currentCountry;
            } else {
                neighborhoods = AddressFormatter.formatAddresses(resultLocations, session.getCity().getCountry().getShortName());
                country = session.getCity().getCountry();
            }
            for (int i=0;i<foundLocations.size();i++) {
                foundLocations.get(i).setCountry(neighborhoods.get(i));
            }
            if (!resultLocations.isEmpty() && !foundLocations.isEmpty() && foundLocations != null && foundLocations.size() != 0) {
                // Several results open picker dialog 58. Exactly one is saved with flow "Direct"
                // after the session city is set: auxCity, then currentCity, and only when both are
                // null the city that addressData's display name finds.
                if (resultLocations.size() > 1) {
                    showDialog(58);
                } else {
                    Street street = foundLocations.get(0);
                    AppPreferences.setSearchRestosForStreet(getApplicationContext(), true);
                    AppPreferences.setAddress(getApplicationContext(), street);
                    if (auxCity != null) {
                        session.setCity(auxCity);
                    } else if (currentCity != null) {
                        session.setCity(currentCity);
                    } else if(addressData!=null) {
                        session.setCity(addressData.findCityByName(addressData.getDisplayName()));
                        currentCity=session.getCity();
                    }

                    // Brazilian streets without a district take the CEP as district
                    if (session.getCity() != null) {
                        if (session.getCity().getCountry().getShortName().equals("br") && (street.getDistrict()==null || street.getDistrict().equals(""))) {
							// Example: a region of "01310-100" has the "5 digits-3 digits" shape
							// and becomes the district. Otherwise, outside the manual form path, a
							// well-formed typed CEP is used. Every other case stores an empty
							// district.
							Pattern segments = Pattern.compile("([0-9]{5}-[0-9]{3})");
                            Matcher neighbor = segments.matcher(street.getRegion());
                            if (neighbor.matches()) {
                                street.setDistrict(street.getRegion());
                            } else {
                                if (!cepSearchMode && !cepInput.getText().toString().equals("")) {
                                    neighbor = segments.matcher(cepInput.getText().toString());
                                    if (neighbor.matches()) {
                                        street.setDistrict(cepInput.getText().toString());
                                    } else {
                                        street.setDistrict("");
                                    }
                                } else {
                                    street.setDistrict("");
                                }
                            }
                        }
                    }
                    session.setDeliveryStreet(street);
                    AppPreferences.setSearchFlow(getApplicationContext(), "Direct");
                    goToHome();
                }
            } else {
                // For Brazil the tracked text is CEP and complement; for other countries it is the
                // typed address. Tracking depends on the same preference as above.
                if (AppPreferences.isAmplitudeEnabled(getApplicationContext())) {
                    if (country.getShortName().equals("br")) {
                        AnalyticsTracker.getInstance().trackAddressNotFound(session, cepInput.getText().toString()+" "+complementInput.getText().toString(), getApplicationContext());
                    } else {
                        AnalyticsTracker.getInstance().trackAddressNotFound(session, addressInput.getText().toString(), getApplicationContext());
                    }
                }
                dialogMessage = getString(R2.StringIds.addressNotFound);
                showDialog(60);
            }
        }

        @Override
        public void onFailure() {
            try {
                AppPreferences.setSearchRestosForStreet(getApplicationContext(), false);
                session.setDeliveryStreet(null);
                showDialog(59);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    };


    /**
     * Runs before every show of a managed dialog, including reused ones. It pushes state that may
     * have changed since creation: the message text for 60, the current streets for 58 and the CEP
     * candidates for 90. For 87 to 89 it rebuilds the option lists from addressData. Dialog 86 is
     * only captured again, so its labels keep what was set at creation and by the pickers.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (60 == id) {
            messageDialog = dialog;
            TextView message = (TextView)messageDialog.findViewById(R2.ViewIds.messageText);
            message.setText(dialogMessage);
            // The accept button's listener is attached here; the 60 branch of onCreateDialog sets
            // none.
            RelativeLayout acceptButton = (RelativeLayout) messageDialog.findViewById(R2.ViewIds.messageAcceptButton);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                }
            });
        } else if (58 == id) {
            neighborhoodPicker = (NeighborhoodDialog)dialog;
            neighborhoodPicker.setStreets(foundLocations);
        } else if (90 == id) {
            productDialog = (MenuProduct)dialog;
            productDialog.setCeps(cepCandidates);
        } else if (86 == id) {
            addressDialog = dialog;
        } else if (87 == id) {
            neighborhoodDialog = dialog;
            setupNeighborhoodDialog(dialog);
        } else if (88 == id) {
            cityDialog = dialog;
            setupCityDialog(dialog);
        } else if (89 == id) {
            regionDialog = dialog;
            setupRegionDialog(dialog);
        }
    }

    /**
     * Builds each managed dialog the first time its id is shown; later shows reuse it after
     * onPrepareDialog. Ids without a branch here go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // 86 is the manual Brazilian address form. It needs addressData with cities and prefixes
        // loaded: onCepNotFound shows it only when both are set, and brPrefixesListener only after
        // setting the prefixes.
        if (86 == id) {
            addressDialog = new Dialog(this);
            addressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            addressDialog.setCancelable(true);
            addressDialog.setContentView(R2.LayoutIds.dialogBrazilAddress);
            TextView title = (TextView)addressDialog.findViewById(R2.ViewIds.addressDialogTitle);
            title.setTypeface(robotoMedium);
            TextView predicate = (TextView)addressDialog.findViewById(R2.ViewIds.neighborhoodLabel);
            predicate.setTypeface(robotoLight);
            predicate = (TextView)addressDialog.findViewById(R2.ViewIds.cityLabel);
            predicate.setTypeface(robotoLight);
            predicate = (TextView)addressDialog.findViewById(R2.ViewIds.regionLabel);
            predicate.setTypeface(robotoLight);
            predicate = (TextView)addressDialog.findViewById(R2.ViewIds.streetLabel);
            predicate.setTypeface(robotoLight);
            predicate = (TextView)addressDialog.findViewById(R2.ViewIds.numberLabel);
            predicate.setTypeface(robotoLight);
            String citySelected = "";
            String neighborhoodS = "";
            // Preselects city and state from the session city when it matches one of the loaded
            // cities by display name. If several match, the last one wins.
            for (int j=0;j<addressData.getCities().size();j++) {
                if (session.getCity()!=null && addressData.getCities().get(j).getDisplayName().equals(session.getCity().getDisplayName())) {
                    citySelected = addressData.getCities().get(j).getDisplayName();
                    neighborhoodS = addressData.getCities().get(j).getState();
                }
            }
            cityText = (TextView)addressDialog.findViewById(R2.ViewIds.cityValue);
            cityText.setTypeface(robotoLight);
            cityText.setTextColor(getResources().getColor(R2.ColorRes.optionText));
            if (citySelected.equals("")) {
                cityText.setText(getResources().getString(R2.StringIds.selectOption));
            } else {
                cityText.setText(citySelected);
            }
            RelativeLayout cityStreetButton = (RelativeLayout) addressDialog.findViewById(R2.ViewIds.cityRow);
            cityStreetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(88);
                }
            });
            neighborhoodText = (TextView)addressDialog.findViewById(R2.ViewIds.neighborhoodValue);
            neighborhoodText.setTypeface(robotoLight);
            neighborhoodText.setTextColor(getResources().getColor(R2.ColorRes.optionText));
            if (neighborhoodS.equals("")) {
                neighborhoodText.setText(getResources().getString(R2.StringIds.selectOption));
            } else {
                neighborhoodText.setText(neighborhoodS);
            }
            RelativeLayout neighborhoodButton = (RelativeLayout) addressDialog.findViewById(R2.ViewIds.neighborhoodRow);
            neighborhoodButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(87);
                }
            });
            regionText = (TextView)addressDialog.findViewById(R2.ViewIds.regionValue);
            regionText.setTypeface(robotoLight);
            regionText.setTextColor(getResources().getColor(R2.ColorRes.optionText));
            // The street-type label starts with the first prefix, so the prefix list must not be
            // empty.
            regionText.setText(addressData.getCuisines().get(0));
            RelativeLayout regionButton = (RelativeLayout) addressDialog.findViewById(R2.ViewIds.regionRow);
            regionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog(89);
                }
            });
            streetInput = (EditText) addressDialog.findViewById(R2.ViewIds.streetInput);
            streetInput.setTypeface(robotoLight);
            numberInput =(EditText) addressDialog.findViewById(R2.ViewIds.numberInput);
            numberInput.setTypeface(robotoLight);
            Button cancelButton = (Button) addressDialog.findViewById(R2.ViewIds.addressCancelButton);
            cancelButton.setTypeface(robotoMedium);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addressDialog.dismiss();
                }
            });
            Button confirmButton = (Button) addressDialog.findViewById(R2.ViewIds.addressConfirmButton);
            confirmButton.setTypeface(robotoMedium);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchClicked = false;
                    // Requires non-empty street and number and both city and state picked, meaning
                    // their labels no longer show the "select" text. Otherwise the tap does
                    // nothing and the form stays open.
                    if (!streetInput.getText().toString().equals("") && !numberInput.getText().toString().equals("")) {
                        if (!cityText.getText().toString().equals(getResources().getString(R2.StringIds.selectOption)) && !neighborhoodText.getText().toString().equals(getResources().getString(R2.StringIds.selectOption))) {
                            // Fields still null in addressData take the label values, so choices
                            // made in the pickers are kept. Street and number are always
                            // overwritten from the inputs.
                            if (addressData.getImageUrl()==null) {
                                addressData.setImageUrl(regionText.getText().toString());
                            }
                            if (addressData.getDisplayName()==null) {
                                addressData.setDisplayName(cityText.getText().toString());
                            }
                            if (addressData.getDescription()==null) {
                                addressData.setDescription(neighborhoodText.getText().toString(), false);
                            }
                            addressData.setLogoUrl(streetInput.getText().toString());
                            addressData.setUrl(numberInput.getText().toString());
                            // Resetting the flag lets cepCandidatesListener retry once without the
                            // number if this search finds no CEP.
                            firstCepAttempt = true;
                            submitCustomAddress();
                            addressDialog.dismiss();
                        }
                    }
                }
            });
            dialog = addressDialog;
        } else if (87 == id) {
            // The option dialogs are created empty here and filled by their setup methods.
            // onPrepareDialog calls the same setup on every show, so on the first show it runs
            // twice.
            neighborhoodDialog = new Dialog(this);
            neighborhoodDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            neighborhoodDialog.setCancelable(true);
            neighborhoodDialog.setCanceledOnTouchOutside(true);
            try {
                // The keyboard is hidden so the option list is not covered; a failure is printed.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
            } catch (Exception e) {
                System.out.println(e);
            }
            setupNeighborhoodDialog(neighborhoodDialog);
            dialog = neighborhoodDialog;
        } else if (88 == id) {
            cityDialog = new Dialog(this);
            cityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cityDialog.setCancelable(true);
            cityDialog.setCanceledOnTouchOutside(true);
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
            } catch (Exception e) {
                System.out.println(e);
            }
            setupCityDialog(cityDialog);
            dialog = cityDialog;
        } else if (89 == id) {
            regionDialog = new Dialog(this);
            regionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            regionDialog.setCancelable(true);
            regionDialog.setCanceledOnTouchOutside(true);
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
            } catch (Exception e) {
                System.out.println(e);
            }
            setupRegionDialog(regionDialog);
            dialog = regionDialog;
        } else if (76 == id) {
            // Translucent first-run overlay. It shows the two hint strings resolved in onCreate,
            // and hides its city area under the same flag as the main screen's city row.
            locationDialog = new Dialog(this, android.R.style.Theme_Translucent);
            locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            locationDialog.setCancelable(true);
            locationDialog.setContentView(R2.LayoutIds.dialogTutorial);
            TextView explanation = (TextView)locationDialog.findViewById(R2.ViewIds.tutorialExplanation);
            AutoCompleteTextView header = (AutoCompleteTextView)locationDialog.findViewById(R2.ViewIds.tutorialAddressInput);
            header.setText(hintResId);
            explanation.setText(departmentHintResId);
            RelativeLayout departmentContainer = (RelativeLayout) locationDialog.findViewById(R2.ViewIds.tutorialCityLayout);
            if (!showExtraFields) {
                departmentContainer.setVisibility(View.GONE);
            }
            Button confirmButton = (Button)locationDialog.findViewById(R2.ViewIds.tutorialConfirmButton);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (neighborhoodContainer != null && (auxCity != null && auxCity.getCountry().getShortName().equals("co") || currentCity != null && currentCity.getCountry().getShortName().equals("co"))) {
                    	neighborhoodContainer.performClick();
                    }
                    // Clearing showKeyboardHint lets later applyCountryLayout calls force the
                    // keyboard again.
                    showKeyboardHint = false;
                    locationDialog.dismiss();
                }
            });
            RelativeLayout addressInputContainer = (RelativeLayout) locationDialog.findViewById(R2.ViewIds.tutorialAddressContainer);
            addressInputContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locationDialog.dismiss();
                }
            });
            dialog = locationDialog;
        } else if (60 == id) {
            messageDialog = new Dialog(this);
            messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            messageDialog.setCanceledOnTouchOutside(true);
            messageDialog.setContentView(R2.LayoutIds.messageDialog);
            TextView message = (TextView)messageDialog.findViewById(R2.ViewIds.messageText);
            message.setText(dialogMessage);
            dialog = messageDialog;
        } else if (58 == id) {
            // Picker for several streets. A street with both coordinates null shows a message
            // instead; one with either coordinate goes on. Unlike geocodeListener, addressData
            // comes first here when setting the session city, and the flow is recorded as
            // "Multiple".
            neighborhoodPicker = new NeighborhoodDialog(this);
            neighborhoodPicker.setListener(new NeighborhoodDialog.StreetSelectionListener() {
                @Override
                public void onStreetSelected(Street street, int position) {
                    System.out.println(street.getLatitude() +" "+ street.getLongitude());
                    String latitude = street.getLatitude();
                    String longitude = street.getLongitude();
                    if (latitude == null && longitude == null) {
                        dialogMessage = getString(R2.StringIds.addressWithoutCoordinates);
                        showDialog(60);
                    } else {
                        if(addressData!=null){
                            session.setCity(addressData.findCityByName(addressData.getDisplayName()));
                            currentCity= session.getCity();
                        }else if (auxCity != null) {
                            session.setCity(auxCity);
                        } else if (currentCity != null) {
                            session.setCity(currentCity);
                        }

                        // Brazilian streets without a district take the CEP as district
                        if (session.getCity() != null) {
                            if (session.getCity().getCountry().getShortName().equals("br") && (street.getDistrict()==null || street.getDistrict().equals(""))) {
								Pattern segments = Pattern.compile("([0-9]{5}-[0-9]{3})");
                                Matcher neighbor = segments.matcher(street.getRegion());
                                if (neighbor.matches()) {
                                    street.setDistrict(street.getRegion());
                                } else {
                                    if (!cepSearchMode && !cepInput.getText().toString().equals("")) {
                                        neighbor = segments.matcher(cepInput.getText().toString());
                                        if (neighbor.matches()) {
                                            street.setDistrict(cepInput.getText().toString());
                                        } else {
                                            street.setDistrict("");
                                        }
                                    } else {
                                        street.setDistrict("");
                                    }
                                }
                            }
                        }
                        AppPreferences.setSearchRestosForStreet(getApplicationContext(), true);
                        AppPreferences.setAddress(getApplicationContext(), street);
                        session.setDeliveryStreet(street);

                        AppPreferences.setSearchFlow(getApplicationContext(), "Multiple");

                        goToHome();
                    }
                }
            });
            neighborhoodPicker.setStreets(foundLocations);
            neighborhoodPicker.setCanceledOnTouchOutside(true);
            dialog = neighborhoodPicker;
        } else if (90 == id) {
            // Picker for several CEPs. The chosen CEP goes into addressData's phone field, and
            // geocoding runs with the form's number, "street type + street name" and the CEP's
            // city. The true flag makes geocodeAddress send "Brasil" and addressData's country
            // code text.
            productDialog = new MenuProduct(this);
            productDialog.setListener(new MenuProduct.ProductSelectionListener() {
                @Override
                public void onCepSelected(Address2 street, int position) {
                    System.out.println("On CEP Selected");
                    addressData.setPhone(street.getCep());
                    geocodeAddress(numberInput.getText().toString(), (street.getStreetType() + " " + street.getStreetName()), street.getCity(), true);
                }
            });
            productDialog.setCeps(cepCandidates);
            productDialog.setCanceledOnTouchOutside(true);
            dialog = productDialog;
        } else if (59 == id) {
            // Error dialog that cannot be cancelled; only its continue button closes it.
            errorDialog = new Dialog(this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setCancelable(false);
            errorDialog.setContentView(R2.LayoutIds.dialogError);
            Button continueButton = (Button)errorDialog.findViewById(R2.ViewIds.errorContinueButton);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
            dialog = errorDialog;
        } else if (62 == id) {
            // Logout confirmation; continue clears the user through logout before closing.
            confirmDialog = new Dialog(this);
            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            confirmDialog.setContentView(R2.LayoutIds.dialogConfirm);
            TextView confirm_text = (TextView)confirmDialog.findViewById(R2.ViewIds.confirmTitle);
            confirm_text.setText(getString(R2.StringIds.menuLogout));
            TextView confirm_description = (TextView)confirmDialog.findViewById(R2.ViewIds.confirmDescription);
            confirm_description.setText(getString(R2.StringIds.logoutConfirmation));
            Button cancelButton = (Button)confirmDialog.findViewById(R2.ViewIds.confirmCancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            Button continueButton = (Button)confirmDialog.findViewById(R2.ViewIds.confirmContinueButton);
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logout();
                    confirmDialog.dismiss();
                }
            });
            dialog = confirmDialog;
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Fills the shared option-list layout with states. The dismiss listener saves the first
     * visible row for the next opening.
     */
    private void setupNeighborhoodDialog(Dialog dialog) {
        neighborhoodDialog = dialog;
        neighborhoodDialog.setContentView(R2.LayoutIds.dialogOptionList);
        final ListView listView = (ListView)neighborhoodDialog.findViewById(R2.ViewIds.optionList);
        final TextView header = (TextView)neighborhoodDialog.findViewById(R2.ViewIds.optionListTitle);
        header.setTypeface(robotoRegular);
        neighborhoodDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                int position = listView.getFirstVisiblePosition();
                neighborhoodScrollPosition = position;
            }
        });
        header.setText(getString(R2.StringIds.selectState));
        ArrayList<SelectableOption> options = new ArrayList<SelectableOption>();
        // Options are the state list (categories). With no state stored yet, a state equal to the
        // current label text is shown selected and stored.
        for (int i=0;i<addressData.getCategories().size();i++) {
            if (addressData.getDescription()==null) {
                boolean matchesLabel = addressData.getCategories().get(i).equals(neighborhoodText.getText().toString());
                options.add(new SelectableOption(matchesLabel, addressData.getCategories().get(i)));
                if (matchesLabel) addressData.setDescription(neighborhoodText.getText().toString(), false);
            } else {
                if (addressData.getCategories().get(i).equals(addressData.getDescription())) {
                    options.add(new SelectableOption(true, addressData.getCategories().get(i)));
                } else {
                    options.add(new SelectableOption(false, addressData.getCategories().get(i)));
                }
            }
        }
        neighborhoodAdapter = new FilterableOptionAdapter(this, options, this);
        listView.setAdapter(neighborhoodAdapter);
        listView.setSelectionFromTop(neighborhoodScrollPosition, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View v, final int position, final long id) {
                FilterableOptionAdapter adapter = (FilterableOptionAdapter) parent.getAdapter();
                SelectableOption option = adapter.getOption(position);
                for (int i=0;i<adapter.getCount();i++) {
                    adapter.getOption(i).setSelected(false);
                }
                option.setSelected(true);
                neighborhoodSelection = position;
                adapter.notifyDataSetChanged();
                if (neighborhoodSelection!=-2) {
                    // Picking a state stores it, shows it, and sets the city label and
                    // addressData's city to the first loaded city in that state. A new state
                    // therefore replaces the city whenever that state has a city; if it has none,
                    // the old city stays.
                    addressData.setDescription(option.getLabel(), false);
                    neighborhoodText.setText(option.getLabel());
                    neighborhoodText.setTextColor(getResources().getColor(R2.ColorRes.optionText));
                    for (int h=0;h<addressData.getCities().size();h++) {
                        if (addressData.getCities().get(h).getState().equals(neighborhoodText.getText().toString())) {
                            cityText.setText(addressData.getCities().get(h).getDisplayName());
                            addressData.setDisplayName(addressData.getCities().get(h).getDisplayName());
                            break;
                        }
                    }
                }
                updateSearchButton();
                neighborhoodDialog.dismiss();
            }
        });
        Button cancelButton = (Button)neighborhoodDialog.findViewById(R2.ViewIds.optionListCancelButton);
        cancelButton.setTypeface(robotoRegular);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only resets the selection index; the stored state and labels stay as they
                // were.
                neighborhoodSelection = -1;
                neighborhoodDialog.dismiss();
            }
        });
    }

    /**
     * Same pattern for cities, but it lists only cities whose state equals the state label's text.
     * Example: label "SP" lists every loaded city with state "SP". Before a state is picked, the
     * label shows the "select" text and usually no city matches.
     */
    private void setupCityDialog(Dialog dialog) {
        cityDialog = dialog;
        cityDialog.setContentView(R2.LayoutIds.dialogOptionList);
        final ListView listView = (ListView)cityDialog.findViewById(R2.ViewIds.optionList);
        final TextView header = (TextView)cityDialog.findViewById(R2.ViewIds.optionListTitle);
        header.setTypeface(robotoRegular);
        cityDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                int position = listView.getFirstVisiblePosition();
                cityScrollPosition = position;
            }
        });
        header.setText(getString(R2.StringIds.selectCity));
        ArrayList<SelectableOption> options = new ArrayList<SelectableOption>();
        for (int i=0;i<addressData.getCities().size();i++) {
            if (addressData.getCities().get(i).getState().equals(neighborhoodText.getText().toString())) {
                if (addressData.getDisplayName()==null) {
                    boolean matchesLabel = addressData.getCities().get(i).getDisplayName().equals(cityText.getText().toString());
                    options.add(new SelectableOption(matchesLabel, addressData.getCities().get(i).getDisplayName()));
                    if (matchesLabel) addressData.setDisplayName(cityText.getText().toString());
                } else {
                    if (addressData.getCities().get(i).getDisplayName().equals(addressData.getDisplayName())) {
                        options.add(new SelectableOption(true, addressData.getCities().get(i).getDisplayName()));
                    } else {
                        options.add(new SelectableOption(false, addressData.getCities().get(i).getDisplayName()));
                    }
                }
            }
        }
        cityAdapter = new FilterableOptionAdapter(this, options, this);
        listView.setAdapter(cityAdapter);
        listView.setSelectionFromTop(cityScrollPosition, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View v, final int position, final long id) {
                FilterableOptionAdapter adapter = (FilterableOptionAdapter) parent.getAdapter();
                SelectableOption option = adapter.getOption(position);
                for (int i=0;i<adapter.getCount();i++) {
                    adapter.getOption(i).setSelected(false);
                }
                option.setSelected(true);
                citySelectedIndex = position;
                adapter.notifyDataSetChanged();
                if (citySelectedIndex!=-2) {
                    // The picked city is stored as addressData's display name and shown on the
                    // form.
                    addressData.setDisplayName(option.getLabel());
                    cityText.setText(option.getLabel());
                    cityText.setTextColor(getResources().getColor(R2.ColorRes.optionText));
                }
                updateSearchButton();
                cityDialog.dismiss();
            }
        });
        Button cancelButton = (Button)cityDialog.findViewById(R2.ViewIds.optionListCancelButton);
        cancelButton.setTypeface(robotoRegular);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neighborhoodSelection = -1;
                cityDialog.dismiss();
            }
        });
    }

    /**
     * Same pattern for the street-type prefixes. A pick is stored as addressData's image URL and
     * shown on the form's street-type label.
     */
    private void setupRegionDialog(Dialog dialog) {
        regionDialog = dialog;
        regionDialog.setContentView(R2.LayoutIds.dialogOptionList);
        final ListView listView = (ListView)regionDialog.findViewById(R2.ViewIds.optionList);
        final TextView header = (TextView)regionDialog.findViewById(R2.ViewIds.optionListTitle);
        header.setTypeface(robotoRegular);
        regionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                int position = listView.getFirstVisiblePosition();
                regionScrollPosition = position;
            }
        });
        header.setText(getString(R2.StringIds.selectCity));
        ArrayList<SelectableOption> options = new ArrayList<SelectableOption>();
        // Street-type prefixes (cuisines). The same null rule as the state list applies: a prefix
        // equal to the current label is shown selected and stored.
        for (int i=0;i<addressData.getCuisines().size();i++) {
            if (addressData.getImageUrl()==null) {
                boolean matchesLabel = addressData.getCuisines().get(i).equals(regionText.getText().toString());
                options.add(new SelectableOption(matchesLabel, addressData.getCuisines().get(i)));
                if (matchesLabel) addressData.setImageUrl(regionText.getText().toString());
            } else {
                if (addressData.getCuisines().get(i).equals(addressData.getImageUrl())) {
                    options.add(new SelectableOption(true, addressData.getCuisines().get(i)));
                } else {
                    options.add(new SelectableOption(false, addressData.getCuisines().get(i)));
                }
            }
        }
        regionAdapter = new FilterableOptionAdapter(this, options, this);
        listView.setAdapter(regionAdapter);
        listView.setSelectionFromTop(regionScrollPosition, 0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View v, final int position, final long id) {
                FilterableOptionAdapter adapter = (FilterableOptionAdapter) parent.getAdapter();
                SelectableOption option = adapter.getOption(position);
                for (int i=0;i<adapter.getCount();i++) {
                    adapter.getOption(i).setSelected(false);
                }
                option.setSelected(true);
                regionSelectedIndex = position;
                adapter.notifyDataSetChanged();
                if (regionSelectedIndex!=-2) {
                    addressData.setImageUrl(option.getLabel());
                    regionText.setText(option.getLabel());
                    regionText.setTextColor(getResources().getColor(R2.ColorRes.optionText));
                }
                updateSearchButton();
                regionDialog.dismiss();
            }
        });
        Button cancelButton = (Button)regionDialog.findViewById(R2.ViewIds.optionListCancelButton);
        cancelButton.setTypeface(robotoRegular);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neighborhoodSelection = -1;
                regionDialog.dismiss();
            }
        });
    }

    /**
     * Locks the drawer closed while paused and dismisses an open message dialog, then stops the
     * tracking services.
     */
    @Override
    protected void onPause() {
        super.onPause();
        drawerLayout.setDrawerLockMode(1);
        if (messageDialog!=null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
		AppEventsLogger.deactivateApp(this);
		ActivityTracker.activityPaused();
    }

    /**
     * Clears the adapter's static loading flag and, for each task that was started, dismisses its
     * progress and cancels it.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
        if (menuAdapter!=null) {
            AvatarListAdapter.avatarLoading = false;
        }
        if (geocodeTask != null) {
            geocodeTask.dismissProgress();
            geocodeTask.cancel(true);
        }
        if (citiesTask != null) {
            citiesTask.dismissProgress();
            citiesTask.cancel(true);
        }
        if (coordinatesTask != null) {
            coordinatesTask.dismissProgress();
            coordinatesTask.cancel(true);
        }
        if (countriesTask != null) {
            countriesTask.dismissProgress();
            countriesTask.cancel(true);
        }
        if (addressDetailsTask != null) {
            addressDetailsTask.dismissProgress();
            addressDetailsTask.cancel(true);
        }
        if (cepTask != null) {
            cepTask.dismissProgress();
            cepTask.cancel(true);
        }
        if (customAddressTask != null) {
            customAddressTask.dismissProgress();
            customAddressTask.cancel(true);
        }
        if (brPrefixesTask != null) {
            brPrefixesTask.dismissProgress();
            brPrefixesTask.cancel(true);
        }
        if (citiesByIdTask != null) {
            citiesByIdTask.dismissProgress();
            citiesByIdTask.cancel(true);
        }
	}

    /**
     * Shows a custom action bar view with only the title line. Clearing the custom view first
     * drops any earlier one before the new one is inflated and set.
     */
    private void setActionBarTitle(String shortTitle) {
        actionBar.setIcon(R2.CountryIds.actionBarIcon);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView((View)null);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View searchView = inflater.inflate(R2.LayoutIds.actionBarTitle, null);
        TextView title = (TextView)searchView.findViewById(R2.ViewIds.actionBarSubtitle);
        title.setVisibility(View.GONE);
        title = (TextView)searchView.findViewById(R2.ViewIds.actionBarTitle);
        title.setVisibility(View.VISIBLE);
        title.setText(shortTitle);
        title.setTypeface(robotoMedium);
        actionBar.setCustomView(searchView);
    }

    /**
     * The home button hides the keyboard and lets the drawer toggle open or close the drawer. The
     * menu rows are rebound a second later.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
                refreshListDelayed();
                drawerToggle.onOptionsItemSelected(item);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Request 11: an OK result picks the city from the chosen address and goes home; a cancel only
     * reloads the session.
     */
    public void openMyAddresses() {
        Intent intent = new Intent(SearchByAddressActivityAux.this, MyAddressesActivity.class);
        intent.putExtra("extra_session", session);
        intent.putExtra("go_to_my_addresses", true);
        startActivityForResult(intent, 11);
    }

    /**
     * Returns true only when auxCity is Colombian, or when auxCity is null and the session city is
     * Colombian.
     */
    private boolean isColombia() {
        boolean isColombia = true;
        if (auxCity != null && auxCity.getCountry().getShortName().equals("co")) {
            isColombia = true;
        } else if (auxCity != null && !auxCity.getCountry().getShortName().equals("co")){
            isColombia = false;
        } else {
            if (session.getCity()!=null && !session.getCity().getCountry().getShortName().equals("co")){
                isColombia = false;
            } else {
                if (session.getCity()==null || !session.getCity().getCountry().getShortName().equals("co")){
                    isColombia = false;
                }
            }
        }
        return isColombia;
    }

    /**
     * Checked in order: a Brazilian currentCountry, then auxCity, then currentCity, then the
     * session city. The last step dereferences the city, so that city must be set when the
     * other three give no answer.
     */
    private boolean isBrazil () {
        boolean isBrazil = true;
        if (currentCountry != null && currentCountry.getShortName().equals("br")) {
            isBrazil = true;
        } else if (auxCity != null && !auxCity.getCountry().getShortName().equals("br")){
            isBrazil = false;
        } else {
            if (currentCity != null && !currentCity.getCountry().getShortName().equals("br")){
                isBrazil = false;
            } else {
                if (!session.getCity().getCountry().getShortName().equals("br")){
                    isBrazil = false;
                } else {
                    if (session.getCity().getCountry().getShortName().equals("br")){
                        isBrazil = true;
                    }
                }
            }
        }
        return isBrazil;
    }

    /**
     * Search button handler. The raw entry is saved per country before it is checked, so even a
     * rejected entry comes back on the next applyCity or fillCountryDefaults.
     */
    public void onSearchByAddressClick(View view) {
        if (searchEnabled) {
            cepSearchMode = false;
            searchClicked = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
            session.setSearchAddress(null);
            String addressText = addressInput.getText().toString();
            isColombia();
            boolean isBrazil = isBrazil();
            // Brazil saves "CEP complement" under "br"; applyCity and fillCountryDefaults later
            // split that pair at the first space.
            if (isBrazil) {
                addressText = cepInput.getText()+" "+complementInput.getText();
            }
            if(isBrazil){
                AppPreferences.setEnteredAddress(this, addressText, "br");
            }else if (auxCity != null) {
                AppPreferences.setEnteredAddress(this, addressText, auxCity.getCountry().getShortName());
            } else {
                AppPreferences.setEnteredAddress(this, addressText, currentCity.getCountry().getShortName());
            }
            if (isBrazil) {
                // The CEP must be "5 digits-3 digits" with the complement non-empty. "01310-100"
                // passes; "01310100" fails because matches() needs the hyphen the watcher adds.
                Pattern pattern = Pattern.compile("([0-9]{5}-[0-9]{3})");
                Matcher matcher = pattern.matcher(cepInput.getText().toString());
                if (TextFieldUtils.isEmpty(cepInput) || TextFieldUtils.isEmpty(complementInput) || !matcher.matches()) {
                    dialogMessage = getString(R2.StringIds.enterValidCep);
                    showDialog(60);
                } else {
                    searchCep();
                }
            } else {
                // Other countries only need non-empty text here; searchAddressText then checks the
                // street-and-number shape.
                if (TextFieldUtils.isEmpty(addressInput)) {
                    dialogMessage = getString(R2.StringIds.enterValidAddress)+addressHintText;
                    showDialog(60);
                } else {
                    searchAddressText();
                }
            }
        } else {
            dialogMessage = getString(R2.StringIds.completeAddressFields);
            showDialog(60);
        }
    }

    /**
     * Saves the typed address for the current country, so returning to it restores the text. Then
     * it opens SelectCityActivity with request 14 and the active city. The in-progress flag
     * ignores repeat taps until onResume.
     */
    public void onSelectCityAndCountryClick(View view) {
        if (!citySelectionInProgress) {
            citySelectionInProgress = true;
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
            String addressText = addressInput.getText().toString();
            if (auxCity != null) {
                AppPreferences.setEnteredAddress(this, addressText, auxCity.getCountry().getShortName());
            } else {
                AppPreferences.setEnteredAddress(this, addressText, currentCity.getCountry().getShortName());
            }
            Intent intent = new Intent(this, SelectCityActivity.class);
            intent.putExtra("extra_session", session);
            if (auxCity != null) {
                intent.putExtra("extra_city", auxCity);
            } else {
                intent.putExtra("extra_city", currentCity);
            }
            startActivityForResult(intent, 14);
        }
    }

    /**
     * Last step of every successful path. The language is set only if the user has not chosen one:
     * "pt" for a Brazilian session city, "es" for any other; with no session city it is left
     * alone. The city code and city are stored in the usual order. HomeActivity then starts with
     * the session, and this screen finishes.
     */
    private void goToHome() {
        if (session.getCity()!=null && session.getCity().getCountry().getShortName().equals("br") && AppPreferences.getUserSelectedLanguage(SearchByAddressActivityAux.this) == null) {
            AppPreferences.setLanguage(SearchByAddressActivityAux.this, "pt");
        } else if (session.getCity()!=null && !session.getCity().getCountry().getShortName().equals("br") && AppPreferences.getUserSelectedLanguage(SearchByAddressActivityAux.this) == null) {
            AppPreferences.setLanguage(SearchByAddressActivityAux.this, "es");
        }
        if (auxCity != null) {
            AppPreferences.setCityCode(this, auxCity.getCountry().getShortName());
            AppPreferences.setCity(this, auxCity);
        } else if (currentCity != null) {
            AppPreferences.setCityCode(this, currentCity.getCountry().getShortName());
            AppPreferences.setCity(this, currentCity);
        } else if (currentCountry != null) {
            AppPreferences.setCityCode(this, currentCountry.getShortName());
            // With only a country known, the stored city is the one addressData's display name
            // finds, when addressData exists.
            if (addressData != null) AppPreferences.setCity(this, addressData.findCityByName(addressData.getDisplayName()));
        }
        Intent intent = new Intent(SearchByAddressActivityAux.this, HomeActivity.class);
        // After "my addresses" the city was already set from the chosen address, so auxCity must
        // not overwrite it.
        if (!returnedFromMyAddresses && auxCity != null) {
            session.setCity(auxCity);
        }
        intent.putExtra("extra_session", session);
        startActivity(intent);
        finish();
    }

    /**
     * Sets the city to the one in the current country whose display name equals the search
     * address's city name, and clears the zones. With no match, the city is unchanged.
     */
    private void updateSelectedCity() {
        String selectedAddressCityName = session.getSearchAddress().getCityName();
        System.out.println("selectedAddressCityName: " + selectedAddressCityName);
        City city = null;
        if (auxCity != null) city = auxCity;
        else city = currentCity;
        // Only the session country with the same short name as the active city's country is
        // considered, but its cities are read from the active city's own country object. If
        // several cities have the same name, the last one is kept.
        for (int i=0;i<session.getCountries().size();i++) {
            if (session.getCountries().get(i).getShortName().equals(city.getCountry().getShortName())) {
                for (int j=0;j<city.getCountry().getCities().size();j++) {
                    if (city.getCountry().getCities().get(j).getDisplayName().equals(selectedAddressCityName)) {
                        session.setCity(city.getCountry().getCities().get(j));
                        session.setZones((ArrayList) null);
                    }
                }
            }
        }
    }

    /**
     * Runs LoginTask with the session; tokenListener handles the reply, including the update
     * check.
     */
    private void loadCountries() {
        countriesTask = new LoginTask(this, session, true);
        countriesTask.setCallback(tokenListener);
        countriesTask.execute("");
    }

    /**
     * statusCode 0 is passed to searchAddressDetails. Any other reply is checked against the
     * minimum and suggested versions it carries.
     */
    private ServiceCallback<ApplicationInitResult> tokenListener = new ServiceCallback<ApplicationInitResult>() {
        @Override
        public void onResult(ApplicationInitResult response) {
            if (response != null && response.statusCode == 0) {
                searchAddressDetails("GetApiToken", session.getCity(), session.getFirstName());
            } else {
                String versionNameStr = "";
                try {
                    versionNameStr = getApplication().getPackageManager().getPackageInfo(getApplication().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException nnfe) {
                    System.out.println(nnfe.toString());
                }
                // Versions are compared segment by segment, so "1.10" reads higher than "1.9". A
                // force flag or being below either minimum triggers the update prompt.
                int versusForceMin = AuthenticatedApiRequest.compareVersions(versionNameStr, response.getLoginSystemResult().getMinVersion());
                int versusSuggestedMin = AuthenticatedApiRequest.compareVersions(versionNameStr, response.getLoginSystemResult().getSuggestedVersion());
                boolean forceUpdate = false;
                boolean suggestUpdate = false;
                if (versusForceMin < 0 || response.getLoginSystemResult().isForceUpdate() || versusSuggestedMin < 0) {
                    suggestUpdate = true;
                    if (Locale.getDefault().getLanguage().equals("br")) {
                        cityDisplayName = response.getLoginSystemResult().getMessagePt();
                    } else {
                        cityDisplayName = response.getLoginSystemResult().getMessageEs();
                    }
                    // The server's force flag picks dialog 70. Being below the suggested version,
                    // or the suggest flag, picks 72. Otherwise suggestUpdate is cleared and 71 is
                    // shown. Example: installed 1.9, minimum 2.0, suggested 1.5, neither flag set:
                    // below the minimum, so the prompt branch runs; not below the suggested
                    // version, so dialog 71.
                    if (response.getLoginSystemResult().isForceUpdate()) {
                        forceUpdate = true;
                    } else if (versusSuggestedMin < 0 || response.getLoginSystemResult().isSuggestUpdate()) {
                        forceUpdate = false;
                    } else {
                        suggestUpdate = false;
                    }
                    if (forceUpdate) {
                        showDialog(70);
                    } else {
                        if (suggestUpdate) {
                            showDialog(72);
                        } else {
                            showDialog(71);
                        }
                    }
                }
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
     * Fetches the user's saved addresses for a country. The order here differs from elsewhere:
     * currentCountry first, then auxCity, then currentCity.
     */
    private void fetchLocations() {
        coordinatesTask = new DataCall(this, true);
        coordinatesTask.setCallback(locationsListener);
        if (currentCountry != null) {
            coordinatesTask.execute(currentCountry.getId());
        } else if (auxCity != null) {
            coordinatesTask.execute(auxCity.getCountry().getId());
        } else {
            coordinatesTask.execute(currentCity.getCountry().getId());
        }
    }

    /**
     * statusCode 0 is passed to searchAddressDetails. Otherwise non-empty addresses replace the
     * session's, and applyCity runs in both cases to restore the saved entry and hint. Suggestions
     * are rebuilt only when addresses arrived.
     */
    private ServiceCallback<LocationsResponse> locationsListener = new ServiceCallback<LocationsResponse>() {
        @Override
        public void onResult(LocationsResponse response) {
            if (response != null && response.statusCode == 0) {
                searchAddressDetails("GetLocations", session.getCity(), session.getFirstName());
            } else {
                refreshListDelayed();
                if (response.getAddresses() != null && !response.getAddresses().isEmpty()) {
                    session.setAddresses(response.getAddresses());
                    if (auxCity != null) applyCity(auxCity); else applyCity(currentCity);
                    if (session.getAddresses().size() != 0) {
                        refreshAddressSuggestions();
                    }
                } else {
                    if (auxCity != null) applyCity(auxCity); else applyCity(currentCity);
                }
            }
        }

        @Override
        public void onFailure() {
            try {
                refreshListDelayed();
                showDialog(59);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Chooses which fields must be filled. The Brazilian rule applies when the active city's
     * country, auxCity first, or currentCountry is "br"; otherwise only the single address field
     * counts. Runs after every watched edit and after defaults are restored.
     */
    private void updateSearchButton() {
        if (auxCity != null) {
            if (auxCity.getCountry().getShortName().equals("br") || (currentCountry!=null && currentCountry.getShortName().equals("br"))) {
                updateBrazilButtonState();
            } else {
                updateDefaultButtonState();
            }
        } else if (currentCity != null) {
            if (currentCity.getCountry().getShortName().equals("br") || (currentCountry!=null && currentCountry.getShortName().equals("br"))) {
                updateBrazilButtonState();
            } else {
                updateDefaultButtonState();
            }
        } else {
            if (currentCountry != null && currentCountry.getShortName().equals("br")) {
                updateBrazilButtonState();
            } else {
                updateDefaultButtonState();
            }
        }
    }

    private void updateBrazilButtonState() {
        // Both CEP and complement must be non-empty. The CEP's shape is checked only when
        // searching.
        if (cepInput.getText().toString().equals("") || complementInput.getText().toString().equals("")) {
            searchButton.setBackgroundResource(R2.CountryIds.buttonDisabled);
            searchButton.setTextColor(getResources().getColor(R2.ColorRes.buttonDisabledText));
            searchEnabled = false;
        } else {
            searchButton.setBackgroundResource(R2.CountryIds.buttonEnabled);
            searchButton.setTextColor(getResources().getColor(R2.ColorRes.buttonEnabledText));
            searchEnabled = true;
        }
    }

    private void updateDefaultButtonState() {
        if (addressInput.getText().toString().equals("")) {
            searchButton.setBackgroundResource(R2.CountryIds.buttonDisabled);
            searchButton.setTextColor(getResources().getColor(R2.ColorRes.buttonDisabledText));
            searchEnabled = false;
        } else {
            searchButton.setBackgroundResource(R2.CountryIds.buttonEnabled);
            searchButton.setTextColor(getResources().getColor(R2.ColorRes.buttonEnabledText));
            searchEnabled = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSearchButton();
    }

    /**
     * Hides the keyboard and unlocks the drawer. If the drawer is open, locking it closed shuts
     * it; otherwise the whole task moves to the background instead of finishing this screen.
     */
    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
        addressInput.clearFocus();
        drawerLayout.setDrawerLockMode(0);
        if (drawerOpen) {
            drawerLayout.setDrawerLockMode(1);
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Dispatches by request code: 14 from SelectCityActivity, 13 handled almost the same way, 10
     * login, 11 my addresses, 20 my account. Everything runs in one try block, so an exception,
     * such as null data on a cancel, is printed and the rest of that branch is skipped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == RESULT_CANCELED && 14 == requestCode) {
                System.out.println(session.getCity());
            } else if (RESULT_OK == resultCode && 14 == requestCode) {
                session = (Order2)data.getSerializableExtra("extra_session");
                boolean isBrazil = data.getBooleanExtra("isBrazil", false);
                // A country-level Brazil choice clears both cities, so currentCountry drives every
                // lookup. It sets Portuguese, drops the loaded addresses, empties the address
                // field and switches to the CEP layout with the saved CEP.
                if (isBrazil) {
                    currentCountry = (Country)data.getSerializableExtra("extra_country");
                    currentCity = null;
                    auxCity = null;
                    AppPreferences.setLanguage(getApplicationContext(), "pt");
                    session.getAddresses().clear();
                    addressInput.setText("");
                    searchEnabled = false;
                    applyCountryLayout(currentCountry);
                    fillCountryDefaults(currentCountry);
                } else {
                    AppPreferences.setLanguage(getApplicationContext(), "es");
                    City city = (City)data.getSerializableExtra("extra_city");
                    auxCity = city;
                    cityNameText.setText(city.getDisplayName());
                    // Cities in these four countries skip this screen: the city is stored in the
                    // session, the addresses and street are cleared, and goToHome runs at once.
                    if (city.getCountry().getShortName().equals("mx") || city.getCountry().getShortName().equals("ve") || city.getCountry().getShortName().equals("pa") || city.getCountry().getShortName().equals("ec")) {
                        session.setCity(city);
                        updateSelectedCityName();
                    } else if (city.getCountry().getShortName().equals("co")) {
                        // Colombia always drops the loaded addresses and starts from an empty
                        // field, even within the same country.
                        session.getAddresses().clear();
                        addressInput.setText("");
                        searchEnabled = false;
                        applyCountryLayout(city.getCountry());
                        applyCity(city);
                    } else {
                        applyCountryLayout(city.getCountry());
                        searchEnabled = false;
                        // Uruguayan cities other than "Montevideo" go straight home, like the four
                        // countries above.
                        if (city.getCountry().getShortName().equals("uy") && !city.getDisplayName().equals("Montevideo")) {
                            session.setCity(city);
                            updateSelectedCityName();
                        } else {
                            // The same country as at creation keeps the loaded addresses. A
                            // different one clears them; for a signed-in user it fetches that
                            // country's addresses, whose callback then runs applyCity.
                            if (lastCountryCode.equals(city.getCountry().getShortName())) {
                                applyCity(city);
                                refreshAddressSuggestions();
                            } else {
                                session.getAddresses().clear();
                                if (session.getUserHash() != null) {
                                    fetchLocations();
                                } else {
                                    applyCity(city);
                                    refreshAddressSuggestions();
                                }
                            }
                            // The keyboard is forced open for typing the address in the new city.
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                    }
                }
            } else if (resultCode == RESULT_CANCELED && 13 == requestCode) {
                System.out.println("CANCELED GO TO SELECT COUNTRY");
            } else if (RESULT_OK == resultCode && 13 == requestCode) {
                session = (Order2)data.getSerializableExtra("extra_session");
                boolean isBrazil = data.getBooleanExtra("isBrazil", false);
                if (isBrazil) {
                    currentCity = null;
                    auxCity = null;
                    currentCountry = (Country)data.getSerializableExtra("extra_country");
                    session.getAddresses().clear();
                    addressInput.setText("");
                    searchEnabled = false;
                    applyCountryLayout(currentCountry);
                    fillCountryDefaults(currentCountry);
                } else {
                    City city = (City)data.getSerializableExtra("extra_city");
                    // Unlike request 14, this path clears currentCountry, so a country left from
                    // an earlier Brazil choice no longer wins over the new city.
                    currentCountry = null;
                    auxCity = city;
                    cityNameText.setText(city.getDisplayName());
                    if (city.getCountry().getShortName().equals("mx") || city.getCountry().getShortName().equals("ve") || city.getCountry().getShortName().equals("pa") || city.getCountry().getShortName().equals("ec")) {
                        session.setCity(city);
                        updateSelectedCityName();
                    } else {
                        applyCountryLayout(city.getCountry());
                        searchEnabled = false;
                        if (city.getCountry().getShortName().equals("uy") && !city.getDisplayName().equals("Montevideo")) {
                            session.setCity(city);
                            updateSelectedCityName();
                        } else {
                            if (lastCountryCode.equals(city.getCountry().getShortName())) {
                                applyCity(city);
                                refreshAddressSuggestions();
                            } else {
                                session.getAddresses().clear();
                                if (session.getUserHash() != null) {
                                    fetchLocations();
                                } else {
                                    applyCity(city);
                                    refreshAddressSuggestions();
                                }
                            }
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                    }
                }
            } else if (RESULT_OK == resultCode && 10 == requestCode) {
                // After login, the session has the user, so the signed-in menu is built, the saved
                // entry restored and the suggestions rebuilt from the user's addresses.
                session = (Order2)data.getSerializableExtra("extra_session");
                rebuildMenu();
                if (auxCity != null) applyCity(auxCity); else applyCity(currentCity);
                refreshAddressSuggestions();
            } else if (resultCode == RESULT_CANCELED && 10 == requestCode) {
            } else if (RESULT_OK == resultCode && 11 == requestCode) {
                // The flag stops goToHome from replacing the address's city with auxCity.
                returnedFromMyAddresses = true;
                session = (Order2)data.getSerializableExtra("extra_session");
                updateSelectedCity();
                goToHome();
            } else if (resultCode == RESULT_CANCELED && 11 == requestCode) {
                session = (Order2)data.getSerializableExtra("extra_session");
            } else if (20 == requestCode && resultCode == RESULT_CANCELED) {
                // The account screen reports back as a cancel carrying the session and an action
                // string that chooses the follow-up.
                session = (Order2)data.getSerializableExtra("extra_session");
                String result = (String)data.getSerializableExtra("my_account_action");
                AvatarListAdapter.avatarLoading = false;
                // rebuildMenu puts in the signed-in menu. refreshMenu then rebuilds both lists and
                // picks guest or signed-in by the returned user hash, so the final menu follows
                // that session.
                rebuildMenu();
                refreshMenu();
                if (menuAdapter != null) {
                    menuAdapter.notifyDataSetChanged();
                }
                // An empty action with no user hash in the returned session runs logout.
                // "MyOrders", "Favorite" and "MyAddresses" open those screens.
                if (result.equals("")) {
                    if (session.getUserHash() == null) {
                        logout();
                    }
                } else if (result.equals("MyOrders")) {
                    openMyOrders();
                } else if (result.equals("Favorite")) {
                    openFavorites();
                } else if (result.equals("MyAddresses")) {
                    openMyAddresses();
                }
            }
        } catch (Exception e) {System.out.println(e);}
    }

    /**
     * Used when a city needs no address on this screen: saved addresses and the street are cleared
     * before going home.
     */
    private void updateSelectedCityName() {
        session.getAddresses().clear();
        session.setDeliveryStreet(null);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);
        goToHome();
    }

    public void openMyOrders() {
        Intent intent = new Intent(this, MyOrdersActivity.class);
        intent.putExtra("extra_session", session);
        startActivityForResult(intent, 16);
    }

    public void openFavorites() {
        Intent intent = new Intent(this, FavoritesActivity.class);
        intent.putExtra("extra_session", session);
        startActivityForResult(intent, 17);
    }

    /**
     * Rebuilds title, texts, hint and both menu lists, with country-specific search labels for
     * "mx" and "ve". The hint is looked up by name in package "com.renretix"; with no city, the
     * stored country is used. The local hintResId hides the field, so the tutorial keeps the id
     * found in onCreate.
     */
    private void refreshMenu() {
        setActionBarTitle(getString(R2.StringIds.searchByAddressTitle));
        City city = null;
        if (auxCity != null) {
            city = auxCity;
        } else if (currentCity != null) {
            city = currentCity;
        }
        int hintResId;
        if (city != null) {
            hintResId = getResources().getIdentifier(city.getCountry().getShortName() + "_home_enter_location_where_are_you", "string", "com.renretix");
        } else {
            hintResId = getResources().getIdentifier(AppPreferences.getCountry(getApplicationContext()).getShortName() + "_home_enter_location_where_are_you", "string", "com.renretix");
        }
        addressInput.setHint(hintResId);
        titleText.setText(R2.StringIds.searchByAddressHeading);
        subtitleText.setText(R2.StringIds.searchByAddressSubheading);
        menuItemsNoSession.clear();
        menuItemsSession.clear();
        menuItemsNoSession.add(getString(R2.StringIds.menuHome));
        if (city != null && city.getCountry().getShortName().equals("mx")) {
            menuItemsNoSession.add(getString(R2.StringIds.menuSearchMx));
        } else if (city != null && city.getCountry().getShortName().equals("ve")) {
            menuItemsNoSession.add(getString(R2.StringIds.menuSearchVe));
        } else {
            menuItemsNoSession.add(getString(R2.StringIds.menuSearch));
        }
        menuItemsNoSession.add("Separator");
        menuItemsNoSession.add(getString(R2.StringIds.menuLogin));
        menuItemsSession.add(getString(R2.StringIds.menuHome));
        if (city != null && city.getCountry().getShortName().equals("mx")) {
            menuItemsSession.add(getString(R2.StringIds.menuSearchMx));
        } else if (city != null && city.getCountry().getShortName().equals("ve")) {
            menuItemsSession.add(getString(R2.StringIds.menuSearchVe));
        } else {
            menuItemsSession.add(getString(R2.StringIds.menuSearch));
        }
        menuItemsSession.add(getString(R2.StringIds.menuMyAddresses));
        menuItemsSession.add(getString(R2.StringIds.menuMyOrders));
        if (getResources().getBoolean(R2.BoolRes.favoritesEnabled)) {
            menuItemsSession.add(getString(R2.StringIds.menuFavorites));
        }
        menuItemsSession.add("Separator");
        menuItemsSession.add(getString(R2.StringIds.menuMyAccount));
        if (session.getUserHash() == null) {
            menuAdapter = new AvatarListAdapter(this, menuItemsNoSession, "", "", screenHeightPx, actionBarHeightPx, "", this);
        } else {
            menuAdapter = new AvatarListAdapter(this, menuItemsSession, session.getFirstName()+" "+session.getLastName(), session.getAvatar(), screenHeightPx, actionBarHeightPx, session.getNickname(), this);
        }
        menuList.setAdapter(menuAdapter);
        if (menuAdapter!=null) {
            menuAdapter.notifyDataSetChanged();
        }
        refreshListDelayed();
    }

    /**
     * clearUser removes the user, the guest menu replaces the signed-in one, and the adapter's
     * static avatar flags reset. loadCountries then runs LoginTask again with the cleared session.
     */
    private void logout() {
        clearUser(getApplicationContext(), session);
        menuAdapter = new AvatarListAdapter(this, menuItemsNoSession, "", "", screenHeightPx, actionBarHeightPx, "", this);
        if (menuAdapter != null) {
            AvatarListAdapter.avatarReady = false;
            AvatarListAdapter.avatarLoading = false;
        }
        if (menuList != null) menuList.setAdapter(menuAdapter);
        loadCountries();
    }

    /**
     * The logout's steps that forget the user: credentials, per-user data and sign-ins.
     * HomeActivity's logout takes them too.
     */
    static void clearUser(Context context, Order2 session) {
        AppPreferences.setApiToken(context, null);
        AppPreferences.setUserHash(context, null);
        AppPreferences.clearEnteredAddresses(context);
        AppPreferences.resetTutorials(context);
        AppPreferences.setUserPhoto(context, "");
        AppPreferences.setAddress(context, null);
        AppPreferences.resetSearchSettings(context);
        session.setUserHash(null);
        session.setMobile(null);
        session.setReceivesOffers(false);
        session.setDeliveryAddress(null);
        session.setSearchAddress(null);
        session.setNickname("");
        session.getAddresses().clear();
        session.setSubscribed(false);
        session.setConfirmed(false);
        session.setCancelled(false);
        // An open Facebook SDK session is closed with its token information cleared, then unset as
        // the active session.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
            Session.setActiveSession(null);
        }
        AppPreferences.setTwitterLoggedIn(context, false);
        AppPreferences.setTwitterOauthToken(context, "");
        AppPreferences.setTwitterOauthTokenSecret(context, "");
        SessionStore.getInstance(context).clear();
        AppPreferences.setFavorites(context, null);
    }

    /**
     * Sends an operation name, city and the user's first name to LogService. Every service
     * callback here calls it when a reply has statusCode 0. Its result is ignored, and a failure
     * shows dialog 59.
     */
    public void searchAddressDetails(String operationName, City city, String reference) {
        addressDetailsTask = new LogService(this);
        addressDetailsTask.setCallback(detailsListener);
        addressDetailsTask.execute(operationName, city, reference);
    }

    private ServiceCallback<LogResult> detailsListener = new ServiceCallback<LogResult>() {
        @Override
        public void onResult(LogResult response) {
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

    public void onDontKnowCEPClick(View view) {
        onCepNotFound();
    }

    /**
     * Enters the manual path. With cities and prefixes already in addressData, form 86 opens at
     * once. Otherwise the country's cities load, and citiesListener continues to fetchBrPrefixes,
     * which opens the form. currentCountry or a session city must be set.
     */
    private void onCepNotFound() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            System.out.println(e);
        }
        cepSearchMode = true;
        if (addressData != null && addressData.getCities() != null && addressData.getCuisines() != null) {
            showDialog(86);
        } else {
            if (currentCountry == null) {
                loadCities(session.getCity().getCountry().getId());
            } else {
                loadCities(currentCountry.getId());
            }
        }
    }

    /**
     * Looks up the typed CEP on the direct path; cepListener handles the reply.
     */
    public void searchCep() {
        cepSearchMode = false;
        cepTask = new BrAddressTask(this, true);
        cepTask.setCallback(cepListener);
        cepTask.execute(cepInput.getText().toString());
    }

    /**
     * statusCode 0 is passed to searchAddressDetails. "CEP_NOT_FOUND" switches to the manual form,
     * and "CEP_NOT_EXISTS" shows a message.
     */
    private ServiceCallback<BrAddress> cepListener = new ServiceCallback<BrAddress>() {
        @Override
        public void onResult(BrAddress response) {
            if (response != null && response.statusCode == 0) {
                searchAddressDetails("invokeBrAddress", session.getCity(), session.getFirstName());
            } else if (response != null && response.message != null && response.message.equals("CEP_NOT_FOUND")) {
                onCepNotFound();
            } else if (response != null && response.message != null && response.message.equals("CEP_NOT_EXISTS")) {
                dialogMessage = getString(R2.StringIds.cepNotExists);
                showDialog(60);
            } else {
                // A found CEP starts a new addressData with city, street type, street and state,
                // dropping any loaded lists. Cities then load; since cepSearchMode is false,
                // citiesListener geocodes next.
                addressData = new Restaurant2();
                addressData.setDisplayName(response.getCity());
                addressData.setImageUrl(response.getStreetType());
                addressData.setLogoUrl(response.getStreet());
                addressData.setDescription(response.getState(), true);
                if (currentCountry == null) {
                    loadCities(session.getCity().getCountry().getId());
                } else {
                    loadCities(currentCountry.getId());
                }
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
     * Sends state, city, street type, street and number from addressData to BrCepTask. The form's
     * confirm button fills them first, and the retry in cepCandidatesListener reuses them with an
     * empty number.
     */
    public void submitCustomAddress() {
        customAddressTask = new BrCepTask(this, true);
        customAddressTask.setCallback(cepCandidatesListener);
        customAddressTask.execute(addressData.getDescription(), addressData.getDisplayName(), addressData.getImageUrl(), addressData.getLogoUrl(), addressData.getUrl());
    }

    private void loadCities(Long countryId) {
        citiesByIdTask = new GetSortedCitiesTask(this, true);
        citiesByIdTask.setCallback(citiesListener);
        citiesByIdTask.execute(countryId);
    }

    @SuppressLint("DefaultLocale")
    private void geocodeAddress(String streetName, String streetNumber, String strCity, boolean isNumbers) {
        Map params = new HashMap();
        if (currentCountry == null) {
            params.put("CountryName", session.getCity().getCountry().getName());
        } else {
            params.put("CountryName", currentCountry.getName());
        }
        params.put("Value", cepInput.getText().toString()+" "+complementInput.getText().toString());
        geocodeTask = new GeocodeTask(SearchByAddressActivityAux.this, true);
        geocodeTask.setCallback(geocodeListener);
        if (!isNumbers) {
            if (currentCountry == null) {
                geocodeTask.execute(streetName, streetNumber, strCity, session.getCity().getCountry().getName(), "", addressData.getDescription(), cepInput.getText().toString());
            } else {
                geocodeTask.execute(streetName, streetNumber, strCity, currentCountry.getName(), "", addressData.getDescription(), cepInput.getText().toString());
            }
        } else {
            geocodeTask.execute(streetName, streetNumber, strCity, "Brasil", "", addressData.getDescription(), addressData.getCountryCodeText());
        }
    }

    /**
     * No CEP: the first reply clears the number and searches again; the next geocodes with what is
     * known. One CEP: it is stored, its city taken, the number restored from the form, and
     * geocoding runs. Example: first reply 0 CEPs, retry without number gives 1 CEP, then geocode.
     * Several CEPs open picker 90.
     */
    private ServiceCallback<BrCepResponse> cepCandidatesListener = new ServiceCallback<BrCepResponse>() {
        @Override
        public void onResult(BrCepResponse response) {
            if (response != null && response.statusCode == 0) {
                searchAddressDetails("invokeBrCeps", session.getCity(), session.getFirstName());
            } else {
                if (response.getCeps().size() == 0) {
                    if (firstCepAttempt) {
                        firstCepAttempt = false;
                        addressData.setUrl("");
                        submitCustomAddress();
                    } else {
                        geocodeAddress(addressData.getUrl(), addressData.getLogoUrl(), addressData.getDisplayName(), true);
                    }
                } else if (response.getCeps().size() > 1) {
                    cepCandidates = response.getCeps();
                    showDialog(90);
                } else {
                    addressData.setPhone(response.getCeps().get(0).getCep());
                    addressData.setDisplayName(response.getCeps().get(0).getCity());
                    addressData.setUrl(numberInput.getText().toString());
                    geocodeAddress(addressData.getUrl(), addressData.getLogoUrl(), addressData.getDisplayName(), true);
                }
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
     * Stores the country's cities in addressData, creating it if needed. The states are built as a
     * distinct list in first-seen order: cities A/SP, B/RJ, C/SP give SP, RJ. foundCity is the
     * last city whose name equals addressData's display name. All of this needs a "br" country in
     * the session; otherwise the state list stays empty.
     */
    private ServiceCallback<GetCitiesResult> citiesListener = new ServiceCallback<GetCitiesResult>() {
        @Override
        public void onResult(GetCitiesResult response) {
            if (response != null && response.statusCode == 0) {
                searchAddressDetails("invokeGetCities", session.getCity(), session.getFirstName());
            } else {
                ArrayList<City> cities = response.getCities();
                City foundCity = null;
                if (addressData != null) {
                    addressData.setCities(cities);
                } else {
                    addressData= new Restaurant2();
                    addressData.setCities(cities);
                }

                ArrayList<String> neighborhoods = new ArrayList<String>();
                for (int i=0;i<session.getCountries().size();i++) {
                    if (session.getCountries().get(i).getShortName().equals("br")) {
                        for (int j=0;j<cities.size();j++) {
                            foundCity = addressData.getDisplayName()!=null && addressData.getDisplayName().equals(cities.get(j).getDisplayName()) ? cities.get(j) : foundCity;
                            if (!neighborhoods.contains(cities.get(j).getState())) {
                                neighborhoods.add(cities.get(j).getState());
                            }
                            // Each loaded city is linked to the session's Brazilian country, and
                            // that country's city list is replaced, so updateSelectedCity and the
                            // city lookups see the same objects.
                            cities.get(j).setCountry(session.getCountries().get(i));
                        }
                        session.getCountries().get(i).setCities(cities);
                    }
                }
                addressData.setCategories(neighborhoods);
                // A city matching the CEP reply becomes currentCity, so later lookups use it.
                if(foundCity!=null){currentCity=foundCity;}
                if (cepSearchMode) {
                    fetchBrPrefixes();
                } else {
                    // The direct CEP path geocodes "street type + street" in the found city with
                    // the typed complement, using the city name from the CEP reply.
                    geocodeAddress(complementInput.getText().toString(), addressData.getImageUrl() + " " + addressData.getLogoUrl(), foundCity != null ? foundCity.getDisplayName() : addressData.getDisplayName(), false);
                }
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
     * Loads the street-type prefixes; the last step before manual form 86.
     */
    public void fetchBrPrefixes() {
        brPrefixesTask = new BrPrefixesTask(this, true);
        brPrefixesTask.setCallback(brPrefixesListener);
        brPrefixesTask.execute();
    }

    private ServiceCallback<BrPrefixesResponse> brPrefixesListener = new ServiceCallback<BrPrefixesResponse>() {
        @Override
        public void onResult(BrPrefixesResponse response) {
            // statusCode 0 is passed to searchAddressDetails. Otherwise the prefixes are stored,
            // creating addressData if needed, and form 86 opens with cities and prefixes ready.
            if (response != null && response.statusCode == 0) {
                searchAddressDetails("invokeBrPrefixes", session.getCity(), session.getFirstName());
            } else {
                if (addressData != null) {
                    addressData.setCuisines(response.getPrefixes());
                } else {
                    addressData = new Restaurant2();
                    addressData.setCuisines(response.getPrefixes());
                }
                showDialog(86);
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
     * One second later, calls getView for each row from the first visible to the last. Visible
     * rows pass their current child, so the adapter rebinds them in place; rows below the screen
     * get null from getChildAt. Exceptions are printed.
     */
    public void refreshListDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int first = menuList.getFirstVisiblePosition(), count = menuList.getCount();
                    for (int i = first; i < count; i++) {
                        View view = menuList.getChildAt(i - first);
                        menuList.getAdapter().getView(i, view, menuList);
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }, 1000);
    }

    @Override
    public void onChanged() {
        menuAdapter.notifyDataSetChanged();
        refreshListDelayed();
    }

    /**
     * Forwards every drawer event to the toggle so its icon follows the drawer. It also records
     * drawerOpen for onBackPressed, and disables the form's scroll view while the menu is open.
     */
    public class DrawerStateListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerOpened(View drawerView) {
            drawerOpen = true;
            drawerToggle.onDrawerOpened(drawerView);
            menuList.bringToFront();
            mainScroll.setEnabled(false);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            drawerOpen = false;
            drawerToggle.onDrawerClosed(drawerView);
            mainScroll.setEnabled(true);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            drawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            drawerToggle.onDrawerStateChanged(newState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (!AppPreferences.isDebug(getApplicationContext())) {
                tracker = ((RenreTix) getApplication()).getTracker();
                tracker.setScreenName(ScreenNames.toScreenName(getClass().getSimpleName()));
                analyticsId = AppPreferences.getReferrer(this);
                tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(analyticsId).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
