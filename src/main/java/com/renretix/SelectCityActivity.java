/*
 * Lets the user pick a city of one country from a sectioned list and returns it, with the session,
 * to the caller through setResult. onCreate restores the session and current city, then
 * setCountryHeader inflates the list header and calls buildRegionList, which groups cities under
 * state headers, and buildList, which for México indexes those state headers by first letter and
 * otherwise regroups the cities under first-letter headers. Both methods fill rows and
 * sectionIndex, which buildSideIndex turns into a letter strip whose touches scrollToSection maps
 * to list positions. Choosing a city either finishes at once or, for some countries, first runs an
 * area lookup and opens SelectAreaActivity, whose result finishes this activity. The navigating
 * flag, reset in onResume, keeps the area and report-city screens from starting twice.
 */
package com.renretix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renretix.adapters.HeaderItem;
import com.renretix.adapters.PaymentGroupAdapter;
import com.renretix.adapters.Validatable;
import com.renretix.model.City;
import com.renretix.model.Country;
import com.renretix.model.Order2;
import com.renretix.services.ServiceCallback;
import com.renretix.services.cities.AreasTask;
import com.renretix.services.cities.GetAreasByCityIdResult;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.analytics.EventLogger;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.Pair;
import com.renretix.utils.ScreenNames;
import com.tracking.lifecycle.ActivityTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as the list's click listener whenever an adapter is built, so onItemClick receives
 * ListView positions that count the country header view as position 0.
 */
public class SelectCityActivity extends ActionBarActivity implements AdapterView.OnItemClickListener{

	String headerText;
	/**
	 * Rebuilt by buildRegionList and, outside México, again by buildList; both wrap the same rows
	 * list.
	 */
	PaymentGroupAdapter adapter;

	private City selectedCity;
	/**
	 * City waiting for its area lookup; fetchCityAreas reads its id and openAreaSelection passes
	 * it to SelectAreaActivity.
	 */
	private City pendingCity;

	private ArrayList<City> cities;
	/**
	 * Flat list behind the adapter, mixing HeaderItem section rows with City rows; row index r
	 * appears at ListView position r+1 because the country header occupies position 0.
	 */
	private ArrayList<Validatable> rows = new ArrayList<Validatable>();
	ArrayList<HeaderItem> sections;

	private Order2 session;
	Country country;

	/**
	 * Read only from the intent; when true, tapping the country header goes back, and
	 * setCountryHeader skips the selectedCity fallback.
	 */
	boolean cameFromHome = false;

	private ActionBar actionBar;
	private AreasTask cityLookupTask;

	/**
	 * Static, so shared by every instance; holds the last touch point on the side index, set by
	 * its touch listener and moved by ScrollGestureListener.
	 */
	private static float touchX;
	private static float touchY;
	private LogService loadAreasTask;
	private GestureDetector gestureDetector;

	/**
	 * Overwritten with the side index's measured height in both buildSideIndex and
	 * scrollToSection.
	 */
	private int layoutHeight;
	/**
	 * Number of entries in sectionIndex, used by scrollToSection to split the side index height
	 * into equal bands.
	 */
	private int sectionCount;

	Dialog notFoundDialog;
	Dialog gpsErrorDialog;
	/**
	 * Text shown by dialog 60, filled in onCreate before that dialog is first shown.
	 */
	String gpsErrorMessage = "";

	View headerView;
	/**
	 * When true, onBackPressed does nothing, so the user must choose a city.
	 */
	boolean gpsErrorWithArea = false;

	/**
	 * Prevents starting the next activity twice.
	 */
	boolean navigating = false;

