/*
 * Shows one restaurant in three swipeable tabs (menu, information, reviews) and a cart bar
 * totalling the selected products, and hands the shared Order2 session on to the cart screen and
 * back to the caller. onCreate reads the restaurant and session from the launching intent, or the
 * session and flags from saved state, builds the tabs through TabPagerAdapter and may open the
 * cart at once for a reorder. onResume, onSaveInstanceState and checkSessionExpiry share
 * leaveTime, sessionExpired and waitingForResult to empty the cart and leave once the allowed idle
 * time has passed. Every exit path clears part of the session with clearCart and returns it with
 * setResult before finish.
 */
package com.renretix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.renretix.analytics.EventLogger;
import com.renretix.model.Address;
import com.renretix.model.MenuProduct;
import com.renretix.model.Order2;
import com.renretix.model.PaymentMethod;
import com.renretix.model.Restaurant;
import com.renretix.utils.AnalyticsTracker;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.LayoutImageDownloadTask;
import com.renretix.utils.ScreenNames;
import com.renretix.utils.TwitterConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Callers must put a serializable Restaurant under "extra_restaurant" and an Order2 under
 * "extra_session"; onCreate calls restaurant.getName() and getSession() without checking for null.
 */
public class RestaurantDetailActivity extends ActionBarActivity {

	public Context appContext;
	Typeface fontBold;
	Typeface fontMedium;
	Typeface fontRegular;
	Typeface fontLight;
	ViewPager viewPager;
	TabPagerAdapter tabAdapter;
	int colorUnselected, colorSelected;
	protected Restaurant restaurant;
	Dialog cartDialog, welcomeDialog;
	Button checkoutButton;
	private DecimalFormat priceFormat;
	String cartLabel;
	/**
	 * Time the idle period is measured from; checkSessionExpiry resets it after each check that
	 * passes, and onSaveInstanceState sets it to the moment of saving.
	 */
	Calendar leaveTime;
	private RelativeLayout containerLayout;
	private ActionBar actionBar;
	private ImageView headerImage;
	private LinearLayout cartLayout;
	Animation slideInAnimation;
	/**
	 * Set from outside through setReturnedFromOrder; onResume reads it once, runs the header
	 * animation and clears it again.
	 */
	private boolean returnedFromOrder = false;
	/**
	 * Set once the idle limit has passed; onActivityResult then empties the cart and leaves as
	 * soon as the cart screen returns.
	 */
	boolean sessionExpired = false;
	/**
	 * True while the cart screen opened by goToCart is running, so checkSessionExpiry empties the
	 * cart but does not leave on top of it.
	 */
	boolean waitingForResult = false;
	int restaurantPosition = 0;
	String restaurantArrival = "";
	/**
	 * Holds the value onStart reads from AppPreferences.getReferrer; every analytics hit passes it
	 * to setCampaignParamsFromUrl.
	 */
	private String restaurantId2 = "";

	public boolean returnedFromOrder() {
		return returnedFromOrder;
	}

	public void setReturnedFromOrder(boolean returnedFromOrder) {
		this.returnedFromOrder = returnedFromOrder;
	}

