/*
 * Lets the user create or edit a delivery address made of a street, a neighborhood picked from a
 * searchable list dialog and a free-text details field, then saves it through SaveAddressService.
 * onCreate takes the order session either from saved state or from the launching intent, fills the
 * fields, and starts loading coverage areas when the session has none. Every text change re-runs
 * the validity check that gates submission. The neighborhood dialog reads the session's coverage
 * areas, filters them through FilterableOptionAdapter and writes the choice back into
 * selectedNeighborhood. After a successful save the activity returns the updated session with
 * RESULT_OK or, when opened from the cart, forwards to checkout or to the address list depending
 * on whether the restaurant covers the chosen area.
 */
package com.renretix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.android.gms.analytics.Tracker;
import com.renretix.adapters.IndexListener;
import com.renretix.adapters.FilterableOptionAdapter;
import com.renretix.adapters.SelectableOption;
import com.renretix.analytics.EventLogger;
import com.renretix.model.Address;
import com.renretix.model.Area;
import com.renretix.model.City;
import com.renretix.model.Order2;
import com.renretix.model.Restaurant;
import com.renretix.model.Street;
import com.renretix.services.ServiceCallback;
import com.renretix.services.cities.AreasTask;
import com.renretix.services.cities.GetAreasByCityIdResult;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.user.SaveAddressResult;
import com.renretix.services.user.SaveAddressService;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.NeighborhoodDialog;
import com.renretix.utils.ScreenNames;
import com.renretix.utils.TwitterConfig;
import com.tracking.lifecycle.ActivityTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Activity to enter and handle addresses for Venezuela
 * 
 */
public class CreateModifyAddressVenezuelaActivity extends ActionBarActivity implements TextWatcher, IndexListener.PositionCallback {

	private TextView titleText;
	private TextView neighborhoodLabel;
	private TextView subtitleText;

	private EditText streetField;

	private RelativeLayout neighborhoodLayout;
	private TextView neighborhoodText;

	private EditText detailsField;

	private Button submitButton;

	/**
	 * Order session carried between screens; every exit path (back, checkout, address list, save)
	 * puts it into the outgoing intent, and onCreate dereferences it immediately, so it must
	 * arrive non-null from the intent or saved state.
	 */
	private Order2 session;

	private Restaurant restaurant;
	/**
	 * Handed to the street-picker dialog (id 58) when that dialog is created; nothing in this
	 * class fills it.
	 */
	private ArrayList<Street> streets;
	private ActionBar actionBar;
	private Address existingAddress;
	/**
	 * Street passed in by the caller; its name overwrites any street text loaded from an existing
	 * address.
	 */
	private Street selectedStreet;
	/**
	 * Built fresh by submitAddress from the field contents and then updated with the server id,
	 * added to the session or used as its replacement by the save callback.
	 */
	private Address newAddress;
	/**
	 * Decides, after a save with a restaurant present, between checking coverage for checkout and
	 * simply returning the address to the caller.
	 */
	private boolean cameFromCart;
	private boolean noStreetsYet;
	/**
	 * Neighborhood dialog state: -1 after cancel, -2 when the list was built with the current
	 * neighborhood preselected, otherwise the row last tapped.
	 */
	int selectedPosition = -1;

	/**
	 * Chosen coverage area; its id is sent on submit, so it must be non-null by then. A value
	 * restored from saved state takes priority over the existing address's area.
	 */
	private Area selectedNeighborhood = null;

	/**
	 * The three service tasks are kept so onDestroy can cancel their callbacks and the tasks
	 * themselves.
	 */
	private SaveAddressService addressTask;
	private LogService createTask;
	private AreasTask neighborhoodTask;

	/**
	 * Recomputed by updateSubmitButton after every text change in the street, neighborhood or
	 * details view; onCreateModifyClick either submits or highlights the missing fields based on
	 * it.
	 */
	private boolean canSubmit = false; // Indicates if all the fields are valid
										// to submit the address
	Typeface boldFont;
	Typeface regularFont;
	Typeface lightFont;

	// All the dialogs that can be shown
	Dialog loadingDialog;
	Dialog messageDialog;
	Dialog neighborhoodDialog;
	FilterableOptionAdapter neighborhoodAdapter;

	DisplayMetrics displayMetrics;
	String dialogMessage = "";
	ImageView searchIcon;
	View.OnFocusChangeListener focusListener;

	RelativeLayout hintLayout;
	TextView hintText;
	ImageView clearButton;
	String neighborhoodLabelText = "";
	View divider;
	ImageView arrowIcon;

