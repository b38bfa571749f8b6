/*
 * Displays one order's review: the restaurant name, a one-to-five star rating, the comment text
 * and the order's formatted date and time. The order is read in onCreate from the saved instance
 * state or, on first launch, from the launching intent, both under "extra_order", and
 * onSaveInstanceState writes it back under that key so a recreated screen shows the same order.
 * onResume and onPause report the activity to ActivityTracker, and onStart sends a screen-view hit
 * to the application's analytics tracker unless the app is in debug mode.
 */
package com.renretix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renretix.analytics.EventLogger;
import com.renretix.model.Order;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.DateFormatter;
import com.renretix.utils.ScreenNames;
import com.tracking.lifecycle.ActivityTracker;

public class SeeCommentActivity extends ActionBarActivity {
	
	/**
	 * Loaded in onCreate before setCustomTitle runs, because setCustomTitle applies it to the
	 * title view; moving the title call above the load would apply a null typeface.
	 */
	Typeface typefaceMedium;
	
	private Order order;

	private ActionBar actionBar;

	private TextView nameView;
	private TextView detailView;
	private TextView infoView;
	
	private ImageView starImage1;
	private ImageView starImage2;
	private ImageView starImage3;
	private ImageView starImage4;
	private ImageView starImage5;
	
	Tracker tracker;
	
	String clientId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_see_comment);
		
		// Applies the stored language to both contexts before any getString call below, so the
		// title and the "at" text come from that language's resources.
		AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
        
		typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");	
		
		nameView = (TextView) findViewById(R.id.restaurant);
		detailView = (TextView) findViewById(R.id.orderText);
		infoView = (TextView) findViewById(R.id.commentText);
		
		starImage1 = (ImageView) findViewById(R.id.star1);
		starImage2 = (ImageView) findViewById(R.id.star2);
		starImage3 = (ImageView) findViewById(R.id.star3);
		starImage4 = (ImageView) findViewById(R.id.star4);
		starImage5 = (ImageView) findViewById(R.id.star5);
		
		setCustomTitle(getString(R.string.see_comment));
		
