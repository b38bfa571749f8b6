/*
 * Renders a menu's mixed list of section headers and products into one recycled row layout,
 * switching each row's views on or off by item kind. The constructor reads colours, fonts and
 * flags from resources and picks image sizes from the screen density, writing some of them into
 * static fields of LayoutImageDownloadTask and TopRoundedImageView, so the last adapter built sets
 * them for everyone. Section images are downloaded at most once per section; the adapter passes
 * itself as the task's load listener, and onLoaded redraws the list so rows can read the bitmap
 * from the task's shared cache. Searching goes through ItemFilter, which builds a new list from
 * originalItems, swaps it into itemList and reports the new count to the position callback.
 */
package com.renretix.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renretix.R2;
import com.renretix.services.ServiceUrls;
import com.renretix.utils.LayoutImageDownloadTask;
import com.renretix.utils.TextFieldUtils;
import com.renretix.utils.TopRoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * An array adapter to show the sections and product of a stablishment, it has support for images, change the height, etc.
 */
public class MenuAdapter extends ArrayAdapter implements Filterable, ImageLoading.LoadListener {
	
	private final Context context;
    Typeface mediumTypeface,regularTypeface,lightTypeface;
	private String currencySymbol;
	/**
	 * originalItems is the full list that refresh restores and the filter searches; itemList is
	 * the list that getCount, getItem and getView actually read.
	 */
	private List<Validatable> originalItems;
	private Filter filter;
	private List<Validatable> itemList;
	private LayoutInflater inflater;
	private int normalPriceColor,strikePriceColor,highlightColor;
	Long menuCode;
	DisplayMetrics metrics;
	/**
	 * imageMinHeight is in dp and is applied only when fixedImageHeight is true.
	 */
	int imageMinHeight = 0;
	boolean fixedImageHeight = false;
	int marginDp = 0;
	int paddingLarge,paddingSmall;
	LinearLayout.LayoutParams fullWidthParams,wrapParams;
	private int topBackground,middleBackground,aloneBackground,bottomBackground;
	boolean showImages;
	
	/**
	 * Receives the number of rows, section headers included, after each filter pass.
	 */
	private IndexListener.PositionCallback listener;

		public MenuAdapter(Context context, Long menuCode,
			ArrayList<Validatable> objects, String catSymbol, IndexListener.PositionCallback listener) {
		// The list also goes to the superclass, but getCount and getItem are overridden to read
		// itemList instead.
		super(context, R2.LayoutIds.menu_list_item, objects);
		this.context = context;
        currencySymbol = catSymbol;
        highlightColor = context.getResources().getColor(R2.ColorRes.section_background);
        this.menuCode = menuCode;
        showImages = context.getResources().getBoolean(R2.BoolRes.show_section_images);
		// Both fields start as the same list reference; filtering later replaces only itemList.
		setItemList(objects);
		this.originalItems = objects;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        normalPriceColor = context.getResources().getColor(R2.ColorRes.price_text);
        strikePriceColor = context.getResources().getColor(R2.ColorRes.discount_price_text);
        mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        lightTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Light.ttf");
        this.listener = listener;
        metrics = context.getResources().getDisplayMetrics();
        // These are static fields, so the values written here are shared by every download task
        // and every later adapter.
        LayoutImageDownloadTask.displayMetrics = metrics;
        // On the three lower densities fixedImageHeight stays false, so photos keep their aspect
        // ratio; densities not listed fall to default and fix the height with imageMinHeight and
        // marginDp both left at 0. The 480 case does not touch cornerRadius.
        switch (metrics.densityDpi) {
        case 480: //XXHDPI
        	fixedImageHeight = true;
        	marginDp = 10;
        	imageMinHeight = 54;
            break;
        case 320: //XHDPI
        	TopRoundedImageView.cornerRadius = 10;
        	marginDp = 10;
        	fixedImageHeight = true;
        	// Only these exact pixel sizes pick 61 or 92 dp; any other 320 dpi screen gets 54 dp.
        	if(metrics.widthPixels == 800 && metrics.heightPixels == 1280){ 
        		imageMinHeight = 61;
        	} else {
        		if(metrics.widthPixels == 1200 && metrics.heightPixels == 1824){
        			imageMinHeight = 92;
        		} else {
        			imageMinHeight = 54;
        		}        		
        	}
            break;
            
        case 240: //HDPI
        	TopRoundedImageView.cornerRadius = 8;
        	marginDp = 10;
            break;
    	case 160: //MDPI
    		TopRoundedImageView.cornerRadius = 9;
    		marginDp = 8;
    		break;
    	case 120: //LDPI
    		TopRoundedImageView.cornerRadius = 6;
    		marginDp = 9;
    		break;
        default:
        	fixedImageHeight = true;
        }
        // The static fixedHeight and minHeightDp are written only when true, so a false value here
        // does not reset them.
        if(fixedImageHeight){
        	LayoutImageDownloadTask.fixedHeight = this.fixedImageHeight;
        	LayoutImageDownloadTask.minHeightDp = imageMinHeight;        	
        }
        LayoutImageDownloadTask.marginDp = marginDp;
        // Converts dp to pixels; at density 2.0, 15 becomes 30 px and 10 becomes 20 px.
        paddingLarge = (int) (15 * metrics.density);
        paddingSmall = (int) (10 * metrics.density);
        fullWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Drawable ids are looked up by name at runtime; a name with no matching drawable yields
        // 0.
        try {
            topBackground = getDrawableId("mp_top_background",context);
            middleBackground = getDrawableId("mp_middle_background",context);
            aloneBackground = getDrawableId("mp_alone_background",context);
            bottomBackground = getDrawableId("mp_bottom_background",context);
        } catch (Exception e) {
            System.out.println(e);
        }
	}

