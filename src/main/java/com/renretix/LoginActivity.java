/*
 * Runs an email-and-password login screen that hands an Order2 session back to the activity that
 * started it. onCreate restores the session and a leave time, and registers itself as TextWatcher
 * on both fields so that updateLoginButton tracks whether both hold text. It also watches layout
 * height to swap two buttons when the soft keyboard opens. onLoginClick validates input and calls
 * login, whose callback stores the user through storeUser and then calls loadLocations. The
 * locations callback ends the activity through finishWithSession with result -1. Errors are shown
 * through three managed dialogs built in onCreateDialog under ids 59, 60 and 61, and dialog 60
 * shows whatever dialogMessage held when it was shown.
 */
package com.renretix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tracking.lifecycle.ActivityTracker;
import com.google.android.gms.analytics.Tracker;
import com.renretix.analytics.EventLogger;
import com.renretix.model.City;
import com.renretix.model.Order2;
import com.renretix.services.ServiceCallback;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.user.DataCall;
import com.renretix.services.user.LocationsResponse;
import com.renretix.services.user.LoginUserCall;
import com.renretix.services.user.LoginUserResult;
import com.renretix.services.user.RecoveryPasswordCall;
import com.renretix.services.user.RecoveryPasswordResult;
import com.renretix.utils.AppConfig;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.EmailValidator;
import com.renretix.utils.ScreenNames;
import com.renretix.utils.TextFieldUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * The activity is its own TextWatcher for both input fields; of the three watcher methods only
 * onTextChanged does any work.
 */
public class LoginActivity extends ActionBarActivity implements TextWatcher {
    EditText emailField;
    EditText passwordField;
    Button loginButton;
    Button keyboardHiddenButton;
    Button keyboardShownButton;
    Typeface regularTypeface;
    Typeface mediumTypeface;
    Typeface lightTypeface;
    /**
     * These hold the instances built in onCreateDialog so that the click listeners there can
     * dismiss them.
     */
    Dialog connectionErrorDialog;
    Dialog messageDialog;
    Dialog facebookUserDialog;
    /**
     * Read from the came_from_cart extra and only passed on to PasswordRecoveryActivity.
     */
    boolean cameFromCart;
    /**
     * Start point from which checkSessionTimeout measures the timeout; it is reset to now at each
     * check that doesn't back out and whenever state is saved.
     */
    Calendar leaveTime;
    Tracker tracker;
    private LoginUserCall loginCall;
    private DataCall locationsCall;
    private RecoveryPasswordCall recoveryCall;
    private LogService logService;
    /**
     * Comes from the extra_session extra or the saved state, is filled by storeUser and the
     * locations callback, and is returned by finishWithSession.
     */
    private Order2 session;
    /**
     * True only while both fields hold text, as set by updateLoginButton; onLoginClick uses it to
     * choose between validating and showing the empty-fields message.
     */
    private boolean loginEnabled;
    private ActionBar actionBar;
    private ImageView emailErrorIcon;
    private View emailErrorLine;
    private TextView emailErrorText;
    private TextView passwordErrorText;
    /**
     * Text for dialog 60; it is set right before each showDialog(60) because onPrepareDialog
     * copies it into the dialog on every show.
     */
    String dialogMessage;
    private ServiceCallback<LoginUserResult> loginCallback;
    private ServiceCallback<LocationsResponse> locationsCallback;
    private ServiceCallback<RecoveryPasswordResult> recoveryCallback;
    private ServiceCallback<LogResult> logCallback;
    /**
     * Campaign referrer read in onStart; it stays empty in debug builds, where onStart skips the
     * tracker.
     */
    String referrer = "";

