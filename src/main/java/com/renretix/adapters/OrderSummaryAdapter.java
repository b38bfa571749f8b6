/*
 * Renders Review items as rows with a photo, a rating badge, a formatted date, the comment and a
 * summary line. The summary holds the user name, order count and review count. The photo loads
 * asynchronously through the shared ImageLoader, whose listener toggles the row's progress bar and
 * photo. Any exception while binding a row is printed, and the row is returned as far as it was
 * filled.
 */
package com.renretix.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renretix.AppResources;
import com.renretix.customtypeface.CustomTypefaceSpan;
import com.renretix.model.Review;
import com.renretix.utils.DateFormatter;
import com.renretix.utils.RoundedImageView;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class OrderSummaryAdapter extends ArrayAdapter<Review> {

  protected LayoutInflater inflater;
  private Context context;

  Typeface lightTypeface;
  Typeface regularTypeface;

  /**
   * orderLabel is the reviewsSuffix text placed after the review count; ordersLabel is the
   * separator text placed between the three parts of the summary.
   */
  String orderLabel;
  String ordersLabel;
  /**
   * Created once and reused for every row: the regular span covers the user name and the light
   * span covers the rest of the summary.
   */
  TypefaceSpan regularSpan;
  TypefaceSpan lightSpan;

  /**
   * Indexed by rating value, so only ratings 0 to 5 have a badge.
   */
  int[] badgeResIds = new int[6];

  public OrderSummaryAdapter(Activity context, ArrayList<Review> items) {
    super(context, 0, 0, items);
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.context = context;

    orderLabel = context.getString(AppResources.StringIds.reviewsSuffix);
    ordersLabel = context.getString(AppResources.StringIds.summarySeparator);

    lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");

    regularSpan = new CustomTypefaceSpan("", regularTypeface);
    lightSpan = new CustomTypefaceSpan("", lightTypeface);

    // badge image for each rating value, indexed by rating
    for (int i = 0; i < badgeResIds.length; i++) {
      if (i == 0) {
        badgeResIds[i] = AppResources.CountryIds.ratingZeroBadge;
      } else if (i == 1) {
        badgeResIds[i] = AppResources.CountryIds.ratingOneBadge;
      } else if (i == 2) {
        badgeResIds[i] = AppResources.CountryIds.ratingTwoBadge;
      } else if (i == 3) {
        badgeResIds[i] = AppResources.CountryIds.ratingThreeBadge;
      } else if (i == 4) {
        badgeResIds[i] = AppResources.CountryIds.ratingFourBadge;
      } else if (i == 5) {
        badgeResIds[i] = AppResources.CountryIds.ratingFiveBadge;
      }
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    View cView = convertView;
    OrderSummaryViewHolder viewHolder;
    Review item = getItem(position);

    try {
      if (cView == null) {
        cView = inflater.inflate(AppResources.LayoutIds.reviewItem, null);
        viewHolder = new OrderSummaryViewHolder();
        viewHolder.photoView = (RoundedImageView) cView.findViewById(AppResources.ViewIds.reviewPhoto);
        viewHolder.badgeView = (ImageView) cView.findViewById(AppResources.ViewIds.reviewBadge);
        viewHolder.dateView = (TextView) cView.findViewById(AppResources.ViewIds.reviewDate);
        viewHolder.titleView = (TextView) cView.findViewById(AppResources.ViewIds.reviewComment);
        viewHolder.summaryView = (TextView) cView.findViewById(AppResources.ViewIds.reviewSummary);
        viewHolder.progressBar = (ProgressBar) cView.findViewById(AppResources.ViewIds.reviewProgress);

        viewHolder.dateView.setTypeface(lightTypeface);
        viewHolder.titleView.setTypeface(regularTypeface);

        cView.setTag(viewHolder);
      } else {
        viewHolder = (OrderSummaryViewHolder) cView.getTag();
      }

      // A final copy, so the anonymous listener can reach this row's holder.
      final OrderSummaryViewHolder holder = viewHolder;

      // The review title value is passed as the image URI. The listener shows the progress bar
      // when loading starts. On completion it shows the photo, sets the bitmap and hides the
      // progress bar.
      ImageLoader.getInstance().displayImage(item.getReviewTitle(), viewHolder.photoView, null, new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View v, Bitmap b) {
          holder.photoView.setVisibility(View.VISIBLE);
          holder.photoView.setImageBitmap(b);
          holder.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingStarted(String imageUri, View v) {
          holder.progressBar.setVisibility(View.VISIBLE);
        }
      });

      // The rating is truncated to an int, so 4.7 gives index 4. A value below 0 or above 5 throws
      // out of the array and falls to the catch, which leaves the rest of the row unbound.
      Integer rating = item.getRating().intValue();

      viewHolder.badgeView.setImageResource(badgeResIds[rating]);
      // Keeps the part before T and splits it on dashes, expecting year, month and day in that
      // order. For parts Y, MM and DD the text reads DD, then the month name, a comma and Y. MM
      // such as 03 is parsed to 3 before the month name lookup.
      String[] date = item.getOrderDate().split("T")[0].split("-");
      String month = DateFormatter.getMonthName(Integer.valueOf(date[1]));

      viewHolder.dateView.setText(date[2] + " " + month + ", " + date[0]);
      viewHolder.titleView.setText(item.getComment());

      // Reads as name, separator, order count with a fixed suffix, separator, review count, a
      // space and the reviews suffix.
      SpannableString cs = new SpannableString(
          item.getUserName() + ordersLabel + item.getOrdersQty() + " pedidos" + ordersLabel + item.getReviewsQty() + " "
              + orderLabel);

      // The regular span covers the user name. The light span runs from the end of the name to the
      // end of the text, whose length comes from rebuilding the same string. For a three-character
      // name, characters 0 to 3 are regular and the rest are light.
      cs.setSpan(regularSpan, 0, item.getUserName().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      cs.setSpan(lightSpan, item.getUserName().length(),
          (item.getUserName() + ordersLabel + item.getOrdersQty() + " pedidos" + ordersLabel + item.getReviewsQty()
              + " " + orderLabel).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

      viewHolder.summaryView.setText(cs);
    } catch (Exception ex) {
      System.out.println(ex);
    }
    return cView;
  }



  static class OrderSummaryViewHolder {
    RoundedImageView photoView;
    ImageView badgeView;
    TextView dateView;
    TextView titleView;
    TextView summaryView;
    ProgressBar progressBar;
  }
}
