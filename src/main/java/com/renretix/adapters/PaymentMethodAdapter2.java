/*
 * Lists payment methods as rows whose title style, check icon and expandable input group follow
 * each PaymentMethodItem's selected flag. Exact, case-sensitive matches of the item text pick the
 * input rows to show (cash, bank cheque, restaurant cheque, or any other method), and for cash and
 * other methods also the value label and keyboard type. Rows are recycled through a
 * PaymentViewHolder stored in the view tag, and fonts and colors are loaded once in the
 * constructor. The amount given to the constructor prefills the value field of selected rows.
 */
package com.renretix.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.renretix.AppResources;

import java.util.ArrayList;

public class PaymentMethodAdapter2 extends ArrayAdapter<PaymentMethodItem> {
  private final Context context;
  /**
   * The same list is handed to ArrayAdapter; getView reads rows through getItem.
   */
  private final ArrayList<PaymentMethodItem> items;
  private int selectedColor;
  private int unselectedColor;
  /**
   * Put into a selected row's value field unless it is "" or "0.0".
   */
  private String amount = "";
  Context parentContext;
  /**
   * When true, cash rows clear the value field's hint.
   */
  boolean showHint = false;
  DisplayMetrics displayMetrics;
  Typeface lightTypeface, regularTypeface;

  public PaymentMethodAdapter2(Context context, ArrayList<PaymentMethodItem> items, String amount, boolean showHint) {
    // The layout id also goes to ArrayAdapter, but getView inflates that layout itself and never
    // uses the default view.
    super(context, AppResources.LayoutIds.payment_method_row, items);
    this.context = context;
    this.items = items;
    this.amount = amount;
    parentContext = context;
    this.showHint = showHint;

    selectedColor = context.getResources().getColor(AppResources.ColorRes.selected_item_text);
    unselectedColor = context.getResources().getColor(AppResources.ColorRes.unselected_item_text);
    displayMetrics =  context.getResources().getDisplayMetrics();

    lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
    regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
  }

  /*
  * (non-Javadoc)
  *
  * @see android.widget.ArrayAdapter#getView(int, android.view.View,
  * android.view.ViewGroup)
  */
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final PaymentMethodItem item = getItem(position);
    PaymentViewHolder holder;

    if (convertView == null) {
      final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(AppResources.LayoutIds.payment_method_row, null);
      holder = new PaymentViewHolder();
      holder.titleView = (android.widget.TextView) convertView.findViewById(AppResources.ViewIds.payment_method_title);
      holder.iconView = (android.widget.ImageView) convertView.findViewById(AppResources.ViewIds.payment_method_icon);
      holder.valueEdit = (android.widget.EditText) convertView.findViewById(AppResources.ViewIds.payment_value_edit);
      holder.labelView = (android.widget.TextView) convertView.findViewById(AppResources.ViewIds.payment_value_label);

      holder.editTwo = (android.widget.EditText) convertView.findViewById(AppResources.ViewIds.payment_edit_two);
      holder.labelTwo = (android.widget.TextView) convertView.findViewById(AppResources.ViewIds.payment_label_two);
      holder.editThree = (android.widget.EditText) convertView.findViewById(AppResources.ViewIds.payment_edit_three);
      holder.labelThree = (android.widget.TextView) convertView.findViewById(AppResources.ViewIds.payment_label_three);
      holder.editFour = (android.widget.EditText) convertView.findViewById(AppResources.ViewIds.payment_edit_four);
      holder.labelFour = (android.widget.TextView) convertView.findViewById(AppResources.ViewIds.payment_label_four);
      holder.spinner = (android.widget.Spinner) convertView.findViewById(AppResources.ViewIds.payment_spinner);
      holder.labelFive = (android.widget.TextView) convertView.findViewById(AppResources.ViewIds.payment_label_five);
      holder.labelSix = (android.widget.TextView) convertView.findViewById(AppResources.ViewIds.payment_label_six);
      holder.editFive = (android.widget.EditText) convertView.findViewById(AppResources.ViewIds.payment_edit_five);
      holder.labelSeven = (android.widget.TextView) convertView.findViewById(AppResources.ViewIds.payment_label_seven);
      holder.spinnerTwo = (android.widget.Spinner) convertView.findViewById(AppResources.ViewIds.payment_spinner_two);
      holder.editSix = (android.widget.EditText) convertView.findViewById(AppResources.ViewIds.payment_edit_six);
      holder.groupLayout = (android.widget.LinearLayout) convertView.findViewById(AppResources.ViewIds.payment_group_layout);
      holder.rowOne = (android.widget.RelativeLayout) convertView.findViewById(AppResources.ViewIds.payment_row_one);
      holder.rowTwo = (android.widget.RelativeLayout) convertView.findViewById(AppResources.ViewIds.payment_row_two);
      holder.rowThree = (android.widget.RelativeLayout) convertView.findViewById(AppResources.ViewIds.payment_row_three);

      // Fonts set once per new row. The title's font is set again on every bind by the selection
      // branch.
      holder.titleView.setTypeface(lightTypeface);
      holder.labelView.setTypeface(lightTypeface);
      holder.labelThree.setTypeface(lightTypeface);
      holder.labelFour.setTypeface(lightTypeface);
      holder.labelFive.setTypeface(lightTypeface);

      holder.valueEdit.setTypeface(regularTypeface);

      convertView.setTag(holder);
    } else {
      holder = (PaymentViewHolder) convertView.getTag();
    }