	/**
	 * Order matters here: actionBar and typeface must be set before showTitle, and session,
	 * selectedCity, listView and cameFromHome must be ready before setCountryHeader builds the
	 * list.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutIds.activitySelectCity);

		AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		showTitle(getString(AppResources.StringIds.selectCityTitle));

		Intent intent = getIntent();

		// A recreated activity takes session, city and the no-match flag from its saved state, so
		// changes made since launch survive rotation; other extras are always reread from the
		// intent.
		if (null != savedInstanceState) {
			session = (Order2) savedInstanceState.getSerializable("extra_session");
			selectedCity = (City) savedInstanceState.getSerializable("extra_city");
			noCityMatched = savedInstanceState.getBoolean("no_city_matched_from_home");
		} else {
			session = (Order2) intent.getSerializableExtra("extra_session");
			selectedCity = (City) intent.getSerializableExtra("extra_city");
			noCityMatched = intent.getBooleanExtra("no_city_matched_from_home", false);
		}

		gestureDetector = new GestureDetector(this, new ScrollGestureListener());

		listView = (ListView) findViewById(AppResources.ViewIds.cityList);
		listView.setVerticalFadingEdgeEnabled(false);
		// setOverScrollMode exists only from API level 9, hence the version check.
		if(Build.VERSION.SDK_INT > 8){
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		cameFromHome = intent.getBooleanExtra("cameFromHome", false);
		country = (Country) intent.getSerializableExtra("extra_country");

		// Both branches pass the same value; a null country makes setCountryHeader derive the
		// country from selectedCity or fall back to the country field.
		if (country != null) {
			setCountryHeader(country);
		} else {
			setCountryHeader((Country)null);
		}

		gpsErrorWithArea = intent.getBooleanExtra("gps_error_city_with_area", false);
		// The GPS error dialog appears only while the stored preference is still set;
		// openAreaSelection and onNotFindCityClick clear it.
		if (gpsErrorWithArea && AppPreferences.isGpsErrorSelectCity(getApplicationContext())) {
			gpsErrorMessage = getString(AppResources.StringIds.gpsErrorSelectCity);
			showDialog(60);
		}
	}

	/**
	 * Resetting navigating here reopens the guard once the user returns from any started activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.activityResumed();
		navigating = false;

		EventLogger.logEvent("SelectCityActivity", session, null, AppPreferences.getCoordinates(this.getApplicationContext()));
	}

	/**
	 * Position 0 is the country header view, so a city row at position p is rows.get(p-1); header
	 * rows are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

		if (position == 0) {
			// Outside the cameFromHome case a header tap does nothing.
			if (cameFromHome) {
				session.setZones(null);
				onBackPressed();
			}
		} else if (rows.get(position-1) instanceof City) {
			session.setZones(null);
			City city = (City) rows.get(position-1);

			// Clears every selection flag before marking the tapped city, so at most one city
			// shows as selected after notifyDataSetChanged.
			for (int i = 0; i < adapter.getCount(); i++ ) {
				if (adapter.getItem(i) instanceof City) {
					((City)adapter.getItem(i)).setSelected(false);
				}
			}

			if (adapter.getItem(position-1) instanceof City) {
				((City)adapter.getItem(position-1)).setSelected(true);
				adapter.notifyDataSetChanged();
				selectCity(city);
			}
		}
	}

	/**
	 * When true, a city from the area-lookup countries is returned immediately, and the back key
	 * is ignored.
	 */
	private boolean noCityMatched = false;

	/**
	 * Set the action bar title and icon.
	 * @param title
	 *            activity title.
	 */
	Typeface typeface;
	/**
	 * Replaces the action bar's custom view with a newly inflated title layout, hiding the
	 * secondary title and applying the typeface loaded in onCreate, so typeface must be set first.
	 */
	private void showTitle(String title) {
		actionBar.setIcon(AppResources.CountryIds.actionBarIcon);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(null);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View abs = inflater.inflate(AppResources.LayoutIds.actionBarTitle, null);
		TextView puya = (TextView) abs.findViewById(AppResources.ViewIds.actionBarSecondaryTitle);
		puya.setVisibility(View.GONE);
		TextView textView = (TextView) abs.findViewById(AppResources.ViewIds.actionBarTitleText);
		textView.setVisibility(View.VISIBLE);
		textView.setText(title);
		// Lets a title longer than the bar scroll inside the text view.
		textView.setMovementMethod(new ScrollingMovementMethod());
		textView.setTypeface(typeface);
		actionBar.setCustomView(abs);
	}

