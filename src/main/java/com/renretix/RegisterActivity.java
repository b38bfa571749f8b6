/*
 * Runs an email sign-up screen: the user enters first name, last name, email and password, and the
 * form goes to RegisterUpdateUserService. That service's callback either shows an error dialog,
 * starts a LogService request, or fills the shared Order2 session and returns it to the caller
 * with RESULT_OK. Every text change re-runs updateSubmitButton, which sets formValid;
 * onCreateAccountClick gates submission first on formValid and then on isInputValid. The session,
 * prefill names, token and register page arrive as intent extras or from saved instance state.
 * leaveTime and checkSessionTimeout send the user back when a session holding cart items has been
 * away too long, and dialog ids 60 and 59 are built in onCreateDialog and refreshed in
 * onPrepareDialog.
 */
package com.renretix;

import android.app.Activity;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.mobileapptracker.MobileAppTracker;
import com.renretix.analytics.EventLogger;
import com.renretix.model.City;
import com.renretix.model.Order2;
import com.renretix.services.ServiceCallback;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.user.RegisterUpdateUserResult;
import com.renretix.services.user.RegisterUpdateUserService;
import com.renretix.utils.AnalyticsTracker;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.EmailValidator;
import com.renretix.utils.ScreenNames;
import com.renretix.utils.TextFieldUtils;
import com.renretix.utils.TwitterConfig;
import com.tracking.lifecycle.ActivityTracker;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the TextWatcher for all four input fields, so every edit in any of them lands in
 * onTextChanged.
 */
public class RegisterActivity extends ActionBarActivity implements TextWatcher {

    private ActionBar actionBar;
    private TextView emailError;
    private TextView passwordError;

    EditText firstNameField;
    EditText lastNameField;
    EditText emailField;
    EditText passwordField;

    Button createButton;

    /**
     * Booking session received from the caller; it supplies the city and country id for the
     * request and is filled with the new user's data before being returned.
     */
    private Order2 session;
    /**
     * True only while all four fields hold non-blank text, as recomputed by updateSubmitButton on
     * each edit.
     */
    private boolean formValid = false;

    /**
     * Text shown by the error dialog (id 60); it has to be set before showDialog(60) because
     * onCreateDialog and onPrepareDialog both copy it into the dialog.
     */
    String dialogMessage = "";

    Typeface typefaceMedium;
	Typeface typefaceRegular;
    Typeface typefaceLight;

    Dialog errorDialog;
    Dialog waitDialog;

    Button alreadyUserButton,alternateButton;

    /**
     * Prefill values passed in by the caller; together with fbToken they decide whether the name
     * fields are filled and locked.
     */
    String firstNameValue = "",lastNameValue = "";
    String fbToken = "";

    /**
     * Stays null unless install tracking is enabled outside debug mode, and is used only under
     * that same condition.
     */
    public MobileAppTracker mobileTracker = null;