    public LoginActivity() {
        super();
        this.loginEnabled = false;
        this.dialogMessage = "";
        // The callbacks are built as inner classes so that each can reach the activity's views and
        // session through LoginActivity.this when its call finishes.
        this.loginCallback = new ServiceCallback<LoginUserResult>() {
            @Override
            public void onResult(final LoginUserResult result) {
                try {
                    // In test mode every tutorial is marked seen before the result is examined,
                    // whatever the result turns out to be.
                    if (AppPreferences.isTest(LoginActivity.this.getApplicationContext())) {
                        AppPreferences.setHomeTutorialSeen(LoginActivity.this.getApplicationContext(), true);
                        AppPreferences.setMenuTutorialSeen(LoginActivity.this.getApplicationContext(), true);
                        AppPreferences.setSearchByAddressTutorialSeen(LoginActivity.this.getApplicationContext(), true);
                    }
                    // A null result or a non-zero status enters this chain, and the message string
                    // picks which error is shown. A result with none of those messages but with a
                    // user is stored. A null result reaches result.getUser(), which throws, and
                    // the catch then shows login_error.
                    if (result == null || result.statusCode != 0) {
                        if (result != null && result.message != null && result.message.equals("USR_FACEBOOK")) {
                            // USR_FACEBOOK opens dialog 61, which offers password recovery,
                            // leaving with result 25, or cancel.
                            LoginActivity.this.showDialog(61);
                        }
                        else if (result != null && result.message != null && result.message.equals("USR_INVALID_EMAIL")) {
                            // Padding is read before setBackgroundResource and put back
                            // afterwards, because setting a background drawable can replace a
                            // view's padding; top and right are set to 0.
                            final int paddingBottom = LoginActivity.this.emailField.getPaddingBottom();
                            final int paddingLeft = LoginActivity.this.emailField.getPaddingLeft();
                            LoginActivity.this.emailField.setBackgroundResource(R2.DrawableIds.input_error_background);
                            LoginActivity.this.emailField.setPadding(paddingLeft, 0, 0, paddingBottom);
                            LoginActivity.this.emailErrorText.setVisibility(0);
                        }
                        else if (result != null && result.message != null && result.message.equals("USR_INVALID_PASSWORD")) {
                            final int paddingBottom2 = LoginActivity.this.emailField.getPaddingBottom();
                            final int paddingLeft2 = LoginActivity.this.emailField.getPaddingLeft();
                            LoginActivity.this.passwordField.setBackgroundResource(R2.DrawableIds.input_error_background);
                            LoginActivity.this.passwordField.setPadding(paddingLeft2, 0, 0, paddingBottom2);
                            LoginActivity.this.passwordErrorText.setVisibility(0);
                        }
                        else if (result != null && result.message != null && result.message.equals("USR_INVALID_CREDENTIALS")) {
                            // USR_INVALID_CREDENTIALS and an unmatched message with no user both
                            // end in the same invalid_credentials text in dialog 60.
                            LoginActivity.this.dialogMessage = LoginActivity.this.getString(R2.StringIds.invalid_credentials);
                            LoginActivity.this.showDialog(60);
                        }
                        else if (result.getUser() != null) {
                            // storeUser reads getUser() many times, which this branch has just
                            // checked is non-null; loadLocations then ends the activity from its
                            // own callback.
                            storeUser(LoginActivity.this.getApplicationContext(), LoginActivity.this.session, result);
                            LoginActivity.this.loadLocations();
                        }
                        else {
                            LoginActivity.this.dialogMessage = LoginActivity.this.getString(R2.StringIds.invalid_credentials);
                            LoginActivity.this.showDialog(60);
                        }
                    }
                    else {
                        // a status code of 0 is reported to the log service
                        LoginActivity.this.sendServiceLog("LoginUser", LoginActivity.this.session.getCity(), LoginActivity.this.session.getFirstName());
                    }
                }
                catch (Exception e) {
                    // Any exception while handling the result ends in the generic login_error
                    // message rather than leaving the screen without feedback.
                    LoginActivity.this.dialogMessage = LoginActivity.this.getString(R2.StringIds.login_error);
                    LoginActivity.this.showDialog(60);
                }
            }

            @Override
            public void onFailure() {
                try {
                    // A failed call shows dialog 59, which can't be cancelled and closes only
                    // through its OK button.
                    LoginActivity.this.showDialog(59);
                }
                catch (Exception e) {
                    System.out.println(e);
                }
            }
        };
        this.locationsCallback = new ServiceCallback<LocationsResponse>() {
            @Override
            public void onResult(final LocationsResponse result) {
                // Addresses are copied into the session only when the result is null or non-zero
                // and still carries a non-empty list; a status of 0 only sends a log.
                if (result == null || result.statusCode != 0) {
                    if (result != null && result.getLocations() != null && !result.getLocations().isEmpty()) {
                        LoginActivity.this.session.setAddresses(result.getLocations());
                    }
                }
                else {
                    LoginActivity.this.sendServiceLog("GetLocations", LoginActivity.this.session.getCity(), LoginActivity.this.session.getFirstName());
                }
                // This runs after every result branch, so a locations response of any kind ends
                // the activity with the session.
                LoginActivity.this.finishWithSession();
            }

            @Override
            public void onFailure() {
                try {
                    LoginActivity.this.showDialog(59);
                }
                catch (Exception e) {
                    System.out.println(e);
                }
            }
        };
        this.recoveryCallback = new ServiceCallback<RecoveryPasswordResult>() {
            @Override
            public void onResult(final RecoveryPasswordResult result) {
                // A non-null result with a non-zero status shows password_recovery_failed, and a
                // null result shows password_recovery_error; status 0 shows no dialog and only
                // sends a log.
                if (result == null || result.statusCode != 0) {
                    if (result != null) {
                        LoginActivity.this.dialogMessage = LoginActivity.this.getString(R2.StringIds.password_recovery_failed);
                        LoginActivity.this.showDialog(60);
                    }
                    else {
                        LoginActivity.this.dialogMessage = LoginActivity.this.getString(R2.StringIds.password_recovery_error);
                        LoginActivity.this.showDialog(60);
                    }
                }
                else {
                    LoginActivity.this.sendServiceLog("RecoveryPassword", LoginActivity.this.session.getCity(), LoginActivity.this.session.getFirstName());
                }
            }

            @Override
            public void onFailure() {
                try {
                    LoginActivity.this.showDialog(59);
                }
                catch (Exception ex) {}
            }
        };
        this.logCallback = new ServiceCallback<LogResult>() {
            // Results of the log call are ignored; only a failure is surfaced, as dialog 59.
            @Override
            public void onResult(final LogResult result) {
            }

            @Override
            public void onFailure() {
                try {
                    LoginActivity.this.showDialog(59);
                }
                catch (Exception e) {
                    System.out.println(e);
                }
            }
        };
    }

