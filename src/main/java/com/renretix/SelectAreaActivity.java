/*
 * Shows the coverage areas of one city as an alphabetical list grouped under letter headers, lets
 * the user pick one, and returns the updated session and city to the caller. The session and city
 * come from saved state or the intent; when the session holds no areas they are fetched through
 * AreasTask, otherwise buildSections builds the list straight away. buildSections fills items
 * (header and area rows), sections (one entry per letter) and sectionIndexes (letter to header
 * row), then builds a side bar of letter labels. Touching that bar, or scrolling over the
 * activity, maps the touch height to a section and jumps the list to that letter's header.
 * Selecting an area saves it to AppPreferences and finishes with RESULT_OK; back or up finishes
 * with RESULT_CANCELED.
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
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renretix.adapters.HeaderItem;
import com.renretix.adapters.PaymentMethodAdapter;
import com.renretix.adapters.Validatable;
import com.renretix.analytics.EventLogger;
import com.renretix.model.Area;
import com.renretix.model.City;
import com.renretix.model.Order2;
import com.renretix.services.ServiceCallback;
import com.renretix.services.cities.AreasTask;
import com.renretix.services.cities.GetAreasByCityIdResult;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.Pair;
import com.renretix.utils.ScreenNames;
import com.tracking.lifecycle.ActivityTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class SelectAreaActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	PaymentMethodAdapter adapter;
	
	Typeface typeface;
	Dialog errorDialog;
	
	private ActionBar actionBar;
	private GestureDetector gestureDetector;
	
	private ArrayList<Area> areas;
	/**
	 * Rows handed to the adapter, with header and area rows interleaved; positions in this list
	 * are the values stored in sections, in sectionIndexes and passed to onItemClick.
	 */
	private ArrayList<Validatable> items = new ArrayList<Validatable>();
	private Order2 session;
	private City city;
	private ListView listView;
	
	/**
	 * Set by the first item click and cleared in onResume, so rapid repeated taps only act once
	 * while this screen is in front.
	 */
	boolean itemClicked = false;
	
	private int sectionCount;
	private int layoutHeight;
	/**
	 * Static, so the last touch position is shared by every instance of this activity; the section
	 * bar sets it directly and ScrollListener shifts it by scroll distances.
	 */
	private static float touchX;
	private static float touchY;
	/**
	 * One entry per letter group: {uppercase label, position of its header row, position of its
	 * last area row}.
	 */
	private List<Object[]> sections = new ArrayList<Object[]>();
	/**
	 * Maps each uppercase label to its header row position in items; scrollToSection reads it to
	 * move the list.
	 */
	private HashMap<String, Integer> sectionIndexes = new HashMap<String, Integer>();

 	private LogService loadUrbanizationsTask;
	private AreasTask loadAreasTask;

	Tracker tracker;
	
	String clientId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_select_area);
		
		AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
                
		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        
		Intent intent = getIntent();
		// Saved state wins over the intent, restoring the same session and city that
		// onSaveInstanceState stored.
		if (savedInstanceState != null) {
			session = (Order2) savedInstanceState.getSerializable("extra_session");
			city = (City) savedInstanceState.getSerializable("extra_city");
		} else {
			session = (Order2) intent.getSerializableExtra("extra_session");
			city = (City) intent.getSerializableExtra("extra_city");
		}
		
		gestureDetector = new GestureDetector(this, new ScrollListener());
		
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);    	

		// With no stored areas, the list and title are built later by areasListener; otherwise
		// they are built right away.
		areas = session.getCoverageAreas();
		if (areas == null || areas.size() == 0) {
			loadAreas();	
		} else {
			buildSections();
			updateTitle();
		}
		
	}
	
	private void updateTitle() {
        // Country code "ve" and "mx" each get their own title string; every other country uses the
        // generic area title.
        if (city.getCountry().getCode().equals("ve"))
			setCustomTitle(getString(R.string.title_estado_popup));
		else if (city.getCountry().getCode().equals("mx"))
			setCustomTitle(getString(R.string.title_colonia_mx));
		else
			setCustomTitle(getString(R.string.select_area));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-arms item clicks whenever the screen returns to the front.
		itemClicked = false;
		
		ActivityTracker.activityResumed();
		EventLogger.logEvent("SelectUrbanizationActivity", session, null, AppPreferences.getCoordinates(getApplicationContext()));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.activityPaused();
	}
	
	/**
	 * Fed from onTouchEvent: each scroll moves the stored touch point by the scroll distance, and
	 * only while both coordinates stay non-negative is the list jumped to the section under
	 * touchY.
	 */
	class ScrollListener extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	        touchX -= distanceX;
	        touchY -= distanceY;
	        if (touchX >= 0 &&  touchY >= 0) {
	        	scrollToSection();
	        }
	        return super.onScroll(e1, e2, distanceX, distanceY);
	    }
	}	
	
	/**
	 * Groups areas by first character in list order, comparing case-sensitively. For areas Alta,
	 * Bello, Bosque, items becomes header A at 0, Alta at 1, header B at 2, Bello at 3, Bosque at
	 * 4, and sections becomes {A,0,1} and {B,2,4}. Areas are not sorted here, so their incoming
	 * order decides the groups.
	 */
	private void buildSections() {
		sections.clear();
		
		// Any name starting with a digit is filed under the single label "#".
		Pattern pattern = Pattern.compile("[0-9]");		
		
		String prevLetter = null;
		items.clear();
		int prevIndex = 0;
		for (Area area : areas) {
			String letter = area.getName().substring(0, 1);
			if (pattern.matcher(letter).matches()) { letter = "#"; }
			// A new letter closes the previous group: it ends at the last row added so far, and
			// the next group begins at the row right after it, where the new header goes.
			if (prevLetter != null && !letter.equals(prevLetter)) {
				int index = items.size() - 1;
				Object[] section = new Object[3];
				section[0] = prevLetter.toUpperCase(Locale.UK);
				section[1] = prevIndex;
				section[2] = index;
				sections.add(section);
				prevIndex = index + 1;
			}
			// Also runs for the first area, since equals against a null previous letter is false,
			// so the first group gets a header at row 0.
			if (!letter.equals(prevLetter)) {
				items.add(new HeaderItem(letter, "middle"));
				sectionIndexes.put(letter.toUpperCase(Locale.UK), prevIndex);
			}
			prevLetter = letter;
			items.add(area);
		}
		// The loop only closes a group when the next letter appears, so the final group is closed
		// here with the list's last row as its end.
		if (prevLetter != null) {
			Object[] section = new Object[3];
			section[0] = prevLetter.toUpperCase(Locale.UK);
			section[1] = prevIndex;
			section[2] = items.size() - 1;
			sections.add(section);
		}
		
		// Mark each area's position inside its letter group (alone, top, middle, bottom)
		ArrayList<Pair<Area, Integer>> slidingList = new ArrayList<Pair<Area, Integer>>();
		
		// For each header, collects the area rows that follow it up to the next header and gives
		// each a position code: one row is "alone", two are "top" and "bottom", three or more are
		// "top", then "middle", then "bottom".
		int slidingIndex = 0;
		while (slidingIndex < items.size()) {
			if (items.get(slidingIndex) instanceof HeaderItem) {
				int slidingIndexAux = slidingIndex+1;
				
				// Running up to items.size() inclusive lets the end of the list close the last
				// group the same way a following header does.
				while (slidingIndexAux <= items.size()) {
					if (slidingIndexAux == items.size() || items.get(slidingIndexAux) instanceof HeaderItem) {
						if (slidingList.size() == 1) {
							slidingList.get(0).getFirst().setCode("alone");
						} else if (slidingList.size() == 2) {
							slidingList.get(0).getFirst().setCode("top");
							slidingList.get(1).getFirst().setCode("bottom");
						} else {
							for (int x = 0; x < slidingList.size(); x++) {
								if (x == 0) {
									slidingList.get(x).getFirst().setCode("top");									
								} else if (x == slidingList.size()-1) {
									slidingList.get(x).getFirst().setCode("bottom");
								} else {
									slidingList.get(x).getFirst().setCode("middle");
								}
							}
						}
						for (int x = 0; x < slidingList.size(); x++) {
							((Area) items.get(slidingList.get(x).getSecond())).setCode(slidingList.get(x).getFirst().getCode());
						}
						
						slidingList.clear();
						break;
					} else {
						slidingList.add(new Pair<Area, Integer>((Area) items.get(slidingIndexAux), slidingIndexAux));
					}
					
					slidingIndexAux++;
				}
			}
			
			slidingIndex++;
		}
		
		// The adapter and click listener are attached after the position codes are set, and the
		// side bar is rebuilt from the fresh sections.
		adapter = new PaymentMethodAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setDivider(null);		
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(this);
		
		buildSectionBar();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
	    // Touches on the activity itself go to the gesture detector, whose ScrollListener may jump
	    // the list.
	    if (gestureDetector.onTouchEvent(e)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Shows at most one label per 10 pixels of bar height. With 26 sections and a bar 200 pixels
	 * tall, at most 20 fit, divider halves 26 to 13, and the step is 26 / 13 = 2, so labels for
	 * sections 1, 3, 5 up to 25 are shown.
	 */
	public void buildSectionBar() {
		LinearLayout sectionBar = (LinearLayout) findViewById(R.id.linear);
		sectionBar.removeAllViews();
		sectionCount = sections.size();
		if ( sectionCount < 1 ) return;
		// If the bar has not been laid out yet its height is 0, divider halves down to 0, the step
		// stays 1, and every section gets a label.
		int maxSectionCount = (int) Math.floor(sectionBar.getHeight() / 10);
		int divider = sectionCount;
		while ( divider > maxSectionCount ) {
			divider /= 2;
		}
		double value = 1, stepValue = 1;
		if ( divider > 0 ) {
			// sectionCount / divider is integer division, so the step is whole before it becomes a
			// double.
			stepValue = sectionCount / divider;
		}
		while ( value <= sectionCount ) {
			String label = sections.get((int) value - 1)[0].toString();
			TextView text = new TextView(this);
			text.setText(label);
			text.setGravity(Gravity.CENTER);
			text.setTextSize(15);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
																			  LinearLayout.LayoutParams.WRAP_CONTENT,
																			  1F);		
			text.setLayoutParams(params);		
			sectionBar.addView(text);
			value += stepValue;
		}
		layoutHeight = sectionBar.getHeight();
		// Returns false, so the touch is not consumed after the list is moved.
		sectionBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchX = event.getX();
				touchY = event.getY();
				scrollToSection();
				return false;
			}

		});
	}

	/**
	 * Splits the bar height evenly over all sections, not only the labelled ones. With a 520-pixel
	 * bar and 26 sections each band is 20 pixels, so touchY 65 picks section 3, the fourth letter.
	 */
	public void scrollToSection() {
		LinearLayout sectionBar = (LinearLayout) findViewById(R.id.linear);
		layoutHeight = sectionBar.getHeight();
		double sectionSize = (double) layoutHeight / (double) sectionCount;
		int sectionIndex = (int) (touchY / sectionSize);
		if (sectionIndex < sections.size()) {
			Object[] section = sections.get(sectionIndex);
			// Uses the letter's header row from sectionIndexes, which buildSections keys by the
			// same uppercased label.
			int index = sectionIndexes.get(section[0]);
			listView.setSelection(index);
		}
	}

	private void loadAreas() {
		// Fetches the city's areas; the result arrives in areasListener.
		loadAreasTask = new AreasTask(this, true);
		loadAreasTask.setCallback(areasListener);
		loadAreasTask.execute(city.getId(), true);
	}
	
	private ServiceCallback<GetAreasByCityIdResult> areasListener = new ServiceCallback<GetAreasByCityIdResult>() {
		
		@Override
		public void onResult(GetAreasByCityIdResult result) {
			// A non-null result with status code 0 sends a "GetAreas" log event for the city and
			// the session's first name and builds no list. Any other result sets the title and
			// stores the filtered areas in the session before the list is built.
			if (result != null && result.statusCode == 0) {
				loadUrbanizations("GetAreas", city, session.getFirstName());	
			} else {
				updateTitle();
				session.setCoverageAreas(result.filterAreas());
				areas = session.getCoverageAreas();
				buildSections();
			}
		}
		
		@Override
		public void onFailure() {
			try {
				// Shows the non-cancelable no-connection dialog created in onCreateDialog;
				// exceptions from showing it are only printed.
				showDialog(59);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	};	
	
	private ServiceCallback<LogResult> urbanizationsListener = new ServiceCallback<LogResult>() {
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
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		
		if (!itemClicked) {
			itemClicked = true;
			if (items.get(pos) instanceof Area) {
				// Only area rows are selectable; taps on header rows do nothing, although they
				// still set itemClicked.
				Area areaSelected = (Area) items.get(pos);
				
				for (int x = 0; x < adapter.getCount(); x++) {
					if (adapter.getItem(x) instanceof City)
						((Area) adapter.getItem(x)).setEnabled(false);
				}
				if (adapter.getItem(pos) instanceof Area) {
					((Area) adapter.getItem(pos)).setEnabled(true);
					adapter.notifyDataSetChanged();
					
					// Picking an area clears the search address and zeroes the saved coordinates,
					// switching restaurant search to area mode.
					session.setSearchAddress(null);
					AppPreferences.setCoordinates(getApplicationContext(), "0", "0");
					AppPreferences.setSearchRestosForArea(getApplicationContext(), true);
					
					finishWithSelection(areaSelected);
				}
			}
		}
		
	}
	
	/**
	 * Saves the city, when present, and the area to AppPreferences, then returns the session and
	 * city to the caller with RESULT_OK.
	 */
	public void finishWithSelection(Area area) {

		if (city != null) {
			AppPreferences.setCityCode(this, city.getCountry().getCode());
			AppPreferences.setCity(this, city);
		}
		AppPreferences.setArea(this, area.getId());
		AppPreferences.setVenezuelaArea(this, area);
		AppPreferences.setAddress(this, area);
		
		Intent intent = new Intent();
		if (city != null) {
			session.setCity(city);
		}		
		intent.putExtra("extra_session", session);
		intent.putExtra("extra_city", city);
		setResult(RESULT_OK, intent);
		
		finish();
	}
	
	private void setCustomTitle(String title) {
		
		actionBar.setIcon(R.drawable.l_list);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView((View) null);
		
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.cl_action_bar, null);

        TextView textview = (TextView) v.findViewById(R.id.title1);
        textview.setVisibility(8);       
        TextView textview2 = (TextView) v.findViewById(R.id.title2);
        textview2.setVisibility(View.VISIBLE);
        textview2.setText(title);
        textview2.setMovementMethod(new ScrollingMovementMethod());
        textview2.setTypeface(typeface);
        
        actionBar.setCustomView(v);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("extra_session", session);
		outState.putSerializable("extra_city", city);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
	    
	    switch (item.getItemId()) {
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

	@Override
	protected void onDestroy() {
		// Hides any progress shown by a pending task and cancels it.
		super.onDestroy();
		
		if (loadAreasTask != null) {
			loadAreasTask.dismissProgress();
			loadAreasTask.cancel(true);
		}
		
		if (loadUrbanizationsTask != null) {
			loadUrbanizationsTask.dismissProgress();
			loadUrbanizationsTask.cancel(true);
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Returns the session, without the city, so the caller still gets it when nothing is
		// selected.
		Intent intent = new Intent();
		intent.putExtra("extra_session", session);
		setResult(RESULT_CANCELED, intent);
		finish();		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retVal;
		switch (id) {
			// Id 59 builds a dialog with no title that cannot be dismissed by back or an outside
			// touch; only its OK button closes it.
			case 59: {
				errorDialog = new Dialog(this);
				errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				errorDialog.setCancelable(false);
				errorDialog.setContentView(R.layout.d_no_internet_connection);
			    
			    // OK button
				Button okButton = (Button) errorDialog.findViewById(R.id.okButton);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						errorDialog.dismiss();
					}
				});
				
				retVal = errorDialog;
			    break;
			}
			default: {
				retVal = super.onCreateDialog(id);
				break;
			}
		}
		return retVal;
	}	
	
	public void loadUrbanizations(String event, City city, String reference) {
		// Creates a new LogService each call and keeps only the latest one, which onDestroy
		// cancels.
		loadUrbanizationsTask = new LogService(this);

		loadUrbanizationsTask.setCallback(urbanizationsListener);

		loadUrbanizationsTask.execute(event, city, reference);		
	}
	
	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		try {
			// Analytics are sent only outside debug mode: the screen name comes from the class's
			// simple name and the campaign parameters from the stored referrer. Failures are
			// printed so the activity still starts.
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
			ex.printStackTrace();
		}
	}

}
