/*
 * Runs the checkout screen of an order. It shows the restaurant, the total, the delivery address
 * or pickup contact phone, the payment method, an optional mobile number, an identity document and
 * a comment, and lets the user edit each one through numbered managed dialogs. The session
 * (Order2) and the restaurant arrive as intent extras, the dialogs edit them in place, and they
 * are handed back to the caller in onBackPressed or passed on to the success screen. Sending runs
 * validateAndSend, then isOrderValid, then submitOrder, which builds an OrderRequest for
 * RegisterOrderService. registerOrderCallback turns server messages into dialogs or, on success,
 * records analytics and opens CheckOutSuccessfulActivity.
 */
package com.renretix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renretix.adapters.OptionItem;
import com.renretix.adapters.OptionsAdapter;
import com.renretix.adapters.PaymentMethodAdapter2;
import com.renretix.adapters.PaymentMethodItem;
import com.renretix.analytics.EventLogger;
import com.renretix.customtypeface.CustomTypefaceSpan;
import com.renretix.customtypeface.CustomTypefaceText;
import com.renretix.model.Address;
import com.renretix.model.City;
import com.renretix.model.Country;
import com.renretix.model.MenuProduct;
import com.renretix.model.MenuProductOption;
import com.renretix.model.MenuProductOptionDetail;
import com.renretix.model.Order2;
import com.renretix.model.PaymentMethod;
import com.renretix.model.Restaurant;
import com.renretix.model.Shipping;
import com.renretix.model.request.ContactInfo;
import com.renretix.model.request.OptionGroup;
import com.renretix.model.request.OrderDetailRequest;
import com.renretix.model.request.OrderRequest;
import com.renretix.model.request.ProductOption;
import com.renretix.model.request.TrackingData;
import com.renretix.services.ServiceCallback;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.restaurants.RestaurantResult;
import com.renretix.services.restaurants.RestaurantService;
import com.renretix.services.user.RegisterOrderResult;
import com.renretix.services.user.RegisterOrderService;
import com.renretix.utils.AnalyticsTracker;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.CodeValidator;
import com.renretix.utils.DoubleHolder;
import com.renretix.utils.Pair;
import com.renretix.utils.ScreenNames;
import com.renretix.utils.TextFieldUtils;
import com.renretix.utils.TwitterConfig;
import com.tracking.lifecycle.ActivityTracker;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Each dialog is identified by the integer passed to showDialog: 43 invalid mobile, 49 contact
 * phone, 50 payment method, 51 comment, 52 mobile number, 53 identity document, 54 restaurant
 * closed, 59 generic message, 60 error text, 79 no preorder, 80 invalid delivery date and 81
 * schedule options.
 */
public class CheckOutActivity extends ActionBarActivity {
	
	/**
	 * Restaurant being ordered from. Its payment methods, shipping amount and minimum amount are
	 * rewritten here, and the updated object goes back to the caller in onBackPressed.
	 */
	private Restaurant restaurant;
	
	/**
	 * The order in progress: cart, city and country, contact data, notes and chosen payment. The
	 * dialogs write straight into it, so every confirmed value travels in the extras of each
	 * outgoing intent and in the saved instance state.
	 */
	private Order2 session;
	
	/**
	 * Service handles are kept as fields so onDestroy can dismiss their progress and cancel any
	 * that are still pending.
	 */
	RestaurantService paymentMethodsTask;
	RegisterOrderService registerOrderTask;
	private LogService statusTask;
	
	private ActionBar actionBar;
	
	/**
	 * Managed dialog instances, kept so that click listeners created in onCreateDialog can dismiss
	 * them and onPrepareDialog can update them. Each one is set when its id is first shown.
	 */
	Dialog loadingDialog;
	Dialog referenceDialog;
	Dialog paymentDialog;
	Dialog commentDialog;
	Dialog smsDialog;
	Dialog scheduleDialog;
	Dialog mobileDialog;
	Dialog errorDialog;
	Dialog identityDialog;
	Dialog closedDialog;
	Dialog noPreorderDialog;
	Dialog invalidDeliveryDialog;

	/**
	 * Adapter of the payment list. setupPaymentDialog rebuilds it each time the payment dialog is
	 * prepared.
	 */
	PaymentMethodAdapter2 paymentAdapter;
	
	/**
	 * Fonts are loaded from assets once in onCreate. The two spans style the title and value
	 * halves of the two-part button labels that CustomTypefaceText builds.
	 */
	Typeface mediumFont, regularFont, lightFont;
	TypefaceSpan regularSpan, lightSpan;
		
	DisplayMetrics displayMetrics;
	
	/**
	 * discountButton is bound to the send button view. applyDiscountState switches it between
	 * sending the order and going back when the minimum amount is not reached.
	 */
	Button addressButton, referenceButton, paymentButton, smsButton, identityButton, discountButton;
	Button commentButton, confirmCodeButton;
	TextView restaurantName, totalText;
	private RelativeLayout discountContainer;
	private TextView discountText;
	
	/**
	 * Stays null until a method is chosen or preselected. A null value makes isOrderValid fail and
	 * makes validateAndSend open the payment dialog.
	 */
	PaymentMethod selectedPayment = null;
	EditText cashAmountInput;
	/**
	 * Last cash amount parsed from the payment dialog; for example, "150,5" is stored as 150.5
	 * after the comma becomes a dot.
	 */
	double cashAmount = 0;
	
	/**
	 * True when the shipping cost of the selected address differs from the restaurant's current
	 * amount. It shows the shipping notice and is stored in preferences on back so the next visit
	 * also refreshes.
	 */
	private boolean needsShippingRefresh = false;
	
	/**
	 * Text shown by dialog 60. It is assigned right before each showDialog(60), because
	 * onPrepareDialog copies it into the reused dialog.
	 */
	String errorMessage = "";
	
	public com.mobileapptracker.MobileAppTracker mobileTracker = null;
	
	Tracker gaTracker;
	String trackerUserId = "";
	
	/**
	 * "0.##" prints at most two decimals and drops trailing zeros (12.0 gives "12" and 12.5 gives
	 * "12.5"). "#" prints no decimals, so 20.0 gives "20".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.##");
	private DecimalFormat integerFormat = new DecimalFormat("#"); 
	
	/**
	 * Character limit for the contact phone and comment shown on their buttons; longer text is cut
	 * and ends in "...". It is chosen from screen density in onCreate.
	 */
	int maxNameLength = 0;
	
	/**
	 * returnedFromAddresses is set after the address screen returns and is passed back to the
	 * caller. showPoll is set only for a first order in a poll country. useSecondaryName selects
	 * the Portuguese payment method names.
	 */
	boolean returnedFromAddresses = false;
	boolean showPoll = false;
	boolean useSecondaryName = false;
	
	/**
	 * 18 on screens of at least 700 by 1024 pixels, otherwise 16.
	 */
	int textSizeSp;
	
	TextView identityError = null;
	
	/**
	 * Pairs of (currency prefix, country short name) read from preferences. currencyPrefix holds
	 * the prefix that matches the session's country and is stripped before totals are parsed.
	 */
	ArrayList<Pair<String,String>> countryPrefixes = new ArrayList<Pair<String,String>>();
	String currencyPrefix = "";
	
	/**
	 * Moment from which inactivity is measured. checkSessionTimeout compares it with the current
	 * time and resets it, and onSaveInstanceState also sets it.
	 */
	Calendar leaveTime;
	
	/**
	 * cashChangeEnabled comes from the restaurant and makes a cash amount mandatory in
	 * isOrderValid. hasDeliveryNote and smsValidated are only reported in purchase analytics.
	 */
	boolean cashChangeEnabled = false;
	boolean hasDeliveryNote = false;
	boolean smsValidated = false;
	
	String paymentMethodName = "";
	/**
	 * Counts failed send attempts and rejected server replies; the count is reported with the
	 * purchase.
	 */
	int failedAttempts = 0;
	
	/**
	 * Set when the user picks the other-time option in dialog 81, and returned to the caller in
	 * onBackPressed.
	 */
	private boolean anotherScheduleRequested = false;
	
	/**
	 * Icon and colour pairs that the mobile and identity dialogs switch between to mark a field as
	 * valid or invalid.
	 */
	Drawable defaultIcon, errorIcon;
	int defaultColor, errorColor;
	
	/**
	 * Index into restaurant.getPaymentMethods() of the row chosen in the payment dialog; -1 means
	 * no row has been chosen yet.
	 */
	int paymentPosition = -1;
	
	/**
	 * Hint shown under the mobile input. For mx, ve, pe, pa, ec and py no example resource is
	 * looked up, so it remains null.
	 */
	String phoneExample;
	String identityTitle = "", identityHint = "";
	
	/**
	 * Kept as a field because registerOrderCallback reads its totals to compute purchase revenue
	 * after the request returns.
	 */
	OrderRequest orderRequest;

