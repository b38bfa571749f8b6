/*
 * Shows the cart of one restaurant order, lets the user choose order type, time slot and items to
 * delete, and sends the order on to login, address selection or checkout. At start it either
 * fetches the restaurant again or, when delivery data is already present, only asks the date
 * service for the current time. That reply is stored in the restaurant's subtitle, and
 * applyRestaurantDeliveryMode, buildDeliverySchedule and renderCart all read it from there, so
 * they must run after it. renderCart draws one row per cart product and computes totals, fee and
 * minimum-order state, which onCartCheckoutClick reads through canCheckout. The Order2 session and
 * the Restaurant are the shared state: they travel as serializable extras to each child screen,
 * come back in onActivityResult and are returned to the caller by onBackPressed. Service calls
 * report through ServiceCallback fields whose failure handlers show a connection error dialog.
 */
package com.renretix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.renretix.adapters.OptionAdapter;
import com.renretix.adapters.OptionItem2;
import com.renretix.adapters.TextItem;
import com.renretix.adapters.TextItemAdapter;
import com.renretix.analytics.EventLogger;
import com.renretix.customtypeface.CustomTypefaceText;
import com.renretix.model.Address;
import com.renretix.model.City;
import com.renretix.model.DeliveryTime;
import com.renretix.model.MenuProduct;
import com.renretix.model.Order2;
import com.renretix.model.Restaurant;
import com.renretix.model.RestaurantSchedule;
import com.renretix.model.Shipping;
import com.renretix.services.ServiceCallback;
import com.renretix.services.countries.GetDateResult;
import com.renretix.services.countries.GetDateTask;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.restaurants.RestaurantResult;
import com.renretix.services.restaurants.RestaurantService;
import com.renretix.services.restaurants.UserDiscountResult;
import com.renretix.services.restaurants.UserDiscountService;
import com.renretix.services.restaurants.ValidateCoordinatesResult;
import com.renretix.services.restaurants.ValidateCoordinatesService;
import com.renretix.services.user.DataCall;
import com.renretix.services.user.LocationsResponse;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.ScreenNames;
import com.renretix.utils.TwitterConfig;
import com.tracking.lifecycle.ActivityTracker;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Activity for the cart screen; the fields below hold its views, the selection state of the item
 * list, the slot lists and the service tasks it starts.
 */
@SuppressLint("NewApi")
public class CartActivity extends ActionBarActivity
{
	/**
	 * Sent back to the caller as the "param" extra by onBackPressed; being static, its value is
	 * shared by every instance and stays set after this activity finishes. It is set to true after
	 * a discount reply and when checkout is refused while the restaurant has service info.
	 */
	public static boolean			cartChanged			= false;

	private ActionBar				actionBar;
	LinearLayout					productsContainer;
	private ArrayList<MenuProduct>	cartProducts;
	private DecimalFormat			priceFormat;
	Button							checkoutButton;
	ImageButton						deleteButton;
	TextView						restaurantNameText, deliveryFeeText, deliveryModeText, totalLabel, totalPriceText,
			finalTotalText;
	Button							orderButton;
	/**
	 * Number of rows whose checkbox is checked; it drives the selection title, and the toolbar
	 * returns to normal when it falls to 0.
	 */
	private int						selectedCount		= 0;
	TextView						discountNoticeText, minimumOrderText, serviceFeeText;

	/**
	 * Order state passed between screens; it is replaced wholesale whenever a child activity
	 * returns its own copy, so a reference taken earlier goes stale.
	 */
	private Order2					session;
	private Restaurant				restaurant;

	/**
	 * Cart indexes of the checked rows, without duplicates; onDeleteClick removes products by
	 * these indexes, so they must match the cart order used by the last renderCart.
	 */
	ArrayList<Integer>				selectedPositions	= new ArrayList<Integer>();
	/**
	 * Row views created by renderCart, appended on each render; onDeleteClick finds the rows to
	 * animate by matching their index tag.
	 */
	ArrayList<RelativeLayout>		itemViews			= new ArrayList<RelativeLayout>();
	/**
	 * True when at least one product in the last render was shown at its plain price;
	 * updateSummaryViews reads it for the discount notice, so renderCart must set it first.
	 */
	boolean							hasPlainPriceItems	= false;
	/**
	 * Cleared by updateSummaryViews when the undiscounted subtotal is below the restaurant
	 * minimum; onCartCheckoutClick then leaves the screen instead of proceeding.
	 */
	private boolean					canCheckout			= true;
	/**
	 * Row animations still running after a delete; the last one to end posts resetCartTask.
	 */
	int								pendingRemovals		= 0;
	/**
	 * Set when the login screen returns successfully so that discountListener may continue to
	 * checkout by itself; cleared again after each applied discount reply.
	 */
	boolean							returnedFromLogin	= false;

	ScrollView						scrollView;
	ImageView						emptyCartImage;
	TextView						emptyCartTitle, emptyCartMessage;
	Button							emptyCartButtonOne, emptyCartButtonTwo;

	Typeface						boldFont, mediumFont, regularFont, lightFont;

	Dialog							loadingDialog, errorDialog;

	RelativeLayout					deliveryTypeLayout, deliveryTimeLayout;
	Dialog							deliveryTypeDialog, deliveryTimeDialog;
	TextView						scheduleText;
	TextItemAdapter					deliveryTypeAdapter;
	OptionAdapter					deliveryTimeAdapter;
	/**
	 * Time the screen was last counted as active; checkSessionTimeout compares the current time
	 * against it and onSaveInstanceState refreshes it.
	 */
	Calendar						lastActiveTime;
	ListView						timeListView;
	
	/**
	 * Selectable time slots built by buildDeliverySchedule, the first entry being either the
	 * as-soon-as-possible or the no-time label; null until that method first runs.
	 */
	ArrayList<DeliveryTime>			deliverySlots, pickUpSlots;

	Tracker							tracker;

	/**
	 * Runs after the last delete animation: clears the selection, restores the normal toolbar and
	 * redraws from the session, whose products were already removed by onDeleteClick.
	 */
	final Runnable					resetCartTask		= new Runnable()
														{
															@Override
															public void run()
															{
																selectedPositions
																		.clear();
																selectedCount = 0;
																resetToolbar();
																renderCart();
															}
														};
	/**
	 * Guard against repeated checkout taps; set by onCartCheckoutClick and cleared in onResume, in
	 * the failure handlers and on paths that stay on this screen.
	 */
	boolean							checkoutInProgress	= false;
	/**
	 * Text shown by dialog 60; it must be set before showDialog(60) because both onCreateDialog
	 * and onPrepareDialog copy it into the dialog.
	 */
	String							errorMessage		= "";

	/**
	 * Builds the screen, restores session and restaurant from the saved state or the launching
	 * intent, and starts the server call that eventually draws the cart. The restaurant must be
	 * present in one of those sources, since its name and delivery fields are read right away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R2.LayoutIds.activityCart);
		// Applies the stored language so the strings read from resources below come in that
		// language.
		AppPreferences.setAppLocale(getBaseContext(),
				getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));
		// One optional decimal digit: 12.34 prints as 12.3, 12.0 as 12 and 12.36 as 12.4.
		priceFormat = new DecimalFormat("#.#");

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R2.DrawableIds.defaultLogo);

		boldFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
		lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

		scrollView = (ScrollView) findViewById(R2.ViewIds.cartScroll);
		emptyCartImage = (ImageView) findViewById(R2.ViewIds.emptyCartImage);
		emptyCartTitle = (TextView) findViewById(R2.ViewIds.emptyCartTitle);
		emptyCartTitle.setTypeface(mediumFont);
		emptyCartMessage = (TextView) findViewById(R2.ViewIds.emptyCartMessage);
		emptyCartMessage.setTypeface(lightFont);
		emptyCartButtonOne = (Button) findViewById(R2.ViewIds.emptyCartButtonOne);
		emptyCartButtonTwo = (Button) findViewById(R2.ViewIds.emptyCartButtonTwo);
		emptyCartButtonTwo.setTypeface(mediumFont);
		emptyCartButtonOne.setTypeface(mediumFont);
		orderButton = (Button) findViewById(R2.ViewIds.orderButton);
		scheduleText = (TextView) findViewById(R2.ViewIds.scheduleText);
		Intent intent = getIntent();
		// A non-null bundle means the activity is being recreated; the saved values then take the
		// place of the intent extras.
		if (null != savedInstanceState)
		{
			session = (Order2) savedInstanceState.getSerializable("extra_session");
			restaurant = (Restaurant) savedInstanceState.getSerializable("extra_restaurant");
			lastActiveTime = (Calendar) savedInstanceState.getSerializable("calendarLeave");
			// Closes the screen through onBackPressed when the saved leave time is older than the
			// timeout; otherwise restarts the timer.
			checkSessionTimeout();
		}
		else
		{
			restaurant = (Restaurant) intent.getSerializableExtra("extra_restaurant");
			session = (Order2) intent.getSerializableExtra("extra_session");
			// A fresh start counts as activity at this moment.
			lastActiveTime = Calendar.getInstance();
		}

		orderButton.setTypeface(regularFont);
		checkoutButton = (Button) findViewById(R2.ViewIds.checkoutButton);
		checkoutButton.setTypeface(mediumFont);
		deliveryTypeLayout = (RelativeLayout) findViewById(R2.ViewIds.deliveryTypeLayout);
		deliveryTimeLayout = (RelativeLayout) findViewById(R2.ViewIds.deliveryTimeLayout);
		deleteButton = (ImageButton) findViewById(R2.ViewIds.deleteButton);
		restaurantNameText = (TextView) findViewById(R2.ViewIds.restaurantName);
		restaurantNameText.setTypeface(mediumFont);
		restaurantNameText.setText(restaurant.getName());
		finalTotalText = (TextView) findViewById(R2.ViewIds.finalTotal);
		finalTotalText.setTypeface(mediumFont);

		productsContainer = (LinearLayout) findViewById(R2.ViewIds.productsContainer);

		setToolbarTitle(getString(R2.StringIds.cartTitle), false);

		deliveryFeeText = (TextView) findViewById(R2.ViewIds.deliveryFee);
		deliveryModeText = (TextView) findViewById(R2.ViewIds.deliveryMode);
		deliveryModeText.setTypeface(lightFont);
		deliveryFeeText.setTypeface(lightFont);
		scheduleText.setTypeface(lightFont);
		totalPriceText = (TextView) findViewById(R2.ViewIds.totalPrice);
		totalLabel = (TextView) findViewById(R2.ViewIds.totalLabel);
		totalPriceText.setTypeface(mediumFont);
		totalLabel.setTypeface(mediumFont);

		discountNoticeText = (TextView) findViewById(R2.ViewIds.discountNotice);
		serviceFeeText = (TextView) findViewById(R2.ViewIds.serviceFee);
		minimumOrderText = (TextView) findViewById(R2.ViewIds.minimumOrder);

		// with the delivery data already present only the server date is loaded,
		// otherwise the whole restaurant is fetched again
		if (restaurant.getAreaList() != null && restaurant.getAreaList().length != 0
				&& restaurant.deliveryMode != Restaurant.DeliveryMode.NONE
				&& restaurant.getSchedules() != null && restaurant.getSchedules().size() != 0
				&& restaurant.getDeliveryTimeMaxMinutes() != 0
				&& restaurant.getNextHour() != null)
		{
			loadRestaurantDetails();
		}
		else
		{
			// Delivery controls and totals stay hidden until the restaurant reply arrives;
			// applyRestaurantDeliveryMode and renderCart show them again.
			deliveryTypeLayout.setVisibility(View.GONE);
			deliveryTimeLayout.setVisibility(View.GONE);
			totalLabel.setVisibility(View.GONE);
			totalPriceText.setVisibility(View.GONE);
			orderButton.setVisibility(View.GONE);
			finalTotalText.setVisibility(View.GONE);

			// restaurantByIdListener copies the fetched fields into this restaurant and then calls
			// loadRestaurantDetails, rejoining the other branch.
			loadRestaurantById(restaurant.getId());
		}
	}

	/**
	 * Compares the time elapsed since lastActiveTime with a limit in minutes taken from
	 * TwitterConfig.resultsPerPage. Example: with a limit of 10, a gap of 600000 ms or more closes
	 * the screen through onBackPressed, which still returns the session to the caller.
	 * lastActiveTime must be non-null, which onCreate ensures on both paths.
	 */
	private void checkSessionTimeout()
	{
		Calendar calendarNow = Calendar.getInstance();
		long countdownMillis = TimeUnit.MILLISECONDS.convert(TwitterConfig.resultsPerPage, TimeUnit.MINUTES);
		if (calendarNow.getTime().getTime() - lastActiveTime.getTime().getTime() >= countdownMillis)
		{
			onBackPressed();
		}
		else
		{
			// Each check that passes resets the timer, so only the gap between two checks counts.
			lastActiveTime = Calendar.getInstance();
		}
	}

