/*
 * Binds restaurant cards in a filterable list, keeping the full list, the shown subset and a
 * favourite flag per entry indexed by position in the full list. The constructor resolves fonts,
 * strings and colours, scales badge margins to screen density, picks an image base URL and corner
 * radius by density, configures the shared Universal Image Loader singleton and builds the rating
 * icon table. getView either draws a delivery banner for checked entries or fills the card from
 * the Restaurant. A favourite click notifies the callback, updates both flags and posts an icon
 * animation whose end redraws the list, while NameFilter swaps the shown subset by
 * case-insensitive name match.
 */
package com.renretix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import com.renretix.AppResources.BoolRes;
import com.renretix.AppResources.ColorRes;
import com.renretix.AppResources.CountryIds;
import com.renretix.AppResources.LayoutIds;
import com.renretix.AppResources.StringIds;
import com.renretix.AppResources.ViewIds;
import com.renretix.model.Restaurant;
import com.renretix.services.ServiceUrls;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows restaurant summary cards.
 * Applies a filter against a list of restaurants that matches restaurant's names.
 */
public class RestaurantCardAdapter extends BaseInflaterAdapter implements Filterable {

	/**
	 * Callback notified when the user toggles a restaurant as favorite.
	 */
	private ItemSelection.SelectionCallback selectionCallback;

	/**
	 * Full list as last given; NameFilter searches it, and checkedStates is indexed by positions
	 * in it.
	 */
	private List<SelectableOrder> allItems;
	/**
	 * Subset the list currently shows; getCount, getItem and getView positions index into it, and
	 * it starts as the same object as allItems.
	 */
	private List<SelectableOrder> displayedItems;

	private Filter filter;
	/**
	 * Placed before fixed shipping amounts and minimum order amounts on the delivery line.
	 */
	private String currencySymbol;

    // Typefaces
    Typeface boldFont;
    Typeface mediumFont;
    Typeface regularFont;
    Typeface lightFont;

	/*
	 * Rating icons indexed by the restaurant's rating value (0 to 50)
	 */
	int[] ratingIcons = new int[51];

    // Labels
    String percentLabel;
    String minDeliveryLabel;
    String opensAtLabel;
    String highDemandLabel;
    String ratingsLabel;
    String separator;
    String deliveredPluralLabel;
    String deliveredSingularLabel;
    String notDeliveredPluralLabel;
    String notDeliveredSingularLabel;
    String selectionHintLabel;

	// Colors
    int openingTextColor;
    int highDemandTextColor;
    int secondaryTextColor;
	private int deliveredTextColor;
	private int deliveredBackgroundColor;
	private int notDeliveredTextColor;
	private int notDeliveredBackgroundColor;

	// Formats the shipping and minimum delivery amounts
	private DecimalFormat decimalFormat = new DecimalFormat("0.##");

	/*
	 * Margins (dp) of the texts of the round shaped badge in which the restaurant's
	 * discount is shown, for single and multi digit discounts.
	 */
	private int singleDigitLeftMargin = 16;
	private int singleDigitTopMargin = 7;
	private int singleDigitSideMargin = 15;
	private int multiDigitLeftMargin = 8;
	private int multiDigitSideMargin = 15;
	private int multiDigitTopMargin = 7;

	/*
	 * Base url of the restaurant's images, depends on the screen density
	 */
	String imageBaseUrl = "";
	/**
	 * When true the not_delivers banner gets no top margin; read on every bind.
	 */
	private boolean compactLayout = false;
    /**
     * When false, a checked "delivers" entry shows the centred hint text instead of the delivery
     * count.
     */
    private boolean showDeliveryCount = true;

	/*
	 * Handles the load and fade-in effect of the restaurant's images
	 */
	private ImageLoadingListener imageListener = new FadeInListener();

	// Provides screen's density
	DisplayMetrics displayMetrics;
    Context context;
	/**
	 * Every branch of the density switch in the constructor overwrites this before the image
	 * options read it.
	 */
	int cornerRadius = 1;

