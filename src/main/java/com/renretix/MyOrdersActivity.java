/*
 * Shows the user's past orders in a list that loads 15 at a time, and lets them review an order or
 * repeat it. OrdersTask pages arrive in ordersCallback, which builds the adapter on the first page
 * and appends later pages; the scroll listener requests the next page when the last row comes into
 * view. Row taps reach onAction: review taps open a comment screen, and reorder taps fetch the
 * full order with OrderTask. orderCallback then either rebuilds the session cart in addOrderToCart
 * or shows a retry dialog. A set of managed dialogs, all reading selectedOrder and cartEmpty,
 * decides whether openRestaurant runs and whether it passes the reorder flag, while leaveCalendar
 * lets refreshIfStale reload the list from the start after Commons.MAX_REFRESH_MINUTES.
 */
package com.renretix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tracking.lifecycle.ActivityTracker;
import com.google.android.gms.analytics.Tracker;
import com.renretix.adapters.OrderAdapter2;
import com.renretix.adapters.OrderListeners;
import com.renretix.analytics.EventLogger;
import com.renretix.model.City;
import com.renretix.model.MenuProduct;
import com.renretix.model.MenuProductOption;
import com.renretix.model.MenuProductOptionDetail;
import com.renretix.model.Order;
import com.renretix.model.Order2;
import com.renretix.model.Order3;
import com.renretix.model.OrderDetail;
import com.renretix.model.Restaurant;
import com.renretix.services.ServiceCallback;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.user.GetOrderByIdResult;
import com.renretix.services.user.OrderTask;
import com.renretix.services.user.OrdersResponse;
import com.renretix.services.user.OrdersTask;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.Commons;
import com.renretix.utils.ScreenNames;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Receives row taps through onAction, because this instance is passed as the listener each time an
 * OrderAdapter2 is built.
 */
public class MyOrdersActivity extends ActionBarActivity implements OrderListeners.OrderActionListener{
	
	/**
	 * Ids passed to showDialog. onCreateDialog builds each dialog on its first show, and
	 * onPrepareDialog refreshes the message and alert-info dialogs before every later show.
	 */
	private static final int DIALOG_ERROR = 59;
	private static final int DIALOG_MESSAGE = 60;
	private static final int DIALOG_REORDER_RETRY = 67;
	private static final int DIALOG_REORDER_CONFIRM = 68;
	private static final int DIALOG_REORDER = 69;
	private static final int DIALOG_ALERT_INFO = 78;
	
	/**
	 * Loaded from assets in onCreate and applied to the headings and the toolbar title.
	 */
	Typeface robotoRegular;
	Typeface robotoLight;
	Typeface robotoMedium;
	
	private TextView resultCountText;
	
	private ListView ordersList;
	
	/**
	 * Session object passed between screens under "extra_session". It supplies the city and name
	 * for logs, the country id for paging, and the cart that addOrderToCart fills. It is replaced
	 * by results from CommentActivity and by result code 8.
	 */
	private Order2 session;
		
	/**
	 * Loading row inflated from R.layout.tray. A new one is built for each page request and
	 * removed by the callbacks once the page arrives or fails.
	 */
	private View footerView;
	/**
	 * Blocks a second navigation or order fetch while one is pending. Set in onAction, cleared in
	 * onResume and in both orderCallback methods.
	 */
	boolean navigating = false;
	private OrdersTask ordersLoader;
	private OrderAdapter2 ordersAdapter;
	
	/**
	 * Holds the latest LogService so onDestroy can cancel it.
	 */
	private LogService restaurantLoader;
	
	/**
	 * Paging state. lastPageSize being a multiple of 15 is read as "more may follow": a page of 9
	 * stops further requests, while a page of 15, or the initial 0, allows one.
	 */
	private boolean loadingMore = false;
	private boolean noMoreOrders = false;
	private int lastPageSize = 0;
	private int offset = 0;

	private TextView titleText;
	private TextView subtitleText;
	
	/**
	 * Latest instances built by onCreateDialog; their click listeners dismiss through these
	 * fields.
	 */
	Dialog messageDialog;
	Dialog errorDialog;
	Dialog retryDialog;
	Dialog reorderDialog;
	Dialog reorderConfirmDialog;
	Dialog reorderInfoDialog;
	