	/**
	 * Logs the screen with session, restaurant and stored coordinates, re-enables the checkout
	 * button and re-checks the timeout; it also runs when a child activity returns, after
	 * onActivityResult.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		ActivityTracker.activityResumed();
		EventLogger.logEvent("CartActivity", session, restaurant, AppPreferences.getCoordinates(getApplicationContext()));
		checkoutInProgress = false;
		checkSessionTimeout();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		ActivityTracker.activityPaused();
	}

	/**
	 * Each task field stays null until its call is first made, hence the null checks; any started
	 * task has its progress display dismissed and is cancelled.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (restaurantByIdTask != null)
		{
			restaurantByIdTask.dismissProgress();
			restaurantByIdTask.cancel(true);
		}
		if (discountTask != null)
		{
			discountTask.dismissProgress();
			discountTask.cancel(true);
		}
		if (coordinatesTask != null)
		{
			coordinatesTask.dismissProgress();
			coordinatesTask.cancel(true);
		}
		if (restaurantInfoTask != null)
		{
			restaurantInfoTask.dismissProgress();
			restaurantInfoTask.cancel(true);
		}
		if (userAddressesTask != null)
		{
			userAddressesTask.dismissProgress();
			userAddressesTask.cancel(true);
		}
		if (validateAddressTask != null)
		{
			validateAddressTask.dismissProgress();
			validateAddressTask.cancel(true);			
		}
	}

	/**
	 * Rebuilds the product list and totals from the session cart. An empty cart swaps the list for
	 * the empty-cart message; otherwise the fee for the chosen order type is computed, one row per
	 * product is filled with its selection handling, and updateSummaryViews finishes. The favorite
	 * flag of the restaurant is what this activity sets for pick-up, and it is read back here as
	 * pick-up.
	 */
	private void renderCart()
	{
		productsContainer.removeAllViews();
		cartProducts = session.getCart().getProducts();

		// An empty cart shows only the empty-cart image, texts and two buttons; list, restaurant
		// name, total and checkout are hidden.
		if (cartProducts.size() == 0)
		{
			scrollView.setVisibility(View.GONE);
			restaurantNameText.setVisibility(View.GONE);
			finalTotalText.setVisibility(View.GONE);
			checkoutButton.setVisibility(View.GONE);
			emptyCartImage.setVisibility(View.VISIBLE);
			emptyCartTitle.setVisibility(View.VISIBLE);
			emptyCartMessage.setVisibility(View.VISIBLE);
			emptyCartButtonOne.setVisibility(View.VISIBLE);
			emptyCartButtonTwo.setVisibility(View.VISIBLE);
		}
		else
		{
			// Sum of the current, possibly discounted, product subtotals; the fee rules below are
			// applied to it.
			double subtotal = getSubtotal();
			// Pick-up orders pay no delivery fee: the fee text is blanked and both totals equal
			// the item subtotal.
			if (restaurant.isFavorite())
			{
				deliveryFeeText.setText("");
				// show total
				totalPriceText.setText(session.getCurrencySymbol()
						+ priceFormat.format(subtotal));
				finalTotalText.setText(session.getCurrencySymbol()
						+ priceFormat.format(subtotal));
			}
			else
			{
				if (restaurant.getShippingAmountRanges() != null
						&& restaurant.getShippingAmountRanges().size() > 0)
				{
					double deliveryCost = 0;
					// The first matching range wins; because && binds tighter than ||, a range
					// whose upper bound is 0 matches any subtotal, even one below its lower bound.
					// Example: subtotal 150 with a range 100 to 200 at 10 percent gives a fee of
					// 15 and a total of 165; a flat range amount of 20 would give 170.
					for (Shipping range : restaurant
							.getShippingAmountRanges())
					{
						// a range with an upper bound of 0 has no upper limit
						if (range.getFrom() <= subtotal && range.getTo() > subtotal
								|| range.getTo() == 0)
						{
							if (range.isPercentage())
							{
								deliveryCost = (((double) range
										.getShippingAmount()) / 100)
										* subtotal;
							}
							else
							{
								deliveryCost = range.getShippingAmount();
							}
							break;
						}

					}
					// When no range matches the fee stays 0, so 0 is shown as the fee and the
					// total equals the subtotal.
					subtotal += deliveryCost;
					deliveryFeeText.setText(session.getCurrencySymbol()
							+ priceFormat.format(deliveryCost));
					deliveryFeeText.setVisibility(View.VISIBLE);
					deliveryModeText.setVisibility(View.VISIBLE);

					// show total
					totalPriceText.setText(session.getCurrencySymbol()
							+ priceFormat.format(subtotal));
					finalTotalText.setText(session.getCurrencySymbol()
							+ priceFormat.format(subtotal));
				}
				else if (restaurant.hasShippingAmount())
				{

					// Single fee without ranges, either a percentage of the subtotal or a fixed
					// amount. Example: 5 percent on 80 shows 4 and a total of 84; a fixed 25 on 80
					// shows 25 and 105.
					if (restaurant.isShippingPercentage())
					{
						double originalCost = getSubtotal();
						double deliveryCost = restaurant.getShippingAmount() / 100.0 * originalCost;
						deliveryFeeText.setText(session.getCurrencySymbol()
								+ priceFormat.format(deliveryCost));
						deliveryFeeText.setVisibility(View.VISIBLE);
						deliveryModeText.setVisibility(View.VISIBLE);
						// show total
						totalPriceText.setText(session.getCurrencySymbol()
								+ priceFormat.format(originalCost
										+ deliveryCost));
						finalTotalText.setText(session.getCurrencySymbol()
								+ priceFormat.format(originalCost
										+ deliveryCost));
					}
					else
					{
						deliveryFeeText.setText(session.getCurrencySymbol()
								+ priceFormat.format(restaurant.getShippingAmount()));
						deliveryFeeText.setVisibility(View.VISIBLE);
						deliveryModeText.setVisibility(View.VISIBLE);
						// show total
						totalPriceText.setText(session.getCurrencySymbol()
								+ priceFormat.format(restaurant.getShippingAmount().doubleValue()
										+ subtotal));
						finalTotalText.setText(session.getCurrencySymbol()
								+ priceFormat.format(restaurant.getShippingAmount().doubleValue()
										+ subtotal));
					}

					// Free delivery above a threshold: with a nonzero maximum that the item
					// subtotal, fee excluded, reaches, the fee is hidden and the total reverts to
					// the subtotal. Example: threshold 200 and subtotal 210 with a fee of 25 shows
					// 210, not 235.
					if (restaurant.getMaxShippingAmount().doubleValue() != 0
							&& subtotal >= restaurant.getMaxShippingAmount())
					{
						deliveryFeeText.setVisibility(View.GONE);
						deliveryModeText.setVisibility(View.GONE);
						totalPriceText.setText(session.getCurrencySymbol()
								+ priceFormat.format(subtotal));
						finalTotalText.setText(session.getCurrencySymbol()
								+ priceFormat.format(subtotal));
					}
				}
				else
				{
					// No fee configured: only the fee amount is hidden and the total is the
					// subtotal.
					deliveryFeeText.setVisibility(View.GONE);
					// show total
					totalPriceText.setText(session.getCurrencySymbol()
							+ priceFormat.format(subtotal));
					finalTotalText.setText(session.getCurrencySymbol()
							+ priceFormat.format(subtotal));
				}
			}

			totalLabel.setVisibility(View.VISIBLE);
			totalPriceText.setVisibility(View.VISIBLE);
			finalTotalText.setVisibility(View.VISIBLE);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// sets spacing between items
			int spacing = (int) (8 * getResources().getDisplayMetrics().density);
			// Side margins of 8 density-independent pixels: on a screen with density 2 that is 16
			// pixels on each side.
			android.widget.LinearLayout.LayoutParams itemParams = new android.widget.LinearLayout.LayoutParams(
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
					android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
			itemParams.setMargins(spacing, 0, spacing, 0);
			// Reset before the loop, where any product shown at its plain price sets it again.
			hasPlainPriceItems = false;
			for (int c = 0; c < cartProducts.size(); c++)
			{
				if (AppPreferences.isDebug(this))
				{
					System.out.println(cartProducts.get(c).toString());
				}

				final RelativeLayout row = new RelativeLayout(this);
				// The tag holds the product's index in cartProducts; the checkbox and click
				// handlers read it back, so rows must be rebuilt whenever the cart order changes.
				row.setTag(c);

				// if there's only one item, apply both top and bottom corner
				// selector
				if (cartProducts.size() == 1)
				{
					// The background depends on position so the boxes join into one rounded block:
					// a single item uses the single box, otherwise the first takes the top box,
					// the last the bottom box and all others the middle box.
					row.setBackgroundResource(R2.DrawableIds.boxSingle);
				}
				else
				{
					// if first item, apply top corner selector
					if (c == 0)
					{
						row.setBackgroundResource(R2.DrawableIds.boxTop);
					}
					// if last item, apply bottom corner selector
					else if (c == cartProducts.size() - 1)
					{
						row.setBackgroundResource(R2.DrawableIds.boxBottom);
						row.setPadding(0, 0, 0, 0);
					}
					// apply middle selector
					else
					{
						row.setBackgroundResource(R2.DrawableIds.boxMiddle);
					}
				}

				row.setLayoutParams(itemParams);
				View rowItem = inflater.inflate(
						R2.LayoutIds.cartItem, null);
				row.addView(rowItem);
				// creates checkbox for row
				CheckBox checkbox = (CheckBox) rowItem.findViewById(R2.ViewIds.itemCheckbox);
				// Tagged with the trimmed product name; the selection logic below goes by the
				// row's index tag instead.
				checkbox.setTag(cartProducts.get(c).getName().trim());

				// Mirrors the checkbox into a second checkbox in the row, keeps selectedCount and
				// selectedPositions in step, switches the action bar into selection mode on the
				// first check and back through resetToolbar when the count returns to 0, and swaps
				// the row background for its selected or plain variant by the same position rule
				// as above.
				checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{
						if (isChecked)
						{
							((CheckBox) row.findViewById(R2.ViewIds.itemSelectedCheckbox)).setChecked(true);
							selectedCount++;
							if (!selectedPositions.contains(row.getTag()))
							{
								selectedPositions.add((Integer) row.getTag());
							}
							// The delete button's visibility tells whether selection mode is
							// already on, so the action bar is restyled only on the first
							// selection.
							if (deleteButton.getVisibility() == View.GONE)
							{
								deleteButton.setVisibility(View.VISIBLE);
								actionBar
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R2.DrawableIds.selectionBackground));
								actionBar.setIcon(R2.DrawableIds.selectionLogo);
								actionBar.setDisplayHomeAsUpEnabled(false);
								actionBar.setDisplayShowHomeEnabled(false);
								actionBar.setHomeButtonEnabled(false);
							}
							updateSelectionTitle();
							// Same position rule as the initial background, using the selected
							// drawables: index 0 of a single item, index 0 of several, the last
							// index, otherwise middle.
							if (row.getTag().equals(0)
									&& cartProducts.size() == 1)
							{
								row.setBackgroundResource(R2.DrawableIds.boxSingleSelected);
							}
							else if (row.getTag().equals(0)
									&& cartProducts.size() > 1)
							{
								row.setBackgroundResource(R2.DrawableIds.boxTopSelected);
							}
							else if (row.getTag().equals(
									cartProducts.size() - 1))
							{
								row.setBackgroundResource(R2.DrawableIds.boxBottomSelected);
								row.setPadding(0, 0, 0, 0);
							}
							else
							{
								row.setBackgroundResource(R2.DrawableIds.boxMiddleSelected);
							}
						}
						else
						{
							((CheckBox) row.findViewById(R2.ViewIds.itemSelectedCheckbox)).setChecked(false);
							// Unchecking reverses the bookkeeping; the index is removed as an
							// Integer object, not as a list position.
							selectedCount--;
							if (selectedPositions.contains(row.getTag()))
							{
								selectedPositions.remove((Integer) row.getTag());
							}
							// Zero selected items returns the toolbar to its normal look;
							// otherwise only the count in the title changes.
							if (selectedCount == 0)
							{
								resetToolbar();
							}
							else
							{
								updateSelectionTitle();
							}
							if (row.getTag().equals(0)
									&& cartProducts.size() == 1)
							{
								row.setBackgroundResource(R2.DrawableIds.boxSingle);
							}
							else if (row.getTag().equals(0)
									&& cartProducts.size() > 1)
							{
								row.setBackgroundResource(R2.DrawableIds.boxTop);
							}
							else if (row.getTag().equals(
									cartProducts.size() - 1))
							{
								row.setBackgroundResource(R2.DrawableIds.boxBottom);
								row.setPadding(0, 0, 0, 0);
							}
							else
							{
								row.setBackgroundResource(R2.DrawableIds.boxMiddle);
							}
						}
					}
				});