	/*
	 * Adapter constructor
	 *
	 * @param items list of potential orders
	 */
	public RestaurantCardAdapter(Activity context, ArrayList<SelectableOrder> items, String currencySymbol, ItemSelection.SelectionCallback selectionCallback) {
		// Field initializers, checkedStates among them, run after this super call and before the
		// rest of the body, so the loop below can already add to it.
		super(context, items);
		
		this.context = context;
		this.currencySymbol = currencySymbol;

		// Both references share one list until a filter publishes a different one.
		displayedItems = items;
		allItems = items;
        
        Resources resources = context.getResources();

		deliveredBackgroundColor = resources.getColor(AppResources.ColorRes.e);
		deliveredTextColor = resources.getColor(AppResources.ColorRes.f);
		notDeliveredBackgroundColor = resources.getColor(AppResources.ColorRes.g);
		notDeliveredTextColor = resources.getColor(AppResources.ColorRes.h);

		// Loaded from the app assets on each adapter construction and applied only when new rows
		// are inflated.
		boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        mediumFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        lightFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");

        this.selectionCallback = selectionCallback;

        // Labels
        percentLabel = this.context.getString(StringIds.ep);
        minDeliveryLabel = this.context.getString(StringIds.ci);
        opensAtLabel = this.context.getString(StringIds.aX);
        highDemandLabel = this.context.getString(StringIds.aY);
        ratingsLabel = this.context.getString(StringIds.dG);
        separator = this.context.getString(StringIds.dI);
        deliveredPluralLabel = this.context.getString(StringIds.bC);
        deliveredSingularLabel = this.context.getString(StringIds.bE);
        notDeliveredPluralLabel = this.context.getString(StringIds.bD);
        notDeliveredSingularLabel = this.context.getString(StringIds.bF);
        selectionHintLabel = this.context.getString(StringIds.bB);

        // Colors
        openingTextColor = this.context.getResources().getColor(AppResources.ColorRes.n);
        highDemandTextColor = this.context.getResources().getColor(AppResources.ColorRes.p);
        secondaryTextColor = resources.getColor(AppResources.ColorRes.s);

        displayMetrics = resources.getDisplayMetrics();

		// initializes the favorite marks from the restaurants
		for (int i=0; i < items.size(); i++){
			// An entry with no Restaurant still gets a false slot, keeping checkedStates aligned
			// index by index with items.
			SelectableOrder so = items.get(i);
			if (so.getOrder() != null){
				if (items.get(i).getOrder().isFavoriteByUser()){
					checkedStates.add(true);
				} else {
					checkedStates.add(false);
				}
			} else {
				checkedStates.add(false);
			}
		}
		
		// adjusts margins to the screen size (dp)
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Converts dp to pixels with truncation: at density 1.5, 7 dp becomes 10 px and 16 dp
		// becomes 24 px.
		singleDigitLeftMargin = (int) (singleDigitLeftMargin*displayMetrics.density);
		singleDigitTopMargin = (int) (singleDigitTopMargin*displayMetrics.density);
		singleDigitSideMargin = (int) (singleDigitSideMargin*displayMetrics.density);
		multiDigitLeftMargin = (int) (multiDigitLeftMargin*displayMetrics.density);
		multiDigitTopMargin = (int) (multiDigitTopMargin*displayMetrics.density);
		multiDigitSideMargin = (int) (multiDigitSideMargin*displayMetrics.density);
		
		// Low density uses the small URL and radius 2, medium and high the medium URL with 4 and
		// 8, extra-high and extra-extra-high the full URL with 10, and any other density the full
		// URL with 13.
		switch (displayMetrics.densityDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:
			imageBaseUrl = ServiceUrls.mediumRestaurantImagesUrl;
			cornerRadius=4;
			
			break;
		case DisplayMetrics.DENSITY_LOW:
			imageBaseUrl = ServiceUrls.smallRestaurantImagesUrl;
			cornerRadius=2;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			imageBaseUrl = ServiceUrls.mediumRestaurantImagesUrl;
			cornerRadius=8;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			 imageBaseUrl = ServiceUrls.restaurantImagesUrl;
			 cornerRadius=10;
			 break;
		case DisplayMetrics.DENSITY_XXHIGH:
			 imageBaseUrl = ServiceUrls.restaurantImagesUrl;
			 cornerRadius=10;
			 break;
		default:
			 imageBaseUrl = ServiceUrls.restaurantImagesUrl;
			 cornerRadius=13;
			break;
		}

		// Creates new image settings for rounded images and adds them to universal image loader
		DisplayImageOptions options = new DisplayImageOptions.Builder()
	    .cacheInMemory(true)
		.delayBeforeLoading(5)
	    .cacheOnDisk(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .displayer(new RoundedBitmapDisplayer(cornerRadius))
	    .build();
	
		// Makes the rounded options the singleton's defaults, so displayImage calls without
		// options, like the one in getView, use them; loading runs on five threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
	    .threadPoolSize(5)
	    .defaultDisplayImageOptions(options)
	    .build();
		ImageLoader.getInstance().init(config);

        // Setup icons for user ratings
		for (int i = 0; i < ratingIcons.length; i++) {
			
			// Each bucket of five rating points shares one icon: 0 to 4 the first, 5 to 9 the
			// second, up to 45 to 49, and index 50 alone gets the last. A rating of 37 gets the 35
			// to 39 icon.
			if (i < 5) {
				ratingIcons[i] = CountryIds.ax;
			} else if (i >= 5 && i < 10) {
				ratingIcons[i] = CountryIds.B;
			} else if (i >= 10 && i < 15) {
				ratingIcons[i] = CountryIds.aa;
			} else if (i >= 15 && i < 20) {
				ratingIcons[i] = CountryIds.Z;
			} else if (i >= 20 && i < 25) {
				ratingIcons[i] = CountryIds.aw;
			} else if (i >= 25 && i < 30) {
				ratingIcons[i] = CountryIds.av;
			} else if (i >= 30 && i < 35) {
				ratingIcons[i] = CountryIds.at;
			} else if (i >= 35 && i < 40) {
				ratingIcons[i] = CountryIds.as;
			} else if (i >= 40 && i < 45) {
				ratingIcons[i] = CountryIds.A;
			} else if (i >= 45 && i < 50) {
				ratingIcons[i] = CountryIds.z;
			} else {
				ratingIcons[i] = CountryIds.y;
			}
		}
	}

	/*
	 * Gets the number of filtered restaurants
	 * @return int
	 */
	@Override
	public int getCount() {
		return displayedItems.size();
	}

	/*
	 * Gets each restaurant object from the selectable items' order
	 * @param position target position to extract the restaurant
	 * @return SelectableOrder selectable restaurant object
	 */
	@Override
	public Object getItem(int position) {
		return getSelectableOrder(position);
	}

	/*
	 * Gets each restaurant object from the selectable items' order
	 * @param position target position to extract the restaurant
	 * @return SelectableOrder selectable restaurant object
	 */
	public SelectableOrder getSelectableOrder(int position) {
		// Reads displayedItems, so positions refer to the filtered list, not to allItems.
		return displayedItems.get(position);
	}

	/**
	 * Replaces both lists with the same object, dropping any filter result, and rebuilds
	 * checkedStates from the new restaurants' favourite flags; it does not call
	 * notifyDataSetChanged itself.
	 */
	public void setItems(ArrayList<SelectableOrder> items) {
		displayedItems = items;
		allItems = items;

		// initializes the favorite marks from the restaurants
		checkedStates.clear();
		for (int i=0; i < items.size(); i++){
			SelectableOrder so = items.get(i);
			if (so.getOrder() != null){
				if (items.get(i).getOrder().isFavoriteByUser()){
					checkedStates.add(true);
				} else {
					checkedStates.add(false);
				}
			} else {
				checkedStates.add(false);
			}
		}
	}
	
	/**
	 * Generates view for each filtered restaurant
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the row and its ViewHolder where possible, then sets the visibility of each part
		// on every bind, because a recycled row may still show another entry's state. Any
		// exception while binding is printed, and the row is returned as far as it was filled.
		View view = convertView;

		final SelectableOrder selectableOrder = getSelectableOrder(position);

        // May be null; the banner path does not read it, and the card path fills content only when
        // it is set.
        final Restaurant currentRestaurant = selectableOrder.getOrder();
		
        try {

            final ViewHolder holder;
            if (view == null) {
                // Fonts and colours depend only on the boolean resource, so they are set once here
                // and kept by recycled rows.
                view = inflater.inflate(LayoutIds.X, null);

                holder = new ViewHolder();

                holder.contentLayout = (RelativeLayout) view.findViewById(ViewIds.y);

                holder.overlay = (View) view.findViewById(ViewIds.kj);

                // Logo section
                holder.logoImage = (ImageView) view.findViewById(ViewIds.dx);
                holder.badgeImage = (ImageView) view.findViewById(ViewIds.db);
                holder.ratingTitle = (TextView) view.findViewById(ViewIds.X);
                holder.percentSign = (TextView) view.findViewById(ViewIds.V);
                holder.ratingValue = (TextView) view.findViewById(ViewIds.T);

                // Description
                holder.nameLabel = (TextView) view.findViewById(ViewIds.Z);
                holder.openingLabel = (TextView) view.findViewById(ViewIds.ab);
                holder.ratingIcon = (ImageView) view.findViewById(ViewIds.dL);
                holder.reviewsLabel = (TextView) view.findViewById(ViewIds.M);
                holder.categoriesLabel = (TextView) view.findViewById(ViewIds.J);
                holder.deliveryLabel = (TextView) view.findViewById(ViewIds.Q);

                // Favorite section
                holder.favoriteIcon = (ImageView) view.findViewById(ViewIds.dR);
                holder.favoriteButton =  view.findViewById(ViewIds.jX);

                // sets label typefaces and text colors
                if (context.getResources().getBoolean(BoolRes.b)) {
                    // The boolean resource chooses regular fonts with the secondary text colour,
                    // or light fonts that keep the layout's own colours.
                    holder.nameLabel.setTypeface(mediumFont);
                    holder.ratingValue.setTypeface(mediumFont);

                    holder.openingLabel.setTypeface(regularFont);

                    holder.reviewsLabel.setTypeface(regularFont);
                    holder.categoriesLabel.setTypeface(regularFont);
                    holder.deliveryLabel.setTypeface(regularFont);

                    holder.reviewsLabel.setTextColor(secondaryTextColor);
                    holder.categoriesLabel.setTextColor(secondaryTextColor);
                    holder.deliveryLabel.setTextColor(secondaryTextColor);
                } else {
                    holder.nameLabel.setTypeface(mediumFont);
                    holder.ratingValue.setTypeface(mediumFont);

                    holder.openingLabel.setTypeface(lightFont);

                    holder.reviewsLabel.setTypeface(lightFont);
                    holder.categoriesLabel.setTypeface(lightFont);
                    holder.deliveryLabel.setTypeface(lightFont);
                }

                // Views for the delivery count banner
                holder.bannerLayout = (RelativeLayout) view.findViewById(ViewIds.fa);
                holder.bannerCount = (TextView) view.findViewById(ViewIds.hr);
                holder.bannerCount.setTypeface(boldFont);
                holder.bannerText = (TextView) view.findViewById(ViewIds.hs);
                holder.bannerCount.setTypeface(lightFont);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();

            }
            
            // A checked entry shows only the banner, hiding the card content, the badge and the
            // favourite controls.
            if (selectableOrder.getChecked()) {
                holder.contentLayout.setVisibility(View.GONE);
                holder.favoriteIcon.setVisibility(View.GONE);
                holder.favoriteButton.setVisibility(View.GONE);
                holder.badgeImage.setVisibility(View.GONE);
                holder.ratingValue.setVisibility(View.GONE);
                holder.overlay.setVisibility(View.GONE);

                holder.bannerLayout.setVisibility(View.VISIBLE);

                // The comment string chooses between the delivering and not-delivering banner
                // styles.
                if (selectableOrder.getComment().equals("delivers")) {

                    // With the count shown, the number comes from getSelectedIndex: 1 picks the
                    // singular label, and any other value, 0 included, picks the plural.
                    if (showDeliveryCount) {
                        holder.bannerLayout.setBackgroundColor(deliveredBackgroundColor);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 0, 0);
                        holder.bannerLayout.setLayoutParams(lp);

                        holder.bannerCount.setTextColor(deliveredTextColor);
                        holder.bannerText.setTextColor(deliveredTextColor);

                        holder.bannerCount.setText(String.valueOf(selectableOrder.getSelectedIndex()));
                        holder.bannerCount.setVisibility(View.VISIBLE);

                        holder.bannerText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

                        if (selectableOrder.getSelectedIndex() == 1) {
                            holder.bannerText.setText(deliveredSingularLabel);
                        } else {
                            holder.bannerText.setText(deliveredPluralLabel);
                        }
                    } else {
                        // Without a count the banner takes the not-delivered colours and centres
                        // the hint label alone.
                        holder.bannerLayout.setBackgroundColor(notDeliveredBackgroundColor);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 0, 0);
                        holder.bannerLayout.setLayoutParams(lp);

                        holder.bannerCount.setTextColor(notDeliveredTextColor);
                        holder.bannerText.setTextColor(notDeliveredTextColor);

                        holder.bannerCount.setText("");
                        holder.bannerCount.setVisibility(View.GONE);

                        holder.bannerText.setGravity(Gravity.CENTER);
                        holder.bannerText.setText(selectionHintLabel);

                    }

                } else if (selectableOrder.getComment().equals("not_delivers")) {
                    holder.bannerLayout.setBackgroundColor(notDeliveredBackgroundColor);

                    holder.bannerCount.setTextColor(notDeliveredTextColor);
                    holder.bannerCount.setVisibility(View.VISIBLE);
                    holder.bannerText.setTextColor(notDeliveredTextColor);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // A 10 dp top margin separates this banner unless the compact layout is on; at
                    // density 2 that is 20 px.
                    int topMargin = 0;
                    if (compactLayout) {
                        topMargin = 0;
                    } else {
                        topMargin = (int)(10.0f*displayMetrics.density);
                    }
                    lp.setMargins(0, topMargin, 0, 0);
                    holder.bannerLayout.setLayoutParams(lp);

                    holder.bannerCount.setText(String.valueOf(selectableOrder.getSelectedIndex()));
                    holder.bannerText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    if (selectableOrder.getSelectedIndex() == 1) {
                        holder.bannerText.setText(notDeliveredSingularLabel);
                    } else {
                        holder.bannerText.setText(notDeliveredPluralLabel);
                    }
                }

                holder.bannerCount.setVisibility(View.VISIBLE);
                holder.bannerText.setVisibility(View.VISIBLE);
            } else {
                // An unchecked entry shows the card and hides the banner, undoing what a checked
                // entry may have left on a recycled row.
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.favoriteIcon.setVisibility(View.VISIBLE);
                holder.favoriteButton.setVisibility(View.VISIBLE);
                holder.badgeImage.setVisibility(View.VISIBLE);
                holder.ratingValue.setVisibility(View.VISIBLE);
                holder.overlay.setVisibility(View.VISIBLE);

                holder.bannerLayout.setVisibility(View.GONE);
                holder.bannerCount.setVisibility(View.GONE);
                holder.bannerText.setVisibility(View.GONE);

                // Only adds information to the card if the restaurant object is valid
                if (currentRestaurant != null) {
                    // Image
                    ImageLoader.getInstance().displayImage(imageBaseUrl + currentRestaurant.getLogo(), holder.logoImage, imageListener);

                    // Title
                    holder.nameLabel.setText(currentRestaurant.getName());

                    // Favorite button
                    holder.favoriteIcon.setFocusable(false);
                    // Non-focusable children let the list row still receive item clicks as a
                    // whole.
                    holder.favoriteButton.setFocusable(false);
                    // The full-list index travels in the tag so the click handler can look up its
                    // favorite state when the row is recycled.
                    holder.favoriteButton.setTag(new Integer(allItems.indexOf(selectableOrder)));
                    // Each bind of a card with a restaurant attaches a new listener that captures
                    // this bind's holder and restaurant, so a recycled row acts on the entry it
                    // now shows.
                    holder.favoriteButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Integer i = (Integer) v.getTag();
                            // Indexes checkedStates by the item's position in the full list, so it
                            // holds while a filter is applied.
                            if (checkedStates.get(i) ) {
                                // The callback receives the new state, false here. The icon
                                // animation is posted to run after this handler returns, while the
                                // restaurant flag and checkedStates change at once.
                                selectionCallback.onSelected(currentRestaurant.getName(), currentRestaurant.getId(), false);
                                Handler h = new Handler();
                                h.post(new FavoriteOffRunnable(holder));
                                currentRestaurant.setFavoriteByUser(false);
                                checkedStates.set(i, false);
                            } else {
                                selectionCallback.onSelected(currentRestaurant.getName(), currentRestaurant.getId(), true);
                                Handler h = new Handler();
                                h.post(new FavoriteOnRunnable(holder));
                                currentRestaurant.setFavoriteByUser(true);
                                checkedStates.set(i, true);
                            }
                        }

                    });

                    // check if this item has already been checked before (when marks where added to the list view)
                    if (checkedStates.get(allItems.indexOf(selectableOrder))) {
                        // The icon follows checkedStates at bind time; when a favourite animation
                        // ends, notifyDataSetChanged rebinds it from the updated flag.
                        int favoriteOnIcon = CountryIds.w;
                        holder.favoriteIcon.setImageResource(favoriteOnIcon);
                    } else {
                        int favoriteOffIcon = CountryIds.v;
                        holder.favoriteIcon.setImageResource(favoriteOffIcon);
                    }

                    // Opening times

                    // An opened value of 2 shows the next opening hour, greater values show "high demand"
                    if (currentRestaurant.getOpened() == 2) {

                        // creates a string to extract the hour and minutes after 'T'
                        String nextHourTimestamp = currentRestaurant.getNextHour().split("T")[1];
                        // For a next-hour value whose part after T is 21:30:00, the label reads
                        // the opens-at text followed by 21:30, with the seconds dropped.
                        String[] hourAndMinutes = nextHourTimestamp.split(":");

                        String nextHour = opensAtLabel + " " + hourAndMinutes[0] + ":" + hourAndMinutes[1];

                        holder.openingLabel.setText(nextHour);
                        holder.openingLabel.setTextColor(openingTextColor);
                        holder.openingLabel.setBackgroundResource(ColorRes.v);
                        holder.openingLabel.setVisibility(View.VISIBLE);
                    } else if (currentRestaurant.getOpened() > 2) {
                        // Any opened value above 2 shows the high-demand text; values below 2 hide
                        // the label.
                        holder.openingLabel.setText(highDemandLabel);
                        holder.openingLabel.setTextColor(highDemandTextColor);
                        holder.openingLabel.setBackgroundResource(ColorRes.o);
                        holder.openingLabel.setVisibility(View.VISIBLE);
                    } else {
                        // Otherwise the opening label is hidden
                        holder.openingLabel.setVisibility(View.GONE);
                    }

                    // User Rating
                    if (currentRestaurant.getValidReviewsCount() >= 1) {
                        Integer reviewsValue;

                        // Sets the rating icon from the restaurant's rating value
                        String restaurantRatings = currentRestaurant.getRating();

                        // A non-empty rating is parsed as an integer and used as an index into
                        // ratingIcons, so it must lie in 0 to 50; a parse or index failure ends in
                        // the catch below.
                        if (restaurantRatings.length() > 0) {
                            reviewsValue = Integer.valueOf(restaurantRatings);
                            holder.ratingIcon.setImageResource(ratingIcons[reviewsValue]);
                        } else {
                            reviewsValue = 0;
                        }

                        holder.ratingIcon.setVisibility(View.VISIBLE);

                        // Sets number of user reviews
                        holder.reviewsLabel.setText(String.valueOf(currentRestaurant.getValidReviewsCount() + " " + ratingsLabel));
                        holder.reviewsLabel.setVisibility(View.VISIBLE);
                    } else {
                        holder.ratingIcon.setVisibility(View.GONE);
                        holder.reviewsLabel.setVisibility(View.GONE);
                    }

                    // Categories
                    String[] arrCategories = currentRestaurant.getTopCategories().split(",");
                    // split drops trailing empty strings, so the length is 0 only when the text
                    // holds nothing but commas; an empty text gives one empty entry.
                    if (arrCategories.length == 0) {
                        holder.categoriesLabel.setVisibility(View.GONE);
                    } else {
                        if (arrCategories.length == 1) {
                            holder.categoriesLabel.setText(arrCategories[0].replace(".", ""));
                        } else {
                            // At most the first two categories are shown, with dots removed:
                            // "Pizza.,Pasta,Sushi" gives Pizza, the separator, then Pasta.
                            holder.categoriesLabel.setText(arrCategories[0].replace(".", "") +
                                                           separator +
                                                           arrCategories[1].replace(".", ""));
                        }
                        holder.categoriesLabel.setVisibility(View.VISIBLE);
                    }

                    // Delivery information

                    boolean hasLabels = false;
                    if (currentRestaurant.hasDeliveryTime()) {

                        // Minute ranges are compacted: "Entre 30 y 45'" loses the quote, turns y
                        // into a dash, loses the spaces and the word Entre, giving "30-45 min".
                        if (!currentRestaurant.getDeliveryTime().contains("horas")) { // delivery times given in hours are shown as is.
                            // shortens the time range by removing quotes, spaces and key words
                            String deliveryTime = currentRestaurant.getDeliveryTime().replace("\'","").replace("y","-")
                                    .replace(" ","").replace("Entre","") + " min";
                            holder.deliveryLabel.setText(deliveryTime);
                            hasLabels = true;
                        } else {
                            holder.deliveryLabel.setText(currentRestaurant.getDeliveryTime());
                            hasLabels = true;
                        }

                    }
                    // Shipping and minimum amounts are appended to the text the label already
                    // holds, each after the separator.
                    if (currentRestaurant.hasShippingAmount()) {
                        // Percentage shipping reads e.g. 5% then the label; a fixed amount puts
                        // the currency symbol first, and the 0.## format turns 2.50 into 2.5 and
                        // 3.0 into 3.
                        if (currentRestaurant.getShippingAmountIsPercentage()) {
                            holder.deliveryLabel.setText(holder.deliveryLabel.getText()
                                                         + separator
                                                         + decimalFormat.format(currentRestaurant.getShippingAmount())
                                                         + "% "
                                                         + percentLabel);
                        } else {
                            holder.deliveryLabel.setText(holder.deliveryLabel.getText()
                                                         + separator
                                                         + currencySymbol
                                                         + decimalFormat.format(currentRestaurant.getShippingAmount())
                                                         + " "
                                                         + percentLabel);

                        }
                    }

                    // Minimum delivery amount
                if (currentRestaurant.hasMinDeliveryAmount()) {
                    // The minimum order reads the separator, the currency symbol, the amount
                    // formatted as 0.## and then the minimum-delivery label.
                    holder.deliveryLabel.setText(holder.deliveryLabel.getText()
                                                 + separator
                                                 + currencySymbol
                                                 + decimalFormat.format(currentRestaurant.getMinDeliveryAmount())
                                                 + " "
                                                 + minDeliveryLabel);

                }

                // The label is only shown when there is a delivery time
                if (hasLabels) {
                    holder.deliveryLabel.setVisibility(View.VISIBLE);
                } else {
                    holder.deliveryLabel.setVisibility(View.GONE);
                }

                // Badge & discount percent
                if (currentRestaurant.hasDiscount()) {
                    layoutRatingText(currentRestaurant, holder);
                } else {
                    // Without a discount the whole badge is hidden, ratingValue included, which
                    // holds the discount rather than a rating.
                    holder.badgeImage.setVisibility(View.GONE);
                    holder.ratingTitle.setVisibility(View.GONE);
                    holder.percentSign.setVisibility(View.GONE);
                    holder.ratingValue.setVisibility(View.GONE);
                }
                }
            }
            
        } catch (Exception e) {
            System.out.println("Exception : " + e);
        }
        
		

		return view;
	}

	/*
	 * Sets badge layout rules for restaurants with discounts
	 * @param currentRestaurant current restaurant object
	 * @param holder views of the restaurant's card
	 */
	private void layoutRatingText(Restaurant currentRestaurant, ViewHolder holder) {

		// The badge spacing depends on how many digits the discount has as text: 5 takes the
		// single-digit margins, 15 the multi-digit ones. The two sets differ only in the value's
		// left margin, 16 dp against 8 dp.
		String discount = String.valueOf(currentRestaurant.getDiscount());

		// Updates discount information
		holder.ratingValue.setText(discount);

		// Sets position parameters of the badge texts
		RelativeLayout.LayoutParams ratingValueLP = (RelativeLayout.LayoutParams) holder.ratingValue.getLayoutParams();
		RelativeLayout.LayoutParams percentSignLP = (RelativeLayout.LayoutParams) holder.percentSign.getLayoutParams();

		// Uses different margin settings (single and multi digits)
		if (discount.length() == 1) {
			ratingValueLP.setMargins(singleDigitLeftMargin, singleDigitTopMargin, 0, 0);
			percentSignLP.setMargins(singleDigitSideMargin, 0, 0, 0);
		} else {
			ratingValueLP.setMargins(multiDigitLeftMargin, multiDigitTopMargin, 0, 0);
			percentSignLP.setMargins(multiDigitSideMargin, 0, 0, 0);
		}

		// Applies parameters to layout elements
		holder.ratingValue.setLayoutParams(ratingValueLP);
		holder.percentSign.setLayoutParams(percentSignLP);

		// Shows the badge views
		holder.badgeImage.setVisibility(View.VISIBLE);
        // Shown here because the no-discount branch hides these views, and a recycled row may
        // arrive with them hidden.
        holder.ratingTitle.setVisibility(View.VISIBLE);
		holder.percentSign.setVisibility(View.VISIBLE);
		holder.ratingValue.setVisibility(View.VISIBLE);

	}

    // All the view used for every restaurant's display item
	static class ViewHolder {
        /**
         * Views looked up once per inflated row; the favourite click listener and the favourite
         * runnables also keep a reference to the holder.
         */
        ImageView logoImage;
        ImageView badgeImage;
        TextView ratingTitle;
        TextView percentSign;
        TextView ratingValue;
        ImageView ratingIcon;
        TextView nameLabel;
        TextView openingLabel;
        TextView reviewsLabel;
        TextView deliveryLabel;
        TextView categoriesLabel;
        ImageView favoriteIcon;
        View favoriteButton;

        RelativeLayout contentLayout;
        RelativeLayout bannerLayout;
        View overlay;
        TextView bannerCount;
        TextView bannerText;
    }

	/*
	 * Sorts out the filtered restaurant's list when the user types any character that matches other restaurants' names
	 */
	@Override
	public Filter getFilter() {

		// Created on first request and kept, so every caller shares one NameFilter.
		if (filter == null) {
			filter = new NameFilter();
		}
		return filter;
	}

    /**
     * Fades in the logo image of each restaurant the first time it is loaded
     */
    private static class FadeInListener extends SimpleImageLoadingListener {

        /**
         * Static, so URIs that have already faded in are remembered across all adapters and rows
         * while the class stays loaded; entries are only ever added.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;

                // Only the first successful load of each URI fades in over 500 ms; later displays
                // of it, such as a row scrolled back into view, appear at once.
                boolean firstDisplay = !loadedUrls.contains(imageUri);
               
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }

	// Matches the filter query against all the restaurants in the list
	private class NameFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Android's Filter runs this method on a worker thread and publishResults on the UI
			// thread.
			FilterResults results = new FilterResults();

			// If the user hasn't typed anything yet or deleted all the characters we use all the restaurants in the list
			if (constraint == null || constraint.length() == 0) {

				// An empty or null query restores the allItems object itself, not a copy.
				results.values = allItems;
				results.count = allItems.size();

			// Finds the restaurants that match the user input
			} else {
				List<SelectableOrder> tempList = new ArrayList<SelectableOrder>();

                for (SelectableOrder currentOrder : allItems) {
                    // Matches as a case-insensitive substring: the name is upper-cased and
                    // trimmed, the query only upper-cased, so "piz" matches "Pizza Roma". Entries
                    // without a Restaurant never match a non-empty query.
                    if (currentOrder.getOrder() != null && currentOrder.getOrder().getName().toUpperCase().trim().contains(constraint.toString().toUpperCase())) {
                        // Adds selectable restaurant items that match the typed string
                        tempList.add(currentOrder);
                    }
                }

				results.values = tempList;
				results.count = tempList.size();

			}

			return results;
		}

		// Updates the item list
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Only displayedItems changes; allItems and checkedStates stay indexed by the full
			// list.
			displayedItems = (List<SelectableOrder>) results.values;
			notifyDataSetChanged();

		}

	}

    /**
     * One flag per entry of allItems, in the same order; the constructor and setItems fill it, and
     * favourite clicks flip single entries.
     */
    private ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();
    /**
     * Each new runnable of a kind reloads its animation into one of these shared fields and
     * attaches a listener bound to its own holder.
     */
    Animation favoriteOnAnimation;
    Animation favoriteOffAnimation;

    /**
     * Posted from the favourite click to animate the icon into its favourite state.
     */
    public class FavoriteOnRunnable implements Runnable {
        private ViewHolder holder;

        public FavoriteOnRunnable(ViewHolder holder) {
            this.holder = holder;

            // The animation is loaded here, before run is posted, and its listener swaps in the
            // favourite icon when the animation starts.
            favoriteOnAnimation = AnimationUtils.loadAnimation(context, AppResources.AnimationRes.a);
            favoriteOnAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    int favoriteOnIcon = CountryIds.w;
                    FavoriteOnRunnable.this.holder.favoriteIcon.setImageResource(favoriteOnIcon);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Rebinding the list after the animation redraws every icon from
                    // checkedStates.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void run() {
            // Runs on the thread whose Handler posted it, the UI thread of the click, after the
            // click listener has already updated the flags.
            holder.favoriteIcon.startAnimation(favoriteOnAnimation);
        }
    }

    public class FavoriteOffRunnable implements Runnable {
        private ViewHolder holder;

        public FavoriteOffRunnable(ViewHolder holder) {
            this.holder = holder;

            // Mirrors FavoriteOnRunnable with the off animation and the non-favourite icon.
            favoriteOffAnimation = AnimationUtils.loadAnimation(context, AppResources.AnimationRes.d);
            favoriteOffAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    int favoriteOffIcon = CountryIds.v;
                    FavoriteOffRunnable.this.holder.favoriteIcon.setImageResource(favoriteOffIcon);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void run() {
            holder.favoriteIcon.startAnimation(favoriteOffAnimation);
        }
    }

    /**
     * Takes effect on the next bind; rows already shown keep their old layout until
     * notifyDataSetChanged runs.
     */
    public void setCompactLayout(boolean compactLayout) {
        this.compactLayout = compactLayout;
    }

    public void setShowDeliveryCount(boolean showDeliveryCount) {
        this.showDeliveryCount = showDeliveryCount;
    }

    // FavoritesActivity sets the layout flags under these names.
    public SelectableOrder getSelectableItem(int position) {
        return getSelectableOrder(position);
    }

    /**
     * With no restaurant delivering, the list opens with the not-delivered banner, which then
     * needs no top margin.
     */
    public void setNoneDelivering(boolean noneDelivering) {
        setCompactLayout(noneDelivering);
    }

    /**
     * Without location the delivery count cannot be known, so it is hidden.
     */
    public void setLocationEnabled(boolean locationEnabled) {
        setShowDeliveryCount(locationEnabled);
    }
}
