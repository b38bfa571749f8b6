/*
 * Lets a user request a password reset by email. The click handler validates the field, and a
 * RecoveryPasswordCall sends the trimmed address. Its callback then shows an error dialog, starts
 * a LogService request, or opens PasswordRecoverySuccessActivity for a result. The Order2 session
 * arrives through the intent or saved state and leaves in the result intent built by
 * onBackPressed, which is the only place this class calls finish. lastActiveTime is reset on
 * creation, resume and save, and checkSessionTimeout closes the screen after the idle timeout when
 * the session has a cart. Dialogs use the managed ids 59 (connection) and 60 (error).
 */
package com.renretix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renretix.analytics.EventLogger;
import com.renretix.model.City;
import com.renretix.model.Order2;
import com.renretix.services.ServiceCallback;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.user.RecoveryPasswordCall;
import com.renretix.services.user.RecoveryPasswordResult;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.Constants;
import com.renretix.utils.EmailValidator;
import com.renretix.utils.TextFieldUtils;
import com.tracking.lifecycle.ActivityTracker;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class PasswordRecoveryActivity extends ActionBarActivity {
    /**
     * Both running requests are held so onDestroy can dismiss their progress and cancel them; each
     * stays null until its first request starts.
     */
    private RecoveryPasswordCall recoveryTask;
    private LogService sendRecoveryTask;

    Typeface regularFont;
    Typeface mediumFont;
    Typeface lightFont;

    Dialog connectionDialog;
    Dialog errorDialog;

    TextView instructionText;
    EditText inputField;
    TextView errorText;
    Button recoveryButton;

    /**
     * Start of the idle period that checkSessionTimeout measures; set on first creation, on each
     * resume that does not close the screen, and on each save.
     */
    Calendar lastActiveTime;
    private Order2 session;

    /**
     * Read from the launching intent and handed unchanged to the success screen.
     */
    boolean cameFromCart;

    /**
     * Text for dialog 60; it must be set before showDialog(60), because both onCreateDialog and
     * onPrepareDialog read it. It is not saved, so it is empty again after recreation.
     */
    String errorMessage = "";

    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Runs before setContentView and before any getString call below.
        AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));
        setContentView(R.layout.activity_password_recovery);

        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        actionBar = getSupportActionBar();

        // The up arrow produces android.R.id.home, which onOptionsItemSelected routes to
        // onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);

        setupToolbar(getString(R.string.password_recovery_title));

        instructionText = (TextView) findViewById(R.id.recovery_instructions_text);
        instructionText.setTypeface(lightFont);

        inputField = (EditText) findViewById(R.id.recovery_email_input);
        inputField.setTypeface(regularFont);

        errorText = (TextView) findViewById(R.id.recovery_error_text);
        errorText.setTypeface(regularFont);

        recoveryButton = (Button) findViewById(R.id.recovery_button);
        recoveryButton.setTypeface(regularFont);

        Intent intent = this.getIntent();

        cameFromCart = intent.getBooleanExtra("came_from_cart", false);

        // A non-null bundle means the activity is being recreated: the session and the leave time
        // come from onSaveInstanceState, and the timeout check may close the screen at once. On a
        // first start the session comes from the intent and the clock starts now.
        if (bundle != null) {
            this.session = (Order2) bundle.getSerializable("extra_session");
            this.lastActiveTime = (Calendar) bundle.getSerializable("calendarLeave");
            checkSessionTimeout();
        } else {
            this.session = (Order2) intent.getSerializableExtra("extra_session");
            this.lastActiveTime = Calendar.getInstance();
        }
    }

    /**
     * Closes the screen through onBackPressed when the time since lastActiveTime reaches the
     * timeout and the session holds a cart with an id above zero; otherwise it restarts the clock.
     * For example, a 20-minute timeout is 1,200,000 ms, so a gap of 1,250,000 ms with cart id 5
     * closes the screen, while the same gap with no cart only resets lastActiveTime. session must
     * be non-null here.
     */
    public void checkSessionTimeout() {
        Calendar newCal = Calendar.getInstance();

        long expiredTime = TimeUnit.MILLISECONDS.convert(Constants.TIMEOUT_DEFAULT_MINUTES, TimeUnit.MINUTES);

        // The conditions short-circuit left to right, so getId is reached only after the cart null
        // check.
        if (newCal.getTime().getTime() - lastActiveTime.getTime().getTime() >= expiredTime && session.getCart() != null && session.getCart().getId() > 0) {
            onBackPressed();
        } else {
            lastActiveTime = Calendar.getInstance();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActivityTracker.activityResumed();

        com.renretix.model.Restaurant areaId = null;
        // Logs the screen view with no restaurant before the timeout check.
        EventLogger.logEvent("PasswordRecoveryActivity", this.session, areaId, AppPreferences.getCoordinates(getApplicationContext()));

        checkSessionTimeout();
    }

    @Override
    protected void onPause() {
        super.onPause();

        ActivityTracker.activityPaused();
    }

    /**
     * Replaces the plain title with the shared custom action bar view. It drops any previous
     * custom view, hides the location line and shows the given title in mediumFont, which onCreate
     * loads before calling this.
     */
    private void setupToolbar(String title) {
        // Set actionbar layout
        actionBar.setIcon(R.drawable.action_bar_image);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView((View) null);

        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.action_bar_custom, null);

        TextView locationTitle = (TextView) mCustomView.findViewById(R.id.action_bar_location_title);
        locationTitle.setVisibility(View.GONE);

        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.action_bar_title);
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(title);
        mTitleTextView.setTypeface(mediumFont);

        actionBar.setCustomView(mCustomView);
    }

    @Override
    public void onBackPressed() {
        // Always answers RESULT_CANCELED with the current session. After onActivityResult has
        // taken the session from the success screen, this passes that newer session on to the
        // caller.
        Intent i = new Intent();

        i.putExtra("extra_session", session);
        setResult(RESULT_CANCELED, i);

        finish();
    }

    private boolean isInputValid() {
        // Validity is decided entirely by EmailValidator on the field.
        return EmailValidator.isValid(inputField);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Progress is dismissed before cancel(true), so a task still running when the activity is
        // destroyed leaves no progress UI behind.
        if (recoveryTask != null) {
            recoveryTask.dismissProgress();
            recoveryTask.cancel(true);
        }
        if (sendRecoveryTask != null) {
            sendRecoveryTask.dismissProgress();
            sendRecoveryTask.cancel(true);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // Id 60 builds the error dialog, which closes on an outside touch or on its OK area. Id 59
        // builds a connection dialog that is not cancelable, so only its accept button closes it.
        // Any other id falls back to the superclass.
        if (60 == id) {
            this.errorDialog = new Dialog(this);
            this.errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.errorDialog.setCanceledOnTouchOutside(true);

            this.errorDialog.setContentView(R.layout.dialog_error_message);

            TextView errorTitle = (TextView) this.errorDialog.findViewById(R.id.error_dialog_text);
            // This sets the text only when the dialog is first built; onPrepareDialog refreshes it
            // on later shows, because managed dialogs are reused.
            errorTitle.setText(errorMessage);

            RelativeLayout okLayout = (RelativeLayout) this.errorDialog.findViewById(R.id.error_dialog_ok);
            okLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorDialog.dismiss();
                }
            });

            dialog = this.errorDialog;
        } else {
            if (59 == id) {

                this.connectionDialog = new Dialog(this);
                this.connectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.connectionDialog.setCancelable(false);

                this.connectionDialog.setContentView(R.layout.dialog_connection_error);

                Button acceptButton = (Button) this.connectionDialog.findViewById(R.id.connection_dialog_accept);

                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        connectionDialog.dismiss();
                    }
                });

                dialog = this.connectionDialog;
            } else {
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    /**
     * Shows the error text instead of sending when the email fails validation, and hides it again
     * before a valid send.
     */
    public void onRecoveryPasswordClick(View view) {
        if (isInputValid()) {
            this.errorText.setVisibility(View.INVISIBLE);
            sendRecovery();
        } else {
            this.errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call creates a new RecoveryPasswordCall and replaces the reference that onDestroy
     * cancels. The email is trimmed before it is sent.
     */
    private void sendRecovery() {
        this.recoveryTask = new RecoveryPasswordCall(this, true);
        this.recoveryTask.setCallback(recoveryCallback);

        String email = TextFieldUtils.getTrimmedText(this.inputField);

        this.recoveryTask.execute(email);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Managed dialogs are built once and then reused, so this copies the current errorMessage
        // into every later showDialog(60) and points errorDialog at the instance the framework
        // passes.
        if (60 == id) {
            this.errorDialog = dialog;

            TextView errorTitle = (TextView) this.errorDialog.findViewById(R.id.error_dialog_text);
            errorTitle.setText(errorMessage);
        }
    }

    /**
     * Saves the session and the time the activity was left.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Removing dialog 60 keeps it from being restored after recreation, when errorMessage
        // would be empty again.
        removeDialog(60);

        outState.putSerializable("extra_session", this.session);

        // The same leave time goes into the bundle and into lastActiveTime.
        Calendar newCal = Calendar.getInstance();
        outState.putSerializable("calendarLeave", newCal);
        lastActiveTime = newCal;

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent imData) {
        // Request code 33 matches goToSuccess. The success screen always returns RESULT_OK, so its
        // session replaces this one and this screen closes too, passing that session on. Other
        // results leave this screen open.
        if (resultCode == RESULT_OK && requestCode == 33) {
            this.session = (Order2) imData.getSerializableExtra("extra_session");

            onBackPressed();
        }
    }

    /**
     * Started for a result so that onActivityResult can chain the close back to the caller.
     */
    public void goToSuccess() {
        Intent intent = new Intent(this, PasswordRecoverySuccessActivity.class);
        intent.putExtra("extra_session", session);
        intent.putExtra("came_from_cart", cameFromCart);
        startActivityForResult(intent, 33);
    }

    /**
     * Status 0 starts a LogService request with the session's city and first name and keeps this
     * screen open. Status 400 sets the error text and shows dialog 60. Any other outcome opens the
     * success screen.
     */
    private ServiceCallback<RecoveryPasswordResult> recoveryCallback = new ServiceCallback<RecoveryPasswordResult>() {

        @Override
        public void onResult(RecoveryPasswordResult result) {
            if (result != null && result.statusCode == 0) {
                // Uses session without a null check, so a session must be present at this point.
                requestRecovery("SendPasswordRecovery", session.getCity(), session.getFirstName());
            } else {
               if(result != null && result.statusCode == 400) {
                   errorMessage = getString(R.string.password_recovery_error);
                   showDialog(60);
               } else {
                    goToSuccess();
                }
            }
        }

        @Override
        public void onFailure() {
            // Any exception thrown by showDialog is swallowed here.
            try {
                showDialog(59);
            } catch (Exception e) {
                // Ignored when the dialog cannot be shown
            }
        }
    };

    /**
     * Starts a LogService request with the three arguments in the given order; sendCallback shows
     * dialog 59 when it fails.
     */
    public void requestRecovery(String cause, City value, String metaDataLibrary) {
        sendRecoveryTask = new LogService(this);
        sendRecoveryTask.setCallback(sendCallback);
        sendRecoveryTask.execute(cause, value, metaDataLibrary);
    }

    private ServiceCallback<LogResult> sendCallback = new ServiceCallback<LogResult>() {

        @Override
        public void onResult(LogResult result) {

        }

        @Override
        public void onFailure() {
            try {
                // Unlike recoveryCallback, this callback prints an exception from showDialog to
                // standard output.
                showDialog(59);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    };
}