    /**
     * Passed to trackRegistration on success; the default is replaced by the intent extra or saved
     * value, which is null when that value is absent.
     */
    String registerPage = "Results";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Applies the stored language before the title and messages below are read from resources,
        // so they come in that locale.
        AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));

		// Install tracking starts only when the app is not in debug mode and the resource flag
		// enables it.
		if(!AppPreferences.isDebug(getApplicationContext()) && getResources().getBoolean(R.bool.enable_install_tracking)){
			//Init MobileAppTracker
			MobileAppTracker.init(getApplicationContext(), "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");
			mobileTracker = MobileAppTracker.getInstance();
		}
        // Typefaces are loaded first because setupToolbar and the field setup below both apply
        // them.
        typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        typefaceMedium=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        typefaceLight=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        // Called after typefaceMedium is set, since the toolbar title uses it.
        setupToolbar(this.getString(R.string.welcome_spanish));

        firstNameField = (EditText) this.findViewById(R.id.ed_register_fname);
        firstNameField.setTypeface(typefaceRegular);

        lastNameField = (EditText) this.findViewById(R.id.ed_register_lname);
        lastNameField.setTypeface(typefaceRegular);

        emailField = (EditText) this.findViewById(R.id.ed_register_email);
        emailField.setTypeface(typefaceRegular);

        passwordField = (EditText) this.findViewById(R.id.ed_register_password);
        passwordField.setTypeface(typefaceRegular);

        createButton = (Button) this.findViewById(R.id.btn_register_submit);
        createButton.setTypeface(typefaceMedium);

        alreadyUserButton = (Button) this.findViewById(R.id.register_already_user);
        alreadyUserButton.setTypeface(typefaceRegular);

        alternateButton = (Button) this.findViewById(R.id.register_with_alternate);
        alternateButton.setTypeface(typefaceRegular);

        emailError = (TextView) this.findViewById(R.id.email_error);
        passwordError = (TextView) this.findViewById(R.id.password_error);

        emailError.setTypeface(typefaceLight);
        passwordError.setTypeface(typefaceLight);

        // The watcher is attached before the names are prefilled below, so setText on them already
        // updates the submit button state.
        emailField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);
        firstNameField.addTextChangedListener(this);
        lastNameField.addTextChangedListener(this);

        Intent intent = this.getIntent();

        // A restored instance reads the same keys that onSaveInstanceState wrote, plus the time of
        // that save; a fresh start takes them from the launching intent and starts the clock now.
        if(savedInstanceState != null) {
            session = (Order2) savedInstanceState.getSerializable("extra_session");
            firstNameValue = savedInstanceState.getString("first_name");
            lastNameValue = savedInstanceState.getString("last_name");
            fbToken = savedInstanceState.getString("fb_token");
            registerPage = savedInstanceState.getString("register_page");
            leaveTime = (Calendar) savedInstanceState.getSerializable("calendarLeave");
            // Runs the timeout check against the saved leave time, which may close the screen at
            // once.
            checkSessionTimeout();
        } else {
            session = (Order2) intent.getSerializableExtra("extra_session");
            firstNameValue = intent.getStringExtra("first_name");
            lastNameValue = intent.getStringExtra("last_name");
            fbToken = intent.getStringExtra("fb_token");
            registerPage = intent.getStringExtra("register_page");
            leaveTime = Calendar.getInstance();
        }

        // Only when both names and a token are present are the names filled and made read-only,
        // leaving the user to supply just email and password.
        if(firstNameValue != null && !firstNameValue.equals("")
                && lastNameValue!= null && !lastNameValue.equals("") && fbToken != null && !fbToken.equals("")){
            firstNameField.setText(firstNameValue);
            lastNameField.setText(lastNameValue);
            firstNameField.setEnabled(false);
            lastNameField.setEnabled(false);
            emailField.requestFocus();
        }
        // The threshold scales 150 by screen density, e.g. density 2.0 gives 300 pixels.
        int minKeyboardHeight = (int)(getResources().getDisplayMetrics().density * 150);
        final View rootContent =  findViewById(R.id.register_root_content);
        rootContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            public void onGlobalLayout() {
                // The gap between the window's root height and this content's height grows when
                // the soft keyboard shrinks the content.
                int heightDiff = rootContent.getRootView().getHeight() - rootContent.getHeight();
                if (heightDiff > minKeyboardHeight) // if more than 150dp, its probably a keyboard...
                {
                    // While the keyboard is up, the alternate button replaces the already-user
                    // button, and the swap reverses when it closes.
                    alreadyUserButton.setVisibility(View.GONE);
                    alternateButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    alreadyUserButton.setVisibility(View.VISIBLE);
                    alternateButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Compares the time since leaveTime with a limit in minutes taken from
     * TwitterConfig.resultsPerPage; a limit of 15 gives 900000 ms. Only when the limit is reached
     * and the session's cart holds at least one item does it leave through onBackPressed with
     * RESULT_CANCELED; otherwise the clock restarts at now. Needs leaveTime and session to be set.
     */
    public void checkSessionTimeout(){
        Calendar currentTime = Calendar.getInstance();
        long differenceMillis;
        long minutesInMs;
        long minutesSession = TwitterConfig.resultsPerPage;

        minutesInMs = TimeUnit.MILLISECONDS.convert(minutesSession, TimeUnit.MINUTES);
        differenceMillis= currentTime.getTime().getTime() - leaveTime.getTime().getTime();
        if((differenceMillis >= minutesInMs) && session.getCart() != null && session.getCart().getItemCount() > 0 ){
            this.onBackPressed();
        }
        else{
            leaveTime = Calendar.getInstance();
        }
    }
    /**
     * Logs the screen view with the session and stored coordinates, then re-checks the timeout;
     * leaveTime was last set by onSaveInstanceState or the previous check, so time spent in the
     * background counts.
     */
    protected void onResume() {
        super.onResume();
        ActivityTracker.activityResumed();
        EventLogger.logEvent("RegisterActivity", session, null, AppPreferences.getCoordinates(getApplicationContext()));
        checkSessionTimeout();
    }

    /**
     * Pairs with activityResumed so the tracker sees this screen leave the foreground.
     */
    protected void onPause() {
        super.onPause();
        ActivityTracker.activityPaused();
    }
    @Override
    protected void onDestroy() {
        // Both tasks are kept in fields so their progress display can be dismissed and their work
        // cancelled when the screen goes away; either is null if it never started.
        super.onDestroy();
        if (registerTask != null) {
            registerTask.dismissProgress();
            registerTask.cancel(true);
        }
        if (loginTask != null) {
            loginTask.dismissProgress();
            loginTask.cancel(true);
        }
    }

    /**
     * Requires a valid email as judged by EmailValidator and a password of at least six
     * characters, e.g. "abcde" (5) fails and "abcdef" passes; non-empty names are already ensured
     * by formValid.
     */
    private boolean isInputValid() {
        if(EmailValidator.isValid(emailField) == true && passwordField.getText().toString().length() > 5) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Checks results in order: status 0 starts a LogService request with the session's city and
     * first name; a USR_EXISTING_EMAIL message or status 400 each set dialogMessage and show the
     * error dialog; any other result is handled as a completed registration that closes the
     * screen.
     */
    private ServiceCallback<RegisterUpdateUserResult> registerCallback = new ServiceCallback<RegisterUpdateUserResult>() {
        @Override
        public void onResult(RegisterUpdateUserResult res) {
            System.out.println(res);
            if(res != null && res.statusCode == 0){
                startSessionRequest("RegisterUser", session.getCity(), session.getFirstName());
            }else if(res != null && res.message != null && res.message.equals("USR_EXISTING_EMAIL")){
                dialogMessage = RegisterActivity.this.getString(R.string.register_user_exist);
                showDialog(60);
            }
            else if(res != null && res.statusCode == 400){
                dialogMessage = RegisterActivity.this.getString(R.string.register_wrong_data);
                showDialog(60);
            }
            else {

                // Stores the user hash and API token in preferences, then copies the new identity
                // into the session, using the names trimmed in submitRegistration.
                AppPreferences.setUserHash(RegisterActivity.this.getApplicationContext(), res.getUserHash());
                AppPreferences.setApiToken(RegisterActivity.this.getApplicationContext(), res.getApiToken());
                session.setUserHash(res.getUserHash());
                session.setUserId(res.getUserId());
                session.setExternalId((String) null);
                session.setAnonymous(false);
                session.setFirstName(firstNameText);
                session.setLastName(lastNameText);
                session.setEmail(emailField.getText().toString());
                session.setAvatar(res.getAvatar());
                // Marks the user as new in preferences before the session is returned.
                AppPreferences.setUserIsNew(RegisterActivity.this.getApplicationContext(), true);
                if(AppPreferences.isAmplitudeEnabled(RegisterActivity.this.getApplicationContext())) {
                    AnalyticsTracker.getInstance().trackRegistration(session, registerPage, RegisterActivity.this.getApplicationContext());
                }
				if(!AppPreferences.isDebug(getApplicationContext()) && getResources().getBoolean(R.bool.enable_install_tracking)){
					mobileTracker.measureAction("Registration");
				}
                // Returns the filled session to the caller with RESULT_OK and finishes.
                RegisterActivity.this.finishWithSession();
            }
        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            }catch (Exception e){
                System.out.println(e);
            }
        }
    };

    /**
     * Results of the session request are ignored; only a failure is surfaced, through the same
     * connection-lost dialog.
     */
    private ServiceCallback<LogResult> loginCallback = new ServiceCallback<LogResult>() {
        @Override
        public void onResult(LogResult res) {
        }

        @Override
        public void onFailure() {
            try {
                showDialog(59);
            }catch (Exception e){
                System.out.println(e);
            }
        }
    };


    /**
     * Trimmed field values captured when the form is submitted; the registration callback reads
     * the names from here.
     */
    String firstNameText, lastNameText, emailText, passwordText;

    /**
     * Referrer read in onStart and passed as campaign parameters with each analytics hit.
     */
    String trackingId = "";

    /**
     * Works in three stages: when a field is blank (formValid false) it shows a toast and marks
     * blank fields; when all are filled but email or password fail isInputValid, it marks those
     * two; otherwise it clears all error marks, sends an analytics event and submits.
     */
    public void onCreateAccountClick(View view) {
        // Email field padding is read first and re-applied after each background change, since
        // setting a background resource can replace the view's padding with the drawable's; left
        // and bottom come from it, top and right are set to zero.
        int height2 = emailField.getPaddingBottom();
        int height = emailField.getPaddingLeft();
        if(formValid) {
			if(isInputValid()) {
                // The tracker exists only when onStart ran outside debug mode, so the null check
                // skips the event in debug mode.
                if (!AppPreferences.isDebug(getApplicationContext()) && tracker != null) {
                    tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                            .setCategory("Registration")
                            .setAction("ButtonPressed")
                            .setLabel("EmailRegistration")
                            .setCampaignParamsFromUrl(trackingId)
                            .build());
                }
				firstNameField.setBackgroundResource(R.drawable.edittext_base_background);
				firstNameField.setPadding(height, 0, 0, height2);
				lastNameField.setBackgroundResource(R.drawable.edittext_base_background);
				lastNameField.setPadding(height, 0, 0, height2);
				emailField.setBackgroundResource(R.drawable.edittext_base_background);
				emailField.setPadding(height, 0, 0, height2);
                emailError.setVisibility(View.GONE);
				passwordField.setBackgroundResource(R.drawable.edittext_base_background);
				passwordField.setPadding(height, 0, 0, height2);
                passwordField.setPadding(height, 0, 0, height2);
                passwordError.setVisibility(View.GONE);
                submitRegistration();
			} else {
                // Each of the two fields is judged on its own, so fixing one clears its mark even
                // while the other stays in error.
                if(passwordField.getText().toString().length() <= 5) {
                    passwordField.setBackgroundResource(R.drawable.edittext_base_background_error);
                    passwordField.setPadding(height, 0, 0, height2);
                    passwordError.setVisibility(View.VISIBLE);
                } else {
                    passwordField.setBackgroundResource(R.drawable.edittext_base_background);
                    passwordField.setPadding(height, 0, 0, height2);
                    passwordError.setVisibility(View.GONE);
                }

                if(EmailValidator.isValid(emailField) == false) {
                    emailField.setBackgroundResource(R.drawable.edittext_base_background_error);
                    emailField.setPadding(height, 0, 0, height2);
                    emailError.setVisibility(View.VISIBLE);
                } else {
                    emailField.setBackgroundResource(R.drawable.edittext_base_background);
                    emailField.setPadding(height, 0, 0, height2);
                    emailError.setVisibility(View.GONE);
                }
			}
        }
		else{
            // Validation messages are hidden here because this stage only reports blank fields.
            passwordError.setVisibility(View.GONE);
            emailError.setVisibility(View.GONE);
            showToast(getString(R.string.must_complete_all_fields));
            // Fields are checked from password upward and each blank one requests focus, so focus
            // ends on the earliest blank field in the order first name, last name, email,
            // password.
            if(TextFieldUtils.isEmpty(passwordField)){
                passwordField.setBackgroundResource(R.drawable.edittext_base_background_error);
                passwordField.setPadding(height, 0, 0, height2);
                passwordField.requestFocus();
            }
            else{
                passwordField.setBackgroundResource(R.drawable.edittext_base_background);
                passwordField.setPadding(height, 0, 0, height2);
            }
            if(TextFieldUtils.isEmpty(emailField)){
            emailField.setBackgroundResource(R.drawable.edittext_base_background_error);
            emailField.setPadding(height, 0, 0, height2);
            emailField.requestFocus();
            }
            else{
                emailField.setBackgroundResource(R.drawable.edittext_base_background);
                emailField.setPadding(height, 0, 0, height2);
            }
            if(TextFieldUtils.isEmpty(lastNameField)){
                lastNameField.setBackgroundResource(R.drawable.edittext_base_background_error);
                lastNameField.setPadding(height, 0, 0, height2);
                lastNameField.requestFocus();
            }
            else{
                lastNameField.setBackgroundResource(R.drawable.edittext_base_background);
                lastNameField.setPadding(height, 0, 0, height2);
            }
            if(TextFieldUtils.isEmpty(firstNameField)){
                firstNameField.setBackgroundResource(R.drawable.edittext_base_background_error);
                firstNameField.setPadding(height, 0, 0, height2);
                firstNameField.requestFocus();
            }
            else{
                firstNameField.setBackgroundResource(R.drawable.edittext_base_background);
                firstNameField.setPadding(height, 0, 0, height2);
            }
		}
    }

    /**
     * Inflates a custom toast layout and shows it centred vertically for the short duration.
     */
    public void showToast(String msg) {
		View layout = getLayoutInflater().inflate(R.layout.toast_view, (ViewGroup) findViewById(R.id.toast_layout_root));
		TextView textView = (TextView) layout.findViewById(R.id.toast_text);
		textView.setText(msg);
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

    /**
     * Returns result code 29 with an empty intent and closes, leaving the caller to act on that
     * code.
     */
    public void onAlreadyUserClick(View view) {
        this.setResult(29, new Intent());
        finish();
    }

    /**
     * Kept so onDestroy can stop an in-flight registration.
     */
    RegisterUpdateUserService registerTask;

	/**
	 * Time from which checkSessionTimeout measures the session limit; set on start, on each
	 * passing check and on each state save.
	 */
	Calendar leaveTime;

    /**
     * Hides the soft keyboard, then sends email, password, first name, last name, app version, the
     * session city's country id and fbToken as the task's arguments in that order. An empty
     * version string is sent if the package lookup fails.
     */
    private void submitRegistration() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(firstNameField.getWindowToken(), 0);
        // A new task is built on each submit and replaces the field, with the callback attached
        // before execute.
        registerTask = new RegisterUpdateUserService(this, false, true);
        registerTask.setCallback(registerCallback);

        firstNameText = TextFieldUtils.getTrimmedText(firstNameField);
        lastNameText = TextFieldUtils.getTrimmedText(lastNameField);
        emailText = TextFieldUtils.getTrimmedText(emailField);
        passwordText = TextFieldUtils.getTrimmedText(passwordField);

        String appVersion = "";

        try {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        registerTask.execute(emailText,passwordText,
                firstNameText,
                lastNameText, appVersion, session.getCity().getCountry().getId(), fbToken);
    }

    /**
     * Hands the session back under the same "extra_session" key it arrived with.
     */
    public void finishWithSession() {
        Intent intent = new Intent();
        intent.putExtra("extra_session", session);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Replaces the default back handling, so leaving by back, the home button or a timeout always
     * reports RESULT_CANCELED.
     */
    public void onBackPressed() {
        this.setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * The home (up) button is routed through onBackPressed; other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        this.removeDialog(60);
        Calendar currentTime = Calendar.getInstance();
        outState.putSerializable("calendarLeave", currentTime);
        leaveTime = currentTime;
        outState.putSerializable("extra_session", session);
        outState.putString("first_name", firstNameValue);
        outState.putString("last_name", lastNameValue);
        outState.putString("register_page", registerPage);
        outState.putString("fb_token", fbToken);
        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces the standard title with the inflated actionbar_default view, hiding its back-button
     * text and showing the given title in the medium typeface.
     */
    private void setupToolbar(String title){
        actionBar.setIcon(R.drawable.actionbar_background);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Clearing the custom view first lets the new one replace any earlier one.
        actionBar.setCustomView((View) null);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_default, null);
        TextView backButton = (TextView) v.findViewById(R.id.default_search_back_button);
        backButton.setVisibility(View.GONE);
        TextView mTitleTextView = (TextView) v.findViewById(R.id.default_title);
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(title);
        mTitleTextView.setTypeface(typefaceMedium);
        actionBar.setCustomView(v);
    }

    /**
     * Blank means empty after trimming, so a field of spaces alone keeps the button gray and
     * formValid false; four non-blank fields turn it red and set formValid true.
     */
    private void updateSubmitButton(){
        if(emailField.getText().toString().trim().equals("") || passwordField.getText().toString().trim().equals("") || lastNameField.getText().toString().trim().equals("") || firstNameField.getText().toString().trim().equals("")){
            createButton.setBackgroundResource(R.drawable.gray_button_enabled);
			createButton.setTextColor(getResources().getColor(R.color.ab_text_color));
            formValid = false;
		}
		else{
            createButton.setBackgroundResource(R.drawable.red_button);
			createButton.setTextColor(getResources().getColor(R.color.white_text_color));
            formValid = true;
		}
    }

    public void afterTextChanged(Editable arg0) {

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Called for edits in any of the four fields, so the button state always follows the latest
     * text.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSubmitButton();
    }

    @Override
    protected void onPrepareDialog(int idDialog, Dialog dialog) {
        super.onPrepareDialog(idDialog, dialog);
        if(60 == idDialog){
            errorDialog = dialog;
            ((TextView) errorDialog.findViewById(R.id.tv_mobile_trouble_message)).setText(dialogMessage);
        }
    }

    @Override
    protected Dialog onCreateDialog(int idDialog) {
        Dialog dialog = null;
        if(60 == idDialog){
            errorDialog = new Dialog(this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setCanceledOnTouchOutside(true);
            errorDialog.setContentView(R.layout.mobile_trouble_layout);
            ((TextView) errorDialog.findViewById(R.id.tv_mobile_trouble_message)).setText(dialogMessage);
            RelativeLayout btnOk = (RelativeLayout) errorDialog.findViewById(R.id.rl_mobile_trouble_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });
            dialog = errorDialog;
        }else if(59 == idDialog) {
            waitDialog = new Dialog(this);
            waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            waitDialog.setCancelable(false);
            waitDialog.setContentView(R.layout.connectionlost_layout);
            dialog = waitDialog;
            Button ok = (Button) waitDialog.findViewById(R.id.btnConnection);
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    waitDialog.dismiss();

                }
            });
        }else{
            dialog = super.onCreateDialog(idDialog);
        }
        return dialog;
    }

    private LogService loginTask;

    /**
     * Starts a LogService task with the three values and keeps it so onDestroy can cancel it; the
     * registration callback passes "RegisterUser", the session city and the first name.
     */
    public void startSessionRequest(String country, City city, String flag) {
        loginTask = new LogService(this);
        loginTask.setCallback(loginCallback);
        loginTask.execute(country, city, flag);
    }

    /*****
     ****** Tracking
     *****/

    Tracker tracker;

    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (!AppPreferences.isDebug(getApplicationContext())) {
                tracker = ((RenreTix) getApplication()).getTracker();
                tracker.setScreenName(ScreenNames.toScreenName(this.getClass().getSimpleName()));
                trackingId = AppPreferences.getReferrer(this);
                tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(trackingId).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