    holder.titleView.setText(item.getText());

    // Determine input type according to payment method
    if (item.getText().equals("Efectivo") || item.getText().equals("Dinheiro")) {
      if (showHint) {
        holder.valueEdit.setHint("");
      }

      // setText with an int resolves a string resource, so this shows the localized label.
      holder.labelView.setText(AppResources.StringIds.payment_cash_amount_label);
      holder.valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

      holder.rowOne.setVisibility(View.GONE);
      holder.rowTwo.setVisibility(View.GONE);
      holder.rowThree.setVisibility(View.VISIBLE);
    } else {
      // Bank cheque shows only rowOne and restaurant cheque only rowTwo. Neither branch sets
      // labelView or the input type, so those keep the values from the row's last binding or the
      // layout.
      if (item.getText().equals("Cheque Bancario") || item.getText().equals("Cheque Bancario")) {
        holder.rowOne.setVisibility(View.VISIBLE);
        holder.rowTwo.setVisibility(View.GONE);
        holder.rowThree.setVisibility(View.GONE);
      } else {
        if (item.getText().equals("Cheque Restaurante") || item.getText().equals("Cheque Restaurante")) {
          holder.rowOne.setVisibility(View.GONE);
          holder.rowTwo.setVisibility(View.VISIBLE);
          holder.rowThree.setVisibility(View.GONE);
        } else {
          // Any other method shows rowThree with a reference label and multi-line text input.
          holder.rowOne.setVisibility(View.GONE);
          holder.rowTwo.setVisibility(View.GONE);
          holder.rowThree.setVisibility(View.VISIBLE);

          holder.labelView.setText(AppResources.StringIds.payment_reference_label);
          holder.valueEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
      }
    }

    // Selected rows use the selected color, regular font, visible check icon and open group.
    // Unselected rows use light font and hide the group, and their icon is INVISIBLE so it still
    // takes up space.
    if (item.getSelected()) {
      holder.titleView.setTextColor(selectedColor);
      holder.titleView.setTypeface(regularTypeface);

      holder.iconView.setVisibility(View.VISIBLE);
      holder.iconView.setImageResource(AppResources.CountryIds.item_selected_check);

      holder.groupLayout.setVisibility(View.VISIBLE);

      // An amount of "12.50" is shown, while "" and "0.0" leave the field's current text alone.
      if (!amount.equals("") && !amount.equals("0.0")) {
        holder.valueEdit.setText(amount);
      }

      // Puts the cursor after the last character so typing adds to the prefilled amount.
      holder.valueEdit.setSelection(holder.valueEdit.getText().length());
    } else {
      holder.titleView.setTextColor(unselectedColor);
      holder.titleView.setTypeface(lightTypeface);

      holder.iconView.setVisibility(View.INVISIBLE);
      holder.groupLayout.setVisibility(View.GONE);
    }

    return convertView;
  }

  /**
   * Caches the lookups of every child view. Beyond valueEdit, labelView, the title, the icon, the
   * group and the three rows, getView only sets fonts on some labels.
   */
  static class PaymentViewHolder {
    TextView titleView;
    ImageView iconView;
    EditText valueEdit;
    TextView labelView;

    EditText editTwo;
    TextView labelTwo;

    EditText editThree;
    TextView labelThree;

    EditText editFour;
    TextView labelFour;

    Spinner spinner;

    TextView labelFive;

    TextView labelSix;
    EditText editFive;

    TextView labelSeven;
    Spinner spinnerTwo;
    EditText editSix;

    LinearLayout groupLayout;
    RelativeLayout rowOne;
    RelativeLayout rowTwo;
    RelativeLayout rowThree;
  }
}
