/*
 * Shows one menu product, lets the user choose its option details, quantity and a note, and hands
 * the updated order session back to the calling screen. onCreate takes the session, restaurant and
 * product from the intent or from saved state, draws the price, and then either rebuilds the
 * option buttons from the product or fetches the options through ProductOptionsService. Each
 * option button opens choice dialog 74, or ProductDetailSecondaryActivity for options whose
 * quantity is above 1, and every confirmed choice rewrites that button's label and the subtotal on
 * the add-to-cart button. The dialog code shares selectedOptionId, currentButtonPosition,
 * selectedIndex and DialogMode.current, so these must be set before showDialog(74) is called.
 * onAddItemToCart checks the required options, writes the product into the session cart and
 * finishes with RESULT_OK; going back finishes with RESULT_CANCELED, and both return the session.
 */
package com.renretix;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tracking.lifecycle.ActivityTracker;
import com.google.android.gms.analytics.Tracker;
import com.renretix.adapters.SelectableItem;
import com.renretix.adapters.SelectableItemAdapter;
import com.renretix.analytics.EventLogger;
import com.renretix.customtypeface.CustomTypefaceSpan;
import com.renretix.customtypeface.CustomTypefaceText;
import com.renretix.model.City;
import com.renretix.model.MenuProduct;
import com.renretix.model.MenuProductOption;
import com.renretix.model.MenuProductOptionDetail;
import com.renretix.model.Order2;
import com.renretix.model.Restaurant;
import com.renretix.services.ServiceCallback;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.messages.ContactMessageResult;
import com.renretix.services.messages.ContactMessageTask;
import com.renretix.services.options.ProductOptionsResult;
import com.renretix.services.options.ProductOptionsService;
import com.renretix.utils.AnalyticsTracker;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.DialogMode;
import com.renretix.utils.ScreenNames;
import com.renretix.utils.TwitterConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Uses the activity's managed dialogs (showDialog, onCreateDialog, onPrepareDialog). Each dialog
 * is built once per id and then only refreshed in onPrepareDialog before it is shown again.
 */
public class ProductDetailActivity extends ActionBarActivity {

  Typeface typefaceRegular;
  Typeface typefaceLight;
  TypefaceSpan regularSpan;
  TypefaceSpan lightSpan;
  Dialog errorDialog;
  Dialog infoDialog;
  ProgressBar loadingProgress;
  /**
   * Text size for option buttons: 18 on screens of at least 700 by 1024 pixels, otherwise 16; the
   * comment button always uses 16.
   */
  int textSize;
  /**
   * Product whose name fetchProductDetails sends; it is set when an opened option turns out to
   * have no details.
   */
  MenuProduct optionsProduct;
  /**
   * Time of the last save or expiry check; checkSessionExpired measures the elapsed time from it.
   */
  Calendar leaveTime;
  Tracker tracker;

  private Order2 session;
  private Restaurant restaurant;
  private MenuProduct menuProduct;
  private TextView titleView;
  private TextView descriptionView;
  private TextView priceView;
  private TextView oldPriceView;
  private Button optionsLabel;
  private Button addToCartButton;
  private LinearLayout optionsContainer;
  private RelativeLayout loadingLayout;
  private ProgressBar cartProgress;
  private ImageView productImage;
  private ActionBar actionBar;
  private ProductOptionsService optionsTask;
  private ContactMessageTask productTask;
  private LogService orderTask;
  private DecimalFormat priceFormat;
  private Button commentButton;
  Dialog singleChoiceDialog;
  Dialog multipleChoiceDialog;
  Dialog quantityDialog;
  Dialog commentDialog;
  SelectableItemAdapter optionAdapter;
  NumberPicker quantityPicker;
  DisplayMetrics displayMetrics;
  Typeface typefaceMedium;
  Typeface typefaceBold;
  /**
   * Last value confirmed in the quantity dialog; it is copied into menuProduct on Done.
   */
  int quantity = 1;
  /**
   * Id of the option whose dialog or editor is open; the dialog setup and updateOptionButton look
   * it up with getOptionById. Saved under key "a".
   */
  Long selectedOptionId = 0L;

