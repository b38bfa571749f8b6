/*
 * Shows a restaurant's menu as a searchable list inside RestaurantDetailActivity, reading the
 * restaurant and the order session from that activity. On first creation it may fetch the user's
 * discount first, then the menu sections, with each service reporting back through a
 * ServiceCallback. A menu result is flattened by applyMenuResult into section and product rows,
 * and addHeaders then places at most one banner (promo or closed) above the list and installs the
 * adapter. Text typed in the action-bar search field feeds the adapter's filter, and
 * onPositionChanged swaps in an empty-results view. Tapping a product opens ProductDetailActivity,
 * and the session it returns updates the cart total.
 */
package com.renretix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renretix.adapters.IndexListener;
import com.renretix.adapters.ListAdapterHost;
import com.renretix.adapters.MenuAdapter;
import com.renretix.adapters.MenuProductItem;
import com.renretix.adapters.Validatable;
import com.renretix.analytics.EventLogger;
import com.renretix.customtypeface.TextStyler;
import com.renretix.model.City;
import com.renretix.model.MenuProduct;
import com.renretix.model.MenuSection;
import com.renretix.model.Order2;
import com.renretix.model.Restaurant;
import com.renretix.services.ServiceCallback;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.restaurants.MenuSectionsResult;
import com.renretix.services.restaurants.MenuSectionsService;
import com.renretix.services.restaurants.UserDiscountResult;
import com.renretix.services.restaurants.UserDiscountService;
import com.renretix.utils.AppPreferences;
import com.tracking.lifecycle.ActivityTracker;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RestaurantMenuFragment extends ListFragment implements IndexListener.PositionCallback{

	View rootView;
	AutoCompleteTextView searchField;
	MenuItem searchMenuItem;
	/**
	 * Flattened list: each section's header row followed by its product rows, ending in a "final"
	 * host row. Rebuilt by applyMenuResult and handed to the adapter.
	 */
	ArrayList<Validatable> rows = null;
	/**
	 * Every product from every section in load order, used by onListItemClick to find the full
	 * MenuProduct for a tapped row by id.
	 */
	ArrayList<MenuProduct> products = null;
	/**
	 * Sections from the last successful result, kept so applyMenuResult(null) can rebuild rows
	 * without another request.
	 */
	ArrayList<MenuSection> sections = null;
	/**
	 * Static, so one value is shared by every instance of this fragment. onResume consumes it and
	 * rebuilds the list from the cached sections.
	 */
	static boolean needsReload = false;
	View searchActionView;
	MenuAdapter adapter;
	ImageView searchIcon;
	ImageView clearSearchButton;
	Restaurant restaurant;
	RelativeLayout promoHeader;
	RelativeLayout closedHeader;
	RelativeLayout emptyView;
	TextView emptyText;
	/**
	 * Last query passed to filterMenu, quoted in the no-results message.
	 */
	String searchQuery = "";
	Dialog loadingDialog;
	Dialog limitDialog;
	private MenuSectionsService menuLoader;
	private UserDiscountService discountLoader;
	private LogService menuTask;
	/**
	 * Set at the end of addHeaders. Until then the search action view refuses to expand.
	 */
	private boolean menuLoaded = false;
	/**
	 * Drops trailing zeros: 10.0 prints as 10 and 12.5 as 12.5.
	 */
	private DecimalFormat priceFormat = new DecimalFormat("0.##");
	/**
	 * Mirrors setMenuVisibility. The service callbacks show their error dialogs only while this is
	 * true.
	 */
	boolean isVisibleToUser = false;
	/**
	 * Blocks further taps from opening a second product screen until onActivityResult clears it.
	 * The closed-restaurant dialog path clears it at once.
	 */
	boolean itemClickInProgress = false;

	/**
	 * When the fragment stops being the visible page, the filter is reset with an empty query so
	 * the full menu shows on return. filterMenu ignores the call while no rows exist, and any
	 * other exception is printed and dropped.
	 */
	@Override
	public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        
        if(!isVisibleToUser){
        	try {
        		filterMenu("");
			} catch (Exception e) {
				System.out.println(e + "filter");
			}
        }
    }

	/**
	 * Receives PositionCallback updates; the fragment passes itself to MenuAdapter as the last
	 * constructor argument. A value of 0 is treated as nothing to show, so the list is hidden and
	 * the empty view quotes the current search query between the prefix and suffix strings.
	 */
	@Override
	public void onPositionChanged(int positionY) {
		if(positionY == 0){
			getListView().setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyText.setTypeface(((RestaurantDetailActivity)getActivity()).fontMedium);
			emptyText.setText(getString(AppResources.StringIds.noResultsPrefix)+" \""+searchQuery+"\" "+getString(AppResources.StringIds.noResultsSuffix));
		}else{
			getListView().setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Inflates the layout and caches the empty view and its text. List setup waits for
	 * onActivityCreated, which needs both the list view and the activity.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
		
        rootView = inflater.inflate(AppResources.LayoutIds.menuFragment, container, false);
        emptyView = (RelativeLayout)rootView.findViewById(AppResources.ViewIds.emptyView);
        emptyText = (TextView) rootView.findViewById(AppResources.ViewIds.emptyText);
        setHasOptionsMenu(true);
        return rootView;
    }

	/**
	 * Logs a screen event with the session, the restaurant and the stored coordinates. When
	 * needsReload is set, it rebuilds rows from the cached sections through applyMenuResult(null),
	 * notifies the adapter and re-adds the banner. Any exception in this block is swallowed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			ActivityTracker.activityResumed();
			EventLogger.logEvent("FragmentMenu", ((RestaurantDetailActivity)getActivity()).getSession(), ((RestaurantDetailActivity)getActivity()).restaurant,
					AppPreferences.getCoordinates(getActivity()));
			// Cleared before the rebuild so one raise causes only one rebuild.
			if(needsReload){
				needsReload = false;
				applyMenuResult(null);
				adapter.notifyDataSetChanged();
				addHeaders();
			}
		} catch (Exception e) {
			
		}
        
	}
	
	/**
	 * Cancels whichever of the three services are still held, dismissing their progress UI, then
	 * detaches the adapter from the list whose view is being torn down.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(menuLoader != null){
			menuLoader.dismissProgress();
			menuLoader.cancel(true);
		}
		if(discountLoader != null){
			discountLoader.dismissProgress();
			discountLoader.cancel(true);
		}
		if(menuTask != null){
			menuTask.dismissProgress();
			menuTask.cancel(true);
		}
		setListAdapter(null);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerForContextMenu(getListView());
		getListView().setStackFromBottom(false);
		// setOverScrollMode is available only above API level 8, hence the version check and the
		// NewApi suppression.
		if (Build.VERSION.SDK_INT > 8) {
			getListView().setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		getListView().setVerticalFadingEdgeEnabled(false);
		setHasOptionsMenu(true);
		
		// After recreation, the session and restaurant saved by onSaveInstanceState are pushed
		// back into the activity, which is the source read below.
		if (savedInstanceState != null) {
			//Restore activity
			((RestaurantDetailActivity)getActivity()).setSession((Order2) savedInstanceState.getSerializable("extra_session"));
			((RestaurantDetailActivity)getActivity()).restaurant = (Restaurant) savedInstanceState.getSerializable("extra_restaurant");
		}else{
			restaurant = ((RestaurantDetailActivity)getActivity()).restaurant;
		}
		
		// Re-read after both branches so this field matches the activity's restaurant from here
		// on.
		restaurant = ((RestaurantDetailActivity)getActivity()).restaurant;
		// A non-zero static base amount on Order2 replaces the restaurant's minimum delivery
		// amount, which addHeaders later displays.
		if(Order2.baseAmount != 0) {
			restaurant.setMinDeliveryAmount(Order2.baseAmount);
		}
		// rows is null only before the first load. When the view is recreated over an instance
		// that still holds rows, those rows are reused.
		if(rows==null){
			// A first-order discount with a known user hash needs the user's discount before the
			// menu. The discount callback then calls loadMenu.
			if(((RestaurantDetailActivity)getActivity()).restaurant.getFirstOrderDiscount() > 0 && ((RestaurantDetailActivity)getActivity()).getSession().getUserHash() != null){
				loadDiscount(((RestaurantDetailActivity)getActivity()).restaurant.getId());
			}else{
				
				// Without a user hash, a restaurant offering a first-order discount gets its
				// discount zeroed before loading, so applyMenuResult computes no promo prices.
				if(((RestaurantDetailActivity)getActivity()).restaurant.getFirstOrderDiscount() > 0  )
				{
					((RestaurantDetailActivity)getActivity()).restaurant.setDiscount(0);
					restaurant = ((RestaurantDetailActivity)getActivity()).restaurant;
				}
				loadMenu(restaurant.getId());
			}	
		}else{
			// Reuses the existing rows: an adapter is built only if none exists, and addHeaders
			// installs it in both cases.
			if(adapter == null){
				adapter = new MenuAdapter(getActivity(),((RestaurantDetailActivity)getActivity()).getSession().getCity().getCountry().getId(), rows, ((RestaurantDetailActivity) getActivity()).getSession().getCurrencySymbol(), this);
				addHeaders();
			}else{
				addHeaders();
			}
		}
        
	}
	
	/**
	 * Rebuilds the banner above the list and installs the adapter. It sends an analytics event
	 * only when AppPreferences does not report debug and the activity has a tracker. The branch
	 * order is: closed with no time (opened above 2), closed with a next opening time (opened
	 * equal to 2), discount, then minimum order alone. After that it sets rows on the adapter,
	 * shows the list, hides the progress bar and marks the menu loaded.
	 */
	private void addHeaders(){
		
        if (!AppPreferences.isDebug(getActivity().getApplicationContext()) && ((RestaurantDetailActivity) getActivity()).getTracker() != null) {
 	       ((RestaurantDetailActivity) getActivity()).getTracker().send(
 	               new com.google.android.gms.analytics.HitBuilders.EventBuilder()
 	               .setCategory("RestaurantProfile")
 	               .setAction("ViewDidLoad")
 	               .setLabel("ViewMenu")
 	               .setCampaignParamsFromUrl(((RestaurantDetailActivity) getActivity()).getRestaurantId())
 	               .build());
        }
		
		// Both banners are removed first because this method runs again on reload and on view
		// recreation, and otherwise headers would stack.
		if(promoHeader != null){
			getListView().removeHeaderView(promoHeader);
		}
		if(closedHeader != null){
			getListView().removeHeaderView(closedHeader);
		}
		// When none of these conditions hold, no banner is added and only the adapter is
		// installed.
		if(restaurant.getOpened() == 2 || restaurant.hasDiscount() || restaurant.getOpened()>2 || restaurant.hasMinDeliveryAmount()){
			LayoutInflater inflater = getActivity().getLayoutInflater();
            promoHeader = (RelativeLayout) inflater.inflate(AppResources.LayoutIds.menuPromoHeader, null);
            TextView promoText = (TextView)promoHeader.findViewById(AppResources.ViewIds.promoText);
            TextView minOrder = (TextView)promoHeader.findViewById(AppResources.ViewIds.minOrderText);
            View line = (View)promoHeader.findViewById(AppResources.ViewIds.promoLine);
            promoText.setTypeface(((RestaurantDetailActivity)getActivity()).fontMedium);
            minOrder.setTypeface(((RestaurantDetailActivity)getActivity()).fontLight);
            
            // Both layouts are inflated on every pass; openHeader decides which one is attached.
            closedHeader = (RelativeLayout) inflater.inflate(AppResources.LayoutIds.menuClosedHeader, null);
            TextView openTime = (TextView)closedHeader.findViewById(AppResources.ViewIds.openTimeText);
            openTime.setTypeface(((RestaurantDetailActivity)getActivity()).fontMedium);
            
            
            boolean openHeader = false;
			if(restaurant.getOpened() > 2){
				//Closed, without an opening time.
				openTime.setText(TextStyler.apply(getActivity(),getActivity().getResources().getString(AppResources.StringIds.closedMessage), AppResources.StyleRes.closedText));
            	closedHeader.setBackgroundResource(AppResources.ColorRes.closedBackground);
            	openHeader = true;
			} else if(restaurant.getOpened() == 2){
				
				//Closed with Time.
				String time = restaurant.getNextHour().split("T")[1];
				// Hours and minutes come from the part after 'T', split on ':'. A value ending in
				// T18:30:00 shows as 18:30.
				String[] times = time.split(":");
				SpannableString preorderable;
				// Restaurants that accept pre-orders get the pre-order suffix after the time.
				if(restaurant.isAcceptsPreOrder()) {
	            	preorderable = TextStyler.apply(getActivity(), getString(AppResources.StringIds.opensAt)
	                    + " " + times[0] + ":" + times[1] + getString(AppResources.StringIds.preorderSuffix), AppResources.StyleRes.openTimeText);
	            } else {
	            	preorderable = TextStyler.apply(getActivity(), getString(AppResources.StringIds.opensAt)
	                    + " " + times[0] + ":" + times[1], AppResources.StyleRes.openTimeText);
	            }
	            openTime.setText(preorderable);
            	closedHeader.setBackgroundResource(AppResources.ColorRes.openLaterBackground);
            	openHeader = true;
			} else if (restaurant.hasDiscount() || ((RestaurantDetailActivity)getActivity()).restaurant.getFirstOrderDiscount() > 0) {
				if(restaurant.hasMinDeliveryAmount()){
					SpannableString discount;
					// The first-order discount takes precedence over the regular one. It is cast
					// to int, so 15.0 shows as "15% " plus the suffix, and the separate
					// minimum-order text is hidden.
					if(((RestaurantDetailActivity)getActivity()).restaurant.getFirstOrderDiscount() > 0){
						discount = TextStyler.apply(getActivity(), (int)restaurant.getFirstOrderDiscount() + "% " + getString(AppResources.StringIds.firstOrderDiscountSuffix), AppResources.StyleRes.discountText);
						minOrder.setVisibility(View.GONE);
					}else{
						discount = TextStyler.apply(getActivity(), getString(AppResources.StringIds.discountPrefix)
								+ " " + restaurant.getDiscount() + "% " + getString(AppResources.StringIds.discountSuffix), AppResources.StyleRes.discountText);
					}
					promoText.setText(discount);
					((RelativeLayout) promoHeader.findViewById(AppResources.ViewIds.discountLayout)).setBackgroundResource(AppResources.ColorRes.promoBackground);
					
					// The minimum-order row shows the label, the currency symbol and the amount
					// through priceFormat; for example, an amount of 10.0 prints as the symbol
					// followed by 10.
					RelativeLayout minOrderLayout = ((RelativeLayout) promoHeader.findViewById(AppResources.ViewIds.minOrderLayout));
					minOrderLayout.setVisibility(View.VISIBLE);
					TextView minOrderStoreName = (TextView) promoHeader.findViewById(AppResources.ViewIds.minOrderLabel);
	            	TextView minOrderAmount =  (TextView) promoHeader.findViewById(AppResources.ViewIds.minOrderAmount);
	            	minOrderStoreName.setText(getString(AppResources.StringIds.minOrderLabel) + " ");
	            	minOrderStoreName.setTypeface(((RestaurantDetailActivity) getActivity()).fontMedium);
	            	
	            	minOrderAmount.setText(getString(AppResources.StringIds.minOrderAmountPrefix) + " "
	                        + ((RestaurantDetailActivity) getActivity()).getSession().getCurrencySymbol()
	                        + priceFormat.format(restaurant.getMinDeliveryAmount()));
	            	minOrderAmount.setTypeface(((RestaurantDetailActivity) getActivity()).fontRegular);
				}else{
					// Same discount text choice as above, but without the minimum-order row.
					SpannableString discount;
					if(((RestaurantDetailActivity)getActivity()).restaurant.getFirstOrderDiscount() > 0){
						discount = TextStyler.apply(getActivity(), (int)restaurant.getFirstOrderDiscount() + "% " + getString(AppResources.StringIds.firstOrderDiscountSuffix), AppResources.StyleRes.discountText);
						minOrder.setVisibility(View.GONE);
					}else{
						discount = TextStyler.apply(getActivity(), getString(AppResources.StringIds.discountPrefix)
								+ " " + restaurant.getDiscount() + "% " + getString(AppResources.StringIds.discountSuffix), AppResources.StyleRes.discountText);
					}
					promoText.setText(discount);
					promoText.setText(discount);
					promoHeader.setBackgroundResource(AppResources.ColorRes.promoBackground);
				}
			} else if(restaurant.hasMinDeliveryAmount()){
				((RelativeLayout) promoHeader.findViewById(AppResources.ViewIds.discountLayout)).setVisibility(View.GONE);
				// Minimum order alone: the discount part was hidden above, and the extra
				// minimum-order text and the divider line are hidden below.
				RelativeLayout minOrderLayout = ((RelativeLayout) promoHeader.findViewById(AppResources.ViewIds.minOrderLayout));
				minOrderLayout.setVisibility(View.VISIBLE);
				TextView minOrderStoreName = (TextView) promoHeader.findViewById(AppResources.ViewIds.minOrderLabel);
            	TextView minOrderAmount =  (TextView) promoHeader.findViewById(AppResources.ViewIds.minOrderAmount);
            	minOrderStoreName.setText(getString(AppResources.StringIds.minOrderLabel) + " ");
            	minOrderStoreName.setTypeface(((RestaurantDetailActivity) getActivity()).fontMedium);
            	
            	minOrderAmount.setText(getString(AppResources.StringIds.minOrderAmountPrefix) + " "
                        + ((RestaurantDetailActivity) getActivity()).getSession().getCurrencySymbol()
                        + priceFormat.format(restaurant.getMinDeliveryAmount()));
            	minOrderAmount.setTypeface(((RestaurantDetailActivity) getActivity()).fontRegular);
            	minOrder.setVisibility(View.GONE);
            	line.setVisibility(View.GONE);
            }
			// Added as non-selectable, so the banner sits at list position 0 and onListItemClick
			// subtracts one.
			if(openHeader){
				getListView().addHeaderView(closedHeader, null, false);
			}else{
				getListView().addHeaderView(promoHeader, null, false);
			}
				
		} 
		// Header views are attached before setListAdapter installs the adapter with the current
		// rows.
		adapter.setItemList(rows);
    	setListAdapter(adapter);
		((ProgressBar) rootView.findViewById(AppResources.ViewIds.progressBar)).setVisibility(View.GONE);
		// From here on the search action view may expand.
		menuLoaded = true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.activityPaused();
	}

	/**
	 * Does nothing until rows exist and are non-empty, or when query is null. Otherwise it
	 * remembers the query for the no-results message and filters on the trimmed text, so "  pizza
	 * " filters on "pizza".
	 */
	public void filterMenu(String query) {
		if (rows != null && rows.size() != 0 && query != null) {
			
			searchQuery = query;
			adapter.getFilter().filter(query.toString().trim());
			adapter.getFilter().filter(query.toString().trim());
			
		
		}
	}
	
	/**
	 * Restores the adapter's full list, so a following filter starts from all rows again.
	 */
	public void clearFilter() {
		adapter.refresh();
	}
	
	/**
	 * Needs searchField, which exists only after onCreateOptionsMenu has run.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
	}

	/**
	 * Ignores taps while a product screen is pending. A restaurant closed without pre-orders
	 * (opened above 2, or opened 2 or more without pre-order support) gets an info dialog, and the
	 * guard is cleared at once. Otherwise the tapped row is mapped to its MenuProduct and opened
	 * in ProductDetailActivity with request code 9.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		if(!itemClickInProgress)  {
			itemClickInProgress = true;
			
			// opened equal to 2 with pre-orders accepted falls through to the product screen, so
			// items can still be pre-ordered.
			if (((RestaurantDetailActivity) getActivity()).restaurant
					.getOpened() >= 2
					&& !((RestaurantDetailActivity) getActivity()).restaurant
							.isAcceptsPreOrder()
					|| ((RestaurantDetailActivity) getActivity()).restaurant
							.getOpened() > 2) {
				itemClickInProgress = false;
				limitDialog = new Dialog(getActivity());
				limitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				limitDialog.setCanceledOnTouchOutside(true);
				limitDialog.setContentView(AppResources.LayoutIds.messageDialog);
				TextView dialogText = (TextView) limitDialog
						.findViewById(AppResources.ViewIds.dialogText);
				dialogText.setText(getString(AppResources.StringIds.closedDialogMessage));
				RelativeLayout acceptButton = (RelativeLayout) limitDialog
						.findViewById(AppResources.ViewIds.acceptButton);
				acceptButton.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						limitDialog.dismiss();
					}
				});
				limitDialog.show();
			} else {
	
				// A banner inflated by addHeaders takes list position 0, so tapping position 3
				// reads adapter item 2.
				int relativePosition = position;
				if (promoHeader != null) {
					relativePosition = position - 1;
				}
				try {
					// Reads the adapter's current item list, so indexes match the filtered view. A
					// section row fails this cast and lands in the catch below.
					MenuProductItem selectedProduct = (MenuProductItem) adapter
							.getItemList().get(relativePosition);
				
					MenuProduct menuProduct = null;
					
					// Linear search by id. With duplicate ids the last match wins, and no match
					// leaves null in the extra.
					for(MenuProduct product: products){
						if(product.getId().equals(selectedProduct.getId())){
							menuProduct = product;
						}
					}
					// Passes the restaurant, the product, the activity's position and arrival
					// values, and the session. onActivityResult reads the session back.
					Intent intent = new Intent(getActivity(),
							ProductDetailActivity.class);
					intent.putExtra("extra_restaurant", restaurant);
					intent.putExtra("extra_menu_product", menuProduct);
					intent.putExtra("restaurant_position",
							((RestaurantDetailActivity) getActivity()).restaurantPosition);
					intent.putExtra("restaurant_arrival",
							((RestaurantDetailActivity) getActivity()).restaurantArrival);
					intent.putExtra("extra_session", ((RestaurantDetailActivity) getActivity()).getSession());
					startActivityForResult(intent, 9);
				
				} catch (Exception e) {
					System.out.println(e + "menu");
				}
			}
		}
	}

	/**
	 * Starts the menu request; menuCallback handles the outcome.
	 */
	public void loadMenu(Long id) {
		
		// The held reference lets onDestroyView cancel the request.
		menuLoader = new MenuSectionsService(getActivity(),false);
		menuLoader.setCallback(menuCallback);
		menuLoader.execute(id);
	}

	/**
	 * Builds rows from the sections. A non-null result replaces the cached sections. A null result
	 * reuses them: it clears the adapter, re-reads the restaurant and, at the end, pushes the new
	 * rows into the existing adapter. A second pass tags each product row by where it sits inside
	 * its section.
	 */
	private void applyMenuResult(MenuSectionsResult menuResult) {
		if (menuResult != null) {
			sections = menuResult.getSections();
		} else {
			adapter.clear();
			restaurant = ((RestaurantDetailActivity)getActivity()).restaurant;
		}
		
		// Both lists are rebuilt from scratch, so a reload never duplicates products.
		products = new ArrayList<MenuProduct>();
		
		rows = new ArrayList<Validatable>();
		for (MenuSection section : sections) {
			
			rows.add(new ListAdapterHost(section
					.getSectionName(), section.getImage()));
			for (MenuProduct product : section.getProducts()) {
				
				// The restaurant discount is copied onto each product only when positive;
				// otherwise the product keeps its own value.
				if(restaurant.getDiscount() > 0){
					product.setDiscount(restaurant.getDiscount());
				}
				products.add(product);
				// Example: a price of 10 with a discount of 20 gives 10 - 10*20/100 = 8. A
				// discount of 0 yields the full price, which the next check resets to 0, meaning
				// no promo.
				double promoPrice = 0;
				if (product.isDiscounted()) {
					promoPrice = product.getPrice()
							- (product.getPrice() * restaurant.getDiscount() / 100.0);
				}
				if(product.getPrice() == promoPrice) {
					promoPrice = 0;
				}
				
				rows.add(new MenuProductItem(product.getId(), product
						.getName(), product.getPrice(), promoPrice, product
						.getDescription(), product.getExtraCount() > 0,
						section.getSectionName()));
			}
		}

		// Trailing host row, so the last product always has a following row for the i+1 checks.
		rows.add(new ListAdapterHost("final"));
		
		

		// Rows whose isValid() is true are handled as section headers (cast to ListAdapterHost)
		// and the rest as products. Each product gets "alone", "top", "middle" or "bottom" from
		// its neighbours. A header with a non-empty image turns a would-be "top" into "middle" and
		// "alone" into "bottom". Example: a header without image, P1, P2, final gives P1 "top" and
		// P2 "bottom".
		for (int i = 0; i < rows.size(); i++) {
			if (!(rows.get(i).isValid())) {
				// Single product between two headers
				if (rows.get(i - 1).isValid() && !rows.get(i).isValid()
						&& rows.get(i + 1).isValid()) {
					if(((ListAdapterHost)rows.get(i-1)).getImage()!=null && !((ListAdapterHost)rows.get(i-1)).getImage().equals("")){
						((MenuProductItem) rows.get(i)).setPosition("bottom");
					}else{
						((MenuProductItem) rows.get(i)).setPosition("alone");
					}
					
				//Middle
				}else if(!rows.get(i-1).isValid()&& !rows.get(i).isValid()&& !rows.get(i+1).isValid()){
					((MenuProductItem) rows.get(i)).setPosition("middle");
				//Bottom	
				}else if(!rows.get(i-1).isValid()&&!rows.get(i).isValid()&&rows.get(i+1).isValid()){
					((MenuProductItem) rows.get(i)).setPosition("bottom");
				//Top	
				}else if(rows.get(i-1).isValid()&&!rows.get(i).isValid() && !rows.get(i+1).isValid() && rows.get(i+2).isValid()){
					if(((ListAdapterHost)rows.get(i-1)).getImage()!=null && !((ListAdapterHost)rows.get(i-1)).getImage().equals("")){
						((MenuProductItem) rows.get(i)).setPosition("middle");
					}else{
					((MenuProductItem) rows.get(i)).setPosition("top");
					}
				}else if(rows.get(i-1).isValid()&&!rows.get(i).isValid() && !rows.get(i+1).isValid() && !rows.get(i+2).isValid()){
					if(((ListAdapterHost)rows.get(i-1)).getImage()!=null && !((ListAdapterHost)rows.get(i-1)).getImage().equals("")){
						((MenuProductItem) rows.get(i)).setPosition("middle");
					}else{
					((MenuProductItem) rows.get(i)).setPosition("top");
					}
				}				
			}
		}
		
		// Only the reload path updates the adapter here. The first load gets a fresh adapter
		// through rebuildAdapter in menuCallback.
		if(menuResult==null) {
			adapter.updateItems(rows);
	    	setListAdapter(adapter);
		}
	}
	
	/**
	 * Requests the user's discount; discountCallback applies it and then loads the menu.
	 */
	public void loadDiscount(Long id) {
		discountLoader = new UserDiscountService(getActivity(), false);
		discountLoader.setCallback(discountCallback);
		discountLoader.execute(id);
	}
	
	/**
	 * Handles the menu response. A non-null result with status code 0 sends a log request through
	 * fetchMenuItems and stops there. Any other response is applied, a new adapter is built, and
	 * addHeaders shows everything. When the user is known and the priority is -1, the first-order
	 * discount becomes the restaurant discount. That discount is set after rows are built, so it
	 * reaches the banner but not the promo prices already computed.
	 */
	private ServiceCallback<MenuSectionsResult> menuCallback = new ServiceCallback<MenuSectionsResult>() {
		@Override
		public void onResult(MenuSectionsResult callbackResponse) {
			try {
				MenuSectionsResult menuResult = callbackResponse;
				if (menuResult != null && menuResult.statusCode==0) {
					fetchMenuItems("GetRestaurantMenu", ((RestaurantDetailActivity)getActivity()).getSession().getCity(), ((RestaurantDetailActivity)getActivity()).getSession().getFirstName());
				} else {
					applyMenuResult(menuResult);
					rebuildAdapter();
					if(((RestaurantDetailActivity)getActivity()).restaurant.getFirstOrderDiscount() > 0 && ((RestaurantDetailActivity)getActivity()).getSession().getUserHash() != null && ((RestaurantDetailActivity)getActivity()).restaurant.getPriority()== -1){
						((RestaurantDetailActivity)getActivity()).restaurant.setDiscount((int)((RestaurantDetailActivity)getActivity()).restaurant.getFirstOrderDiscount());
					}
					addHeaders();
				}

			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
        
		// Shows a non-cancelable error dialog with a close button, but only while the fragment is
		// the visible page; otherwise the failure is dropped.
		@Override
		public void onFailure() {
			if(isVisibleToUser){
		    	loadingDialog = new Dialog(getActivity());
		    	loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        loadingDialog.setCancelable(false);
		        loadingDialog.setContentView(AppResources.LayoutIds.errorDialog);
		        
		        Button closeButton = (Button) loadingDialog.findViewById(AppResources.ViewIds.closeButton);
		        closeButton.setOnClickListener(new OnClickListener() {
		  		  @Override
		  		  public void onClick(View v) {
		  			  loadingDialog.dismiss();

		  		  }
		  		});
		        loadingDialog.show();
			}
	    }
    };
	
    /**
     * A status code of 0 sends a log request and does not load the menu. Otherwise, a positive
     * user discount becomes the restaurant discount, and if it equals the existing discount the
     * first-order discount is cleared. A zero or negative value clears the first-order discount
     * and is stored, cast to int, as the restaurant's priority, which menuCallback compares with
     * -1. In both cases the menu load follows.
     */
    private ServiceCallback<UserDiscountResult> discountCallback = new ServiceCallback<UserDiscountResult>() {
		@Override
		public void onResult(UserDiscountResult callbackResponse) {
			try {
				UserDiscountResult discountResult = callbackResponse;
				if (discountResult != null && discountResult.statusCode==0) {
					fetchMenuItems("GetRestaurantUserDiscount", ((RestaurantDetailActivity)getActivity()).getSession().getCity(), ((RestaurantDetailActivity)getActivity()).getSession().getFirstName());
				}else{
					if(discountResult.getDiscount() > 0){
						if(discountResult.getDiscount() == ((RestaurantDetailActivity)getActivity()).restaurant.getDiscount()){
							((RestaurantDetailActivity)getActivity()).restaurant.setFirstOrderDiscount(0.d);
						}
						((RestaurantDetailActivity)getActivity()).restaurant.setDiscount((int)discountResult.getDiscount());
						
					}else{
						((RestaurantDetailActivity)getActivity()).restaurant.setFirstOrderDiscount(0.d);
						((RestaurantDetailActivity)getActivity()).restaurant.setPriority((int)discountResult.getDiscount());
					}
					loadMenu(restaurant.getId());
				}

			} catch (Exception e) {
				System.out.println(e.toString());
			}
		}
        
		// Same visible-only error dialog as the menu callback.
		@Override
		public void onFailure() {
			if(isVisibleToUser){
		    	loadingDialog 	= new Dialog(getActivity());
				loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        loadingDialog.setCancelable(false);
		        loadingDialog.setContentView(AppResources.LayoutIds.errorDialog);
		        Button closeButton = (Button) loadingDialog.findViewById(AppResources.ViewIds.closeButton);
		        closeButton.setOnClickListener(new OnClickListener() {
		  		  @Override
		  		  public void onClick(View v) {
		  			  loadingDialog.dismiss();
		  		  }
		  		});
		        loadingDialog.show();
			}
	    }
    };

	/**
	 * Sends a log entry named by alias, with the session's city and first name; searchCallback
	 * ignores both outcomes. The task is kept so onDestroyView can cancel it.
	 */
	public void fetchMenuItems(String alias,
			City store, String reference) {
		menuTask = new LogService(getActivity());
		menuTask.setCallback(searchCallback);
		menuTask.execute(alias,store, reference);
	}
	
	/**
	 * Creates the adapter from the session's country id, the current rows and the currency symbol,
	 * passing this fragment for position callbacks. rows must be built before this is called.
	 */
	public void rebuildAdapter() {
		adapter = new MenuAdapter(getActivity(),((RestaurantDetailActivity)getActivity()).getSession().getCity().getCountry().getId(), rows, ((RestaurantDetailActivity) getActivity()).getSession().getCurrencySymbol(), this);
	}
	
	/**
	 * No-op callback: the log result is not used.
	 */
	private ServiceCallback<LogResult> searchCallback = new ServiceCallback<LogResult>() {
		@Override
		public void onResult(LogResult callbackResponse) {
		}
		
        
		@Override
		public void onFailure() {
	    }
    };
 
	/**
	 * Needs searchField, searchIcon and clearSearchButton, all set in onCreateOptionsMenu just
	 * before this call. On each change it swaps the search icon for the clear button while text is
	 * present, resets the filter when characters were removed, and then filters on the whole text.
	 */
	public void setupSearchField() {
		searchField.setHint(getString(AppResources.StringIds.searchHint));
		searchField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() >= 1) {
					clearSearchButton.setVisibility(View.VISIBLE);
					searchIcon.setVisibility(View.GONE);
				} else {
					clearSearchButton.setVisibility(View.GONE);
					searchIcon.setVisibility(View.VISIBLE);
				}
				
				// Deleting one letter reports before 1 and count 0, so the full list is restored
				// before the shorter query filters it again.
				if(count < before) {
					clearFilter();
				}
		
				if(s != null) {
					filterMenu(s.toString());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
	}

	/**
	 * For the search item, focus is cleared and a synthetic down/up touch at (0,0) is dispatched
	 * to the field after 100 ms to focus it. Every other item first hides the keyboard and then
	 * goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  	boolean returnValue = false;
	  	
	  	if (item.getItemId() == AppResources.ViewIds.menuSearch) {
	  		searchField.clearFocus();
                // Posted to the main thread's queue, so the touch runs after this method has
                // returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchField.dispatchTouchEvent(
								MotionEvent.obtain(SystemClock.uptimeMillis(),
										SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0));
                        searchField.dispatchTouchEvent(
								MotionEvent.obtain(SystemClock.uptimeMillis(),
										SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0.0f, 0.0f, 0));
                    }
                }, 100);
	  		returnValue = true;
	  	} else {
	  		searchField.clearFocus();
	  		InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
	  		returnValue = super.onOptionsItemSelected(item);
		}
	  
		return returnValue;
	}
	
	/**
	 * Inflates the search menu and wires its action view; these fields must exist before
	 * setupSearchField runs at the end. The keyboard's search key collapses the action view, and
	 * the collapse listener then hides the keyboard. The clear button empties the field, which
	 * fires the text watcher and resets the filter.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(AppResources.MenuIds.searchMenu, menu);
		searchMenuItem = menu.findItem(AppResources.ViewIds.menuSearch);
		searchActionView = MenuItemCompat.getActionView(searchMenuItem);
		
		searchField = (AutoCompleteTextView) searchActionView.findViewById(AppResources.ViewIds.searchField);
		searchField.setTypeface(((RestaurantDetailActivity)getActivity()).fontMedium);
		searchIcon = (ImageView) searchActionView.findViewById(AppResources.ViewIds.searchIcon);
		clearSearchButton = (ImageView) searchActionView.findViewById(AppResources.ViewIds.clearSearchButton);
		clearSearchButton.setVisibility(View.GONE);
		
		// Icon taps are consumed without any action.
		searchIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		clearSearchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchField.setText("");
			}
		});
		
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchMenuItem.collapseActionView();
				
					return true;
				}
				
				return false;
			}
		});
		setupSearchField();
		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				hideKeyboard();
				searchField.clearFocus();
				return true;
			}
			
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Expansion is refused until addHeaders has set menuLoaded, so search cannot start
				// before rows exist. When allowed, it forces the keyboard open and moves the
				// cursor to the end of any existing text.
				if(menuLoaded) {
					try {
						InputMethodManager imm = (InputMethodManager) RestaurantMenuFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);     
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					} catch (Exception e) {
						System.out.println(e);
					}
					int pos = searchField.getText().length();
					searchField.setSelection(pos);
					searchField.requestFocus();
				} else {
					return false;
				}
				return true;
			}
		});
	}
	
	/**
	 * Clears the tap guard, then hands the session returned by the product screen to the activity
	 * so the cart total updates. Only results other than RESULT_OK for request 9 go on to the
	 * superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		itemClickInProgress = false;

		Order2 order = (Order2) data.getSerializableExtra("extra_session");
		((RestaurantDetailActivity) getActivity()).updateCartTotal(order);

		if(Activity.RESULT_OK != resultCode || 9 != requestCode) {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}
	
	/**
	 * Saves the two keys that onActivityCreated restores into the activity.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
		
		
		outState.putSerializable("extra_session", ((RestaurantDetailActivity) getActivity()).getSession());
		outState.putSerializable("extra_restaurant", restaurant);
		super.onSaveInstanceState(outState);
    }
}