	/**
	 * Start of the current inactivity window: set on creation, on save-state and after each check
	 * that finds the session still valid.
	 */
	Calendar sessionTimestamp;
	/**
	 * First visible row of the neighborhood list, captured when the dialog is dismissed and
	 * restored when it is rebuilt, so reopening keeps the scroll position.
	 */
	int scrollPosition = 0;
	AutoCompleteTextView searchField;
	/**
	 * Last text typed in the neighborhood search, untrimmed; shown inside the quotes of the
	 * no-results hint.
	 */
	String searchText = "";
	String neighborhoodName = "";

	Tracker tracker;
	String screenName = "";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view must be set before any findViewById below, and the fonts must exist
		// before setupActionBar, which applies boldFont to the title.
		super.onCreate(savedInstanceState);
		this.setContentView(AppResources.LayoutIds.activity_create_modify_address);
		
		AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));

		// Action bar

		actionBar = getSupportActionBar();
		/**
		 * ActionBar display options
		 **/
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		/**
		 * Create Text Bold, Light and Regular
		 **/

		boldFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

		/**
		 * View Modifications: Set the actionbar title and the fonts for each view
		 **/

		setupActionBar(getString(AppResources.StringIds.address_title));

		displayMetrics = getResources().getDisplayMetrics();

		this.titleText = (TextView) findViewById(AppResources.ViewIds.title_text);
		this.neighborhoodLabel = (TextView) findViewById(AppResources.ViewIds.neighborhood_label);
		this.subtitleText = (TextView) findViewById(AppResources.ViewIds.subtitle_text);
		titleText.setTypeface(lightFont);
		neighborhoodLabel.setTypeface(lightFont);
		subtitleText.setTypeface(lightFont);

		this.streetField = (EditText) findViewById(AppResources.ViewIds.street_field);
		this.neighborhoodLayout = (RelativeLayout) findViewById(AppResources.ViewIds.neighborhood_layout);
		this.neighborhoodText = (TextView) findViewById(AppResources.ViewIds.neighborhood_text);
		this.detailsField = (EditText) findViewById(AppResources.ViewIds.details_field);
		this.divider = findViewById(AppResources.ViewIds.divider);
		this.arrowIcon = (ImageView) findViewById(AppResources.ViewIds.arrow_icon);
		streetField.setTypeface(regularFont);
		neighborhoodText.setTypeface(regularFont);
		detailsField.setTypeface(regularFont);
		this.submitButton = (Button) findViewById(AppResources.ViewIds.submit_button);
		this.submitButton.setTypeface(boldFont);

		/**
		 * Add the listeners to the text editors
		 **/

		streetField.addTextChangedListener(this);
		neighborhoodText.addTextChangedListener(this);
		detailsField.addTextChangedListener(this);

		streetField.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Pressing Next on the keyboard in the street field opens the neighborhood dialog
				// instead of moving focus to the next field.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					onEditNeighborhood(neighborhoodLayout);
					handled = true;
				}
				return handled;
			}
		});

		// Did the user come from the cart?
		Intent intent = getIntent();
		cameFromCart = intent.getBooleanExtra("came_from_cart", false);

		// Recovering Data
		if (savedInstanceState != null) {

			// On re-creation the restored values win over the intent extras; the timestamp stored
			// at save time is checked at once, so a session that expired while the activity was in
			// the background closes the screen.
			session = (Order2) savedInstanceState.getSerializable("extra_session");
			restaurant = (Restaurant) savedInstanceState.getSerializable("extra_restaurant");
			selectedNeighborhood = (Area) savedInstanceState.getSerializable("selected_adrea");
			sessionTimestamp = (Calendar) savedInstanceState.getSerializable("calendarLeave");
			// check if session is still active
			checkSessionTimeout();
		} else {
			restaurant = (Restaurant) intent.getSerializableExtra("extra_restaurant");
			session = (Order2) intent.getSerializableExtra("extra_session");
			sessionTimestamp = Calendar.getInstance();
		}
		
		// The label string is looked up by name: the prefix plus the session city's country code.
		// A string with that name must exist for every country the session can carry; the same
		// lookup feeds the search hint in setupSearchField.
		neighborhoodLabelText = getString(getResources().getIdentifier("new_location_neighborhood_"+session.getCity().getCountry().getCode(), "string", getPackageName()));
		neighborhoodLabel.setText(neighborhoodLabelText);

		/**
		 * If an address already exists, load the previous information into the
		 * textfields
		 **/

		existingAddress = (Address) intent.getSerializableExtra("extra_address");
		noStreetsYet = intent.getBooleanExtra("noStreetsYet", false);
		if (existingAddress != null) {
			submitButton.setText(getString(AppResources.StringIds.save_changes));
			if (selectedNeighborhood == null) {
				selectedNeighborhood = existingAddress.getArea();
			}
			// Street, neighborhood and details are filled only when the existing address has a
			// street; the details field holds the address's phone value.
			if (existingAddress.getStreet() != null) {
				streetField.setText(existingAddress.getStreet());
				streetField.setSelection(streetField.getText().length());
				neighborhoodText.setText(existingAddress.getArea().getName());
				neighborhoodText.setTextColor(getResources().getColor(AppResources.ColorRes.selected_text));
				detailsField.setText(existingAddress.getPhone());
			}
		}

		selectedStreet = (Street) intent.getSerializableExtra("extra_street");

		if (selectedStreet != null) {
			streetField.setText(selectedStreet.getName());
			streetField.setSelection(streetField.getText().length());
		}

		// Areas are fetched asynchronously only when the session has none; the dialog reads
		// session.getCoverageAreas() each time it is prepared, so a list that arrives later still
		// shows up.
		if (session.getCoverageAreas().size() == 0) {
			loadNeighborhoods();
		}

		// Setting the text fires the shared TextWatcher, so a preselected neighborhood counts
		// toward canSubmit straight away.
		if (selectedNeighborhood != null) {
			neighborhoodText.setText(selectedNeighborhood.getName());
			neighborhoodText.setTextColor(getResources().getColor(AppResources.ColorRes.selected_text));
		}

		// Button label precedence: the later assignments win, so an existing address always shows
		// save_changes; otherwise save_address appears when not coming from the cart or when
		// noStreetsYet is set; otherwise the layout's default label stays.
		if (!cameFromCart) {
			submitButton.setText(getString(AppResources.StringIds.save_address));
		}

		if (noStreetsYet) {
			submitButton.setText(getString(AppResources.StringIds.save_address));
		}
		if (existingAddress != null) {
			submitButton.setText(getString(AppResources.StringIds.save_changes));
		}

		// Moves the cursor to the end of the text whenever the street or details field gains
		// focus.
		focusListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((EditText) v).setSelection(((EditText) v).getText().toString().length());
				}
			}
		};

		streetField.setOnFocusChangeListener(focusListener);
		detailsField.setOnFocusChangeListener(focusListener);
	}

	/**
	 * Check if the session has expired.
	 **/

	public void checkSessionTimeout() {
		// Leaves the screen only when all three hold: elapsed time since sessionTimestamp reaches
		// the limit, the session has a cart, and that cart's timeout is positive. For example,
		// with a limit of 10 minutes, a stamp at minute 0 and a check at minute 11 calls
		// onBackPressed; a check at minute 4 instead restarts the window at minute 4.
		Calendar currentTime = Calendar.getInstance();
		// The limit is given in minutes and converted to milliseconds so it can be compared with
		// the difference of the two epoch times.
		long timeout = TimeUnit.MILLISECONDS.convert(TwitterConfig.resultsPerPage, TimeUnit.MINUTES);
		if (((currentTime.getTime().getTime() - sessionTimestamp.getTime().getTime()) >= timeout) && session.getCart() != null && session.getCart().getSessionTimeout() > 0) {
			onBackPressed();
		} else {
			sessionTimestamp = Calendar.getInstance();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Runs the timeout check on every resume, so returning to this screen after a long pause
		// can close it through onBackPressed.
		ActivityTracker.activityResumed();
		EventLogger.logEvent("CreateModifyAddressVenezuelaActivity", session, restaurant, AppPreferences.getCoordinates(getApplicationContext()));
		checkSessionTimeout();
	}

	@Override
	protected void onPause() {
		super.onPause();

		ActivityTracker.activityPaused();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		// The action bar's up arrow behaves exactly like the back key and returns RESULT_CANCELED
		// with the session.
		case android.R.id.home:

			onBackPressed();

			return true;

		default:

			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Custom Actionbar setup.
	 **/

	private void setupActionBar(String title) {

		// The custom view is cleared before the inflated title is installed; the inflated layout's
		// logo text is hidden and only the title text is shown, in the bold font.
		int logoResource = AppResources.CountryIds.actionbar_logo;

		actionBar.setIcon(logoResource);

		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.setDisplayShowTitleEnabled(false);

		actionBar.setCustomView((View) null);

		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v1 = li.inflate(AppResources.LayoutIds.actionbar_custom_title, null);

		TextView logo = (TextView) v1.findViewById(AppResources.ViewIds.actionbar_logo_text);
		logo.setVisibility(View.GONE);

		TextView titleView = (TextView) v1.findViewById(AppResources.ViewIds.actionbar_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		titleView.setTypeface(boldFont);

		actionBar.setCustomView(v1);

	}

	/**
	 * Called when the Accept address button is clicked
	 * 
	 * @param view
	 *            The button
	 */
	public void onCreateModifyClick(View view) {
		// canSubmit mirrors the last updateSubmitButton result, so the button stays clickable even
		// when it looks disabled and lands here to explain what is missing.
		if (canSubmit) { // the address is valid

			submitAddress();
		} else { // Some fields are missing

			// Paddings
			int paddingBottom = streetField.getPaddingBottom();
			int paddingLeft = streetField.getPaddingLeft();
			
			dialogMessage = getString(AppResources.StringIds.incomplete_address_message);
			// The message is stored before showDialog because onPrepareDialog copies dialogMessage
			// into the reused message dialog each time it is shown.
			showDialog(60);

			// Mark the edittexts that don't have information
			if (detailsField.getText().toString().equals("")) {
				detailsField.setBackgroundResource(AppResources.CountryIds.edittext_error_background);
				detailsField.setPadding(paddingLeft, 0, 0, paddingBottom);
				detailsField.requestFocus();

			} else {
				detailsField.setBackgroundResource(AppResources.CountryIds.edittext_background);
				detailsField.setPadding(paddingLeft, 0, 0, paddingBottom);
			}

			// A missing neighborhood is detected by the view still showing the hint text; the
			// divider turns to the error color and the arrow is hidden.
			if (neighborhoodText.getText().toString().equals(getString(AppResources.StringIds.select_neighborhood_hint))) {
				divider.setBackgroundResource(AppResources.ColorRes.field_error);
				arrowIcon.setVisibility(View.GONE);
			} else {
				divider.setBackgroundResource(AppResources.CountryIds.divider_background);
				arrowIcon.setVisibility(View.VISIBLE);
			}

			if (streetField.getText().toString().equals("")) {
				streetField.setBackgroundResource(AppResources.CountryIds.edittext_error_background);
				streetField.setPadding(paddingLeft, 0, 0, paddingBottom);
				streetField.requestFocus();

			} else {
				streetField.setBackgroundResource(AppResources.CountryIds.edittext_background);
				streetField.setPadding(paddingLeft, 0, 0, paddingBottom);
			}
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are created once and then reused, so this runs before every display: the
		// neighborhood dialog is rebuilt with the current areas and selection, and the message
		// dialog gets the latest text.
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 57:
			neighborhoodDialog = dialog;
			neighborhoodDialog.setCanceledOnTouchOutside(true);
			neighborhoodDialog.setCancelable(true);
			setupNeighborhoodDialog(dialog);
			break;
		case 60:
			messageDialog = dialog;

			TextView textFieldX = (TextView) messageDialog.findViewById(AppResources.ViewIds.dialog_message_text);
			textFieldX.setText(dialogMessage);

			break;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// The message dialog is cancelable by an outside touch and closes from its OK area; its
		// text is refreshed again in onPrepareDialog.
		if (60 == id) { // Displayed when fields are incomplete on submit
			messageDialog = new Dialog(this);
			messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			messageDialog.setCanceledOnTouchOutside(true);
			messageDialog.setContentView(AppResources.LayoutIds.dialog_message);
			TextView textFieldX = (TextView) messageDialog.findViewById(AppResources.ViewIds.dialog_message_text);

			textFieldX.setText(dialogMessage);

			RelativeLayout okLayout = (RelativeLayout) messageDialog.findViewById(AppResources.ViewIds.dialog_ok_layout);
			okLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					messageDialog.dismiss();

				}
			});
			return messageDialog;

		} else if (59 == id) { // Displayed when a service call fails
			// Error dialog used by every service failure callback; it cannot be cancelled with
			// back or an outside touch and only closes through its button.
			loadingDialog = new Dialog(this);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setCancelable(false);
			loadingDialog.setContentView(AppResources.LayoutIds.dialog_error);
			Button cancel = (Button) loadingDialog.findViewById(AppResources.ViewIds.error_dialog_button);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadingDialog.dismiss();

				}
			});
			return loadingDialog;

		} else if (57 == id) {
			// The neighborhood dialog's layout, list and listeners are all installed by
			// setupNeighborhoodDialog, which onPrepareDialog runs again before each display.
			neighborhoodDialog = new Dialog(this);
			neighborhoodDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			neighborhoodDialog.setCanceledOnTouchOutside(true);
			neighborhoodDialog.setCancelable(true);

			setupNeighborhoodDialog(neighborhoodDialog);

			return neighborhoodDialog;
		}
		else if (58 == id) {
			// Street-picker dialog built from the streets field; choosing a street submits the
			// address with the current field values and selectedNeighborhood.
			NeighborhoodDialog nd = new NeighborhoodDialog(this);

			nd.setListener(new NeighborhoodDialog.StreetSelectionListener() {

				@Override
				public void onStreetSelected(Street street, int position) {
					String streetChosenLat = street.getLatitude();
					String streetChosenLong = street.getLongitude();
					if (streetChosenLat == null && streetChosenLong == null) {
						// No latitude or longitude available
						submitAddress();
					} else {
						submitAddress();
					}
				}
			});
			nd.setStreets(streets);
			nd.setCanceledOnTouchOutside(true);
			return nd;
		}
		return super.onCreateDialog(id);
	}

	private void setupNeighborhoodDialog(Dialog dialog) {

		// Focus goes to nothing

		streetField.clearFocus();
		detailsField.clearFocus();

		neighborhoodDialog = dialog;
		// Setting the content view again replaces the previous list and search views, so this
		// method can rebuild the dialog on every prepare without duplicated views.
		neighborhoodDialog.setContentView(AppResources.LayoutIds.dialog_neighborhood_list);
		final ListView listView = (ListView) neighborhoodDialog.findViewById(AppResources.ViewIds.neighborhood_list);

		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		TextView neighborhoodTitle = (TextView) neighborhoodDialog.findViewById(AppResources.ViewIds.neighborhood_dialog_title);

		neighborhoodTitle.setTypeface(regularFont);

		// Setup the search field
		setupSearchField(neighborhoodDialog);

		// The scroll position is captured on every dismissal, whether by cancel, outside touch or
		// selection, and applied by setSelectionFromTop on the next rebuild.
		neighborhoodDialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				scrollPosition = listView.getFirstVisiblePosition();
			}
		});

		neighborhoodTitle.setText(neighborhoodLabelText);

		ArrayList<Area> neighborhoods = session.getCoverageAreas();

		ArrayList<SelectableOption> options = new ArrayList<SelectableOption>();
		// Options are matched to the selected neighborhood by name, not by id; every area with
		// that name is marked, and selectedPosition becomes -2 to record that a preselected entry
		// exists.
		for (int i = 0; i < neighborhoods.size(); i++) {
			if (selectedNeighborhood != null) {
				if (selectedNeighborhood.getName().equals(session.getCoverageAreas().get(i).getName())) {

					options.add(new SelectableOption(true, neighborhoods.get(i).getName()));
					selectedPosition = -2;
				} else {
					options.add(new SelectableOption(false, neighborhoods.get(i).getName()));
				}
			} else {
				options.add(new SelectableOption(false, neighborhoods.get(i).getName()));
			}
		}

		// The activity is passed as the adapter's PositionCallback, so filtering results reach
		// onPositionChanged to show or hide the no-results hint.
		neighborhoodAdapter = new FilterableOptionAdapter(this, options, this);
		listView.setAdapter(neighborhoodAdapter);
		listView.setSelectionFromTop(scrollPosition, 0);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view2, int position, long id) {

				// Every option is deselected before the tapped one is marked, so at most one
				// checkmark shows after the adapter refreshes.
				FilterableOptionAdapter adapter = (FilterableOptionAdapter) parent.getAdapter();
				SelectableOption optionSelected = adapter.getOption(position);
				for (int i = 0; i < adapter.getCount(); i++) {
					adapter.getOption(i).setSelected(false);
				}
				optionSelected.setSelected(true);
				selectedPosition = position;

				adapter.notifyDataSetChanged();

				if (selectedPosition != -2) {
					neighborhoodText.setTextColor(getResources().getColor(AppResources.ColorRes.selected_text));
					// The Area is found again by matching the option's label against the session
					// areas; the first name match wins, and if none matches the previous
					// selectedNeighborhood stays and its name is shown.
					for (int i = 0; i < session.getCoverageAreas().size(); i++) {
						if (session.getCoverageAreas().get(i).getName().equals(optionSelected.getLabel())) {
							selectedNeighborhood = session.getCoverageAreas().get(i);
							break;
						}
					}
					// Changing the text fires the shared TextWatcher, so picking a neighborhood
					// can enable the submit button.
					neighborhoodText.setText(selectedNeighborhood.getName());
				}
				// After a pick, focus moves to the details field and the soft keyboard is toggled
				// so typing can continue there.
				detailsField.requestFocus();
				InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

				neighborhoodDialog.dismiss();
			}
		});
		Button cancel = (Button) neighborhoodDialog.findViewById(AppResources.ViewIds.neighborhood_cancel_button);
		cancel.setTypeface(regularFont);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel resets the selection marker to -1 without touching selectedNeighborhood
				// or the shown text.
				selectedPosition = -1;
				neighborhoodDialog.dismiss();
			}
		});
	}

	public void setupSearchField(Dialog dialog) {

		searchField = (AutoCompleteTextView) dialog.findViewById(AppResources.ViewIds.search_field);
		searchField.setTypeface(regularFont);
		
		// Same string lookup as in onCreate: the resource name is the prefix plus the country
		// code, lowercased for the search hint and the no-results message.
		neighborhoodName = getString(getResources().getIdentifier("new_location_neighborhood_"+session.getCity().getCountry().getCode(), "string", getPackageName()));
		
		searchField.setHint(getString(AppResources.StringIds.search_hint_prefix) + " " + neighborhoodName.toLowerCase());

		searchIcon = (ImageView) dialog.findViewById(AppResources.ViewIds.search_icon);
		clearButton = (ImageView) dialog.findViewById(AppResources.ViewIds.clear_button);
		// The clear button starts hidden and swaps with the search icon once the query has at
		// least one character.
		clearButton.setVisibility(View.GONE);
		hintLayout = (RelativeLayout) dialog.findViewById(AppResources.ViewIds.no_results_layout);
		hintText = (TextView) dialog.findViewById(AppResources.ViewIds.no_results_text);
		hintText.setTypeface(boldFont);

		hintText.setText(getString(AppResources.StringIds.no_results_prefix) + " " + neighborhoodName.toLowerCase() + "\"" + searchText + "\".");

		searchIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				searchField.setText("");
			}
		});

		searchField.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Search action is consumed without further work; filtering already happens on
				// every text change.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					return true;
				}
				return false;
			}
		});

		searchField.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// One character or more shows the clear button; an empty query shows the
					// search icon again.
					if (s.length() >= 1) {
						clearButton.setVisibility(View.VISIBLE);
						searchIcon.setVisibility(View.GONE);
					} else {
						clearButton.setVisibility(View.GONE);
						searchIcon.setVisibility(View.VISIBLE);
					}

					// Fewer characters inserted than replaced means text was removed, so the
					// adapter's filtered items are reset before refiltering; typing "ab" and then
					// deleting "b" arrives with before 1 and count 0, so the filter for "a" runs
					// on the full list again.
					if (count < before) {
						neighborhoodAdapter.resetFilteredItems();
					}

					if (s != null) {
						filterNeighborhoods(s.toString());
					}
				} catch (Exception e) {
					System.out.println(e + "setwatcher");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	public void onPositionChanged(int position) {
		// A position of 0 from the adapter shows the no-results hint with the current query in
		// quotes; any other position hides it.
		if (position == 0) {
			hintLayout.setVisibility(View.VISIBLE);
			hintText.setText(getString(AppResources.StringIds.no_results_prefix) + " " + neighborhoodName.toLowerCase() + " \"" + searchText + "\".");
		} else {
			hintLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Filter neighborhoods based on a string
	 * 
	 * @param s
	 *            The string the input by the user to filter
	 */
	public void filterNeighborhoods(String s) {
		// The raw text is kept for the hint, but the filter receives it trimmed, so leading or
		// trailing spaces do not change the matches.
		this.searchText = s;
		neighborhoodAdapter.getFilter().filter(s.toString().trim());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// For each task that was started, its callback is cancelled and the task itself is
		// cancelled.
		if (addressTask != null) {
			addressTask.cancelCallback();
			addressTask.cancel(true);
		}

		if (createTask != null) {
			createTask.cancelCallback();
			createTask.cancel(true);
		}

		if (neighborhoodTask != null) {
			neighborhoodTask.cancelCallback();
			neighborhoodTask.cancel(true);
		}
	}

	private void loadNeighborhoods() {

		// Requests the areas of the session's city; the result callback stores the filtered list
		// in the session, and a failure shows error dialog 59.
		neighborhoodTask = new AreasTask(this, true);
		neighborhoodTask.setCallback(neighborhoodsCallback);
		neighborhoodTask.execute(session.getCity().getId(),false);
	}

	/**
	 * Submits the address to the server
	 */
	private void submitAddress() {
		// The second constructor argument tells the service whether this is an edit; the id sent
		// is 0 for a new address or the existing address's id.
		addressTask = new SaveAddressService(this, existingAddress != null, true);
		addressTask.setCallback(saveCallback);

		Long addressId = 0L;
		if (existingAddress != null) {
			addressId = existingAddress.getId();
		}

		// newAddress mirrors the values being sent so the save callback can add it to the session
		// or replace the old entry without another request.
		newAddress = new Address();
		newAddress.setId(addressId);
		newAddress.setStreet(streetField.getText().toString());
		newAddress.setArea(selectedNeighborhood);

		newAddress.setPhone(detailsField.getText().toString());

		// The details field goes into the phone slot here and in newAddress; selectedNeighborhood
		// must be non-null at this point, since its id is read directly.
		addressTask.execute(addressId, streetField.getText().toString(), "", "", null, null, detailsField.getText().toString(), selectedNeighborhood.getId(), "", "",
				null);

	}

	/**
	 * Callback called when all the neighborhoods are retrieved
	 */
	private ServiceCallback<GetAreasByCityIdResult> neighborhoodsCallback = new ServiceCallback<GetAreasByCityIdResult>() {

		@Override
		public void onResult(GetAreasByCityIdResult result) {
			// The stored areas are read by setupNeighborhoodDialog when the dialog is next
			// prepared.
			session.setCoverageAreas(result.filterAreas());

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

	private void goToCheckout() {
		// The new address is added to the session, made the delivery address and any chosen
		// delivery street is cleared before checkout starts with request code 6, which
		// onActivityResult handles on cancel.
		session.getAddresses().add(newAddress);
		session.setDeliveryAddress(newAddress);
		session.setDeliveryStreet(null);
		Intent intent = new Intent(this, CheckOutActivity.class);
		intent.putExtra("extra_session", session);
		intent.putExtra("extra_restaurant", restaurant);
		startActivityForResult(intent, 6);
	}

	@Override
	public void onBackPressed() {

		// Always reports RESULT_CANCELED but still returns the session, so the caller receives any
		// address changes made before leaving; the restaurant is included only when present.
		Intent intent = new Intent();
		intent.putExtra("extra_session", session);
		if (restaurant != null) {
			intent.putExtra("extra_restaurant", restaurant);
		}
		this.setResult(Activity.RESULT_CANCELED, intent);

		finish();
	}

	/**
	 * Callback called when the address is submitted to the server
	 */
	private ServiceCallback<SaveAddressResult> saveCallback = new ServiceCallback<SaveAddressResult>() {

		@Override
		public void onResult(SaveAddressResult result) {

			// A null result or status 0 counts as failure: only a log entry is sent and the screen
			// stays open, so the user can submit again.
			if (result == null || result.statusCode == 0) {
				createAddress("SaveAddress", session.getCity(), session.getFirstName());
			} else {
				// The id the server returns replaces the one sent (0 for a new address).
				if (result.getAddressId() != null) {
					newAddress.setId(result.getAddressId());
				}

				if (restaurant != null) {
					AppPreferences.setAddressStep(getApplicationContext(), "New");

					if (cameFromCart) {

						// Coverage is decided by comparing the trimmed area name with each trimmed
						// entry of the restaurant's area list; for example an area named "Centro "
						// matches a restaurant entry "Centro". A match goes to checkout, no match
						// goes to the address list with the not-covered message.
						boolean areaInCoverage = false;

						for (int i = 0; i < restaurant.getAreaList().length; i++) {
							if (newAddress.getArea().getName().trim().equals(restaurant.getAreaList()[i].trim())) {
								areaInCoverage = true;
								Log.v("AREA", newAddress.getArea().getName());
							}
						}

						if (areaInCoverage) {
							goToCheckout();
						} else {
							openMyAddresses(getString(AppResources.StringIds.area_not_covered_message));
						}
					} else {

						Intent intent = new Intent();

						// A new address is appended and made the delivery address; an edited one
						// replaces its old entry and is also returned under extra_address.
						if (existingAddress == null) {
							session.getAddresses().add(newAddress);
							session.setDeliveryAddress(newAddress);
						} else {
							session.replaceAddress(newAddress);
							intent.putExtra("extra_address", newAddress);
						}
						intent.putExtra("extra_session", session);
						setResult(Activity.RESULT_OK, intent);
						finish();

					}
				} else {

					// Without a restaurant the same return happens, except that a new address is
					// not made the delivery address.
					Intent intent = new Intent();

					if (existingAddress == null) {
						session.getAddresses().add(newAddress);
					} else {
						session.replaceAddress(newAddress);
						intent.putExtra("extra_address", newAddress);
					}

					intent.putExtra("extra_session", session);
					setResult(Activity.RESULT_OK, intent);
					finish();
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
	 * Goes to my addresses activity
	 */
	private void openMyAddresses(String messageString) {
		// The address is added to the session before opening the list, so it appears there; the
		// message is passed only when non-empty, and the screen opens with request code 7.
		session.getAddresses().add(newAddress);
		Intent myAddressesIntent = new Intent(this, MyAddressesActivity.class);
		myAddressesIntent.putExtra("extra_session", session);
		myAddressesIntent.putExtra("extra_restaurant", restaurant);
		if (!messageString.equals("")) {
			myAddressesIntent.putExtra("validation_message", messageString);
		}
		startActivityForResult(myAddressesIntent, 7);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// When checkout (6) or the address list (7) is cancelled, their session replaces this one
		// and this screen closes too, passing it back up; data must be non-null in these cases.
		if (resultCode == Activity.RESULT_CANCELED && 6 == requestCode) {
			session = (Order2) data.getSerializableExtra("extra_session");
			restaurant = (Restaurant) data.getSerializableExtra("extra_restaurant");
			onBackPressed();
		} else if (resultCode == Activity.RESULT_CANCELED && 7 == requestCode) {
			session = (Order2) data.getSerializableExtra("extra_session");
			onBackPressed();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The message dialog is removed before saving so it is not restored with stale text after
		// re-creation.
		removeDialog(60);

		outState.putSerializable("extra_session", session);
		outState.putSerializable("extra_restaurant", restaurant);

		outState.putSerializable("selected_adrea", selectedNeighborhood);
		// The save time becomes both the stored timestamp and the current one, so after
		// re-creation the timeout counts from the moment state was saved.
		Calendar c = Calendar.getInstance();
		outState.putSerializable("calendarLeave", c);

		sessionTimestamp = c;

		super.onSaveInstanceState(outState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged(Editable arg0) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence,
	 * int, int, int)
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int,
	 * int, int)
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Shared by the street, neighborhood and details views, so any edit to any of them
		// refreshes the submit state.
		updateSubmitButton();
	}

	/**
	 * Set the button to accept state depending on fields, its background
	 * resource, and its text color
	 **/

	private void updateSubmitButton() {
		// Submittable only when street and details are non-empty and the neighborhood view no
		// longer shows the hint; the button's background, text color and canSubmit follow that
		// result.
		if (!streetField.getText().toString().equals("") && !detailsField.getText().toString().equals("")
				&& !neighborhoodText.getText().toString().equals(getString(AppResources.StringIds.select_neighborhood_hint))) {
			submitButton.setBackgroundResource(AppResources.CountryIds.button_enabled_background);
			submitButton.setTextColor(getResources().getColor(AppResources.ColorRes.button_enabled_text));
			canSubmit = true;
		} else {
			submitButton.setBackgroundResource(AppResources.CountryIds.button_disabled_background);
			submitButton.setTextColor(getResources().getColor(AppResources.ColorRes.button_disabled_text));
			canSubmit = false;
		}
	}

	/**
	 * Show neighborhoods dialog
	 * 
	 * @param v
	 *            The parent of the neighborhood
	 */

	public void onEditNeighborhood(View v) {
		// Shows the neighborhood dialog; the dialog is created on first use and rebuilt by
		// onPrepareDialog each time.
		showDialog(57);

	}

	/**
	 * Sends a log entry to the log service
	 */
	public void createAddress(String result, City store, String ref) {
		// Sends a log entry with a tag, the city and a reference string; saveCallback uses it with
		// "SaveAddress" and the session's first name when a save fails.
		createTask = new LogService(this);
		createTask.setCallback(createCallback);
		createTask.execute(result, store, ref);

	}

	/**
	 * Callback for the log service
	 */
	private ServiceCallback<LogResult> createCallback = new ServiceCallback<LogResult>() {

		@Override
		public void onResult(LogResult result) {

		}

		// Only a failure of the log request is shown to the user, as error dialog 59; a successful
		// log result is ignored.
		@Override
		public void onFailure() {
			try {
				showDialog(59);
			} catch (Exception e) {
				System.out.println(e);
			}

		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		
		try {
			// Analytics run only outside debug mode: the screen name comes from the class's simple
			// name and the stored referrer is passed as the campaign URL. Any exception is printed
			// so tracking problems never stop the activity from starting.
			if (!AppPreferences.isDebug(getApplicationContext())) {
				tracker = ((RenreTix) getApplication()).getTracker();
				tracker.setScreenName(ScreenNames.toScreenName(getClass().getSimpleName()));
				screenName = AppPreferences.getReferrer(this);
				tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(screenName).build());
			}
		} catch (Exception everything) {
			everything.printStackTrace();
		}
	}

}
