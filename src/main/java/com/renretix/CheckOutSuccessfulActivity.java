/*
 * Shows the confirmation screen after an order is placed and handles the follow-up actions on it.
 * The order (Order2) and its restaurant come from the launching intent or from saved state. They
 * fill the title, delivery-time message, phone line and favorite icon, and several async service
 * tasks fetch any missing server time, phone number or poll options, each reporting back through a
 * ServiceCallback field. Facebook sharing goes through a Graph API feed request, and Twitter
 * sharing goes through three inner AsyncTasks chained with a browser-based authorization step.
 * Every dialog is built by number in onCreateDialog. The back-home button resets the order, saves
 * location and favorite preferences, then returns to HomeActivity.
 */
package com.renretix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tracking.lifecycle.ActivityTracker;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.google.android.gms.analytics.Tracker;
import com.renretix.analytics.EventLogger;
import com.renretix.model.Address;
import com.renretix.model.City;
import com.renretix.model.Order2;
import com.renretix.model.PaymentMethod;
import com.renretix.model.Restaurant;
import com.renretix.model.Translation;
import com.renretix.services.ServiceCallback;
import com.renretix.services.ServiceUrls;
import com.renretix.services.countries.GetDateResult;
import com.renretix.services.countries.GetDateTask;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.pollAnswers.InsertPollResult;
import com.renretix.services.pollAnswers.InsertPollTask;
import com.renretix.services.pollOptions.GetPollOptionsTask;
import com.renretix.services.pollOptions.PollOptionsResult;
import com.renretix.services.restaurants.RestaurantResult;
import com.renretix.services.restaurants.RestaurantService;
import com.renretix.services.user.UpdateFavoriteResult;
import com.renretix.services.user.UpdateFavoriteService;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.NetworkUtils;
import com.renretix.utils.Pair;
import com.renretix.utils.ScreenNames;
import com.renretix.utils.SessionStore;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class CheckOutSuccessfulActivity extends ActionBarActivity {
    /**
     * One shared progress dialog: showProgress creates it lazily and hideProgress dismisses it and
     * sets the field to null, so the next showProgress builds a fresh one.
     */
    private ProgressDialog progressDialog;

    /**
     * The order just placed. The back-home handler clears its cart, address, notes, phone and
     * payment method before handing it to HomeActivity.
     */
    private Order2 session;

    /**
     * Besides the restaurant's own data, its subtitle is reused to hold the server time string
     * that parseDeliveryTime reads.
     */
    private Restaurant restaurant;
    /**
     * Task references are kept so onDestroy can dismiss their progress and cancel any that are
     * still running.
     */
    private GetDateTask restaurantTask;
    RestaurantService restaurantPhoneTask;
    private UpdateFavoriteService favoriteTask;
    GetPollOptionsTask pollTask;
    InsertPollTask pollStatusTask;
    private LogService pollAnswerTask;
    private ActionBar actionBar;
    ImageView facebookIcon;
    ImageView twitterIcon;
    ImageView logoImage;
    RelativeLayout contentLayout;
    TextView titleText;
    TextView messageText;
    TextView hintText;
    TextView phoneText;
    Button backHomeButton;
    /**
     * Read by dialog 60 both when it is first built and on every later show in onPrepareDialog.
     */
    String twitterErrorMessage = "";
    Typeface regularFont;
    Typeface mediumFont;
    Dialog twitterErrorDialog;
    Dialog twitterShareDialog;
    Dialog errorDialog;
    Dialog pollDialog;
    LinearLayout pollLayout;
    ArrayList<Translation> pollOptions;
    /**
     * tweeted and shared survive recreation through the saved-state bundle, and when true the
     * matching share icon is shown greyed out.
     */
    private boolean tweeted = false;
    private boolean shared = false;
    /**
     * Set just before Facebook publish permission is requested, and written to the saved-state
     * bundle.
     */
    private boolean pendingPublishReauth = false;
    /**
     * When true, onCreate asks the server for poll options.
     */
    boolean hasToShowPoll = false;
    String shareText = "";
    LinearLayout topLayout;
    ImageView favoriteIcon;
    /**
     * Becomes true the first time dialog 56 is built. After that, tweet clicks reopen the dialog
     * directly instead of running the login chain again.
     */
    boolean shareDialogOpen = false;
    /**
     * True while a phone or poll request is pending, despite the name. It stops onCreate from
     * firing the cancelled-order pollLayout click too early, and the phone and poll-status
     * callbacks clear it and fire that click themselves.
     */
    boolean phoneLoading = false;
    Tracker tracker;

    /**
     * Receives the server time from GetDateTask. It stores that time in the restaurant subtitle
     * first, because updateTimeMessage reads it from there through parseDeliveryTime.
     */
    private ServiceCallback<GetDateResult> restaurantListener = new ServiceCallback<GetDateResult>() {
        @Override
        public void onResult(GetDateResult result){
            restaurant.setSubtitle(result.getTime());
            updateTimeMessage();
        }

        @Override
        public void onFailure(){
            // Showing the error dialog may throw here, so the exception is printed rather than
            // allowed to crash the callback.
            try{
                showDialog(59);
            }catch(Exception e){
                System.out.println(e);
            }
        }
    };

    /**
     * hh gives 01 to 12 with a leading zero, which formatTime strips. Both formatters use the
     * default locale and time zone.
     */
    SimpleDateFormat timeFormat12 = new SimpleDateFormat("hh:mm");
    SimpleDateFormat timeFormat24 = new SimpleDateFormat("HH:mm");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout_successful);
        // Applies the saved language before any string resources are read below.
        AppPreferences.setAppLocale(this.getBaseContext(), this.getApplicationContext(), AppPreferences.getLanguage(this.getApplicationContext()));

        // Clears the repeat-order id and, a few lines later, the order UUID, so this finished
        // order is not picked up again.
        AppPreferences.setRepeatOrderId(getApplicationContext(), 0L);
        topLayout = (LinearLayout)findViewById(R.id.top_layout);
        // Draws the top layout above its siblings in the same parent.
        topLayout.bringToFront();

        actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setIcon(R.drawable.shape_header);
        AppPreferences.setOrderUuid(this.getApplicationContext(), null);

        mediumFont = Typeface.createFromAsset(this.getAssets(),"fonts/Roboto-Medium.ttf");
        regularFont = Typeface.createFromAsset(this.getAssets(),"fonts/Roboto-Regular.ttf");

        backHomeButton = (Button) findViewById(R.id.backHomeButton);
        backHomeButton.setText(this.getString(R.string.backToHome));
        backHomeButton.setTypeface(regularFont);

        pollLayout = (LinearLayout) findViewById(R.id.pollLayout);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setTypeface(mediumFont);

        messageText = (TextView)findViewById(R.id.message);
        messageText.setTypeface(regularFont);

        hintText = (TextView)findViewById(R.id.hint);
        hintText.setTypeface(regularFont);

        phoneText = (TextView)findViewById(R.id.restaurantPhone);
        phoneText.setTypeface(regularFont);

        contentLayout = (RelativeLayout)findViewById(R.id.contentLayout);
        logoImage = (ImageView)findViewById(R.id.logo_sponsor);

        Intent intent = this.getIntent();

        // Saved-state keys match those written in onSaveInstanceState. On a fresh start the intent
        // supplies the order, restaurant and poll flag, and tweeted and shared stay false.
        if(savedInstanceState != null){
            session = (Order2)savedInstanceState.getSerializable("extra_session");
            restaurant = (Restaurant)savedInstanceState.getSerializable("extra_restaurant");
            tweeted = savedInstanceState.getBoolean("alreadyTweet");
            shared = savedInstanceState.getBoolean("alreadyShared");
            hasToShowPoll = savedInstanceState.getBoolean("has_to_show_poll");
        }
        else{
            session = (Order2)intent.getSerializableExtra("extra_session");
            restaurant = (Restaurant)intent.getSerializableExtra("extra_restaurant");
            hasToShowPoll = intent.getBooleanExtra("has_to_show_poll", false);
        }

        AppPreferences.setSelectedRestoFromFavorites(getApplicationContext(),false);

        AppPreferences.resetFlowState(getApplicationContext());

        // Title is the preface string, the restaurant name and the postface string, joined by
        // spaces.
        titleText.setText(this.getString(R.string.completedNumberOfPreface) + " " + restaurant.getName() + " " + this.getString(R.string.completedNumberOfPosface));
        favoriteIcon = (ImageView)findViewById(R.id.favoriteIcon);

        // The icon follows isFavoriteByUser, the user's own mark. The message wording below uses
        // isFavorite instead.
        if(restaurant.isFavoriteByUser())
            favoriteIcon.setImageResource(R.drawable.my_favorite_on);
        else
            favoriteIcon.setImageResource(R.drawable.my_favorite_off);

        ImageView imgSponsorSmall = (ImageView)findViewById(R.id.logo_sponsor_small);
        ImageView imgSponsor = (ImageView)findViewById(R.id.logo_sponsor);
        ImageView imgSponsorNull = (ImageView)findViewById(R.id.logo_sponsor_null);

        // Layout depends on the hasSponsor resource: with a sponsor the large logo shows, and
        // without one the small logo shows.
        if (getResources().getBoolean(R.bool.hasSponsor)) {
            imgSponsor.setVisibility(View.VISIBLE);
            imgSponsorSmall.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Rule 3 is RelativeLayout.BELOW and rule 14 is CENTER_HORIZONTAL, with -1 meaning
            // TRUE, so the placeholder logo sits centred below the large sponsor logo.
            params2.addRule(3, imgSponsor.getId());
            params2.addRule(14, -1);
            params2.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params2.setMargins(10, 0, 10, 10);
            imgSponsorNull.setLayoutParams(params2);

        } else if (!getResources().getBoolean(R.bool.hasSponsor)) {
            imgSponsor.setVisibility(View.GONE);
            imgSponsorSmall.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Same placement as above, but anchored below the small sponsor logo.
            params2.addRule(3, imgSponsorSmall.getId());
            params2.addRule(14, -1);
            params2.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params2.setMargins(10, 0, 10, 10);
            imgSponsorNull.setLayoutParams(params2);
        } else {
            imgSponsor.setVisibility(View.GONE);
            imgSponsorSmall.setVisibility(View.GONE);
            RelativeLayout aux = (RelativeLayout)findViewById(R.id.rl306);
            android.widget.FrameLayout.LayoutParams params2 = new android.widget.FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params2.gravity = Gravity.CENTER_VERTICAL;
            aux.setLayoutParams(params2);

        }
        // Without a Twitter button the placeholder is made INVISIBLE, not GONE, so it still takes
        // space. The content is pushed below the logo with margins in dp; for example, 10 dp at
        // density 2.0 becomes 20 px.
        if (getResources().getBoolean(R.bool.hasButtonTwitter)){
            imgSponsorNull.setVisibility(View.VISIBLE);
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            imgSponsorNull.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
            params2.setMargins((int)(10 * dm.density), (int)(20 * dm.density), (int)(10 * dm.density), (int)(5 * dm.density));
            params2.addRule(3, logoImage.getId());
            contentLayout.setLayoutParams(params2);
        }

        facebookIcon = (ImageView)findViewById(R.id.facebook_icon);
        twitterIcon = (ImageView)findViewById(R.id.twitter_icon);
        messageText.setText("");
        // Three cases pick the delivery message. If the delivery time contains the literal
        // "horas", it is quoted as is. Otherwise the delivery-info text is used, unless it equals
        // the "not delivered" string, in which case the times are computed from server time.
        // isTopRated acts as the marker that server time is already in the subtitle:
        // updateTimeMessage sets it, and loadRestaurant fetches the time first when it is missing.
        if(!restaurant.getDeliveryTime().contains("horas")){
            if(restaurant.isFavorite()){
                hintText.setText(this.getString(R.string.completedFavoriteRestaurant));
                hintText.setVisibility(View.VISIBLE);
                if(!restaurant.getDeliveryInfo().trim().equals(this.getString(R.string.completedNotDelivered))){
                    // Rewrites the delivery info by removing the by-hour text, turning the "from"
                    // text into a period, and collapsing a " ." into ".".
                    messageText.setText(this.getString(R.string.completedDelivered) + restaurant.getDeliveryInfo().replace(this.getString(R.string.completedByHour),"").replace(this.getString(R.string.completedFrom),".").replace(" .","."));
                }
                else{
                    if(restaurant.isTopRated()){
                        updateTimeMessage();
                    }
                    else{
                        loadRestaurant();
                    }
                }
            }
            else{
                if(!restaurant.getDeliveryInfo().trim().equals(this.getString(R.string.completedNotDelivered))){
                    // Same rewrite as the favorite branch, except it removes the by-minutes text
                    // and uses the "less" prefix.
                    messageText.setText(this.getString(R.string.completedDeliveredLess) + restaurant.getDeliveryInfo().replace(this.getString(R.string.completedByMinutes),"").replace(this.getString(R.string.completedFrom),".").replace(" .","."));
                }
                else{
                    if(restaurant.isTopRated()){
                        updateTimeMessage();
                    }
                    else{
                        loadRestaurant();
                    }
                }
            }
        }
        else{
            if(restaurant.isFavorite()){
                messageText.setText(this.getString(R.string.completedDeliveredInFavorites) + " " + restaurant.getDeliveryTime() + ".");
            }
            else{
                messageText.setText(this.getString(R.string.completedDeliveredIn) + " " + restaurant.getDeliveryTime() + ".");
            }
        }

        messageText.setVisibility(View.VISIBLE);
        // A missing phone starts a restaurant lookup. phoneLoading then holds back the
        // cancelled-order click until phoneListener has filled the phone in.
        if(restaurant.getPhone()!=null){
            phoneText.setText(getString(R.string.restaurantPhone) + " " + restaurant.getPhone());
            phoneText.setVisibility(View.VISIBLE);
        }else {
            phoneLoading=true;
            loadRestaurantPhone();
        }

        setupActionBar("");

        AppPreferences.setRefreshedShippingAndWentBack(this, false);

        // After recreation, greys out the share icons for actions already done.
        if(tweeted)
            twitterIcon.setImageResource(R.drawable.tw_off);

        if(shared)
            facebookIcon.setImageResource(R.drawable.fb_off);

        ((RenreTix)getApplicationContext()).playSound();

        // A pending poll request also sets phoneLoading, so the cancelled-order click waits for
        // the poll-status callback.
        if(hasToShowPoll){
            phoneLoading=true;
            loadPollOptions();
        }

        // For a cancelled order with nothing pending, runs pollLayout's click handling right away.
        // Both callbacks above repeat this check once their request finishes.
        if(session.isCancelled() && !phoneLoading){
            continueAfterLogin=true;
            pollLayout.performClick();
        }
    }

    /**
     * Fetches the server time for the order's country. restaurantListener receives it and then
     * rebuilds the message.
     */
    public void loadRestaurant(){
        restaurantTask = new GetDateTask(this, true);
        restaurantTask.setCallback(restaurantListener);
        restaurantTask.execute(session.getCity().getCountry().getId());
    }

    /**
     * Parses the delivery time after stripping apostrophes, "Entre" and spaces, then splitting on
     * "y". For example, "Entre 30' y 45'" becomes "30y45", which splits into 30 and 45. Favorites
     * show only the upper bound. Others show both ends, and with a server time of 12:10 that gives
     * 12:40 to 12:55.
     */
    private void updateTimeMessage(){
        if(restaurant.isFavorite()){
            if(restaurant.getDeliveryInfo().trim().equals(this.getString(R.string.completedNotDelivered))){
                int minutes = Integer.parseInt(restaurant.getDeliveryTime().replace("'","").replace("Entre","").replace(" ","").split("y")[1]);
                // Needs server time already stored in the subtitle; parseDeliveryTime reads it
                // from there.
                Calendar aux = parseDeliveryTime();
                messageText.setText(this.getString(R.string.completedDelivered) + " " + formatTime(aux, minutes) + ".");
            }
        }
        else{
            if(restaurant.getDeliveryInfo().trim().equals(this.getString(R.string.completedNotDelivered))){
                String[] arrayStr = restaurant.getDeliveryTime().replace("'","").replace("Entre","").replace(" ","").split("y");
                int minutes1 = Integer.parseInt(arrayStr[0]);
                int minutes2 = Integer.parseInt(arrayStr[1]);
                // Needs two separate Calendars, because formatTime adds minutes to the one it is
                // given.
                Calendar aux1 = parseDeliveryTime();
                Calendar aux2 = parseDeliveryTime();
                messageText.setText(this.getString(R.string.completedDeliveredLess) + " " + formatTime(aux1, minutes1) + " " + this.getString(R.string.completedTo) + " " + formatTime(aux2, minutes2) + ".");
            }
        }
        // Marks that server time has been applied, so later onCreate runs call updateTimeMessage
        // directly instead of fetching again.
        restaurant.setTopRated(true);
    }

    /**
     * Adds the minutes to the given Calendar in place, then formats it. For the listed country
     * codes it uses 12-hour time: hours 0 to 11 are AM and the rest PM, so 13:05 becomes "01:05",
     * then "1:05 PM". Every other country gets 24-hour "13:05".
     */
    public String formatTime(Calendar aux, int minutes){
        System.out.println("Aux: "+ aux.getTime());
        aux.add(Calendar.MINUTE, minutes);
        String amPm = "";
        String time = "";

        if(session.getCity().getCountry().getCode().equals("ve") || session.getCity().getCountry().getCode().equals("co") || session.getCity().getCountry().getCode().equals("mx") || session.getCity().getCountry().getCode().equals("pe") || session.getCity().getCountry().getCode().equals("pr")){
            if (aux.get(Calendar.HOUR_OF_DAY)>=0 && 11>=aux.get(Calendar.HOUR_OF_DAY))
                amPm = " AM";
            else
                amPm = " PM";

            String str = timeFormat12.format(aux.getTime());
            if(str.startsWith("0"))
                str= str.substring(1, str.length());
            str = str + amPm;
            time = str;
        }
        else{
            time = timeFormat24.format(aux.getTime());
        }
        return time;
    }

    /**
     * Reads the subtitle as year-month-dayThour:minute:second. Any Z is removed, so the time is
     * treated as local wall-clock time. The month is reduced by one because Calendar months start
     * at zero, and milliseconds keep the current value from getInstance.
     */
    public Calendar parseDeliveryTime(){
        Calendar cal = Calendar.getInstance();
        String str = restaurant.getSubtitle().replace("Z","");
        String[] arrayStr = str.split("T");
        String[] date = arrayStr[0].split("-");
        String[] time = arrayStr[1].split(":");
        cal.set(Calendar.YEAR, Integer.parseInt(date[0]));
        cal.set(Calendar.MONTH, Integer.parseInt(date[1])-1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        cal.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        cal.set(Calendar.SECOND, Integer.parseInt(time[2]));
        Date aux = cal.getTime();
        System.out.println(aux);
        return cal;
    }

    /**
     * Replaces the action bar title with the header_deliver_in layout, stretched to fill the bar
     * and centred.
     */
    private void setupActionBar(String deliveryTime) {
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = (LayoutInflater) this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout v = (RelativeLayout) inflator.inflate(R.layout.header_deliver_in, null);

        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ll.addRule(RelativeLayout.CENTER_IN_PARENT);
        v.setLayoutParams(ll);

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
    }

    /**
     * Blocks double taps on back-home until onResume clears it again.
     */
    boolean backHomeClicked = false;
    public void onSuccessfulBackHomeClick(View v){
        // The first-order discount flag is cleared on every tap, even one that the guard then
        // ignores.
        session.setFirstOrderDiscountApplied(false);
        if(!backHomeClicked){
            backHomeClicked = true;
            Intent intent = new Intent(this, HomeActivity.class);


            // Coordinates of "0" or "0.0" count as missing. Only an address with real latitude and
            // longitude updates the location unconditionally; otherwise the country and city rules
            // below decide.
            if(session.getDeliveryAddress()!=null && session.getDeliveryAddress().getLatitude()!=null && session.getDeliveryAddress().getLongitude()!=null && !session.getDeliveryAddress().getLatitude().equals("0") && !session.getDeliveryAddress().getLongitude().equals("0") && !session.getDeliveryAddress().getLatitude().equals("0.0") && !session.getDeliveryAddress().getLongitude().equals("0.0")){
                updateUserLocation();
            }
            else{
                if(session.getCity().getCountry().getCode().equals("ve") || session.getCity().getCountry().getCode().equals("mx") || session.getCity().getCountry().getCode().equals("pa") || session.getCity().getCountry().getCode().equals("ec")){
                    updateUserLocation();
                }
                else if(session.getCity().getCountry().getCode().equals("uy") && !session.getCity().getDisplayName().equals("Montevideo")){
                    updateUserLocation();
                }
                else if(session.getDeliveryAddress()!=null && session.getCity().getCountry().getCode().equals("uy") && session.getCity().getDisplayName().equals("Montevideo")){
                    if(!session.getDeliveryAddress().getCityName().equals("Montevideo")){
                        updateUserLocation();
                        AppPreferences.setSearchRestosForArea(getApplicationContext(), true);
                        AppPreferences.setArea(getApplicationContext(), session.getDeliveryAddress().getArea().getId());
                    }
                }
            }

            if(session.getSearchAddress()==null)
                AppPreferences.setSearchRestosForMyAddresses(getApplicationContext(), false);
            // The order fields are cleared only after updateUserLocation has run, because that
            // method reads the delivery address cleared here.
            session.setDeliveryAddress((Address) null);
            session.getCart().clear();
            session.setNotes("");
            session.setContactPhone("");
            session.setPaymentMethod((PaymentMethod) null);
            // baseAmount is static, so it is reset for every Order2 at once, not just this order.
            Order2.baseAmount = 0;
            intent.putExtra("extra_session", session);
            if(!AppPreferences.isCameFromSearchAux(getApplicationContext()))
                AppPreferences.setWaitingNewIntent(getApplicationContext(), true);
            AppPreferences.setOnActivityCreatedHome(getApplicationContext(), false);
            AppPreferences.setFavorite(getApplicationContext(), true);

            //START VALIDATE FAVORITES
	        boolean isOnList = false;
	        // Upserts a (restaurant id, favoriteByUser) pair in the stored list. The loop keeps
	        // the last matching index; a missing entry is appended and an existing one replaced.
	        // For example, [(7,true)] with restaurant 7 now unmarked becomes [(7,false)].
	        ArrayList<Pair<Long, Boolean>> favorites = AppPreferences.getFavorites(this.getApplicationContext());
	        if(favorites==null)
	        	favorites = new ArrayList<Pair<Long, Boolean>>();
	        int index = 0;
	        for (int i=0; i<favorites.size(); i++) {
	            Pair<Long, Boolean> pair = favorites.get(i);
	            if (pair.getFirst().equals(restaurant.getId())) {
	            	isOnList=true;
	            	index=i;
	            }
	        }
	        if(!isOnList){
	        	favorites.add(new Pair<Long, Boolean>(restaurant.getId(), restaurant.isFavoriteByUser()));
	        }else{
	        	favorites.set(index, new Pair<Long, Boolean>(restaurant.getId(), restaurant.isFavoriteByUser()));	
	        }

	        AppPreferences.setFavorites(getApplicationContext(), favorites);
            //END VALIDATE FAVORITES
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            finish();
        }
    }

    /**
     * Must run before the delivery address is cleared. For example, with no search address and a
     * non-favorite restaurant, the order becomes confirmed and its delivery address becomes the
     * stored search address.
     */
    private void updateUserLocation(){
        // The session counts as confirmed when the new delivery address differs from the current
        // search address. For favorite restaurants, confirmation is cleared in every case.
        if(session.getSearchAddress()!=null){
            if(!session.getSearchAddress().equals(session.getDeliveryAddress())){
                session.setConfirmed(true);
            }
            else{
                session.setConfirmed(false);
            }
        }
        else{
            if(!restaurant.isFavorite()){
                session.setConfirmed(true);
            }
        }
        // For non-favorite restaurants the delivery address becomes the search address, and it is
        // saved as the address used for searches.
        if(!restaurant.isFavorite()){
            session.setSearchAddress(session.getDeliveryAddress());
            AppPreferences.setSearchRestosForMyAddresses(getApplicationContext(), true);
            AppPreferences.setAddress(getApplicationContext(), session.getDeliveryAddress());
        }
        else{
            session.setConfirmed(false);
        }
    }

    @Override
    protected void onDestroy(){
        removeDialog(55);
        removeDialog(56);
        super.onDestroy();
        if(restaurantTask!=null){
            restaurantTask.dismissProgress();
            restaurantTask.cancel(true);
        }
        if(restaurantPhoneTask!=null){
            restaurantPhoneTask.dismissProgress();
            restaurantPhoneTask.cancel(true);
        }
        if(favoriteTask!=null){
            favoriteTask.dismissProgress();
            favoriteTask.cancel(true);
        }
        if(pollTask!=null){
            pollTask.dismissProgress();
            pollTask.cancel(true);
        }
        if(pollStatusTask!=null){
            pollStatusTask.dismissProgress();
            pollStatusTask.cancel(true);
        }
        if(pollAnswerTask!=null){
            pollAnswerTask.dismissProgress();
            pollAnswerTask.cancel(true);
        }
        hideProgress();
    }

    /**
     * Requests poll options for the order's country; pollListener handles the reply.
     */
    private void loadPollOptions(){
        pollTask = new GetPollOptionsTask(this, true);
        pollTask.setCallback(pollListener);
        pollTask.execute(session.getCity().getCountry().getId());
    }

    /**
     * A status code of 0 only logs a "GetPollOptions" event with the city and first name. Any
     * other reply stores the options and opens dialog 55, which builds its radio buttons from
     * pollOptions, so the list must be set before showDialog.
     */
    private ServiceCallback<PollOptionsResult> pollListener = new ServiceCallback<PollOptionsResult>() {
        @Override
        public void onResult(PollOptionsResult result){
            if(result!=null && result.statusCode==0){
                sendPollAnswer("GetPollOptions", session.getCity(), session.getFirstName());
            }
            else{
                pollOptions = result.getPollOptions();
                if(pollOptions!=null){
                    showDialog(55);
                }
            }
        }

        @Override
        public void onFailure(){
            try{
                showDialog(59);
            }catch(Exception e){
                System.out.println(e);
            }
        }
    };

    /**
     * Called from the poll OK button. It sends the chosen option id through InsertPollTask, and
     * pollStatusListener handles the reply.
     */
    private void checkPollAvailability(Long id){
        pollStatusTask = new InsertPollTask(this, true);
        pollStatusTask.setCallback(pollStatusListener);
        pollStatusTask.execute(id);
    }

    /**
     * A status code of 0 logs an event. Otherwise it clears phoneLoading and, for a cancelled
     * order, fires pollLayout's click.
     */
    private ServiceCallback<InsertPollResult> pollStatusListener = new ServiceCallback<InsertPollResult>() {
        @Override
        public void onResult(InsertPollResult result){
            if(result!=null && result.statusCode==0){
                sendPollAnswer("GetPollOptions", session.getCity(), session.getFirstName());
            }
            else{
                phoneLoading=false;
                if(session.isCancelled()){
                    continueAfterLogin=true;
                    pollLayout.performClick();
                }
            }
        }

        @Override
        public void onFailure(){
            try{
                showDialog(59);
            }catch(Exception e){
                System.out.println(e);
            }
        }
    };

    /**
     * Looks up the restaurant by id to get its phone number and link.
     */
    private void loadRestaurantPhone(){
        restaurantPhoneTask = new RestaurantService(this, true);
        restaurantPhoneTask.setCallback(phoneListener);
        restaurantPhoneTask.execute(restaurant.getId());
    }

    /**
     * A status code of 0 logs a "GetRestaurantPhone" event. Otherwise a non-null phone is copied
     * in along with the link, which the Facebook share later uses to build its URL. Only in that
     * case is phoneLoading cleared and the cancelled-order click fired.
     */
    private ServiceCallback<RestaurantResult> phoneListener = new ServiceCallback<RestaurantResult>() {
        @Override
        public void onResult(RestaurantResult result){

            if(result!=null && result.statusCode==0){
                sendPollAnswer("GetRestaurantPhone", session.getCity(), session.getFirstName());
            }
            else{

                if(result.getRestaurant().getPhone()!=null){
                    restaurant.setPhone(result.getRestaurant().getPhone());
                    restaurant.setLink(result.getRestaurant().getLink());
                    phoneText.setText(getString(R.string.restaurantPhone) + " " + restaurant.getPhone());
                    phoneText.setVisibility(View.VISIBLE);

                    phoneLoading=false;
                    if(session.isCancelled()){
                        continueAfterLogin=true;
                        pollLayout.performClick();
                    }


                }

            }
        }

        @Override
        public void onFailure(){
            try{
                showDialog(59);
            }catch(Exception e){

            }
        }
    };

    /**
     * Shows dialog 59 from a Twitter task's background thread: a dialog is made on the main thread.
     */
    void showErrorDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(59);
            }
        });
    }

    /**
     * Setting the field to null after dismissing means the next showProgress builds a new dialog.
     */
    public void hideProgress(){
        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Non-cancelable, so the back key cannot close it. After show(), the content is swapped for
     * the app's progress_dialog layout.
     */
    public void showProgress(){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.activityResumed();
        // Lets back-home work again after returning to this screen.
        backHomeClicked = false;
        EventLogger.logEvent("CheckOutSuccessfulActivity", session, restaurant, AppPreferences.getCoordinates(getApplicationContext()));
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.activityPaused();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog df){
        super.onPrepareDialog(id, df);
        if(60 == id){
            twitterErrorDialog = df;
            TextView error = (TextView)twitterErrorDialog.findViewById(R.id.error_message);
            error.setText(twitterErrorMessage);
        }
        else if(56 == id){
            twitterShareDialog = df;
        }
    }

    /**
     * Tweet flow: without a stored login, TwitterRequestTokenTask leads to openTwitterAuth, then
     * the web login and onActivityResult with the verifier, then postTweet. With a login,
     * postTweet runs with no code. Either way TwitterAccessTokenTask opens dialog 56, whose share
     * button runs TwitterStatusTask.
     */
    public void onTwitterShareClick(View v){
        if(!tweeted){
            if(shareDialogOpen){
                showDialog(56);
            }
            else{
                showProgress();
                if(!AppPreferences.isTwitterLoggedIn(getApplicationContext())) {
                    new TwitterRequestTokenTask(this).execute();
                } else {
                    postTweet(null);
                }
            }
        }
    }

    /**
     * A null code becomes "", which sends fetchTwitterAccess down its stored-token branch.
     */
    private void postTweet(String code){
        if(code != null) {
            new TwitterAccessTokenTask(this).execute(code);
        } else {
            new TwitterAccessTokenTask(this).execute("");
        }
    }

    /**
     * Opens TwitterWebActivity with the authentication URL under request code 5, which
     * onActivityResult checks for. Without a network it shows dialog 59 instead.
     */
    public void openTwitterAuth(RequestToken requestToken){
        hideProgress();
        if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
            showDialog(59);
        }else{
            try {
                Intent twitterWebIntent = new Intent(this, TwitterWebActivity.class);
                twitterWebIntent.putExtra("AUTH_URL", requestToken.getAuthenticationURL());
                startActivityForResult(twitterWebIntent, 5);
            } catch (Exception e) {}
        }
    }

    /**
     * Asks the server to flip the user's favorite mark; the icon changes only when
     * favoriteListener succeeds.
     */
    public void onFavoriteClick(View v){
        if(restaurant.isFavoriteByUser())
            setFavorite(restaurant.getId(), false);
        else
            setFavorite(restaurant.getId(), true);
    }

    /**
     * Holds the value just requested. favoriteListener applies it to the icon and the restaurant
     * once the call returns a result.
     */
    boolean pendingFavorite = false;

    private void setFavorite(Long id, boolean set){
        favoriteTask = new UpdateFavoriteService(this, set, true);
        favoriteTask.setCallback(favoriteListener);
        pendingFavorite = set;
        favoriteTask.execute(id);
    }


    private ServiceCallback<UpdateFavoriteResult> favoriteListener = new ServiceCallback<UpdateFavoriteResult>() {
        @Override
        public void onResult(UpdateFavoriteResult result){
            if(pendingFavorite){
                favoriteIcon.setImageResource(R.drawable.my_favorite_on);
            }else{
                favoriteIcon.setImageResource(R.drawable.my_favorite_off);
            }
            restaurant.setFavoriteByUser(pendingFavorite);

            if(AppPreferences.isDebug(getApplicationContext()))
                System.out.println("Favorite server response: " + result.getResult());
        }

        @Override
        public void onFailure(){
            try{
                showDialog(59);
            }catch(Exception e){
                System.out.println(e);
            }
        }
    };



    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Removes the Twitter error and poll dialogs so they are not restored automatically; the
        // poll options they depend on are not saved. The keys below match the ones onCreate reads
        // back.
        removeDialog(60);
        removeDialog(55);
        super.onSaveInstanceState(outState);
        outState.putBoolean("pendingPublishReauthorization", pendingPublishReauth);
        outState.putBoolean("alreadyTweet", tweeted);
        outState.putBoolean("alreadyShared", shared);
        outState.putBoolean("has_to_show_poll", hasToShowPoll);
        outState.putSerializable("extra_restaurant", restaurant);
        outState.putSerializable("extra_session", session);
    }

    /**
     * The active Facebook session counts as usable only with a token, an open state and at least
     * one permission. Otherwise it opens a session with login UI allowed and publishes from the
     * callback once the session is open.
     */
    private void loginToFacebook() {
        Session session = Session.getActiveSession();
        if(session==null || session.getAccessToken()==null || !session.getState().isOpened() || session.getPermissions().size()==0){
            Session.openActiveSession(this, true, new Session.StatusCallback() {

                @Override
                public void call(Session session, SessionState state, Exception exception) {
                    if (session.isOpened()) {
                        publishToFacebook(session);
                    }
                }
            });
        }
        else{
            publishToFacebook(session);
        }
    }

    /**
     * Missing publish_actions triggers a permission request and returns without posting. Otherwise
     * it builds the post name, a description chosen by country code, a link and a picture. Any
     * other country code leaves the description empty.
     */
    public void publishToFacebook(Session session){
        List<String> permissions = session.getPermissions();

        if (!containsAll(PUBLISH_PERMISSIONS, permissions)) {
            try{
                pendingPublishReauth = true;
                Session.NewPermissionsRequest newPermissionsRequest = new Session
                        .NewPermissionsRequest(this, PUBLISH_PERMISSIONS);
                session.requestNewPublishPermissions(newPermissionsRequest);
                return;
            }
            catch(Exception e){
                System.out.println("facebook share exception :" + e.toString());
            }
        }

        Bundle postParams = new Bundle();

        postParams.putString("name", getString(R.string.imEating) + " " + restaurant.getName());
        String description = "";
        String country = this.session.getCity().getCountry().getCode();
        if(country.equals("ar") || country.equals("cl") || country.equals("pe") || country.equals("uy") || country.equals("ve") || country.equals("pa") || country.equals("ec") || country.equals("py"))
            description = this.getString(R.string.placesDefault);
        else if(country.equals("co"))
            description = this.getString(R.string.placesColombia);
        else if(country.equals("mx"))
            description = this.getString(R.string.placesMexico);
        else if(country.equals("br"))
            description = this.getString(R.string.placesBrazil);
        postParams.putString("description", description);
        String link = "";
        // When the sharedUrl resource equals "No URL", the link is built from the country code and
        // the restaurant's link, with a different host prefix for br. Without a restaurant link it
        // falls back to a generic address. Any other resource value is used as is.
        if(this.getString(R.string.sharedUrl).equals("No URL")){
            if(restaurant.getLink()!=null && restaurant.getLink().length()>0){
                if(country.equals("br"))
                    link = "http://www.delivery-pt." + this.session.getCity().getCountry().getCode() + ".example/restaurant/" + restaurant.getLink() + "?utm_source=Facebook.com&utm_medium=referral&utm_content=FacebookFeed&utm_campaign=Facebook" + this.session.getCity().getCountry().getName();
                else
                    link = "http://www.delivery." + this.session.getCity().getCountry().getCode() + ".example/restaurant/" + restaurant.getLink() + "?utm_source=Facebook.com&utm_medium=referral&utm_content=FacebookFeed&utm_campaign=Facebook" + this.session.getCity().getCountry().getName();
            }
            else{
                link = "http://www.delivery.example/?utm_source=Facebook.com&utm_medium=referral&utm_content=FacebookFeed&utm_campaign=Facebook" + this.session.getCity().getCountry().getName();
            }
        }
        else{
            link = this.getString(R.string.sharedUrl);
        }
        System.out.println("Link: " + link);
        postParams.putString("link", link);
        postParams.putString("picture", ServiceUrls.restaurantImagesUrl + restaurant.getLogo());


        // Reads the post id from the Graph response and shows a toast if that fails. The shared
        // flag and greyed icon, though, depend only on whether the response carries an error.
        Request.Callback callback= new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                hideProgress();
                String postId = null;
                try {
                    JSONObject graphResponse = response
                            .getGraphObject()
                            .getInnerJSONObject();
                    postId = graphResponse.getString("id");
                    System.out.println(postId);
                } catch (Exception e) {
                    Toast.makeText(CheckOutSuccessfulActivity.this, getString(R.string.loginFacebookError), Toast.LENGTH_SHORT).show();
                }
                if(response.getError()!=null){
                    shared = false;
                }
                else{
                    shared = true;
                    facebookIcon.setImageResource(R.drawable.fb_off);
                }
            }
        };

        // The progress shown here stays up until the request callback hides it.
        showProgress();
        Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }

    boolean continueAfterLogin = false;
    /**
     * The single permission required before posting to the feed.
     */
    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * True only if every element of who is in items. For example, who [publish_actions] against
     * items [public_profile] gives false.
     */
    private boolean containsAll(Collection<String> who, Collection<String> items) {
        for (String item : who) {
            if (!items.contains(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ignored once a share has succeeded.
     */
    public void onFacebookShareClick(View v){
        if(!shared){
            continueAfterLogin = true;
            loginToFacebook();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the Twitter authorization started from openTwitterAuth
        if (requestCode == 5 && resultCode == RESULT_OK) {
            // TwitterWebActivity returns the verifier under "OAUTH".
            String val = data.getStringExtra("OAUTH");
            showProgress();
            postTweet(val);
        } else if (requestCode == 5 && resultCode == 0){

        } else {
            try {
                super.onActivityResult(requestCode, resultCode, data);

                // All other results are forwarded to the Facebook session, which completes its
                // login or permission flows. Any exception is printed and swallowed.
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);


            } catch (Exception e) {
                System.out.println("on activity result de facebook " + e.toString());
            }
        }

    }

    // 55: poll, 56: tweet editor, 60: twitter error, 59: network error
    @Override
    protected Dialog onCreateDialog(int id) {
        // Each id builds its dialog once. Later shows reuse it, with onPrepareDialog refreshing
        // it, until removeDialog discards it.
        Dialog retDialog = null;

        if(55 == id){

            // Non-cancelable and not closed by outside touches, so the poll stays until an option
            // is submitted.
            pollDialog = new Dialog(this);
            pollDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pollDialog.setContentView(R.layout.poll_dialog);
            pollDialog.setCancelable(false);
            pollDialog.setCanceledOnTouchOutside(false);

            TextView pollTitleText = (TextView)pollDialog.findViewById(R.id.poll_title);
            pollTitleText.setTypeface(regularFont);
            TextView pollDescText = (TextView)pollDialog.findViewById(R.id.poll_description);
            pollDescText.setTypeface(regularFont);
            final RadioGroup group = (RadioGroup)pollDialog.findViewById(R.id.poll_options);
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            int leftPadding = 25;
            try{
                // Radio left padding in dp depends on screen density. At 320 dpi, screens of at
                // least 800 x 1280 px get 25 and smaller ones 10; 480 dpi gets 10; every other
                // density 25. It is multiplied by density, so 10 at density 2.0 gives 20 px.
                switch(dm.densityDpi){
                    case DisplayMetrics.DENSITY_LOW:
                        leftPadding=25;
                        break;
                    case DisplayMetrics.DENSITY_MEDIUM:
                        leftPadding=25;
                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        leftPadding=25;
                        break;
                    case 320:
                        int width = dm.widthPixels;
                        int height = dm.heightPixels;
                        if(width>=800 && height>=1280){
                            leftPadding=25;
                        }
                        else{
                            leftPadding=10;
                        }
                        break;
                    case 480:
                        leftPadding=10;
                        break;
                    default:
                        leftPadding=25;
                        break;
                }

                // "es" and "en" both show the Spanish text; any other language shows the
                // Portuguese text.
                boolean spanish = false;
                if(AppPreferences.getLanguage(this.getApplicationContext()).equals("es") || AppPreferences.getLanguage(this.getApplicationContext()).equals("en"))
                    spanish = true;

                int checkedId = 0;
                for(int i=0; i<pollOptions.size(); i++){
                    RadioButton radio = new RadioButton(this.getApplicationContext());
                    radio.setTextColor(this.getApplicationContext().getResources().getColor(R.color.internalMenuText));
                    radio.setTypeface(regularFont);
                    Drawable myDrawable = this.getApplicationContext().getResources().getDrawable(R.drawable.poll_option);
                    radio.setButtonDrawable(myDrawable);
                    // Only the first radio gets a fixed id, 11111, which is then checked by
                    // default.
                    if(i == 0){
                        radio.setId(11111);
                        checkedId = radio.getId();
                    }
                    RadioGroup.LayoutParams aux = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    aux.setMargins((int)(10 * dm.density), 0, 0, (int)(10 * dm.density));
                    if(spanish)
                        radio.setText(pollOptions.get(i).getSpanishText());
                    else
                        radio.setText(pollOptions.get(i).getPortugueseText());

                    radio.setPadding((int)(leftPadding * dm.density), 0, 0, 0);
                    radio.setLayoutParams(aux);
                    group.addView(radio);


                }
                group.check(checkedId);
            }
            catch(Exception e){
                System.out.println(e.toString());
            }

            Button ok = (Button)pollDialog.findViewById(R.id.ok_button);
            ok.setTypeface(mediumFont);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Radios are added in pollOptions order, so the checked radio's child index is
                    // its option's index in the list.
                    int selectedId = group.getCheckedRadioButtonId();
                    View checkedView = group.findViewById(selectedId);
                    int index = group.indexOfChild(checkedView);
                    checkPollAvailability(pollOptions.get(index).getId());
                    pollDialog.dismiss();

                }
            });
            retDialog = pollDialog;

        }
        else if(56 == id){
            // Prefills the tweet with the preface, the restaurant name and the share text, and
            // puts the cursor at the end. Dismissing the dialog by any route hides the progress.
            shareDialogOpen = true;
            twitterShareDialog = new Dialog(this);
            twitterShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            twitterShareDialog.setCanceledOnTouchOutside(false);

            twitterShareDialog.setContentView(R.layout.dialog_tweet);

            final EditText input = (EditText)twitterShareDialog.findViewById(R.id.text);

            shareText = getString(R.string.tweetPreface) + " " + restaurant.getName() + " " + getString(R.string.shareTwitter);
            input.setText(shareText);
            input.setSelection(shareText.length());

            twitterShareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    hideProgress();
                }
            });

            Button cancelButton = (Button)twitterShareDialog.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideProgress();
                    twitterShareDialog.dismiss();
                }
            });

            Button shareButton = (Button)twitterShareDialog.findViewById(R.id.share_button);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts the edited text, not the prefilled shareText.
                    new TwitterStatusTask(view.getContext()).execute(input.getText().toString());
                    twitterShareDialog.dismiss();
                }
            });
            retDialog = twitterShareDialog;
        }
        else if(60 == id){
            twitterErrorDialog = new Dialog(this);
            twitterErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Unlike the other dialogs, this one closes on an outside touch or a tap on its
            // layout.
            twitterErrorDialog.setCanceledOnTouchOutside(true);
            twitterErrorDialog.setContentView(R.layout.dialog_twitter_error);
            TextView error = (TextView)twitterErrorDialog.findViewById(R.id.error_message);
            error.setText(twitterErrorMessage);
            RelativeLayout closeDialog = (RelativeLayout)twitterErrorDialog.findViewById(R.id.relativelayout_error_dialog);
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    twitterErrorDialog.dismiss();
                }
            });
            retDialog = twitterErrorDialog;
        }
        else if(59 == id){
            // Generic error dialog, shown from every service onFailure and from Twitter tasks when
            // the network fails.
            errorDialog = new Dialog(this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setContentView(R.layout.dialog_error);
            Button ok = (Button)errorDialog.findViewById(R.id.error_ok_button);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorDialog.dismiss();
                }
            });
            retDialog = errorDialog;
        }
        else{
            // Ids this class does not handle fall back to the platform.
            retDialog = super.onCreateDialog(id);
        }

        return retDialog;
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Sends a log entry with a type, the city and a reference; the callback ignores successful
     * results.
     */
    public void sendPollAnswer(String type, City store, String reference) {
        pollAnswerTask = new LogService(this);
        pollAnswerTask.setCallback(pollAnswerListener);
        pollAnswerTask.execute(type, store, reference);
    }

    private ServiceCallback<LogResult> pollAnswerListener = new ServiceCallback<LogResult>() {
        @Override
        public void onResult(LogResult result){


        }

        @Override
        public void onFailure(){
            try{
                showDialog(59);
            }catch(Exception e){
                System.out.println(e);
            }
        }
    };
    String trackingId = "";
    @Override
    protected void onStart() {
        // Sends a screen-view hit only outside debug mode, carrying campaign parameters from the
        // stored referrer. Any exception is printed instead of stopping onStart.
        super.onStart();
        try{
            if(!AppPreferences.isDebug(this.getApplicationContext())){
                tracker = ((RenreTix) getApplication()).getTracker();
                tracker.setScreenName(ScreenNames.toScreenName(this.getClass().getSimpleName()));
                trackingId = AppPreferences.getReferrer(this);
                tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(trackingId).build());
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the text from dialog 56 as a tweet on a background thread, then reports the outcome on
     * the main thread.
     */
    class TwitterStatusTask extends AsyncTask<String, Void, Boolean> {

        private Context context;

        public TwitterStatusTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return tweetStatus(strings);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onTweetPosted(result);
        }

        /**
         * Network availability is checked first. Then a successful post greys the Twitter icon and
         * sets tweeted, and a failed one shows dialog 60 with the twitterError2 text.
         */
        protected void onTweetPosted(Boolean posted) {

            hideProgress();
            if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
                showDialog(59);
            }else{
                if(posted) {
                    tweeted = true;
                    twitterIcon.setImageResource(R.drawable.tw_off);

                } else {
                    twitterErrorMessage = getString(R.string.twitterError2);
                    showDialog(60);
                }
            }
        }

        /**
         * Returns true only when both stored token and secret are non-empty and updateStatus
         * returns normally. A blank token returns false without an exception.
         */
        protected Boolean tweetStatus(String... params) {
            try {
                String accessToken = AppPreferences.getTwitterOauthToken(getApplicationContext());
                String accessTokenSecret = AppPreferences.getTwitterOauthTokenSecret(getApplicationContext());

                if(accessToken!=null && accessToken.length()!=0 && accessTokenSecret!=null && accessTokenSecret.length()!=0){

                    AccessToken storedAccessToken = new AccessToken(accessToken, accessTokenSecret);
                    Twitter tws = SessionStore.getInstance(context).getTwitterFactory().getInstance(storedAccessToken);
                    tws.updateStatus(params[0]);
                    return true;
                }
            } catch(TwitterException e) {
                e.printStackTrace();
                hideProgress();
            } catch(Exception e){
                hideProgress();
                showErrorDialog();
            }
            return false;
        }
    }

    /**
     * Turns a verifier, or the stored token, into a usable Twitter session, then opens the tweet
     * editor.
     */
    class TwitterAccessTokenTask extends AsyncTask<String, Void, String> {
        private Context context;

        public TwitterAccessTokenTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchTwitterAccess(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onTwitterLoggedIn(result);
        }

        /**
         * Opens dialog 56 whatever name was returned, including null.
         */
        protected void onTwitterLoggedIn(String handle) {

            showDialog(56);

        }

        /**
         * Empty input reuses the stored token and secret, puts them into SessionStore and reads
         * the user's name. Otherwise it exchanges the request token and verifier for an access
         * token, stores its token and secret, and marks Twitter as logged in.
         */
        protected String fetchTwitterAccess(String... params) {
            String val = null;

            Twitter twitter = SessionStore.getInstance(context).getTwitter();
            RequestToken reqToken = SessionStore.getInstance(context).getRequestToken();

            // Treats null, empty and whitespace-only input all as "no verifier".
            if(params[0] == null || params[0].trim().length() == 0 || params[0].length()==0) {

                String accessToken = AppPreferences.getTwitterOauthToken(getApplicationContext());
                String accessTokenSecret = AppPreferences.getTwitterOauthTokenSecret(getApplicationContext());

                AccessToken storedAccessToken = new AccessToken(accessToken, accessTokenSecret);

                try {
                    SessionStore.getInstance(context).setAccessToken(storedAccessToken);
                    val = SessionStore.getInstance(context).getTwitter().showUser(storedAccessToken.getUserId()).getName();
                } catch (TwitterException e) {
                    e.printStackTrace();
                    hideProgress();
                } catch(Exception e){
                    hideProgress();
                    showErrorDialog();
                }

            } else {

                try {
                    AccessToken accessToken = twitter.getOAuthAccessToken(reqToken, params[0]);
                    AppPreferences.setTwitterOauthToken(getApplicationContext(), accessToken.getToken());
                    AppPreferences.setTwitterOauthTokenSecret(getApplicationContext(), accessToken.getTokenSecret());
                    AppPreferences.setTwitterLoggedIn(getApplicationContext(), true);
                    val = twitter.showUser(accessToken.getUserId()).getName();
                } catch (TwitterException e) {
                    e.printStackTrace();
                    hideProgress();
                    val = null;
                } catch(Exception e){
                    hideProgress();
                    showErrorDialog();
                }
            }
            return val;
        }
    }

    /**
     * Gets a request token from SessionStore off the main thread, then hands it to openTwitterAuth
     * on the main thread to start the web login.
     */
    class TwitterRequestTokenTask extends AsyncTask<String, Void, RequestToken> {
        private Context context;

        public TwitterRequestTokenTask(Context context) {
            this.context = context;
        }

        @Override
        protected RequestToken doInBackground(String... params) {
            return fetchRequestToken(params);
        }

        @Override
        protected void onPostExecute(RequestToken result) {
            onRequestTokenReady(result);
        }

        protected void onRequestTokenReady(RequestToken requestToken) {
            openTwitterAuth(requestToken);
        }

        protected RequestToken fetchRequestToken(String... params) {
            return SessionStore.getInstance(context).getRequestToken();
        }
    }
}
