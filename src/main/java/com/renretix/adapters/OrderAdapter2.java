/*
 * Renders each Order as a list row showing the restaurant name, a status badge for open,
 * discounted, opening later or closed, an icon and amount label chosen by review rating, the
 * registration date, and one text line per detail item. The constructor resolves colors, drawable
 * ids (looked up by name), three Roboto typefaces and label strings once, so getView only binds
 * values. Rows are recycled through an OrderViewHolder kept in the view tag. The accept and reject
 * buttons pass the row's order to the OrderActionListener with true or false. Any exception while
 * binding is printed, and the view is returned as far as it was bound.
 */
package com.renretix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renretix.AppResources;
import com.renretix.model.NamedValue;
import com.renretix.model.Order;
import com.renretix.utils.DateFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class OrderAdapter2 extends ArrayAdapter<Order> {
  protected Context context;
  protected LayoutInflater inflater;
  /**
   * Prints at most two decimals and drops trailing zeros: 12.5 gives "12.5", 10.0 gives "10" and
   * 7.333 gives "7.33".
   */
  private DecimalFormat decimalFormat = new DecimalFormat("0.##");
  Typeface lightTypeface, regularTypeface, mediumTypeface;
  private OrderListeners.OrderActionListener actionListener;
  /**
   * Size of each detail line, which TextView.setTextSize reads as sp. It is 13 unless the
   * constructor raises it to 15 on low-density screens.
   */
  private int detailTextSize = 13;
  int openedColor, closedColor, discountColor, detailColor;
  /**
   * Drawable ids from getDrawableId, which are 0 when no drawable of that name exists.
   */
  int discountBackground, opensAtBackground, closedBackground;
  /**
   * The first and second variants of the comment and reorder icons; the status and rating branches
   * in getView choose between them.
   */
  int commentIconFirst, commentIconSecond, reorderIconFirst, reorderIconSecond;
  String discountLabel, percentLabel, cashLabel, commentLabel, surchargeLabel,
      opensAtLabel, closedLabel, atLabel;

  public OrderAdapter2(Activity context, ArrayList<Order> orders, OrderListeners.OrderActionListener actionListener) {
    super(context, 0, 0, orders);
    this.context = context;

    // Initialize resources
    openedColor = context.getResources().getColor(AppResources.ColorRes.order_opens_at_text);
    closedColor = context.getResources().getColor(AppResources.ColorRes.order_closed_text);
    discountColor = context.getResources().getColor(AppResources.ColorRes.order_discount_text);
    detailColor = context.getResources().getColor(AppResources.ColorRes.order_detail_text);
    discountBackground = getDrawableId("order_discount", this.context);
    opensAtBackground = getDrawableId("order_opens_at", this.context);
    closedBackground = getDrawableId("order_closed", this.context);
    commentIconFirst = getDrawableId("icon_myorders_comment1", this.context);
    commentIconSecond = getDrawableId("icon_myorders_comment2", this.context);
    reorderIconFirst = getDrawableId("icon_myorders_reorder1", this.context);
    reorderIconSecond = getDrawableId("icon_myorders_reorder2", this.context);
    this.actionListener = actionListener;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
    mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
    discountLabel = context.getString(AppResources.StringIds.order_discount_prefix);
    percentLabel = context.getString(AppResources.StringIds.order_discount_suffix);
    cashLabel = context.getString(AppResources.StringIds.order_cash);
    commentLabel = context.getString(AppResources.StringIds.order_comment_label);
    surchargeLabel = context.getString(AppResources.StringIds.order_surcharge);
    opensAtLabel = context.getString(AppResources.StringIds.order_opens_at);
    closedLabel = context.getString(AppResources.StringIds.order_closed);
    atLabel = context.getString(AppResources.StringIds.order_at);

    // DENSITY_LOW is the only case handled; every other density keeps the default size of 13.
    switch (context.getResources().getDisplayMetrics().densityDpi) {
      case DisplayMetrics.DENSITY_LOW:
        detailTextSize = 15;
        break;
    }
  }

  /**
   * getIdentifier returns 0 when no resource of that name and type exists in the app package. Any
   * exception is logged and 0 is returned as well, so callers always get a plain int.
   */
  private int getDrawableId(String name, Context context) {
    int drawableId = 0;

    try {
      drawableId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    } catch (Exception e) {
      Log.e("RenreTix", "Failure to get drawable id.", e);
    }

    return drawableId;
  }

  /*
  * (non-Javadoc)
  *
  * @see android.widget.ArrayAdapter#getView(int, android.view.View,
  * android.view.ViewGroup)
  */
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final Order order = getItem(position);
    OrderViewHolder holder;

    try {
      // Only a new row gets inflated, has its views looked up and has its fonts set; a recycled
      // row reuses the holder stored in its tag.
      if (convertView == null) {
        convertView = inflater.inflate(AppResources.LayoutIds.order_row, null);
        holder = new OrderViewHolder();
        holder.titleView = (android.widget.TextView) convertView.findViewById(AppResources.ViewIds.order_title);
        holder.statusView = (android.widget.TextView) convertView.findViewById(AppResources.ViewIds.order_status);
        holder.dateView = (android.widget.TextView) convertView.findViewById(AppResources.ViewIds.order_date);
        holder.productsLayout = (android.widget.LinearLayout) convertView.findViewById(AppResources.ViewIds.order_details_layout);
        holder.logoView = (android.widget.ImageView) convertView.findViewById(AppResources.ViewIds.order_logo);
        holder.amountView = (android.widget.TextView) convertView.findViewById(AppResources.ViewIds.order_amount_text);
        holder.statusIcon = (android.widget.ImageView) convertView.findViewById(AppResources.ViewIds.order_status_icon);
        holder.commentView = (android.widget.TextView) convertView.findViewById(AppResources.ViewIds.order_comment);
        holder.acceptButton = (android.widget.Button) convertView.findViewById(AppResources.ViewIds.order_accept_button);
        holder.rejectButton = (android.widget.Button) convertView.findViewById(AppResources.ViewIds.order_reject_button);

        holder.titleView.setTypeface(mediumTypeface);
        holder.statusView.setTypeface(mediumTypeface);
        holder.dateView.setTypeface(lightTypeface);
        holder.amountView.setTypeface(regularTypeface);
        holder.commentView.setTypeface(regularTypeface);

        convertView.setTag(holder);
      } else {
        holder = (OrderViewHolder) convertView.getTag();
      }

      // Listeners are set again on every bind because a recycled row now shows a different order;
      // each one captures this position's final order.
      holder.acceptButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          actionListener.onAction(order, true);
        }
      });

      holder.rejectButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          actionListener.onAction(order, false);
        }
      });

      holder.titleView.setText(order.getRestaurantName());

      // Restaurant Status
      if (order.getOpened().equals(1)) {
        if (order.getRestaurantDiscount() > 0) {
          holder.statusView.setTextColor(discountColor);
          // A discount of 12.5 shows discountLabel + " 12.5% " + percentLabel.
          holder.statusView.setText(discountLabel + " " + decimalFormat.format(order.getRestaurantDiscount()) + "% " + percentLabel);
          holder.statusView.setVisibility(View.VISIBLE);
          holder.statusView.setBackgroundResource(discountBackground);
        } else {
          holder.statusView.setVisibility(View.GONE);
        }

        holder.statusIcon.setImageResource(reorderIconFirst);
      } else if (order.getOpened().equals(2)) {
        holder.statusView.setTextColor(openedColor);

        // Parse nexthour time
        final String[] dateTimeArray = order.getNextHour().split("T");
        final String[] timeArray = dateTimeArray[1].split(":");

        holder.statusView.setBackgroundResource(opensAtBackground);
        holder.statusView.setText(opensAtLabel + " " + timeArray[0] + ":" + timeArray[1]);
        holder.statusView.setVisibility(View.VISIBLE);

        holder.statusIcon.setImageResource(reorderIconFirst);
      } else if (order.getOpened().intValue() > 2) {
        holder.statusView.setTextColor(closedColor);
        holder.statusView.setText(closedLabel);
        holder.statusView.setBackgroundResource(closedBackground);
        holder.statusView.setVisibility(View.VISIBLE);

        holder.statusIcon.setImageResource(reorderIconSecond);
      }

      // Set comment/amount layout
      if (order.getReviewRating().intValue() == -1) {
        holder.logoView.setImageResource(commentIconSecond);
        holder.amountView.setText(cashLabel);
      } else if (order.getReviewRating().intValue() == 0) {
        holder.logoView.setImageResource(commentIconFirst);
        holder.amountView.setText(cashLabel);
      } else if (order.getReviewRating().intValue() > 0) {
        holder.logoView.setImageResource(commentIconFirst);
        holder.amountView.setText("  " + surchargeLabel);
      }

      // Parse datetime
      final String[] dateTimeArray = order.getRegisteredDate().split("T");
      final String[] dateArray = dateTimeArray[0].split("-");
      final String[] timeArray = dateTimeArray[1].split(":");

      holder.dateView.setText(dateArray[2] + " " + DateFormatter.getMonthName(dateArray[1])
          + ", " + dateArray[0] + atLabel + timeArray[0] + ":" + timeArray[1]);

      // Add order details
      holder.productsLayout.removeAllViews();

      for (int i = 0; i < order.getDetails().size(); i++) {
        TextView itemView = new TextView(context);
        itemView.setTypeface(regularTypeface);
        itemView.setTextColor(detailColor);
        itemView.setTextSize(detailTextSize);
        // Each detail is cast to NamedValue and shown as "count name", so a count of 2 prints as
        // "2 " followed by the name.
        itemView.setText(((NamedValue) order.getDetails().get(i)).getCount() + " " + ((NamedValue) order.getDetails().get(i)).getName());

        holder.productsLayout.addView(itemView);
      }
    } catch (Exception e) {
      System.out.println(e);
    }

    return convertView;
  }

  /**
   * Caches the lookups of a row's child views. commentView only gets a typeface here, never text.
   */
  static class OrderViewHolder {
    TextView titleView;
    TextView statusView;
    TextView dateView;
    LinearLayout productsLayout;
    ImageView logoView;
    TextView amountView;
    ImageView statusIcon;
    TextView commentView;
    Button acceptButton;
    Button rejectButton;
  }
}
