/*
 * Screen where the user fills a name, email and address form and sends a restaurant report through
 * a ContactMessageTask. The session and a restaurant count come from the intent, or from saved
 * state after recreation, and the country comes only from the intent. The sent message is built
 * from that count, the session's city name and a location detail chosen by whichever
 * restaurant-search mode AppPreferences reports. Result handling, the error dialog, back
 * navigation, task cancellation and analytics follow the same steps as the city report screen.
 */
package com.renretix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.tracking.lifecycle.ActivityTracker;
import com.renretix.analytics.EventLogger;
import com.renretix.model.Address;
import com.renretix.model.Area;
import com.renretix.model.City;
import com.renretix.model.Country;
import com.renretix.model.Order2;
import com.renretix.model.Street;
import com.renretix.services.ServiceCallback;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.messages.ContactMessageResult;
import com.renretix.services.messages.ContactMessageTask;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.EmailValidator;
import com.renretix.utils.Pair;
import com.renretix.utils.ScreenNames;

public class ReportRestaurantActivity extends ActionBarActivity {

	private Order2 session;
	private Country country;
	private ActionBar actionBar;
	/**
	 * Restaurant count quoted in the report; read from the "resto_quantity" extra and saved with
	 * the session so it survives recreation.
	 */
	int restaurantQuantity = 0;
	
	Typeface mediumFont;
	Typeface regularFont;
	Typeface lightFont;
	Typeface boldFont;
	
	Dialog dialog;
	
	/**
	 * Follow-up log task; set only in sendContactMessage and cancelled in onDestroy.
	 */
	private LogService contactTask;

	RelativeLayout progressLayout;
	RelativeLayout formLayout;
	EditText nameField;
	EditText emailField;
	EditText addressField;
	TextView descriptionText;
	TextView headerText;
	Button submitButton;
	TextView errorText;
	RelativeLayout successLayout;
	TextView titleText;

    Tracker tracker;
	
