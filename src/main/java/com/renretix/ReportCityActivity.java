/*
 * Screen for reporting a city the app does not cover. It checks a city name and an email, builds a
 * message from the country in preferences, the city and a free comment, and sends it with a
 * ContactMessageTask. The session order comes from the launching intent, or from saved state after
 * recreation, and the country comes only from the intent. The report callback either swaps the
 * form for a success view or starts a LogService follow-up. A failure of either task opens the
 * error dialog built in onCreateDialog, and leaving returns RESULT_CANCELED with the session
 * attached.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.tracking.lifecycle.ActivityTracker;
import com.renretix.analytics.EventLogger;
import com.renretix.model.City;
import com.renretix.model.Country;
import com.renretix.model.Order2;
import com.renretix.services.ServiceCallback;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.messages.ContactMessageResult;
import com.renretix.services.messages.ContactMessageTask;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.EmailValidator;
import com.renretix.utils.ScreenNames;

public class ReportCityActivity extends ActionBarActivity {

	/**
	 * Order2 handed in by the caller and handed back on exit; saved in onSaveInstanceState so it
	 * survives recreation.
	 */
	private Order2 session;
	/**
	 * Fallback source of the id sent with the report when the session's city has no country; read
	 * only from the intent and never saved.
	 */
	private Country country;
	
	private ActionBar actionBar;
	
	Typeface mediumFont;
	Typeface regularFont;
	Typeface lightFont;
	
	/**
	 * Last dialog built by onCreateDialog; the dialog button's listener dismisses it through this
	 * field, not through a local.
	 */
	Dialog dialog;
	
	/**
	 * Follow-up log task; assigned only in sendContactMessage, and cancelled with its progress
	 * dismissed in onDestroy.
	 */
	private LogService contactTask;
	
	RelativeLayout progressLayout;
	RelativeLayout formLayout;
	EditText cityField;
	EditText emailField;
	EditText commentField;
	TextView headerText;
	Button submitButton;
	TextView errorText;
	RelativeLayout successLayout;
	TextView titleText;
	TextView subtitleText;

    Tracker tracker;
	
	/**
	 * Running report task, kept so onDestroy can dismiss its progress and cancel it if the screen
	 * closes mid-request.
	 */
	private ContactMessageTask reportTask;
	private ServiceCallback<ContactMessageResult> reportCallback = new ServiceCallback<ContactMessageResult>()
	{
		@Override
		public void onResult(ContactMessageResult result)
		{
			// Code 0 (a service error, already shown) triggers the follow-up log and keeps the
			// form; any other result replaces the form by the success view.
			if (result != null && result.statusCode == 0)
		        sendContactMessage("ContactMessage", session.getCity(), session.getNickname());
			else {
				formLayout.setVisibility(View.GONE);
				successLayout.setVisibility(View.VISIBLE);
			}
		}

		// Hides the progress layout when one is set and opens the error dialog; any exception
		// raised while doing so is swallowed, so the callback itself never throws.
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
	 * Callback of the follow-up log: a result is ignored, while a failure opens the same error
	 * dialog and prints any exception raised while showing it.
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

        setContentView(AppResources.LayoutIds.report_city_activity);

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
    	
    	// Has to come after the fonts are loaded, because setupActionBar applies mediumFont to the
    	// title view.
    	setupActionBar(getString(AppResources.StringIds.report_city_title));
    	
		Intent intent = getIntent();
		
		// Saved state is preferred over the intent, so a recreated screen keeps the session it
		// already held rather than the one it was launched with.
		if(savedInstanceState != null)
			session = (Order2) savedInstanceState.getSerializable("extra_session");
		else
			session = (Order2) intent.getSerializableExtra("extra_session");
		country = (Country) intent.getSerializableExtra("extra_country");
		
		//FIND LAYOUTS
		formLayout = (RelativeLayout) findViewById(AppResources.ViewIds.report_city_form_layout);
		cityField = (EditText) findViewById(AppResources.ViewIds.report_city_city_field);
		emailField = (EditText) findViewById(AppResources.ViewIds.report_city_email_field);
		commentField = (EditText) findViewById(AppResources.ViewIds.report_city_comment_field);
		errorText = (TextView) findViewById(AppResources.ViewIds.report_city_error_text);
		successLayout = (RelativeLayout) findViewById(AppResources.ViewIds.report_city_success_layout);
		titleText = (TextView) findViewById(AppResources.ViewIds.report_city_success_title);
		subtitleText = (TextView) findViewById(AppResources.ViewIds.report_city_success_subtitle);
		headerText = (TextView) findViewById(AppResources.ViewIds.report_city_header_text);
		submitButton = (Button) findViewById(AppResources.ViewIds.report_city_button);
		
		// Header reads the header string, a space, the app name and an exclamation mark.
		headerText.setText(getString(AppResources.StringIds.report_city_header) + " " + getString(AppResources.StringIds.app_name) + "!");
		
		submitButton.setTypeface(mediumFont);
		headerText.setTypeface(lightFont);
		cityField.setTypeface(regularFont);
		emailField.setTypeface(regularFont);
		commentField.setTypeface(regularFont);
	
		titleText.setTypeface(mediumFont);
		subtitleText.setTypeface(lightFont);
		errorText.setTypeface(lightFont);
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with activityPaused in onPause so the lifecycle tracker sees every resume and
        // pause of this screen.
        ActivityTracker.activityResumed();
        EventLogger.logEvent("ReportCityActivity", session,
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
		// Only the session is saved; country is read again from the intent on recreation.
		outState.putSerializable("extra_session", session);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
		{
	        case android.R.id.home:
	        	// Home delegates to onBackPressed so both exits return the same result and
	        	// session.
	        	onBackPressed();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent();
		intent.putExtra("extra_session", session);
		// RESULT_CANCELED is sent even after a successful report; the caller gets the session back
		// either way.
		setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Either task can still be null when nothing was sent; progress is dismissed before
		// cancel(true) stops the task.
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
	 * Click handler taking the clicked View. Checks stop at the first failure: a city of only
	 * spaces, e.g. "  ", trims to empty and shows the required-field error before the email is
	 * checked.
	 */
	public void onReportCityClick(View v)
	{
		String city = cityField.getText().toString();
		String email = emailField.getText().toString();

		// Clearing the old error first means a submit that passes does not leave a stale message
		// on screen.
		errorText.setVisibility(View.INVISIBLE);

		if (city.trim().equals(""))
		{
			errorText.setText(getString(AppResources.StringIds.error_required_field));
			errorText.setVisibility(View.VISIBLE);
		}
		else if (!EmailValidator.isValid(email))
		{
			errorText.setText(getString(AppResources.StringIds.error_invalid_email));
			errorText.setVisibility(View.VISIBLE);
		}
		else
			sendCityReport();
	}

	private void sendCityReport()
	{
		reportTask = new ContactMessageTask(this, true);
		reportTask.setCallback(reportCallback);

		String email = emailField.getText().toString();
		
		// The country for the message comes from preferences; a null country or a null name
		// switches to the fallback text, and the city and comment follow in both variants.
		Country cctry = AppPreferences.getCountry(getApplicationContext());
		String msgAppend = "";
		if(cctry != null && cctry.getName() != null)
			msgAppend = "DeliveryApp no tiene la ciudad: (" + cctry.getName() + ") " + cityField.getText().toString() + ". " + commentField.getText().toString();
		else
			msgAppend = "DeliveryApp no tiene la ciudad: (Ocurri\u00f3 alg\u00fan problema al detectar el pa\u00eds) " + cityField.getText().toString() + ". " + commentField.getText().toString();
		
		// Despite its name this holds a country id: the session city's country id, else the intent
		// country's id. It stays 0 if the lookup throws, for example on a null session or country.
		Long cityId = 0L;
		try
		{
			if(session.getCity() != null && session.getCity().getCountry() != null)
				cityId = session.getCity().getCountry().getId();
			else
				cityId = country.getId();
		}
		catch(Exception ex)
		{
			System.out.println(ex);
		}
		
		// Task arguments in order: report kind "city", the email, the id and the built message.
		reportTask.execute("city", email, cityId, msgAppend);
	}

	// Set ActionBar view style
	private void setupActionBar(String title) {
		// Clears any earlier custom view, then inflates the shared title layout, hides its top
		// line and shows the title in the main line, which scrolls when it is too long.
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
		// Builds a non-cancelable, untitled error dialog that closes only through its button; any
		// other id goes to the superclass.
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
					ReportCityActivity.this.dialog.dismiss();
				}
			});
	    	
	    	
			dialog = this.dialog;
		}
		else
			dialog = super.onCreateDialog(id);
		
		return dialog;
	}
	
    /**
     * Each call replaces contactTask, so onDestroy cancels only the most recent follow-up task.
     */
    public void sendContactMessage(String type, City city, String comment)
	{
		contactTask = new LogService(this);
		contactTask.setCallback(this.contactCallback);
		contactTask.execute(type, city, comment);
	}
    
    /**
     * Holds the stored referrer URL, not a screen name.
     */
    String screenName = "";
    
    @Override
    protected void onStart() {
        super.onStart();
        try
        {
            // Analytics is skipped in debug mode, and any exception is printed so tracking
            // problems never stop the screen from starting.
            if(!AppPreferences.isDebug(getApplicationContext()))
            {
                // Get tracker.
                tracker = ((RenreTix) getApplication()).getTracker();
                tracker.setScreenName(ScreenNames.toScreenName(getClass().getSimpleName()));
                screenName = AppPreferences.getReferrer(this);
                // Sends an app-view hit whose campaign parameters are parsed from the stored
                // referrer URL.
                tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(screenName).build());
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
       
    }
    
}