				TextView quantity = (TextView) rowItem.findViewById(R2.ViewIds.itemQuantity);
				quantity.setTypeface(regularFont);
				quantity.setText(String.valueOf(cartProducts.get(c).getQuantity()));
				TextView itemName = (TextView) rowItem.findViewById(R2.ViewIds.itemName);
				itemName.setTypeface(regularFont);
				itemName.setText(cartProducts.get(c).getName());
				TextView itemDescription = (TextView) rowItem
						.findViewById(R2.ViewIds.itemDescription);
				itemDescription.setTypeface(regularFont);
				// A description is shown only if it has more than one character, ellipsized at the
				// end; otherwise its view is removed from the layout.
				if (cartProducts.get(c).getDescription() != null
						&& cartProducts.get(c).getDescription().length() > 1)
				{
					itemDescription.setEllipsize(TruncateAt.END);
					itemDescription.setText(cartProducts.get(c).getDescription());
					itemDescription.setVisibility(View.VISIBLE);
				}
				else
				{
					itemDescription.setVisibility(View.GONE);
				}

				// set price based on whether or not the item has been
				// discounted
				if (cartProducts.get(c).isDiscounted()
						&& restaurant.hasDiscount())
				{
					// The discounted look needs both a discounted product and a restaurant
					// discount: the base subtotal is struck through next to the current subtotal
					// in bold and the discount color.
					TextView itemOldPrice = (TextView) rowItem
							.findViewById(R2.ViewIds.itemOldPrice);
					itemOldPrice.setTypeface(regularFont);
					itemOldPrice.setPaintFlags(itemOldPrice.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);
					itemOldPrice.setVisibility(View.VISIBLE);
					itemOldPrice.setText(session.getCurrencySymbol()
							+ priceFormat.format(cartProducts.get(c)
									.getBaseSubtotal()));
					TextView itemPrice = (TextView) rowItem
							.findViewById(R2.ViewIds.itemPrice);
					itemPrice.setTextColor(getResources().getColor(
									R2.ColorRes.discountPrice));
					itemPrice.setTypeface(boldFont);
					itemPrice.setText(session.getCurrencySymbol()
							+ priceFormat.format(cartProducts.get(c)
									.getSubtotal()));
				}
				else
				{
					// A product shown at its plain price lets updateSummaryViews show the discount
					// notice.
					hasPlainPriceItems = true;
					TextView itemPrice = (TextView) rowItem
							.findViewById(R2.ViewIds.itemPrice);
					itemPrice.setText(session.getCurrencySymbol()
							+ priceFormat.format(cartProducts.get(c)
									.getSubtotal()));
				}

				itemViews.add(row);