	/**
	 * Running report task, kept so onDestroy can dismiss its progress and cancel it.
	 */
	private ContactMessageTask reportTask;
	private ServiceCallback<ContactMessageResult> reportCallback = new ServiceCallback<ContactMessageResult>()
	{
		@Override
		public void onResult(ContactMessageResult result)
		{
			// Same flow as the city screen: a follow-up log is sent only on code 0 (a service
			// error, already shown), which keeps the form; otherwise success is shown. The form is
			// made INVISIBLE rather than GONE, so it keeps its space in the layout.
			if (result != null && result.statusCode == 0)
		        sendContactMessage("ContactMessage", session.getCity(), session.getNickname());
			else {
				//Hide the form, show the success msg
				formLayout.setVisibility(View.INVISIBLE);
				successLayout.setVisibility(View.VISIBLE);
			}
		}

		// Hides the progress layout when one is set, then opens the error dialog; any exception is
		// swallowed so the callback never throws.
		@Override
		public void onFailure()
		{
		    try
		    {
                if (progressLayout != null)
                    progressLayout.setVisibility(View.GONE);
                showDialog(DIALOG_ERROR);
		    }
            catch (Exception ex)
            {
            }
		}
	};
	/**
	 * A follow-up log result is ignored; a failure opens the error dialog and prints any exception
	 * raised while showing it.
	 */
	private ServiceCallback<LogResult> contactCallback = new ServiceCallback<LogResult>()
	{
		@Override
		public void onResult(LogResult result)
		{
		}

		@Override
		public void onFailure()
		{
			try
			{
			    showDialog(DIALOG_ERROR);
			}
			catch(Exception ex)
			{
			    System.out.println(ex);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setContentView(AppResources.LayoutIds.report_resto_activity);

        AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));

		// ActionBar basic settings
        actionBar = getSupportActionBar();
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	actionBar.setDisplayShowHomeEnabled(false);
    	actionBar.setHomeButtonEnabled(true);
		
		//fonts
		mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
    	regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
    	lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    	boldFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
    	
    	// Runs after the fonts are loaded because setupActionBar uses mediumFont.
    	setupActionBar(getString(AppResources.StringIds.report_resto_title));
    	
		Intent intent = getIntent();
		
		
		// Both values come from the same place: saved state after recreation, otherwise the
		// launching intent. The count is unboxed from a serialized Integer, so it must be present
		// in whichever source is used.
		if(savedInstanceState != null)
		{
			session = (Order2) savedInstanceState.getSerializable("extra_session");
			restaurantQuantity = (Integer)savedInstanceState.getSerializable("resto_quantity");
		}
		else
		{
			session = (Order2) intent.getSerializableExtra("extra_session");
			restaurantQuantity = (Integer)intent.getSerializableExtra("resto_quantity");
		}
		country = (Country) intent.getSerializableExtra("extra_country");
		
		//FIND LAYOUTS
		formLayout = (RelativeLayout) findViewById(AppResources.ViewIds.report_resto_form_layout);
		nameField = (EditText) findViewById(AppResources.ViewIds.report_resto_name_field);
		emailField = (EditText) findViewById(AppResources.ViewIds.report_resto_email_field);
		addressField = (EditText) findViewById(AppResources.ViewIds.report_resto_address_field);
		errorText = (TextView) findViewById(AppResources.ViewIds.report_resto_error_text);
		successLayout = (RelativeLayout) findViewById(AppResources.ViewIds.report_resto_success_layout);
		titleText = (TextView) findViewById(AppResources.ViewIds.report_resto_success_title);
		headerText = (TextView) findViewById(AppResources.ViewIds.report_resto_header_text);
		
		descriptionText = (TextView) findViewById(AppResources.ViewIds.report_resto_description_text);
		submitButton = (Button) findViewById(AppResources.ViewIds.report_resto_button);
		
		submitButton.setTypeface(mediumFont);
		descriptionText.setTypeface(lightFont);
		nameField.setTypeface(regularFont);
		emailField.setTypeface(regularFont);
		addressField.setTypeface(regularFont);
	
		titleText.setTypeface(mediumFont);
		// Unlike the city screen, this header ends with a full stop after the app name.
		headerText.setText(getString(AppResources.StringIds.report_resto_header) + " " + getString(AppResources.StringIds.app_name) + ".");
		headerText.setTypeface(lightFont);
		errorText.setTypeface(lightFont);
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        ActivityTracker.activityResumed();
        EventLogger.logEvent("ReportrestaurantActivity", session,
                null, AppPreferences.getCoordinates(getApplicationContext()));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ActivityTracker.activityPaused();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putSerializable("extra_session", session);
		// Saved next to the session so the count in the report stays the same after recreation.
		outState.putSerializable("resto_quantity", restaurantQuantity);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
		{
	        case android.R.id.home:
	        	onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onBackPressed()
	{
		// Hides the soft keyboard using the form's window token before leaving; any exception is
		// printed and ignored, so the result is still set and the screen finishes.
		try
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(formLayout.getWindowToken(), 0);
		}
		catch(Exception ex)
		{
		    System.out.println(ex);
		}

		Intent intent = new Intent();
		intent.putExtra("extra_session", session);
		// RESULT_CANCELED is returned even after a report was sent; the caller only gets the
		// session back.
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Either task may be null if no report was sent; progress is dismissed before
		// cancel(true).
		if (reportTask != null)
		{
			reportTask.dismissProgress();
			reportTask.cancel(true);
		}

		if (contactTask != null)
		{
			contactTask.dismissProgress();
			contactTask.cancel(true);
		}
	}

	/**
	 * Click handler; checks run in order email, name, address and the first failure is shown. A
	 * valid email with a name of "  " shows the required-field error, and the address is not
	 * checked.
	 */
	public void onReportRestaurantClick(View v)
	{
		String email = emailField.getText().toString();
		String name = nameField.getText().toString();
		String address = addressField.getText().toString();

		// Clearing the previous error first keeps a passing submit from showing a stale message.
		errorText.setVisibility(View.INVISIBLE);

		if (!EmailValidator.isValid(email))
		{
			errorText.setText(getString(AppResources.StringIds.error_invalid_email));
			errorText.setVisibility(View.VISIBLE);
		}
		else if (name.trim().equals(""))
		{
			errorText.setText(getString(AppResources.StringIds.error_required_field));
			errorText.setVisibility(View.VISIBLE);
		}
		else if (address.trim().equals(""))
		{
			errorText.setText(getString(AppResources.StringIds.error_empty_address));
			errorText.setVisibility(View.VISIBLE);
		}
		else
			sendRestaurantReport();
	}

	private void sendRestaurantReport()
	{
		reportTask = new ContactMessageTask(this, true);
		reportTask.setCallback(reportCallback);

		String email = emailField.getText().toString();

		// cityId ends up holding a country id, taken from the session city's country, else from
		// the intent country. cityName stays "No city" when the session city has no country or
		// when the lookup throws.
		Long cityId = 0L;
		String cityName = "No city";
		String commentMessage = "";
		try
		{
			if(session.getCity() != null && session.getCity().getCountry() != null)
			{
				cityId = session.getCity().getCountry().getId();
				cityName = session.getCity().getName();
			}
			else
				cityId = country.getId();
		}
		catch(Exception ex)
		{
			System.out.println(ex);
			cityName = "No city";
		}
		
		// With a count of 3 and city Lima the message starts "Existen 3 restaurantes  para la
		// ciudad: Lima", with the double space as written.
		commentMessage = "Existen " + restaurantQuantity + " restaurantes  para la ciudad: " + cityName;
		
		// Search modes are tested in this order and only the first true one adds a detail; if none
		// is set, the message ends after the city name.
		if(AppPreferences.isSearchRestosForArea(getApplicationContext()))
			commentMessage += ", area " + ((Area)AppPreferences.getAddress(getApplicationContext())).getName();
		else if(AppPreferences.isSearchRestosForMyAddresses(getApplicationContext()))
		{
			// Mexico and Venezuela report the address area instead of its coordinates
			if(session.getCity().getCountry().getCode().equals("mx") || session.getCity().getCountry().getCode().equals("ve"))
				commentMessage += ", area " + ((Address)AppPreferences.getAddress(getApplicationContext())).getArea().getName();
			else{
				// Outside those two country codes the stored Address's latitude and longitude are
				// appended, separated by a space.
				Address addr = ((Address)AppPreferences.getAddress(getApplicationContext()));
				commentMessage += ", coordenadas " + addr.getLatitude() + " " + addr.getLongitude();
			}
		}
		else if(AppPreferences.isSearchRestosForStreet(getApplicationContext()))
		{
			// Street search mode appends the stored Street's latitude and longitude in the same
			// form.
			Street addr = ((Street)AppPreferences.getAddress(getApplicationContext()));
			commentMessage += ", coordenadas " + addr.getLatitude() + " " + addr.getLongitude();
		}
		else if(AppPreferences.isSearchRestosForCurrentLocation(getApplicationContext()))
		{
			// Current-location mode appends the coordinate pair, first then second, only when
			// preferences hold a pair.
			Pair<String,String> coords = AppPreferences.getCoordinates(getApplicationContext());
			if(coords != null)
				commentMessage += ", coordenadas " + coords.getFirst() + " " + coords.getSecond();
		}
		
		// Task arguments in order: report kind "restaurant", the email, the id and the built
		// message.
		reportTask.execute("restaurant", email, cityId, commentMessage);
		
	}

	// Set ActionBar view style
	private void setupActionBar(String title) {
		
		// Same title setup as the city screen: clear the custom view, inflate the shared title
		// layout, hide its top line and show the scrollable main title.
		actionBar.setIcon(AppResources.DrawableIds.action_bar_background);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		
		actionBar.setCustomView((View)null);
		
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(AppResources.LayoutIds.action_bar_title, null);
		TextView txt_top = (TextView) v.findViewById(AppResources.ViewIds.title_main_top_text);
		txt_top.setVisibility(View.GONE);
		TextView txt = (TextView) v.findViewById(AppResources.ViewIds.title_main_text);
    	txt.setVisibility(View.VISIBLE);
    	txt.setText(title);
    	txt.setMovementMethod(new ScrollingMovementMethod());
        txt.setTypeface(mediumFont);
        
        actionBar.setCustomView(v);

	}
	
	/**
	 * Id passed to showDialog by both callbacks and matched in onCreateDialog.
	 */
	private static final int DIALOG_ERROR = 59;
    @Override
	protected Dialog onCreateDialog(int id)
	{
		// Builds a non-cancelable, untitled error dialog dismissed only by its button, kept in the
		// field so the listener can reach it; other ids go to the superclass.
		Dialog dialog = null;

		if (DIALOG_ERROR == id)
		{
	    	this.dialog = new Dialog(this);
	    	this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	this.dialog.setCancelable(false);
	    	this.dialog.setContentView(AppResources.LayoutIds.dialog_error);
	   		
	    	Button dialogButton = (Button) this.dialog.findViewById(AppResources.ViewIds.dialog_error_button);
	   		// if button is clicked, close the custom dialog
	   		dialogButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					ReportRestaurantActivity.this.dialog.dismiss();
				}
			});
	    	
	    	
			dialog = this.dialog;
		}
		else
			dialog = super.onCreateDialog(id);
		
		return dialog;
	}
	
    /**
     * Each call replaces contactTask, so onDestroy cancels only the newest follow-up task.
     */
    public void sendContactMessage(String type, City city, String comment)
	{
		contactTask = new LogService(this);
		contactTask.setCallback(this.contactCallback);
		contactTask.execute(type, city, comment);
	}

    /**
     * Holds the stored referrer URL rather than a screen name.
     */
    String screenName = "";
    
    @Override
    protected void onStart() {
        super.onStart();
        try
        {
            // Analytics runs only outside debug mode; any exception is printed so tracking never
            // blocks the screen from starting.
            if(!AppPreferences.isDebug(getApplicationContext()))
            {
                // Get tracker.
                tracker = ((RenreTix) getApplication()).getTracker();
               
                tracker.setScreenName(ScreenNames.toScreenName(getClass().getSimpleName()));
                screenName = AppPreferences.getReferrer(this);
                // Sends an app-view hit with campaign parameters parsed from the stored referrer
                // URL.
                tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(screenName).build());
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
       
    }
	
}
