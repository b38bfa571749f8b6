/*
 * Binds a list of restaurants, each wrapped in a SelectableOrder, to inflated list rows. It can
 * also filter them by name and toggle a per-row favorite marker. Two lists are kept:
 * displayedItems drives getCount, getItemAt and getView, while allItems is the source ItemFilter
 * searches and the list restoreAllItems brings back. When favorites are enabled, checkedStates
 * holds one flag per displayed position and must be rebuilt whenever displayedItems changes.
 * Favorite clicks report to the selection callback, then post a CheckAnimator or UncheckAnimator
 * whose animation end calls notifyDataSetChanged so rows rebind from the updated flags. Both
 * constructors pick an image URL prefix and corner radius from screen density and initialise the
 * shared ImageLoader singleton.
 */
package com.renretix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renretix.AppResources;
import com.renretix.model.Restaurant;
import com.renretix.services.ServiceUrls;
import com.renretix.utils.TextFieldUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RestaurantListAdapter
  extends BaseInflaterAdapter
  implements Filterable
{
  /**
   * Image-loading listener that fades a logo in the first time its URI finishes loading and shows
   * it without animation on later loads.
   */
  private static class FadeInImageListener
    extends SimpleImageLoadingListener
  {
    /**
     * Static, so the record of already-faded URIs is shared by every adapter instance. The list is
     * wrapped as synchronized so each contains and add call on it is atomic. Nothing here removes
     * entries, and contains scans the linked list, so the cost grows with each distinct URI shown.
     */
    static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());
    
    @Override
    public void onLoadingComplete(String uri, View view, Bitmap bitmap)
    {
      // A failed or empty load delivers a null bitmap, which is neither animated nor recorded, so
      // a later successful load of that URI still fades in.
      if (bitmap != null)
      {
        ImageView imageView = (ImageView)view;
        // Fade in only the first time an image is shown
        if (!loadedUrls.contains(uri))
        {
          // Fade duration is given in milliseconds.
          FadeInBitmapDisplayer.animate(imageView, 500);
          loadedUrls.add(uri);
        }
      }
    }
  }
  
  /**
   * Caches the row's child views. getView stores it as the row's tag on first inflation and reads
   * it back when a row is recycled, so findViewById runs once per inflated row.
   */
  static class ViewHolder
  {
    TextView badgeText;
    ImageView categoryIcon;
    TextView cuisinesText;
    View contentDivider;
    RelativeLayout contentLayout;
    TextView etaNumber;
    TextView etaText;
    TextView feeText;
    ImageView favoriteIcon;
    View favoriteContainer;
    ImageView logoImage;
    TextView minutesText;
    TextView nameText;
    TextView ordersText;
    RelativeLayout pendingBanner;
    TextView pendingSubtitle;
    TextView pendingTitle;
    ImageView timeIcon;
  }
  
  /**
   * Name filter over allItems. Its results replace displayedItems in publishResults.
   */
  private class ItemFilter
    extends Filter
  {
    private ItemFilter() {}
    
    @Override
    protected Filter.FilterResults performFiltering(CharSequence constraint)
    {
      Filter.FilterResults filterResults = new Filter.FilterResults();
      if ((constraint == null) || (constraint.length() == 0))
      {
        // The returned value is the allItems list itself, not a copy, so after an empty search
        // displayedItems and allItems are the same list object.
        filterResults.values = RestaurantListAdapter.this.getAllItems();
        filterResults.count = RestaurantListAdapter.this.getAllItems().size();
        return filterResults;
      }
      List<SelectableOrder> matches = new ArrayList<SelectableOrder>();
      // Search runs over allItems, so each non-empty constraint is matched against the full list.
      // An empty or null constraint brings back the full list.
      for (SelectableOrder item : RestaurantListAdapter.this.getAllItems())
      {
        // The restaurant name is upper-cased and trimmed, and the constraint is upper-cased but
        // not trimmed. A constraint with a trailing space such as "PIZZA " therefore matches only
        // names that have that space inside them.
        String name = item.getOrder().getName().toUpperCase().trim();
        String plainName = TextFieldUtils.removeAccents(item.getOrder().getName().toUpperCase().trim());
        // An item is kept if the constraint is contained in either the plain upper-cased name or
        // its removeAccents form.
        if (!name.contains(constraint.toString().toUpperCase())
            && !plainName.contains(constraint.toString().toUpperCase())) {
          continue;
        }
        matches.add(item);
      }
      filterResults.values = matches;
      filterResults.count = matches.size();
      return filterResults;
    }
    
    @Override
    protected void publishResults(CharSequence constraint, Filter.FilterResults results)
    {
      // Swapping displayedItems leaves checkedStates sized for the old list, so it has to be
      // rebuilt before any row is redrawn by notifyDataSetChanged.
      RestaurantListAdapter.this.displayedItems = (List<SelectableOrder>)results.values;
      RestaurantListAdapter.this.rebuildCheckedStates();
      // filterListener is only assigned by the six-argument constructor. Filtering with an adapter
      // built by the three-argument constructor reaches this point with it unset.
      if (RestaurantListAdapter.this.filterListener != null) {
        RestaurantListAdapter.this.filterListener.onPositionChanged(results.count);
      }
      RestaurantListAdapter.this.notifyDataSetChanged();
    }
  }
  
  /**
   * Runnable that plays the favorite-check animation on one row's favorite icon. The icon is
   * switched to the checked image when the animation starts.
   */
  public class CheckAnimator
    implements Runnable
  {
    private RestaurantListAdapter.ViewHolder holder;
    
    public CheckAnimator(RestaurantListAdapter.ViewHolder h)
    {
      holder = h;
      // Loading assigns the adapter-wide checkAnimation field, so each new CheckAnimator replaces
      // the animation that earlier ones point to.
      checkAnimation = AnimationUtils.loadAnimation(context2, AppResources.AnimIds.favorite_check);
      checkAnimation.setAnimationListener(new Animation.AnimationListener()
      {
        @Override
        public void onAnimationStart(Animation animation)
        {
          holder.favoriteIcon.setImageResource(AppResources.CountryIds.favorite_checked);
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {}
        
        @Override
        public void onAnimationEnd(Animation animation)
        {
          // Redraws the list after the animation so the icon is rebound from checkedStates, which
          // the click handler has already updated by then.
          RestaurantListAdapter.this.notifyDataSetChanged();
        }
      });
    }
    
    @Override
    public void run()
    {
      // Runs from a Handler post in the click handler, so the animation starts after the click
      // callback has returned.
      holder.favoriteIcon.startAnimation(checkAnimation);
    }
  }
  
  /**
   * Mirror of CheckAnimator for removing a favorite. It shares uncheckAnimation the same way and
   * sets the unchecked image when the animation starts.
   */
  public class UncheckAnimator
    implements Runnable
  {
    private RestaurantListAdapter.ViewHolder holder;
    
    public UncheckAnimator(RestaurantListAdapter.ViewHolder h)
    {
      holder = h;
      uncheckAnimation = AnimationUtils.loadAnimation(context2, AppResources.AnimIds.favorite_uncheck);
      uncheckAnimation.setAnimationListener(new Animation.AnimationListener()
      {
        @Override
        public void onAnimationStart(Animation animation)
        {
          holder.favoriteIcon.setImageResource(AppResources.CountryIds.favorite_unchecked);
        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {}
        
        @Override
        public void onAnimationEnd(Animation animation)
        {
          RestaurantListAdapter.this.notifyDataSetChanged();
        }
      });
    }
    
    @Override
    public void run()
    {
      holder.favoriteIcon.startAnimation(uncheckAnimation);
    }
  }
  
  /**
   * At most two decimals, and no trailing zeros or decimal point: 2.5 prints "2.5", 3.0 prints "3"
   * and 1.256 prints "1.26".
   */
  private DecimalFormat decimalFormat = new DecimalFormat("0.##");
  private IndexListener.PositionCallback filterListener;
  String ratingsLabel;
  String separator;
  DisplayMetrics displayMetrics;
  /**
   * Index is a rating value from 0 to 50. A rating outside that range throws inside getView and is
   * caught there.
   */
  int[] ratingIcons = new int[51];
  /**
   * Field default is true. The six-argument constructor overwrites it from a boolean resource,
   * while the three-argument constructor keeps true.
   */
  boolean checkboxEnabled = true;
  int scheduledTextColor;
  int highDemandTextColor;
  private int deliveredBackgroundColor;
  private int deliveredTextColor;
  private int notDeliveredBackgroundColor;
  private int notDeliveredTextColor;
  /**
   * The list the rows show, indexed by position. Filtering, restoreAllItems, setItems and
   * updateItems replace it.
   */
  private List<SelectableOrder> displayedItems;
  /**
   * The unfiltered list that the filter searches.
   */
  private List<SelectableOrder> allItems;
  private boolean hasHeaderSpacing = false;
  Typeface boldFont;
  Typeface mediumFont;
  Typeface regularFont;
  Typeface lightFont;
  String percentLabel;
  String rangeLabel;
  String scheduledLabel;
  String highDemandLabel;
  /**
   * These six margins start as dp values and are converted to pixels by the constructors. At
   * density 2.0, 16 becomes 32 px; at 1.5, 7 becomes 10, because the cast truncates 10.5.
   */
  private int singleDigitLeftMargin = 16;
  private int singleDigitTopMargin = 7;
  private int singleDigitSideMargin = 15;
  private int multiDigitLeftMargin = 8;
  private int multiDigitSideMargin = 15;
  private int multiDigitTopMargin = 7;
  private String currencySymbol;
  private boolean compactLayout = false;
  private boolean highlightDelivers = true;
  String deliveredPluralLabel;
  String deliveredSingularLabel;
  String notDeliveredPluralLabel;
  String notDeliveredSingularLabel;
  String pendingLabel;
  int secondaryTextColor;
  private ImageLoadingListener imageListener = new FadeInImageListener();
  /**
   * One favorite flag per position of displayedItems, filled from isFavoriteByUser. It is read by
   * getView and flipped by the favorite click handler.
   */
  private ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();
  private boolean showSelection = false;
  private ItemSelection.SelectionCallback selectionListener;
  Context context2;
  String emptyText = "";
  
  /**
   * Initialises the global ImageLoader singleton, so the settings apply to every caller of
   * ImageLoader.getInstance(). It reads cornerRadius, so it must run after the density switch has
   * set that value.
   */
  public void configureImageLoader()
  {
    // Images are cached in memory and on disk, decoded as RGB_565 with power-of-two subsampling,
    // and drawn with rounded corners of cornerRadius pixels, after a 50 ms delay.
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).delayBeforeLoading(50).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
    // Up to five download threads. The application context is used so the loader does not hold on
    // to the activity.
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context2.getApplicationContext()).threadPoolSize(5).defaultDisplayImageOptions(options).build();
    ImageLoader.getInstance().init(config);
  }
  
  private Filter filter;
  String imageBaseUrl = "";
  /**
   * Corner radius in pixels for rounded logos. The value 1 stays only until a constructor's
   * density switch replaces it.
   */
  int cornerRadius = 1;
  
  /**
   * Full constructor: takes the favorite selection callback, the initial visibility of the
   * favorite control and a callback that receives the result count after each filter run.
   */
  public RestaurantListAdapter(Activity _context, ArrayList<SelectableOrder> _order, String _currencySymbol, ItemSelection.SelectionCallback _selectionListener, boolean _showSelection, IndexListener.PositionCallback _FilterResultListener)
  {
    super(_context, _order);
    context2 = _context;
    currencySymbol = _currencySymbol;
    displayedItems = _order;
    // displayedItems and allItems start as the same list object, so until a filter runs they
    // change together.
    setAllItems(_order);
    compactLayout = _context.getResources().getBoolean(AppResources.BoolRes.compact_list);
    percentLabel = context2.getString(AppResources.StringIds.shipping_label);
    rangeLabel = context2.getString(AppResources.StringIds.min_amount_label);
    scheduledLabel = context2.getString(AppResources.StringIds.opens_at_label);
    highDemandLabel = context2.getString(AppResources.StringIds.high_demand_label);
    ratingsLabel = context2.getString(AppResources.StringIds.ratings_label);
    separator = context2.getString(AppResources.StringIds.separator);
    // When this resource is false, checkedStates is left empty and getView neither shows the
    // favorite control nor reads the flags.
    checkboxEnabled = context2.getResources().getBoolean(AppResources.BoolRes.favorites_enabled);
    scheduledTextColor = context2.getResources().getColor(AppResources.ColorRes.scheduled_badge_text);
    highDemandTextColor = context2.getResources().getColor(AppResources.ColorRes.high_demand_badge_text);
    deliveredBackgroundColor = _context.getResources().getColor(AppResources.ColorRes.delivers_banner_background);
    deliveredTextColor = _context.getResources().getColor(AppResources.ColorRes.delivers_banner_text);
    notDeliveredBackgroundColor = _context.getResources().getColor(AppResources.ColorRes.not_delivers_banner_background);
    notDeliveredTextColor = _context.getResources().getColor(AppResources.ColorRes.not_delivers_banner_text);
    secondaryTextColor = context2.getResources().getColor(AppResources.ColorRes.secondary_text);
    mediumFont = Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Medium.ttf");
    lightFont = Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Light.ttf");
    regularFont = Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Regular.ttf");
    deliveredPluralLabel = context2.getString(AppResources.StringIds.delivers_plural);
    deliveredSingularLabel = context2.getString(AppResources.StringIds.delivers_singular);
    notDeliveredPluralLabel = context2.getString(AppResources.StringIds.not_delivers_plural);
    notDeliveredSingularLabel = context2.getString(AppResources.StringIds.not_delivers_singular);
    pendingLabel = context2.getString(AppResources.StringIds.pending_label);
    showSelection = _showSelection;
    selectionListener = _selectionListener;
    filterListener = _FilterResultListener;
    // Builds one flag per item in list order, so index i matches position i of displayedItems.
    if (checkboxEnabled) {
      for (int i = 0; i < _order.size(); i++) {
        if (_order.get(i).getOrder().isFavoriteByUser()) {
          checkedStates.add(Boolean.valueOf(true));
        } else {
          checkedStates.add(Boolean.valueOf(false));
        }
      }
    }
    displayMetrics = _context.getResources().getDisplayMetrics();
    // Converts the dp margins to pixels using the screen density.
    singleDigitLeftMargin = (int)(singleDigitLeftMargin * displayMetrics.density);
    singleDigitTopMargin = (int)(singleDigitTopMargin * displayMetrics.density);
    singleDigitSideMargin = (int)(singleDigitSideMargin * displayMetrics.density);
    multiDigitLeftMargin = (int)(multiDigitLeftMargin * displayMetrics.density);
    multiDigitTopMargin = (int)(multiDigitTopMargin * displayMetrics.density);
    multiDigitSideMargin = (int)(multiDigitSideMargin * displayMetrics.density);
    // Chooses the logo image set and corner radius by density bucket: 120 ldpi, 160 mdpi, 240
    // hdpi, 320 xhdpi, 480 xxhdpi. Any other density, such as 213 or 640, takes the medium image
    // URL and radius 13.
    switch (displayMetrics.densityDpi)
    {
    case 120: 
      imageBaseUrl = ServiceUrls.smallRestaurantImagesUrl;
      cornerRadius = 2;
      break;
    case 160: 
      imageBaseUrl = ServiceUrls.mediumRestaurantImagesUrl;
      cornerRadius = 4;
      break;
    case 240: 
      imageBaseUrl = ServiceUrls.mediumRestaurantImagesUrl;
      cornerRadius = 8;
      break;
    case 320: 
      imageBaseUrl = ServiceUrls.restaurantImagesUrl;
      cornerRadius = 10;
      break;
    case 480: 
      imageBaseUrl = ServiceUrls.restaurantImagesUrl;
      cornerRadius = 10;
      break;
    default: 
      imageBaseUrl = ServiceUrls.mediumRestaurantImagesUrl;
      cornerRadius = 13;
      break;
    }
    // Runs after the switch so the rounded displayer is built with the density-specific
    // cornerRadius.
    configureImageLoader();
    // One rating icon per block of five rating points
    for (int i = 0; i < ratingIcons.length; i++)
    {
      // For example, 0 to 4 map to rating_0, 37 maps to rating_35, and only 50 reaches rating_50.
      if (i < 5)
      {
        ratingIcons[i] = AppResources.CountryIds.rating_0;
      }
      else if ((i >= 5) && (i < 10))
      {
        ratingIcons[i] = AppResources.CountryIds.rating_5;
      }
      else if ((i >= 10) && (i < 15))
      {
        ratingIcons[i] = AppResources.CountryIds.rating_10;
      }
      else if ((i >= 15) && (i < 20))
      {
        ratingIcons[i] = AppResources.CountryIds.rating_15;
      }
      else if ((i >= 20) && (i < 25))
      {
        ratingIcons[i] = AppResources.CountryIds.rating_20;
      }
      else if ((i >= 25) && (i < 30))
      {
        ratingIcons[i] = AppResources.CountryIds.rating_25;
      }
      else if ((i >= 30) && (i < 35))
      {
        ratingIcons[i] = AppResources.CountryIds.rating_30;
      }
      else if ((i >= 35) && (i < 40))
      {
        ratingIcons[i] = AppResources.CountryIds.rating_35;
      }
      else if ((i >= 40) && (i < 45))
      {
        ratingIcons[i] = AppResources.CountryIds.rating_40;
      }
      else if ((i >= 45) && (i < 50))
      {
        ratingIcons[i] = AppResources.CountryIds.rating_45;
      }
      else
      {
        ratingIcons[i] = AppResources.CountryIds.rating_50;
      }
    }
  }
  
  /**
   * Re-reads the five labels used in rows. The separator, delivery and pending labels keep the
   * values read at construction.
   */
  public void reloadLabels()
  {
    percentLabel = context2.getString(AppResources.StringIds.shipping_label);
    rangeLabel = context2.getString(AppResources.StringIds.min_amount_label);
    scheduledLabel = context2.getString(AppResources.StringIds.opens_at_label);
    highDemandLabel = context2.getString(AppResources.StringIds.high_demand_label);
    ratingsLabel = context2.getString(AppResources.StringIds.ratings_label);
  }
  
  /**
   * This constructor fills checkedStates from the given items and keeps checkboxEnabled at its
   * default of true. getView indexes checkedStates by position for non-compact rows.
   */
  public RestaurantListAdapter(Activity _context, ArrayList<SelectableOrder> _order, String _currencySymbol)
  {
    super(_context, _order);
    context2 = _context;
    currencySymbol = _currencySymbol;
    displayedItems = _order;
    allItems = _order;
    rebuildCheckedStates();
    compactLayout = _context.getResources().getBoolean(AppResources.BoolRes.compact_list);
    deliveredBackgroundColor = _context.getResources().getColor(AppResources.ColorRes.delivers_banner_background);
    deliveredTextColor = _context.getResources().getColor(AppResources.ColorRes.delivers_banner_text);
    notDeliveredBackgroundColor = _context.getResources().getColor(AppResources.ColorRes.not_delivers_banner_background);
    notDeliveredTextColor = _context.getResources().getColor(AppResources.ColorRes.not_delivers_banner_text);
    boldFont = Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Bold.ttf");
    mediumFont = Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Medium.ttf");
    regularFont = Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Regular.ttf");
    lightFont = Typeface.createFromAsset(_context.getAssets(), "fonts/Roboto-Light.ttf");
    percentLabel = context2.getString(AppResources.StringIds.shipping_label);
    rangeLabel = context2.getString(AppResources.StringIds.min_amount_label);
    scheduledLabel = context2.getString(AppResources.StringIds.opens_at_label);
    highDemandLabel = context2.getString(AppResources.StringIds.high_demand_label);
    ratingsLabel = context2.getString(AppResources.StringIds.ratings_label);
    separator = context2.getString(AppResources.StringIds.separator);
    deliveredPluralLabel = context2.getString(AppResources.StringIds.delivers_plural);
    deliveredSingularLabel = context2.getString(AppResources.StringIds.delivers_singular);
    notDeliveredPluralLabel = context2.getString(AppResources.StringIds.not_delivers_plural);
    notDeliveredSingularLabel = context2.getString(AppResources.StringIds.not_delivers_singular);
    pendingLabel = context2.getString(AppResources.StringIds.pending_label);
    scheduledTextColor = context2.getResources().getColor(AppResources.ColorRes.scheduled_badge_text);
    highDemandTextColor = context2.getResources().getColor(AppResources.ColorRes.high_demand_badge_text);
    displayMetrics = _context.getResources().getDisplayMetrics();
    // Same object as displayMetrics, read again for the local conversions below.
    DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
    singleDigitLeftMargin = (int)(singleDigitLeftMargin * metrics.density);
    singleDigitTopMargin = (int)(singleDigitTopMargin * metrics.density);
    singleDigitSideMargin = (int)(singleDigitSideMargin * metrics.density);
    multiDigitLeftMargin = (int)(multiDigitLeftMargin * metrics.density);
    multiDigitTopMargin = (int)(multiDigitTopMargin * metrics.density);
    multiDigitSideMargin = (int)(multiDigitSideMargin * metrics.density);
    switch (metrics.densityDpi)
    {
    case 120: 
      imageBaseUrl = ServiceUrls.smallRestaurantImagesUrl;
      cornerRadius = 2;
      break;
    case 160: 
      imageBaseUrl = ServiceUrls.mediumRestaurantImagesUrl;
      cornerRadius = 4;
      break;
    case 240: 
      imageBaseUrl = ServiceUrls.mediumRestaurantImagesUrl;
      cornerRadius = 8;
      break;
    case 320: 
      imageBaseUrl = ServiceUrls.restaurantImagesUrl;
      cornerRadius = 10;
      break;
    case 480: 
      imageBaseUrl = ServiceUrls.restaurantImagesUrl;
      cornerRadius = 10;
      break;
    default: 
      imageBaseUrl = ServiceUrls.mediumRestaurantImagesUrl;
      cornerRadius = 13;
      break;
    }
    // Same image options as configureImageLoader, except that loading waits 5 ms instead of 50 ms.
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).delayBeforeLoading(5).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new RoundedBitmapDisplayer(cornerRadius)).build();
    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(_context.getApplicationContext()).threadPoolSize(5).defaultDisplayImageOptions(options).build();
    ImageLoader.getInstance().init(config);
  }
  
  @Override
  public int getCount()
  {
    // Counts the filtered view, not allItems.
    return displayedItems.size();
  }
  
  @Override
  public Object getItem(int position)
  {
    return getItemAt(position);
  }
  
  public SelectableOrder getItemAt(int position)
  {
    // Throws IndexOutOfBoundsException for a position outside displayedItems.
    return displayedItems.get(position);
  }
  
  /**
   * Points both lists at the new items. checkedStates is not rebuilt, and no redraw is requested.
   */
  public void setItems(ArrayList<SelectableOrder> _order)
  {
    displayedItems = _order;
    allItems = _order;
  }
  
  /**
   * Replaces both lists, the currency symbol and the selection flag, then rebuilds checkedStates
   * from the new list. The caller must still call notifyDataSetChanged for the rows to update.
   */
  public void updateItems(ArrayList<SelectableOrder> _order, String _currencySymbol, boolean _showSelection)
  {
    displayedItems = _order;
    setAllItems(_order);
    currencySymbol = _currencySymbol;
    showSelection = _showSelection;
    // Cleared even when favorites are disabled; it is refilled only when they are enabled.
    checkedStates.clear();
    if (checkboxEnabled) {
      for (int i = 0; i < _order.size(); i++) {
        if (_order.get(i).getOrder().isFavoriteByUser()) {
          checkedStates.add(Boolean.valueOf(true));
        } else {
          checkedStates.add(Boolean.valueOf(false));
        }
      }
    }
  }
  
  /**
   * Shows the unfiltered list again. It neither rebuilds checkedStates nor requests a redraw.
   */
  public void restoreAllItems()
  {
    displayedItems = getAllItems();
  }
  
  /**
   * Binds one row. In compact mode, a checked item draws a delivers or not-delivers banner in
   * place of the restaurant content; otherwise the content is bound with the favorite control
   * hidden. In normal mode, the restaurant is bound along with the favorite control, whose click
   * toggles the favorite. Any exception while binding is caught, and the row is returned as far as
   * it was bound.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    boolean hasFeeText = false;
    SelectableOrder item = getItemAt(position);
    final Restaurant restaurant = item.getOrder();
    View rowView = convertView;
    ViewHolder holder;
    try
    {
      // A recycled row keeps its ViewHolder in the tag. Only a new row is inflated and has its
      // fonts set.
      if (convertView == null)
      {
        rowView = inflater.inflate(AppResources.LayoutIds.restaurant_list_item, null);
        holder = new ViewHolder();
        holder.contentLayout = (RelativeLayout)rowView.findViewById(AppResources.ViewIds.content_layout);
        holder.contentDivider = rowView.findViewById(AppResources.ViewIds.content_divider);
        holder.logoImage = (ImageView)rowView.findViewById(AppResources.ViewIds.logo_image);
        holder.timeIcon = (ImageView)rowView.findViewById(AppResources.ViewIds.time_icon);
        holder.minutesText = (TextView)rowView.findViewById(AppResources.ViewIds.minutes_text);
        holder.etaText = (TextView)rowView.findViewById(AppResources.ViewIds.eta_text);
        holder.etaNumber = (TextView)rowView.findViewById(AppResources.ViewIds.eta_number);
        holder.nameText = (TextView)rowView.findViewById(AppResources.ViewIds.name_text);
        holder.badgeText = (TextView)rowView.findViewById(AppResources.ViewIds.badge_text);
        holder.categoryIcon = (ImageView)rowView.findViewById(AppResources.ViewIds.category_icon);
        holder.ordersText = (TextView)rowView.findViewById(AppResources.ViewIds.orders_text);
        holder.cuisinesText = (TextView)rowView.findViewById(AppResources.ViewIds.cuisines_text);
        holder.feeText = (TextView)rowView.findViewById(AppResources.ViewIds.fee_text);
        holder.favoriteIcon = (ImageView)rowView.findViewById(AppResources.ViewIds.favorite_icon);
        holder.favoriteContainer = rowView.findViewById(AppResources.ViewIds.favorite_container);
        holder.pendingBanner = (RelativeLayout)rowView.findViewById(AppResources.ViewIds.pending_banner);
        holder.pendingTitle = (TextView)rowView.findViewById(AppResources.ViewIds.pending_title);
        holder.pendingSubtitle = (TextView)rowView.findViewById(AppResources.ViewIds.pending_subtitle);
        // Chooses between two font sets once per inflated row. Only the regular set also recolors
        // the secondary texts, so those colors come from the layout otherwise.
        if (context2.getResources().getBoolean(AppResources.BoolRes.regular_item_fonts))
        {
          holder.nameText.setTypeface(mediumFont);
          holder.etaNumber.setTypeface(mediumFont);
          holder.badgeText.setTypeface(regularFont);
          holder.ordersText.setTypeface(regularFont);
          holder.cuisinesText.setTypeface(regularFont);
          holder.feeText.setTypeface(regularFont);
          holder.ordersText.setTextColor(secondaryTextColor);
          holder.cuisinesText.setTextColor(secondaryTextColor);
          holder.feeText.setTextColor(secondaryTextColor);
        }
        else
        {
          holder.nameText.setTypeface(mediumFont);
          holder.etaNumber.setTypeface(mediumFont);
          holder.badgeText.setTypeface(lightFont);
          holder.ordersText.setTypeface(lightFont);
          holder.cuisinesText.setTypeface(lightFont);
          holder.feeText.setTypeface(lightFont);
        }
        rowView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder)convertView.getTag();
      }
      // The compact layout never shows the favorite control.
      if (compactLayout)
      {
        // 8 is View.GONE and 0 is View.VISIBLE in the visibility calls throughout.
        holder.favoriteIcon.setVisibility(8);
        holder.favoriteContainer.setVisibility(8);
        // A checked item here is a section banner rather than a restaurant: its comment picks the
        // style, and getSelectedIndex supplies the count.
        if (item.getChecked())
        {
          holder.contentLayout.setVisibility(8);
          holder.timeIcon.setVisibility(8);
          holder.etaNumber.setVisibility(8);
          holder.minutesText.setVisibility(8);
          holder.etaText.setVisibility(8);
          holder.contentDivider.setVisibility(8);
          holder.pendingBanner.setVisibility(0);
          // Any comment other than these two strings leaves the banner colors and texts as the
          // recycled row had them.
          if (item.getComment().equals("delivers"))
          {
            if (highlightDelivers)
            {
              holder.pendingBanner.setBackgroundColor(deliveredBackgroundColor);
              // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
              RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
              layoutParams.setMargins(0, 0, 0, 0);
              holder.pendingBanner.setLayoutParams(layoutParams);
              holder.pendingTitle.setTextColor(deliveredTextColor);
              holder.pendingSubtitle.setTextColor(deliveredTextColor);
              holder.pendingTitle.setText(String.valueOf(item.getSelectedIndex()));
              holder.pendingTitle.setVisibility(0);
              // 19 is Gravity.CENTER_VERTICAL | Gravity.LEFT, so the subtitle sits beside the
              // count.
              holder.pendingSubtitle.setGravity(19);
              // The singular label is used only for a count of exactly 1; 0 and 2 both take the
              // plural.
              if (item.getSelectedIndex() == 1)
              {
                holder.pendingSubtitle.setText(deliveredSingularLabel);
              }
              else
              {
                holder.pendingSubtitle.setText(deliveredPluralLabel);
              }
            }
            else
            {
              holder.pendingBanner.setBackgroundColor(notDeliveredBackgroundColor);
              RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
              layoutParams.setMargins(0, 0, 0, 0);
              holder.pendingBanner.setLayoutParams(layoutParams);
              holder.pendingTitle.setTextColor(notDeliveredTextColor);
              holder.pendingSubtitle.setTextColor(notDeliveredTextColor);
              holder.pendingTitle.setText("");
              holder.pendingTitle.setVisibility(8);
              // 17 is Gravity.CENTER: with no count title, the pending text is centred alone.
              holder.pendingSubtitle.setGravity(17);
              holder.pendingSubtitle.setText(pendingLabel);
            }
          }
          else if (item.getComment().equals("not_delivers"))
          {
            holder.pendingBanner.setBackgroundColor(notDeliveredBackgroundColor);
            holder.pendingTitle.setTextColor(notDeliveredTextColor);
            holder.pendingTitle.setVisibility(0);
            holder.pendingSubtitle.setTextColor(notDeliveredTextColor);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
            // Without header spacing, the banner gets a 10 dp top margin, for example 20 px at
            // density 2.0.
            layoutParams.setMargins(0, !hasHeaderSpacing ? (int)(displayMetrics.density * 10.0F) : 0, 0, 0);
            holder.pendingBanner.setLayoutParams(layoutParams);
            holder.pendingTitle.setText(String.valueOf(item.getSelectedIndex()));
            holder.pendingSubtitle.setGravity(19);
            if (item.getSelectedIndex() == 1)
            {
              holder.pendingSubtitle.setText(notDeliveredSingularLabel);
            }
            else
            {
              holder.pendingSubtitle.setText(notDeliveredPluralLabel);
            }
          }
          // Forces both banner texts visible after either branch, including the title that the
          // pending case has just hidden.
          holder.pendingTitle.setVisibility(0);
          holder.pendingSubtitle.setVisibility(0);
        }
        else
        {
          holder.contentLayout.setVisibility(0);
          holder.timeIcon.setVisibility(0);
          holder.etaNumber.setVisibility(0);
          holder.minutesText.setVisibility(0);
          holder.etaText.setVisibility(0);
          holder.contentDivider.setVisibility(0);
          holder.pendingBanner.setVisibility(8);
          holder.pendingTitle.setVisibility(8);
          holder.pendingSubtitle.setVisibility(8);
          // A null restaurant leaves the texts and image from the recycled row in place.
          if (restaurant != null)
          {
            ImageLoader.getInstance().displayImage(imageBaseUrl + restaurant.getLogo(), holder.logoImage, imageListener);
            holder.nameText.setText(restaurant.getName());
            if (restaurant.getOpened() == 2)
            {
              // Takes the hour and minute from the text after the first "T": for "…T18:30:00" the
              // badge reads the label followed by " 18:30". A value without "T" throws and ends
              // the binding through the catch.
              String[] timeParts = restaurant.getNextHour().split("T")[1].split(":");
              holder.badgeText.setText(scheduledLabel + " " + timeParts[0] + ":" + timeParts[1]);
              holder.badgeText.setTextColor(scheduledTextColor);
              holder.badgeText.setBackgroundResource(AppResources.ColorRes.scheduled_badge_background);
              holder.badgeText.setVisibility(0);
            }
            else if (restaurant.getOpened() > 2)
            {
              holder.badgeText.setText(highDemandLabel);
              holder.badgeText.setTextColor(highDemandTextColor);
              holder.badgeText.setBackgroundResource(AppResources.ColorRes.high_demand_badge_background);
              holder.badgeText.setVisibility(0);
            }
            else
            {
              holder.badgeText.setVisibility(8);
            }
            // split drops trailing empty strings, so an empty value gives one empty category and
            // length 0 happens only for text made of commas alone, such as ",". At most the first
            // two categories are shown, with dots removed.
            String[] categories = restaurant.getTopCategories().split(",");
            if (categories.length == 0)
            {
              holder.cuisinesText.setVisibility(8);
            }
            else
            {
              if (categories.length == 1)
              {
                holder.cuisinesText.setText(categories[0].replace(".", ""));
              }
              else
              {
                holder.cuisinesText.setText(categories[0].replace(".", "") + separator + categories[1].replace(".", ""));
              }
              holder.cuisinesText.setVisibility(0);
            }
            if (restaurant.hasDeliveryTime())
            {
              // Unless the value contains "horas", it is compacted: an input of "Entre 30 y 45'"
              // loses the quote, has "y" turned into "-", loses spaces and "Entre", and becomes
              // "30-45 min".
              if (!restaurant.getDeliveryTime().contains("horas"))
              {
                String deliveryTime = restaurant.getDeliveryTime().replace("'", "").replace("y", "-").replace(" ", "").replace("Entre", "") + " min";
                holder.feeText.setText(deliveryTime);
                hasFeeText = true;
              }
              else
              {
                holder.feeText.setText(restaurant.getDeliveryTime());
                hasFeeText = true;
              }
            }
            // Shipping and minimum amounts are appended after the separator to whatever feeText
            // already holds.
            if (restaurant.hasShippingAmount())
            {
              if (restaurant.getShippingAmountIsPercentage())
              {
                // A percentage is printed without the currency symbol: 2.5 gives "2.5% " followed
                // by the label.
                holder.feeText.setText(holder.feeText.getText() + separator + decimalFormat.format(restaurant.getShippingAmount()) + "% " + percentLabel);
              }
              else
              {
                holder.feeText.setText(holder.feeText.getText() + separator + currencySymbol + decimalFormat.format(restaurant.getShippingAmount()) + " " + percentLabel);
              }
            }
            if (restaurant.hasMinDeliveryAmount())
            {
              holder.feeText.setText(holder.feeText.getText() + separator + currencySymbol + decimalFormat.format(restaurant.getMinDeliveryAmount()) + " " + rangeLabel);
            }
            // The fee line is shown only when a delivery time was set; shipping or minimum amounts
            // alone leave it hidden.
            if (hasFeeText) {
              holder.feeText.setVisibility(0);
            } else {
              holder.feeText.setVisibility(8);
            }
            // The rating icon and review count appear only when there is at least one valid
            // review.
            if (restaurant.getValidReviewsCount() >= 1)
            {
              String rating = restaurant.getRating();
              if (rating.length() > 0)
              {
                // The rating text must parse as an integer from 0 to 50. Otherwise
                // NumberFormatException or ArrayIndexOutOfBoundsException ends the binding through
                // the catch.
                Integer ratingValue = Integer.valueOf(rating);
                holder.categoryIcon.setImageResource(ratingIcons[ratingValue.intValue()]);
              }
              else
              {
                Integer.valueOf(0);
              }
              holder.categoryIcon.setVisibility(0);
              holder.ordersText.setText(String.valueOf(restaurant.getValidReviewsCount() + " " + ratingsLabel));
              holder.ordersText.setVisibility(0);
            }
            else
            {
              holder.categoryIcon.setVisibility(8);
              holder.ordersText.setVisibility(8);
            }
            // The discount block reuses the time icon and eta views, and they are hidden when
            // there is no discount.
            if (restaurant.hasDiscount())
            {
              layoutRatingText(restaurant, holder);
            }
            else
            {
              holder.timeIcon.setVisibility(8);
              holder.minutesText.setVisibility(8);
              holder.etaText.setVisibility(8);
              holder.etaNumber.setVisibility(8);
            }
          }
        }
      }
      else
      {
        // If the loader singleton has not been initialised, it is set up here, and this bind skips
        // the logo; the logo appears on a later bind.
        if (!ImageLoader.getInstance().isInited())
        {
          configureImageLoader();
        }
        else
        {
          ImageLoader.getInstance().displayImage(imageBaseUrl + restaurant.getLogo(), holder.logoImage, imageListener);
        }
        holder.nameText.setText(restaurant.getName());
        // showSelection sets the favorite control's visibility first, and a disabled checkbox then
        // hides it regardless.
        if (!showSelection)
        {
          holder.favoriteIcon.setVisibility(8);
          holder.favoriteContainer.setVisibility(8);
        }
        else
        {
          holder.favoriteIcon.setVisibility(0);
          holder.favoriteContainer.setVisibility(0);
        }
        // Runs after the showSelection check so it wins over it.
        if (!checkboxEnabled)
        {
          holder.favoriteIcon.setVisibility(8);
          holder.favoriteContainer.setVisibility(8);
        }
        holder.favoriteIcon.setFocusable(false);
        holder.favoriteContainer.setFocusable(false);
        // The row position is read back by the click handler
        holder.favoriteContainer.setTag(new Integer(position));
        // The click listener is replaced on every bind, so a recycled row acts on the restaurant
        // it currently shows.
        if (checkboxEnabled)
        {
          final ViewHolder clickedHolder = holder;
          holder.favoriteContainer.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              // The position comes from the tag set at bind time, not from a closed-over variable.
              Integer tag = (Integer)v.getTag();
              // The order is: report to the selection callback, post the animation, update the
              // model, then flip the flag. The posted animation runs later, so its
              // end-of-animation redraw sees the new flag.
              if (checkedStates.get(tag))
              {
                selectionListener.onSelected(restaurant.getName(), restaurant.getId(), false);
                // A Handler created here uses the current thread's looper, so the animation starts
                // on a later pass of that looper.
                new Handler().post(new RestaurantListAdapter.UncheckAnimator(clickedHolder));
                restaurant.setFavoriteByUser(false);
                checkedStates.set(tag, Boolean.valueOf(false));
              }
              else
              {
                selectionListener.onSelected(restaurant.getName(), restaurant.getId(), true);
                new Handler().post(new RestaurantListAdapter.CheckAnimator(clickedHolder));
                restaurant.setFavoriteByUser(true);
                checkedStates.set(tag, Boolean.valueOf(true));
              }
            }
          });
          // Reads the flag by position, so checkedStates must have at least as many entries as
          // displayedItems.
          if (checkedStates.get(position).booleanValue())
          {
            holder.favoriteIcon.setImageResource(AppResources.CountryIds.favorite_checked);
          }
          else
          {
            holder.favoriteIcon.setImageResource(AppResources.CountryIds.favorite_unchecked);
          }
        }
        // Same badge logic as the compact branch; a nextHour without "T" throws and is caught.
        if (restaurant.getOpened() == 2)
        {
          String[] timeParts = restaurant.getNextHour().split("T")[1].split(":");
          holder.badgeText.setText(scheduledLabel + " " + timeParts[0] + ":" + timeParts[1]);
          holder.badgeText.setTextColor(scheduledTextColor);
          holder.badgeText.setBackgroundResource(AppResources.ColorRes.scheduled_badge_background);
          holder.badgeText.setVisibility(0);
        }
        else if (restaurant.getOpened() > 2)
        {
          holder.badgeText.setText(highDemandLabel);
          holder.badgeText.setTextColor(highDemandTextColor);
          holder.badgeText.setBackgroundResource(AppResources.ColorRes.high_demand_badge_background);
          holder.badgeText.setVisibility(0);
        }
        else
        {
          holder.badgeText.setVisibility(8);
        }
        if (restaurant.getValidReviewsCount() >= 1)
        {
          String rating = restaurant.getRating();
          if (rating.length() > 0)
          {
            Integer ratingValue = Integer.valueOf(rating);
            holder.categoryIcon.setImageResource(ratingIcons[ratingValue.intValue()]);
          }
          else
          {
            Integer.valueOf(0);
          }
          holder.categoryIcon.setVisibility(0);
          holder.ordersText.setText(String.valueOf(restaurant.getValidReviewsCount() + " " + ratingsLabel));
          holder.ordersText.setVisibility(0);
        }
        else
        {
          holder.categoryIcon.setVisibility(8);
          holder.ordersText.setVisibility(8);
        }
        // Same category rules as the compact branch: at most two are shown, and a comma-only value
        // hides the text.
        String[] categories = restaurant.getTopCategories().split(",");
        if (categories.length == 0)
        {
          holder.cuisinesText.setVisibility(8);
        }
        else
        {
          if (categories.length == 1)
          {
            holder.cuisinesText.setText(categories[0].replace(".", ""));
          }
          else
          {
            holder.cuisinesText.setText(categories[0].replace(".", "") + separator + categories[1].replace(".", ""));
          }
          holder.cuisinesText.setVisibility(0);
        }
        // Unlike hasFeeText, which starts as false, showFee is set on each path, and it is true
        // only when a delivery time exists.
        boolean showFee;
        if (restaurant.hasDeliveryTime())
        {
          if (!restaurant.getDeliveryTime().contains("horas"))
          {
            String deliveryTime = restaurant.getDeliveryTime().replace("'", "").replace("y", "-").replace(" ", "").replace("Entre", "") + " min";
            holder.feeText.setText(deliveryTime);
            showFee = true;
          }
          else
          {
            holder.feeText.setText(restaurant.getDeliveryTime());
            showFee = true;
          }
        }
        else
        {
          showFee = false;
        }
        if (restaurant.hasShippingAmount())
        {
          if (restaurant.getShippingAmountIsPercentage())
          {
            holder.feeText.setText(holder.feeText.getText() + separator + decimalFormat.format(restaurant.getShippingAmount()) + "% " + percentLabel);
          }
          else
          {
            holder.feeText.setText(holder.feeText.getText() + separator + currencySymbol + decimalFormat.format(restaurant.getShippingAmount()) + " " + percentLabel);
          }
        }
        if (restaurant.hasMinDeliveryAmount())
        {
          holder.feeText.setText(holder.feeText.getText() + separator + currencySymbol + decimalFormat.format(restaurant.getMinDeliveryAmount()) + " " + rangeLabel);
        }
        if (showFee) {
          holder.feeText.setVisibility(0);
        } else {
          holder.feeText.setVisibility(8);
        }
        if (restaurant.hasDiscount())
        {
          layoutRatingText(restaurant, holder);
        }
        else
        {
          holder.timeIcon.setVisibility(8);
          holder.minutesText.setVisibility(8);
          holder.etaText.setVisibility(8);
          holder.etaNumber.setVisibility(8);
        }
      }
      // Every successful path returns the same row view, whether it was inflated or recycled.
      return rowView;
    }
    catch (Exception e)
    {
      // Catches every exception from binding, logs it to standard output and returns the row as
      // bound so far. If inflation itself threw, rowView is still convertView, which is null for a
      // new row.
      System.out.println("Exception : " + e);
      return rowView;
    }
  }
  
  /**
   * Shows the discount number in the eta views and sets margins by digit count: "5" takes the
   * single-digit margins, while "15" or "100" take the multi-digit ones. All four discount views
   * are made visible.
   */
  private void layoutRatingText(Restaurant restaurant, ViewHolder holder)
  {
    String str = String.valueOf(restaurant.getDiscount());
    holder.etaNumber.setText(str);
    RelativeLayout.LayoutParams numberParams = (RelativeLayout.LayoutParams)holder.etaNumber.getLayoutParams();
    RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)holder.etaText.getLayoutParams();
    // The length is that of String.valueOf, so a negative one-digit value such as "-5" counts as
    // two characters.
    if (str.length() == 1)
    {
      numberParams.setMargins(singleDigitLeftMargin, singleDigitTopMargin, 0, 0);
      textParams.setMargins(singleDigitSideMargin, 0, 0, 0);
    }
    else
    {
      numberParams.setMargins(multiDigitLeftMargin, multiDigitTopMargin, 0, 0);
      textParams.setMargins(multiDigitSideMargin, 0, 0, 0);
    }
    // The margins are set on the existing params objects and reapplied so the layout picks up the
    // change.
    holder.etaNumber.setLayoutParams(numberParams);
    holder.etaText.setLayoutParams(textParams);
    holder.timeIcon.setVisibility(0);
    holder.minutesText.setVisibility(0);
    holder.etaText.setVisibility(0);
    holder.etaNumber.setVisibility(0);
  }
  
  @Override
  public Filter getFilter()
  {
    // One filter instance is created on first request and reused on every later call.
    if (filter == null) {
      filter = new ItemFilter();
    }
    return filter;
  }
  
  public void setShowSelection(boolean _showSelection)
  {
    showSelection = _showSelection;
  }
  
  /**
   * Rebuilds the flags from displayedItems in position order. When favorites are disabled, the
   * list is left untouched.
   */
  public void rebuildCheckedStates()
  {
    if (checkboxEnabled)
    {
      checkedStates.clear();
      if (displayedItems != null)
      {
        for (int i = 0; i < displayedItems.size(); i++) {
          if (displayedItems.get(i).getOrder().isFavoriteByUser()) {
            checkedStates.add(Boolean.valueOf(true));
          } else {
            checkedStates.add(Boolean.valueOf(false));
          }
        }
      }
    }
  }
  
  public List<SelectableOrder> getAllItems()
  {
    return allItems;
  }
  
  public void setAllItems(List<SelectableOrder> allItems)
  {
    this.allItems = allItems;
  }
  
  /**
   * When true, the not-delivers banner in compact rows drops its 10 dp top margin.
   */
  public void setHeaderSpacing(boolean active)
  {
    hasHeaderSpacing = active;
  }
  
  /**
   * Shared animations, assigned by each new CheckAnimator or UncheckAnimator, so the most recent
   * animator's listener is the one attached.
   */
  Animation checkAnimation;
  Animation uncheckAnimation;
}