	/**
	 * Dropping dialog 60 before saving stops the framework from recreating it after a restore;
	 * onCreate decides again whether to show it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		removeDialog(60);
		outState.putSerializable("extra_session", session);
		outState.putSerializable("extra_city", selectedCity);
		outState.putBoolean("no_city_matched_from_home", noCityMatched);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The Up button follows the same path as the back key, so it too does nothing while
	 * onBackPressed blocks it.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Picks one of three outcomes by country short name: for mx, ve, pa, ec, and uy except
	 * Montevideo, the city goes through an area lookup unless noCityMatched is set; every other
	 * city is returned at once after clearing the stored address.
	 */
	public void selectCity(City city) {

		if( 	city.getCountry().getShortName().equals("mx") || city.getCountry().getShortName().equals("ve") ||
				city.getCountry().getShortName().equals("pa") || city.getCountry().getShortName().equals("ec")
				) {
			if (noCityMatched) {
				Intent intent = new Intent();
				intent.putExtra("extra_session", session);
				intent.putExtra("extra_city", city);
				setResult(RESULT_OK, intent);
				finish();
			} else {

				// Stored before the lookup because fetchCityAreas and openAreaSelection both read
				// pendingCity.
				pendingCity = city;
				fetchCityAreas();
			}
		} else if (city.getCountry().getShortName().equals("uy") && !city.getDisplayName().equals("Montevideo")) {

			if (noCityMatched) {
				Intent intent = new Intent();
				intent.putExtra("extra_session", session);
				intent.putExtra("extra_city", city);
				setResult(RESULT_OK, intent);
				finish();
			} else {

				pendingCity = city;
				fetchCityAreas();
			}
		} else {
			// Only this branch resets the saved address; the early-return branches above keep it.
			Intent intent = new Intent();
			AppPreferences.setAddress(getApplicationContext(), null);
			intent.putExtra("extra_session", session);
			intent.putExtra("extra_city", city);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed entirely while either flag is set, leaving city selection as the only
		// way out.
		if (!noCityMatched && !gpsErrorWithArea) {
			Intent intent = new Intent();
			// Marks every session country as disabled before returning the session with
			// RESULT_CANCELED.
			for (int i=0; i<session.getCountries().size(); i++) {
				((Country)session.getCountries().get(i)).setEnabled(false);
			}
			intent.putExtra("extra_session", session);
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	}

	/**
	 * Request 40 is ReportCityActivity, 13 a country change, 39 SelectAreaActivity; only a
	 * successful 39 stores the city in preferences and finishes this screen with RESULT_OK, and
	 * any exception, such as a null data intent, is just printed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_CANCELED && 40 == requestCode) {
				session = (Order2) data.getSerializableExtra("extra_session");
			} else if (resultCode == RESULT_CANCELED && 13 == requestCode) {

			} else if (RESULT_OK == resultCode && 13 == requestCode) {
				session = (Order2) data.getSerializableExtra("extra_session");
				// A new country rebuilds the header, rows and side index for that country's
				// cities.
				setCountryHeader((Country) data.getSerializableExtra("extra_country"));

			} else if (RESULT_OK == resultCode && 39 == requestCode) {
				session = (Order2) data.getSerializableExtra("extra_session");

				City city = (City) data.getSerializableExtra("extra_city");
				AppPreferences.setCityCode(this, city.getCountry().getShortName());
				AppPreferences.setCity(this, city);

				Intent intent = new Intent();
				intent.putExtra("extra_session", session);
				intent.putExtra("extra_city", city);
				setResult(RESULT_OK, intent);
				finish();
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Removes any previous header and adapter, inflates a new header, picks the city list and sets
	 * each city's label and selected flag, then rebuilds rows and the side index.
	 */
	private void setCountryHeader(Country headerCountry) {

		if (headerView != null) {
			listView.removeHeaderView(headerView);
			// The adapter is cleared so the new header can be added before buildRegionList sets a
			// fresh adapter, as older ListView versions require headers to be added before
			// setAdapter.
			listView.setAdapter(null);
		}

		headerView = this.getLayoutInflater().inflate(AppResources.LayoutIds.countryHeader, null);
		ImageView image = (ImageView) headerView.findViewById(AppResources.ViewIds.countryFlag);
		image.bringToFront();
		TextView headerText = (TextView) headerView.findViewById(AppResources.ViewIds.countryName);
		headerText.bringToFront();

		View line = headerView.findViewById(AppResources.ViewIds.countryHeaderLine);
		line.setVisibility(View.VISIBLE);
		line.bringToFront();

		if (headerCountry != null) {
			image.setImageResource(headerCountry.getCountryCode());
			headerText.setTextColor(getResources().getColor(AppResources.ColorRes.countryHeaderText));
			headerText.setTypeface(Typeface.DEFAULT_BOLD);
			headerText.setText(headerCountry.getName());

			listView.addHeaderView(headerView, null, true);

			cities = headerCountry.getCities();

			for (int i=0; i<cities.size(); i++) {

				// Provisional labels (last city "bottom", others "middle"); buildRegionList and
				// buildList relabel per section afterwards.
				if (i == cities.size()-1) {
					cities.get(i).setLabel("bottom");
				} else {
					cities.get(i).setLabel("middle");
				}

				// Matching is by id, so a city object from another list still shows as selected.
				if (selectedCity != null && cities.get(i).getId().equals(selectedCity.getId())) {
					cities.get(i).setSelected(true);
				} else {
					cities.get(i).setSelected(false);
				}
			}
		} else {
			// With no country given, the list comes from the selected city's country unless the
			// user arrived from home, in which case the country field is used.
			if (!cameFromHome && selectedCity != null) {
				image.setImageResource(selectedCity.getCountry().getCountryCode());
				headerText.setText(selectedCity.getCountry().getName());
				cities = selectedCity.getCountry().getCities();

				// Copies the loaded cities into the session's country with the same id, but only
				// when its city list exists and is empty.
				for (int i=0; i<session.getCountries().size(); i++) {
					if (((Country)session.getCountries().get(i)).getId().equals(selectedCity.getCountry().getId())) {
						if (((Country)session.getCountries().get(i)).getCities() != null && ((Country)session.getCountries().get(i)).getCities().size()==0) {
							((Country)session.getCountries().get(i)).setCities(cities);
						}
					}
				}
			} else {
				image.setImageResource(country.getCountryCode());
				headerText.setText(country.getName());
				cities = country.getCities();
			}

			headerText.setTextColor(getResources().getColor(AppResources.ColorRes.countryHeaderText));
			headerText.setTypeface(Typeface.DEFAULT_BOLD);
			listView.addHeaderView(headerView, null, true);

			for (int i=0; i<cities.size(); i++) {

				if (i == cities.size()-1) {
					cities.get(i).setLabel("bottom");
				} else {
					cities.get(i).setLabel("middle");
				}

				if (selectedCity != null && cities.get(i).getId().equals(selectedCity.getId())) {
					cities.get(i).setSelected(true);
				} else {
					cities.get(i).setSelected(false);
				}
			}
		}

		//build the rows and the side index (to scroll by section/letter)
		buildRegionList();
		// Must follow buildRegionList, because the México branch of buildList indexes the
		// state-grouped rows that method produced.
		buildList();
	}

	/**
	 * Each entry is {upper-case letter, first row index, last row index} of one side-index
	 * section.
	 */
	private List<Object[]> sectionIndex = new ArrayList<Object[]>();
	/**
	 * Maps each upper-case letter to the row index of its first header; it is never cleared, so
	 * entries are only overwritten.
	 */
	private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();
	private ListView listView;

	@SuppressLint({ "NewApi", "DefaultLocale" })
	private void buildList() {

		sectionIndex.clear();

		//In case this city has a number as its name(ex: 88-4), we add it in a section called #
		Pattern numberPattern = Pattern.compile("[0-9]");

		int start = 0;
		String lastChar = null;
		int position = 0;
		// The branch is chosen by the header's displayed country name, so the header must already
		// be filled in.
		headerText = ((TextView)headerView.findViewById(AppResources.ViewIds.countryName)).getText().toString();

		// México keeps the state grouping and only indexes state headers by first letter; for rows
		// [H Aguascalientes, C, H Baja California, C, C, H Chiapas, C] this yields [A,0,1],
		// [B,2,4], [C,5,6] and maps A→0, B→2, C→5.
		if (headerText.equals("México")) {

			for (int i = 0; i < rows.size(); i++) {

				if (rows.get(i) instanceof HeaderItem) {
					HeaderItem sectionItem = (HeaderItem) rows.get(i);
					// A state title starting with a digit is indexed under "#".
					String curChar = sectionItem.getTitle().substring(0, 1);

					Matcher m = numberPattern.matcher(curChar);
					if (m.matches()) {
						curChar = "#";
					}

					// A letter change closes the previous letter's section at the last city seen;
					// consecutive headers with the same first letter share one section.
					if (lastChar != null && !curChar.equals(lastChar)) {
						Object[] indexItem = new Object[3];
						indexItem[0] = lastChar.toUpperCase(Locale.UK);
						indexItem[1] = start;
						indexItem[2] = position;
						sectionIndex.add(indexItem);
						start = position + 1;
					}

					//remember where each new letter starts
					if (!curChar.equals(lastChar)) {
						sectionPositions.put(curChar.toUpperCase(Locale.UK), start);
					}
					lastChar = curChar;
				} else {
					//position of the last city row seen so far
					position = i;
				}
			}

			//It's needed to determine the last section.
			if (lastChar != null) {
				Object[] indexItem = new Object[3];
				indexItem[0] = lastChar.toUpperCase(Locale.UK);
				indexItem[1] = start;
				indexItem[2] = rows.size() - 1;
				sectionIndex.add(indexItem);
			}

			buildSideIndex();
		} else {
			//Outside Mexico the cities are grouped in sections by their first letter
			rows.clear();
			String currentChar = null;
			for (City city : cities) {

				// The comparison uses the raw first character, so differing case or a letter that
				// reappears later starts another header, and the later one overwrites the letter's
				// entry in sectionPositions.
				String c = city.getDisplayName().substring(0,1);

				Matcher m = numberPattern.matcher(c);
				if (m.matches()) {
					c = "#";
				}

				// For cities Ancud, Arica, Bulnes the rows become [H A, Ancud, Arica, H B,
				// Bulnes]; at Bulnes the A section closes as [A,0,2] and start moves to 3.
				if (currentChar != null && !c.equals(currentChar)) {
					int end = rows.size() - 1;
					Object[] indexItem = new Object[3];
					indexItem[0] = currentChar.toUpperCase(Locale.UK);
					indexItem[1] = start;
					indexItem[2] = end;
					sectionIndex.add(indexItem);
					start = end + 1;
				}

				if (!c.equals(currentChar)) {
					rows.add(new HeaderItem(c, "middle"));

					sectionPositions.put(c.toUpperCase(Locale.UK), start);
				}

				rows.add(city);
				currentChar = c;
			}

			//It's needed to determine the last section.
			if (currentChar != null) {
				Object[] indexItem = new Object[3];
				indexItem[0] = currentChar.toUpperCase(Locale.UK);
				indexItem[1] = start;
				indexItem[2] = rows.size() - 1;
				sectionIndex.add(indexItem);
			}

			// Collects (city, row index) pairs of one header's group so the first and last cities
			// can be labelled.
			List<Pair<City, Integer>> personalPair = new ArrayList<Pair<City, Integer>>();

			int counter = 0;
			for (int i=0; i<rows.size(); i++) {

				if (rows.get(i) instanceof HeaderItem) {

					counter = i+1;

					// Scans forward from the header until the next header or the end of rows,
					// which is why counter may reach rows.size().
					while (counter <= rows.size()) {

						if (counter == rows.size() || rows.get(counter) instanceof HeaderItem) {

							// Labels by group size: 1 gives "alone", 2 give "top" and "bottom", 4
							// give top, middle, middle, bottom.
							if (personalPair.size() == 1) {
								personalPair.get(0).getFirst().setLabel("alone");
							} else if (personalPair.size() == 2) {
								personalPair.get(0).getFirst().setLabel("top");
								personalPair.get(1).getFirst().setLabel("bottom");
							} else {
								for (int a=0; a<personalPair.size(); a++) {
									if (a == 0) {
										personalPair.get(a).getFirst().setLabel("top");
									} else if (a == personalPair.size()-1) {
										personalPair.get(a).getFirst().setLabel("bottom");
									} else {
										personalPair.get(a).getFirst().setLabel("middle");
									}
								}
							}

							for (int b=0; b<personalPair.size(); b++) {
								((City) this.rows.get(personalPair.get(b).getSecond())).setLabel(personalPair.get(b).getFirst().getLabel());
							}
							personalPair.clear();
							break;
						} else {
							personalPair.add(new Pair<City,Integer>((City)rows.get(counter), counter));
						}

						counter++;
					}
				}
			}

			// Replaces the adapter set by buildRegionList so the list shows the letter-grouped
			// rows.
			adapter = new PaymentGroupAdapter(SelectCityActivity.this, rows);
			listView.setAdapter(adapter);
			listView.setDivider(null);
			adapter.notifyDataSetChanged();
			listView.setOnItemClickListener(this);

			buildSideIndex();
		}
	}
	/**
	 * Touches the views leave unconsumed reach the gesture detector, whose scroll callback keeps
	 * moving the side-index position.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return gestureDetector.onTouchEvent(event);
	}

	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Scroll distances are previous minus current position, so subtracting them moves touchX
		 * and touchY with the finger from the point the side index recorded.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {

			touchX = touchX - distX;
			touchY = touchY - distY;

			// Negative coordinates would give a negative section index, so only moves at or below
			// the top edge scroll.
			if (touchX >= 0 && touchY >= 0) {
				scrollToSection();
			}

			return super.onScroll(e1, e2, distX, distY);
		}
	}

	/**
	 * Rebuilds the letter strip from sectionIndex, thinning it to fit: at 10 px per label a 200 px
	 * strip has 20 slots, so 26 sections halve to 13 and every second letter (A, C, E, …) is
	 * shown.
	 */
	public void buildSideIndex() {

		LinearLayout layoutM = (LinearLayout) findViewById(AppResources.ViewIds.sideIndex);
		layoutM.removeAllViews();
		sectionCount = sectionIndex.size();

		if (sectionCount < 1) {
			return;
		}

		int layout = 10;
		// getHeight is 0 before layout, which leaves zero slots; sectionIndexSize then halves to 0
		// and elementInterval stays 1, so every letter is shown.
		int layoutHeight = (int) Math.floor(layoutM.getHeight()/layout);
		int elementInterval = 1;

		int sectionIndexSize = sectionCount;

		while(sectionIndexSize > layoutHeight) {
			sectionIndexSize = (int)(sectionIndexSize / 2);
		}

		if (sectionIndexSize > 0) {
			elementInterval = (int)(sectionCount / sectionIndexSize);
		}

		double counter = 1;

		while(counter <= sectionCount) {

			String indexName = sectionIndex.get((int) counter-1)[0].toString();

			TextView textView = new TextView(this);

			textView.setText(indexName);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(15);
			// A weight of 1 on each label spreads the letters evenly over the strip's height.
			LinearLayout.LayoutParams lLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			textView.setLayoutParams(lLayoutParam);

			layoutM.addView(textView);

			counter = counter + elementInterval;
		}

		this.layoutHeight = layoutM.getHeight();

		layoutM.setOnTouchListener(new View.OnTouchListener(){
			// Records the touch point relative to the strip and scrolls at once; returning false
			// leaves the event unconsumed.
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
	 * Maps touchY to a section by dividing the strip height evenly over all sections: a 260 px
	 * strip with 26 sections gives 10 px bands, so touchY 35 selects entry 3.
	 */
	public void scrollToSection() {
		LinearLayout layout = (LinearLayout) findViewById(AppResources.ViewIds.sideIndex);
		layoutHeight = layout.getHeight();
		double sectionHeight = (double)layoutHeight / (double)sectionCount;
		int section = (int)((double) touchY / sectionHeight);

		// With no sections the division yields section 0, which this check rejects.
		if (section < sectionIndex.size()) {

			Object[] selectedSection = sectionIndex.get(section);
			int sectionStart = sectionPositions.get(selectedSection[0]);
			// Adds 1 because the country header view takes list position 0, so the section's first
			// row is shown at the top.
			listView.setSelection(sectionStart+1);
		}
	}

	/**
	 * Groups cities under sorted state headers and labels each group; when at least one city has a
	 * state, cities without one are left out of rows.
	 */
	private void buildRegionList() {

		sections = new ArrayList<HeaderItem>();
		rows.clear();
		// One reusable probe header; contains compares it against the collected sections, so
		// duplicate detection depends on HeaderItem's equality.
		HeaderItem si = new HeaderItem("", "middle");
		ArrayList<City> personalCityList = new ArrayList<City>();

		headerText = ((TextView)headerView.findViewById(AppResources.ViewIds.countryName)).getText().toString();

		// For México the shared cities list itself is sorted, with "Á" treated as "A" so accented
		// names sort with A.
		if (headerText.equals("México")) {
			Collections.sort(cities, new Comparator() {
				public int compare(Object o1, Object o2) {
					City city1 = (City) o1;
					City city2 = (City) o2;
					return city1.getDisplayName().replace("Á", "A").compareTo(city2.getDisplayName().replace("Á", "A"));
				}
			});
		}

		for (int i = 0; i < cities.size(); i++) {

			si.setTitle(cities.get(i).getState());
			if (cities.get(i).getState() != null && !cities.get(i).getState().equals("") && !sections.contains(si)) {
				sections.add(new HeaderItem(cities.get(i).getState(),"none"));
			}
		}

		if (sections.size() > 0) {
			Collections.sort(sections, new Comparator() {
				public int compare(Object o1, Object o2) {
					HeaderItem header1 = (HeaderItem) o1;
					HeaderItem header2 = (HeaderItem) o2;
					return header1.getTitle().compareTo(header2.getTitle());
				}
			});
		}

		for (int i = 0; i < sections.size(); i++) {

			rows.add(sections.get(i));
			personalCityList.clear();

			for (int c=0; c<cities.size(); c++) {
				if (cities.get(c).getState()!=null && cities.get(c).getState().equals(sections.get(i).getTitle())) {
					personalCityList.add(cities.get(c));
				}
			}

			// Same labelling rule as in buildList: alone for one city, top and bottom for two,
			// middle for cities between.
			if (personalCityList.size() == 1) {
				personalCityList.get(0).setLabel("alone");
			} else if (personalCityList.size() == 2) {
				personalCityList.get(0).setLabel("top");
				personalCityList.get(1).setLabel("bottom");
			} else {
				for (int a=0; a<personalCityList.size(); a++) {
					if (a == 0) {
						personalCityList.get(a).setLabel("top");
					} else if (a == personalCityList.size()-1) {
						personalCityList.get(a).setLabel("bottom");
					} else {
						personalCityList.get(a).setLabel("middle");
					}
				}
			}

			rows.addAll(personalCityList);
		}

		// Without any state the cities are listed in order with no header rows.
		if (sections.size() == 0) {
			for (int i=0; i < cities.size(); i++) {
				rows.add(cities.get(i));
			}
		}

		adapter = new PaymentGroupAdapter(SelectCityActivity.this, rows);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(this);
	}

	/**
	 * The GPS dialog is dismissed when leaving the screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.activityPaused();

		if (gpsErrorDialog != null && gpsErrorDialog.isShowing()) {
			gpsErrorDialog.dismiss();
		}
	}

	/**
	 * Both background tasks have their progress hidden and are cancelled so neither reports back
	 * to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (cityLookupTask != null) {
			cityLookupTask.dismissProgress();
			cityLookupTask.cancel(true);
		}

		if (loadAreasTask != null) {
			loadAreasTask.dismissProgress();
			loadAreasTask.cancel(true);
		}
	}

	/**
	 * Guarded by navigating so repeated taps start SelectAreaActivity only once; its result
	 * returns as request 39.
	 */
	private void openAreaSelection() {
		if (!navigating) {

			navigating = true;

			AppPreferences.setGpsErrorSelectCity(getApplicationContext(), false);

			Intent intent = new Intent(this, SelectAreaActivity.class);
			intent.putExtra("extra_session", session);
			intent.putExtra("extra_city", pendingCity);
			startActivityForResult(intent, 39);
		}
	}
	
	/**
	 * Requires pendingCity to be set; the result arrives at cityLookupListener.
	 */
	private void fetchCityAreas() {
		cityLookupTask = new AreasTask(this, true);
		cityLookupTask.setCallback(cityLookupListener);
		cityLookupTask.execute(pendingCity.getId(), true);
	}
	
	private ServiceCallback<GetAreasByCityIdResult> cityLookupListener = new ServiceCallback<GetAreasByCityIdResult>() {

		// A status code of 0 only sends a log request; any other status stores the filtered areas
		// in the session and opens area selection; a null result does nothing.
		@Override
		public void onResult(GetAreasByCityIdResult result) {
			if (result != null && result.statusCode == 0) {
				requestAreas("GetAreas", selectedCity, session.getFirstName());
			} else if (result != null) {
				session.setCoverageAreas(result.filterAreas());
				openAreaSelection();
			}
		}

		// Shows the non-cancelable not-found dialog; a failure to show it is only printed.
		@Override
		public void onFailure() {
			try {
				showDialog(59);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	};

	private ServiceCallback<LogResult> areasListener = new ServiceCallback<LogResult>() {

		// Log results are ignored; only a failure shows dialog 59.
		@Override
		public void onResult(LogResult result) {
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
	 * Opens ReportCityActivity once per visit under the same guard; a cancelled result returns the
	 * updated session as request 40.
	 */
	public void onNotFindCityClick(View v) {
		if (!navigating) {
			
			navigating = true;
			
			AppPreferences.setGpsErrorSelectCity(getApplicationContext(), false);
			Intent intent = new Intent(this, ReportCityActivity.class);
			intent.putExtra("extra_session", session);
			intent.putExtra("extra_country", country);
			startActivityForResult(intent, 40);
		}
	}

	/**
	 * Dialog 59 can only be closed by its OK button; dialog 60 also closes on an outside touch.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {

		if (59 == id) {

			notFoundDialog = new Dialog(this);
			notFoundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			notFoundDialog.setCancelable(false);
			notFoundDialog.setContentView(AppResources.LayoutIds.notFoundDialog);

			Button btnOk = (Button) notFoundDialog.findViewById(AppResources.ViewIds.notFoundOk);

			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					notFoundDialog.dismiss();
				}
			});

			return notFoundDialog;
		} else if (60 == id) {

			gpsErrorDialog = new Dialog(this);
			gpsErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			gpsErrorDialog.setCanceledOnTouchOutside(true);
			gpsErrorDialog.setContentView(AppResources.LayoutIds.gpsErrorDialog);
			TextView message = (TextView) gpsErrorDialog.findViewById(AppResources.ViewIds.gpsErrorMessage);
			message.setText(gpsErrorMessage);
			
			return gpsErrorDialog;
		}

		return super.onCreateDialog(id);
	}
	
	/**
	 * The framework calls this before each show of a managed dialog, so the GPS message and OK
	 * handler are refreshed every time, not only on creation.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (60 == id) {

			gpsErrorDialog = dialog;
			TextView message = (TextView) gpsErrorDialog.findViewById(AppResources.ViewIds.gpsErrorMessage);
			message.setText(gpsErrorMessage);
			
			RelativeLayout btnOk = (RelativeLayout) gpsErrorDialog
					.findViewById(AppResources.ViewIds.gpsErrorOk);

			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gpsErrorDialog.dismiss();
				}
			});
			
			gpsErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					System.out.println("dismissing dialog");
					
				}
			});
		}
	}

	/**
	 * Runs a LogService request; its outcome goes to areasListener.
	 */
	public void requestAreas(String name, City city, String orderId) {
		
		loadAreasTask = new LogService(this);
		loadAreasTask.setCallback(areasListener);
		loadAreasTask.execute(name, city, orderId);
	}

	String analyticsId = "";
	com.google.android.gms.analytics.Tracker tracker;

	/**
	 * Outside debug builds, sends one screen view to the analytics tracker with campaign
	 * parameters from the stored referrer; any error is only printed.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		try {
			if (!AppPreferences.isDebug(getApplicationContext())) {
				tracker = ((RenreTix) getApplication()).getTracker();
				tracker.setScreenName(ScreenNames.toScreenName(getClass().getSimpleName()));
				analyticsId = AppPreferences.getReferrer(SelectCityActivity.this);
				tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(analyticsId).build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