    /**
     * getIdentifier gives 0 when no resource matches, and an exception also leaves the result at
     * 0.
     */
    private int getDrawableId(String name, Context context){

        int response=0;
        try {
            response = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        catch (Exception e) {
            Log.e("RenreTix", "Failure to get drawable id.", e);
        }
        return response;
    }

	@Override
	public Object getItem(int position) {
		// Returns the Validatable from itemList, so positions follow the filtered list.
		return getMenuItem(position);
	}
	
	/**
	 * Collapses the whole row; used for the section titled "final", and it leaves the item layout
	 * clickable as section rows are.
	 */
	private void hideAllViews(ViewHolder holder){
		holder.titleView.setVisibility(View.GONE);
		holder.subtitleView.setVisibility(View.GONE);
		holder.checkView.setVisibility(View.GONE);
		holder.priceView.setVisibility(View.GONE);
		holder.oldPriceView.setVisibility(View.GONE);
		holder.descriptionView.setVisibility(View.GONE);
		holder.backgroundLayout.setVisibility(View.GONE);
		holder.categoryLayout.setVisibility(View.GONE);
		holder.itemLayout.setVisibility(View.GONE);
		holder.rootLayout.setVisibility(View.GONE);
		holder.photoView.setVisibility(View.GONE);
		holder.progressBar.setVisibility(View.GONE);
		holder.itemLayout.setClickable(true);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row reuses its ViewHolder from the tag, so every branch below must set each
		// view's visibility again.
		ViewHolder holder;
		Validatable item = getMenuItem(position);
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R2.LayoutIds.menu_list_item, null);
			holder.titleView = (TextView) convertView.findViewById(R2.ViewIds.menu_item_title);
			holder.subtitleView = (TextView) convertView.findViewById(R2.ViewIds.menu_item_name);
			holder.checkView = (ImageView) convertView.findViewById(R2.ViewIds.menu_item_check);
			holder.photoView = (ImageView) convertView.findViewById(R2.ViewIds.menu_item_photo);
			holder.priceView = (TextView) convertView.findViewById(R2.ViewIds.menu_item_price);
			holder.oldPriceView = (TextView) convertView.findViewById(R2.ViewIds.menu_item_old_price);
			holder.descriptionView = (TextView) convertView.findViewById(R2.ViewIds.menu_item_description);
			holder.categoryLayout = (RelativeLayout) convertView.findViewById(R2.ViewIds.menu_item_category_layout);
			holder.backgroundLayout = (RelativeLayout) convertView.findViewById(R2.ViewIds.menu_item_background_layout);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R2.ViewIds.menu_item_layout);
			holder.rootLayout = (LinearLayout) convertView.findViewById(R2.ViewIds.menu_item_root);
			holder.progressBar = (ProgressBar) convertView.findViewById(R2.ViewIds.menu_item_progress);
			// Typefaces are set only on inflation because recycled views keep them.
			holder.titleView.setTypeface(mediumTypeface);
			holder.subtitleView.setTypeface(regularTypeface);
			holder.descriptionView.setTypeface(lightTypeface);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Items reporting isValid() are treated as section headers and cast to ListAdapterHost;
		// all others are cast to MenuProductItem.
		if(item.isValid()){
			ListAdapterHost section = (ListAdapterHost)item;
			// A section titled "final" is drawn as an empty, fully hidden row.
			if(section.getTitle().equals("final")){
				hideAllViews(holder);
				return convertView;
			} 
			
			holder.titleView.setText(section.getTitle());		
			if(showImages)
			{
				// An image is shown only when the show_section_images flag is on and the section
				// has a non-empty image name.
				if(section.getImageName() != null && !section.getImageName().equals("")){
					// The loaded flag is set before the download starts, so redrawing the row
					// while it runs does not start a second task; meanwhile the progress bar shows
					// instead of the photo.
					if(!section.isLoaded()){
						section.setLoaded(true);
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.photoView.setVisibility(View.GONE);
						// For menu code 12 and image "a.png" the URL is menuSectionsUrl followed
						// by "12/a.png".
						String imageURL = ServiceUrls.menuSectionsUrl+this.menuCode+"/"+section.getImageName();
						new LayoutImageDownloadTask(section,holder.photoView,holder.progressBar, 0, section.getTitle(), this, holder.titleView.getId()).execute(imageURL);
					} else {
						// Once loaded, the photo shows only if the section reports itself visible,
						// and its bitmap comes from the static cache keyed by section title, so
						// sections with the same title share one image.
						if(section.isVisible()){
							holder.photoView.setVisibility(View.VISIBLE);
						}
						RelativeLayout.LayoutParams holderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				        // The horizontal margins convert dp to pixels; marginDp 10 at density 2.0
				        // gives 20 px on each side.
				        holderParams.setMargins((int)(marginDp * metrics.density), 0, (int)(marginDp * metrics.density), 0);
				        holder.photoView.setImageBitmap(LayoutImageDownloadTask.bitmapCache.get(section.getTitle()));
						// With a fixed height the minimum is imageMinHeight times density, for
						// example 54 dp at density 3.0 gives 162 px; otherwise adjustViewBounds
						// lets the image keep its ratio.
						if(fixedImageHeight){
							holder.photoView.setAdjustViewBounds(false);
							holder.photoView.setMinimumHeight((int) (imageMinHeight * metrics.density));
						}else{
							holder.photoView.setAdjustViewBounds(true);
						}
						// Places the photo below the title inside the RelativeLayout.
						holderParams.addRule(RelativeLayout.BELOW, holder.titleView.getId());
						holder.photoView.setLayoutParams(holderParams);
					}
				} else {
					holder.progressBar.setVisibility(View.GONE);
					holder.photoView.setVisibility(View.GONE);
				}
			} else {
				holder.progressBar.setVisibility(View.GONE);
				holder.photoView.setVisibility(View.GONE);
			}
			// Every view is set again here since the row may have been a product row before.
			holder.rootLayout.setVisibility(View.VISIBLE);
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.titleView.setVisibility(View.VISIBLE);
			holder.subtitleView.setVisibility(View.GONE);
			holder.priceView.setVisibility(View.GONE);
			holder.oldPriceView.setVisibility(View.GONE);
			holder.descriptionView.setVisibility(View.GONE);
			holder.checkView.setVisibility(View.GONE);
			holder.categoryLayout.setVisibility(View.GONE);
            // Section headers get a flat colour, while product rows get one of the four drawables
            // below.
            holder.backgroundLayout.setVisibility(View.VISIBLE);
            holder.backgroundLayout.setBackgroundColor(highlightColor);
            holder.itemLayout.setClickable(true);					
		} else {
			MenuProductItem product = (MenuProductItem)item;			
			holder.photoView.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.rootLayout.setVisibility(View.VISIBLE);
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.categoryLayout.setVisibility(View.VISIBLE);
			// Brings the category layout to the top of the drawing order so it is not covered by
			// its siblings.
			holder.categoryLayout.bringToFront();
			holder.titleView.setVisibility(View.GONE);
			holder.priceView.setVisibility(View.GONE);
			holder.subtitleView.setVisibility(View.VISIBLE);
			holder.subtitleView.setText(product.getName());
			holder.backgroundLayout.setVisibility(View.VISIBLE);

			// The position string chooses the rounded background drawable; "no_assigned" or any
			// other value sets no background resource here.
			if(product.getBackgroundPosition().equals("top")){
				holder.backgroundLayout.setBackgroundResource(topBackground);
			}else if(product.getBackgroundPosition().equals("middle")){
				holder.backgroundLayout.setBackgroundResource(middleBackground);
			}else if(product.getBackgroundPosition().equals("alone")){
				holder.backgroundLayout.setBackgroundResource(aloneBackground);
			}else if(product.getBackgroundPosition().equals("bottom")){
				holder.backgroundLayout.setBackgroundResource(bottomBackground);
			}else if(product.getBackgroundPosition().equals("no_assigned")){
				System.out.println("Not asigned");
			}

			// A product with no description gets equal large padding top and bottom; one with a
			// description gets only small top padding.
			if(product.getDescription().equals("")){
				holder.descriptionView.setVisibility(View.GONE);
				holder.rootLayout.setPadding(0,paddingLarge,0,paddingLarge);
			}else{
				holder.rootLayout.setPadding(0,paddingSmall,0,0);
				holder.descriptionView.setText(product.getDescription());
				holder.descriptionView.setVisibility(View.VISIBLE);
			}

			if(product.hasCheckIcon()){
				holder.checkView.setVisibility(View.VISIBLE);
			}else{
				holder.checkView.setVisibility(View.GONE);
			}


			// Product rows are set non-clickable, while section rows are set clickable.
			holder.itemLayout.setClickable(false);

			// A discount price of exactly "0" means no discount. Otherwise, with symbol "$", price
			// "10" and discount "8", the old price shows "$10" struck through and the price shows
			// "$8" in strikePriceColor.
			if(!product.getDiscountPrice().equals("0")){
				holder.oldPriceView.setVisibility(View.VISIBLE);
				holder.oldPriceView.setText(currencySymbol + product.getPrice());			
				// The strike-through flag is OR'd in and never cleared; in the other branch the
				// old price view is hidden instead.
				holder.oldPriceView.setPaintFlags(holder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				holder.oldPriceView.setVisibility(View.VISIBLE);
				holder.priceView.setText(currencySymbol + product.getDiscountPrice());
				holder.priceView.setTextColor(strikePriceColor);				
				holder.priceView.setVisibility(View.VISIBLE);
			} else {
				holder.priceView.setVisibility(View.VISIBLE);
				holder.priceView.setText(currencySymbol + product.getPrice());
				holder.priceView.setTextColor(normalPriceColor);
				holder.oldPriceView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	@Override
    public int getCount() {
        return getItemList().size();
    }

    public Validatable getMenuItem(int position) {
        return getItemList().get(position);
    }
   
    /**
     * Replaces both the shown list and the full list, so later filters search the new items.
     */
    public void updateItems(ArrayList<Validatable> objects) {
        setItemList(objects);
        this.originalItems = objects;
      }
    
	/**
	 * Restores the full list but does not call notifyDataSetChanged itself.
	 */
	public void refresh() {
		setItemList(originalItems);
    }
  
	@Override
    public Filter getFilter() {
        // The filter is created on first use and then reused for this adapter.
        if (filter == null){
            filter = new ItemFilter();
        }
        return filter;
    }
	
	@Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

	public List<Validatable> getItemList() {
		return itemList;
	}

	public void setItemList(List<Validatable> itemList) {
		this.itemList = itemList;
	}
	
	private class ItemFilter extends Filter {
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Searches originalItems, the full list, so each new query starts from all items.
			// An empty or null query restores originalItems.
			if (constraint != null && constraint.length() != 0) {
				 List<Validatable> items = new ArrayList<Validatable>();
		         for (Validatable item : originalItems) {
		        	 if(item instanceof MenuProductItem){
		        		 // Matches when the trimmed, uppercased name, with or without accents
		        		 // removed, contains the uppercased query; the query itself is not trimmed
		        		 // or stripped of accents, so "cafe" matches "Café" through "CAFE".
		        		 String tmp0 = TextFieldUtils.removeAccents(((MenuProductItem)item).getName().toUpperCase().trim());
		        		 if ((((MenuProductItem)item).getName().toUpperCase().trim().contains(constraint.toString().toUpperCase())) || (tmp0.contains(constraint.toString().toUpperCase()))) {
		        			 boolean found = false;
		        			 // Looks for an existing header in the results whose title equals the
		        			 // product's section name.
		        			 for(Validatable ti:items){
		        				 if(ti instanceof ListAdapterHost){
		        					 if(((ListAdapterHost)ti).getTitle().equals(((MenuProductItem)item).getSection())){
		        						 found = true;
		        					 }
		        				 }
		        			 }
		        			 
		        			 // each matching product is preceded by its section header, added once
		        			 if(!found){
		        				 items.add(new ListAdapterHost(((MenuProductItem)item).getSection()));
		        			 }
		        			 items.add(item);
		        		 }
		        		 
		        	 }
		         }
		         results.values = items;
		         results.count = items.size();
			} else {
				results.values = originalItems;
		        results.count = originalItems.size();			
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			try{
				// Any exception from these steps is printed and swallowed, with no rethrow.
				setItemList((ArrayList<Validatable>) results.values);
				listener.onPositionChanged(results.count);
				notifyDataSetChanged();
			} catch (Exception e){
				System.out.println("Exception trying to filter menu adapter");
			}
		}
	}
	
	@Override
	public void onLoaded(){
		this.notifyDataSetChanged();
	}	
	
	/**
	 * Caches the row's view lookups so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView titleView, subtitleView, priceView, oldPriceView, descriptionView;
		ImageView photoView, checkView;
		ProgressBar progressBar;
		LinearLayout rootLayout;
		RelativeLayout backgroundLayout,categoryLayout,itemLayout;
	}
}