	/**
	 * Setup order matters: fonts and spans must exist before any button label is built, and
	 * session and restaurant must be restored before any label reads them. The session is restored
	 * from the saved state if there is one and otherwise from the intent. The method then fills
	 * each button from the session, wires the dialogs and, if the restaurant has no payment
	 * methods yet, starts fetching them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(AppResources.LayoutIds.activity_checkout);

		// Applies the stored language so the getString calls below return text in the user's
		// language.
		AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));
			
		// The tracker is set up only outside debug mode and only when the resource flag is on.
		// Otherwise mobileTracker stays null, and registerOrderCallback checks the same two
		// conditions before using it.
		if (!AppPreferences.isDebug(getApplicationContext()) && getResources().getBoolean(AppResources.BoolRes.mat_enabled)) {
			com.mobileapptracker.MobileAppTracker.init(this.getApplicationContext(), "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");
			mobileTracker = com.mobileapptracker.MobileAppTracker.getInstance();
		} 
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		

		mediumFont = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Medium.ttf");
		regularFont = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");
		lightFont = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf");
		
		regularSpan = new CustomTypefaceSpan("", regularFont);
		lightSpan = new CustomTypefaceSpan("", lightFont);
		
		displayMetrics = getResources().getDisplayMetrics();

		// Low, medium and high density screens get 40 characters; extra-high and every other
		// density get 42.
		switch (displayMetrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW :
				maxNameLength = 40;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				maxNameLength = 40;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				maxNameLength = 40;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				maxNameLength = 42;
				break;
			default:
				maxNameLength = 42;
		}

		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(displayMetrics);

		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;

		// Both bounds must hold: a 720x1280 screen gets 18 sp, while a 1024x600 screen fails the
		// height bound and gets 16 sp.
		if (width >= 700 && height >= 1024) {
			textSizeSp = 18;
		} else {
			textSizeSp = 16;
		}


		Intent i = getIntent();

		// After a recreation, the session, restaurant, payment choice, selected row, shipping flag
		// and leave time come from the bundle. The timeout check can then close the screen at once
		// if too much time has passed.
		if (savedInstanceState != null) {
			
			session = (Order2) savedInstanceState.getSerializable("extra_session");
			restaurant = (Restaurant) savedInstanceState.getSerializable("extra_restaurant");
			
			selectedPayment = (PaymentMethod) savedInstanceState.getSerializable("payment_method");
			// The saved payment is put back on the session so the session and selectedPayment
			// start out with the same method.
			session.setPaymentMethod(selectedPayment);
			
			paymentPosition = savedInstanceState.getInt("paymentMethodPosition");
			
			needsShippingRefresh = savedInstanceState.getBoolean("hasToRefreshShipping");
			leaveTime = (Calendar) savedInstanceState.getSerializable("calendarLeave");
			checkSessionTimeout();
			
		} else {
			// On a fresh start the objects come from the launching intent and inactivity is
			// measured from now.
			restaurant = (Restaurant) i.getSerializableExtra("extra_restaurant");
			session = (Order2) i.getSerializableExtra("extra_session");	
			
			leaveTime = Calendar.getInstance();
		}

		// The checkout start time is stored in milliseconds so other screens can read it from
		// preferences.
		long currentTime = Calendar.getInstance().getTime().getTime();
		AppPreferences.setMilisecondsCheckoutStarted(getApplicationContext(), currentTime);
		
		if (AppPreferences.isAmplitudeEnabled(getApplicationContext())) {
			AnalyticsTracker.getInstance().trackCheckoutStart(session, restaurant, this);
		}

		// The listed country codes take the empty branch. For any other country, a string resource
		// is looked up by a built name, so "co" reads checkout_invalid_phone_example_co.
		if (session.getCity().getCountry().getShortName().equals("mx") || session.getCity().getCountry().getShortName().equals("ve") ||
			session.getCity().getCountry().getShortName().equals("pe") || session.getCity().getCountry().getShortName().equals("pa")|| 
			session.getCity().getCountry().getShortName().equals("ec") || session.getCity().getCountry().getShortName().equals("py") )
		{
		} else {
			int resourceId = getResources().getIdentifier("checkout_invalid_phone_example_" + session.getCity().getCountry().getShortName(), "string", getPackageName());
			phoneExample = getString(resourceId);			
		}

		defaultIcon = getResources().getDrawable(AppResources.CountryIds.icon_field_ok);
		defaultColor = getResources().getColor(AppResources.ColorRes.text_default);
		
		errorIcon = getResources().getDrawable(AppResources.CountryIds.icon_field_error);
		errorColor = getResources().getColor(AppResources.ColorRes.text_error);
		
		cashChangeEnabled = restaurant.hasCashChange();
		
		// Portuguese payment names are used for Brazil or when the app language is Portuguese.
		if (session.getCity().getCountry().getShortName().equals("br") || AppPreferences.getLanguage(getApplicationContext()).equals("pt")) {
			useSecondaryName = true;
		}
		
		discountContainer = (RelativeLayout) this.findViewById(AppResources.ViewIds.discount_container);
		discountText = (TextView) findViewById(AppResources.ViewIds.discount_text);
		
		setupActionBar(getString(AppResources.StringIds.checkout_title));
		
		countryPrefixes = AppPreferences.getCurrencies(getApplicationContext());
		
		addressButton = (Button)findViewById(AppResources.ViewIds.address_button);
		referenceButton = (Button)findViewById(AppResources.ViewIds.reference_button);
		paymentButton = (Button)findViewById(AppResources.ViewIds.payment_button);
		smsButton = (Button)findViewById(AppResources.ViewIds.sms_button);
		identityButton = (Button)findViewById(AppResources.ViewIds.identity_button);
		commentButton = (Button)findViewById(AppResources.ViewIds.comment_button);
		discountButton = (Button)findViewById(AppResources.ViewIds.send_button);
		discountButton.setTypeface(mediumFont);
		restaurantName = (TextView)findViewById(AppResources.ViewIds.restaurant_name);
		restaurantName.setTypeface(mediumFont);
		totalText = (TextView)findViewById(AppResources.ViewIds.total_text);
		totalText.setTypeface(mediumFont);
		
		restaurantName.setText(restaurant.getName());
		
		String stringTotal = session.getTotal();
		
		// Looks up the currency prefix of the session's country. There is no break, so if several
		// pairs match, the last one wins.
		for (int i2 = 0; i2 < countryPrefixes.size(); i2++) {
    		if (countryPrefixes.get(i2).getSecond().equals(session.getCity().getCountry().getShortName())) {
    			currencyPrefix = countryPrefixes.get(i2).getFirst();
    		}
    	}
		
		// With prefix "$", a stored total "$12,5" becomes "12.5" and is shown as the currency
		// symbol followed by "12.5". Any other leftover character makes Double.valueOf throw.
		String moneyStringTotal = stringTotal.replace(currencyPrefix, "").replace(",", ".");
		
		totalText.setText(session.getCurrencySymbol() + (decimalFormat.format(Double.valueOf(moneyStringTotal))));
		
		// If the chosen address has its own shipping amount that differs from the restaurant's,
		// updateShippingInfo below recomputes the total and shows the notice.
		if (restaurant.getAddressShipping() != null && !restaurant.isPickup() && !restaurant.getShippingAmount().equals(restaurant.getAddressShipping().getAmount())) {
			needsShippingRefresh = true;
		}
		
		updateShippingInfo();

		// For pickup the address row is hidden and the contact phone row is shown, filled either
		// with the session's phone or with the required marker.
		if (restaurant.isPickup()) {
			addressButton.setVisibility(View.GONE);
			referenceButton.setVisibility(View.VISIBLE);
			
			if (!session.getContactPhone().equals("")) {
				
				SpannableString referenceString = CustomTypefaceText.buildPaymentText(this, getString(AppResources.StringIds.contact_phone), session.getContactPhone(), regularSpan, lightSpan, AppResources.StyleRes.text_value);
				referenceButton.setText(referenceString, TextView.BufferType.SPANNABLE);
				
			} else {
				
				SpannableString referenceString = CustomTypefaceText.buildPaymentText(this, getString(AppResources.StringIds.contact_phone), getString(AppResources.StringIds.required), regularSpan, lightSpan, AppResources.StyleRes.text_value_empty);
				referenceButton.setText(referenceString, TextView.BufferType.SPANNABLE);
				
			}
		} else {
			updateAddressButton();
			// Opens the address list with request code 2; onActivityResult handles that code to
			// pick up the chosen address and the new shipping values.
			addressButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent i = new Intent(CheckOutActivity.this, MyAddressesActivity.class);
				    i.putExtra("extra_session", session);
				    i.putExtra("extra_restaurant", restaurant);
				    i.putExtra("has_to_return_address", true);
				    startActivityForResult(i, 2);
					
				}
			});
		};
		
		// There are three cases. With exactly one method it is preselected. With a payment already
		// in the session, that payment is shown. Otherwise the button asks for a selection.
		boolean setDefaultPayment = false;
		boolean selectPayment = false;
		
		// With a single method, the session's earlier choice is kept if there is one. Otherwise
		// the amount is zeroed, so submitOrder charges the full total.
		if (restaurant.getPaymentMethods() != null && restaurant.getPaymentMethods().size() == 1) {
			
			selectedPayment = restaurant.getPaymentMethods().get(0);
			
			paymentPosition = 0;
			setDefaultPayment = true;
			
			if (session.getPaymentMethod() != null) {
				selectedPayment = session.getPaymentMethod();
			} else {
				selectedPayment.setAmount(Double.valueOf(0));
			}
		} else if (session.getPaymentMethod() != null) {
			
			selectedPayment = session.getPaymentMethod();
			if (useSecondaryName) {
				setPaymentText(session.getPaymentMethod().getPortugueseName());
			} else {
				setPaymentText(session.getPaymentMethod().getName());
			}
		} else {
			selectPayment = true;
		}
		
		paymentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(50);
			}
		});
		
		// In the single-method case the label shows the cash string, not the method's own name.
		if (setDefaultPayment) {
			SpannableString paymentString = CustomTypefaceText.buildPaymentText(this, getString(AppResources.StringIds.payment_method), getString(AppResources.StringIds.cash), regularSpan, lightSpan, AppResources.StyleRes.text_value);
			paymentButton.setText(paymentString, TextView.BufferType.SPANNABLE);
		} else if (selectPayment) {
			SpannableString paymentString = CustomTypefaceText.buildPaymentText(this, getString(AppResources.StringIds.payment_method), getString(AppResources.StringIds.required), regularSpan, lightSpan, AppResources.StyleRes.text_value_empty);
			paymentButton.setText(paymentString, TextView.BufferType.SPANNABLE);
		}
			
		// A mobile number is shown only if it was validated before. Otherwise it is cleared from
		// the session, so submitOrder sends no unvalidated number.
		if (session.isSmsEnabled()) {
			
			if (session.getMobile() != null && !session.getMobile().equals("") && session.isMobileValidated()) {
				SpannableString phoneString = CustomTypefaceText.buildPhoneText(this, getString(AppResources.StringIds.mobile_phone), session.getMobile(), regularSpan, lightSpan, AppResources.StyleRes.text_value);
				smsButton.setText(phoneString, TextView.BufferType.SPANNABLE);
			} else {
				session.setMobile("");
				SpannableString phoneString = CustomTypefaceText.buildPhoneText(this, getString(AppResources.StringIds.mobile_phone), getString(AppResources.StringIds.optional), regularSpan, lightSpan, AppResources.StyleRes.text_value_empty);
				smsButton.setText(phoneString, TextView.BufferType.SPANNABLE);
			}
			
			smsButton.setOnClickListener(new View.OnClickListener() {

		    	public void onClick(View v) {
					
					showDialog(52);
				}
			});
		
		} else {
			smsButton.setVisibility(View.GONE);
		}
		
		// The identity row appears when the country requires or accepts a document. Title and hint
		// strings are chosen for br, co and ve; other countries keep the empty defaults.
		if (session.getCity().getCountry().identityCardRequirement != Country.IdentityCardRequirement.NO) {
			
			String identity = session.getIdentityCard();
			
			if ( session.getCity().getCountry().getShortName().equals("br")) {
				identityTitle = getString(AppResources.StringIds.identity_title_br);
				identityHint = getString(AppResources.StringIds.identity_label_br);
			} else if (session.getCity().getCountry().getShortName().equals("co")) {
				identityTitle = getString(AppResources.StringIds.identity_title_co);
				identityHint = getString(AppResources.StringIds.identity_label_co);
			} else if (session.getCity().getCountry().getShortName().equals("ve")) {
				identityTitle = getString(AppResources.StringIds.identity_title_ve);
				identityHint = getString(AppResources.StringIds.identity_title_ve);
			}
			
			identityButton.setVisibility(View.VISIBLE);
				
			int secondStyle = 0;
			String title = "";
			String text = "";
			
			// A stored document is shown as its value: ve uses the title as the label and the
			// others use the hint. Without one, ve and co show the required marker and the rest
			// show the optional marker.
			if (identity != null && !session.getIdentityCard().equals("")) {
				
				secondStyle = AppResources.StyleRes.text_value;
				
				if ( session.getCity().getCountry().getShortName().equals("ve")) {
					title = identityTitle;
					text = session.getIdentityCard();
				} else {
					title = identityHint;
					text = session.getIdentityCard();
				}
				
			} else {
				
				secondStyle = AppResources.StyleRes.text_value_empty;
				
				if ( session.getCity().getCountry().getShortName().equals("ve") || session.getCity().getCountry().getShortName().equals("co")) {
					title = identityTitle;
					text = getString(AppResources.StringIds.required);
				} else {
					title = identityTitle;
					text = getString(AppResources.StringIds.optional);
				}
				
			}
			
			SpannableString identitySpanString;
			
			if (identity != null && !session.getIdentityCard().equals("")) {
				identitySpanString = CustomTypefaceText.buildStyledText(this, title, text , regularSpan, lightSpan, AppResources.StyleRes.text_title, secondStyle);
				identityButton.setText(identitySpanString, TextView.BufferType.SPANNABLE);
			} else {
				identitySpanString = CustomTypefaceText.buildStyledText(this, title, text , regularSpan, lightSpan, AppResources.StyleRes.text_title, secondStyle);
				identityButton.setText(identitySpanString, TextView.BufferType.SPANNABLE);
			}			
			
			identityButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					showDialog(53);
					
				}
			});
				
		}
		
		commentButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(51);
			}
		});
		
		// A saved comment replaces the default label of the comment button.
		if (!session.getNotes().equals("")) {
			
			SpannableString commentString = CustomTypefaceText.buildNoteText(this, getString(AppResources.StringIds.comment), session.getNotes(), regularSpan, lightSpan, AppResources.StyleRes.text_value);
			commentButton.setText(commentString, TextView.BufferType.SPANNABLE);
			
		}
		
		// The restaurant may arrive without payment methods. In that case they are fetched, and
		// paymentMethodsCallback fills them in and may preselect one.
		if (restaurant.getPaymentMethods() == null) {
			System.out.println("calling get payment methods");
			loadPaymentMethods();
		}
		
	}

	// Leaves the checkout when the screen was left for longer than the configured number of minutes.
	private void checkSessionTimeout() {
		// The TwitterConfig.resultsPerPage value is taken as minutes and converted to
		// milliseconds, so 10 becomes 600000. If the elapsed time reaches it, the screen leaves
		// through onBackPressed. Otherwise the clock restarts, so only the time between checks
		// counts.
		Calendar nowTime = Calendar.getInstance();
		long config = TimeUnit.MILLISECONDS.convert(TwitterConfig.resultsPerPage, TimeUnit.MINUTES);
		if ((nowTime.getTime().getTime() - leaveTime.getTime().getTime()) >= config) {
			onBackPressed();
		} else {
			leaveTime = Calendar.getInstance();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume();
		ActivityTracker.activityResumed();
		// Logs the screen view with the session, restaurant and stored coordinates each time the
		// screen returns to the foreground.
		EventLogger.logEvent("CheckOutActivity", session, restaurant, AppPreferences.getCoordinates(
				getApplicationContext()));

		// Runs on each resume so that returning after a long absence closes the checkout.
		checkSessionTimeout();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
		ActivityTracker.activityPaused();
	}

	
	/**
	 * Runs only for delivery with an address-specific shipping rule. It sets needsShippingRefresh
	 * when the amounts differ, or when they match but the preferences record that an earlier visit
	 * refreshed and went back. When the flag is set it shows the notice, recomputes the total,
	 * writes it to the session and the label, and stores the new amount on the restaurant.
	 */
	private void updateShippingInfo() {
		
		if (restaurant.getAddressShipping() != null && !restaurant.isPickup()) {
			
			if (restaurant.getAddressShipping()!= null) {
				// This inner null check repeats the outer condition, so it always passes here.
				if (!restaurant.getShippingAmount().equals(restaurant.getAddressShipping().getAmount())) {
					needsShippingRefresh = true;
				} else if (restaurant.getShippingAmount().equals(restaurant.getAddressShipping().getAmount()) && AppPreferences.getRefreshedShippingAndWentBack(this)) {
					needsShippingRefresh = true;
				}
			}
			
			if (needsShippingRefresh) {
				discountContainer.setVisibility(View.VISIBLE);
				
				// A percentage rule recomputes the total from the cart subtotal. A fixed rule
				// adjusts the displayed total by the difference between the old and the new
				// amount.
				if (restaurant.getAddressShipping().isPercentage()) {
					
					if (restaurant.getAddressShipping().getAmount() > 0) {
						discountText.setText(getString(AppResources.StringIds.shipping_changed_prefix) + " " + decimalFormat.format(restaurant.getAddressShipping().getAmount()) + "% " + getString(AppResources.StringIds.shipping_changed_suffix));
					} else {
						discountText.setText(getString(AppResources.StringIds.shipping_changed_free));
					}
					
					double newShipping = 0;
					if (restaurant.getAddressShipping().getAmount() > 0) {
						// Subtotal 100 with a 10 percent rule gives 100 * 0.10 + 100 = 110. A zero
						// rule is free shipping and leaves the total at the subtotal, 100.
						newShipping = session.getCart().getSubtotal() * (restaurant.getAddressShipping().getAmount()/100) + session.getCart().getSubtotal();
					} else {
						newShipping = session.getCart().getSubtotal();
					}
					
					// The total is kept as a string in the session; isOrderValid later strips the
					// prefix and parses it back.
					session.setTotal(String.valueOf(newShipping));
					restaurant.setShippingAmount(Double.valueOf(restaurant.getAddressShipping().getAmount()));
					totalText.setText(session.getCurrencySymbol() + decimalFormat.format(newShipping));
					
				} else {
					
					if (restaurant.getAddressShipping().getAmount() > 0) {
						discountText.setText(getString(AppResources.StringIds.shipping_changed_prefix) + " " 
											 + session.getCurrencySymbol() + integerFormat.format(restaurant.getAddressShipping().getAmount()) + " " + getString(AppResources.StringIds.shipping_changed_suffix));
					} else {
						discountText.setText(getString(AppResources.StringIds.shipping_changed_free));
					}
					
					// The old total is parsed from the label text after removing currencyPrefix
					// and turning commas into dots. This parse relies on the label holding only
					// that prefix and a number.
					double oldTotal = Double.parseDouble(totalText.getText().toString().replace(currencyPrefix, "").replace(",", "."));
					
					double newTotal = -1;
					// Old shipping 30, new 20 and a displayed total of 130 give 130 - (30 - 20) =
					// 120. Equal amounts after an earlier refresh keep 130. A rise from 20 to 30
					// gives 130 + 10 = 140.
					if (restaurant.getShippingAmount() > restaurant.getAddressShipping().getAmount()) {
						newTotal = oldTotal - (restaurant.getShippingAmount() - restaurant.getAddressShipping().getAmount());
						restaurant.setShippingAmount(Double.valueOf(restaurant.getAddressShipping().getAmount()));
					} else if (restaurant.getShippingAmount().equals(restaurant.getAddressShipping().getAmount()) && AppPreferences.getRefreshedShippingAndWentBack(this)) {
						newTotal = oldTotal;
						restaurant.setShippingAmount(Double.valueOf(restaurant.getAddressShipping().getAmount()));
					}else {
						newTotal = oldTotal + (restaurant.getAddressShipping().getAmount() - restaurant.getShippingAmount());
						restaurant.setShippingAmount(Double.valueOf(restaurant.getAddressShipping().getAmount()));
					}
					
					session.setTotal(String.valueOf(newTotal));
					totalText.setText(session.getCurrencySymbol() + decimalFormat.format(newTotal));
					
				}
				
			} else {
				// No refresh needed, or pickup or no address rule: the notice is hidden.
				discountContainer.setVisibility(View.GONE);
			}
			
		} else {
			discountContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		
		// Each pending service has its progress dismissed and is cancelled, so no work from it
		// keeps running after the activity is gone.
		super.onDestroy();
		
		if (paymentMethodsTask != null) {
			paymentMethodsTask.dismissProgress();
			paymentMethodsTask.cancel(true);	
		}
		
		if (registerOrderTask != null) {
			registerOrderTask.dismissProgress();
			registerOrderTask.cancel(true);
		}
		
		if (statusTask != null) {
			statusTask.dismissProgress();
			statusTask.cancel(true);
		}
		
	}
	
	/**
	 * A status code of 0 is only logged through startStatusTask. Any other reply supplies the
	 * sorted payment methods, phone, commission and, when present, link, which are copied onto the
	 * restaurant.
	 */
	private ServiceCallback<RestaurantResult> paymentMethodsCallback = new ServiceCallback<RestaurantResult>() {
		
		public void onResult(RestaurantResult result) {
			
			if (result != null && result.statusCode == 0) {
				startStatusTask("GetPaymentMethods", session.getCity(), session.getFirstName());
				
			} else {				
				
				Collections.sort(result.getRestaurant().getPaymentMethods());
				
				restaurant.setPaymentMethods(result.getRestaurant().getPaymentMethods());
				restaurant.setPhone(result.getRestaurant().getPhone());
				restaurant.setCommission(result.getRestaurant().getCommission());
				
				if (result.getRestaurant().getLink() != null) {
					restaurant.setLink(result.getRestaurant().getLink());
				}
				
				// A single method is preselected with a zero amount, the same rule onCreate
				// applies, and the payment button shows the cash string.
				if (restaurant.getPaymentMethods() != null && restaurant.getPaymentMethods().size() == 1) {
					
					selectedPayment = restaurant.getPaymentMethods().get(0);
					
					paymentPosition = 0;
					
					selectedPayment.setAmount(Double.valueOf(0));
					
					SpannableString paymentTypeString = CustomTypefaceText.buildPaymentText(getApplicationContext(), getString(AppResources.StringIds.payment_method), 
							  getString(AppResources.StringIds.cash), regularSpan, lightSpan, AppResources.StyleRes.text_value);
				    paymentButton.setText(paymentTypeString, TextView.BufferType.SPANNABLE);
					
				}
				
			}
		}
		
		// Shows the generic message dialog. Any exception raised while showing it is printed
		// instead of propagated.
		public void onFailure() {
			try {
				showDialog(59);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	};

	
	/**
	 * Fetches the restaurant's details by id. The second constructor argument is passed as true,
	 * and onDestroy dismisses the task's progress.
	 */
	private void loadPaymentMethods() {
		paymentMethodsTask = new RestaurantService(this, true);
		paymentMethodsTask.setCallback(paymentMethodsCallback);
		paymentMethodsTask.execute(restaurant.getId());
	}

	

	/**
	 * Replaces the action bar title with a custom view that uses the medium font and hides the
	 * save text that the shared layout also contains.
	 */
	private void setupActionBar(String m) {

		actionBar.setIcon(AppResources.CountryIds.actionbar_logo);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		
		
		// Clears any previous custom view before the new one is inflated and set.
		actionBar.setCustomView((View) null);
	     LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	     
	     View v = inflater.inflate(AppResources.LayoutIds.actionbar_custom, null);

	     TextView saveText = (TextView) v.findViewById(AppResources.ViewIds.actionbar_save);
	     saveText.setVisibility(View.GONE);
	   
	     
	     TextView titleText = (TextView) v.findViewById(AppResources.ViewIds.actionbar_title);
	     titleText.setVisibility(View.VISIBLE);
	     titleText.setText(m);
	     titleText.setTypeface(mediumFont);
	     
	     actionBar.setCustomView(v);
		
	}
	

	/**
	 * The home (up) button behaves like the back key, so it also returns the edited session; other
	 * items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean tag;
		
		switch (item.getItemId()) {
		
			case android.R.id.home: {
				this.onBackPressed();
				tag = true;
			} break;
		
			default: {
				tag = super.onOptionsItemSelected(item);
			} break;
		
		}
		
		return tag;
		
	}
	
	/**
	 * Stores whether a shipping refresh was pending so that the next checkout visit refreshes
	 * again. It then returns RESULT_CANCELED together with the edited session, restaurant and
	 * flags, so the caller gets the changes even though no order was sent.
	 */
	public void onBackPressed() {
		
		if (needsShippingRefresh) {
			AppPreferences.setRefreshedShippingAndWentBack(this, true);
		} else {
			AppPreferences.setRefreshedShippingAndWentBack(this, false);
		}
	
		Intent returnIntent = new Intent();
	    
		returnIntent.putExtra("extra_session", session);
		returnIntent.putExtra("extra_restaurant", restaurant);
		returnIntent.putExtra("hasEnteredToMyAddress", returnedFromAddresses);
		returnIntent.putExtra("another_schedule_requested", anotherScheduleRequested);
		
	    setResult(RESULT_CANCELED, returnIntent);
	  	    
		finish();		
		
	}	
	
	/**
	 * Public with a single View parameter, the signature Android uses for onClick handlers named
	 * in layouts. It opens the contact phone dialog.
	 */
	public void onContactPhoneClick(View v) {
		
		showDialog(49);
		
	}
	
	/**
	 * The platform calls onCreateDialog once per id and this method before every show. This is why
	 * the payment content and the error text are refreshed here, and why the input dialogs raise
	 * the keyboard here.
	 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (43 == id) {
			
			mobileDialog = dialog;
			
			
		} else if (50 == id) {
			
			paymentDialog = dialog;
			
			// Rebuilding the payment dialog on each show makes its list reflect the current
			// methods and the current selection.
			setupPaymentDialog(dialog); 
					
			
		} else if (51 == id || 52 == id || 53 == id || 49 == id) {
			
			final InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// SHOW_FORCED makes the keyboard appear for the comment, mobile, identity and contact
			// phone dialogs, which all open on a text field.
			keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			
			
		} else if (60 == id) {
			
			// The error dialog is reused between shows, so its text must be refreshed from
			// errorMessage each time.
			this.errorDialog = dialog;
			TextView errorInfo = (TextView) errorDialog.findViewById(AppResources.ViewIds.error_text);
			errorInfo.setText(errorMessage);
		}
		
	}
	
	/**
	 * Builds each dialog the first time its id is shown. Its listeners read and write the session
	 * fields and refresh the matching checkout button. Ids without a branch fall through to the
	 * default implementation.
	 */
	protected Dialog onCreateDialog(int id) {
		
		// Dialog 43 appears when the server rejects the mobile number. The user can send without a
		// mobile or go back to edit it.
		if (43 == id) {
		
			mobileDialog = new Dialog(this);
			mobileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mobileDialog.setContentView(AppResources.LayoutIds.dialog_two_buttons);
			
			TextView textTitle = (TextView) mobileDialog.findViewById(AppResources.ViewIds.confirm_title);
			textTitle.setText(getString(AppResources.StringIds.invalid_mobile_title));
			
			TextView descText = (TextView) mobileDialog.findViewById(AppResources.ViewIds.confirm_description);
			descText.setText(getString(AppResources.StringIds.invalid_mobile_description));
			
			Button sendButton = (Button) mobileDialog.findViewById(AppResources.ViewIds.confirm_positive_button);
			sendButton.setText(getString(AppResources.StringIds.send_without_mobile));
			sendButton.setOnClickListener(new OnClickListener() {
		    	
		    	public void onClick(View v) {
		    		
		    		// Sending without a mobile clears the number and its validated flag and resets
		    		// the button before the order is submitted again.
		    		session.setMobile("");
		    		session.setMobileValidated(false);
		    		
		    		SpannableString phoneString = CustomTypefaceText.buildPhoneText(CheckOutActivity.this, getString(AppResources.StringIds.mobile_phone), getString(AppResources.StringIds.optional), regularSpan, lightSpan, AppResources.StyleRes.text_value_empty);
	   				smsButton.setText(phoneString, TextView.BufferType.SPANNABLE);
	   				
		    		submitOrder();
		    		mobileDialog.dismiss();
		    		
		    	}
		    });
	
		    Button editButton = (Button) mobileDialog.findViewById(AppResources.ViewIds.confirm_negative_button);
		    editButton.setText(getString(AppResources.StringIds.edit_mobile));
		    editButton.setOnClickListener(new OnClickListener() {
		    	
		    	public void onClick(View v) {
		    		
		    		mobileDialog.dismiss();
		    		// Editing closes this dialog and reopens the mobile input dialog, 52.
		    		showDialog(52);
		    		
		    	}
		    });
			
			return mobileDialog;
			
		} 
		else if (60 == id) {
			
			// Generic error dialog. A tap anywhere on its layout or outside it closes it, and its
			// text comes from errorMessage.
			errorDialog = new Dialog(this);
			errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			errorDialog.setCanceledOnTouchOutside(true);
			errorDialog.setContentView(AppResources.LayoutIds.dialog_error);
			
			TextView errorInfo = (TextView) errorDialog.findViewById(AppResources.ViewIds.error_text);
			errorInfo.setText(errorMessage);
			
			RelativeLayout baseLayout = (RelativeLayout) errorDialog.findViewById(AppResources.ViewIds.error_layout);
			baseLayout.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
					errorDialog.dismiss();
					
				}
			});
			
			return errorDialog;
			
		} else if (59 == id) {
			
			// Message dialog that cannot be cancelled and is closed only by its button. Service
			// failures show it.
			loadingDialog = new Dialog(this);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setCancelable(false);
			loadingDialog.setContentView(AppResources.LayoutIds.dialog_message);
			Button statusButton = (Button) loadingDialog.findViewById(AppResources.ViewIds.message_button);
			statusButton.setOnClickListener(new OnClickListener() {

	    		
	    		public void onClick(View v) {
	    			
	    			loadingDialog.dismiss();
	    			
	    		}
	    	});

			return loadingDialog;
		}
		else if (49 == id)
		{	
			// Contact phone dialog for pickup orders. It is prefilled with the stored phone, and
			// accepting stores the full text even when the button label is shortened.
			referenceDialog = new Dialog(this);
			referenceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			referenceDialog.setContentView(AppResources.LayoutIds.dialog_contact_phone);

			TextView headerText = (TextView) referenceDialog.findViewById(AppResources.ViewIds.contact_phone_title);
			headerText.setTypeface(regularFont);


			TextView descText = (TextView) referenceDialog.findViewById(AppResources.ViewIds.contact_phone_description);
			descText.setTypeface(lightFont);

			final EditText referenceInput = (EditText) referenceDialog.findViewById(AppResources.ViewIds.contact_phone_input);
			referenceInput.setTypeface(regularFont);

			if (!session.getContactPhone().equals("")) {
				referenceInput.setText(session.getContactPhone());
			}

			TextView referenceName = (TextView) referenceDialog.findViewById(AppResources.ViewIds.contact_phone_title);
			referenceName.setText(getString(AppResources.StringIds.contact_phone));
			
			final InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (keyboard != null) keyboard.showSoftInput(referenceInput, 0);
			referenceInput.requestFocus();
			
			final Button negativeButton = (Button) referenceDialog.findViewById(AppResources.ViewIds.contact_phone_cancel);
			negativeButton.setTypeface(regularFont);
			negativeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					keyboard.hideSoftInputFromWindow(referenceInput.getWindowToken(), 0);
					referenceDialog.dismiss();
				}

			});

			final Button positiveButton = (Button) referenceDialog.findViewById(AppResources.ViewIds.contact_phone_accept);
			positiveButton.setTypeface(mediumFont);
			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					keyboard.hideSoftInputFromWindow(referenceInput.getWindowToken(), 0);
					// A non-empty entry is shown on the button; for example, 50 characters with a
					// limit of 40 show the first 40 followed by "...". The session still keeps all
					// 50 characters.
					if (!referenceInput.getText().toString().equals("")) {

						String finalReference = "";

						if (referenceInput.getText().toString().length() > maxNameLength) {
							finalReference = referenceInput.getText().toString().substring(0, maxNameLength) + "...";
						} else {
							finalReference = referenceInput.getText().toString();
						}

						SpannableString referenceString = CustomTypefaceText.buildNoteText(CheckOutActivity.this, getString(AppResources.StringIds.contact_phone), finalReference, regularSpan, lightSpan, AppResources.StyleRes.text_value);
						referenceButton.setText(referenceString, TextView.BufferType.SPANNABLE);

						referenceButton.setText(referenceString, TextView.BufferType.SPANNABLE);
						session.setContactPhone(referenceInput.getText().toString());

					} else {

						// An empty entry shows the required marker, stores an empty phone, and
						// adds 5 dp of line spacing to the button.
						SpannableString referenceString = CustomTypefaceText.buildNoteText(CheckOutActivity.this, getString(AppResources.StringIds.contact_phone), getString(AppResources.StringIds.required), regularSpan, lightSpan, AppResources.StyleRes.text_value_empty);
						session.setContactPhone(referenceInput.getText().toString());

						int spacing = (int) (5 * displayMetrics.density);
						referenceButton.setLineSpacing(spacing, 1f);

						referenceButton.setText(referenceString, TextView.BufferType.SPANNABLE);
					}

					referenceDialog.dismiss();
				}

			});

			return referenceDialog;

		} else if (51 == id) {
			
			// Comment dialog. It is prefilled with the current notes, and accepting stores the
			// full text while the button shows it shortened with the same maxNameLength rule.
			commentDialog = new Dialog(this);
			commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			commentDialog.setContentView(AppResources.LayoutIds.dialog_comment);
			
			TextView headerText = (TextView) commentDialog.findViewById(AppResources.ViewIds.comment_title);
			headerText.setTypeface(regularFont);
			
			TextView descText = (TextView) commentDialog.findViewById(AppResources.ViewIds.comment_description);
			descText.setTypeface(lightFont);
			
			final EditText commentInput = (EditText) commentDialog.findViewById(AppResources.ViewIds.comment_input);
			commentInput.setTypeface(regularFont);
			commentInput.setHint(getString(AppResources.StringIds.comment_hint));
			
			if (!session.getNotes().equals("")) {
				commentInput.setText(session.getNotes());
			}

			TextView referenceName = (TextView) commentDialog.findViewById(AppResources.ViewIds.comment_title);
			referenceName.setText(getString(AppResources.StringIds.comment_hint));
			
			final InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(keyboard != null) keyboard.showSoftInput(commentInput, 0);
			commentInput.requestFocus();
			
			final Button negativeButton = (Button) commentDialog.findViewById(AppResources.ViewIds.comment_cancel);
			negativeButton.setTypeface(regularFont);
	     	negativeButton.setOnClickListener(new View.OnClickListener() {
	    		
	    		
	    		public void onClick(View v) {
	    			keyboard.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
	    			commentDialog.dismiss();
	    		}
	    		
	    	});
	     	
	     	final Button positiveButton = (Button) commentDialog.findViewById(AppResources.ViewIds.comment_accept);
	     	positiveButton.setTypeface(mediumFont);
		    positiveButton.setOnClickListener(new View.OnClickListener() {
		    	
		    	public void onClick(View v) {
		    		
		    		keyboard.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
		    		
		    		// Padding and margins are converted from dp to pixels with the screen density:
		    		// 10 dp at density 2.0 is 20 px.
		    		int sidePad = (int) (10 * displayMetrics.density);
		    		int topBottomPad = (int) (10 * displayMetrics.density);
		  	    	int marginInPx = (int) (8 * displayMetrics.density);
		  	    	
		  	    	LayoutParams refLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);  	    	
		  	    	
		  	    	if (!commentInput.getText().toString().equals("")) {
		  	    		
		  	    		String finalComment = "";
		  	    		
		  	    		if (commentInput.getText().toString().length() > maxNameLength) {
		  	    			finalComment = commentInput.getText().toString().substring(0, maxNameLength) + "...";
		  	    		}
		  	    		else {
		  	    			finalComment = commentInput.getText().toString();
		  	    		}
		  	    		
		  	    		SpannableString referenceString = CustomTypefaceText.buildNoteText(CheckOutActivity.this, getString(AppResources.StringIds.comment), finalComment, regularSpan, lightSpan, AppResources.StyleRes.text_value);
		  	    		commentButton.setText(referenceString, TextView.BufferType.SPANNABLE);
		  	    		
		  	    		topBottomPad = (int) (10 * displayMetrics.density);
		  	    		commentButton.setText(referenceString, TextView.BufferType.SPANNABLE);
		  	    		session.setNotes(commentInput.getText().toString());
		  	    		
		  		        
		  	    	}
		  	    	else {
		  	    		SpannableString referenceString = CustomTypefaceText.buildNoteText(CheckOutActivity.this, getString(AppResources.StringIds.comment_hint), commentInput.getText().toString(), regularSpan, lightSpan, AppResources.StyleRes.text_value_empty);
		  	    		session.setNotes(commentInput.getText().toString());
		  	    		
		  	    		int spacing = (int) (5 * displayMetrics.density);
		  	    		commentButton.setLineSpacing(spacing, 1f);
		  	    		
		  	    		// An empty comment uses 16 dp of vertical padding instead of 10, along
		  	    		// with extra line spacing.
		  	    		topBottomPad = (int) (16 * displayMetrics.density);
		  	    		commentButton.setText(referenceString, TextView.BufferType.SPANNABLE);  	    		
		  	    	}
		  	    	
			    	commentButton.setPadding(sidePad, topBottomPad, sidePad, topBottomPad);
		    	
			    	refLayout.setMargins(marginInPx, 0, marginInPx, 0);    	
			    	commentButton.setLayoutParams(refLayout);
		    	
		    		commentDialog.dismiss();	
		    		
		    	}
		    });

			
			return commentDialog;
			
		} else if (50 == id) {
			
			paymentDialog = new Dialog(this);
			paymentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setupPaymentDialog(paymentDialog);
			
			return paymentDialog;
			
		} else if (52 == id) {
			
			// Mobile number dialog. The check icon and clear button are visible only while there
			// is text. The hint shows the country's example and switches to an error style when
			// validation fails.
			smsDialog = new Dialog(this);
			smsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			smsDialog.setContentView(AppResources.LayoutIds.dialog_sms);
			
			TextView headerText = (TextView) smsDialog.findViewById(AppResources.ViewIds.sms_title);
			headerText.setTypeface(regularFont);
			
			TextView descText = (TextView) smsDialog.findViewById(AppResources.ViewIds.sms_description);
			descText.setTypeface(lightFont);
			
			final EditText smsInput = (EditText) smsDialog.findViewById(AppResources.ViewIds.sms_input);
			smsInput.setTypeface(regularFont);
			
			if (!session.getMobile().equals("")) {
				smsInput.setText(session.getMobile());
			}

			final InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (keyboard != null) keyboard.showSoftInput(smsInput, 0);
			
			final ImageView checkIcon = (ImageView) smsDialog.findViewById(AppResources.ViewIds.sms_check_icon);
			final View clearButton = (View) smsDialog.findViewById(AppResources.ViewIds.sms_clear);

			final TextView smsHint = (TextView) smsDialog.findViewById(AppResources.ViewIds.sms_hint);
			smsHint.setTypeface(lightFont);
			// phoneExample is null for the countries skipped in onCreate.
			smsHint.setText(phoneExample);
			
			final LinearLayout smsBox = (LinearLayout) smsDialog.findViewById(AppResources.ViewIds.sms_box);
			
			if (smsInput.getText().toString().equals("")) {
				checkIcon.setVisibility(View.GONE);
				clearButton.setVisibility(View.GONE);
			} else {
				checkIcon.setVisibility(View.VISIBLE);
				clearButton.setVisibility(View.VISIBLE);
			}
			
			smsInput.requestFocus();
			
			// Each edit shows or hides the icon and the clear button, and emptying the field
			// restores the normal hint and background.
			smsInput.addTextChangedListener(new TextWatcher() {

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					if (s.length() >= 1) {
						
						checkIcon.setVisibility(View.VISIBLE);
						clearButton.setVisibility(View.VISIBLE);
						
					} else {
						
						checkIcon.setVisibility(View.GONE);
						clearButton.setVisibility(View.GONE);
						
					}
					
					if (smsInput.getText().toString().equals("")) {
						checkIcon.setImageDrawable(defaultIcon);
						smsHint.setText(phoneExample);
						smsHint.setTextColor(defaultColor);
						smsBox.setBackgroundResource(AppResources.CountryIds.field_background);
					}
					
				}

				public void afterTextChanged(Editable s) {
				}
			});

			clearButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					smsInput.setText("");
					checkIcon.setImageDrawable(defaultIcon);
					smsHint.setText(phoneExample);
					smsHint.setTextColor(defaultColor);
					smsBox.setBackgroundResource(AppResources.CountryIds.field_background);
					
				}
				
			});
			
			final Button negativeButton = (Button) smsDialog.findViewById(AppResources.ViewIds.sms_cancel);
			negativeButton.setTypeface(regularFont);
			negativeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {		
					
					keyboard.hideSoftInputFromWindow(smsInput.getWindowToken(), 0);
					smsDialog.dismiss();
					
				}
				
			});
			
			// Kept as a field so validateAndSend can run this same validation by calling
			// performClick after showing dialog 52.
			confirmCodeButton = (Button) smsDialog.findViewById(AppResources.ViewIds.sms_accept);
			confirmCodeButton.setTypeface(mediumFont);
			confirmCodeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					keyboard.hideSoftInputFromWindow(smsInput.getWindowToken(), 0);

					// There are three outcomes. An empty entry clears the mobile. An entry of at
					// least 3 characters that CodeValidator accepts for the country is saved as
					// validated. Anything else, including one or two characters, leaves the dialog
					// open in error style.
					if (smsInput.getText().toString().equals("")) {

						SpannableString phoneString = CustomTypefaceText.buildPhoneText(
								CheckOutActivity.this, getString(AppResources.StringIds.mobile_phone),
								getString(AppResources.StringIds.optional), regularSpan, lightSpan, AppResources.StyleRes.text_value_empty);
						smsButton.setText(phoneString, TextView.BufferType.SPANNABLE);
						session.setMobile("");
						session.setMobileValidated(false);
						checkIcon.setImageDrawable(defaultIcon);
						smsHint.setText(phoneExample);
						smsHint.setTextColor(defaultColor);
						smsBox.setBackgroundResource(AppResources.CountryIds.field_background);
						smsDialog.dismiss();

					} else if (smsInput.getText().toString().length() >= 3) {
						
						// The validator returns the string "OK" on success; any other value is
						// treated as invalid.
						if (CodeValidator.validatePhone(smsInput.getText().toString(), session.getCity().getCountry().getShortName())
								.equals("OK")) {

							smsValidated = true;
							session.setMobile(smsInput.getText().toString());
							session.setMobileValidated(true);

							SpannableString phoneString = CustomTypefaceText.buildPhoneText(
									CheckOutActivity.this, getString(AppResources.StringIds.mobile_phone),
									session.getMobile(), regularSpan, lightSpan, AppResources.StyleRes.text_value);
							smsButton.setText(phoneString, TextView.BufferType.SPANNABLE);

							checkIcon.setImageDrawable(defaultIcon);
							smsHint.setText(phoneExample);
							smsHint.setTextColor(defaultColor);
							smsBox.setBackgroundResource(AppResources.CountryIds.field_background);
							smsDialog.dismiss();

						} else {
							checkIcon.setImageDrawable(errorIcon);
							smsHint.setText(getString(AppResources.StringIds.invalid_mobile_prefix) + phoneExample);
							smsHint.setTextColor(errorColor);
							smsBox.setBackgroundResource(AppResources.CountryIds.field_background_error);
						}

					} else {
						checkIcon.setImageDrawable(errorIcon);
						smsHint.setText(getString(AppResources.StringIds.invalid_mobile_prefix) + phoneExample);
						smsHint.setTextColor(errorColor);
						smsBox.setBackgroundResource(AppResources.CountryIds.field_background_error);
					}

				}

			});
			
			return smsDialog;
			
		} else if (53 == id) {

			// Identity dialog. Its title and description depend on the country. Accepting
			// validates the entry by country before it is stored in the session and shown on the
			// identity button.
			identityDialog = new Dialog(this);
			identityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			identityDialog.setContentView(AppResources.LayoutIds.dialog_identity);
			
			String textTitle = "";
			String textHint = "";

			if (session.getCity().getCountry().getShortName().equals("co")) {
				
				textTitle = getString(AppResources.StringIds.identity_dialog_title_co);
				textHint = getString(AppResources.StringIds.identity_dialog_hint_co);
				
			} else if (session.getCity().getCountry().getShortName().equals("br")) {
				
				textTitle = getString(AppResources.StringIds.identity_dialog_title_br);
				textHint = getString(AppResources.StringIds.identity_dialog_hint_br);
				
			} else if (session.getCity().getCountry().getShortName().equals("ve")) {
				
				textTitle = getString(AppResources.StringIds.identity_dialog_title_ve);
				textHint = getString(AppResources.StringIds.identity_dialog_hint_ve);
				
			}
			
			TextView headerText = (TextView) identityDialog.findViewById(AppResources.ViewIds.identity_title);
			headerText.setText(textTitle);
			headerText.setTypeface(regularFont);
			
			TextView descText = (TextView) identityDialog.findViewById(AppResources.ViewIds.identity_description);
			descText.setText(textHint);
			descText.setTypeface(lightFont);
			
			// Kept as a field because registerOrderCallback writes a rejection message into it
			// after reopening this dialog.
			identityError = (TextView) identityDialog.findViewById(AppResources.ViewIds.identity_error);
			identityError.setTypeface(lightFont);
			
			final EditText identityInput = (EditText) identityDialog.findViewById(AppResources.ViewIds.identity_input);
			identityInput.setTypeface(regularFont);
			
			if (session.getIdentityCard() != null && !session.getIdentityCard().equals("")) {
				identityInput.setText(session.getIdentityCard());
			}

			final InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(keyboard != null) keyboard.showSoftInput(identityInput, 0);
			
			final ImageView checkIcon = (ImageView) identityDialog.findViewById(AppResources.ViewIds.identity_check_icon);
			final View clearButton = (View) identityDialog.findViewById(AppResources.ViewIds.identity_clear);
			final LinearLayout identityBox = (LinearLayout) identityDialog.findViewById(AppResources.ViewIds.identity_box);
			
			if (identityInput.getText().toString().equals("")) {
				checkIcon.setVisibility(View.GONE);
				clearButton.setVisibility(View.GONE);
			} else {
				checkIcon.setVisibility(View.VISIBLE);
				clearButton.setVisibility(View.VISIBLE);
			}
			
			identityInput.requestFocus();
			
			identityInput.addTextChangedListener(new TextWatcher() {

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					if (s.length() >= 1) {
						
						checkIcon.setVisibility(View.VISIBLE);
						clearButton.setVisibility(View.VISIBLE);
						
					} else {
						
						checkIcon.setVisibility(View.GONE);
						clearButton.setVisibility(View.GONE);
						
					}

					if (identityInput.getText().toString().equals("")) {
						checkIcon.setImageDrawable(defaultIcon);
						identityBox.setBackgroundResource(AppResources.CountryIds.field_background);
					}
					
				}

				public void afterTextChanged(Editable s) {
				}
			});


			clearButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					identityInput.setText("");
					identityError.setText("");
					identityError
							.setTextColor(defaultColor);
					checkIcon.setImageDrawable(defaultIcon);

					identityBox.setBackgroundResource(AppResources.CountryIds.field_background);
					
				}
				
			});			
			
			final Button negativeButton = (Button) identityDialog.findViewById(AppResources.ViewIds.identity_cancel);
			negativeButton.setTypeface(regularFont);
			negativeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					keyboard.hideSoftInputFromWindow(identityInput.getWindowToken(), 0);
					identityDialog.dismiss();
					
				}
				
			});			

			final Button positiveButton = (Button) identityDialog.findViewById(AppResources.ViewIds.identity_accept);
			positiveButton.setTypeface(mediumFont);
			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					keyboard.hideSoftInputFromWindow(identityInput.getWindowToken(), 0);
					
					// Clearing the field removes the document. The button then shows the required
					// marker if the country makes the document mandatory, or the optional marker
					// otherwise.
					if (identityInput.getText().toString().equals("")) {
					
						SpannableString identityString;
						

						if (session.getCity().getCountry().identityCardRequirement == Country.IdentityCardRequirement.MANDATORY) {

							identityString = CustomTypefaceText.buildStyledText(CheckOutActivity.this, identityTitle,
									getString(AppResources.StringIds.required), regularSpan, lightSpan, AppResources.StyleRes.text_title,
									AppResources.StyleRes.text_value_empty);

						} else {

							identityString = CustomTypefaceText.buildStyledText(CheckOutActivity.this, identityTitle,
									getString(AppResources.StringIds.optional), regularSpan, lightSpan, AppResources.StyleRes.text_title,
									AppResources.StyleRes.text_value_empty);

						}

						identityButton.setText(identityString, TextView.BufferType.SPANNABLE);
						session.setIdentityCard("");
						
						
						checkIcon.setImageDrawable(defaultIcon);
						identityBox.setBackgroundResource(AppResources.CountryIds.field_background);
						
						identityError.setText("");
						identityError.setTextColor(defaultColor);
						
						identityDialog.dismiss();
						
					} else {
						
						// Brazil checks the entry with isValidCpf. Colombia and Venezuela check it
						// with TextFieldUtils.isValidDocument. Only a valid entry is stored and
						// closes the dialog.
						if (session.getCity().getCountry().getShortName().equals("br")) {
							
							if (isValidCpf(identityInput.getText().toString())) {
								session.setIdentityCard(identityInput.getText().toString());
								
								SpannableString identityString;
								
								if (session.getIdentityCard() != null) {
									identityString = CustomTypefaceText.buildStyledText(CheckOutActivity.this, identityHint, session.getIdentityCard() , regularSpan, lightSpan, AppResources.StyleRes.text_title, AppResources.StyleRes.text_value);
								} else {
									identityString = CustomTypefaceText.buildStyledText(CheckOutActivity.this, identityHint, "" , regularSpan, lightSpan, AppResources.StyleRes.text_title, AppResources.StyleRes.text_value);
								}
								identityButton.setText(identityString, TextView.BufferType.SPANNABLE);
								
								identityDialog.dismiss();
								
								checkIcon.setImageDrawable(defaultIcon);
								identityBox.setBackgroundResource(AppResources.CountryIds.field_background);
								
								identityError.setText("");
								identityError.setTextColor(defaultColor);
							} else {
								
								identityError.setText(getString(AppResources.StringIds.invalid_cpf));
								identityError.setTextColor(errorColor);
								
								checkIcon.setImageDrawable(errorIcon);
								identityBox.setBackgroundResource(AppResources.CountryIds.field_background_error);
								
							}
							
						} else if (session.getCity().getCountry().getShortName().equals("co") || session.getCity().getCountry().getShortName().equals("ve")) {
							
							if (TextFieldUtils.isValidDocument(identityInput)) {
								session.setIdentityCard(identityInput.getText().toString());
								
								SpannableString identityString;
								
								if (session.getIdentityCard() != null) {
									identityString = CustomTypefaceText.buildStyledText(CheckOutActivity.this, identityHint, session.getIdentityCard(), regularSpan, lightSpan, AppResources.StyleRes.text_title, AppResources.StyleRes.text_value);
								} else {
									identityString = CustomTypefaceText.buildStyledText(CheckOutActivity.this, identityHint, "" , regularSpan, lightSpan, AppResources.StyleRes.text_title, AppResources.StyleRes.text_value);
								}
								
								identityButton.setText(identityString, TextView.BufferType.SPANNABLE);
								
								identityDialog.dismiss();
								
								checkIcon.setImageDrawable(defaultIcon);
								identityBox.setBackgroundResource(AppResources.CountryIds.field_background);
								
								identityError.setText("");
								identityError.setTextColor(defaultColor);
								
							} else {
								
								// Venezuela and Colombia each get their own invalid-document text.
								if (session.getCity().getCountry().getShortName().equals("ve")) {
									identityError.setText(getString(AppResources.StringIds.invalid_identity_ve));
								} else {
									identityError.setText(getString(AppResources.StringIds.invalid_identity_co));
								}
								
								
								identityError.setTextColor(errorColor);
									
								checkIcon.setImageDrawable(errorIcon);
								identityBox.setBackgroundResource(AppResources.CountryIds.field_background_error);
								
							}
							
						}
						
					}
					
				}
				
			});
			
			return identityDialog;
					
		} else if (54 == id) {
			
			// Dialog 54 reports that the restaurant is closed. It is shown for the RST_CLOSED and
			// RST_NOT_ONLINE replies.
			closedDialog = new Dialog(this);
			closedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			closedDialog.setCancelable(false);
			closedDialog.setContentView(AppResources.LayoutIds.dialog_message);
			
			TextView headerText = (TextView) closedDialog.findViewById(AppResources.ViewIds.message_title);
			headerText.setText(getString(AppResources.StringIds.order_error_title));
			
			TextView descText = (TextView) closedDialog.findViewById(AppResources.ViewIds.message_description);
			descText.setText(getString(AppResources.StringIds.restaurant_closed));
			
			Button closedButton = (Button) closedDialog.findViewById(AppResources.ViewIds.message_button);
			closedButton.setOnClickListener(new OnClickListener() {

	    		
	    		public void onClick(View v) {
	    			
	    			closedDialog.dismiss();
	    			
	    		}
	    	});

			return closedDialog;
			
		} else if (79 == id) {
			
			// Dialog 79 is shown for the RST_NO_PREORDER reply.
			noPreorderDialog = new Dialog(this);
			noPreorderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			noPreorderDialog.setCancelable(false);
			noPreorderDialog.setContentView(AppResources.LayoutIds.dialog_message);
			
			TextView headerText = (TextView) noPreorderDialog.findViewById(AppResources.ViewIds.message_title);
			headerText.setText(getString(AppResources.StringIds.order_error_title));
			
			TextView descText = (TextView) noPreorderDialog.findViewById(AppResources.ViewIds.message_description);
			descText.setText(getString(AppResources.StringIds.restaurant_no_preorder));
			
			Button closedButton = (Button) noPreorderDialog.findViewById(AppResources.ViewIds.message_button);
			closedButton.setOnClickListener(new OnClickListener() {
	    		
	    		public void onClick(View v) {
	    			
	    			noPreorderDialog.dismiss();
	    			
	    		}
	    	});

			return noPreorderDialog;
			
		} else if (80 == id) {
			
			// Dialog 80 is shown for the ORD_INVALID_DELIVERY_DATE reply.
			invalidDeliveryDialog = new Dialog(this);
			invalidDeliveryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			invalidDeliveryDialog.setCancelable(false);
			invalidDeliveryDialog.setContentView(AppResources.LayoutIds.dialog_message);
			
			TextView headerText = (TextView) invalidDeliveryDialog.findViewById(AppResources.ViewIds.message_title);
			headerText.setText(getString(AppResources.StringIds.order_error_title));
			
			TextView descText = (TextView) invalidDeliveryDialog.findViewById(AppResources.ViewIds.message_description);
			descText.setText(getString(AppResources.StringIds.invalid_delivery_date));
			
			Button closedButton = (Button) invalidDeliveryDialog.findViewById(AppResources.ViewIds.message_button);
			closedButton.setOnClickListener(new OnClickListener() {

	    		public void onClick(View v) {
	    			
	    			invalidDeliveryDialog.dismiss();
	    			
	    		}
	    	});

			return invalidDeliveryDialog;
			
		} else if (81 == id) {
			
			// Dialog 81 is shown when the restaurant opens later. It offers a new order or a
			// return so the user can pick another time.
			scheduleDialog = new Dialog(CheckOutActivity.this);
			scheduleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			scheduleDialog.setCancelable(true);
			scheduleDialog.setCanceledOnTouchOutside(true);
			scheduleDialog.setContentView(AppResources.LayoutIds.dialog_schedule_options);
			
			ListView orderList = (ListView) scheduleDialog.findViewById(AppResources.ViewIds.schedule_list);
			
	    	if(Build.VERSION.SDK_INT > 8) {
	    		orderList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
	    	}
	    	
	    	
			TextView scheduleHeader = (TextView) scheduleDialog.findViewById(AppResources.ViewIds.schedule_title);
			scheduleHeader.setText(getString(AppResources.StringIds.restaurant_opens_later));
			
			ArrayList<OptionItem> orderArray = new ArrayList<OptionItem>();
			
			orderArray.add(new OptionItem(false, getString(AppResources.StringIds.start_new_order)));
			orderArray.add(new OptionItem(false, getString(AppResources.StringIds.choose_another_time)));
			
			OptionsAdapter orderAdapter = new OptionsAdapter(CheckOutActivity.this, orderArray);			
	    	orderList.setAdapter(orderAdapter);
	    	orderList.setOnItemClickListener(new OnItemClickListener() {


		    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    		
		    		OptionsAdapter adapter = (OptionsAdapter) parent.getAdapter();
		    		OptionItem item = adapter.getItem(position);
		    		
		    		// Marks only the tapped row as selected before acting on it.
		    		for (int a = 0; a < adapter.getCount(); a++) {
		    			adapter.getItem(a).setSelected(false);
		    		}
		    		
		    		adapter.getItem(position).setSelected(true);
		    		adapter.notifyDataSetChanged();
		    		
		    		// The option is identified by comparing its text with the same string
		    		// resources used to build the list.
		    		if (item.getText().equals(getString(AppResources.StringIds.start_new_order))) {
		    			scheduleDialog.dismiss();
		    			startNewOrder();
		    			
		    		} else if (item.getText().equals(getString(AppResources.StringIds.choose_another_time))) {
		    			scheduleDialog.dismiss();
		    			// The flag is set before onBackPressed so the caller receives it in the
		    			// result.
		    			anotherScheduleRequested = true;
		    			onBackPressed();
		    		}
		    		
		    	}
		    });
	    	
	    	Button closedButton = (Button) scheduleDialog.findViewById(AppResources.ViewIds.schedule_close);
			closedButton.setOnClickListener(new OnClickListener() {
	    		
	    		public void onClick(View v) {
	    			scheduleDialog.dismiss();	    			
	    		}
	    		
	    	});
			
			return scheduleDialog;
			
		} 
		
		return super.onCreateDialog(id);
		
	}
	

	/**
	 * Empties the cart, notes, contact phone and payment, then returns to HomeActivity. CLEAR_TOP
	 * closes the activities stacked above an existing HomeActivity, and SINGLE_TOP reuses that
	 * instance instead of creating a new one.
	 */
	private void startNewOrder() {
		
		Intent i = new Intent(this, HomeActivity.class);
		
		session.getCart().clear();
		session.setNotes("");
		session.setContactPhone("");
		session.setPaymentMethod(null);
		
		i.putExtra("extra_session", session);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		
		finish();
		
	}
	
	/**
	 * Used both when the payment dialog is created and before each show, so the content view and
	 * list are rebuilt every time. Nothing is stored until the accept button succeeds.
	 */
	@SuppressLint("NewApi")
	private void setupPaymentDialog(final Dialog dialog) {

		paymentDialog = dialog;
		paymentDialog.setContentView(AppResources.LayoutIds.dialog_payment_methods);
		
		
		final ListView paymentList = (ListView) paymentDialog.findViewById(AppResources.ViewIds.payment_list);
		
    	if(Build.VERSION.SDK_INT > 8) {
    		paymentList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
    	}
		

		TextView paymentHeader = (TextView) paymentDialog.findViewById(AppResources.ViewIds.payment_title);
		paymentHeader.setTypeface(regularFont);
		paymentHeader.setText(getString(AppResources.StringIds.payment_method));
		
		
		// With no payment methods loaded, the dialog gets only its title: no list and no buttons
		// are wired.
		ArrayList<PaymentMethod> paymentMethods = restaurant.getPaymentMethods();
		
		if (paymentMethods != null) {
			
			String[] payments = new String[paymentMethods.size()];
			
			final ArrayList<PaymentMethodItem> paymentArray = new ArrayList<PaymentMethodItem>();
			
			for (int a = 0; a < payments.length; a++) {
				
				if (useSecondaryName) {
					payments[a] = String.valueOf(paymentMethods.get(a).getPortugueseName());
				} else {
					payments[a] = String.valueOf(paymentMethods.get(a).getName());
				}
				
				// A row is marked selected when its display name equals either name of
				// selectedPayment. That row's index is stored in paymentPosition so that accepting
				// without a tap keeps it.
				if (selectedPayment == null) {
					paymentArray.add(new PaymentMethodItem(false, payments[a]));
				} else if (selectedPayment.getName().equals(payments[a]) || selectedPayment.getPortugueseName().equals(payments[a])) {
					
					paymentPosition = a;
					paymentArray.add(new PaymentMethodItem(true, payments[a]));
				
				} else {
					paymentArray.add(new PaymentMethodItem(false, payments[a]));
				}
			}
			
			// The adapter's initial text is the cash amount for a cash method ("Efectivo" or
			// "Dinheiro"), the stored notes for other methods, and empty when nothing is selected.
			if (selectedPayment == null) {
				paymentAdapter = new PaymentMethodAdapter2(CheckOutActivity.this, paymentArray, "", cashChangeEnabled);
			} else if (selectedPayment.getName().equals("Efectivo") || selectedPayment.getPortugueseName().equals("Dinheiro")) {
				paymentAdapter = new PaymentMethodAdapter2(CheckOutActivity.this, paymentArray, String.valueOf(selectedPayment.getAmount()), cashChangeEnabled);	
			} else {
				paymentAdapter = new PaymentMethodAdapter2(CheckOutActivity.this, paymentArray, String.valueOf(selectedPayment.getNotes()), cashChangeEnabled);					
			}
			
			paymentList.setAdapter(paymentAdapter);
			// A tap only moves the selection and records its index; the choice is saved when the
			// accept button is pressed.
			paymentList.setOnItemClickListener(new OnItemClickListener() {
			
				public void onItemClick(AdapterView<?> parent, View adio, int position, long id) {
					
					PaymentMethodAdapter2 adapter = (PaymentMethodAdapter2) parent.getAdapter();
					PaymentMethodItem pm = (PaymentMethodItem) adapter.getItem(position);
					
					for (int a = 0; a < adapter.getCount(); a++) {
						adapter.getItem(a).setSelected(false);
					}
					
					pm.setSelected(true);
					paymentPosition = position;
					
					adapter.notifyDataSetChanged();
					
				}
			});
			
			final Button negativeButton = (Button) paymentDialog.findViewById(AppResources.ViewIds.payment_cancel);
			negativeButton.setTypeface(regularFont);
			negativeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					paymentDialog.dismiss();
				}
				
			});		
			
			final Button positiveButton = (Button) paymentDialog.findViewById(AppResources.ViewIds.payment_accept);
			positiveButton.setTypeface(mediumFont);
			positiveButton.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View view) {
					
					if (paymentPosition != -1) {
					
						selectedPayment = restaurant.getPaymentMethods().get(paymentPosition);
						
						final int wantedPosition = paymentPosition;
						
						// The extra fields are read from the visible row of the selected method.
						final int firstPosition = paymentList.getFirstVisiblePosition() - paymentList.getHeaderViewsCount();
						// For example, with the first visible row at index 2 and no header views,
						// selecting position 5 reads child view 3.
						final int wantedChild = wantedPosition - firstPosition;
						
	
						
						// If the selected row is scrolled off screen its input fields cannot be
						// read, so the accept press returns without saving and the dialog stays
						// open.
						if (wantedChild < 0 || wantedChild >= paymentList.getChildCount()) {
						  System.out.println("Unable to get view for desired position, because it's not being displayed on screen.");
						  return;
						}
						View wantedView = paymentList.getChildAt(wantedChild);
					    
					    cashAmountInput = (EditText) wantedView.findViewById(AppResources.ViewIds.payment_amount_input);
					    
					    TextView paymentTitle = (TextView) wantedView.findViewById(AppResources.ViewIds.payment_name);
							
						// The row's title text decides which extra fields apply: cash, "Cheque
						// Bancario", "Cheque Restaurante", or any other method.
						if (paymentTitle.getText().toString().equals(getString(AppResources.StringIds.cash))) {
							
							// An empty amount, "0" or "0.0" means no change is needed. The amount
							// becomes 0, and submitOrder then charges the full total.
							if (cashAmountInput.getText().toString().equals("") || cashAmountInput.getText().toString().equals("0") || cashAmountInput.getText().toString().equals("0.0")) {
								
								selectedPayment.setAmount(Double.valueOf(0));
								selectedPayment.setNotes("");
								
								if (useSecondaryName) {
									setPaymentText(selectedPayment.getPortugueseName());
								} else {
									setPaymentText(selectedPayment.getName());
								}
								
								session.setPaymentMethod(selectedPayment);
								hideKeyboard();
								paymentDialog.dismiss();
								
							} else {
								
								// Commas become dots before parsing, so "150,5" is 150.5. With a
								// displayed total of 180 that amount is too low and the error
								// dialog opens. 200 is accepted and stored on the payment.
								if (TextFieldUtils.isNumeric(cashAmountInput.getText().toString().replace(",", ".")) == true) {
									
									cashAmount = Double.parseDouble(cashAmountInput.getText().toString().replace(",", "."));
									
									String priceTotal = totalText.getText().toString().replace(currencyPrefix, "").replace(",", ".");
									
									if (Double.parseDouble(priceTotal) > cashAmount) {
										
										errorMessage = getString(AppResources.StringIds.cash_amount_too_low);
										showDialog(60);
										
									} else {
										
										selectedPayment.setAmount(Double.valueOf(cashAmount));
										
										selectedPayment.setNotes("");
										
										if (useSecondaryName) {
											setPaymentText(selectedPayment.getPortugueseName());
										} else {
											setPaymentText(selectedPayment.getName());
										}
										
										session.setPaymentMethod(selectedPayment);
										
										hideKeyboard();
										paymentDialog.dismiss();
									}
								} else {
									
									errorMessage = getString(AppResources.StringIds.invalid_amount);
									showDialog(60);
									
								}
							}					
							
						} else if (paymentTitle.getText().toString().equals("Cheque Bancario")) {
							
							// A bank check needs the tax id, the account, between 1 and 4 check
							// digits and a bank, checked in that order; the first missing one
							// opens an error.
							EditText rCCC = (EditText) wantedView.findViewById(AppResources.ViewIds.bank_check_account);
					    	EditText rCCU4 = (EditText) wantedView.findViewById(AppResources.ViewIds.bank_check_digits);
					    	EditText rRut = (EditText) wantedView.findViewById(AppResources.ViewIds.bank_check_rut);
					    	Spinner bankNameListView = (Spinner) wantedView.findViewById(AppResources.ViewIds.bank_check_bank);
					    	
					    	if (rRut.getText().toString().length() == 0) {
					    		
					    		errorMessage = getString(AppResources.StringIds.bank_check_rut_required);
								showDialog(60);
					    		
					    	} else if (rCCC.getText().toString().length() == 0) {
					    		
					    		errorMessage = getString(AppResources.StringIds.bank_check_account_required);
								showDialog(60);
					    		
					    	} else if (rCCU4.getText().length() > 4 || rCCU4.getText().length() == 0) {
					    		
					    		errorMessage = getString(AppResources.StringIds.bank_check_digits_invalid);
								showDialog(60);

					    	} else if (bankNameListView.getSelectedItemId() == Spinner.INVALID_ROW_ID) {
					    		
					    		errorMessage = getString(AppResources.StringIds.bank_check_bank_required);
								showDialog(60);
					    				    		
					    	} else {						    	
					    		
					    		String bankNameHTML = bankNameListView.getSelectedItem().toString();

								// The four values are joined into one notes string of label and
								// value pieces separated by "|", each value wrapped in bold tags
								// and double braces.
								String paymentNote = "Rut: <b>{{" + rRut.getText().toString() + "}}</b>|Cuenta Corriente: <b>{{" + rCCC.getText().toString() + "}}</b>|\u00daltimos 4 d\u00edgitos de cheque: <b>{{" + rCCU4.getText().toString() + "}}</b>|Banco: <b>{{" + bankNameHTML + "}}</b>";
					    		
								selectedPayment.setNotes(paymentNote);
						    	
						    	session.setPaymentMethod(selectedPayment);

								if (useSecondaryName) {
									setPaymentText(selectedPayment.getPortugueseName());
								} else {
									setPaymentText(selectedPayment.getName());
								}

						    	hideKeyboard();
						    	
								paymentDialog.dismiss();
								
					    	}
							
						} else if (paymentTitle.getText().toString().equals("Cheque Restaurante")) {
							
							
							EditText rSingleAmount = (EditText) wantedView.findViewById(AppResources.ViewIds.restaurant_check_amount);
							EditText rExtraAmount = (EditText) wantedView.findViewById(AppResources.ViewIds.restaurant_check_extra);
							Spinner numbersListView = (Spinner) wantedView.findViewById(AppResources.ViewIds.restaurant_check_count);

							// The total is parsed after several currency symbol strings are
							// removed from the label, instead of only currencyPrefix.
							String priceTotal = totalText.getText().toString().replace("$", "").replace(",", ".").replace("R", "").replace("S/.", "").replace("Bs.", "");
							
							int iCheckNumber;
								
							double iSingleAmount;
							double rExtraCheckAmount;
							
							iSingleAmount = 0;
							rExtraCheckAmount = 0;
							
							// A missing spinner selection counts as 0 checks, and an empty or
							// non-numeric amount counts as 0.
							if (numbersListView.getSelectedItem() != null && !numbersListView.getSelectedItem().toString().equals("")) {
								iCheckNumber = Integer.parseInt(numbersListView.getSelectedItem().toString());
							} else {
								iCheckNumber = 0;
							}
							
							if (!rSingleAmount.getText().toString().equals("") && TextFieldUtils.isNumeric(rSingleAmount.getText().toString())) {
								iSingleAmount = Double.parseDouble(rSingleAmount.getText().toString());
							}
							
							if (!rExtraAmount.getText().toString().equals("") && TextFieldUtils.isNumeric(rExtraAmount.getText().toString())) {
								rExtraCheckAmount = Double.parseDouble(rExtraAmount.getText().toString());
							}							
					    	
					    	if (rSingleAmount.getText().toString().length() == 0) {
					    		
					    		errorMessage = getString(AppResources.StringIds.restaurant_check_amount_required);
								showDialog(60);
					    		
					    	} else if (numbersListView.getSelectedItemId() == Spinner.INVALID_ROW_ID) {
					    		
					    		errorMessage = getString(AppResources.StringIds.restaurant_check_count_required);
								showDialog(60);
					    		
					    	} else if (!TextFieldUtils.isNumeric(rSingleAmount.getText().toString())
					    			|| (rExtraAmount.getText().toString().length() != 0 && !TextFieldUtils.isNumeric(rExtraAmount.getText().toString()))) {
					    		
					    		errorMessage = getString(AppResources.StringIds.invalid_amount);
								showDialog(60);
					    		
					    	} else if (Double.parseDouble(priceTotal) > (rExtraCheckAmount + (iCheckNumber * iSingleAmount))) {
					    		
					    		errorMessage = getString(AppResources.StringIds.restaurant_check_insufficient);
								showDialog(60);
					    		
					    	} else {
					    		
								// The notes record the value per check, the number of checks and
								// their product; the extra amount is not included.
								String paymentNote = "Valor cheque: <b>{{" + rSingleAmount.getText().toString() + "}}</b>|Cantidad: " +
										"<b>{{" + Integer.parseInt(numbersListView.getSelectedItem().toString()) + "}}</b>|Total cheques: " +
										"<b>{{" + (iCheckNumber * iSingleAmount) + "}}</b>";
					    		
								selectedPayment.setNotes(paymentNote);
								
								session.setPaymentMethod(selectedPayment);

								if (useSecondaryName) {
									setPaymentText(selectedPayment.getPortugueseName());
								} else {
									setPaymentText(selectedPayment.getName());
								}
					    		
						    	hideKeyboard();
					    		
					    		paymentDialog.dismiss();
					    		
					    	}
					    	
						} else {
							
							// Any other method stores the text of the row's amount input as its
							// notes.
							selectedPayment.setNotes(cashAmountInput.getText().toString());
							
							session.setPaymentMethod(selectedPayment);

							if (useSecondaryName) {
								setPaymentText(selectedPayment.getPortugueseName());
							} else {
								setPaymentText(selectedPayment.getName());
							}
							
							hideKeyboard();
							paymentDialog.dismiss();
								
						}
					
					} else {
						
						errorMessage = getString(AppResources.StringIds.select_payment_method);
						showDialog(60);
						
					}
					
				}
			});
			
		}
	}
	
	/**
	 * Uses cashAmountInput's window token, so it depends on the accept handler having set that
	 * field from the selected row.
	 */
	public void hideKeyboard() {
		final InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		keyboard.hideSoftInputFromWindow(cashAmountInput.getWindowToken(), 0);
	}
	
	/**
	 * Shows the chosen method on the payment button, styled as a filled value.
	 */
	private void setPaymentText(String m) {
		
		SpannableString checkString = CustomTypefaceText.buildPaymentText(this, getString(AppResources.StringIds.payment_method), m, regularSpan, lightSpan, AppResources.StyleRes.text_value);
		paymentButton.setText(checkString, TextView.BufferType.SPANNABLE);
		
	}
	
	// Returns true when the cart does not reach the minimum amount of the selected address.
	private boolean applyDiscountState() {
		
		// The minimum comes from the selected address rule. Writing it to the restaurant, the
		// static Order2.baseAmount and RestaurantMenuFragment.needsReload makes the menu screen
		// reload with the new minimum.
		boolean returnState = true;
		
		double sumPrices = sumProductPrices();
		
		if (restaurant.getAddressShipping() != null) {
			restaurant.setMinimumAmount(Double.valueOf(restaurant.getAddressShipping().getMinimumAmount()));
			Order2.baseAmount = restaurant.getAddressShipping().getMinimumAmount();
			RestaurantMenuFragment.needsReload = true;
		}
		
		// With a minimum of 50 and products worth 35, the button shows the 15 still missing in the
		// disabled style and only goes back. The notice shows the minimum, 50, in whole units.
		if (restaurant.getAddressShipping() != null && restaurant.getAddressShipping().getMinimumAmount() > sumPrices) {

			discountButton.setText(getString(AppResources.StringIds.minimum_missing_prefix) + " " + session.getCurrencySymbol() + decimalFormat.format(restaurant.getAddressShipping()
					.getMinimumAmount() - sumPrices) + " " + getString(AppResources.StringIds.minimum_missing_suffix));
			discountButton.setTextColor(getResources().getColor(AppResources.ColorRes.button_disabled_text));
			discountButton.setBackgroundResource(AppResources.CountryIds.button_disabled_background);

			discountText.setText(getString(AppResources.StringIds.minimum_amount) + " " + session.getCurrencySymbol() + integerFormat.format(restaurant.getAddressShipping().getMinimumAmount()) +
					"\n" + getString(AppResources.StringIds.minimum_amount_hint));
			discountContainer.setVisibility(View.VISIBLE);
			
			discountButton.setOnClickListener(new View.OnClickListener() {
	    		
	    		public void onClick(View v) {
	    			onBackPressed();
	    			
	    		}
	    		
	    	});
			
		} else {
			
			discountButton.setText(getString(AppResources.StringIds.send_order));
			discountButton.setTextColor(getResources().getColor(AppResources.ColorRes.button_send_text));
			discountButton.setBackgroundResource(AppResources.CountryIds.button_send_background);

		
			// When the minimum is met, or no address rule exists, the button sends the order and
			// the method returns false.
			discountButton.setOnClickListener(new View.OnClickListener() {
	    		
	    		public void onClick(View v) {
	    			validateAndSend();
	    		}
	    		
	    	});
			
			returnState = false;
			
		}
		
		return returnState;
		
	}
	
	/**
	 * Sends only when isOrderValid passes. Otherwise it counts the attempt and opens the dialog
	 * for the first missing piece: contact phone for pickup, then payment, then the mobile or
	 * identity dialog.
	 */
	private void validateAndSend() {

		if (isOrderValid()) {
			submitOrder();
		} else {
			failedAttempts += 1;

			if (restaurant.isPickup() && session.getContactPhone().trim().equals("")) {
				showDialog(49);
			} else if (selectedPayment == null) {
				showDialog(50);
			} else {

				if (session.isSmsEnabled() && session.getMobile() != null && session.getMobile().length() != 0) {
					showDialog(52);
					// Opening dialog 52 ensures confirmCodeButton exists. Clicking it runs the
					// mobile validation at once and shows the error state for an invalid number.
					confirmCodeButton.performClick();
				} else if (session.getCity().getCountry().identityCardRequirement != Country.IdentityCardRequirement.NO) {
					showDialog(53);
				}
			}
		}
	}
	
	/**
	 * Handles request code 2 from the address list. RESULT_OK takes both the session and the
	 * restaurant, applies the new minimum and, if the minimum is met, refreshes shipping.
	 * RESULT_CANCELED takes only the session, to pick up an edited address.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (RESULT_OK == resultCode && 2 == requestCode) {
			
			session = (Order2) data.getSerializableExtra("extra_session");
			
			restaurant = (Restaurant) data.getSerializableExtra("extra_restaurant");
			
			// Shipping is refreshed only when the minimum is met, because otherwise the button
			// only leads back.
			if (!applyDiscountState()) {
			
				if (restaurant.getAddressShipping() != null && !restaurant.isPickup()) {
					if (!restaurant.getShippingAmount().equals(restaurant.getAddressShipping().getAmount())) {
						needsShippingRefresh = true;
					}
					updateShippingInfo();
				}
			}
			
			if (session.getDeliveryAddress() != null) {
				updateAddressButton();
			}
			
			returnedFromAddresses = true;
			
		} else if (RESULT_CANCELED == resultCode && 2 == requestCode){
			
			session = (Order2) data.getSerializableExtra("extra_session");
			
			if (session.getDeliveryAddress() != null) {
				updateAddressButton();
			}
			
			returnedFromAddresses = true;
			
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	/**
	 * Adds the subtotal of every cart product. An empty cart gives 0.
	 */
	private double sumProductPrices () {
		
		double prices = 0;
		
		for (int a = 0; a < session.getCart().getProducts().size(); a++) {
			
			prices += ((MenuProduct) session.getCart().getProducts().get(a)).getSubtotal();
			
		}
		
		return prices;
		
	}
	
	/**
	 * Builds the label for the delivery address, so the session must have one. Other countries
	 * show street, door number and complement. Argentina splits the complement into floor and
	 * apartment.
	 */
	private void updateAddressButton() {
		
		
		String addressLabel = null;
		
		if (session.getDeliveryAddress().getComplement() != null && !session.getDeliveryAddress().getComplement().equals("")) {
			
			try {
				if (session.getCity().getCountry().getShortName().equals("ar")) {
					
					// Argentine complements are stored as "floor|apartment".
					String[] addressSplit = session.getDeliveryAddress().getComplement().split("\\|");
					// "3|B" shows floor 3 and apartment B, and "|B" shows only the apartment. "3|"
					// splits to a single piece because String.split drops trailing empty strings,
					// so it shows only the floor.
					if (addressSplit != null && addressSplit.length > 0) {
						
						if (addressSplit.length > 1) {
							
							if (addressSplit[0].equals("")) {
								addressLabel = session.getDeliveryAddress().getStreet() + " " + session.getDeliveryAddress().getDoorNumber()+ " -  apto. " + addressSplit[1];
							}
							else if (addressSplit[1].equals("")) {
								addressLabel = session.getDeliveryAddress().getStreet() + " " + session.getDeliveryAddress().getDoorNumber()+ " - " + getString(AppResources.StringIds.floor) + " " + addressSplit[0];
							}
							else {
								addressLabel = session.getDeliveryAddress().getStreet() + " " + session.getDeliveryAddress().getDoorNumber()+ " - " + getString(AppResources.StringIds.floor) + " " + addressSplit[0] +" apto. " + addressSplit[1];
							}
						} else {
							addressLabel = session.getDeliveryAddress().getStreet() + " " + session.getDeliveryAddress().getDoorNumber()+ " - " + getString(AppResources.StringIds.floor) + " " + addressSplit[0];
						}
						
					} else {
						addressLabel = session.getDeliveryAddress().getStreet() + " " + session.getDeliveryAddress().getDoorNumber();
					}
					
				} else {
					addressLabel = session.getDeliveryAddress().getStreet() + " " + session.getDeliveryAddress().getDoorNumber() + " - " + session.getDeliveryAddress().getComplement();
				}
			} catch (Exception ex) {
				System.out.println(ex);
			}
			
		} else {
			addressLabel = session.getDeliveryAddress().getStreet() + " " + session.getDeliveryAddress().getDoorNumber();
		}
		
		SpannableString addressString = CustomTypefaceText.buildAddressText(this, getString(AppResources.StringIds.delivery_address),
				addressLabel, regularSpan, lightSpan, AppResources.StyleRes.text_value);
		addressButton.setText(addressString, TextView.BufferType.SPANNABLE);
		
	}
	
	/**
	 * Layout click handler for sending; it runs the same path as the send button.
	 */
	public void onSendOrderClick(View view) {
		
		validateAndSend();
		
	}

	/**
	 * Returns true only when an address exists for delivery, a contact phone exists for pickup, a
	 * payment is chosen, and the cash, identity and mobile checks pass. The cash failures open the
	 * error dialog here; the identity and mobile failures are left to validateAndSend.
	 */
	private boolean isOrderValid() {
		
		boolean result = false;
		
		if (session.getDeliveryAddress() == null && !restaurant.isPickup()) {

			errorMessage = getString(AppResources.StringIds.address_required);
			showDialog(60);

		} else if ((!restaurant.isPickup() || !session.getContactPhone().trim().equals("")) && selectedPayment != null) { 
			
			// The session total is parsed after removing currencyPrefix and turning commas into
			// dots, the same way onCreate parses it.
			String moneyStringTotal = session.getTotal().replace(currencyPrefix, "").replace(",", ".");
			
			// With cash change enabled, "Efectivo" with no notes and an amount of 0 against a
			// total of 100 asks for the cash amount.
			if (cashChangeEnabled && selectedPayment.getName().equals("Efectivo") && selectedPayment.getNotes().equals("") && (double) (selectedPayment.getAmount()) < Double.valueOf(moneyStringTotal)) {
				
				errorMessage = getString(AppResources.StringIds.cash_amount_required);
				showDialog(60);
				
			} else if (selectedPayment.getName().equals("Efectivo") && selectedPayment.getAmount() > 0 
									  && (double) (selectedPayment.getAmount()) < Double.valueOf(moneyStringTotal)
									  || selectedPayment.getPortugueseName().equals("Dinheiro") && selectedPayment.getAmount() > 0
									  && (double) (selectedPayment.getAmount()) < Double.valueOf(moneyStringTotal)) {
				
				errorMessage = getString(AppResources.StringIds.cash_amount_too_low);
				showDialog(60);
				
			} else if (session.getCity().getCountry().getShortName().equals("br") && session.getIdentityCard() != null && !session.getIdentityCard().equals("") && !isValidCpf(session.getIdentityCard())
					|| session.getCity().getCountry().identityCardRequirement == Country.IdentityCardRequirement.MANDATORY && (session.getIdentityCard() == null || session.getIdentityCard().equals(""))
					|| session.isSmsEnabled() && session.getMobile() != null && session.getMobile().length() != 0 && !CodeValidator.validatePhone(session.getMobile(), session.getCity().getCountry().getShortName()).equals("OK")) {
							
			} else {
		
				result = true;
				
			}
			
		}
		
		return result;
		
	}
	
	/**
	 * Builds the OrderRequest from the session and restaurant: discount notes, shipping, payment
	 * amount, address or pickup phone, delivery date, contact info, line items with options,
	 * device details and tracking data. It then runs RegisterOrderService; registerOrderCallback
	 * handles the reply. selectedPayment must be set before this is called.
	 */
	@SuppressLint("SimpleDateFormat")
	private void submitOrder() {
		
		registerOrderTask = new RegisterOrderService(this, true);
		registerOrderTask.setCallback(registerOrderCallback);
		
		Address address = session.getDeliveryAddress();
		
		orderRequest = new OrderRequest();
		
		
		// The stored order uuid is sent as the client guid.
		orderRequest.clientGuid = AppPreferences.getOrderUuid(this);
		orderRequest.application = "ANDROID";
		orderRequest.notes = session.getNotes();
		
		orderRequest.pickup = false;
		
		// A stored repeat order id other than 0 marks this order as a repeat of that order.
		if (!AppPreferences.getRepeatOrderId(getApplicationContext()).equals((long)0)) {
			orderRequest.repeatedOrderId = AppPreferences.getRepeatOrderId(getApplicationContext());
		}
		
		DoubleHolder holder = new DoubleHolder();
		
		orderRequest.amountNoDiscount = session.getCart().getSubtotal();
		orderRequest.totalAmount = session.getCart().getTotal();
		
		orderRequest.discount = restaurant.getDiscount() != null
                ? restaurant.getDiscount()
                : 0;
		
		// A general discount gets a fixed note. Any other nonzero discount gets a note naming the
		// weekday of the discount date.
		if (restaurant.getGeneralDiscount() > 0) {
			
			if (session.getCity().getCountry().getShortName().equals("br")) {
				orderRequest.discountNotes = getString(AppResources.StringIds.discount_notes_br);
			} else {
				orderRequest.discountNotes = getString(AppResources.StringIds.discount_notes);
			}
			
		} else if (orderRequest.discount != 0) {
			
			// If the date fails to parse, the default day text stays in the note.
			String discountDay = "Sin d\u00eda";
			
			
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
				Date newDate = dateFormat.parse(restaurant.getDiscountDate());
					
				// "EEEE" gives the full weekday name in the default locale, and translateWeekday
				// then adjusts it to the country.
				SimpleDateFormat format = new SimpleDateFormat("EEEE");
				discountDay = format.format(newDate);
					
				discountDay = translateWeekday(discountDay);
			} catch (Exception e) { System.out.println(e); }
			
			if (session.getCity().getCountry().getShortName().equals("br")) {
				orderRequest.discountNotes = getString(AppResources.StringIds.discount_day_br) + " " + discountDay;
			} else {
				orderRequest.discountNotes = getString(AppResources.StringIds.discount_day) + " " + discountDay;
			}
			
		}
		
		// For delivery, the shipping cost comes from the range list if there is one, then from a
		// percentage of the restaurant, then from its fixed amount. Pickup pays no shipping.
		boolean hasToApplyShipping = false;
		
		if (!restaurant.isPickup()) {
			
			if (restaurant.getShippings() != null && restaurant.getShippings().size() > 0) {

				double calculatedShipping = 0;
				
				// The first range containing the total, or an open-ended one, gives the shipping cost.
				for (Shipping s : restaurant.getShippings()) {
					
					// With ranges [0, 100) at a fixed 5 and an open range (max 0) at 10 percent, a
					// total of 150 fails the first range and matches the open one, giving 15.
					if ((s.getMinAmount() <= orderRequest.totalAmount && s.getMaxAmount() > orderRequest.totalAmount) || s.getMaxAmount() == 0) {
						
						if (s.isPercentage()) {
							calculatedShipping = (s.getValue() / 100.0) * orderRequest.totalAmount;
						} else {
							calculatedShipping = s.getValue();
						}
						
						break;
					}
					
				}
				
				orderRequest.shippingAmount = calculatedShipping;
				
				hasToApplyShipping = true;
				
			} else if (restaurant.isShippingPercentage()) {
				
				// The percentage applies to the undiscounted amount minus the holder's value.
				orderRequest.shippingAmount = (orderRequest.amountNoDiscount - holder.getValue())
						* (restaurant.getShippingAmount() / 100.0);
				
				hasToApplyShipping = true;
				
			} else {

				orderRequest.shippingAmount = restaurant.getShippingAmount();
				
				hasToApplyShipping = true;
				
			}			
			
		} else {
			orderRequest.shippingAmount = 0.0;
		}

		
		// Free shipping over a threshold: with a positive maximum of 200, a total of 250 sets
		// shipping to 0.
		if (hasToApplyShipping && restaurant.getMaxShippingAmount() != null && orderRequest.totalAmount >= restaurant.getMaxShippingAmount()
				&& restaurant.getMaxShippingAmount() > 0) {
			
			System.out.println("order.totalAmount: " + orderRequest.totalAmount);
			System.out.println("Restaurant max shipping amount: " + restaurant.getMaxShippingAmount());
			orderRequest.shippingAmount = 0.0;
		}
		
		// Non-cash methods pay the total plus any shipping. Cash pays the same when its amount is
		// 0, and otherwise pays the amount the user entered.
		if (!selectedPayment.getName().equals("Efectivo") && !selectedPayment.getPortugueseName().equals("Dinheiro")) {
			
			orderRequest.paymentNotes = selectedPayment.getNotes();
			
			if (hasToApplyShipping) {
				orderRequest.paymentAmount = orderRequest.totalAmount + orderRequest.shippingAmount;
			} else {
				orderRequest.paymentAmount = orderRequest.totalAmount;
			}
			
		} else {
			
			// Cash with amount 0 and total 120 plus shipping 10 pays 130. Cash with amount 200
			// pays 200.
			if (selectedPayment.getAmount().equals(0.0)) {
				if (hasToApplyShipping) {
					orderRequest.paymentAmount = orderRequest.totalAmount + orderRequest.shippingAmount;
				} else {
					orderRequest.paymentAmount = orderRequest.totalAmount;
				}
				
			} else {
				orderRequest.paymentAmount = selectedPayment.getAmount();
			}
			
			orderRequest.paymentNotes = selectedPayment.getNotes();
			
		}
		
		orderRequest.paymentMethod = selectedPayment.getId();
		
		// Delivery sends the address id. Pickup sets the pickup flag and sends the contact phone
		// instead.
		if (!restaurant.isPickup()) {
			orderRequest.address = address.getId();
		} else {
			orderRequest.pickup = true;
			
			orderRequest.addressPhone = session.getContactPhone();
		}
		
		// A non-empty delivery date is sent and marks the order as having a delivery note for
		// analytics.
		if (!restaurant.getDeliveryDate().equals("")) {
			
			hasDeliveryNote = true;
			orderRequest.deliveryDate = restaurant.getDeliveryDate();
			
		}
		
		ContactInfo contactInfo = new ContactInfo();
		
		// SMS is requested only when the country enables it and a mobile number is stored.
		if (session.isSmsEnabled()) {
			System.out.println("isCountryEnableSMS");
			if (session.getMobile() != null && !session.getMobile().equals("")) {
				
				contactInfo.mobile = session.getMobile();
				contactInfo.receivesSms = true;
				
			} else {
				contactInfo.mobile = "";
				contactInfo.receivesSms = false;
			}
			
		} else {
			System.out.println("NO CountryEnableSMS");
			contactInfo.mobile = "";
			contactInfo.receivesSms = false;
		}
		
		if (session.getIdentityCard() != null) {
			contactInfo.identityCard = session.getIdentityCard();
		}
		
		
		orderRequest.restaurant = restaurant.getId();
		
		orderRequest.orderDetails = new ArrayList<OrderDetailRequest>();
		
		// Builds one detail per cart product. For each option group, the already chosen options
		// are sent if present; otherwise each option marked selected is sent. Every option amount
		// is 0.
		ArrayList<MenuProduct> products = session.getCart().getProducts();
		
		for (int productPosition = 0; productPosition < products.size(); productPosition++) {
			OrderDetailRequest currentDetail = new OrderDetailRequest();
			
			currentDetail.product = products.get(productPosition).getId();
			currentDetail.notes = products.get(productPosition).getNotes();
			currentDetail.quantity = products.get(productPosition).getQuantity();
			currentDetail.unitPrice = products.get(productPosition).getUnitPrice();
			currentDetail.subtotal = products.get(productPosition).getSubtotal();
			
			currentDetail.optionGroups = new ArrayList<OptionGroup>();
			
			for (int optionPosition = 0; optionPosition < products.get(productPosition).getOptionGroups().size(); optionPosition++) {
				
				MenuProductOption option = (MenuProductOption) products.get(productPosition).getOptionGroups().get(optionPosition);
				
				OptionGroup o = new OptionGroup();
				o.setProductOptionGroup(option.getId());
				o.setQuantity(option.getQuantity());
				o.setOptions(new ArrayList<ProductOption>());						
				
				// Options already chosen are sent as they are; otherwise only the selected details are sent.
				if (option.getSelectedOptions() != null) {
					
					if (option.getName() != null) {
						System.out.println(option.getName());
					} else {
						System.out.println(option.getId());
					}
					
					for (int p = 0; p < option.getSelectedOptions().size(); p++) {								
						
						ProductOption po = new ProductOption();
						po.setId(((MenuProductOptionDetail) option.getSelectedOptions().get(p)).getId());
						po.setAmount(Double.valueOf(0));
						
						System.out.println("--" + ((MenuProductOptionDetail) option.getSelectedOptions().get(p)).getName());
						o.getOptions().add(po);
					}
					
					if (option.getName() != null) {
						System.out.println("Agregue: " + option.getName());
					} else {
						System.out.println("Agregue: " + option.getId());
					}
					
					currentDetail.optionGroups.add(o);
					
				} else {
					
					if (option.getName() != null) {
						System.out.println(option.getName());
					} else {
						System.out.println(option.getId());
					}
					
					// Without a chosen-options list, only the details marked selected are
					// included, so a group can be sent with no options.
					for (int p = 0; p < option.getOptions().size(); p++) {
						
						if (((MenuProductOptionDetail) option.getOptions().get(p)).isSelected()) {
							
							if (option.getName() != null) {
								System.out.println(((MenuProductOptionDetail) option.getOptions().get(p)).getName());
							} else {
								System.out.println(((MenuProductOptionDetail) option.getOptions().get(p)).getId());
							}
							
							ProductOption po = new ProductOption();
							po.setAmount(Double.valueOf(0));
							po.setId(((MenuProductOptionDetail) option.getOptions().get(p)).getId());
							
							o.getOptions().add(po);					
						
							
						}
					}
					
					if (option.getName() != null) {
						System.out.println("Agregue: " + option.getName());
					} else {
						System.out.println("Agregue: " + option.getId());
					}
					
					currentDetail.optionGroups.add(o);
					
				}
				
			}
			
			orderRequest.orderDetails.add(currentDetail);
			
		}
		
		// The version string joins manufacturer, model, OS release, app version name and push
		// registration id with "|". If any lookup throws, it stays empty.
		String applicationVersion = "";
		
		try {
			applicationVersion = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "|" + AppPreferences.getGcmRegId(getApplicationContext());
		} catch (Exception e) {
			System.out.println(e);
		}
		
		try
		{
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		orderRequest.applicationVersion = applicationVersion;
		
		TrackingData trackingData = new TrackingData();
		trackingData.tracking = AppPreferences.getReferrer(getApplicationContext());
		trackingData.gclid = AppPreferences.getGclid(getApplicationContext());
		orderRequest.trackingData = trackingData;
		
		// The service receives the request and the contact info together.
		registerOrderTask.execute(orderRequest, contactInfo);
		
		AppPreferences.getRepeatOrderId(getApplicationContext());
		
	}
	
	/**
	 * A status code of 0 is only logged through startStatusTask. Otherwise a known message code
	 * opens its dialog and most of them count a failed attempt. Any other message is treated as a
	 * placed order: it records analytics and opens the success screen.
	 */
	private ServiceCallback<RegisterOrderResult> registerOrderCallback = new ServiceCallback<RegisterOrderResult>() {
		
		public void onResult(RegisterOrderResult result) {

			if (result != null && result.statusCode == 0) {
				startStatusTask("RegisterOrder", session.getCity(), session.getFirstName());
			} else {
				
				if (result.message != null && result.message != null && result.message.equals("USR_INVALID_IDENTITYCARD")) {
					
					failedAttempts += 1;
					
					showDialog(53);
					
					// The identity dialog was just shown, so identityError exists. The text
					// matches the country, and Ecuador shares the Venezuelan message.
					if (session.getCity().getCountry().getShortName().equals("br")) {
						identityError.setText(getString(AppResources.StringIds.invalid_cpf));
					} else if (session.getCity().getCountry().getShortName().equals("co")) {
						identityError.setText(getString(AppResources.StringIds.invalid_identity_co));
					} else if (session.getCity().getCountry().getShortName().equals("ve") || 
								session.getCity().getCountry().getShortName().equals("ec")) {
						identityError.setText(getString(AppResources.StringIds.invalid_identity_ve));
					}
					
					identityError.setTextColor(errorColor);
					
				} else if (result.message != null && result.message != null && result.message.equals("ORDER_INVALID_DATA")) {
					
					failedAttempts += 1;
					
					errorMessage = getString(AppResources.StringIds.invalid_amount);
					showDialog(60);
					
				} else if (result.message != null && result.message != null && result.message.equals("RST_CLOSED")) {
					
					showDialog(54);
					
				} else if (result.message != null && result.message != null && result.message.equals("ORD_INVALID_DELIVERY_DATE")) {
					
					failedAttempts += 1;
					
					showDialog(80);
					
				} else if (result.message != null && result.message != null && result.message.equals("RST_OPENS_LATER")) {
					
					showDialog(81);
				
				} else if (result.message != null && result.message != null && result.message.equals("RST_NO_PREORDER")) {
					
					showDialog(79);
				
				} else if (result.message != null && result.message != null && result.message.equals("RST_NOT_ONLINE")) {
					
					showDialog(54);
				
				} else if (result.message != null && result.message != null && result.message.equals("USR_INVALID_MOBILE")) {
					
					try
					{
						failedAttempts += 1;
						showDialog(43);
					}
					catch(Exception e)
					{
						System.out.println(e);
					}
					
				} else {
					// Reports the purchase to Google Analytics, with the user marked as new or
					// existing, only outside debug mode and once the tracker was obtained in
					// onStart.
					Map<String, String> userParams = new HashMap<String, String>();
			    	userParams.put("Restaurant", restaurant.getName());
			    	
			    	String userIsNew = "NewUser";
			    	
			    	if (AppPreferences.getUserIsNew(getApplicationContext())) {
						userParams.put("UserStatus", "NewUser");
			    	} else {
						userParams.put("UserStatus", "ExistingUser");
			    		userIsNew = "ExistingUser";
			    	}
			    	
			    	if (!AppPreferences.isDebug(getApplicationContext()) && gaTracker != null) {
						gaTracker.send(new HitBuilders.EventBuilder()
		       		     	.setCategory("Purchase")
		       		     	.setAction("ServerCallback")
		       		     	.setLabel("Restaurant " + restaurant.getName() + " UserStatus: " + userIsNew)
		       		     	.setCampaignParamsFromUrl(trackerUserId)
		       		     	.build());
			    	}

					if (!AppPreferences.isDebug(getApplicationContext()) && getResources().getBoolean(AppResources.BoolRes.mat_enabled)) {
						// Revenue is (total - shipping) * currency rate * commission / 100. For
						// example, total 200, shipping 20, rate 0.05 and commission 10 give 180 *
						// 0.05 * 0.1 = 0.9.
						mobileTracker.measureAction("Purchase", (double)(orderRequest.totalAmount - orderRequest.shippingAmount) 
								* 
								session.getCity().getCountry().getCurrencyRate().doubleValue() * (restaurant.getCommission() / 100.0), "USD");
					}

					if (!AppPreferences.isDebug(getApplicationContext()) && getResources().getBoolean(AppResources.BoolRes.adjust_enabled)) {
						AdjustEvent adjustEvent = new AdjustEvent("Orders");
						adjustEvent.setRevenue((double)(orderRequest.totalAmount - orderRequest.shippingAmount) 
								* 
								session.getCity().getCountry().getCurrencyRate().doubleValue() * (restaurant.getCommission() / 100.0), "USD");
						Adjust.trackEvent(adjustEvent);
					}

					// First orders are reported again under separate event names, and they decide
					// whether the poll is shown.
					if (result.isFirst()) {
						
						if (!AppPreferences.isDebug(getApplicationContext()) && getResources().getBoolean(AppResources.BoolRes.mat_enabled)) {
							mobileTracker.measureAction("FirstOrder", (double)(orderRequest.totalAmount - orderRequest.shippingAmount) 
									* 
									session.getCity().getCountry().getCurrencyRate().doubleValue() * (restaurant.getCommission() / 100.0), "USD");
						}
						
						if (!AppPreferences.isDebug(getApplicationContext()) && getResources().getBoolean(AppResources.BoolRes.adjust_enabled)) {
							AdjustEvent adjustEvent = new AdjustEvent("FirstOrder");
							adjustEvent.setRevenue((double)(orderRequest.totalAmount - orderRequest.shippingAmount) 
									* 
									session.getCity().getCountry().getCurrencyRate().doubleValue() * (restaurant.getCommission() / 100.0), "USD");
							Adjust.trackEvent(adjustEvent);
						}
						
						showPoll = false;
						// The poll is shown when the session's country code appears in the poll
						// country list.
						if (session.getPollCountries() != null) {
							for (int z = 0; z < session.getPollCountries().length; z++) {
								if (session.getCity().getCountry().getShortName().equals((session.getPollCountries()[z]))) {
									showPoll = true;
								}
							}
						}
					}
			    	
			    	paymentMethodName = selectedPayment.getName();
					
					// Counts units, not lines: two products with quantities 2 and 3 give 5.
					int products = 0;
					for (int a = 0; a < session.getCart().getProducts().size(); a++) {
						products += ((MenuProduct) session.getCart().getProducts().get(a)).getQuantity();
					}
					
					
					if (AppPreferences.isAmplitudeEnabled(getApplicationContext())) {
						AnalyticsTracker.getInstance().trackPurchase(session, restaurant, getApplicationContext(),
								hasDeliveryNote, smsValidated, paymentMethodName, failedAttempts,
								orderRequest.totalAmount, products, orderRequest.discount.intValue(), result.isFirst());
					}
					
					openSuccessScreen();
					
				}
				
			}
		}
		
		public void onFailure() {
			try {
				showDialog(59);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	};
	
	/**
	 * Marks the session's mobile as validated when one is stored, then opens the success screen
	 * with the session, restaurant and poll flag. This activity is not finished here.
	 */
	private void openSuccessScreen() {
		
		Intent i2 = new Intent(this, CheckOutSuccessfulActivity.class);

		boolean smsValidated;
		
		if (session.getMobile() != null && !session.getMobile().equals("")) {
			smsValidated = true;				
		} else {
			smsValidated = false;
		}
		
		session.setMobileValidated(smsValidated);			            		
		
		i2.putExtra("extra_session", session);
        i2.putExtra("extra_restaurant", restaurant);
        i2.putExtra("has_to_show_poll", showPoll);
		startActivity(i2);
		
	}
	
	// Checks the two verification digits of a Brazilian CPF number.
	public static boolean isValidCpf(String cpfS) {

		// "111.444.777-35" becomes "11144477735". The first check gives
		// 1*1+1*2+1*3+4*4+4*5+4*6+7*7+7*8+7*9 = 234, and 234 % 11 = 3, which matches the tenth
		// digit. The second check uses weights 0 to 9 over the first ten digits: 225 % 11 = 5,
		// which matches the last digit, so the result is true.
		boolean valid = false;

		cpfS = cpfS.replace("-", "").replace(".", "").replace(",", "").replace(" ", "").replace("_", "");

		// Only 11 characters left after stripping separators are checked; any other length is
		// false. A non-digit among them makes Integer.parseInt throw.
		if (cpfS.length() == 11) {

			char[] cpfArray = cpfS.toCharArray();

			int x = 0;
			for (int c = 0; c < 9; c++) {
				x += Integer.parseInt(String.valueOf(cpfArray[c])) * (c + 1);
			}

			x = x % 11;

			// A remainder of 10 counts as check digit 0.
			if (x >= 10) {
				x = 0;
			}

			String vChar = String.valueOf(x);

			if (vChar.equals(String.valueOf(cpfArray[9]))) {

				x = 0;

				for (int c = 0; c < 10; c++) {
					x += Integer.parseInt(String.valueOf(cpfArray[c])) * (c);
				}

				x = x % 11;

				if (x >= 10) {
					x = 0;
				}

				vChar = String.valueOf(x);

				if (vChar.equals(String.valueOf(cpfArray[10]))) {
					valid = true;
				}

			}

		}

		return valid;

	}
	
	/**
	 * Dialogs 60, 49, 81, 79 and 80 are removed so they are rebuilt after a recreation. The
	 * session, restaurant, payment choice, selected row, shipping flag and leave time are saved
	 * for onCreate to restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		removeDialog(60);
		removeDialog(49);
		removeDialog(81);
		removeDialog(79);
		removeDialog(80);
		
		// Saving the current time restarts the inactivity clock that checkSessionTimeout compares
		// against.
		Calendar currentTime = Calendar.getInstance();
		outState.putSerializable("calendarLeave", currentTime);
		leaveTime = currentTime;
		
		outState.putSerializable("extra_session", session);
	    outState.putSerializable("extra_restaurant", restaurant);
	    outState.putSerializable("payment_method", selectedPayment);
	    outState.putInt("paymentMethodPosition", paymentPosition);
	    outState.putBoolean("hasToRefreshShipping", needsShippingRefresh);
	    
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Sends a log entry naming the failed call, with the city and the name passed in; the reply is
	 * ignored unless it fails.
	 */
	public void startStatusTask(String reference, City acronimm, String id) {
					
		statusTask = new LogService(this);
		statusTask.setCallback(statusCallback);
		statusTask.execute(reference, acronimm, id);
		
	}
	
	private ServiceCallback<LogResult> statusCallback = new ServiceCallback<LogResult>() {
		
		public void onResult(LogResult result) {
			
			
		}
		
		// A failed log call shows the generic message dialog; any exception while showing it is
		// printed.
		public void onFailure() {
			try {
				showDialog(59);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	};
	
	/**
	 * Converts the weekday name from the formatter to the country's language. With the app in
	 * Spanish and a Brazilian city, "lunes" becomes "segunda-feira". With the app in Portuguese
	 * and a non-Brazilian city, the mapping runs the other way. Other names and combinations are
	 * returned unchanged.
	 */
	private String translateWeekday(String day) {
		
		if (AppPreferences.getLanguage(getApplicationContext()).equals("es")) {
			
			if (session.getCity().getCountry().getShortName().equals("br")) {
				
				if (day.equals("lunes")) {
					day = "segunda-feira";
				} else if (day.equals("martes")) {
					day = "ter\u00e7a-feira";
				} else if (day.equals("mi\u00e9rcoles")) {
					day = "quarta-feira";
				} else if (day.equals("jueves")) {
					day = "quinta-feira";
				} else if (day.equals("viernes")) {
					day = "sexta-feira";
				} else if (day.equals("s" + '\u00E1' + "bado")) {
					day = "s\u00e1bado";
				} else if (day.equals("domingo")) {
					day = "domingo";
				}
				
			}
			
		} else if (AppPreferences.getLanguage(getApplicationContext()).equals("pt")) {
			
			if (!session.getCity().getCountry().getShortName().equals("br")) {
				
				if (day.equals("segunda-feira")) {
					day = "lunes";
				} else if (day.equals("ter\u00e7a-feira")) {
					day = "martes";
				} else if (day.equals("quarta-feira")) {
					day = "mi\u00e9rcoles";
				} else if (day.equals("quinta-feira")) {
					day = "jueves";
				} else if (day.equals("sexta-feira")) {
					day = "viernes";
				} else if (day.equals("s\u00e1bado")) {
					day = "s\u00e1bado";
				} else if (day.equals("domingo")) {
					day = "domingo";
				}
				
			}
			
		}
		
		return day;
		
	}

	/**
	 * Outside debug mode, gets the Google Analytics tracker from the application, names the screen
	 * after this class, and sends a screen view with the stored referrer as campaign parameters.
	 * Any exception is printed, and gaTracker then stays null for registerOrderCallback.
	 */
	@Override
	protected void onStart() {

		super.onStart();
		
		try {
			if (!AppPreferences.isDebug(getApplicationContext())) {
		
				RenreTix app = (RenreTix)(this.getApplication());
				gaTracker = app.getTracker();
				
				gaTracker.setScreenName(ScreenNames.toScreenName(this.getClass().getSimpleName()));
				
				trackerUserId = AppPreferences.getReferrer(this);
				gaTracker.send(new HitBuilders.AppViewBuilder()
        		     	.setCampaignParamsFromUrl(trackerUserId)
        		     	.build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

}