//		Get order from saved state or intent
		Intent intent = getIntent();
		// Saved state wins over the intent, so after a configuration change the order written by
		// onSaveInstanceState is shown rather than the intent's extra.
		if (savedInstanceState != null) {
			order = (Order) savedInstanceState.getSerializable("extra_order");
		} else {
			order = (Order) intent.getSerializableExtra("extra_order");				
		}
		
		// With no order, every text view and star keeps whatever the layout defines.
		if (order != null) {
			nameView.setText(order.getRestaurantName());
			updateStars();
			
			detailView.setText(order.getDescription());
			
			infoView.setText(order.getComment());
			
			// Expects a "year-month-dayThour:minute..." string: the part before "T" is split on
			// "-" and the part after it on ":", and any seconds are dropped. A value without a "T"
			// leaves only one element, so reading dateAndTime[1] throws.
			String[] dateAndTime = order.getDate().split("T");
			String[] date = dateAndTime[0].split("-");
			String[] time = dateAndTime[1].split(":");
			
			// Replaces the description set a few lines above, giving "day monthName, year"
			// followed by the localized "at" string and "hour:minute", with the month name taken
			// from DateFormatter for the numeric month text.
			detailView.setText(date[2] + " " + DateFormatter.getMonthName(date[1]) + ", " + date[0] + getString(R.string._at_) + time[0] + ":" + time[1]);
		}
		
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		
		ActivityTracker.activityResumed();
		EventLogger.logEvent("SeeCommentActivity", null, null, AppPreferences.getCoordinates(getApplicationContext()));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.activityPaused();
	}
	
	/**
	 * Swaps the default action bar title for the cl_action_bar layout, using only its second title
	 * view with the medium typeface and the list icon.
	 */
	private void setCustomTitle(String title) {
		
		actionBar.setIcon(R.drawable.l_list);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// Removes any custom view already set before the new one is inflated and installed at the
		// end of the method.
		actionBar.setCustomView((View) null);
		
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.cl_action_bar, null);

        TextView textview = (TextView) v.findViewById(R.id.title1);
        // 8 is View.GONE, so the first title view takes no space in the bar.
        textview.setVisibility(8);       
        TextView textview2 = (TextView) v.findViewById(R.id.title2);
        textview2.setVisibility(View.VISIBLE);
        textview2.setText(title);
        textview2.setTypeface(typefaceMedium);
        
        actionBar.setCustomView(v);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The order is stored before the superclass call, under the same key onCreate reads back
		// on recreation.
		outState.putSerializable("extra_order", order);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
	    
	    switch (item.getItemId()) {
		    // The action bar's up button behaves like the back key, which closes this screen.
		    case android.R.id.home: {
	    		onBackPressed();
		    	break;
		    }
		    default: {
		    	retVal = super.onOptionsItemSelected(item);
		    	break;
		    }
	    }
	    
	    return retVal;
	}
	
	/**
	 * Fills as many leading stars as the rating, so a rating of 3 sets stars 1 to 3 full and 4 and
	 * 5 empty. Any rating outside 1 to 5 matches no branch and leaves all five images as the
	 * layout defines them.
	 */
	private void updateStars() {
		if (order.getRating() == 1) {
			starImage1.setImageResource(R.drawable.star_icon_full);
			starImage2.setImageResource(R.drawable.star_icon_empty);
			starImage3.setImageResource(R.drawable.star_icon_empty);
			starImage4.setImageResource(R.drawable.star_icon_empty);
			starImage5.setImageResource(R.drawable.star_icon_empty);
		} else if (order.getRating() == 2) {
			starImage1.setImageResource(R.drawable.star_icon_full);
			starImage2.setImageResource(R.drawable.star_icon_full);
			starImage3.setImageResource(R.drawable.star_icon_empty);
			starImage4.setImageResource(R.drawable.star_icon_empty);
			starImage5.setImageResource(R.drawable.star_icon_empty);
		} else if (order.getRating() == 3) {
			starImage1.setImageResource(R.drawable.star_icon_full);
			starImage2.setImageResource(R.drawable.star_icon_full);
			starImage3.setImageResource(R.drawable.star_icon_full);
			starImage4.setImageResource(R.drawable.star_icon_empty);
			starImage5.setImageResource(R.drawable.star_icon_empty);
		} else if (order.getRating() == 4) {
			starImage1.setImageResource(R.drawable.star_icon_full);
			starImage2.setImageResource(R.drawable.star_icon_full);
			starImage3.setImageResource(R.drawable.star_icon_full);
			starImage4.setImageResource(R.drawable.star_icon_full);
			starImage5.setImageResource(R.drawable.star_icon_empty);	
		} else if (order.getRating() == 5) {
			starImage1.setImageResource(R.drawable.star_icon_full);
			starImage2.setImageResource(R.drawable.star_icon_full);
			starImage3.setImageResource(R.drawable.star_icon_full);
			starImage4.setImageResource(R.drawable.star_icon_full);
			starImage5.setImageResource(R.drawable.star_icon_full);					
		} 
	}
	
	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		try {
			// Analytics are sent only outside debug mode: the screen name comes from the class's
			// simple name, and the campaign parameters are parsed from the referrer stored in
			// AppPreferences.
			if (!AppPreferences.isDebug(getApplicationContext())) {

				// Get tracker.
				tracker = ((RenreTix) getApplication()).getTracker();
				// Set screen name.
				tracker.setScreenName(ScreenNames
						.toScreenName(getClass().getSimpleName()));

				// Send referrer click to Tracker.
				clientId = AppPreferences.getReferrer(this);
				tracker.send(new HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(clientId).build());
			}
		} catch (Exception ex) {
			// Any exception from the tracker or preferences is printed, so an analytics failure
			// does not stop the activity from starting.
			ex.printStackTrace();
		}
	}

}
