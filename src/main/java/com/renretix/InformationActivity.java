/*
 * Shows a fixed information message rendered with bold and light font spans under a custom action
 * bar title. The session is carried through: read from the intent or saved state, saved again on
 * rotation, and returned to the caller with RESULT_OK on back or on the home button. Resume and
 * pause are reported to ActivityTracker and the event logger, and onStart sends a screen-view hit
 * outside debug builds.
 */
package com.renretix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.tracking.lifecycle.ActivityTracker;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renretix.analytics.EventLogger;
import com.renretix.customtypeface.CustomTypefaceSpan;
import com.renretix.customtypeface.CustomTypefaceText;
import com.renretix.model.Order2;
import com.renretix.utils.ScreenNames;
import com.renretix.utils.AppPreferences;

public class InformationActivity extends ActionBarActivity {

	private Order2 session;
	private ActionBar actionBar;	
	Typeface  boldTypeface;
	Typeface mediumTypeface;
	Typeface lightTypeface;
	TextView messageView;
	
	TypefaceSpan boldSpan;
	TypefaceSpan lightSpan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		
		
		AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));
		
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		
		boldTypeface  = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		mediumTypeface  = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		lightTypeface  = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		// Spans passed to CustomTypefaceText.createSpannable to style parts of the information
		// message in bold and light fonts.
		boldSpan = new CustomTypefaceSpan("", boldTypeface);
		lightSpan = new CustomTypefaceSpan("", lightTypeface);
		
		messageView = (TextView)findViewById(R.id.messageInformation);
		
		// The font size comes from an integer resource, so it can vary by resource configuration.
		int fontSize = getResources().getInteger(R.integer.informationFontSize);
		SpannableString spannableInformation = CustomTypefaceText.createSpannable(this, getString(R.string.informationMessage), boldSpan, lightSpan, fontSize);
		messageView.setText(spannableInformation);
		
		setActionBarTitle(getString(R.string.action_information));
		
		Intent intent = getIntent();	
		// A saved session takes precedence over the intent's, so the session survives recreation.
		if (savedInstanceState != null) {
			session = (Order2)savedInstanceState.getSerializable("extra_session");
		}else{
			session = (Order2)intent.getSerializableExtra("extra_session");
		}
	}
	
    @Override
    protected void onResume() {    	
        super.onResume();
		ActivityTracker.activityResumed();
		// Each resume logs a screen event with the session and the last stored coordinates.
		EventLogger.logEvent("InformationActivity", session, null, AppPreferences.getCoordinatesAux(getApplicationContext()));
    }
	
	@Override
    protected void onPause() {
        super.onPause();
		ActivityTracker.activityPaused();
    }
	
    private void setActionBarTitle(String title) {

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
		// Lets a long title scroll inside the action bar view.
		actionBarTitle.setMovementMethod(new ScrollingMovementMethod());
		
		actionBarTitle.setTypeface(mediumTypeface);
		actionBar.setCustomView(customActionBarView);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("extra_session", session);

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back always finishes with RESULT_OK and returns the session unchanged.
	 */
	@Override
	public void onBackPressed() {
		
		Intent data = new Intent();
		data.putExtra("extra_session", session);
		setResult(RESULT_OK, data);
		finish();
	}
	
	Tracker tracker_store_detail;
	String clientId_store_detail="";
	/**
	 * In debug builds no hit is sent; otherwise the screen name and referrer campaign parameters
	 * are sent, and any exception is only printed.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try{
			if(!AppPreferences.isDebug(this.getApplicationContext())) {
				tracker_store_detail = ((RenreTix) this.getApplication()).getTracker();
				tracker_store_detail.setScreenName(ScreenNames.toScreenName(this.getClass().getSimpleName()));
				clientId_store_detail = AppPreferences.getReferrer(this);			
				tracker_store_detail.send((new HitBuilders.AppViewBuilder()).setCampaignParamsFromUrl(clientId_store_detail).build());
			}
		}catch(Exception pyExcp){ pyExcp.printStackTrace(); }
	}

}
