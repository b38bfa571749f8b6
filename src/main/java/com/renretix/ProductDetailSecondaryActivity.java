/*
 * Lets the user choose one detail for each slot of a product option and returns the filled option
 * to the calling activity. onCreate reads the option and session from the intent or saved state,
 * pads the selection list with empty-named placeholders and adds one button per slot. A button
 * click stores that button in selectedButton and shows dialog 74, whose list setupOptionsDialog
 * rebuilds for that slot; picking a row writes the detail into the slot and relabels the button.
 * onAcceptClick returns the option only when every slot has a name, otherwise it reopens the
 * dialog on the first empty slot. A leave timestamp kept across saves and resumes calls
 * onBackPressed when the activity comes back after the configured number of minutes.
 */
package com.renretix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.TextUtils.TruncateAt;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.tracking.lifecycle.ActivityTracker;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.renretix.adapters.SelectableItem;
import com.renretix.adapters.SelectableItemAdapter;
import com.renretix.analytics.EventLogger;
import com.renretix.customtypeface.CustomTypefaceSpan;
import com.renretix.customtypeface.CustomTypefaceText;
import com.renretix.model.MenuProductOption;
import com.renretix.model.MenuProductOptionDetail;
import com.renretix.model.Order2;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.ScreenNames;
import com.renretix.utils.TwitterConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ProductDetailSecondaryActivity extends ActionBarActivity implements OnClickListener{

	/**
	 * Order from the intent; supplies the currency symbol for list rows and is passed to event
	 * logging.
	 */
	private Order2 session;
	/**
	 * Option being edited; its selected-details list has one entry per slot, and an entry with an
	 * empty name counts as unselected everywhere in this class.
	 */
	private MenuProductOption productOption;
	private LinearLayout optionsContainer;
	private Button acceptButton;
	Dialog optionsDialog;
	SelectableItemAdapter optionsAdapter;
	/**
	 * Button of the slot the dialog is editing; its tag is the 1-based slot number, so tag minus
	 * one indexes the selected-details list.
	 */
	Button selectedButton;
	DisplayMetrics displayMetrics;
	private ActionBar actionBar;
	Typeface mediumTypeface;
	Typeface boldTypeface;
	Typeface regularTypeface;
	Typeface lightTypeface;
	/**
	 * Time of the last state save or passed timeout check; checkLeaveTimeout measures elapsed time
	 * from it.
	 */
	Calendar leaveCalendar;
	TypefaceSpan regularSpan;
	TypefaceSpan lightSpan;
	int textSize;
	/**
	 * Set to -1 or -2 while the dialog list is built and to the clicked row position on a pick; -1
	 * after cancel.
	 */
	int selectedOption =-1;
	/**
	 * Slot buttons in position order, so index i matches selected-details entry i in
	 * onAcceptClick.
	 */
	ArrayList<Button> optionButtons = new ArrayList<Button>();
	String analyticsClientId = "";
	Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(AppResources.LayoutIds.activity_product_detail_secondary);
		// Applies the stored language before any strings are read for labels and titles.
		AppPreferences.setAppLocale(getBaseContext() , getApplicationContext() , AppPreferences.getLanguage(getApplicationContext()));
		
		optionsContainer = (LinearLayout) findViewById(AppResources.ViewIds.options_container);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		
		displayMetrics = getResources().getDisplayMetrics();
		
		// Refills the same metrics object with the default display size, which drives the text
		// size below.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		// Larger screens get bigger button text: 720x1280 gives 18, while 480x800 fails both tests
		// and gives 16.
		if ((width>=700) && (height>=1024)) {
			textSize = 18;
		}else {
			textSize = 16;
		}
		
		mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

		// Regular and light spans style the two parts of every slot label built by
		// CustomTypefaceText.
		regularSpan = new CustomTypefaceSpan("", regularTypeface);
		lightSpan = new CustomTypefaceSpan("", lightTypeface);
		
		acceptButton = (Button) findViewById(AppResources.ViewIds.accept_button);
		acceptButton.setTypeface(mediumTypeface);
		
		Intent intent = getIntent();
		session = (Order2) intent.getSerializableExtra("extra_session");
		
		// On recreation the edited option and leave time come from the bundle, so picks made
		// before the restart survive; the timeout check may call onBackPressed here, but the rest
		// of onCreate still runs.
		if (savedInstanceState != null){
			productOption = (MenuProductOption) savedInstanceState.getSerializable("extra_menu_product_option");
			leaveCalendar = (Calendar) savedInstanceState.getSerializable("calendarLeave");
			checkLeaveTimeout();
		}
		else{
			productOption = (MenuProductOption) intent.getSerializableExtra("extra_menu_product_option");
			leaveCalendar =  Calendar.getInstance();
		}
		
		// First visit: fill the list with one empty-named placeholder per slot so later index
		// lookups by slot never go out of range; with quantity 3 this yields three placeholders.
		if (productOption.getSelectedDetails() == null){
			ArrayList<MenuProductOptionDetail> detailList = new ArrayList<MenuProductOptionDetail>(productOption.getQuantity());
			for (int i = 0; i < productOption.getQuantity(); i++) {
				detailList.add(new MenuProductOptionDetail("", 0.0, false));
			}
			productOption.setSelectedDetails(detailList);
		}
		
		for (int i = 0; i < productOption.getQuantity(); i++) {
			this.addOptionButton(productOption, i);
		}
		
		setupActionBarTitle(productOption.getName());
	}
	
	/**
	 * Checks if the time to leave the activity was exceeded
	 */
	private void checkLeaveTimeout(){
		// Elapsed milliseconds since leaveCalendar are compared with the TwitterConfig value read
		// as minutes; if that value were 5, the limit is 300000 ms, so a save at 10:00 and a check
		// at 10:06 (360000 ms) calls onBackPressed.
		Calendar actualTime = Calendar.getInstance();
		long diff = TimeUnit.MILLISECONDS.convert(TwitterConfig.resultsPerPage,
		        TimeUnit.MINUTES);
		
		if (actualTime.getTime().getTime()-leaveCalendar.getTime().getTime()>= diff){
			onBackPressed();
		}else{
			// Passing the check restarts the measurement from now.
			leaveCalendar = Calendar.getInstance();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.activityResumed();
		
		EventLogger.logEvent("ProductDetailSecondaryActivity", session, null, AppPreferences.getCoordinates(getApplicationContext()));
		// Runs on every resume, so returning from the background after the limit leaves the
		// screen.
		checkLeaveTimeout();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.activityPaused();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showDialog(74), so the list is rebuilt for whichever slot
		// selectedButton points to at that moment.
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 74:
			optionsDialog = dialog;
			optionsDialog.setCanceledOnTouchOutside( true );
			optionsDialog.setCancelable( true );
			setupOptionsDialog(dialog);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 74:
			// Created once per activity for id 74; later shows reuse this dialog and only go
			// through onPrepareDialog.
			optionsDialog = new Dialog( this );
			optionsDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
			optionsDialog.setCanceledOnTouchOutside( true );
			optionsDialog.setCancelable( true );
			setupOptionsDialog(optionsDialog);
			dialog = optionsDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@SuppressLint("NewApi")
	private void setupOptionsDialog(Dialog dialog) {
		// Without a chosen slot the dialog gets no content set here.
		if (selectedButton != null){
			optionsDialog = dialog;
			optionsDialog.setContentView(AppResources.LayoutIds.dialog_option_list);

			ListView listView = (ListView) optionsDialog.findViewById(AppResources.ViewIds.options_list);
			if (android.os.Build.VERSION.SDK_INT > 8) {
				listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}

			TextView dialogTitleTextView = (TextView) optionsDialog.findViewById(AppResources.ViewIds.dialog_title);
			MenuProductOption optionObject = productOption;
			// When the option name equals this literal, the title becomes the localized option
			// label plus the 1-based slot number instead of the raw name.
			if(optionObject.getName().equals("Opci\ufffdn")){
				dialogTitleTextView.setText(getString(AppResources.StringIds.option_label)+" "+selectedButton.getTag());
			}
			else{
				dialogTitleTextView.setText(optionObject.getName());
			}
			ArrayList<MenuProductOptionDetail> details = optionObject.getDetails();
			
			String[] product_options = new String[details.size()];
			ArrayList<SelectableItem> listOptionsWithSelectable = new ArrayList<SelectableItem>();
			
			// check if some of the options is selected
			String selectedOptionName = "";
			boolean isOptionSelected = false;
			// Converts the 1-based button tag to the index of this slot in the selected-details
			// list.
			int itemNumber = Integer.parseInt(String.valueOf(selectedButton.getTag()))-1;

			// A non-empty name means the slot already holds a pick; its name is used below to mark
			// the matching row.
			if (!optionObject.getSelectedDetails().get(itemNumber).getName().equals("")){
				selectedOptionName = optionObject.getSelectedDetails().get(itemNumber).getName();
				isOptionSelected = true;
			}

			// One row per available detail, labelled with its name and amount in the session
			// currency; a row is marked selected only when its name equals the slot's current
			// pick.
			for (int j = 0; j < product_options.length; j++) {
				if (!isOptionSelected){
					product_options[j] = String.valueOf(details.get(j).getNameWithAmount(session.getCurrencySymbol()));
					listOptionsWithSelectable.add(new SelectableItem(false, product_options[j]));
					selectedOption=-1;
				}else if (String.valueOf(details.get(j).getName()).equals(selectedOptionName)){
					product_options[j] = String.valueOf(details.get(j).getNameWithAmount(session.getCurrencySymbol()));
					listOptionsWithSelectable.add(new SelectableItem(true, product_options[j]));
					selectedOption=-2;
				}else{
					product_options[j] = String.valueOf(details.get(j).getNameWithAmount(session.getCurrencySymbol()));
					listOptionsWithSelectable.add(new SelectableItem(false, product_options[j]));
				}
			}
			
			optionsAdapter = new SelectableItemAdapter(this, listOptionsWithSelectable, true);
			listView.setAdapter(optionsAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					SelectableItemAdapter adapt = (SelectableItemAdapter) parent.getAdapter();
					SelectableItem item = (SelectableItem) adapt.getItem(position);
					// Clears every row's flag before marking the clicked one, so at most one row
					// shows as selected.
					for (int i = 0; i < adapt.getCount(); i++) {
						SelectableItem r = (SelectableItem) adapt.getItem(i);
						r.setSelected(false);
					}
					item.setSelected(true);
					selectedOption = position;
					adapt.notifyDataSetChanged();

					if (selectedOption!=-2){
						// Stores the detail at the clicked position into this slot, replacing the
						// placeholder or the previous pick, then refreshes the button label.
						int itemNumber = Integer.parseInt(String.valueOf(selectedButton.getTag())) - 1;
						MenuProductOptionDetail detail = productOption.getDetails().get(selectedOption);
						productOption.getSelectedDetails().set(itemNumber, detail);

						updateSelectedButtonText();
					}
					optionsDialog.dismiss();

				}
			});

			Button cancelButton = (Button) optionsDialog.findViewById(AppResources.ViewIds.cancel_button);
			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Cancel closes the dialog without touching the slot's current pick.
					selectedOption = -1;
					optionsDialog.dismiss();

				}
			});
		}
		
	}
	
	protected void addOptionButton(MenuProductOption menuProductOption, int position) {

		Button button =  new Button(this);
		
		// The first slot gets the first-background, the last the last-background, the rest the
		// middle one; with quantity 3 positions 0, 1 and 2 map to first, middle and last, and with
		// quantity 1 the single button takes the first background.
		if (position==0){
			button.setBackgroundResource(AppResources.CountryIds.option_button_first_background);
		}else if ((productOption.getQuantity().intValue()==position+1)){
			button.setBackgroundResource(AppResources.CountryIds.option_button_last_background);
		}
		else  button.setBackgroundResource(AppResources.CountryIds.option_button_middle_background);
			
		button.setEllipsize(TruncateAt.END);
		button.setMaxLines(2);
		button.setTextColor(getResources().getColor(AppResources.ColorRes.option_button_text));
		button.setGravity(Gravity.LEFT);
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setTextSize(textSize);
		// Tag is the 1-based slot number read back by the dialog, the click handler and the label
		// update.
		button.setTag(position+1);
		
		// Density-scaled pixel sizes; at density 2.0 these are 10, 20 and 16 pixels.
		int smallMargin = (int) (5 * displayMetrics.density);
		int margin = (int) (10 * displayMetrics.density);
		int bigMargin = (int) (8 * displayMetrics.density);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		button.setPadding(margin, margin, margin, smallMargin);
		layoutParams.setMargins(bigMargin, 0, bigMargin, 0);
		button.setLayoutParams(layoutParams);
		button.setLineSpacing(smallMargin, 1.0f);

		if (menuProductOption != null) {
			String optionNameToShowWithPosition = getString(AppResources.StringIds.option_label)+" "+(position+1);
			String optionNameToShowWithName = "";
		    int feature = 0;
		      
			// Restored or earlier picks show their name in the selected style; empty slots show
			// the choose prompt in the unselected style.
			if (!productOption.getSelectedDetails().get(position).getName().equals("")){
				optionNameToShowWithName = productOption.getSelectedDetails().get(position).getName();
				feature = AppResources.StyleRes.selected_option_text;
			}else{
				optionNameToShowWithName = getString(AppResources.StringIds.choose_option);
				feature = AppResources.StyleRes.unselected_option_text;
			}
			SpannableString customText = CustomTypefaceText.createOptionText(this, optionNameToShowWithPosition, optionNameToShowWithName, regularSpan, lightSpan, feature);
			
			button.setText(customText , BufferType.SPANNABLE);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Remembers which slot is being edited before the dialog is prepared.
					selectedButton = (Button) v;
					showDialog(74);

				}
			});
		}
		
		this.optionButtons.add(button);
		optionsContainer.addView(button);
	}
	
	@Override
	public void onClick(View v) {
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch(item.getItemId()){
		case android.R.id.home:
			// Clears the slot selections on the option before leaving through the up button; no
			// result intent is set on this path.
			this.productOption.setSelectedDetails((ArrayList<MenuProductOptionDetail>) null);
			this.onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;        
	}
	
	public void updateSelectedButtonText(){
		
		// Rebuilds the label from the slot's stored pick, always in the selected style, because it
		// runs only right after a pick.
		int itemNumber = Integer.parseInt(String.valueOf(selectedButton.getTag())) - 1;
		String optionNameToShowWithName = productOption.getSelectedDetails().get(itemNumber).getName();
		
		SpannableString customText = CustomTypefaceText.createOptionText(this, getString(AppResources.StringIds.option_label)+" "+(itemNumber+1) , optionNameToShowWithName, regularSpan, lightSpan, AppResources.StyleRes.selected_option_text);
		selectedButton.setText(customText , BufferType.SPANNABLE);
	}
	
	public void onAcceptClick(View v) {
		boolean finish = true;
		// Stops at the first slot with an empty name and points selectedButton at its button, so
		// the dialog opens for that slot; if every slot is named, or there are none, the option is
		// returned.
		for(int i= 0; i<productOption.getSelectedDetails().size(); i++){
			String selOption = productOption.getSelectedDetails().get(i).getName();
			if (selOption.equals("")){
				finish = false;
				selectedButton = optionButtons.get(i);
				break;
			}
		}
		if (finish){
			finishWithResult();
		}
		else {
			showDialog(74);
		}
		
	}
	
	public void finishWithResult() {
		Intent i = new Intent();
		// Returned under the same key the caller used to pass the option in.
		i.putExtra("extra_menu_product_option", productOption);
		setResult(RESULT_OK, i);
		finish();		
	}
	
	private void setupActionBarTitle(String title) {
		
        // When the option name equals this literal, the localized option label is shown as the
        // title instead.
        String optionTitle = title.equals("Opci\ufffdn") ? getString(AppResources.StringIds.option_label) : title;
		
		actionBar.setIcon(AppResources.CountryIds.action_bar_icon);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// Removes any previous custom view before the inflated title is set below.
		actionBar.setCustomView((View) null);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View actionBarCustomTitle = inflater.inflate(AppResources.LayoutIds.action_bar_title, null);

		((TextView) actionBarCustomTitle.findViewById(AppResources.ViewIds.action_bar_secondary_text)).setVisibility(View.GONE);
		TextView textView = ((TextView) actionBarCustomTitle.findViewById(AppResources.ViewIds.action_bar_title));
		textView.setVisibility(View.VISIBLE);
		textView.setText(optionTitle);
		textView.setTypeface(mediumTypeface);
		
		actionBar.setCustomView(actionBarCustomTitle);
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("extra_menu_product_option", productOption);
		// The save time becomes the leave time, both in the bundle for recreation and in the field
		// for the check in the next onResume.
		Calendar date =  Calendar.getInstance();
		outState.putSerializable("calendarLeave", date);
		leaveCalendar = date;
		super.onSaveInstanceState(outState);
	}
	
	 @Override
     protected void onStart() {
             super.onStart();
             try{
            	 	
	                 // Analytics are sent only outside debug mode; the stored referrer supplies
	                 // the campaign parameters of the screen hit.
	                 if(!AppPreferences.isDebug(getApplicationContext())){
	                 	tracker = ((RenreTix) this.getApplication()).getTracker();
	                 	tracker.setScreenName(ScreenNames.toScreenName(ProductDetailSecondaryActivity.this.getClass().getSimpleName()));
	                    analyticsClientId = AppPreferences.getReferrer(this);
						tracker.send(new HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(analyticsClientId).build());             	
	                 }
            	
             }catch(Exception e){
                 e.printStackTrace();
             }
     }
	
	

}