				// Opens the detail of the product at this row's index, read from the current
				// session at click time.
				row.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						openProductDetail((MenuProduct) session.getCart().getProducts()
								.get((Integer) (row.getTag())));
					}

				});
				productsContainer.addView(row);
			}

			// Runs after the loop so that hasPlainPriceItems is final.
			updateSummaryViews();
		}
	}

	/**
	 * Sum of getSubtotal over cartProducts, the prices after any discount; 0 for an empty list.
	 * cartProducts must have been loaded by renderCart first.
	 */
	private double getSubtotal()
	{
		double subtotal = 0;
		for (int i = 0; i < cartProducts.size(); i++)
		{
			subtotal += cartProducts.get(i).getSubtotal();
		}

		return subtotal;
	}

	/**
	 * Sum of getBaseSubtotal, the prices before discount; used for the minimum-order check, so
	 * discounts do not lower the amount compared with the minimum.
	 */
	private double getOriginalSubtotal()
	{
		double subtotal = 0;
		for (int i = 0; i < cartProducts.size(); i++)
		{
			subtotal += cartProducts.get(i).getBaseSubtotal();
		}

		return subtotal;
	}

	/**
	 * Refreshes the three notices below the item list and the checkout button state. The discount
	 * notice reformats the text already in its view, the service fee notice shows the session's
	 * first-order percentage, and the minimum-order check compares the undiscounted subtotal with
	 * the restaurant minimum and sets canCheckout.
	 */
	private void updateSummaryViews()
	{
		discountNoticeText.setVisibility(View.GONE);
		minimumOrderText.setVisibility(View.GONE);
		// show discount notice if applicable

		if (restaurant.hasDiscount() && hasPlainPriceItems)
		{
			// The view's current text is passed in, so the text it already holds serves as the
			// template.
			SpannableString discountText = CustomTypefaceText
					.formatDiscountNotice(this, discountNoticeText.getText()
							.toString());
			discountNoticeText.setText(discountText, TextView.BufferType.SPANNABLE);
			discountNoticeText.setVisibility(View.VISIBLE);
		}
		else
		{
			discountNoticeText.setVisibility(View.GONE);
		}

		// Example: a first-order discount of 15 yields the prefix, then 15%, then the suffix, with
		// a separate suffix for country code mx.
		if (session.isFirstOrderDiscountApplied())
		{
			SpannableString serviceChargeText;
			if (session.getCity().getCountry().getCode().equals("mx"))
			{
				serviceChargeText = CustomTypefaceText
						.formatServiceFee(this,
								getString(R2.StringIds.serviceFeePrefix)
										+ " "
										+ session
												.getFirstOrderDiscount()
										+ "% "
										+ getString(R2.StringIds.serviceFeeSuffixMexico));
			}
			else
			{
				serviceChargeText = CustomTypefaceText
						.formatServiceFee(this,
								getString(R2.StringIds.serviceFeePrefix)
										+ " "
										+ session
												.getFirstOrderDiscount()
										+ "% "
										+ getString(R2.StringIds.serviceFeeSuffix));
			}
			serviceFeeText.setText(serviceChargeText, TextView.BufferType.SPANNABLE);
			serviceFeeText.setVisibility(View.VISIBLE);
		}
		else
		{
			serviceFeeText.setVisibility(View.GONE);
		}

		// check if minimum amount is met
		if (restaurant.hasMinDeliveryAmount())
		{
			// Only restaurants with a minimum reach this check, so without one canCheckout keeps
			// its previous value, true at start.
			double subtotal = getOriginalSubtotal();

			if (restaurant.getMinDeliveryAmount() > subtotal)
			{
				canCheckout = false;
				SpannableString minAmountText;
				// With a delivery fee configured, the notice gets a second line with the delivery
				// note.
				if (restaurant.hasShippingAmount())
				{
					minAmountText = CustomTypefaceText
							.formatMinimumOrder(this,
									getString(R2.StringIds.minimumOrderPrefix)
											+ " "
											+ getString(R2.StringIds.minimumOrderLabel)
											+ " "
											+ session.getCurrencySymbol()
											+ priceFormat
													.format(restaurant
															.getMinDeliveryAmount())
											+ "\n"
											+ getString(R2.StringIds.minimumOrderDeliveryNote));
				}
				else
				{
					minAmountText = CustomTypefaceText
							.formatMinimumOrder(this,
									getString(R2.StringIds.minimumOrderPrefix)
											+ " "
											+ getString(R2.StringIds.minimumOrderLabel)
											+ " "
											+ session.getCurrencySymbol()
											+ priceFormat
													.format(restaurant
															.getMinDeliveryAmount()));
				}
				minimumOrderText.setText(minAmountText, TextView.BufferType.SPANNABLE);
				minimumOrderText.setVisibility(View.VISIBLE);
				// Shows the missing amount on the button. Example: minimum 100 and undiscounted
				// subtotal 80 reads the add-more prefix, the currency symbol, 20 and the suffix,
				// with the button styled as disabled.
				checkoutButton.setText(getString(R2.StringIds.addMorePrefix)
						+ " "
						+ session.getCurrencySymbol()
						+ priceFormat.format(restaurant
								.getMinDeliveryAmount().doubleValue() - subtotal)
						+ " " + getString(R2.StringIds.addMoreSuffix));
				checkoutButton.setTextColor(getResources().getColor(
						R2.ColorRes.checkoutDisabledText));
				checkoutButton.setBackgroundResource(R2.DrawableIds.checkoutDisabledBackground);
			}
			else
			{
				checkoutButton.setText(getString(R2.StringIds.checkout));
				checkoutButton.setTextColor(getResources().getColor(
						R2.ColorRes.checkoutEnabledText));
				checkoutButton.setBackgroundResource(R2.DrawableIds.checkoutEnabledBackground);
				canCheckout = true;
			}
		}
	}

	/**
	 * Replaces the action bar's custom view with a freshly inflated title view on each call; the
	 * city title is hidden and the page title takes the highlight color only in selection mode.
	 */
	private void setToolbarTitle(String title, boolean isSelected)
	{
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView((View) null);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R2.LayoutIds.actionBarTitle, null);
		TextView cityTitle = (TextView) v.findViewById(R2.ViewIds.cityTitle);
		cityTitle.setVisibility(View.GONE);
		TextView pageTitle = (TextView) v.findViewById(R2.ViewIds.pageTitle);
		pageTitle.setVisibility(View.VISIBLE);
		pageTitle.setText(title);
		if (isSelected)
			pageTitle.setTextColor(getResources().getColor(R2.ColorRes.selectedTitle));
		pageTitle.setTypeface(mediumFont);
		actionBar.setCustomView(v);
	}

	/**
	 * The up arrow behaves like back, returning session and restaurant to the caller.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retValue = false;
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				retValue = true;
				break;
			default:
				retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}

	/**
	 * Returns to the previous screen with the current cart through onBackPressed.
	 */
	public void onAddMoreFoodClick(View source)
	{
		onBackPressed();
	}

	/**
	 * Uses the singular string when exactly one item is selected and the plural one otherwise,
	 * including 0.
	 */
	public void updateSelectionTitle()
	{
		if (selectedCount == 1)
		{
			setToolbarTitle(selectedCount + " "
					+ getString(R2.StringIds.productSelected), true);
		}
		else
		{
			setToolbarTitle(selectedCount + " "
					+ getString(R2.StringIds.productsSelected), true);
		}
	}

	/**
	 * Undoes selection mode: default action bar background and icon, up navigation on again,
	 * delete button hidden and the cart title restored.
	 */
	private void resetToolbar()
	{
		actionBar.setBackgroundDrawable(getResources().getDrawable(R2.DrawableIds.defaultBackground));
		actionBar.setIcon(R2.DrawableIds.defaultLogo);
		deleteButton.setVisibility(View.GONE);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		setToolbarTitle(getString(R2.StringIds.cartTitle), false);
	}

	/**
	 * Removes every selected product from the session cart and animates its row away. Indexes go
	 * highest first: with selection [0, 2], removing 2 first leaves index 0 on the same product,
	 * whereas removing 0 first would shift the old index 2 to 1. The redraw happens in
	 * resetCartTask once the last animation ends; a failed removal is printed and the loop moves
	 * on.
	 */
	public void onDeleteClick(View source)
	{
		pendingRemovals = selectedPositions.size();
		// sort from last to first so each removal keeps the remaining positions valid
		Collections.sort(selectedPositions, Collections.reverseOrder());
		for (int s = 0; s < selectedPositions.size(); s++)
		{
			try
			{
				session.getCart().removeProduct(selectedPositions.get(s).intValue());
				// Every row tagged with the removed index is animated; pendingRemovals was set to
				// the number of selected indexes beforehand so the animation callbacks can count
				// down.
				for (int i = 0; i < itemViews.size(); i++)
				{
					if (itemViews.get(i).getTag()
							.equals(selectedPositions.get(s)))
					{
						removeItemAnimated(itemViews.get(i));
					}
				}
			}
			catch (Exception e)
			{
				System.out.println(e.toString());
			}
		}
	}

	/**
	 * Slides the view right by its own width over 250 ms, then hides it and decrements
	 * pendingRemovals; when that reaches 0, resetCartTask is posted with a 50 ms delay.
	 */
	public void removeItemAnimated(final View target)
	{
		TranslateAnimation animation = new TranslateAnimation(0,
				target.getWidth(), 0, 0);
		animation.setDuration(250);
		animation.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				target.setVisibility(View.GONE);
				pendingRemovals--;
				if (pendingRemovals == 0)
				{
					// Posting on a Handler runs the redraw in a later pass of the message loop,
					// after this animation callback has returned.
					new Handler().postDelayed(resetCartTask, 50);
				}
			}
		});
		target.startAnimation(animation);
	}

	/**
	 * Starts the checkout screen with request code 4 after sending an analytics event when not in
	 * debug and a tracker exists. The total stored in the session is the displayed text, currency
	 * symbol included, so totalPriceText must already show the current total.
	 */
	public void openCheckout()
	{
		if (!AppPreferences.isDebug(getApplicationContext()) && tracker != null)
		{
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Cart").setAction("ButtonPressed")
					.setLabel("EndOrder").setCampaignParamsFromUrl(analyticsId).build());
		}
		Intent checkoutIntent = new Intent(this, CheckOutActivity.class);
		session.setTotal(totalPriceText.getText().toString());
		checkoutIntent.putExtra("extra_session", session);
		checkoutIntent.putExtra("extra_restaurant", restaurant);

		startActivityForResult(checkoutIntent, 4);
	}

	/**
	 * Checkout button handler. A missing or no-time delivery choice shows dialog 60; a session
	 * without a user hash goes to login with request code 3; otherwise continueToCheckout picks
	 * the next step. When the minimum order is not met the screen closes instead.
	 */
	public void onCartCheckoutClick(View source)
	{
		// Taps while checkoutInProgress is true are ignored; the error path below clears the flag
		// itself because it stays on this screen.
		if (!checkoutInProgress)
		{
			checkoutInProgress = true;
			if (canCheckout)
			{
				if (restaurant.getDeliveryInfo().equals("")
						|| restaurant.getDeliveryInfo().equals(getString(R2.StringIds.noDeliveryTime)))
				{
					checkoutInProgress = false;
					errorMessage = getString(R2.StringIds.chooseDeliveryTime);
					showDialog(60);
				}
				else if (session.getUserHash() == null)
				{ // not logged in
					// The login screen is told it came from the cart; its successful return
					// triggers loadDiscount in onActivityResult.
					Intent loginRegisterIntent = new Intent(this,
							LoginRegisterUserInterface.class);
					loginRegisterIntent.putExtra("extra_session", session);
					loginRegisterIntent.putExtra("came_from_cart", true);
					loginRegisterIntent.putExtra("register_page", "Cart");
					startActivityForResult(loginRegisterIntent, 3);
				}
				else
				{
					continueToCheckout();
				}
			}
			else
			{
				// The refusal is reported to the caller through the param extra only when the
				// restaurant has service info; otherwise the flag keeps its value.
				if (null!= restaurant.getServiceInfo())
				{
					cartChanged = true;
				}
				onBackPressed();
			}
		}
	}

	/**
	 * Pick-up orders and orders with a delivery address go straight to checkout. Otherwise a
	 * searched address is validated or adopted, except for a restaurant chosen from favorites that
	 * does not deliver, which goes through the address list; without a searched address the
	 * address list is used as well.
	 */
	private void continueToCheckout()
	{
		if (restaurant.isFavorite())
		{
			openCheckout();
		}
		else if (session.getDeliveryAddress() != null)
		{
			openCheckout();
		}
		else
		{
			if (session.getSearchAddress() != null
					&& AppPreferences.getSelectedRestoFromFavorites(getApplicationContext())
					&& !restaurant.isDelivers())
			{
				continueWithAddress();
			}
			else if (session.getSearchAddress() != null)
			{
				// when enabled, check the address coordinates against the restaurant's zone first
				if (getResources().getBoolean(R2.BoolRes.validateCoordinates))
				{
					// The flag is cleared before validation so the user can tap again if the
					// result keeps them on this screen.
					checkoutInProgress = false;
					validateAddress(session.getSearchAddress());
				}
				else
				{
					// Without coordinate validation the searched address becomes the delivery
					// address as is.
					session.setDeliveryAddress(session.getSearchAddress());
					openCheckout();
				}
			}
			else
			{
				continueWithAddress();
			}
		}
	}

	/**
	 * Asks the coordinates service whether the address lies in this restaurant's zone;
	 * validateCoordinatesListener handles the reply.
	 */
	private void validateAddress(Address newAddress)
	{
		validateAddressTask = new ValidateCoordinatesService(this, true);
		validateAddressTask.setCallback(validateCoordinatesListener);
		validateAddressTask.execute(restaurant.getId(), newAddress.getLatitude(), newAddress
				.getLongitude());
	}

	/**
	 * Returns RESULT_OK with the session, the restaurant and cartChanged under "param", then
	 * finishes; back, up, the timeout and the minimum-order refusal all leave through here.
	 */
	@Override
	public void onBackPressed()
	{
		Intent goBackIntent = new Intent();
		goBackIntent.putExtra("extra_session", session);
		goBackIntent.putExtra("extra_restaurant", restaurant);
		goBackIntent.putExtra("param", cartChanged);
		setResult(RESULT_OK, goBackIntent);
		finish();
	}

	public void goMenu(View source)
	{
		onBackPressed();
	}

	/**
	 * Leaves with RESULT_CANCELED and only the session, unlike onBackPressed, which also returns
	 * the restaurant and the change flag.
	 */
	public void goHome(View source)
	{
		Intent goHome = new Intent();
		goHome.putExtra("extra_session", session);
		setResult(RESULT_CANCELED, goHome);
		finish();
	}

	/**
	 * Fetches the user's addresses first when the session has none loaded; otherwise opens the
	 * list directly.
	 */
	private void continueWithAddress()
	{
		if (session.getAddresses().size() == 0)
		{
			fetchUserAddresses();
		}
		else
		{
			openAddressSelection();
		}
	}

	/**
	 * Opens the address list with request code 2, storing the displayed total in the session
	 * first.
	 */
	public void openAddressSelection()
	{
		Intent addressesIntent = new Intent(this, MyAddressesActivity.class);
		session.setTotal(totalPriceText.getText().toString());
		addressesIntent.putExtra("extra_session", session);
		addressesIntent.putExtra("extra_restaurant", restaurant);
		addressesIntent.putExtra("cameFromCart", true);

		startActivityForResult(addressesIntent, 2);
	}

	/**
	 * Opens the address form when the user has no saved address. Country codes ve and ec get their
	 * own form class, all others the general one. The session's delivery street is passed only
	 * when set. Request code 2 is shared with the address list, so both results are handled alike.
	 */
	public void openNewAddress()
	{
		Intent newAddressIntent;
		if (session.getCity().getCountry().getCode().equals("ve")
				|| session.getCity().getCountry().getCode().equals("ec"))
		{
			newAddressIntent = new Intent(this,
					CreateModifyAddressVenezuelaActivity.class);
		}
		else
		{
			newAddressIntent = new Intent(this, CreateModifyAddressActivity.class);
		}

		session.setTotal(totalPriceText.getText().toString());
		if (session.getDeliveryStreet() != null)
		{
			newAddressIntent.putExtra("extra_street", session.getDeliveryStreet());
		}
		newAddressIntent.putExtra("extra_session", session);
		newAddressIntent.putExtra("extra_restaurant", restaurant);
		newAddressIntent.putExtra("came_from_cart", true);
		newAddressIntent.putExtra("noStreetsYet", true);
		startActivityForResult(newAddressIntent, 2);
	}

	/**
	 * Loads the user's saved addresses for the session's country; userAddressesListener opens the
	 * list or the new-address form.
	 */
	private void fetchUserAddresses()
	{
		userAddressesTask = new DataCall(this, true);
		userAddressesTask.setCallback(userAddressesListener);

		Long country = session.getCity().getCountry().getId();
		userAddressesTask.execute(country);

	}

	/**
	 * Opens the product detail in edit mode with request code 1; its OK result carries the updated
	 * session.
	 */
	public void openProductDetail(MenuProduct selected)
	{
		Intent productIntent = new Intent(this, ProductDetailActivity.class);
		productIntent.putExtra("extra_menu_product", selected);
		productIntent.putExtra("extra_restaurant", restaurant);
		productIntent.putExtra("extra_session", session);
		productIntent.putExtra("modifying_menu_product", true);

		startActivityForResult(productIntent, 1);
	}

	/**
	 * Handles the child screens by request code: 1 product detail, 2 address screens, 3 login or
	 * registration, 4 checkout. Any exception, for example from a null data intent, is printed and
	 * the result ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			// Replaces the session and redraws; renderCart already calls updateSummaryViews, and
			// the selection is cleared because renderCart rebuilt every row unchecked.
			if (RESULT_OK == resultCode && 1 == requestCode)
			{
				session = (Order2) data.getSerializableExtra("extra_session");
				renderCart();
				// assume no items are selected
				selectedPositions.clear();
				selectedCount = 0;
				resetToolbar();
				updateSummaryViews();
			}
			else if (resultCode == RESULT_CANCELED && 2 == requestCode)
			{
				// Only a canceled result from the address screens is handled; the session and
				// restaurant it carries replace the current ones before redrawing.
				session = (Order2) data.getSerializableExtra("extra_session");
				restaurant = (Restaurant) data.getSerializableExtra("extra_restaurant");
				renderCart();
			}
			else if (RESULT_OK == resultCode && 3 == requestCode)
			{
				// Sends the analytics label LoginFromCart when the stored user is new and
				// RegistrationFromCart otherwise.
				if (AppPreferences.getUserIsNew(getApplicationContext()))
				{
					if (!AppPreferences.isDebug(getApplicationContext()) && tracker != null)
					{
						tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Cart")
								.setAction("actionSheet").setLabel("LoginFromCart")
								.setCampaignParamsFromUrl(analyticsId).build());
					}
				}
				else
				{
					if (!AppPreferences.isDebug(getApplicationContext()) && tracker != null)
					{
						tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Cart")
								.setAction("actionSheet")
								.setLabel("RegistrationFromCart")
								.setCampaignParamsFromUrl(analyticsId).build());
					}
				}
				session = (Order2) data.getSerializableExtra("extra_session");
				// Marks the login return so discountListener may continue to checkout after the
				// discount check.
				returnedFromLogin = true;
				loadDiscount(restaurant.getId());
			}
			else if (resultCode == RESULT_CANCELED && 3 == requestCode)
			{
				System.out.println("user canceled login/registration from cart");
			}
			else if (resultCode == RESULT_CANCELED && 4 == requestCode)
			{
				// Checkout was left without ordering; the session and restaurant it returns
				// replace the current ones.
				session = (Order2) data.getSerializableExtra("extra_session");
				restaurant = (Restaurant) data.getSerializableExtra("extra_restaurant");
				if (data.getBooleanExtra("another_schedule_requested", false))
				{
					// A value other than 1 marks the restaurant as not open, so the rebuilt slot
					// list starts with the no-time entry; reloading the server date reruns
					// applyRestaurantDeliveryMode and renderCart.
					restaurant.setOpened(2);
					loadRestaurantDetails();
				}
				else
				{
					renderCart();
				}
			}
			else
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
		catch (Exception ex)
		{
			// Any failure while reading a result leaves the screen in its previous state.
			ex.printStackTrace();
		}
	}

	/**
	 * Asks the discount service for this user's discount at the restaurant; discountListener
	 * applies the reply.
	 */
	public void loadDiscount(Long restaurantId)
	{
		discountTask = new UserDiscountService(this, true);
		discountTask.setCallback(discountListener);
		discountTask.execute(restaurantId);
	}

	/**
	 * Saves session, restaurant and the leave time, which onCreate hands to checkSessionTimeout
	 * after recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle state)
	{
		state.putSerializable("extra_session", session);
		state.putSerializable("extra_restaurant", restaurant);
		Calendar c = Calendar.getInstance();
		state.putSerializable("calendarLeave", c);
		lastActiveTime = c;
		// Dialogs 47 and 48 are removed so they are not restored with the saved state;
		// onCreateDialog builds them again when they are next shown.
		removeDialog(47);
		removeDialog(48);
		super.onSaveInstanceState(state);
	}

	/**
	 * The order type and time rows open dialogs 47 and 48; each is created once and refreshed by
	 * onPrepareDialog on every show.
	 */
	public void onDeliveryClick(View source)
	{
		showDialog(47);
	}

	public void onDeliveryTimeClick(View source)
	{
		showDialog(48);
	}

	// =======================================================================
	// DIALOGS
	// =======================================================================
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		// Refreshes a managed dialog before each show and stores it in the matching field, so the
		// click handlers dismiss the dialog actually on screen.
		super.onPrepareDialog(id, dialog);

		if (59 == id)
		{
			loadingDialog = dialog;
		}
		else if (47 == id)
		{
			if (deliveryTypeAdapter != null)
			{
				for (int i = 0; i < deliveryTypeAdapter.getCount(); i++)
				{
					deliveryTypeAdapter.getItem(i).setSelected(false);
				}

				// Highlights pick-up, item 1, when the favorite flag marks pick-up, otherwise
				// delivery, item 0; this order matches the list built in onCreateDialog.
				if (restaurant.isFavorite())
				{
					deliveryTypeAdapter.getItem(1).setSelected(true);
				}
				else
				{
					deliveryTypeAdapter.getItem(0).setSelected(true);
				}
				deliveryTypeAdapter.notifyDataSetChanged();

			}
			deliveryTypeDialog = dialog;
		}
		else if (48 == id)
		{
			// buildDeliverySchedule replaces the slot lists on each run, so a new adapter is built
			// from the current list for the mode, and the entry whose label equals the stored
			// delivery info is marked.
			if (deliveryTimeAdapter != null)
			{
				ArrayList<OptionItem2> items = new ArrayList<OptionItem2>();
				if (restaurant.isFavorite())
				{
					for (int d = 0; d < pickUpSlots.size(); d++)
					{

						items.add(new OptionItem2(true, pickUpSlots
								.get(d)));
					}
				}
				else
				{
					for (int d = 0; d < deliverySlots.size(); d++)
					{
						items.add(new OptionItem2(true, deliverySlots
								.get(d)));
					}
				}

				deliveryTimeAdapter = new OptionAdapter(this, items);
				timeListView.setAdapter(deliveryTimeAdapter);

				for (int i = 0; i < deliveryTimeAdapter.getCount(); i++)
				{
					deliveryTimeAdapter.getItem(i).setSelected(false);
					if (restaurant.getDeliveryInfo()
							.equals(deliveryTimeAdapter.getItem(i).getOption().getLabel()))
					{
						deliveryTimeAdapter.getItem(i).setSelected(true);
					}
				}
				deliveryTimeAdapter.notifyDataSetChanged();
			}
			deliveryTimeDialog = dialog;
		}
		else if (60 == id)
		{
			// Copies the current errorMessage, since a reused dialog would otherwise keep the
			// previous text.
			errorDialog = dialog;
			TextView errMsg = (TextView) errorDialog.findViewById(R2.ViewIds.dialogMessage);
			errMsg.setText(errorMessage);
		}
	}

	/**
	 * Creates the four managed dialogs by id: 59 connection error with a close button, 47 order
	 * type list, 48 time slot list and 60 message with an accept button; other ids go to the
	 * superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog retValue = null;
		if (59 == id)
		{
			loadingDialog = new Dialog(this);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setCancelable(true);
			loadingDialog.setContentView(R2.LayoutIds.connectionErrorDialog);
			Button btnCerrar = (Button) loadingDialog.findViewById(R2.ViewIds.closeButton);
			btnCerrar.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					loadingDialog.dismiss();
				}
			});

			retValue = loadingDialog;
		}
		else if (47 == id)
		{
			deliveryTypeDialog = new Dialog(this);
			deliveryTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			deliveryTypeDialog.setCancelable(true);
			deliveryTypeDialog.setCanceledOnTouchOutside(true);
			deliveryTypeDialog.setContentView(R2.LayoutIds.listDialog);

			ListView list = (ListView) deliveryTypeDialog
					.findViewById(R2.ViewIds.dialogList);
			// Over-scroll settings exist from API level 9, so older devices skip the call.
			if (android.os.Build.VERSION.SDK_INT > 8)
			{
				list.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}

			TextView title = (TextView) deliveryTypeDialog
					.findViewById(R2.ViewIds.dialogTitle);
			title.setText(this.getString(R2.StringIds.orderTypeTitle));
			ArrayList<TextItem> textItems = new ArrayList<TextItem>();
			// Delivery is item 0 and pick-up item 1; onPrepareDialog relies on this order.
			textItems.add(new TextItem(true, this.getString(R2.StringIds.delivery)));
			textItems.add(new TextItem(false, this.getString(R2.StringIds.pickUp)));
			deliveryTypeAdapter = new TextItemAdapter(this, textItems);
			list.setAdapter(deliveryTypeAdapter);

			// sets onclick listener for list
			list.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id)
				{
					// Marks the tapped item as the only selected one, then compares its text with
					// the delivery string to decide the mode.
					TextItemAdapter adapter = (TextItemAdapter) parent.getAdapter();
					TextItem selectedItem = adapter.getItem(position);

					for (int i = 0; i < adapter.getCount(); i++)
					{
						adapter.getItem(i).setSelected(false);
					}

					adapter.getItem(position).setSelected(true);
					adapter.notifyDataSetChanged();
					// Delivery clears the favorite flag and pick-up sets it; either way the slot
					// lists are rebuilt with that mode's interval, 30 or 15 minutes.
					if (selectedItem.getText().equals(
							CartActivity.this.getString(R2.StringIds.delivery)))
					{
						deliveryModeText.setText(getString(R2.StringIds.delivery));
						deliveryFeeText.setVisibility(View.VISIBLE);
						restaurant.setFavorite(false);
						buildDeliverySchedule(false);
					}
					else
					{
						deliveryModeText.setText(getString(R2.StringIds.pickUp));
						restaurant.setFavorite(true);
						buildDeliverySchedule(true);
					}
					// Switching mode discards the chosen time: an open restaurant falls back to
					// as-soon-as-possible, any other to the no-time label, which blocks checkout
					// until a slot is picked.
					if (restaurant.getOpened() == 1)
					{// open
						scheduleText.setText(getString(R2.StringIds.asSoonAsPossible));
						restaurant.setDeliveryInfo(getString(R2.StringIds.asSoonAsPossible));
						restaurant.setPickupInfo("");
					}
					else
					{
						scheduleText.setText(getString(R2.StringIds.noDeliveryTime));
						restaurant.setDeliveryInfo(getString(R2.StringIds.noDeliveryTime));
						restaurant.setPickupInfo("");
					}

					// Redraws so the fee rule for the new mode applies; pick-up drops the delivery
					// fee from the total.
					renderCart();
					// assume no items are selected
					selectedPositions = new ArrayList<Integer>();
					// The selection is reset because renderCart rebuilt every row unchecked.
					selectedCount = 0;
					resetToolbar();

					deliveryTypeDialog.dismiss();
				}
			});

			Button cancelbutton = (Button) deliveryTypeDialog
					.findViewById(R2.ViewIds.cancelButton);
			cancelbutton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					deliveryTypeDialog.dismiss();
				}
			});

			retValue = deliveryTypeDialog;
		}
		else if (48 == id)
		{
			deliveryTimeDialog = new Dialog(this);
			deliveryTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			deliveryTimeDialog.setCancelable(true);
			deliveryTimeDialog.setCanceledOnTouchOutside(true);
			deliveryTimeDialog.setContentView(R2.LayoutIds.listDialog);

			timeListView = (ListView) deliveryTimeDialog
					.findViewById(R2.ViewIds.dialogList);
			if (android.os.Build.VERSION.SDK_INT > 8)
			{
				timeListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}

			TextView title = (TextView) deliveryTimeDialog
					.findViewById(R2.ViewIds.dialogTitle);
			title.setText(this.getString(R2.StringIds.deliveryTimeTitle));
			// Same list construction as in onPrepareDialog; buildDeliverySchedule must have run so
			// that the list for the mode exists.
			ArrayList<OptionItem2> items = new ArrayList<OptionItem2>();
			if (restaurant.isFavorite())
			{
				for (int d = 0; d < pickUpSlots.size(); d++)
				{
					items.add(new OptionItem2(true, pickUpSlots.get(d)));
				}
			}
			else
			{
				for (int d = 0; d < deliverySlots.size(); d++)
				{
					items.add(new OptionItem2(true, deliverySlots.get(d)));
				}
			}

			deliveryTimeAdapter = new OptionAdapter(this, items);
			timeListView.setAdapter(deliveryTimeAdapter);

			timeListView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id)
				{
					OptionAdapter adapter = (OptionAdapter) parent.getAdapter();
					OptionItem2 selectedItem = adapter.getItem(position);

					for (int i = 0; i < adapter.getCount(); i++)
					{
						adapter.getItem(i).setSelected(false);
					}

					// Tapping the no-time entry changes nothing on screen and leaves the dialog
					// open; any other entry becomes the delivery info, and its date becomes the
					// pick-up info unless it is the as-soon-as-possible entry, which stores an
					// empty string.
					if (!selectedItem.getOption().getLabel().equals(getString(R2.StringIds.noDeliveryTime)))
					{
						adapter.getItem(position).setSelected(true);
						adapter.notifyDataSetChanged();
						scheduleText.setText(selectedItem.getOption()
								.getLabel());
						deliveryTimeDialog.dismiss();
						restaurant.setDeliveryInfo(selectedItem.getOption().getLabel());
						if (selectedItem.getOption().getLabel()
								.equals(getString(R2.StringIds.asSoonAsPossible)))
						{
							restaurant.setPickupInfo("");
						}
						else
						{
							restaurant.setPickupInfo(selectedItem.getOption().getDate());
						}
					}
				}
			});

			Button cancelbutton2 = (Button) deliveryTimeDialog
					.findViewById(R2.ViewIds.cancelButton);
			cancelbutton2.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					deliveryTimeDialog.dismiss();
				}
			});
			retValue = deliveryTimeDialog;
		}
		else if (60 == id)
		{
			// Shows errorMessage with an accept button; onPrepareDialog updates the text on later
			// shows.
			errorDialog = new Dialog(this);
			errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			errorDialog.setCanceledOnTouchOutside(true);
			errorDialog.setContentView(R2.LayoutIds.messageDialog);
			TextView errMsg = (TextView) errorDialog.findViewById(R2.ViewIds.dialogMessage);
			errMsg.setText(errorMessage);
			RelativeLayout acceptBtn = (RelativeLayout) errorDialog
					.findViewById(R2.ViewIds.acceptButton);
			acceptBtn.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					errorDialog.dismiss();
				}
			});

			retValue = errorDialog;
		}
		else
		{
			retValue = super.onCreateDialog(id);
		}
		return retValue;
	}

	// ========================================================================
	// RESTAURANT DATA
	// ========================================================================
	private RestaurantService					restaurantByIdTask;
	/**
	 * Service tasks started by this screen, kept so onDestroy can stop them; each call replaces
	 * its field with a new task.
	 */
	private UserDiscountService	discountTask;
	private LogService						coordinatesTask;
	private GetDateTask	restaurantInfoTask;
	private DataCall						userAddressesTask;
	private ValidateCoordinatesService		validateAddressTask;

	/**
	 * Handles the zone check from validateAddress. statusCode 0 is passed to validateCoordinates
	 * for logging; otherwise a covered zone adopts the searched address and opens checkout, and an
	 * uncovered one shows the outside-zone message in dialog 60.
	 */
	private ServiceCallback<ValidateCoordinatesResult>	validateCoordinatesListener	= new ServiceCallback<ValidateCoordinatesResult>()
																					{
																						@Override
																						public void onResult(
																								ValidateCoordinatesResult result)
																						{
																							if (result != null
																									&& result.statusCode == 0)
																							{
																								validateCoordinates(
																										"ValidateCoordinates",
																										session.getCity(),
																										session
																												.getFirstName());
																							}
																							else
																							{
																								if (result.getZone()
																										.isCovered())
																								{

																									session.setDeliveryAddress(session
																											.getSearchAddress());
																									openCheckout();
																								}
																								else
																								{
																									errorMessage = getString(R2.StringIds.addressOutsideZone);
																									showDialog(60);
																								}
																							}
																						}

																						// This failure handler leaves checkoutInProgress
																						// alone; continueToCheckout already cleared it
																						// before starting the validation.
																						@Override
																						public void onFailure()
																						{
																							try
																							{
																								showDialog(59);
																							}
																							catch (Exception e)
																							{
																								System.out
																										.println(e);
																							}
																						}
																					};

	/**
	 * With at least one address, the list is stored in the session and the address list opened;
	 * with null or none, the new-address form opens.
	 */
	private ServiceCallback<LocationsResponse>			userAddressesListener		= new ServiceCallback<LocationsResponse>()
																					{
																						@Override
																						public void onResult(
																								LocationsResponse placesResult)
																						{
																							if (placesResult.getAddresses() != null
																									&& !placesResult
																											.getAddresses()
																											.isEmpty())
																							{
																								session.setAddresses(placesResult
																										.getAddresses());
																								openAddressSelection();
																							}
																							else
																							{
																								openNewAddress();
																							}
																						}

																						@Override
																						public void onFailure()
																						{
																							try
																							{
																								// Failure re-enables checkout and shows the
																								// connection error dialog.
																								checkoutInProgress = false;
																								showDialog(59);
																							}
																							catch (Exception e)
																							{
																							}
																						}
																					};

	/**
	 * Applies the user's discount after login. A positive discount becomes the restaurant discount
	 * and reprices each discounted cart product; a first-order discount still pending on the
	 * restaurant may be moved into the session and cleared. After a login return it continues to
	 * checkout by itself only in the branches that set hasDiscount, none of which moves a
	 * first-order discount into the session.
	 */
	private ServiceCallback<UserDiscountResult>			discountListener			= new ServiceCallback<UserDiscountResult>()
																					{
																						@Override
																						public void onResult(
																								UserDiscountResult discountResponse)
																						{
																							try
																							{
																								// whether to continue to checkout once the discount is applied
																								boolean hasDiscount = false;
																								// statusCode 0 is only logged through
																								// validateCoordinates; the discount is applied in
																								// the else branch.
																								if (discountResponse != null
																										&& discountResponse.statusCode == 0)
																								{
																									validateCoordinates(
																											"GetRestaurantUserDiscount",
																											session.getCity(),
																											session.getFirstName());
																								}
																								else
																								{
																									// if there was an
																									// actual
																									// discount
																									// in the response,
																									// use
																									// it
																									if (discountResponse
																											.getDiscount() > 0)
																									{
																										// Example: restaurant discount 10, response 10 and a
																										// pending first-order discount of 15 move 15 percent
																										// into the session and clear the pending value.
																										if (discountResponse
																												.getDiscount() == restaurant
																												.getDiscount()
																												.intValue())
																										{
																											// the current
																											// discount came
																											// from a first
																											// order discount
																											if (restaurant
																													.getFirstOrderDiscount() > 0)
																											{
																												session.setFirstOrderDiscountApplied(true);
																												session.setFirstOrderDiscount((int) (restaurant
																														.getFirstOrderDiscount()));
																												updateSummaryViews();
																											}
																											else
																											{
																												if (restaurant
																														.getFirstOrderDiscount() == 0
																														&& returnedFromLogin)
																												{
																													hasDiscount = true;
																												}
																											}
																											// no more first order
																											// discounts for user!
																											restaurant
																													.setFirstOrderDiscount(0.0);
																										}
																										else if (discountResponse
																												.getDiscount() != restaurant
																												.getFirstOrderDiscount())
																										{
																											// Reached when the response matches neither value.
																											// Example: restaurant 10, pending 15, response 20:
																											// the session gets 15 percent, the pending value is
																											// cleared and the restaurant discount becomes 20.
																											session.setFirstOrderDiscountApplied(true);
																											session.setFirstOrderDiscount((int) (restaurant
																													.getFirstOrderDiscount()));
																											// no more first order
																											// discounts for user!
																											restaurant
																													.setFirstOrderDiscount(0.0);
																											updateSummaryViews();
																										}
																										else if (returnedFromLogin)
																										{
																											// Response equal to the pending first-order value,
																											// e.g. restaurant 10, pending 15, response 15:
																											// nothing moves into the session, the restaurant
																											// discount becomes 15 and a login return continues
																											// to checkout.
																											hasDiscount = true;
																										}
																										// always set discount to
																										// non-0
																										// discount number
																										restaurant
																												.setDiscount((int) discountResponse
																														.getDiscount());
																										// reset new price for
																										// discounted items
																										for (MenuProduct product : session
																												.getCart()
																												.getProducts())
																										{
																											// Only products flagged discounted take the new
																											// percentage; renderCart then shows their
																											// struck-through base price.
																											if (product.isDiscounted())
																											{
																												product
																														.setDiscount(restaurant
																																.getDiscount()
																																.intValue());
																											}
																										}
																										renderCart();
																									}
																									else
																									{
																										// No positive discount in the reply: a pending
																										// first-order discount still goes into the session,
																										// and the reply's value, 0 or below, then replaces
																										// the pending one.
																										if (restaurant
																												.getFirstOrderDiscount() > 0)
																										{
																											session.setFirstOrderDiscountApplied(true);
																											session.setFirstOrderDiscount((int) (restaurant
																													.getFirstOrderDiscount()));
																											updateSummaryViews();
																										}
																										else
																										{
																											if (restaurant
																													.getFirstOrderDiscount() == 0
																													&& returnedFromLogin)
																											{
																												hasDiscount = true;
																											}
																										}
																										restaurant
																												.setFirstOrderDiscount(discountResponse
																														.getDiscount());
																									}
																									// The login marker is spent after each applied
																									// reply, and the caller is told the cart changed.
																									returnedFromLogin = false;
																									cartChanged = true;
																									if (hasDiscount)
																									{
																										continueToCheckout();
																									}
																								}
																							}
																							catch (Exception e)
																							{
																								System.out.println(e
																										.toString());
																							}
																						}

																						@Override
																						public void onFailure()
																						{
																							try
																							{
																								checkoutInProgress = false;
																								showDialog(59);
																							}
																							catch (Exception e)
																							{
																							}
																						}
																					};

	/**
	 * Merges the refetched restaurant into the current object field by field, then loads the
	 * server date; statusCode 0 is only logged, passing the session's first name or the text
	 * noUser.
	 */
	private ServiceCallback<RestaurantResult>			restaurantByIdListener		= new ServiceCallback<RestaurantResult>()
																					{
																						@Override
																						public void onResult(
																								RestaurantResult restaurantResult)
																						{
																							if (restaurantResult != null
																									&& restaurantResult.statusCode == 0)
																							{
																								if (session
																										.getFirstName() != null)
																								{
																									validateCoordinates(
																											"GetRestaurantById",
																											session.getCity(),
																											session
																													.getFirstName());
																								}
																								else
																								{
																									validateCoordinates(
																											"GetRestaurantById",
																											session.getCity(),
																											"noUser");
																								}

																							}
																							else
																							{
																								// Payment methods are sorted in their natural order
																								// before being copied over.
																								Collections
																										.sort(restaurantResult
																												.getRestaurant()
																												.getPaymentMethods());
																								restaurant
																										.setSchedules(restaurantResult
																												.getRestaurant()
																												.getSchedules());
																								restaurant
																										.setNextHour(restaurantResult
																												.getRestaurant()
																												.getNextHour());
																								restaurant
																										.setPaymentMethods(restaurantResult
																												.getRestaurant()
																												.getPaymentMethods());
																								restaurant
																										.setPhone(restaurantResult
																												.getRestaurant()
																												.getPhone());
																								restaurant
																										.setCommission(restaurantResult
																												.getRestaurant()
																												.getCommission());

																								if (restaurantResult
																										.getRestaurant()
																										.getLink() != null)
																								{
																									restaurant
																											.setLink(restaurantResult
																													.getRestaurant()
																													.getLink());
																								}
																								if (restaurantResult
																										.getRestaurant()
																										.getAreaList() != null)
																								{
																									// The area list is stored as text without brackets:
																									// an array of two areas a and b becomes "a, b".
																									restaurant
																											.setAreas(Arrays
																													.toString(
																															restaurantResult
																																	.getRestaurant()
																																	.getAreaList())
																													.replace(
																															"[",
																															"")
																													.replace(
																															"]",
																															""));
																								}
																								restaurant
																										.setDeliveryType(restaurantResult
																												.getRestaurant()
																												.getDeliveryType());
																								restaurant
																										.setDeliveryTimeMaxMinutes(restaurantResult
																												.getRestaurant()
																												.getDeliveryTimeMaxMinutes());

																								// Continues into the same step that onCreate uses
																								// when the data was already present.
																								loadRestaurantDetails();
																							}
																						}

																						@Override
																						public void onFailure()
																						{
																							try
																							{
																								checkoutInProgress = false;
																								showDialog(59);
																							}
																							catch (Exception e)
																							{
																								System.out
																										.println(e);
																							}
																						}
																					};

	/**
	 * Replies of the logging call are ignored; only a failure re-enables checkout and shows the
	 * connection error dialog.
	 */
	private ServiceCallback<LogResult>	coordinatesListener	= new ServiceCallback<LogResult>()
															{
																@Override
																public void onResult(
																		LogResult cresult)
																{
																}

																@Override
																public void onFailure()
																{
																	try
																	{
																		checkoutInProgress = false;
																		showDialog(59);
																	}
																	catch (Exception e)
																	{
																		System.out
																				.println(e);
																	}
																}
															};

	private ServiceCallback<GetDateResult>	restaurantInfoListener	= new ServiceCallback<GetDateResult>()
																	{
																		@Override
																		public void onResult(
																				GetDateResult restaurantResult)
																		{
																			// The returned time becomes the subtitle that
																			// parseRestaurantTime reads, so the schedule built
																			// next is based on it rather than on the device
																			// clock.
																			restaurant
																					.setSubtitle(restaurantResult
																							.getTime());

																			// applies the order type that was previously
																			// loaded
																			applyRestaurantDeliveryMode();
																			// An empty cart may have hidden the scroll view; it
																			// is shown again before redrawing, and renderCart
																			// hides it once more if the cart is still empty.
																			scrollView.setVisibility(View.VISIBLE);
																			renderCart();
																		}

																		@Override
																		public void onFailure()
																		{
																			try
																			{
																				showDialog(59);
																			}
																			catch (Exception e)
																			{
																				System.out
																						.println(e);
																			}
																		}
																	};

	/**
	 * Format for slot dates; the quoted 'Z' is written as a literal letter, and the fields are in
	 * the formatter's default time zone.
	 */
	SimpleDateFormat						isoDateFormat				= new SimpleDateFormat(
																				"yyyy-MM-dd'T'HH:mm:ss'Z'");
	/**
	 * Referrer read in onStart and passed as campaign parameters with each analytics hit; empty
	 * until then.
	 */
	String									analyticsId					= "";

	/**
	 * Refetches the restaurant; restaurantByIdListener merges the reply.
	 */
	public void loadRestaurantById(Long restaurantId)
	{
		Log.e("Info", "invoking get restaurant by ID ");
		restaurantByIdTask = new RestaurantService(this, true);
		restaurantByIdTask.setCallback(restaurantByIdListener);
		restaurantByIdTask.execute(restaurantId);
	}

	/**
	 * Shows the order type and time rows and sets them up from the restaurant's delivery mode.
	 * Pick-up-only and delivery-only restaurants fix the favorite flag and make the type row
	 * unclickable; restaurants offering both keep the current flag. It then builds the slot lists
	 * for pre-order restaurants, styles both rows and checks that the stored delivery info is
	 * still a listed slot.
	 */
	public void applyRestaurantDeliveryMode()
	{
		deliveryTypeLayout.setVisibility(View.VISIBLE);
		deliveryTimeLayout.setVisibility(View.VISIBLE);
		orderButton.setVisibility(View.VISIBLE);
		boolean showDelivery = false;
		boolean showPickUp = false;
		if (restaurant.deliveryMode == Restaurant.DeliveryMode.PICK_UP)
		{
			restaurant.setFavorite(true);
			deliveryTypeLayout.setClickable(false);
			deliveryTypeLayout.setOnClickListener(null);
			deliveryModeText.setText(getString(R2.StringIds.pickUp));
			showPickUp = true;
			// showDelivery marks a single fixed order type and is passed to the style methods as
			// isSingle; it is true for the two single-mode cases above and false otherwise.
			showDelivery = true;
		}
		else if (restaurant.deliveryMode == Restaurant.DeliveryMode.DELIVERY)
		{
			deliveryTypeLayout.setClickable(false);
			deliveryTypeLayout.setOnClickListener(null);
			restaurant.setFavorite(false);
			deliveryModeText.setText(getString(R2.StringIds.delivery));
			showPickUp = false;
			showDelivery = true;
		}
		else if (restaurant.deliveryMode == Restaurant.DeliveryMode.ALL)
		{
			if (restaurant.isFavorite())
			{
				deliveryModeText.setText(getString(R2.StringIds.pickUp));
				showPickUp = true;
			}
			else
			{
				deliveryModeText.setText(getString(R2.StringIds.delivery));
				showPickUp = false;
			}
		}

		// Without pre-orders the slot lists are not rebuilt here and may still be null; the checks
		// below guard against that.
		if (restaurant.isAcceptsPreOrder())
		{
			buildDeliverySchedule(showPickUp);
		}

		styleDeliveryBox(showDelivery);

		// sets delivery time background based on delivery type, even if it's not pre-order (for
		// background consistency)
		styleDeliveryTimeBox(showDelivery);

		// An empty delivery info becomes as-soon-as-possible when getOpened() is 1 and the no-time
		// label otherwise. A non-empty one is kept only if it equals a label in the current list
		// for the mode; otherwise it is cleared and resetDeliveryTime applies the same open or
		// closed default.
		if (restaurant.getDeliveryInfo().equals("") && restaurant.getOpened() == 1)
		{// open
			scheduleText.setText(getString(R2.StringIds.asSoonAsPossible));
			restaurant.setDeliveryInfo(getString(R2.StringIds.asSoonAsPossible));
			restaurant.setPickupInfo("");
		}
		else if (restaurant.getDeliveryInfo().equals("") && restaurant.getOpened() != 1)
		{
			scheduleText.setText(getString(R2.StringIds.noDeliveryTime));
			restaurant.setDeliveryInfo(getString(R2.StringIds.noDeliveryTime));
			restaurant.setPickupInfo("");
		}
		else
		{
			if (restaurant.isFavorite())
			{
				boolean found = false;
				if (pickUpSlots != null)
				{
					for (int i = 0; i < pickUpSlots.size(); i++)
					{
						if (restaurant.getDeliveryInfo().equals(
								pickUpSlots.get(i).getLabel()))
						{
							found = true;
						}
					}
				}
				if (found)
				{
					scheduleText.setText(restaurant.getDeliveryInfo());
				}
				else
				{
					restaurant.setDeliveryInfo("");
					resetDeliveryTime();
				}
			}
			else
			{
				boolean found = false;
				if (deliverySlots != null)
				{
					for (int i = 0; i < deliverySlots.size(); i++)
					{
						if (restaurant.getDeliveryInfo().equals(
								deliverySlots.get(i).getLabel()))
						{
							found = true;
						}
					}
				}
				if (found)
				{
					scheduleText.setText(restaurant.getDeliveryInfo());
				}
				else
				{
					restaurant.setDeliveryInfo("");
					resetDeliveryTime();
				}
			}
		}
	}

	/**
	 * Fills an empty delivery info with the default for the current open state; a non-empty value
	 * is left alone.
	 */
	public void resetDeliveryTime()
	{
		if (restaurant.getDeliveryInfo().equals("") && restaurant.getOpened() == 1)
		{// open
			scheduleText.setText(getString(R2.StringIds.asSoonAsPossible));
			restaurant.setDeliveryInfo(getString(R2.StringIds.asSoonAsPossible));
			restaurant.setPickupInfo("");
		}
		else if (restaurant.getDeliveryInfo().equals("") && restaurant.getOpened() != 1)
		{
			scheduleText.setText(getString(R2.StringIds.noDeliveryTime));
			restaurant.setDeliveryInfo(getString(R2.StringIds.noDeliveryTime));
			restaurant.setPickupInfo("");
		}
	}

	/**
	 * Styles the order type row. isSingle true removes its background. Otherwise it is the top of
	 * a two-box block when the time row is shown, or a single box when the restaurant takes no
	 * pre-orders or both slot lists hold only their first entry. Margins and padding are set in
	 * density-independent pixels.
	 */
	public void styleDeliveryBox(boolean isSingle)
	{
		DisplayMetrics metricRatio = getResources().getDisplayMetrics();

		if (!isSingle)
		{ // can deliver or pick up
			if (restaurant.isAcceptsPreOrder())
			{ // if it has pre-orders (show delivery time box)
				// Both lists hold only the first entry when no later slot fits today;
				// styleDeliveryTimeBox then strips the time row, so this box stands alone.
				if (deliverySlots.size() == 1 && pickUpSlots.size() == 1)
				{
					deliveryTypeLayout.setBackgroundResource(R2.DrawableIds.boxSingle);
				}
				else
				{
					deliveryTypeLayout.setBackgroundResource(R2.DrawableIds.boxTop);
				}
			}
			else
			{ // does not have preorders, so it is the last box in the parent layout
				deliveryTypeLayout.setBackgroundResource(R2.DrawableIds.boxSingle);
			}
		}
		else
		{ // can only pick up or deliver
			deliveryTypeLayout.setBackgroundResource(0);
		}
		LinearLayout.LayoutParams deliveryTypeParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins 8, 10, 8 and 0 and padding 10 on each side, in dp; with density 1.5 the 10 dp
		// padding is 15 pixels.
		deliveryTypeParams.setMargins((int) (8 * metricRatio.density),
				(int) (10 * metricRatio.density), (int) (8 * metricRatio.density), 0);
		deliveryTypeLayout.setPadding((int) (10 * metricRatio.density),
				(int) (10 * metricRatio.density),
				(int) (10 * metricRatio.density),
				(int) (10 * metricRatio.density));
		deliveryTypeLayout.setLayoutParams(deliveryTypeParams);
	}

	/**
	 * Styles the time row to match the order type row. With pre-orders, and unless both lists hold
	 * a single entry, it becomes the bottom box under a two-mode type row or a single box under a
	 * fixed type row; otherwise it loses its background and its click listener, so the time dialog
	 * cannot be opened from it.
	 */
	public void styleDeliveryTimeBox(boolean isSingle)
	{
		DisplayMetrics metricRatio = getResources().getDisplayMetrics();

		if (restaurant.isAcceptsPreOrder() && !isSingle)
		{
			if (deliverySlots.size() == 1 && pickUpSlots.size() == 1)
			{
				deliveryTimeLayout.setBackgroundResource(0);
				deliveryTimeLayout.setOnClickListener(null);
			}
			else
			{
				deliveryTimeLayout.setBackgroundResource(R2.DrawableIds.boxBottom);
			}
		}
		else
		{
			if (restaurant.isAcceptsPreOrder() && isSingle)
			{ // accepts pre-orders with a single order type
				if (deliverySlots.size() == 1 && pickUpSlots.size() == 1)
				{
					deliveryTimeLayout.setBackgroundResource(0);
					deliveryTimeLayout.setOnClickListener(null);
				}
				else
				{
					deliveryTimeLayout.setBackgroundResource(R2.DrawableIds.boxSingle);
				}
			}
			else
			{
				deliveryTimeLayout.setBackgroundResource(0);
				deliveryTimeLayout.setOnClickListener(null);
			}
		}
		LinearLayout.LayoutParams deliveryTypeParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		deliveryTypeParams.setMargins((int) (8 * metricRatio.density), 0,
				(int) (8 * metricRatio.density), 0);
		deliveryTimeLayout.setPadding((int) (10 * metricRatio.density),
				(int) (10 * metricRatio.density), (int) (10 * metricRatio.density),
				(int) (10 * metricRatio.density));
		deliveryTimeLayout.setLayoutParams(deliveryTypeParams);
	}

	/**
	 * Sends a label naming the calling step, the session's city and a third string, such as a
	 * first name, to the log service; coordinatesListener handles the reply.
	 */
	public void validateCoordinates(String service, City countryBean, String email)
	{
		coordinatesTask = new LogService(this);
		coordinatesTask.setCallback(coordinatesListener);

		coordinatesTask.execute(service, countryBean, email);
	}

	/**
	 * Asks the date service for the current time of the session's country; restaurantInfoListener
	 * stores it, applies the delivery mode and redraws.
	 */
	public void loadRestaurantDetails()
	{
		restaurantInfoTask = new GetDateTask(this, true);
		restaurantInfoTask.setCallback(restaurantInfoListener);
		restaurantInfoTask.execute(session.getCity().getCountry().getId());
	}

	// ========================================================================
	// RESTAURANT DELIVERY SCHEDULE
	// ========================================================================

	public void buildDeliverySchedule(boolean isPickUp)
	{
		// Builds today's selectable slots in deliverySlots and pickUpSlots from the restaurant's
		// schedules and the time in its subtitle. Both lists get the same first entry, then timed
		// slots for the given mode only: 30-minute delivery windows or 15-minute pick-up times,
		// from the later of now and the schedule start, each pushed back by the maximum delivery
		// minutes and rounded to a half hour, until the schedule end.
		Calendar scheduleFrom = parseRestaurantTime();
		Calendar scheduleTo = parseRestaurantTime();
		Calendar scheduleRounded = parseRestaurantTime();
		Calendar scheduleHour = Calendar.getInstance();
		// interval between deliveries in minutes
		int interval = isPickUp ? 15 : 30;
		// Raw list; both sorts below act on the restaurant's own list, so it stays ordered
		// afterwards. The first uses the elements' natural order, the second reorders by start
		// time.
		ArrayList allSchedules = restaurant.getSchedules();

		Collections.sort(allSchedules);

		// order the schedules by their start time
		Collections.sort(allSchedules, new Comparator()
		{
			@Override
			public int compare(Object a, Object b)
			{
				return compareSchedules((RestaurantSchedule) a, (RestaurantSchedule) b);
			}

			public int compareSchedules(RestaurantSchedule a, RestaurantSchedule b)
			{
				try
				{
					// A start time that fails to parse counts as equal to the other, and since the
					// sort is stable such entries keep their order from the first sort.
					SimpleDateFormat parser = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss'Z'");
					Date dateA = parser.parse(a.getStartTime());
					Date dateB = parser.parse(b.getStartTime());
					if (dateA.after(dateB))
					{
						return 1;
					}
					else if (dateA.before(dateB))
					{
						return -1;
					}
				}
				catch (Exception e)
				{
					System.out.println(e);
				}
				return 0;
			}
		});

		// New lists on every call, so adapters built earlier keep the old ones until
		// onPrepareDialog rebuilds them.
		deliverySlots = new ArrayList<DeliveryTime>();
		pickUpSlots = new ArrayList<DeliveryTime>();

		// getOpened() equal to 1 means open: the first entry is as-soon-as-possible dated at the
		// server time with seconds zeroed; otherwise it is the no-time entry with No Time as its
		// date, which the time dialog refuses to select.
		if (restaurant.getOpened() == 1)// restaurant is open
		{
			scheduleRounded.set(Calendar.SECOND, 0);
			deliverySlots.add(new DeliveryTime(getString(R2.StringIds.asSoonAsPossible),
					isoDateFormat.format(scheduleRounded.getTime())));
			pickUpSlots.add(new DeliveryTime(getString(R2.StringIds.asSoonAsPossible),
					isoDateFormat.format(scheduleRounded.getTime())));
			scheduleText.setText(getString(R2.StringIds.asSoonAsPossible));
		}
		else
		{
			deliverySlots.add(new DeliveryTime(getString(R2.StringIds.noDeliveryTime),
					"No Time"));
			pickUpSlots.add(new DeliveryTime(getString(R2.StringIds.noDeliveryTime),
					"No Time"));
			scheduleText.setText(getString(R2.StringIds.noDeliveryTime));
		}

		// Maximum delivery minutes, added to both the server time and each schedule start before
		// rounding.
		int minutes = restaurant.getDeliveryTimeMaxMinutes();

		// schedules of the current day of the week
		long dayValue = scheduleRounded.get(Calendar.DAY_OF_WEEK);
		// Keeps only schedules whose day equals the server date's Calendar.DAY_OF_WEEK, 1 for
		// Sunday to 7 for Saturday; a restaurant with no schedule for today gets only the first
		// entry.
		ArrayList<RestaurantSchedule> allSchedulesArray = new ArrayList<RestaurantSchedule>();
		for (int i = 0; i < restaurant.getSchedules().size(); i++)
		{
			if (((RestaurantSchedule) restaurant.getSchedules().get(i)).getDayOfWeek().equals(dayValue))
			{
				allSchedulesArray.add((RestaurantSchedule) restaurant.getSchedules().get(i));
			}
		}

		for (int i = 0; i < allSchedulesArray.size(); i++)
		{
			// A fresh server time each pass, since the previous pass moved scheduleRounded;
			// scheduleFrom and scheduleTo are reused and set below to today's date with the
			// schedule's hour and minute.
			scheduleRounded = parseRestaurantTime();
			int currentDay = scheduleRounded.get(Calendar.DAY_OF_MONTH);
			int currentMonth = scheduleRounded.get(Calendar.MONTH);
			int currentYear = scheduleRounded.get(Calendar.YEAR);

			// Characters 11 to 15 of a value like 2013-11-28T23:04:00Z are the hour and minute,
			// 23:04; the schedule's own date is not used.
			String scheduleFromString = allSchedulesArray.get(i).getStartTime().substring(11, 16);
			String scheduleToString = allSchedulesArray.get(i).getEndTime().substring(11, 16);

			String scheduleFromStringSplit[] = scheduleFromString.split(":");
			int fromHour = Integer.parseInt(scheduleFromStringSplit[0]);
			int fromMinutes = Integer.parseInt(scheduleFromStringSplit[1]);

			String scheduleToStringSplit[] = scheduleToString.split(":");
			int toHour = Integer.parseInt(scheduleToStringSplit[0]);
			int toMinutes = Integer.parseInt(scheduleToStringSplit[1]);

			// sets scheduleFrom elements to yyyy mm dd hh::mm
			scheduleFrom.set(Calendar.YEAR, currentYear);
			scheduleFrom.set(Calendar.MONTH, currentMonth);
			scheduleFrom.set(Calendar.DAY_OF_MONTH, currentDay);
			scheduleFrom.set(Calendar.HOUR_OF_DAY, fromHour);
			scheduleFrom.set(Calendar.MINUTE, fromMinutes);

			// sets scheduleTo elements to yyyy mm dd hh::mm
			scheduleTo.set(Calendar.YEAR, currentYear);
			scheduleTo.set(Calendar.MONTH, currentMonth);
			scheduleTo.set(Calendar.DAY_OF_MONTH, currentDay);
			scheduleTo.set(Calendar.HOUR_OF_DAY, toHour);
			scheduleTo.set(Calendar.MINUTE, toMinutes);

			scheduleRounded.add(Calendar.MINUTE, minutes);
			scheduleFrom.add(Calendar.MINUTE, minutes);

			Date rr1 = scheduleRounded.getTime();
			Date rr2 = scheduleFrom.getTime();
			Date rr3 = scheduleTo.getTime();

			// When start plus delivery minutes falls after the end, the end is taken as the next
			// day. Example: 18:00 to 02:00 with 45 minutes gives 18:45, after 02:00, so the end
			// becomes 02:00 tomorrow.
			if (rr2.after(rr3))
			{
				// the schedule ends on the next day
				scheduleTo.add(Calendar.DATE, 1);
			}

			Date t2 = scheduleTo.getTime();
			Calendar slotTime;
			// skip schedules that already ended
			if (minutes <= 180 && rr1.after(t2))
			{
				// Example: server time 22:30, 45 minutes and an end of 23:00 give 23:15, after the
				// end, so the schedule yields no slot. Delivery times above 180 minutes skip this
				// test.
				continue;
			}
			else if (scheduleRounded.after(scheduleFrom))
			{
				// Starts from the later of server time and schedule start, each plus the delivery
				// minutes, rounded to a half hour. Example: server time 18:20, 45 minutes,
				// schedule 12:00 to 23:00: 19:05 is later than 12:45 and rounds to 19:00.
				slotTime = roundToHalfHour(scheduleRounded);
				rr1 = scheduleRounded.getTime();
			}
			else
			{
				slotTime = roundToHalfHour(scheduleFrom);
				rr2 = scheduleFrom.getTime();
			}
			// Seconds and milliseconds are cleared on both bounds so the loop compares whole
			// minutes; parseRestaurantTime leaves the current milliseconds in place.
			slotTime.set(Calendar.SECOND, 0);
			slotTime.set(Calendar.MILLISECOND, 0);
			scheduleTo.set(Calendar.SECOND, 0);
			scheduleTo.set(Calendar.MILLISECOND, 0);
			t2 = scheduleTo.getTime();
			rr1 = slotTime.getTime();

			// Adds one slot per interval while the end is after the slot start. Continuing the
			// example, delivery gives 19:00 to 19:30 up to 22:30 to 23:00, eight windows, and
			// pick-up gives 19:00, 19:15 up to 22:45, sixteen times.
			while (t2.after(rr1))
			{
				System.out.println("scheduleTo: " + t2 + " ,  scheduleRounded: " + rr1);

				scheduleHour.set(Calendar.YEAR, slotTime.get(Calendar.YEAR));
				scheduleHour.set(Calendar.MONTH, slotTime.get(Calendar.MONTH));
				scheduleHour.set(Calendar.DAY_OF_MONTH,
						slotTime.get(Calendar.DAY_OF_MONTH));
				scheduleHour.set(Calendar.HOUR_OF_DAY,
						slotTime.get(Calendar.HOUR_OF_DAY));
				scheduleHour.set(Calendar.MINUTE, slotTime.get(Calendar.MINUTE));

				String minutesFrom;
				// Minutes are zero-padded and hours are not: 9:05 prints as 9:05, and hour 0
				// prints as 00.
				if (scheduleHour.get(Calendar.MINUTE) < 10)
				{
					minutesFrom = "0" + scheduleHour.get(Calendar.MINUTE);
				}
				else
				{
					minutesFrom = String.valueOf(scheduleHour.get(Calendar.MINUTE));
				}
				// slotTime now holds the slot end, which becomes the next slot start at the bottom
				// of the loop.
				slotTime.add(Calendar.MINUTE, interval);
				String minutesTo;
				if (slotTime.get(Calendar.MINUTE) < 10)
				{
					minutesTo = "0" + slotTime.get(Calendar.MINUTE);
				}
				else
				{
					minutesTo = String.valueOf(slotTime.get(Calendar.MINUTE));
				}
				String countryCountry = session.getCity().getCountry().getCode();

				// AM or PM of the slot start, hours 0 to 11 being AM; the end gets its own marker
				// below because a window can cross noon, as in 11:30 AM to 12:00 PM.
				String isAm = (0 <= scheduleHour.get(Calendar.HOUR_OF_DAY)
						&& (11 >= scheduleHour.get(Calendar.HOUR_OF_DAY))) ? "AM" : "PM";
				String hourFrom;
				String hourTo;
				if (scheduleHour.get(Calendar.HOUR_OF_DAY) == 0)
				{
					hourFrom = "00";
				}
				else
				{
					hourFrom = String.valueOf(scheduleHour.get(Calendar.HOUR_OF_DAY));
				}
				if (slotTime.get(Calendar.HOUR_OF_DAY) == 0)
				{
					hourTo = "00";
				}
				else
				{
					hourTo = String.valueOf(slotTime.get(Calendar.HOUR_OF_DAY));
				}
				scheduleHour.set(Calendar.SECOND, 0);

				// Outside the five listed country codes the label uses the 24-hour hour plus the
				// hours suffix; for the listed codes it uses a 12-hour clock with AM or PM.
				// Example: 13:30 to 14:00 becomes 1:30 PM to 2:00 PM.
				if (!isPickUp)
				{
					// these countries show 12 hour times
					if (!countryCountry.equals("ve") && !countryCountry.equals("co")
							&& !countryCountry.equals("mx")
							&& !countryCountry.equals("pe")
							&& !countryCountry.equals("pr"))
					{
						deliverySlots.add(new DeliveryTime(getString(R2.StringIds.deliveryFrom) + " "
								+ hourFrom + ":" + minutesFrom + " "
								+ getString(R2.StringIds.deliveryTo) + " " + hourTo + ":"
								+ minutesTo + " " + getString(R2.StringIds.hoursSuffix),
								isoDateFormat.format(scheduleHour.getTime())));
					}
					else
					{
						// Calendar.HOUR is 0 at noon and at midnight, so both print as 12.
						hourFrom = String.valueOf(scheduleHour.get(Calendar.HOUR) == 0 ? 12 : scheduleHour.get(Calendar.HOUR));
						hourTo = String.valueOf(slotTime.get(Calendar.HOUR) == 0 ? 12 : slotTime.get(Calendar.HOUR));
						String isAmTo = slotTime.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
						deliverySlots.add(new DeliveryTime(getString(R2.StringIds.deliveryFrom) + " "
								+ hourFrom + ":" + minutesFrom + " " + isAm + " "
								+ getString(R2.StringIds.deliveryTo) + " " + hourTo + ":"
								+ minutesTo + " " + isAmTo, isoDateFormat.format(scheduleHour.getTime())));
					}
				}
				else
				{
					if (!countryCountry.equals("ve") && !countryCountry.equals("co")
							&& !countryCountry.equals("mx")
							&& !countryCountry.equals("pe")
							&& !countryCountry.equals("pr"))
					{
						// Pick-up entries show only the start time, with the same clock rule as
						// delivery.
						pickUpSlots.add(new DeliveryTime(getString(R2.StringIds.pickUpAt)
								+ " " + hourFrom + ":" + minutesFrom + " "
								+ getString(R2.StringIds.hoursSuffix),
								isoDateFormat.format(scheduleHour.getTime())));
					}
					else
					{
						pickUpSlots.add(new DeliveryTime(getString(R2.StringIds.pickUpAt)
								+ " " + (scheduleHour.get(Calendar.HOUR) == 0 ? 12 : scheduleHour.get(Calendar.HOUR)) + ":" + minutesFrom + " " + isAm,
								isoDateFormat.format(scheduleHour.getTime())));
					}
				}
				// The next pass starts at this slot's end.
				rr1 = slotTime.getTime();
			}

		}
	}

	/**
	 * Turns the subtitle, set from the date reply, into a Calendar in the device's zone with those
	 * date and time fields. The text must have the form shown: a missing T part or a non-number
	 * field throws.
	 */
	public Calendar parseRestaurantTime()
	{ /* expected input: 2013-11-28T23:04:00Z */
		Calendar calendar = Calendar.getInstance();
		String phpDate[] = restaurant.getSubtitle().replace("Z", "").split("T");
		String phpDateGroup[] = phpDate[0].split("-");
		String phpTimeGroup[] = phpDate[1].split(":");

		int year = Integer.parseInt(phpDateGroup[0]);
		// Calendar months start at 0, so 11 in the text becomes 10, November.
		int month = Integer.parseInt(phpDateGroup[1]) - 1;
		int day = Integer.parseInt(phpDateGroup[2]);

		int hour = Integer.parseInt(phpTimeGroup[0]);
		int minutes = Integer.parseInt(phpTimeGroup[1]);
		int seconds = Integer.parseInt(phpTimeGroup[2]);

		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, seconds);
		Date startDate = calendar.getTime();
		System.out.println(startDate);
		return calendar;
	}

	/**
	 * Rounds the minutes to the nearest half hour, ties upward, changing the given Calendar
	 * itself, which it also returns. Example: 10 becomes :00, 15 and 20 become :30, 40 becomes
	 * :30, and 45 and 50 become the next full hour.
	 */
	public Calendar roundToHalfHour(Calendar calendar)
	{
		int minutes = calendar.get(Calendar.MINUTE);
		if (minutes < 15)
		{
			calendar.set(Calendar.MINUTE, 0);
		}
		else if (minutes >= 15 && minutes < 30)
		{
			calendar.add(Calendar.MINUTE, 30 - minutes);

		}
		else if (minutes >= 30 && minutes < 45)
		{
			calendar.set(Calendar.MINUTE, 30);
		}
		else if (minutes >= 45)
		{
			// Adding rather than setting lets Calendar carry into the hour, and at 23:50 into the
			// next day.
			calendar.add(Calendar.MINUTE, 60 - minutes);
		}

		return calendar;
	}

	/**
	 * When AppPreferences.isDebug is false, fetches the analytics tracker from the application,
	 * names the screen from this class's simple name, reads the stored referrer and sends a screen
	 * view; any exception is printed.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		try
		{
			if (!AppPreferences.isDebug(getApplicationContext()))
			{
				tracker = ((RenreTix) getApplication())
						.getTracker();
				tracker.setScreenName(ScreenNames.toScreenName(this.getClass()
						.getSimpleName()));

				// analyticsId also feeds the campaign parameters of the event hits sent from
				// openCheckout and onActivityResult.
				analyticsId = AppPreferences.getReferrer(this);
				tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder()
						.setCampaignParamsFromUrl(analyticsId).build());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