	/**
	 * True while the first page is awaited. The callback then builds a fresh adapter instead of
	 * appending, and the scroll listener does nothing until the flag clears.
	 */
	private boolean reloading = false;
	/**
	 * Reference time for refreshIfStale; restored from saved state or set to now in onCreate.
	 */
	Calendar leaveCalendar;	
	
	private OrderTask orderLoader;
	/**
	 * Handles each page. When result is non-null with statusCode 0, only a GetOrders log is sent
	 * and the list is left alone. Otherwise a page with orders becomes a new adapter on a first
	 * load or is appended, then the footer is removed, the page size recorded and offset moved on.
	 * A page with no orders shows the empty layout on a first load and stops further paging.
	 */
	private ServiceCallback<OrdersResponse> ordersCallback = new ServiceCallback<OrdersResponse>() {

		@Override
		public void onResult(OrdersResponse result) {
			
			if(result != null && result.statusCode == 0)
				sendLog("GetOrders", session.getCity(), session.getFirstName());
			else if(result.getOrders() != null && !result.getOrders().isEmpty()){
				// On a first load, including a reload after staleness, the old rows are discarded
				// by replacing the adapter. The footer is added before setAdapter because older
				// ListView versions reject footers added after the adapter is set.
				if(reloading){
					
					resultCountText.setVisibility(View.VISIBLE);
					
					ordersList.setVisibility(View.VISIBLE);
					ordersAdapter = new OrderAdapter2(MyOrdersActivity.this, result.getOrders(), MyOrdersActivity.this);
					
					LayoutInflater inflater = (LayoutInflater) MyOrdersActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					footerView = inflater.inflate(R.layout.tray, null, false);

					ordersList.addFooterView(footerView, null, false);

					reloading = false;
					ordersList.setAdapter(ordersAdapter);
				}else {
					for (Order order : result.getOrders())
						ordersAdapter.add(order);
				}
				
				// Feeds the hasMoreItems test in the scroll listener.
				lastPageSize = result.getOrders().size();
				
				if(ordersAdapter != null)
					ordersAdapter.notifyDataSetChanged();
				
				ordersList.removeFooterView(footerView);
				
				loadingMore = false;
				// Advances by the fixed page size, not by the rows received: a page of 15 at
				// offset 0 sets the next request to offset 15.
				offset += 15;
			}else{
				
				if(reloading){
					emptyLayout.setVisibility(View.VISIBLE);
				}
				
				ordersList.removeFooterView(footerView);
				loadingMore = false;
				// Further scrolling only removes the footer until refreshIfStale clears this flag.
				noMoreOrders = true;
			}
		}

		@Override
		public void onFailure() {
			try{
				ordersList.removeFooterView(footerView);
				loadingMore = false;
				showDialog(DIALOG_ERROR);
			}catch(Exception e){
				System.out.println(e);
			}
		}
		
	};
	private ActionBar actionBar;
	private RelativeLayout emptyLayout;
	/**
	 * Text read by the DIALOG_MESSAGE dialog when it is built or prepared, so it must be set
	 * before showDialog.
	 */
	String dialogMessage = "";
	
	/**
	 * Set when a tapped order has no enabled detail, so that orderCallback shows the retry dialog
	 * instead of building the cart.
	 */
	boolean reorderPending = false;
	Order pendingOrder = null;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Restores the session and leave time from saved state or from the launching intent, binds
		// the views, then calls setupScrollListener, which also requests the first page.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorders2);
		
		AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));
		
		/* Toolbar */
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		
		robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		robotoMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		
		setupToolbar(getString(R.string.myorders));
		
		Intent intent = getIntent();
		if(savedInstanceState != null){
			
			session = (Order2) savedInstanceState.getSerializable("extra_session");
			
			// ordersList is still null at this point in a new instance, so refreshIfStale here
			// only resets leaveCalendar to now; the load itself comes from setupScrollListener
			// below.
			leaveCalendar = (Calendar) savedInstanceState.getSerializable("calendarLeave");
			refreshIfStale();
		} else {
			session = (Order2) intent.getSerializableExtra("extra_session");
			leaveCalendar = Calendar.getInstance();
		}
		
		// Makes the first page result build the adapter and footer.
		reloading = true;
		
		resultCountText = (TextView) findViewById(R.id.resultCountText);
		resultCountText.setTypeface(robotoLight);

		titleText = (TextView) findViewById(R.id.ordersTitleText);
		titleText.setTypeface(robotoMedium);
		
		subtitleText = (TextView) findViewById(R.id.subtitleText);
		subtitleText.setTypeface(robotoLight);
		
		ordersList = (ListView) findViewById(R.id.orderList);
		ordersList.setVerticalFadingEdgeEnabled(false);
		// setOverScrollMode exists only from API level 9 onward.
		if(Build.VERSION.SDK_INT > 8)
			ordersList.setOverScrollMode(View.OVER_SCROLL_NEVER);

		emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);

		setupScrollListener();		
	}
	
	/**
	 * Requests a page at the current offset and installs the scroll listener. A second call, as in
	 * refreshIfStale, replaces the earlier listener.
	 */
	private void setupScrollListener(){
		
		loadOrders();
		
		ordersList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if(!reloading){
					// True when the last row, footer included, is on screen. For example, first 10
					// + visible 6 == total 16.
					boolean pagerScrolled = (firstVisibleItem + visibleItemCount == totalItemCount);
					boolean hasMoreItems = lastPageSize % 15 == 0;

					if(!loadingMore && pagerScrolled && hasMoreItems){
						if(noMoreOrders){
							try{
								loadingMore = false;
								ordersList.removeFooterView(footerView);
							}catch (Exception e) {
								System.out.println(e);
							}
						}else{
							// Set before the request so further scroll events do not stack up more
							// requests for the same page.
							loadingMore = true;
							LayoutInflater inflater = (LayoutInflater) MyOrdersActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							footerView = inflater.inflate(R.layout.tray, null, false);

							ordersList.addFooterView(footerView, null, false);

							loadOrders();
						}
					}
				}
			}
		});
	}

	/**
	 * Compares now against leaveCalendar. If at least MAX_REFRESH_MINUTES have passed and the list
	 * exists, it resets paging and reloads from the first page; otherwise the reference time
	 * restarts. With a limit of 5 minutes, returning after 6 reloads, while returning after 4 only
	 * moves leaveCalendar to now.
	 */
	public void refreshIfStale() {
		Calendar calendar = Calendar.getInstance();
		// Minutes converted to milliseconds to match the Date.getTime difference.
		long refreshInterval = TimeUnit.MILLISECONDS.convert(Commons.MAX_REFRESH_MINUTES, TimeUnit.MINUTES);

		boolean stale = calendar.getTime().getTime() - leaveCalendar.getTime().getTime() >= refreshInterval;
		
		if(stale && ordersList != null){
			// Paging state goes back to the first-load values so ordersCallback replaces the
			// adapter.
			reloading = true;
			offset = 0;
			noMoreOrders = false;
			setupScrollListener();
		}else
			leaveCalendar = Calendar.getInstance();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.activityResumed();
		navigating = false;
		
		// Records a screen event with the session and stored coordinates on every resume.
		EventLogger.logEvent("MyOrdersActivity", session, null, AppPreferences.getCoordinates(getApplicationContext()));

		refreshIfStale();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.activityPaused();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the progress display of each task still held and cancels it.
		super.onDestroy();
		
		if(ordersLoader != null){
			ordersLoader.dismissProgress();
			ordersLoader.cancel(true);
		}
		if(orderLoader != null){
			orderLoader.dismissProgress();
			orderLoader.cancel(true);
		}
		if(restaurantLoader != null){
			restaurantLoader.dismissProgress();
			restaurantLoader.cancel(true);
		}
	}
	
	/* Toolbar */
	private void setupToolbar(String title)
	{
		// Replaces the action bar title with the custom actionbarlayout view, hiding its bottom
		// line and showing the given title in the medium face.
		actionBar.setIcon(R.drawable.baseline_arrow_back_24);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// Clears any earlier custom view before the new one is inflated and set.
		actionBar.setCustomView((View)null);

		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionbarView = inflator.inflate(R.layout.actionbarlayout, null);

		TextView locationText = (TextView) actionbarView.findViewById(R.id.bottomText);
		locationText.setVisibility(View.GONE);

		TextView titleText = (TextView) actionbarView.findViewById(R.id.titleText);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(title);
		titleText.setTypeface(robotoMedium);
		
		actionBar.setCustomView(actionbarView);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Removing these managed dialogs keeps the activity from rebuilding them after a restore;
		// several of them read selectedOrder, which is not saved.
		removeDialog(DIALOG_MESSAGE);
		removeDialog(DIALOG_ALERT_INFO);
		removeDialog(DIALOG_REORDER);
		removeDialog(DIALOG_REORDER_RETRY);
		removeDialog(DIALOG_REORDER_CONFIRM);
		outState.putSerializable("extra_session", session);
		Calendar calendar = Calendar.getInstance();
		// The save time becomes both the restored leave time and the current one.
		outState.putSerializable("calendarLeave", calendar);
		leaveCalendar = calendar;
		super.onSaveInstanceState(outState);
	}

	private void loadOrders() {
		// The first page builds OrdersTask with true and later pages with false. The request
		// passes the session city's country id, the offset and a page size of 15.
		if(offset == 0)
			ordersLoader = new OrdersTask(this, true);
		else
			ordersLoader = new OrdersTask(this, false);

		ordersLoader.setCallback(ordersCallback);
		ordersLoader.execute(session.getCity().getCountry().getId(), offset, 15);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		// The toolbar home arrow acts as the back button.
		case android.R.id.home:
			MyOrdersActivity.this.onBackPressed();
			consumed = true;
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}
	
	@Override
	public void onAction(Order order, boolean isReview) {
		if(isReview){
			
			if(order.getReviewRating() == -1){
				dialogMessage = getString(R.string.reviewlater);
				showDialog(DIALOG_MESSAGE);
				
			}else if(order.getReviewRating() == 0){
				if(!navigating){
					navigating = true;
					Intent intent = new Intent(this, CommentActivity.class);
					intent.putExtra("extra_session", session);
					intent.putExtra("extra_order", order);
					startActivityForResult(intent, 32);
				}
			}else{
				if(order.getReviewRating() > 0){
					if(!navigating){
						navigating = true;
						Intent mIntent = new Intent(this, SeeCommentActivity.class);
						mIntent.putExtra("extra_order", order);
						startActivity(mIntent);
					}
				}
			}
		}else{
			// For example, opened 2 without pre-orders fails this test and falls through to the
			// info message with the next hour.
			if (order.getOpened() < 2 || (order.getOpened() == 2 && order.getRestaurant().isAcceptsPreOrder())) {
				boolean hasProducts = false;
				
				// hasProducts becomes true if any detail of the listed order is enabled.
				for(int i = 0; i < order.getDetails().size(); i++)
					if(order.getDetails().get(i).isEnabled())
						hasProducts = true;
				
				if(hasProducts){
					if(!navigating){
						navigating = true;
												
						// The analytics event is sent only outside debug mode and once onStart has
						// set the tracker.
						if(!AppPreferences.isDebug(getApplicationContext())){
							if(tracker != null){
								tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Reorder") // categoria
									.setAction("OrderPressed") // accion
									.setLabel("OneOfMyOrdersPressed") // label
									.setCampaignParamsFromUrl(clientId)
									.build());
							}
						}					
						
						// A cleared flag makes orderCallback build the cart directly.
						reorderPending = false;
						loadRestaurant(order.getId());
					}						
				}else{
					if(!navigating){
						navigating = true;
						// With no enabled product the full order is still fetched, but
						// orderCallback shows the retry dialog instead.
						reorderPending = true;
						pendingOrder = order;
						loadRestaurant(order.getId());
					}						
				}
			}else{
				if(order.getOpened() == 2 && !order.getRestaurant().isAcceptsPreOrder()){
					// Takes hour and minute from a date-time text split at "T" and then ":"; a
					// time part of 18:30:00 gives 18 and 30.
					String[] nextHour = order.getNextHour().split("T");
					String[] nextHour2 = nextHour[1].split(":");					
					dialogMessage = getString(R.string.reorderinfo1) + " " + nextHour2[0] + ":" + nextHour2[1] + " horas";
				}else
					dialogMessage = getString(R.string.reorderinfo2);
				showDialog(DIALOG_MESSAGE);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_ERROR:
			errorDialog = new Dialog(this);
			errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Only the button closes the error dialog.
			errorDialog.setCancelable(false);
			errorDialog.setContentView(R.layout.errordialog);

			((Button) errorDialog.findViewById(R.id.errorButton)).setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					errorDialog.dismiss();
				}
			});
			return errorDialog;

		case DIALOG_MESSAGE:
			messageDialog = new Dialog(this);
			messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Closed by a tap outside or a tap anywhere on its layout.
			messageDialog.setCanceledOnTouchOutside(true);
			messageDialog.setContentView(R.layout.messagedialog);
			((TextView)messageDialog.findViewById(R.id.messageTextView)).setText(dialogMessage);

			((RelativeLayout) messageDialog.findViewById(R.id.dialogLayout)).setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					messageDialog.dismiss();
				}
			});
			return messageDialog;
			
		// Shown when the tapped order had no enabled products. Yes opens the info dialog when the
		// restaurant is closed (opened 2), pick-up only, or has a delivery time containing
		// "horas"; otherwise it opens the restaurant without the reorder flag. Any exception only
		// dismisses the dialog.
		case DIALOG_REORDER_RETRY:
			retryDialog = new Dialog(this);
			retryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			retryDialog.setContentView(R.layout.dialog_boolean_layout);
						
			((TextView)retryDialog.findViewById(R.id.bodyText)).setText(getString(R.string.myorders));
			((TextView)retryDialog.findViewById(R.id.messageText)).setText(getString(R.string.alertMessage));
			
			((Button) retryDialog.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					retryDialog.dismiss();
				}
			});
			
			((Button) retryDialog.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						retryDialog.dismiss();
						
						if(selectedOrder.getRestaurant().getOpened() == 2 || selectedOrder.getRestaurant().deliveryMode == Restaurant.DeliveryMode.PICK_UP || selectedOrder.getRestaurant().getDeliveryTime().contains("horas"))
							showDialog(DIALOG_ALERT_INFO);
						else
							openRestaurant(false);
					}catch (Exception e) {
						retryDialog.dismiss();
					}
				}
			});
			
			return retryDialog;
			
		// Shown when two or more products were lost while rebuilding the cart. Yes applies the
		// same closed, pick-up or "horas" test, then passes the reorder flag only when the cart is
		// not empty.
		case DIALOG_REORDER:
			reorderDialog = new Dialog(this);
			reorderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			reorderDialog.setContentView(R.layout.dialog_boolean_layout);
			
			((TextView)reorderDialog.findViewById(R.id.bodyText)).setText(getString(R.string.myorders));
			((TextView)reorderDialog.findViewById(R.id.messageText)).setText(getString(R.string.reorderproducts));
			
			((Button) reorderDialog.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reorderDialog.dismiss();
				}
			});
			
			((Button) reorderDialog.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if(selectedOrder.getRestaurant().getOpened() == 2 || selectedOrder.getRestaurant().deliveryMode == Restaurant.DeliveryMode.PICK_UP || selectedOrder.getRestaurant().getDeliveryTime().contains("horas"))
						showDialog(DIALOG_ALERT_INFO);
					else{
						if(cartEmpty)
							openRestaurant(false);
						else
							openRestaurant(true);
					}
					reorderDialog.dismiss();
				}
			});
			
			return reorderDialog;
			
		// Shown when exactly one product was lost; its yes button follows the same rule as
		// DIALOG_REORDER.
		case DIALOG_REORDER_CONFIRM:
			reorderConfirmDialog = new Dialog(this);
			reorderConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			reorderConfirmDialog.setContentView(R.layout.dialog_boolean_layout);
			
			((TextView)reorderConfirmDialog.findViewById(R.id.bodyText)).setText(getString(R.string.myorders));
			((TextView)reorderConfirmDialog.findViewById(R.id.messageText)).setText(getString(R.string.reorderproducts2));
			
			((Button) reorderConfirmDialog.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reorderConfirmDialog.dismiss();
				}
			});
			
			((Button) reorderConfirmDialog.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if(selectedOrder.getRestaurant().getOpened() == 2 || selectedOrder.getRestaurant().deliveryMode == Restaurant.DeliveryMode.PICK_UP || selectedOrder.getRestaurant().getDeliveryTime().contains("horas"))
						showDialog(DIALOG_ALERT_INFO);
					else{
						if(cartEmpty)
							openRestaurant(false);
						else
							openRestaurant(true);
					}	
					reorderConfirmDialog.dismiss();
				}
			});
			
			return reorderConfirmDialog;
			
		// Content comes from configureReorderDialog, which onPrepareDialog calls again so the text
		// follows the current selectedOrder.
		case DIALOG_ALERT_INFO:
			reorderInfoDialog = new Dialog(this);
			reorderInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			configureReorderDialog(reorderInfoDialog);
			
			return reorderInfoDialog;
		}
		
		return messageDialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if(DIALOG_MESSAGE == id){
			messageDialog = dialog;
			((TextView)messageDialog.findViewById(R.id.messageTextView)).setText(dialogMessage);
		}else if (DIALOG_ALERT_INFO == id){
			reorderInfoDialog = dialog;
			configureReorderDialog(reorderInfoDialog);
		}
	}
	
	public void configureReorderDialog(Dialog reorderInfoDialog){
		// Sets the content view anew and takes the message from the first matching case: closed
		// without pre-order, closed with pre-order, pick-up, or a delivery time containing
		// "horas". If none match, the layout's own text stays.
		this.reorderInfoDialog = reorderInfoDialog;
		
		this.reorderInfoDialog.setCancelable(true);
		// Re-inflating the layout gives fresh buttons, so the listeners below are attached again
		// on every prepare.
		this.reorderInfoDialog.setContentView(R.layout.dialog_boolean_layout);
		((TextView)this.reorderInfoDialog.findViewById(R.id.bodyText)).setText(getString(R.string.alertInformation));
		
		
		TextView messageTextView = ((TextView) this.reorderInfoDialog.findViewById(R.id.messageText));
		
		if(!selectedOrder.getRestaurant().isAcceptsPreOrder() && selectedOrder.getRestaurant().getOpened() == 2){				
			messageTextView.setText(getString(R.string.closedfood));
		}else if(selectedOrder.getRestaurant().isAcceptsPreOrder() && selectedOrder.getRestaurant().getOpened() == 2)
			messageTextView.setText(getString(R.string.preordercart));
		else if (selectedOrder.getRestaurant().deliveryMode == Restaurant.DeliveryMode.PICK_UP)// es PickUp
			messageTextView.setText(getString(R.string.pickupcart));
		else if (selectedOrder.getRestaurant().getDeliveryTime().contains("horas")){
			messageTextView.setText(getString(R.string.deliverytimecart) + " " + selectedOrder.getRestaurant().getDeliveryTime() + " " + getString(R.string.hours));
		}
		
		Button positiveButton = ((Button) this.reorderInfoDialog.findViewById(R.id.positiveButton));
		positiveButton.setText(getString(R.string.continuewithpost));	
		
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyOrdersActivity.this.reorderInfoDialog.dismiss();
				// Continue opens the restaurant and passes the reorder flag unless the rebuilt
				// cart came out empty.
				if(cartEmpty)
					openRestaurant(false);
				else
					openRestaurant(true);
			}
		});
		
		Button negativeButton= ((Button) this.reorderInfoDialog.findViewById(R.id.negativeButton));
		negativeButton.setText(getString(R.string.cancelpreorder));	
		
		negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyOrdersActivity.this.reorderInfoDialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			if(Activity.RESULT_OK == resultCode && 32 == requestCode){
				session = (Order2) data.getSerializableExtra("extra_session");
				Order order = (Order) data.getSerializableExtra("extra_order");

				if(ordersAdapter != null){
					boolean found = false;

					for (int i = 0; i < ordersAdapter.getCount(); i++) {
						if(ordersAdapter.getItem(i).getId().equals(order.getId())){
							found = true;
							ordersAdapter.getItem(i).setReviewRating(order.getReviewRating());
							ordersAdapter.getItem(i).setReviewMessage(order.getReviewMessage());
							ordersAdapter.getItem(i).setReviewDate(order.getReviewDate());
						}
					}

					if(found)
						ordersAdapter.notifyDataSetChanged();
				}
			}else if(Activity.RESULT_CANCELED == resultCode && 32 == requestCode){

			}else if(8 == resultCode){
				session = (Order2) data.getSerializableExtra("extra_session");
			}
		}catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Referrer read in onStart and sent as campaign parameters. tracker stays null in debug mode.
	 */
	String clientId = "";
	Tracker tracker;
	
	/**
	 * Full order fetched by OrderTask, read by addOrderToCart, openRestaurant and the reorder
	 * dialogs; it must be set before any of them runs.
	 */
	private Order3 selectedOrder;
		
	/**
	 * Clears navigating first so another tap can proceed. When result is non-null with statusCode
	 * 0 it sends a GetOrder log; otherwise an order leads to the retry dialog or to
	 * addOrderToCart, and a null order shows the deleted_order message.
	 */
	private ServiceCallback<GetOrderByIdResult> orderCallback = new ServiceCallback<GetOrderByIdResult>() {
		
		@Override
		public void onResult(GetOrderByIdResult result) {
			navigating = false;
			if(result != null && result.statusCode == 0)
				sendLog("GetOrder", session.getCity(), session.getFirstName());
			else if(result.getOrder() != null){
				selectedOrder = result.getOrder();
				if(reorderPending)
					showDialog(DIALOG_REORDER_RETRY);
				else
					addOrderToCart();
			}else{
				dialogMessage = getString(R.string.deleted_order);
				showDialog(DIALOG_MESSAGE);
			}
		}
		
		@Override
		public void onFailure() {
			try{
				navigating = false;
				showDialog(DIALOG_ERROR);
			}catch(Exception e){
				System.out.println(e);
			}
		}
	};
	
	/**
	 * Set by addOrderToCart; the dialogs use it to decide whether openRestaurant passes the
	 * reorder flag.
	 */
	private boolean cartEmpty = false;
	
	private void loadRestaurant(Long orderId) {
		// Fetches the order with this id; the result arrives in orderCallback.
		orderLoader = new OrderTask(this, true);
		orderLoader.setCallback(orderCallback);
		orderLoader.execute(orderId);
	}
	
	/**
	 * Empties the session cart and, for the adapter row whose id matches selectedOrder, rebuilds
	 * each fetched detail as a MenuProduct with its option groups and options. It then compares
	 * the row's detail count with the cart size: one fewer leads to DIALOG_REORDER_CONFIRM, more
	 * than one to DIALOG_REORDER, and otherwise to the info dialog or openRestaurant(true).
	 */
	public void addOrderToCart()
	{
		session.getCart().clearProducts();
		
		// Stays 0 if no row matches, which sends the flow to the last branch below.
		int oldDetailCount = 0;
		
		
		
		for(int i = 0; i < ordersAdapter.getCount(); i++){
			if(ordersAdapter.getItem(i).getId().equals(selectedOrder.getId())){
				
				oldDetailCount = ordersAdapter.getItem(i).getDetails().size();
				
				if(AppPreferences.isDebug(this))
					System.out.println("Cantidad de productos original: " + oldDetailCount);
				
				// Agregar al carrito
				for(int j = 0; j < selectedOrder.getOrderDetails().size(); j++) {
					
					MenuProduct product = new MenuProduct();
					product.setAvailable(false);
					product.setDiscounted(selectedOrder.getOrderDetails().get(j).getProduct().isDiscounted());
					product.setId(selectedOrder.getOrderDetails().get(j).getProduct().getId());
					product.setPrice(selectedOrder.getOrderDetails().get(j).getProduct().getPrice());
					product.setName(selectedOrder.getOrderDetails().get(j).getProduct().getName());
					// Quantity comes from the order detail, not from the product.
					product.setQuantity(selectedOrder.getOrderDetails().get(j).getQuantity());
					
					if(selectedOrder.getOrderDetails().get(j).getOptionGroups() != null){
						for(int k = 0; k < selectedOrder.getOrderDetails().get(j).getOptionGroups().size(); k++){
							MenuProductOption productOption = new MenuProductOption();
							productOption.setQuantity(selectedOrder.getOrderDetails().get(j).getOptionGroups().get(k).getQuantity());
							// The option group id is taken from the detail's
							// getProductOptionGroup.
							productOption.setId(selectedOrder.getOrderDetails().get(j).getOptionGroups().get(k).getProductOptionGroup());
							
							if(selectedOrder.getOrderDetails().get(j).getOptionGroups().get(k).getOptions() != null) {
								for(int l = 0; l < selectedOrder.getOrderDetails().get(j).getOptionGroups().get(k).getOptions().size(); l++) {
									MenuProductOptionDetail productOptionDetail = new MenuProductOptionDetail();
									productOptionDetail.setId(selectedOrder.getOrderDetails().get(j).getOptionGroups().get(k).getOptions().get(l).getId());
									// Every rebuilt option is marked selected because it came from
									// the placed order.
									productOptionDetail.setSelected(true);
									productOptionDetail.setModifiesPrice(selectedOrder.getOrderDetails().get(j).getOptionGroups().get(k).getOptions().get(l).isModifiesPrice());
									productOptionDetail.setAmount(selectedOrder.getOrderDetails().get(j).getOptionGroups().get(k).getOptions().get(l).getAmount());
									productOption.getDetails().add(productOptionDetail);
								}
							}
							
							product.getOptions().add(productOption);
						}
					}
					// The restaurant discount is copied only onto discounted products and only
					// when it is not null.
					if(product.isDiscounted() && selectedOrder.getRestaurant().getDiscount() != null)
						product.setDiscount(selectedOrder.getRestaurant().getDiscount());
					
					session.getCart().addProduct(product);
				}
				
			}
		}
		
		if(AppPreferences.isDebug(this))
			System.out.println("Cantidad de items del carrito que se pudo armar: " + session.getCart().getProducts().size());
		
		if(session.getCart().getProducts().size() == 0)
			cartEmpty = true;
		else
			cartEmpty = false;
		
		// For example, a row with 4 details and a rebuilt cart of 2 gives 2, so DIALOG_REORDER is
		// shown; a cart of 3 gives 1 and the confirm dialog.
		if((oldDetailCount - session.getCart().getProducts().size()) == 1)
			showDialog(DIALOG_REORDER_CONFIRM);
		else if ((oldDetailCount - session.getCart().getProducts().size()) > 1)
			showDialog(DIALOG_REORDER);
		else {
			
			
			//AQUI SE DEBE COMPROBAR SI EL RESTAURANTE ESTA CERRADO A ESTA HORA, PARA MOSTRAR DIALOGO DE CONFIRM
			if(selectedOrder.getRestaurant().getOpened() == 2 || selectedOrder.getRestaurant().deliveryMode == Restaurant.DeliveryMode.PICK_UP || selectedOrder.getRestaurant().getDeliveryTime().contains("horas"))
				showDialog(DIALOG_ALERT_INFO);
			else
				openRestaurant(true);
		}
	}
	
	public void openRestaurant(boolean addedProduct){
		// Copies the order's shipping amount onto its restaurant and stores the order id as the
		// repeat id. It then opens RestaurantDetailActivity with request code 8, adding the
		// "reorder" extra only when addedProduct is true.
		Intent intent = new Intent(this, RestaurantDetailActivity.class);
		intent.putExtra("extra_session", session);
		selectedOrder.getRestaurant().setShippingAmount(selectedOrder.getShippingAmount());
		intent.putExtra("extra_restaurant", selectedOrder.getRestaurant());
		AppPreferences.setRepeatOrderId(getApplicationContext(), selectedOrder.getId());
		if(addedProduct)
			intent.putExtra("reorder", true);
		startActivityForResult(intent, 8);
	}
	
	/**
	 * Log results are ignored; only a failure shows the error dialog.
	 */
	private ServiceCallback<LogResult> restaurantCallback = new ServiceCallback<LogResult>() {
		
		@Override
		public void onResult(LogResult result) {
		}
		
		@Override
		public void onFailure() {
			try{
				showDialog(DIALOG_ERROR);
			}catch (Exception e) {
				System.out.println(e);
			}
		}
	};
	
	public void sendLog(String eventType, City city, String reference){		
		// A new LogService replaces the field each time, so onDestroy cancels only the latest one.
		restaurantLoader = new LogService(this);
		restaurantLoader.setCallback(restaurantCallback);
		restaurantLoader.execute(eventType, city, reference);
	}
	
	@Override
	protected void onStart() {
		// Outside debug mode, sets the screen name on the app tracker and sends a screen view
		// carrying the referrer; any exception is printed so analytics cannot stop the screen.
		super.onStart();

		try{
			if(!AppPreferences.isDebug(getApplicationContext())){
				tracker = ((RenreTix) getApplication()).getTracker();
				tracker.setScreenName(ScreenNames.toScreenName(this.getClass().getSimpleName()));
				
				clientId = AppPreferences.getReferrer(this);
				tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(clientId).build());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