    /**
     * A login's token and user are kept: the token and hash in the preferences, the user's data
     * in the session. LoginRegisterUserInterface's Facebook login keeps its user the same way.
     */
    static void storeUser(final Context context, final Order2 session, final LoginUserResult result) {
        // The login callback in this class calls this only after checking that getUser() is
        // non-null; every line below reads that same user object.
        AppPreferences.setApiToken(context, result.getAccessToken());
        AppPreferences.setUserHash(context, result.getUser().getHash());
        AppPreferences.setUserIsNew(context, false);
        session.setUserId(result.getUser().getId());
        session.setUserHash(result.getUser().getHash());
        session.setEmail(result.getUser().getEmail());
        session.setUserBirthDate(result.getUser().getBirthDate());
        session.setFirstName(result.getUser().getName());
        session.setLastName(result.getUser().getLastName());
        session.setIdentityCard(result.getUser().getIdentityCard());
        session.setUserGender(result.getUser().getGender());
        session.setUserCountry(result.getUser().getCountry());
        session.setUserCity(result.getUser().getCity());
        session.setSubscribed(result.getUser().isReceivesNewsletter());
        session.setAvatar(result.getUser().getAvatar());
        session.setAnonymous(false);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Applied before setContentView, so resources inflated afterwards see the stored language
        // setting.
        AppPreferences.setAppLocale(this.getBaseContext(), this.getApplicationContext(), AppPreferences.getLanguage(this.getApplicationContext()));
        this.setContentView(R2.LayoutIds.activity_login);
        this.regularTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf");
        this.mediumTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Medium.ttf");
        this.lightTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf");
        (this.actionBar = this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // The up arrow is shown without the home icon; setupActionBar then replaces the built-in
        // title with a custom view.
        this.actionBar.setDisplayShowHomeEnabled(false);
        this.actionBar.setHomeButtonEnabled(true);
        this.setupActionBar(this.getString(R2.StringIds.login_title));
        (this.emailField = (EditText)this.findViewById(R2.ViewIds.login_email)).setTypeface(this.regularTypeface);
        (this.passwordField = (EditText)this.findViewById(R2.ViewIds.login_password)).setTypeface(this.regularTypeface);
        (this.loginButton = (Button)this.findViewById(R2.ViewIds.login_button)).setTypeface(this.mediumTypeface);
        (this.keyboardHiddenButton = (Button)this.findViewById(R2.ViewIds.keyboard_hidden_button)).setTypeface(this.regularTypeface);
        (this.keyboardShownButton = (Button)this.findViewById(R2.ViewIds.keyboard_shown_button)).setTypeface(this.regularTypeface);
        // Both fields report to onTextChanged, which keeps loginEnabled and the button's look in
        // step with their contents.
        this.emailField.addTextChangedListener(this);
        this.passwordField.addTextChangedListener(this);
        this.emailErrorIcon = (ImageView)this.findViewById(R2.ViewIds.email_error_icon);
        this.emailErrorLine = this.findViewById(R2.ViewIds.email_error_line);
        (this.emailErrorText = (TextView)this.findViewById(R2.ViewIds.email_error_text)).setTypeface(this.lightTypeface);
        (this.passwordErrorText = (TextView)this.findViewById(R2.ViewIds.password_error_text)).setTypeface(this.lightTypeface);
        final Intent intent = this.getIntent();
        this.cameFromCart = intent.getBooleanExtra("came_from_cart", false);
        // A restored activity takes the session and leave time from the keys written by
        // onSaveInstanceState and checks the timeout at once; a fresh one takes the session from
        // the intent and starts the clock now.
        if (bundle != null) {
            this.session = (Order2)bundle.getSerializable("extra_session");
            this.leaveTime = (Calendar)bundle.getSerializable("calendarLeave");
            this.checkSessionTimeout();
        }
        else {
            this.session = (Order2)intent.getSerializableExtra("extra_session");
            this.leaveTime = Calendar.getInstance();
        }
        // height difference above which the soft keyboard is considered open
        final int keyboardThreshold = (int)(150.0f * this.getResources().getDisplayMetrics().density);
        final View viewById = this.findViewById(R2.ViewIds.login_root);
        viewById.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The gap between the root view's height and login_root's height grows when the
                // keyboard takes space. At density 2.0 the threshold is 300 px, so a gap above 300
                // px shows keyboardShownButton and hides keyboardHiddenButton (8 is GONE, 0 is
                // VISIBLE).
                if (viewById.getRootView().getHeight() - viewById.getHeight() > keyboardThreshold) {
                    LoginActivity.this.keyboardHiddenButton.setVisibility(8);
                    LoginActivity.this.keyboardShownButton.setVisibility(0);
                }
                else {
                    LoginActivity.this.keyboardHiddenButton.setVisibility(0);
                    LoginActivity.this.keyboardShownButton.setVisibility(8);
                }
            }
        });
    }

    /**
     * Called from onCreate on restore and from every onResume; backing out goes through
     * onBackPressed, so the caller gets result 0 and no session.
     */
    public void checkSessionTimeout() {
        final Calendar instance = Calendar.getInstance();
        final long convert = TimeUnit.MILLISECONDS.convert(AppConfig.sessionTimeoutMinutes, TimeUnit.MINUTES);
        // Backs out only when both hold: at least AppConfig.sessionTimeoutMinutes have passed
        // since leaveTime, and the session has a cart with a count above zero. For example, a
        // 30-minute timeout converts to 1,800,000 ms. In every other case leaveTime restarts at
        // now, so the timeout is measured from the last check.
        if (instance.getTime().getTime() - this.leaveTime.getTime().getTime() >= convert && this.session.getCart() != null && this.session.getCart().getCount() > 0) {
            this.onBackPressed();
        }
        else {
            this.leaveTime = Calendar.getInstance();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with activityPaused in onPause so the tracker sees each foreground period.
        ActivityTracker.activityResumed();
        EventLogger.logEvent("LoginActivity", this.session, null, AppPreferences.getCoordinates(this.getApplicationContext()));
        // Checked on each resume, so time spent away counts from the leaveTime last saved or
        // reset.
        this.checkSessionTimeout();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.activityPaused();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest call of each kind is held in these fields, so an earlier call of the
        // same kind that was replaced is not cancelled here.
        if (this.loginCall != null) {
            this.loginCall.dismissProgress();
            this.loginCall.cancel(true);
        }
        if (this.locationsCall != null) {
            this.locationsCall.dismissProgress();
            this.locationsCall.cancel(true);
        }
        if (this.recoveryCall != null) {
            this.recoveryCall.dismissProgress();
            this.recoveryCall.cancel(true);
        }
        if (this.logService != null) {
            this.logService.dismissProgress();
            this.logService.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean b = true;
        switch (menuItem.getItemId()) {
            default: {
                b = super.onOptionsItemSelected(menuItem);
                break;
            }
            // The action bar's up button leaves the same way as Back, with result 0.
            case android.R.id.home: {
                this.onBackPressed();
                break;
            }
        }
        return b;
    }

    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        // Dialog 60 is removed so it isn't kept as a managed dialog; dialogMessage isn't saved, so
        // a restored copy would show an empty message.
        this.removeDialog(60);
        final Calendar instance = Calendar.getInstance();
        // The save time becomes both the saved value and the live leaveTime, so a check after
        // restore measures time from this point.
        bundle.putSerializable("calendarLeave", instance);
        this.leaveTime = instance;
        bundle.putSerializable("extra_session", this.session);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Hides the built-in title and installs a custom view whose title shows the given text in the
     * medium typeface and whose subtitle is gone.
     */
    private void setupActionBar(final String text) {
        this.actionBar.setIcon(R2.DrawableIds.action_bar_icon);
        this.actionBar.setDisplayShowCustomEnabled(true);
        this.actionBar.setDisplayShowTitleEnabled(false);
        // Any earlier custom view is cleared before the new one is inflated and set.
        this.actionBar.setCustomView((View)null);
        final View inflate = ((LayoutInflater)this.getSystemService("layout_inflater")).inflate(R2.LayoutIds.action_bar_custom, null);
        ((TextView)inflate.findViewById(R2.ViewIds.action_bar_subtitle)).setVisibility(8);
        final TextView textView = (TextView)inflate.findViewById(R2.ViewIds.action_bar_title);
        textView.setVisibility(0);
        textView.setText(text);
        textView.setTypeface(this.mediumTypeface);
        this.actionBar.setCustomView(inflate);
    }

    @Override
    public void onBackPressed() {
        // 0 is RESULT_CANCELED; the empty Intent carries no session back.
        this.setResult(0, new Intent());
        this.finish();
    }

    public void finishForFacebookLogin() {
        // Result 25 is set only from the facebook_login_button in dialog 61.
        this.setResult(25, new Intent());
        this.finish();
    }

    /**
     * -1 is RESULT_OK, and this is the only exit that puts the session in extra_session.
     */
    public void finishWithSession() {
        final Intent intent = new Intent();
        intent.putExtra("extra_session", this.session);
        this.setResult(-1, intent);
        this.finish();
    }

    private boolean isInputValid() {
        // The password needs at least 5 characters, so "abcd" (4) fails and "abcde" (5) passes;
        // the length counts untrimmed text, while login sends trimmed text.
        return EmailValidator.isValid(this.emailField) && this.passwordField.getText().toString().length() >= 5;
    }

    /**
     * There are three outcomes: fields not both filled shows the empty_fields dialog and marks the
     * empty ones; filled but invalid marks each failing field; valid clears every error mark and
     * calls login.
     */
    public void onLoginClick(final View view) {
        // The email field's padding is captured before any background changes and is reused for
        // both fields.
        final int paddingBottom = this.emailField.getPaddingBottom();
        final int paddingLeft = this.emailField.getPaddingLeft();
        if (this.loginEnabled) {
            if (this.isInputValid()) {
                ((InputMethodManager)this.getSystemService("input_method")).hideSoftInputFromWindow(this.emailField.getWindowToken(), 0);
                // tracker is null in debug builds because onStart sets it only otherwise; the
                // referrer adds campaign parameters to the event.
                if (!AppPreferences.isDebug(this.getApplicationContext()) && this.tracker != null) {
                    this.tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Login").setAction("ButtonPressed").setLabel("EmailLogin").setCampaignParamsFromUrl(this.referrer).build());
                }
                this.emailField.setBackgroundResource(R2.DrawableIds.input_background);
                this.emailField.setPadding(paddingLeft, 0, 0, paddingBottom);
                this.emailErrorIcon.setVisibility(8);
                this.emailErrorLine.setVisibility(8);
                this.emailErrorText.setVisibility(8);
                this.passwordField.setBackgroundResource(R2.DrawableIds.input_background);
                this.passwordField.setPadding(paddingLeft, 0, 0, paddingBottom);
                this.passwordField.setPadding(paddingLeft, 0, 0, paddingBottom);
                this.passwordErrorText.setVisibility(8);
                this.login();
            }
            else {
                if (this.passwordField.getText().toString().length() < 5) {
                    this.passwordField.setBackgroundResource(R2.DrawableIds.input_error_background);
                    this.passwordField.setPadding(paddingLeft, 0, 0, paddingBottom);
                    this.passwordErrorText.setVisibility(0);
                }
                else {
                    this.passwordField.setBackgroundResource(R2.DrawableIds.input_background);
                    this.passwordField.setPadding(paddingLeft, 0, 0, paddingBottom);
                    this.passwordErrorText.setVisibility(8);
                }
                if (!EmailValidator.isValid(this.emailField)) {
                    this.emailField.setBackgroundResource(R2.DrawableIds.input_error_background);
                    this.emailField.setPadding(paddingLeft, 0, 0, paddingBottom);
                    this.emailErrorIcon.setVisibility(0);
                    this.emailErrorLine.setVisibility(0);
                    this.emailErrorText.setVisibility(0);
                }
                else {
                    this.emailField.setBackgroundResource(R2.DrawableIds.input_background);
                    this.emailField.setPadding(paddingLeft, 0, 0, paddingBottom);
                    this.emailErrorIcon.setVisibility(8);
                    this.emailErrorLine.setVisibility(8);
                    this.emailErrorText.setVisibility(8);
                }
            }
        }
        else {
            this.passwordErrorText.setVisibility(8);
            this.emailErrorText.setVisibility(8);
            this.dialogMessage = this.getString(R2.StringIds.empty_fields);
            this.showDialog(60);
            // The password is checked before the email, so when both are empty the email field,
            // which requests focus last, ends up with focus.
            if (TextFieldUtils.isEmpty(this.passwordField)) {
                this.passwordField.setBackgroundResource(R2.DrawableIds.input_error_background);
                this.passwordField.setPadding(paddingLeft, 0, 0, paddingBottom);
                this.passwordField.requestFocus();
            }
            else {
                this.passwordField.setBackgroundResource(R2.DrawableIds.input_background);
                this.passwordField.setPadding(paddingLeft, 0, 0, paddingBottom);
            }
            if (TextFieldUtils.isEmpty(this.emailField)) {
                this.emailField.setBackgroundResource(R2.DrawableIds.input_error_background);
                this.emailField.setPadding(paddingLeft, 0, 0, paddingBottom);
                this.emailField.requestFocus();
            }
            else {
                this.emailField.setBackgroundResource(R2.DrawableIds.input_background);
                this.emailField.setPadding(paddingLeft, 0, 0, paddingBottom);
            }
        }
    }

    public void onNewUserClick(final View view) {
        this.setResult(24, new Intent());
        this.finish();
    }

    private void login() {
        this.loginCall = new LoginUserCall(this, true);
        this.loginCall.setCallback(this.loginCallback);
        final String trimmedText = TextFieldUtils.getTrimmedText(this.emailField);
        final String trimmedText2 = TextFieldUtils.getTrimmedText(this.passwordField);
        // If the package lookup fails, versionName stays empty and the login call still runs.
        String versionName = "";
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        }
        catch (final PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        // The request requires the session to have a city with a country, whose code is sent with
        // the credentials.
        this.loginCall.execute(trimmedText, trimmedText2, null, null, Boolean.valueOf(true), versionName, this.session.getCity().getCountry().getId());
    }

    /**
     * Uses the same country id as login; its callback, not this method, ends the activity.
     */
    private void loadLocations() {
        (this.locationsCall = new DataCall(this, true)).setCallback(this.locationsCallback);
        this.locationsCall.execute(this.session.getCity().getCountry().getId());
    }

    private void updateLoginButton() {
        // Untrimmed text is compared with "", so a field holding only spaces counts as filled and
        // enables the button.
        if (!this.emailField.getText().toString().equals("") && !this.passwordField.getText().toString().equals("")) {
            this.loginButton.setBackgroundResource(R2.DrawableIds.button_enabled_background);
            this.loginButton.setTextColor(this.getResources().getColor(R2.ColorRes.button_enabled_text));
            this.loginEnabled = true;
        }
        else {
            this.loginButton.setBackgroundResource(R2.DrawableIds.button_disabled_background);
            this.loginButton.setTextColor(this.getResources().getColor(R2.ColorRes.button_disabled_text));
            this.loginEnabled = false;
        }
    }

    @Override
    public void afterTextChanged(final Editable editable) {
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        // Emptying the email field clears its error marks at once; the password field's marks stay
        // until the next login click.
        if (this.emailField.getText().toString().equals("")) {
            this.emailField.setBackgroundResource(R2.DrawableIds.input_background);
            this.emailErrorIcon.setVisibility(8);
            this.emailErrorLine.setVisibility(8);
            this.emailErrorText.setVisibility(8);
        }
        this.updateLoginButton();
    }

    /**
     * Setting the text to "" also fires onTextChanged, which re-evaluates the login button.
     */
    public void onCancelEmailClick(final View view) {
        this.emailField.setBackgroundResource(R2.DrawableIds.input_background);
        this.emailField.setText("");
        this.emailErrorIcon.setVisibility(8);
        this.emailErrorLine.setVisibility(8);
        this.emailErrorText.setVisibility(8);
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (60 == id) {
            this.messageDialog = dialog;
            ((TextView)this.messageDialog.findViewById(R2.ViewIds.dialog_message_text)).setText(this.dialogMessage);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog onCreateDialog = null;
        if (61 == id) {
            (this.facebookUserDialog = new Dialog(this)).requestWindowFeature(1);
            this.facebookUserDialog.setCanceledOnTouchOutside(true);
            this.facebookUserDialog.setContentView(R2.LayoutIds.dialog_facebook_user);
            ((Button)this.facebookUserDialog.findViewById(R2.ViewIds.recover_password_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    LoginActivity.this.facebookUserDialog.dismiss();
                    // This path sends the trimmed email straight to RecoveryPasswordCall, while
                    // onForgotPasswordClick instead opens PasswordRecoveryActivity.
                    LoginActivity.this.recoverPassword();
                }
            });
            ((Button)this.facebookUserDialog.findViewById(R2.ViewIds.facebook_login_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    LoginActivity.this.facebookUserDialog.dismiss();
                    LoginActivity.this.finishForFacebookLogin();
                }
            });
            ((Button)this.facebookUserDialog.findViewById(R2.ViewIds.cancel_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    LoginActivity.this.facebookUserDialog.dismiss();
                }
            });
            onCreateDialog = this.facebookUserDialog;
        }
        else if (60 == id) {
            (this.messageDialog = new Dialog(this)).requestWindowFeature(1);
            this.messageDialog.setCanceledOnTouchOutside(true);
            this.messageDialog.setContentView(R2.LayoutIds.dialog_message);
            ((TextView)this.messageDialog.findViewById(R2.ViewIds.dialog_message_text)).setText(this.dialogMessage);
            ((RelativeLayout)this.messageDialog.findViewById(R2.ViewIds.dialog_message_container)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    LoginActivity.this.messageDialog.dismiss();
                }
            });
            onCreateDialog = this.messageDialog;
        }
        else if (59 == id) {
            (this.connectionErrorDialog = new Dialog(this)).requestWindowFeature(1);
            // Not cancelable, so Back doesn't close it; only dialog_ok_button does.
            this.connectionErrorDialog.setCancelable(false);
            this.connectionErrorDialog.setContentView(R2.LayoutIds.dialog_connection_error);
            ((Button)this.connectionErrorDialog.findViewById(R2.ViewIds.dialog_ok_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    LoginActivity.this.connectionErrorDialog.dismiss();
                }
            });
            onCreateDialog = this.connectionErrorDialog;
        }
        else {
            // Any other id falls through to the superclass.
            onCreateDialog = super.onCreateDialog(id);
        }
        return onCreateDialog;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Only request 26, sent by onForgotPasswordClick, with result 0 replaces the session with
        // the one that PasswordRecoveryActivity put in the intent.
        if (resultCode == 0 && requestCode == 26) {
            this.session = (Order2)intent.getSerializableExtra("extra_session");
        }
    }

    public void onForgotPasswordClick(final View view) {
        final Intent intent = new Intent(this, PasswordRecoveryActivity.class);
        intent.putExtra("extra_session", this.session);
        intent.putExtra("came_from_cart", this.cameFromCart);
        // Request code 26 matches the check in onActivityResult, which takes a session back from
        // this activity.
        this.startActivityForResult(intent, 26);
    }

    private void recoverPassword() {
        this.recoveryCall = new RecoveryPasswordCall(this, true);
        this.recoveryCall.setCallback(this.recoveryCallback);
        // The recovery callback shows the outcome in dialog 60 or sends a log on status 0.
        this.recoveryCall.execute(TextFieldUtils.getTrimmedText(this.emailField));
    }

    /**
     * Only the latest LogService is kept in logService, which onDestroy cancels; a failure shows
     * dialog 59 through logCallback.
     */
    public void sendServiceLog(final String s, final City city, final String s2) {
        (this.logService = new LogService(this)).setCallback(this.logCallback);
        this.logService.execute(s, city, s2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Outside debug builds this sets the tracker, screen name and referrer and then sends
            // a screen view. Any exception, such as a failed cast of getApplication() to RenreTix,
            // is printed, and tracker may stay null.
            if (!AppPreferences.isDebug(this.getApplicationContext())) {
                this.tracker = ((RenreTix)this.getApplication()).getTracker();
                this.tracker.setScreenName(ScreenNames.toScreenName(this.getClass().getSimpleName()));
                this.referrer = AppPreferences.getReferrer(this);
                this.tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(this.referrer).build());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