  /**
   * -1 means nothing chosen yet, -2 means dialog setup found a detail already selected, and 0 or
   * more is the row tapped last. The Done button of the toggle list refuses to commit while it is
   * -1.
   */
  int selectedIndex = -1;
  /**
   * True when the caller passes modifying_menu_product, meaning the product is already in the cart
   * and is being edited.
   */
  private boolean isModifying = false;
  /**
   * Set while buttons are rebuilt from saved state so their labels show the current selections;
   * the comment dialog's prepare step clears it again.
   */
  private boolean restoringOptions = false;
  /**
   * Position of this product in the session cart; onAddItemToCart replaces the entry there only
   * when it is 0 or more.
   */
  int cartIndex = 0;
  /**
   * Option buttons in the order they were added; a button's tag is its index here, and the comment
   * button comes last.
   */
  private ArrayList<Button> optionButtons =
      new ArrayList<Button>();
  /**
   * Index into optionButtons of the button tapped last; updateOptionButton relabels exactly this
   * entry.
   */
  private int currentButtonPosition = 0;
  /**
   * Text for info dialog 60, set just before showDialog(60); onPrepareDialog copies it into the
   * dialog every time it is shown.
   */
  String dialogMessage = "";
  /**
   * Number of characters a label keeps before it is cut and "..." is added; set in onCreate from
   * screen density.
   */
  int maxLabelLength = 40;
  /**
   * Action text on the add button: "add changes" when modifying, otherwise "add to order".
   */
  String addButtonLabel = "";
  int restaurantPosition = 0;
  String restaurantArrival = "";
  /**
   * Callback for the log requests sent by submitOrder. A result is ignored, and a failure shows
   * connection dialog 59, with any exception from showing it printed instead of thrown.
   */
  private ServiceCallback<LogResult> orderCallback = new ServiceCallback<LogResult>() {

    @Override
    public void onResult(LogResult output) {
    }

    @Override
    public void onFailure() {
      try {
        showDialog(59);
      } catch (Exception e) {
        System.out.println(e);
      }
    }
  };
  /**
   * Stops fetchProductDetails from sending more than one request while this activity lives.
   */
  boolean optionsRequested = false;
  /**
   * Callback for the product request sent when an option has no details; a status code of 0 is
   * followed by a log request through submitOrder.
   */
  private ServiceCallback<ContactMessageResult> optionsCallback = new ServiceCallback<ContactMessageResult>() {

    @Override
    public void onResult(ContactMessageResult output) {
      if (output != null && output.statusCode == 0) {
        submitOrder("ContactMessage", session.getCity(), session.getFirstName());
      }
    }

    @Override
    public void onFailure() {
      try {
        showDialog(59);
      } catch (Exception e) {
      }
    }
  };
  /**
   * Campaign referrer read in onStart and attached to every analytics hit this screen sends.
   */
  String referrer = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_product_detail);

    // Applies the stored language to both contexts before any string resources are loaded below.
    AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));

    // At most one decimal place and no trailing zero: 12.0 is shown as "12" and 7.46 as "7.5".
    priceFormat = new DecimalFormat("#.#");
    actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setHomeButtonEnabled(true);

    typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
    typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
    typefaceLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
    regularSpan = new CustomTypefaceSpan("", typefaceRegular);
    lightSpan = new CustomTypefaceSpan("", typefaceLight);

    displayMetrics = getResources().getDisplayMetrics();

    // Low, medium and high density get 40 characters per label; extra-high and every other density
    // get 50.
    switch (displayMetrics.densityDpi) {
      case DisplayMetrics.DENSITY_LOW:
        maxLabelLength = 40;
        break;
      case DisplayMetrics.DENSITY_MEDIUM:
        maxLabelLength = 40;
        break;
      case DisplayMetrics.DENSITY_HIGH:
        maxLabelLength = 40;
        break;
      case DisplayMetrics.DENSITY_XHIGH:
        maxLabelLength = 50;
        break;
      default:
        maxLabelLength = 50;
    }

    // Fills the same metrics object with the display's real size; its density is used later to
    // turn dp values into pixels.
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int width = displayMetrics.widthPixels;
    int height = displayMetrics.heightPixels;

    // Width and height follow the current orientation, so 800x1280 in portrait gives 18 while the
    // same screen in landscape (1280x800) gives 16.
    if (width >= 700 && height >= 1024) {
      textSize = 18;
    } else {
      textSize = 16;
    }

    Intent intent = getIntent();
    // Restored instance: every value comes from the bundle written by onSaveInstanceState, and the
    // activity may close right away if too much time has passed since that save.
    if (savedInstanceState != null) {
      session = (Order2) savedInstanceState.getSerializable("extra_session");
      restaurant = (Restaurant) savedInstanceState.getSerializable("extra_restaurant");
      menuProduct = (MenuProduct) savedInstanceState.getSerializable("extra_menu_product");
      selectedOptionId = savedInstanceState.getLong("a");
      currentButtonPosition = savedInstanceState.getInt("currentButtonPosition");
      restaurantPosition = savedInstanceState.getInt("restaurant_position");
      restaurantArrival = savedInstanceState.getString("restaurant_arrival");

      leaveTime = (Calendar) savedInstanceState.getSerializable("calendarLeave");
      checkSessionExpired();
    } else {

      restaurant = (Restaurant) intent.getSerializableExtra("extra_restaurant");
      menuProduct = (MenuProduct) intent.getSerializableExtra("extra_menu_product");
      session = (Order2) intent.getSerializableExtra("extra_session");
      restaurantPosition = intent.getIntExtra("restaurant_position", 0);
      restaurantArrival = intent.getStringExtra("restaurant_arrival");

      // Fresh start: the expiry clock begins now.
      leaveTime = Calendar.getInstance();
    }

    // Always read from the intent, including after a restore, because onSaveInstanceState does not
    // save it.
    isModifying = intent.getBooleanExtra("modifying_menu_product", false);

    if (isModifying) {
      addButtonLabel = getString(R.string.add_changes);
    } else {
      addButtonLabel = getString(R.string.add_to_order);
      // Counting a product view and storing the arrival value only happen when the product is
      // being added, not when it is being edited.
      AppPreferences.incrementProductsViewed(this);
      AppPreferences.setArrival(this, restaurantArrival);
    }

    optionsContainer = (LinearLayout) findViewById(R.id.optionsContainer);

    setActionBarTitle(menuProduct.getName());
    titleView = (TextView) findViewById(R.id.item_title);
    descriptionView = (TextView) findViewById(R.id.item_description);
    priceView = (TextView) findViewById(R.id.item_price);
    priceView.setTypeface(typefaceMedium);
    oldPriceView = (TextView) findViewById(R.id.item_oldPrice);

    optionsLabel = (Button) findViewById(R.id.ly_product_open_menu);
    addToCartButton = (Button) findViewById(R.id.addToCart);
    addToCartButton.setTypeface(typefaceMedium);
    titleView.setTypeface(typefaceMedium);
    titleView.setText(menuProduct.getName());
    descriptionView.setTypeface(typefaceRegular);
    descriptionView.setText(menuProduct.getDescription());
    loadingProgress = (ProgressBar) findViewById(R.id.topProductProgress);
    cartProgress = (ProgressBar) findViewById(R.id.cartProgressBar);
    loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
    productImage = (ImageView) findViewById(R.id.item_thumbnail);

    // A discount only applies when both the restaurant has one and the product takes part. With
    // price 20 and discount 15, the shown price is 20 - 20*15/100 = 17, printed as "17", and the
    // struck-through old price shows "20".
    if (restaurant.hasDiscount()) {
      if (menuProduct.isDiscounted()) {
        double discountedPrice = menuProduct.getPrice() - ((menuProduct.getPrice() * restaurant.getDiscount()) / 100.0);
        priceView.setText(String.valueOf(session.getCurrencySymbol() + priceFormat.format(discountedPrice)));
        priceView.setTypeface(typefaceBold);
        priceView.setTextColor(getResources().getColor(R.color.butes));
        oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        oldPriceView.setTypeface(typefaceRegular);
        oldPriceView.setText(String.valueOf(session.getCurrencySymbol() + priceFormat.format(menuProduct.getPrice())));
        oldPriceView.setVisibility(View.VISIBLE);
      } else {
        priceView.setText(String.valueOf(session.getCurrencySymbol() + priceFormat.format(menuProduct.getPrice())));
      }
    } else {
      priceView.setText(String.valueOf(session.getCurrencySymbol() + priceFormat.format(menuProduct.getPrice())));
    }

    // The label is the action text followed by the subtotal in parentheses, prefixed with
    // session.getCurrencySymbol(). It is rebuilt the same way after every change that affects the
    // subtotal.
    addToCartButton.setText(addButtonLabel + " (" + session.getCurrencySymbol() + priceFormat.format(menuProduct.getSubtotal()) + ")");

    // An available product being edited shows its quantity label and finds its cart position right
    // away, before options are rebuilt.
    if (isModifying && menuProduct.isAvailable()) {
      addProductToCartSession();
    }

    // After a restore with an available product, the buttons are rebuilt from the saved product
    // without a network call. restoringOptions makes each label show the saved choices, and the
    // comment button takes index options.size().
    if (savedInstanceState != null && menuProduct.isAvailable()) {
      loadingProgress.setVisibility(View.GONE);
      addProductToCartSession();
      restoringOptions = true;
      if (menuProduct != null && menuProduct.getOptions() != null) {
        for (int i = 0; i < menuProduct.getOptions().size(); ++i) {
          addOptionButton(menuProduct.getOptions().get(i), "", i);
        }
        addOptionButton(null, getString(R.string.spinner_comments), menuProduct.getOptions().size());
      }
    } else {
      // Every other case goes through loadProductOptions, which may reuse the product's options or
      // fetch them.
      loadProductOptions();
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Each running task has its progress indicator dismissed and is cancelled with interruption
    // allowed when the activity is destroyed.
    if (optionsTask != null) {
      optionsTask.dismissProgress();
      optionsTask.cancel(true);
    }
    if (productTask != null) {
      productTask.dismissProgress();
      productTask.cancel(true);
    }
    if (orderTask != null) {
      orderTask.dismissProgress();
      orderTask.cancel(true);
    }
  }

  private void checkSessionExpired() {
    Calendar current = Calendar.getInstance();
    // TwitterConfig.resultsPerPage is treated as a number of minutes and turned into milliseconds;
    // a value of 5 would give 300000.
    long restaurantListRefreshInterval = TimeUnit.MILLISECONDS.convert(TwitterConfig.resultsPerPage, TimeUnit.MINUTES);

    // If the wait since leaveTime has reached the limit, onBackPressed returns the session with
    // RESULT_CANCELED and closes the screen; otherwise the clock restarts from now. Runs both on
    // restore and on every resume.
    if ((current.getTime().getTime() - leaveTime.getTime().getTime()) >= restaurantListRefreshInterval) {
      onBackPressed();
    } else {
      leaveTime = Calendar.getInstance();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    ActivityTracker.activityResumed();
    // Logs a screen event with the session, restaurant and stored coordinates each time the screen
    // comes to the front.
    EventLogger.logEvent("ProductDetailActivity", session, restaurant, AppPreferences.getCoordinates(getApplicationContext()));
    checkSessionExpired();
  }

  @Override
  protected void onPause() {
    super.onPause();
    ActivityTracker.activityPaused();
  }

  private void addProductToCartSession() {
    // Shows the quantity label using the product's own quantity (-1 means "use menuProduct"), then
    // looks up the product's position in the session cart.
    setOptionsCount(-1);
    cartIndex = session.getCart().getProductIndex(menuProduct);
  }

  private void setOptionsCount(int selected) {
    // The label is the quantity caption, a line break, then the number, styled by
    // CustomTypefaceText with the regular and light spans.
    SpannableString lblText = (selected != -1) ?
        CustomTypefaceText.formatLabel(this, getString(R.string.quantity_) + "\n" + selected,
            regularSpan, lightSpan) :
        CustomTypefaceText.formatLabel(this, getString(R.string.quantity_) + "\n" + menuProduct.getQuantity(),
            regularSpan, lightSpan);

    optionsLabel.setText(lblText);
    optionsLabel.setVisibility(View.VISIBLE);
  }

  private void loadProductOptions() {
    // An available product being edited already has its options, so the buttons are built from
    // them directly and no request is sent.
    if (isModifying && menuProduct.isAvailable()) {
      loadingProgress.setVisibility(View.GONE);
      for (int i = 0; i < menuProduct.getOptions().size(); ++i) {
        addOptionButton(menuProduct.getOptions().get(i), "", i);
      }
      addOptionButton(null, getString(R.string.spinner_comments), menuProduct.getOptions().size());
      optionsLabel.setVisibility(View.VISIBLE);
    } else {
      optionsTask = new ProductOptionsService(this);
      optionsTask.setCallback(new ServiceCallback<ProductOptionsResult>() {

        @Override
        public void onResult(ProductOptionsResult result) {
          // A status code of 0 only submits a log entry with the session's city and first name;
          // any other result goes to the branch that builds the option buttons.
          if (result != null && result.statusCode == 0) {
            submitOrder("GetProductOptions", session.getCity(), session.getFirstName());
          } else {
            addToCartButton.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);
            addToCartButton.setClickable(true);
            // For a product not yet available, earlier choices are carried over by matching each
            // fetched detail id against the product's old details. If the old option's quantity is
            // 1 or less, the fetched detail is flagged selected; if it is above 1, the detail is
            // appended to the fetched option's selectedDetails, which is created on first use. The
            // four nested loops compare every fetched detail with every old detail.
            if (!menuProduct.isAvailable()) {
              for (int i = 0; i < result.getProductOptions().size(); ++i) {
                for (int j = 0; j < result.getProductOptions().get(i).getDetails().size(); j++) {
                  for (int k = 0; k < menuProduct.getOptions().size(); k++) {
                    for (int l = 0; l < menuProduct.getOptions().get(k).getDetails().size(); l++) {
                      // Check if a single choice option has a detail selected by default
                      if (result.getProductOptions().get(i).getDetails().get(j).getId().equals(menuProduct.getOptions().get(k).getDetails().get(l).getId()) && menuProduct.getOptions().get(k).getQuantity() <= 1) {
                        result.getProductOptions().get(i).getDetails().get(j).setSelected(true);
                      } else if (result.getProductOptions().get(i).getDetails().get(j).getId().equals(menuProduct.getOptions().get(k).getDetails().get(l).getId()) && menuProduct.getOptions().get(k).getQuantity() > 1) {
                        // Check if a multiple choice option has some details selected by default
                        if (result.getProductOptions().get(i).getSelectedDetails() == null) {
                          result.getProductOptions().get(i).setSelectedDetails(new ArrayList<MenuProductOptionDetail>());
                        }
                        result.getProductOptions().get(i).getSelectedDetails().add(result.getProductOptions().get(i).getDetails().get(j));
                      }
                    }
                  }
                }
              }
              // Marks the product available so later edits in this screen and in
              // loadProductOptions reuse its options instead of fetching again.
              menuProduct.setAvailable(true);
            }
            // The fetched options replace the product's options before the buttons are built, so a
            // button's tag equals the index of its option in menuProduct.getOptions(). The comment
            // button is added after the options, then the quantity label and cart position are
            // set.
            menuProduct.setOptions(result.getProductOptions());
            for (int i = 0; i < menuProduct.getOptions().size(); ++i) {
              addOptionButton(menuProduct.getOptions().get(i), "", i);
            }
            addOptionButton(null, getString(R.string.spinner_comments), menuProduct.getOptions().size());
            addProductToCartSession();
          }
        }

        @Override
        public void onFailure() {
          // On failure the add button is hidden, so a product can't be added without its options,
          // and the connection error dialog is shown.
          addToCartButton.setVisibility(View.GONE);
          try {
            loadingProgress.setVisibility(View.GONE);
            showDialog(59);
          } catch (Exception e) {
            System.out.println(e);
          }
        }
      });
      // The spinner shows and the add button stays unclickable until the callback runs.
      loadingProgress.setVisibility(View.VISIBLE);
      addToCartButton.setClickable(false);
      optionsTask.execute(menuProduct.getId());
    }
  }

  public void onQuantityClick(View v) {
    // The quantity dialog is created only on its first showing, so the picker is reset to the
    // product's quantity here each time it opens.
    showDialog(73);
    quantityPicker.setValue(menuProduct.getQuantity());
  }

  /**
   * Builds one button and appends it to both optionButtons and the container. A null option means
   * the comment button, and then value is its caption. Callers pass indexes 0, 1, 2 and so on in
   * order, which keeps each tag equal to the button's position in optionButtons.
   */
  protected void addOptionButton(final MenuProductOption option, String value, int index) {
    Button button = new Button(this);
    button.setTag(index);
    button.setBackgroundResource(R.drawable.js_btn_yellow_selector_header);
    button.setEllipsize(TextUtils.TruncateAt.END);
    button.setMaxLines(2);
    button.setTextColor(getResources().getColor(R.color.black));
    button.setGravity(Gravity.LEFT);
    button.setGravity(Gravity.CENTER_VERTICAL);
    button.setTextSize(textSize);
    // dp values turned into pixels: at density 2.0 the padding is 20 px, the side margin 16 px and
    // the bottom padding 10 px.
    int padding = (int) (10 * displayMetrics.density);
    int margin = (int) (8 * displayMetrics.density);
    int bottom = (int) (5 * displayMetrics.density);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    button.setPadding(padding, padding, padding, bottom);
    params.setMargins(margin, 0, margin, 0);
    button.setLayoutParams(params);

    if (option != null) {
      // A freshly opened product shows a prompt: "choose" for quantity 0 options and "tap to
      // modify" for others. When editing or restoring, setOptionButtonText shows the details
      // already chosen.
      if (!isModifying && !restoringOptions) {
        button.setText(option.getQuantity() == 0 ?
            CustomTypefaceText.formatOptionLabel(this, option.getName(), getString(R.string.choose),
                regularSpan, lightSpan, R.style.jsSelectBtnEmpty) :
            CustomTypefaceText.formatOptionLabel(this, option.getName(), getString(R.string.tap_to_modify),
                regularSpan, lightSpan, R.style.jsSelectBtnEmpty), TextView.BufferType.SPANNABLE);
      } else {
        setOptionButtonText(option, button);
      }

      button.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // The tag is read back so that updateOptionButton later relabels this exact button.
          currentButtonPosition = (Integer) ((Button) v).getTag();

          // The option's quantity picks the editor. With 0, dialog 74 is a list where each row can
          // be toggled on or off until Done. With 1, dialog 74 is a list where one tap picks a
          // single detail and closes it. Above 1, the separate editor activity opens.
          // DialogMode.current must be set before showDialog because onCreateDialog and
          // onPrepareDialog choose the dialog by it.
          if (option.getQuantity() == 0) {
            // 35: multiple choice dialog
            DialogMode.current = 35;
            selectedOptionId = option.getId();
            // Analytics hits are only sent outside debug builds and only once onStart has obtained
            // a tracker.
            if (!(AppPreferences.isDebug(getApplicationContext())) && tracker != null) {
              tracker.setScreenName(ScreenNames.toScreenName("Multiple_Choice"));
              tracker.send((new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().
                  setCampaignParamsFromUrl(referrer).
                  build()));
            }
            showDialog(74);
          } else if (option.getQuantity() == 1) {
            // 36: single choice dialog
            DialogMode.current = 36;
            selectedOptionId = option.getId();
            if (!(AppPreferences.isDebug(getApplicationContext())) && tracker != null) {
              tracker.setScreenName(ScreenNames.toScreenName("Single_Choice"));

              tracker.send((new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().
                  setCampaignParamsFromUrl(referrer).
                  build()));
            }
            showDialog(74);
          } else if (option.getQuantity() > 1) {
            selectedOptionId = option.getId();
            openOptionEditor(option);
          }
        }

      });
    } else {
      // Comment button: it shows the caption alone until a note exists while editing or restoring;
      // after that it shows "edit" with the note.
      SpannableString bText;

      if (!isModifying && !restoringOptions) {
        bText = CustomTypefaceText.formatCommentLabel(this, value, "",
            regularSpan, lightSpan, R.style.jsAddBtnEmpty);
      } else {
        if (menuProduct.getNote() == null || menuProduct.getNote().equals("")) {
          bText = CustomTypefaceText.formatCommentLabel(this, value, "",
              regularSpan, lightSpan, R.style.jsAddBtnEmpty);
        } else {
          // Long notes are cut: with maxLabelLength 40, a 55-character note shows its first 40
          // characters followed by "...".
          String commentText = (menuProduct.getNote().toString().length() > maxLabelLength) ? menuProduct.getNote().toString().substring(0, maxLabelLength) + "..." : menuProduct.getNote().toString();
          bText = CustomTypefaceText.formatCommentLabel(this, getString(R.string.edit), commentText,
              regularSpan, lightSpan, R.style.jsSelectBtnSelected);
          button.setText(bText, TextView.BufferType.SPANNABLE);
        }
      }

      button.setText(bText, TextView.BufferType.SPANNABLE);
      // The comment button gets its own look, a grey background and larger vertical padding: at
      // density 2.0 that is 34 px on top and 32 px at the bottom.
      button.setBackgroundResource(R.drawable.js_btn_grey_selector_header);
      button.setEllipsize(TextUtils.TruncateAt.END);
      button.setMaxLines(2);
      button.setTextColor(getResources().getColor(R.color.black));
      button.setGravity(Gravity.LEFT);
      button.setGravity(Gravity.CENTER_VERTICAL);
      button.setTextSize(16);
      padding = (int) (10 * displayMetrics.density);
      int padding_bottom = (int) (16 * displayMetrics.density);
      margin = (int) (8 * displayMetrics.density);
      params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      button.setPadding(padding, padding_bottom + 2, padding, padding_bottom);
      params.setMargins(margin, 0, margin, 0);
      button.setLayoutParams(params);

      // Kept so the comment dialog's save handler can relabel this button without looking it up.
      commentButton = button;

      button.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          currentButtonPosition = (Integer) ((Button) v).getTag();
          if (!(AppPreferences.isDebug(getApplicationContext())) && tracker != null) {
            tracker.send((new com.google.android.gms.analytics.HitBuilders.EventBuilder().
                setCategory("AddItemsToCart").
                setAction("ButtonPressed").
                setLabel("AddComments").
                setCampaignParamsFromUrl(referrer).
                build()));
          }
          showDialog(51);
        }

      });
    }
    // Adds 5dp of extra spacing between the caption line and the value line of every button.
    button.setLineSpacing((int) (5 * displayMetrics.density), 1f);
    optionButtons.add(button);
    optionsContainer.addView(button);
  }

  /**
   * Builds an option label from its current choices. selectedDetails is used when set (options
   * edited in the secondary activity or merged after a fetch); otherwise details flagged selected
   * are used. Two choices A and B give "A, B". With no choice, "choose" and the empty style are
   * shown. A non-null but empty selectedDetails also ends up as "choose".
   */
  private void setOptionButtonText(MenuProductOption option, Button button) {
    String displayTxt = "";
    int style = R.style.jsSelectBtnSelected;
    boolean isSet = false;
    int selectedCount = 0;

    if (option.getSelectedDetails() != null) {
      for (int i = 0; i < option.getSelectedDetails().size(); ++i) {
        displayTxt = selectedCount > 0 ? displayTxt + ", " + option.getSelectedDetails().get(i).getNameWithAmount(session.getCurrencySymbol()) : displayTxt + option.getSelectedDetails().get(i).getNameWithAmount(session.getCurrencySymbol());
        ++selectedCount;
        isSet = true;
      }
    } else {
      if (option.getDetails() != null) {
        int k = 0;
        for (int i = 0; i < option.getDetails().size(); ++i) {
          if (option.getDetails().get(i).isSelected()) {
            displayTxt = k > 0 ? displayTxt + ", " + option.getDetails().get(i).getNameWithAmount(session.getCurrencySymbol()) : displayTxt + option.getDetails().get(i).getNameWithAmount(session.getCurrencySymbol());
            ++k;
            isSet = true;
          }
        }
      }
    }

    if (!isSet) {
      displayTxt = getString(R.string.choose);
      style = R.style.jsSelectBtnEmpty;
    }

    // The joined text is cut to maxLabelLength characters plus "..." so the two-line button stays
    // short.
    displayTxt = (displayTxt.length() > maxLabelLength) ? displayTxt.substring(0, maxLabelLength) + "..." : displayTxt;
    SpannableString buttonText = CustomTypefaceText.formatOptionLabel(this, option.getName(), displayTxt,
        regularSpan, lightSpan, style);
    button.setText(buttonText, TextView.BufferType.SPANNABLE);
  }

  /**
   * Runs before every showing of a managed dialog, including the first one right after
   * onCreateDialog. This is what rebuilds dialog 74 for whichever option selectedOptionId now
   * names.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // The DialogMode checks must match those in onCreateDialog: mode 35 builds the toggle list and
    // mode 36 the one-tap list.
    if (74 == id && 35 == DialogMode.current) {
      singleChoiceDialog = dialog;
      setupSingleChoiceDialog(dialog);
    } else if (74 == id && 36 == DialogMode.current) {
      multipleChoiceDialog = dialog;
      setupMultipleChoiceDialog(dialog);
    } else if (51 == id) {
      // Opening the comment dialog forces the keyboard up, except during a restore; the restore
      // flag is then cleared for good.
      if (!restoringOptions) {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
      }

      restoringOptions = false;
    } else if (60 == id) {
      // The info dialog is reused, so its text is set from dialogMessage on every showing and its
      // OK area is wired to dismiss it.
      infoDialog = dialog;
      TextView dMsg = (TextView) infoDialog.findViewById(R.id.dialog_message);
      dMsg.setText(dialogMessage);

      RelativeLayout okLayout = (RelativeLayout) infoDialog.findViewById(R.id.dialog_ok);
      okLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          infoDialog.dismiss();
        }

      });
    }
  }

  // Dialog ids: 60 info message, 59 connection failure, 51 comments, 74 option choices, 73 quantity
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    // Info dialog: its message is set here for the first showing; the OK handler is attached in
    // onPrepareDialog.
    if (60 == id) {
      infoDialog = new Dialog(this);
      infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      infoDialog.setCanceledOnTouchOutside(true);
      infoDialog.setContentView(R.layout.dialog_single_button);
      TextView message = (TextView) infoDialog.findViewById(R.id.dialog_message);
      message.setText(dialogMessage);
      dialog = infoDialog;
    } else if (59 == id) {
      // Connection failure dialog: it can't be cancelled with back or by tapping outside, only
      // closed with its OK button.
      errorDialog = new Dialog(this);
      errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      errorDialog.setCancelable(false);
      errorDialog.setContentView(R.layout.connection_failed_dialog);
      Button okButton = (Button) errorDialog.findViewById(R.id.ok_action);
      okButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          errorDialog.dismiss();
        }
      });
      dialog = errorDialog;
    } else if (51 == id) {
      // The note is copied into the input only when the dialog is first created; later showings
      // keep whatever the input last held.
      commentDialog = new Dialog(this);
      commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      commentDialog.setCanceledOnTouchOutside(true);
      commentDialog.setCancelable(true);
      commentDialog.setContentView(R.layout.comments_dialog);
      final EditText input = (EditText) commentDialog.findViewById(R.id.comments_input);
      if (menuProduct.getNote() != null) {
        input.setText(menuProduct.getNote());
      }

      final InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

      if (inputMgr != null) {
        inputMgr.showSoftInput(input, 0);
      }

      input.requestFocus();

      TextView title = (TextView) commentDialog.findViewById(R.id.dialog_title);
      title.setTypeface(typefaceLight);

      Button cancelButton = (Button) commentDialog.findViewById(R.id.cancel);
      cancelButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (!(AppPreferences.isDebug(getApplicationContext())) && tracker != null) {
            tracker.send((new com.google.android.gms.analytics.HitBuilders.EventBuilder().
                setCategory("AddItemsToCart").
                setAction("ButtonPressed").
                setLabel("CancelComments").
                setCampaignParamsFromUrl(referrer).
                build()));
          }
          // The keyboard is hidden before dismissing; the note is left unchanged on cancel.
          inputMgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
          commentDialog.dismiss();
        }

      });

      Button saveButton = (Button) commentDialog.findViewById(R.id.action_save);
      saveButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          inputMgr.hideSoftInputFromWindow(input.getWindowToken(), 0);
          // The input text is saved as the note, even when empty, and the comment button is
          // relabelled to match.
          menuProduct.setNote(input.getText().toString());
          int padding = (int) (10 * displayMetrics.density);
          int margin = (int) (8 * displayMetrics.density);
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

          int padding_bottom = padding;
          SpannableString bText;
          // A non-empty note shows "edit" with the cut text and 10dp vertical padding; an empty
          // one shows the comments caption with 16dp padding and the same 5dp line spacing
          // addOptionButton uses.
          if (!menuProduct.getNote().equals("")) {
            String commentText = (input.getText().toString().length() > maxLabelLength) ? input.getText().toString().substring(0, maxLabelLength) + "..." : input.getText().toString();
            bText = CustomTypefaceText.formatCommentLabel(getApplicationContext(), getString(R.string.edit), commentText,
                regularSpan, lightSpan, R.style.jsSelectBtnSelected);
            padding_bottom = (int) (10 * displayMetrics.density);
            commentButton.setText(bText, TextView.BufferType.SPANNABLE);
          } else {
            bText = CustomTypefaceText.formatCommentLabel(getApplicationContext(), getString(R.string.spinner_comments), input.getText().toString(),
                regularSpan, lightSpan, R.style.jsSelectBtnSelected);
            int line_space = (int) (5 * displayMetrics.density);
            commentButton.setLineSpacing(line_space, 1f);
            commentButton.setText(bText, TextView.BufferType.SPANNABLE);
            padding_bottom = (int) (16 * displayMetrics.density);
          }

          commentButton.setPadding(padding, padding_bottom, padding, padding_bottom);
          params.setMargins(margin, 0, margin, 0);
          commentButton.setLayoutParams(params);

          commentDialog.dismiss();
        }

      });

      dialog = commentDialog;
    } else if (74 == id && DialogMode.current == 35) {
      singleChoiceDialog = new Dialog(this);
      singleChoiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      singleChoiceDialog.setCanceledOnTouchOutside(true);
      singleChoiceDialog.setCancelable(true);
      setupSingleChoiceDialog(singleChoiceDialog);
      dialog = singleChoiceDialog;
    } else if (74 == id && DialogMode.current == 36) {
      multipleChoiceDialog = new Dialog(this);
      multipleChoiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      multipleChoiceDialog.setCancelable(true);
      multipleChoiceDialog.setCanceledOnTouchOutside(true);
      setupMultipleChoiceDialog(multipleChoiceDialog);
      dialog = multipleChoiceDialog;
    } else if (73 == id) {
      // The quantity picker accepts values from 1 to 100.
      quantityDialog = new Dialog(this);
      quantityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      quantityDialog.setCancelable(true);
      quantityDialog.setCanceledOnTouchOutside(true);
      quantityDialog.setContentView(R.layout.quantity_dialog);
      quantityPicker = (NumberPicker) quantityDialog.findViewById(R.id.picker);
      quantityPicker.setMaxValue(100);
      quantityPicker.setMinValue(1);

      try {
        // Blocking focus on the picker's children keeps its inner text field from taking keyboard
        // input; an exception while doing so is printed and ignored.
        quantityPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
      } catch (Exception e) {
        System.out.println(e);
      }

      quantityPicker.setClickable(false);
      quantityPicker.setFocusable(true);
      quantityPicker.setFocusableInTouchMode(true);
      quantityPicker.setValue(menuProduct.getQuantity());

      OnClickListener onClickQuantity = new OnClickListener() {

        @Override
        public void onClick(View v) {

          // The minus button stops at 1 and never sets a value below it.
          if (v.getId() == R.id.substract) {
            if (quantityPicker.getValue() != 1) {
              quantityPicker.setValue(quantityPicker.getValue() - 1);
            }
          } else {
            quantityPicker.setValue(quantityPicker.getValue() + 1);
          }

        }

      };

      quantityDialog.findViewById(R.id.substract).setOnClickListener(onClickQuantity);
      quantityDialog.findViewById(R.id.plus).setOnClickListener(onClickQuantity);

      Button cancel = (Button) quantityDialog.findViewById(R.id.dialog_cancel);
      cancel.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          quantityDialog.dismiss();
        }

      });

      Button done = (Button) quantityDialog.findViewById(R.id.dialog_done);
      done.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          // Done commits the picked value to the product and refreshes the quantity label and the
          // subtotal shown on the add button.
          quantity = quantityPicker.getValue();
          menuProduct.setQuantity(quantity);
          setOptionsCount(quantity);
          addToCartButton.setText(addButtonLabel + " (" + session.getCurrencySymbol() + priceFormat.format(menuProduct.getSubtotal()) + ")");
          quantityDialog.dismiss();

        }

      });

      dialog = quantityDialog;
    } else {
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      // The action bar's up arrow behaves exactly like back.
      case android.R.id.home:
        onBackPressed();
        handled = true;
        break;
      default:
        handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @SuppressLint("NewApi")
  private void setupMultipleChoiceDialog(Dialog dialog) {
    // One-tap list, used in mode 36 for options of quantity 1: a tap commits that detail and
    // closes the dialog.
    multipleChoiceDialog = dialog;
    multipleChoiceDialog.setContentView(R.layout.singlechoice_dialog);
    ListView list = (ListView) multipleChoiceDialog.findViewById(R.id.checks_product_option);
    // Over-scroll mode can only be set above API level 8.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
      list.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
    TextView title = (TextView) multipleChoiceDialog.findViewById(R.id.dialog_title_checks);
    MenuProductOption currentOpt = menuProduct.getOptionById(selectedOptionId);

    title.setText(currentOpt.getName());

    ArrayList<MenuProductOptionDetail> options = currentOpt.getDetails();

    String values[] = new String[options.size()];

    // An option with no details triggers a single product request through fetchProductDetails, and
    // the list below is then empty.
    if (options.size() == 0) {
      optionsProduct = menuProduct;
      fetchProductDetails();
    }

    ArrayList<SelectableItem> itemsList = new ArrayList<SelectableItem>();

    for (int i = 0; i < values.length; ++i) {
      values[i] = String.valueOf(options.get(i).getNameWithAmount(session.getCurrencySymbol()));

      // Rows start checked for details already flagged, and a flagged detail sets selectedIndex to
      // -2.
      if (currentOpt.getDetails().get(i).isSelected()) {
        itemsList.add(new SelectableItem(true, values[i]));
        selectedIndex = -2;
      } else {
        itemsList.add(new SelectableItem(false, values[i]));
      }
    }

    optionAdapter = new SelectableItemAdapter(this, itemsList, true);

    list.setAdapter(optionAdapter);

    list.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectableItemAdapter cAdapter = (SelectableItemAdapter) parent.getAdapter();
        SelectableItem cItem = cAdapter.getItem(position);

        // Clears every row, checks the tapped one, then clears every detail's flag on the option
        // and flags the detail at the tapped position. Rows and details share indexes because the
        // rows were built from getDetails in order.
        for (int i = 0; i < cAdapter.getCount(); ++i) {
          cAdapter.getItem(i).setSelected(false);
        }

        cItem.setSelected(true);
        selectedIndex = position;
        cAdapter.notifyDataSetChanged();

        if (selectedIndex != -2) {
          for (int i = 0; i < menuProduct.getOptionById(selectedOptionId).getDetails().size(); ++i) {
            menuProduct.getOptionById(selectedOptionId).getDetails().get(i).setSelected(false);
          }

          menuProduct.getOptionById(selectedOptionId).getDetails().get(selectedIndex).setSelected(true);
        }

        // After the choice the subtotal and the option's button label are refreshed, selectedIndex
        // goes back to -1 and the dialog closes.
        addToCartButton.setText(addButtonLabel + " (" + session.getCurrencySymbol() + priceFormat.format(menuProduct.getSubtotal()) + ")");
        updateOptionButton(false);
        selectedIndex = -1;
        multipleChoiceDialog.dismiss();
      }

    });

    Button cancelButton = (Button) multipleChoiceDialog.findViewById(R.id.dialog_cancel_checks);
    cancelButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Cancel leaves the product's flags as they were and resets selectedIndex.
        selectedIndex = -1;
        multipleChoiceDialog.dismiss();
      }

    });
  }

  @SuppressLint("NewApi")
  private void setupSingleChoiceDialog(Dialog dialog) {
    // Toggle list, used in mode 35 for options of quantity 0: taps only change the rows, and the
    // product changes on Done.
    singleChoiceDialog = dialog;
    singleChoiceDialog.setContentView(R.layout.multiplechoice_dialog);
    ListView list = (ListView) singleChoiceDialog.findViewById(R.id.radios_product_option);
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
      list.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
    TextView title = (TextView) singleChoiceDialog.findViewById(R.id.dialog_title_radio);
    MenuProductOption currentOpt = menuProduct.getOptionById(selectedOptionId);

    title.setText(currentOpt.getName());

    ArrayList<MenuProductOptionDetail> options = currentOpt.getDetails();

    String values[] = new String[options.size()];

    if (options.size() == 0) {
      optionsProduct = menuProduct;
      fetchProductDetails();
    }

    ArrayList<SelectableItem> itemsList = new ArrayList<SelectableItem>();

    for (int i = 0; i < values.length; ++i) {
      values[i] = String.valueOf(options.get(i).getNameWithAmount(session.getCurrencySymbol()));

      if (currentOpt.getDetails().get(i).isSelected()) {
        itemsList.add(new SelectableItem(true, values[i]));
        selectedIndex = -2;
      } else {
        itemsList.add(new SelectableItem(false, values[i]));
      }
    }

    optionAdapter = new SelectableItemAdapter(this, itemsList, false);

    list.setAdapter(optionAdapter);

    list.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SelectableItemAdapter cAdapter = (SelectableItemAdapter) parent.getAdapter();
        SelectableItem cItem = cAdapter.getItem(position);

        // Flips the tapped row only; recording its position tells Done that the user has touched
        // the list.
        if (cItem.getSelected()) {
          cAdapter.getItem(position).setSelected(false);
        } else {
          cAdapter.getItem(position).setSelected(true);
        }

        selectedIndex = position;

        cAdapter.notifyDataSetChanged();
      }

    });

    Button cancelButton = (Button) singleChoiceDialog.findViewById(R.id.dialog_cancel_radio);
    cancelButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        selectedIndex = -1;
        singleChoiceDialog.dismiss();
      }

    });

    Button nextBtn = (Button) singleChoiceDialog.findViewById(R.id.dialog_done_radio);
    nextBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Done commits when a row was tapped or setup found an existing selection (-2). If not,
        // the info dialog shows the "choose one" warning.
        if (selectedIndex != -1) {
          for (int i = 0; i < menuProduct.getOptionById(selectedOptionId).getDetails().size(); ++i) {
            // Copies each row's checked state onto the detail at the same index, so rows unchecked
            // here are cleared on the product too.
            menuProduct.getOptionById(selectedOptionId).getDetails().get(i).setSelected(optionAdapter.getItem(i).getSelected());
          }

          addToCartButton.setText(addButtonLabel + " (" + session.getCurrencySymbol() + priceFormat.format(menuProduct.getSubtotal()) + ")");
          updateOptionButton(false);
          selectedIndex = -1;
          singleChoiceDialog.dismiss();
        } else {
          dialogMessage = getString(R.string.choose_one_warning);
          showDialog(60);
        }
      }

    });
  }

  /**
   * Relabels the button at currentButtonPosition for the option named by selectedOptionId. With
   * fromSelected true the label comes from selectedDetails and has no "choose" fallback, so it can
   * be empty. With false it comes from the flagged details and falls back to "choose" with the
   * empty style.
   */
  public void updateOptionButton(boolean fromSelected) {
    String displayTxt = "";
    MenuProductOption currentOption = menuProduct.getOptionById(selectedOptionId);
    int style = R.style.jsSelectBtnSelected;
    if (fromSelected) {
      if (currentOption.getSelectedDetails() != null) {
        int m = 0;
        for (int i = 0; i < currentOption.getSelectedDetails().size(); ++i) {
          if (m > 0) {
            displayTxt += ", " + currentOption.getSelectedDetails().get(i).getNameWithAmount(session.getCurrencySymbol());
          } else {
            displayTxt += currentOption.getSelectedDetails().get(i).getNameWithAmount(session.getCurrencySymbol());
          }
          ++m;
        }
      }
    } else {
      int k = 0;
      boolean isSet = false;
      for (int i = 0; i < currentOption.getDetails().size(); ++i) {
        if (currentOption.getDetails().get(i).isSelected()) {
          displayTxt = k > 0 ? displayTxt + ", " + currentOption.getDetails().get(i).getNameWithAmount(session.getCurrencySymbol()) : displayTxt + currentOption.getDetails().get(i).getNameWithAmount(session.getCurrencySymbol());
          ++k;
          isSet = true;
        }
      }

      if (!isSet) {
        displayTxt = getString(R.string.choose);
        style = R.style.jsSelectBtnEmpty;
      }
    }

    displayTxt = (displayTxt.length() > maxLabelLength) ? displayTxt.substring(0, maxLabelLength) + "..." : displayTxt;
    SpannableString buttonText = CustomTypefaceText.formatOptionLabel(this, currentOption.getName(), displayTxt,
        regularSpan, lightSpan, style);
    optionButtons.get(currentButtonPosition).setText(buttonText, TextView.BufferType.SPANNABLE);
  }

  public void onAddItemToCart(View view) {
    // Nothing happens unless validateOptions passes; on failure that method has already opened the
    // missing option's editor or shown a message.
    if (validateOptions()) {
      // An order id is created once, stored in preferences, and reused for later additions.
      if (AppPreferences.getOrderUuid(this) == null) {
        String uuid = UUID.randomUUID().toString();
        AppPreferences.setOrderUuid(this, uuid);
        if (AppPreferences.isDebug(this)) {
          Log.e("UUID", uuid);
        }
      }
      // An edited product replaces its own cart entry; otherwise it is appended as a new entry.
      if (isModifying && cartIndex >= 0) {
        session.getCart().getProducts().set(cartIndex, menuProduct);
      } else {
        // The first product added to an empty cart records the cart start time in milliseconds,
        // and also reports a cart-start event when that tracking is turned on.
        if (session.getCart() == null || session.getCart().getProducts().size() == 0) {
          if (AppPreferences.isAmplitudeEnabled(getApplicationContext())) {
            AnalyticsTracker.getInstance().trackCartStarted(session, this, restaurant, restaurantPosition, restaurantArrival);
          }
          long miliseconds = Calendar.getInstance().getTime().getTime();
          AppPreferences.setMilisecondsCartStarted(getApplicationContext(), miliseconds);
        }

        session.getCart().addProduct(menuProduct);
      }

      // The caller gets the updated session back with RESULT_OK.
      Intent returnIntent = new Intent();
      returnIntent.putExtra("extra_session", session);
      setResult(ProductDetailActivity.RESULT_OK, returnIntent);
      finish();
    }
  }

  private boolean validateOptions() {
    // Options are only checked when the restaurant is open (getOpened() equals 1) or takes
    // pre-orders; otherwise the closed message is shown and nothing is added.
    if (restaurant.getOpened() == 1 || restaurant.isAcceptsPreOrder()) {
      for (int i = 0; i < menuProduct.getOptions().size(); ++i) {
        // Options are checked in list order and the first missing one stops the check. A quantity
        // 1 option needs at least one flagged detail, and its one-tap dialog is opened at its own
        // button position. Quantity 0 options are never required.
        if (menuProduct.getOptions().get(i).getQuantity() == 1) {
          boolean isSelected = false;
          for (int j = 0; j < menuProduct.getOptions().get(i).getDetails().size(); ++j) {
            if (menuProduct.getOptions().get(i).getDetails().get(j).isSelected()) {
              isSelected = true;
            }
          }
          if (!isSelected) {
            currentButtonPosition = i;
            DialogMode.current = 36;
            selectedOptionId = menuProduct.getOptions().get(i).getId();
            showDialog(74);
            return false;
          }
        } else if (menuProduct.getOptions().get(i).getQuantity() > 1) {
          // Please, select options
          if (!(menuProduct.getOptions().get(i).getSelectedDetails() != null)) {
            currentButtonPosition = i;
            selectedOptionId = menuProduct.getOptions().get(i).getId();
            openOptionEditor(menuProduct.getOptions().get(i));
            return false;
          }
        }
      }
    } else {
      dialogMessage = getString(R.string.restaurant_closed);
      showDialog(60);
      return false;
    }
    return true;
  }

  @SuppressWarnings("deprecation")
  private void setActionBarTitle(String title) {
    // Replaces the title with a custom view whose single-line title can be scrolled sideways when
    // it is too long.
    actionBar.setIcon(R.drawable.actionbar_logo);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    // The old custom view is removed before the new one is inflated and set.
    actionBar.setCustomView((View) null);

    LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflator.inflate(R.layout.actionbar_ellipsis_title_design, null);

    TextView tt = (TextView) v.findViewById(R.id.title);
    tt.setVisibility(View.GONE);

    TextView ttEllipsis = (TextView) v.findViewById(R.id.titleEllipsis);
    ttEllipsis.setVisibility(View.VISIBLE);
    ttEllipsis.setText(title);
    ttEllipsis.setMovementMethod(new ScrollingMovementMethod());
    ttEllipsis.setTypeface(typefaceMedium);

    actionBar.setCustomView(v);
  }

  @SuppressWarnings("deprecation")
  private void openOptionEditor(MenuProductOption option) {
    MenuProductOption pcOption = null;
    for (int i = 0; i < menuProduct.getOptions().size(); ++i) {
      pcOption = menuProduct.getOptions().get(i).getName().equals(option.getName()) ? menuProduct.getOptions().get(i) : pcOption;
    }
    Intent productDetailActivityIntent = new Intent(this, ProductDetailSecondaryActivity.class);
    productDetailActivityIntent.putExtra("extra_session", session);
    productDetailActivityIntent.putExtra("extra_menu_product_option", pcOption);
    startActivityForResult(productDetailActivityIntent, 37);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Only an OK result for request 37 that carries an option is handled here; every other case
    // goes to the base class.
    if (RESULT_OK == resultCode) {
      if (37 == requestCode) {
        MenuProductOption option = (MenuProductOption) data.getSerializableExtra("extra_menu_product_option");

        if (option != null) {
          for (int i = 0; i < menuProduct.getOptions().size(); ++i) {
            // The returned option replaces every option with the same name. Then
            // updateOptionButton(true) relabels the button recorded in currentButtonPosition from
            // its selectedDetails.
            if (menuProduct.getOptions().get(i).getName().equals(option.getName())) {
              menuProduct.getOptions().set(i, option);
            }
          }

          addToCartButton.setText(addButtonLabel + " (" + session.getCurrencySymbol() + priceFormat.format(menuProduct.getSubtotal()) + ")");

          updateOptionButton(true);

          loadingProgress.setVisibility(View.GONE);

        } else {
          super.onActivityResult(requestCode, resultCode, data);
        }
      } else {
        super.onActivityResult(requestCode, resultCode, data);
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onBackPressed() {
    // The session is returned even on cancel, so the caller always gets the instance this screen
    // was holding.
    Intent returnIntent = new Intent();
    returnIntent.putExtra("extra_session", session);
    setResult(ProductDetailActivity.RESULT_CANCELED, returnIntent);
    finish();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {

    // The info dialog is removed so it is not recreated, with a stale message, when the activity
    // is restored.
    removeDialog(60);

    // The save time is stored and also kept in leaveTime, so a restore or resume measures expiry
    // from this moment.
    Calendar current = Calendar.getInstance();
    outState.putSerializable("calendarLeave", current);
    leaveTime = current;

    outState.putSerializable("extra_session", session);
    outState.putSerializable("extra_restaurant", restaurant);
    outState.putSerializable("extra_menu_product", menuProduct);
    outState.putSerializable("a", selectedOptionId);
    outState.putSerializable("currentButtonPosition", currentButtonPosition);
    outState.putInt("restaurant_position", restaurantPosition);
    outState.putString("restaurant_arrival", restaurantArrival);

    super.onSaveInstanceState(outState);
  }

  public void submitOrder(String details, City city, String reference) {
    // Each call creates a new LogService; only the latest one is kept in orderTask and cancelled
    // in onDestroy.
    orderTask = new LogService(this);
    orderTask.setCallback(orderCallback);
    orderTask.execute(details, city, reference);
  }

  private void fetchProductDetails() {
    // Sends at most one product request per activity, naming optionsProduct, whatever number of
    // empty options are opened.
    if (!optionsRequested) {
      optionsRequested = true;
      productTask = new ContactMessageTask(this, true);
      productTask.setCallback(optionsCallback);
      productTask.execute("product", optionsProduct.getName());
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    try {
      // The tracker is only obtained outside debug builds. If this fails, the exception is printed
      // and tracker stays null, which the other analytics calls check before sending.
      if (!(AppPreferences.isDebug(getApplicationContext()))) {
        tracker = (((RenreTix) getApplication()).getTracker());
        tracker.setScreenName(ScreenNames.toScreenName(getClass().getSimpleName()));
        referrer = AppPreferences.getReferrer(this);

        tracker.send((new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().
            setCampaignParamsFromUrl(referrer).
            build()));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