	/**
	 * Guards onSeeMyOrderClick against opening the cart twice from quick taps; onResume clears it.
	 */
	boolean orderRequested = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutIds.activity_restaurant_detail);

		// The locale is applied before any getString call below, so the tab names and cart label
		// use the language chosen in the app preferences.
		AppPreferences.setAppLocale(getBaseContext(),getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));

		// Totals show at most one decimal and no trailing zero, so 12.0 prints as "12".
		priceFormat = new DecimalFormat("#.#");
        appContext = this.getApplicationContext();
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		cartLabel = getString(AppResources.StringIds.see_my_order);

		fontBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		fontMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		fontRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		fontLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		colorUnselected = getResources().getColor(AppResources.ColorRes.tab_text_unselected);
		colorSelected = getResources().getColor(AppResources.ColorRes.tab_text_selected);

		Intent intent = getIntent();

		// The restaurant and session always come from the intent first; on recreation the session
		// is replaced by the saved copy further down.
		restaurant = (Restaurant) intent.getSerializableExtra("extra_restaurant");
		setSession((Order2) intent.getSerializableExtra("extra_session"));
		
		// Runs after actionBar and the fonts are set, because setActionBarTitle uses both.
		setActionBarTitle(restaurant.getName());

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		viewPager = (ViewPager) findViewById(AppResources.ViewIds.pager);

		// The adapter registers itself as the tab listener, the pager adapter and the page
		// listener, so the tabs below must be added through it and not directly on tabHost.
		tabAdapter = new TabPagerAdapter(this, tabHost, viewPager);

		final String[] tabNames = { getString(AppResources.StringIds.tab_menu).toUpperCase(), getString(AppResources.StringIds.tab_information).toUpperCase(),
				getString(AppResources.StringIds.tab_comments).toUpperCase() };

		// Tab order sets the page index: 0 menu, 1 information, 2 reviews;
		// TabPagerAdapter.updateTabStyles relies on exactly these three positions.
		tabAdapter.addTab(tabHost.newTabSpec("menu").setIndicator(tabNames[0]), RestaurantMenuFragment.class, null);
		tabAdapter.addTab(tabHost.newTabSpec("information").setIndicator(tabNames[1]), RestaurantInfoFragment.class, null);
		tabAdapter.addTab(tabHost.newTabSpec("comments").setIndicator(tabNames[2]), RestaurantReviewsFragment.class, null);

		// Styling runs after all three tabs exist, because it loops over the tab widget's
		// children.
		styleTabs(tabHost);

		checkoutButton = (Button) findViewById(AppResources.ViewIds.btn_see_my_order);
		checkoutButton.setTypeface(fontMedium);
		
		// After recreation the flags, position, arrival value, session and leave time come from
		// the bundle written by onSaveInstanceState, and expiry is checked at once against the
		// saved leave time.
		if (savedInstanceState != null) {

			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
			alreadyEnteredReOrder = savedInstanceState.getBoolean("alreadyEnteredReOrder");
			waitingForResult = savedInstanceState.getBoolean("requestedResultFromActivity");
			setSession((Order2) savedInstanceState.getSerializable("extra_session"));
			restaurantPosition = savedInstanceState.getInt("restaurant_position");
			restaurantArrival = savedInstanceState.getString("restaurant_arrival");
			leaveTime = (Calendar)savedInstanceState.getSerializable("calendarLeave");

			checkSessionExpiry();

		} else {

			// On a first launch the leave time starts now, so expiry counts from opening the
			// screen.
			restaurantPosition = intent.getIntExtra("restaurant_position", 0);
			restaurantArrival = intent.getStringExtra("restaurant_arrival");
			leaveTime = Calendar.getInstance();
		}

		AppPreferences.incrementProfilesViewed(this);
		if (AppPreferences.isAmplitudeEnabled(this.getApplicationContext())) {
			AnalyticsTracker.getInstance().trackRestaurantProfile(getSession(), this, restaurant, restaurantPosition, restaurantArrival);
		}

		// A reorder clears both addresses, refreshes the cart bar and opens the cart straight
		// away; alreadyEnteredReOrder survives recreation through the bundle, so a rotation does
		// not open the cart a second time.
		fromReorder = (intent.getBooleanExtra("reorder", false));
		containerLayout = (RelativeLayout) findViewById(AppResources.ViewIds.container_layout);
		cartLayout = (LinearLayout) findViewById(AppResources.ViewIds.cart_layout);
		cartLayout.setBackgroundResource(AppResources.CountryIds.cart_background);

		headerImage = (ImageView) findViewById(AppResources.ViewIds.header_image);

		slideInAnimation = AnimationUtils.loadAnimation(this, AppResources.AnimIds.slide_in);

		if (fromReorder) {
			
			getSession().setSearchAddress((Address) null);
			getSession().setDeliveryAddress((Address) null);
			updateCartTotal(getSession());
			
			if (!alreadyEnteredReOrder)
				goToCart();

			alreadyEnteredReOrder = true;
		}

		if (!AppPreferences.getMenuTutorialSeen(this)) {
			// show the welcome dialog only once
			AppPreferences.setMenuTutorialSeen(this, true);
			// Dialog id 76 is built as the tutorial overlay in onCreateDialog.
			showDialog(76);
		}

	}

	/**
	 * Compares the time since leaveTime with the limit; the limit is TwitterConfig.resultsPerPage
	 * read as minutes and turned into milliseconds, so a value of 20 gives 1,200,000 ms. When the
	 * gap reaches the limit the session is marked expired and the cart is emptied while the
	 * delivery address is kept. The screen is left only if no cart screen is waiting to return;
	 * otherwise onActivityResult leaves later. A check that passes moves leaveTime to now, so the
	 * idle period restarts from every resume.
	 */
	public void checkSessionExpiry() {

		Calendar now = Calendar.getInstance();
		long currentDate = now.getTime().getTime();
		long storedDate = leaveTime.getTime().getTime();

		long diffLeave = currentDate - storedDate;
		long sessionExpiry = TimeUnit.MILLISECONDS.convert(TwitterConfig.resultsPerPage, TimeUnit.MINUTES);
		
		if (diffLeave >= sessionExpiry) {
			sessionExpired = true;
			clearCart(false);
			if (!waitingForResult)
				onBackPressed();
		} else {
			leaveTime = Calendar.getInstance();
		}
	}

	boolean fromReorder = false;
	boolean alreadyEnteredReOrder = false;
	private Order2 session;
	public Order2 getSession() {
		return session;
	}

	public void setSession(Order2 _session) {
		session = _session;
	}

	/**
	 * Resets the order-specific parts of the session: notes, contact phone, payment method, cart
	 * contents and the first-order discount. It also sets the stored repeat order id to 0 and the
	 * static Order2.baseAmount to 0.0, so both reset for every Order2, not only this session. The
	 * delivery address is cleared only when unsetDelivery is true.
	 */
	private void clearCart(boolean unsetDelivery) {

		getSession().setNotes("");
		getSession().setContactPhone("");
		getSession().setPaymentMethod((PaymentMethod) null);
		getSession().getCart().clear();
		if(unsetDelivery)
			getSession().setDeliveryAddress((Address) null);
		AppPreferences.setRepeatOrderId(this.getApplicationContext(), Long.valueOf(0L));
		getSession().setFirstOrderDiscountApplied(false);
		getSession().setFirstOrderDiscount(0);
		Order2.baseAmount = 0.0;

	}

	/**
	 * The whole body sits in a try block, so an exception in any step is printed and the rest of
	 * the steps are skipped.
	 */
	@Override
	protected void onResume() {
		try {
			// Allows the see-my-order button to open the cart again after coming back from it.
			orderRequested = false;
			System.out.println("on resume " + returnedFromOrder());
			super.onResume();
			updateCartTotal(getSession());
			AppEventsLogger.activateApp(getApplicationContext(), getString(AppResources.StringIds.facebook_app_id));

			// Coming back from an order slides the header away once; any other resume selects the
			// menu tab.
			if (returnedFromOrder()) {
				hideWithAnimation(headerImage);
				
				setReturnedFromOrder(false);

			} else {

				tabHost.setCurrentTabByTag("menu");
			}

			EventLogger.logEvent("RestaurantDetailActivity", getSession(), restaurant,
					AppPreferences.getCoordinates(getApplicationContext()));
			// Runs last, so the cart bar and analytics above still run on a resume that then
			// leaves the screen.
			checkSessionExpiry();
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	TabHost tabHost;

	/**
	 * Gives every tab the country background, no padding and one centred line of regular text in
	 * the unselected colour, then makes the current tab bold in the selected colour. Text is 13
	 * sp, or 16 sp when the screen is at least 700 by 1024 pixels: a 720 by 1280 screen gets 16, a
	 * 480 by 800 screen gets 13.
	 */
	@SuppressLint("NewApi")
	public void styleTabs(TabHost tabHost) {

		if (Build.VERSION.SDK_INT > 8) {
			tabHost.getTabWidget().setStripEnabled(false);
		}
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int textSize = 13;

		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		if (screenWidth >= 700 && screenHeight >= 1024) {
			// larger tab text on big screens
			textSize = 16;
		}

		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

			tabHost.getTabWidget().getChildAt(i).setBackgroundResource(AppResources.CountryIds.tab_background);

			tabHost.getTabWidget().getChildAt(i).setPadding(0, 0, 0, 0);

			final TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);

			tv.setTextSize(textSize);

			tv.setTypeface(fontRegular);
			tv.setLines(1);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(colorUnselected);

			// Below API 11 the tab height and title margin are set by hand from density: at
			// density 1.5 the tab is 72 px tall and the bottom margin is 19 px, since 19.5 is
			// truncated.
			if (Build.VERSION.SDK_INT < 11) {
				final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabHost.getTabWidget().getChildAt(i).getLayoutParams();
				final int h = (int) (48 * metrics.density);
				final int m = (int) (13 * metrics.density);
				params.height = h;
				tabHost.getTabWidget().getChildAt(i).setLayoutParams(params);

				final RelativeLayout.LayoutParams paramsString = (RelativeLayout.LayoutParams) tv.getLayoutParams();
				paramsString.setMargins(0, 0, 0, m);
				tv.setLayoutParams(paramsString);
			}
		}

		// Later tab switches are restyled by TabPagerAdapter.updateTabStyles; this only sets the
		// tab that is current when the tabs are first built.
		final TextView tvf = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title);
		tvf.setTextSize(textSize);
		tvf.setTypeface(fontBold);
		tvf.setTextColor(colorSelected);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The current time is saved as the leave time and also kept in leaveTime, so after recreation
	 * checkSessionExpiry counts idle time from the moment of saving.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("tab", "1");
		outState.putBoolean("alreadyEnteredReOrder", alreadyEnteredReOrder);
		outState.putBoolean("requestedResultFromActivity", waitingForResult);
		outState.putInt("restaurant_position", restaurantPosition);
		outState.putString("restaurant_arrival", restaurantArrival);

		Calendar now = Calendar.getInstance();
		outState.putSerializable("calendarLeave", now);

		leaveTime = now;
		outState.putSerializable("extra_session", getSession());

	}

	/**
	 * Keeps the TabHost and the ViewPager in step in both directions: a tab click moves the pager
	 * and a swipe selects the tab. Each TabInfo's index in tabs is both its tab index and its page
	 * position. The context must be the RestaurantDetailActivity, because updateTabStyles casts it
	 * to read fonts, colours and the tracker.
	 */
	public static class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

		public TabPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			context = activity;
			this.tabHost = tabHost;
			viewPager = pager;
			tabHost.setOnTabChangedListener(this);
			viewPager.setAdapter(this);
			viewPager.setOnPageChangeListener(this);

		}

		private final Context context;

		private final TabHost tabHost;

		private final ViewPager viewPager;

		/**
		 * Filled only by addTab, in the same order as the tabs added to tabHost.
		 */
		private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();

		static final class TabInfo {
			private final String tag;
			private final Class<?> fragmentClass;
			private final Bundle args;

			TabInfo(String id, Class<?> clss, Bundle args) {
				this.tag = id;
				this.fragmentClass = clss;
				this.args = args;
			}
		}

		/**
		 * TabHost needs content for each tab, so every tab gets an empty zero-size view while the
		 * ViewPager shows the real fragment.
		 */
		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context context;

			public DummyTabFactory(Context cts) {
				context = cts;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(context);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		/**
		 * Adds to tabs before tabHost, so the page for the new tab exists when the tab is added;
		 * notifyDataSetChanged lets the pager see the larger count.
		 */
		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(context));
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, clss, args);
			tabs.add(info);
			tabHost.addTab(tabSpec);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		/**
		 * FragmentPagerAdapter asks for this only when the fragment for a position is not already
		 * held by the fragment manager; the fragment is built from its class name with the stored
		 * arguments, null for all three tabs here.
		 */
		@Override
		public Fragment getItem(int position) {

			TabInfo info = tabs.get(position);
			return Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
		}

		/**
		 * Restyles the tabs, then moves the pager only if it is on another page. When a swipe set
		 * the tab, the pager is already on that page, so the two listeners do not call each other
		 * in a loop.
		 */
		@Override
		public void onTabChanged(String tabId) {
			final int position = tabHost.getCurrentTab();

			updateTabStyles(tabHost);

			if (viewPager.getCurrentItem() != position) {
				viewPager.setCurrentItem(position);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Focus into the tab widget is blocked while the tab is switched, so a swipe does not move
		 * focus onto the tabs; the old setting is then restored.
		 */
		@Override
		public void onPageSelected(int position) {
			final TabWidget widget = tabHost.getTabWidget();
			final int oldFocusability = widget.getDescendantFocusability();
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			tabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		/**
		 * Does nothing unless all three tab children exist. The current tab's title turns bold in
		 * the selected colour and the other two turn regular in the unselected colour. When a
		 * tracker exists and the app is not in debug mode, each switch also sends a
		 * "SegmentValueChanged" event and a screen view named after that tab.
		 */
		private void updateTabStyles(TabHost tabs) {

			if (tabs != null && tabs.getTabWidget().getChildAt(0) != null && tabs.getTabWidget().getChildAt(1) != null
					&& tabs.getTabWidget().getChildAt(2) != null) {

				TextView tvActiveTab = ((TextView) tabs.getTabWidget().getChildAt(tabs.getCurrentTab()).findViewById(android.R.id.title));

				tvActiveTab.setTypeface(((RestaurantDetailActivity) context).fontBold);
				tvActiveTab.setTextColor(((RestaurantDetailActivity) context).colorSelected);

				if (tabs.getCurrentTab() == 0) {
					if (!AppPreferences.isDebug(context.getApplicationContext()) && 
							((RestaurantDetailActivity) context).tracker != null) {
						((RestaurantDetailActivity) context).tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("RestaurantProfile").setAction("SegmentValueChanged")
								.setLabel("ViewMenu").setCampaignParamsFromUrl(((RestaurantDetailActivity) context).getRestaurantId()).build());
						((RestaurantDetailActivity) context).tracker.setScreenName(ScreenNames.toScreenName("FragmentMenu"));
						((RestaurantDetailActivity) context).tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(((RestaurantDetailActivity) context).getRestaurantId())
								.build());
					}
					((TextView) tabs.getTabWidget().getChildAt(1).findViewById(android.R.id.title))
							.setTypeface(((RestaurantDetailActivity) context).fontRegular);
					((TextView) tabs.getTabWidget().getChildAt(1).findViewById(android.R.id.title))
							.setTextColor(((RestaurantDetailActivity) context).colorUnselected);

					((TextView) tabs.getTabWidget().getChildAt(2).findViewById(android.R.id.title))
							.setTypeface(((RestaurantDetailActivity) context).fontRegular);
					((TextView) tabs.getTabWidget().getChildAt(2).findViewById(android.R.id.title))
							.setTextColor(((RestaurantDetailActivity) context).colorUnselected);

				} else if (tabs.getCurrentTab() == 1) {

					if (!AppPreferences.isDebug(context.getApplicationContext()) &&
							((RestaurantDetailActivity) context).tracker != null) {

						((RestaurantDetailActivity) context).tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("RestaurantProfile").setAction("SegmentValueChanged")
								.setLabel("ViewInfo").setCampaignParamsFromUrl(((RestaurantDetailActivity) context).getRestaurantId()).build());
						((RestaurantDetailActivity) context).tracker.setScreenName(ScreenNames.toScreenName("FragmentInformation"));
						((RestaurantDetailActivity) context).tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(((RestaurantDetailActivity) context).getRestaurantId())
								.build());
					}

					((TextView) tabs.getTabWidget().getChildAt(0).findViewById(android.R.id.title))
							.setTypeface(((RestaurantDetailActivity) context).fontRegular);
					((TextView) tabs.getTabWidget().getChildAt(0).findViewById(android.R.id.title))
							.setTextColor(((RestaurantDetailActivity) context).colorUnselected);

					((TextView) tabs.getTabWidget().getChildAt(2).findViewById(android.R.id.title))
							.setTypeface(((RestaurantDetailActivity) context).fontRegular);
					((TextView) tabs.getTabWidget().getChildAt(2).findViewById(android.R.id.title))
							.setTextColor(((RestaurantDetailActivity) context).colorUnselected);

				} else if (tabs.getCurrentTab() == 2) {
					
					if (!AppPreferences.isDebug(context.getApplicationContext()) && 
							((RestaurantDetailActivity) context).tracker != null) {

						((RestaurantDetailActivity) context).tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("RestaurantProfile").setAction("SegmentValueChanged")
								.setLabel("ViewComments").setCampaignParamsFromUrl(((RestaurantDetailActivity) context).getRestaurantId()).build());
						((RestaurantDetailActivity) context).tracker.setScreenName(ScreenNames.toScreenName("FragmentComment"));
						((RestaurantDetailActivity) context).tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(((RestaurantDetailActivity) context).getRestaurantId())
								.build());
					}

					((TextView) tabs.getTabWidget().getChildAt(0).findViewById(android.R.id.title))
							.setTypeface(((RestaurantDetailActivity) context).fontRegular);
					((TextView) tabs.getTabWidget().getChildAt(0).findViewById(android.R.id.title))
							.setTextColor(((RestaurantDetailActivity) context).colorUnselected);

					((TextView) tabs.getTabWidget().getChildAt(1).findViewById(android.R.id.title))
							.setTypeface(((RestaurantDetailActivity) context).fontRegular);
					((TextView) tabs.getTabWidget().getChildAt(1).findViewById(android.R.id.title))
							.setTextColor(((RestaurantDetailActivity) context).colorUnselected);
				}
			}
		}

	}

	/**
	 * Points cartDialog and welcomeDialog at the dialog about to be shown, so the click listeners
	 * created in onCreateDialog dismiss the right instance.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (75 == id) {
			cartDialog = dialog;
		} else if (76 == id) {
			welcomeDialog = dialog;
		}
	}

	/**
	 * The static download task list is cleared on every back press, even when the confirmation
	 * dialog keeps the screen open. A non-empty cart shows the cancel dialog; an empty one clears
	 * the session, dropping the delivery address only for a reorder, and returns it with result
	 * code 8.
	 */
	@Override
	public void onBackPressed() {
		LayoutImageDownloadTask.tasks.clear();
		
		if (this.getSession().getCart().getSelectedProducts().size() > 0) {
			
			showDialog(75);
			
		} else {
			
			clearCart(fromReorder);
			Intent result = new Intent();
			result.putExtra("extra_session", getSession());
			setResult(8, result);
			finish();
		}
	}

	Tracker tracker;

	/**
	 * Dialog 76 is the full-screen tutorial, closed by its button or by a tap anywhere on its
	 * container. Dialog 75 asks before dropping a non-empty cart: keep closes the dialog, cancel
	 * logs an event when tracking is on, clears the session and its delivery address, returns it
	 * with result code 8 and finishes.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		if (76 == id) {
			welcomeDialog = new Dialog(this, android.R.style.Theme_Translucent);
			welcomeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			welcomeDialog.setCancelable(true);
			welcomeDialog.setContentView(AppResources.LayoutIds.dialog_menu_tutorial);
			Button dismiss = (Button) welcomeDialog.findViewById(AppResources.ViewIds.btn_close_tutorial);
			dismiss.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					welcomeDialog.dismiss();
				}
			});
			RelativeLayout container = (RelativeLayout) welcomeDialog.findViewById(AppResources.ViewIds.tutorial_container);
			container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					welcomeDialog.dismiss();
				}
			});

			return welcomeDialog;

		} else if (75 == id) {
			cartDialog = new Dialog(this);
			cartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			cartDialog.setContentView(AppResources.LayoutIds.dialog_cancel_order);

			Button dismiss = (Button) cartDialog.findViewById(AppResources.ViewIds.btn_keep_order);
			dismiss.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cartDialog.dismiss();

				}
			});
			Button apply = (Button) cartDialog.findViewById(AppResources.ViewIds.btn_cancel_order);
			apply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!AppPreferences.isDebug(getApplicationContext()) && tracker!=null){
						tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Cart").setAction("ButtonPressed").setLabel("CancelOrderCart").setCampaignParamsFromUrl(getRestaurantId()).build());
					}
					clearCart(true);
					Intent result = new Intent();
					result.putExtra("extra_session", getSession());
					setResult(8, result);
					finish();
					cartDialog.dismiss();
				}
			});

			return cartDialog;

		} else {

			return super.onCreateDialog(id);
		}
	}

	/**
	 * The up button goes through onBackPressed, so it asks the same cart question as the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled;

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	/**
	 * Replaces the action bar title with a custom view: tv_title is hidden and tv_title2 shows the
	 * text in the medium font. The layout is inflated without a parent, so its own root layout
	 * parameters are not applied.
	 */
	private void setActionBarTitle(String text) {

		actionBar.setIcon(AppResources.CountryIds.action_bar_background);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView((View) null);

		
		LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup parent = null;
		View customNav = li.inflate(AppResources.LayoutIds.action_bar_title, parent);

		TextView logo = (TextView) customNav.findViewById(AppResources.ViewIds.tv_title);
		logo.setVisibility(View.GONE);

		TextView title = (TextView) customNav.findViewById(AppResources.ViewIds.tv_title2);
		title.setVisibility(View.VISIBLE);
		title.setText(text);
		title.setTypeface(fontMedium);
		actionBar.setCustomView(customNav);
	}

	/**
	 * The address field is found only when the shown layout contains it. If it has no focus, it
	 * takes focus and gets this key once; the key still goes on to the normal handling afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Forward key presses to the address field when it is present
		AutoCompleteTextView addressTextView = (AutoCompleteTextView) findViewById(AppResources.ViewIds.address_text_view);
		if (addressTextView != null) {
			if (!addressTextView.hasFocus()) {
				addressTextView.requestFocus();
				addressTextView.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores the given session, then adds the subtotals of its selected products; products of 5.0
	 * and 7.25 give 12.25. Any total above zero shows the cart bar with the label and amount. A
	 * total of zero or less, including an empty cart, hides the bar.
	 */
	public void updateCartTotal(Order2 session) {

		setSession(session);
		ArrayList<MenuProduct> selectedProducts = getSession().getCart().getSelectedProducts();
		double total = 0;
		for (int i = 0; i < selectedProducts.size(); i++) {
			double subTotal = selectedProducts.get(i).getSubtotal();
			total += subTotal;
		}

		if (total > 0) {

			// The text of getCurrencySymbol is placed directly before the total, and the total has at
			// most one decimal. For example, 12.25 prints as "12.2" under the default HALF_EVEN
			// rounding.
			checkoutButton.setText(cartLabel + " (" + getSession().getCurrencySymbol() + priceFormat.format(total) + ")");
			cartLayout.setVisibility(View.VISIBLE);
		} else {

			cartLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Plays slideInAnimation together with a 750 ms downward move by the height of
	 * containerLayout, then sets the view GONE at the end so it stops taking layout space. If the
	 * container has not been laid out, its height is 0 and the view does not move before it is
	 * hidden.
	 */
	public void hideWithAnimation(final View viewToHide) {

		TranslateAnimation transAnimation = new TranslateAnimation(0, 0, 0, containerLayout.getHeight());
		transAnimation.setDuration(750);

		transAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				viewToHide.setVisibility(View.GONE);

			}
		});

		// True makes both animations share one interpolator.
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(slideInAnimation);
		animSet.addAnimation(transAnimation);

		viewToHide.startAnimation(animSet);
	}

	public void onSeeMyOrderClick(View v) {
		if (!orderRequested) {
			orderRequested = true;
			System.out.println("onSeeMyOrderClick");
			goToCart();
		}
	}

	/**
	 * Sets waitingForResult before starting the cart, so an expiry check meanwhile only empties
	 * the cart and leaves once the cart returns. Request code 38 is matched in onActivityResult.
	 */
	public void goToCart() {
		waitingForResult = true;
		Intent aIntent = new Intent(this, CartActivity.class);
		aIntent.putExtra("extra_session", getSession());
		aIntent.putExtra("extra_restaurant", restaurant);
		startActivityForResult(aIntent, 38);
	}

	/**
	 * Clears waitingForResult first on every return.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		waitingForResult = false;
		// With RESULT_OK from the cart, the session and restaurant are taken back from the result;
		// "param" set to true makes the menu fragment reload through its static flag. If the
		// session expired while the cart was open, the cart is emptied, so onBackPressed finishes
		// at once instead of asking.
		if (RESULT_OK == resultCode && 38 == requestCode) {
			setSession((Order2) data.getSerializableExtra("extra_session"));
			restaurant = (Restaurant) data.getSerializableExtra("extra_restaurant");

			if (data.getBooleanExtra("param", false)) {
				RestaurantMenuFragment.needsReload = true;
			}
			if (sessionExpired) {
				getSession().getCart().clear();
				onBackPressed();
			}

		} else { 
			
			// A cancelled cart (result code 0) empties the cart, passes the session back with
			// result code 0 and closes this screen too; any exception here is only printed.
			if (resultCode == 0 && 38 == requestCode) {
				try {

                                        Order2 session = (Order2) data.getSerializableExtra("extra_session");
                                        setSession(session);
                                        getSession().getCart().clear();
                                        Intent result = new Intent();
                                        result.putExtra("extra_session", getSession());

                                        setResult(0, result);
                                        finish();
				} catch (Exception ex) {
					System.out.println(ex);
				}

			} else {
				// Other results go to the default handling, with the same exit when the session
				// has expired.
				super.onActivityResult(requestCode, resultCode, data);
				if (sessionExpired) {
					getSession().getCart().clear();
					onBackPressed();
				}
			}
		}
	}

	/**
	 * The tracker is set only when the city code is not "No", the app is not in debug mode, the
	 * session's city has a country and that country's code is not "mx". Any exception is printed
	 * and the tracker stays null, and every use of the tracker checks for null first.
	 */
	@Override
	protected void onStart() {
            super.onStart();
            try {
                    if (!AppPreferences.getCityCode(getApplicationContext()).equals("No") && !AppPreferences.isDebug(getApplicationContext()) && session.getCity().getCountry() != null && !session.getCity().getCountry().getCode().equals("mx")) {
                            tracker = ((RenreTix) getApplication()).getTracker();
                            setRestaurantId(AppPreferences.getReferrer(this));
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
	}

	public String getRestaurantId() {
		return restaurantId2;
	}

	public void setRestaurantId(String restaurantId) {
		this.restaurantId2 = restaurantId;
	}

	public Tracker getTracker() {
		return tracker;
	}
}
