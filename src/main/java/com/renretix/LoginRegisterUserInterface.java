/*
 * Offers login, registration or Facebook sign-in and ends with the session the chosen path
 * returns. The session comes from saved state or the starting intent, goes to LoginActivity
 * (request 1) or RegisterActivity (request 2), and onActivityResult either finishes with the
 * returned session or switches path by result code. The Facebook path opens a Facebook session,
 * asks for "me", then runs LoginUserCall, whose callback stores the user, opens registration or
 * shows an error. Dialog 60's text comes from dialogMessage, so that field must be set before
 * showDialog(60).
 */
package com.renretix;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.renretix.model.Order2;
import com.renretix.services.ServiceCallback;
import com.renretix.services.user.LoginUserCall;
import com.renretix.services.user.LoginUserResult;
import com.renretix.utils.AppPreferences;

import org.json.JSONObject;

/**
 * The login-or-register screen that the cart, the search screen's drawer and the home's drawer start
 * for a login result: e-mail login (LoginActivity), registration (RegisterActivity) or Facebook
 * sign-in. It ends with RESULT_OK and the session under "extra_session", or RESULT_CANCELED.
 */
public class LoginRegisterUserInterface extends ActionBarActivity {
    /**
     * The order and session passed between screens, replaced by whatever a child activity returns
     * and kept across recreation through onSaveInstanceState.
     */
    private Order2 session;
    /**
     * Kept so onDestroy can close the progress display and cancel a login still running.
     */
    private LoginUserCall loginCall;
    /**
     * Read by onPrepareDialog each time dialog 60 is shown, so it must be set before each
     * showDialog(60).
     */
    String dialogMessage = "";
    /**
     * Set by loginWithFacebook before the login call, so that facebookLoginCallback can pass the
     * token and names on to registration.
     */
    private String facebookToken;
    private String facebookFirstName;
    private String facebookLastName;

    private ServiceCallback<LoginUserResult> facebookLoginCallback = new ServiceCallback<LoginUserResult>() {
        @Override
        public void onResult(final LoginUserResult result) {
            // A result with a user is a successful login: the user is stored before the screen
            // finishes with the session.
            if (result != null && result.getUser() != null) {
                LoginActivity.storeUser(LoginRegisterUserInterface.this.getApplicationContext(), LoginRegisterUserInterface.this.session, result);
                LoginRegisterUserInterface.this.finishWithSession();
            }
            else if (result != null && "USR_FACEBOOK_NO_MAIL".equals(result.message)) {
                // The service knows no account for this Facebook user: it registers with the
                // Facebook names and token.
                LoginRegisterUserInterface.this.openRegister(result.getFirstName() != null ? result.getFirstName() : LoginRegisterUserInterface.this.facebookFirstName,
                        result.getLastName() != null ? result.getLastName() : LoginRegisterUserInterface.this.facebookLastName, LoginRegisterUserInterface.this.facebookToken);
            }
            else {
                // The message must be in place before showDialog, because onPrepareDialog copies
                // it into the dialog.
                LoginRegisterUserInterface.this.dialogMessage = LoginRegisterUserInterface.this.getString(R.string.loginFacebookError);
                LoginRegisterUserInterface.this.showDialog(60);
            }
        }

        @Override
        public void onFailure() {
            // Any exception from showing the connection error dialog is printed, not thrown out of
            // the callback.
            try {
                LoginRegisterUserInterface.this.showDialog(59);
            }
            catch (Exception e) {
                System.out.println(e);
            }
        }
    };

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        AppPreferences.setAppLocale(this.getBaseContext(), this.getApplicationContext(), AppPreferences.getLanguage(this.getApplicationContext()));
        this.setContentView(R.layout.activity_login_register);
        // On recreation the saved bundle wins over the intent extra, so a session already replaced
        // by a child screen is not lost on rotation.
        this.session = (Order2)(bundle != null ? bundle.getSerializable("extra_session") : this.getIntent().getSerializableExtra("extra_session"));
    }

    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        // Read back by onCreate when the activity is recreated.
        bundle.putSerializable("extra_session", this.session);
        super.onSaveInstanceState(bundle);
    }

    public void onLoginClick(final View view) {
        final Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("extra_session", this.session);
        // Both flags come from the caller unchanged, with false when "came_from_cart" is absent.
        intent.putExtra("came_from_cart", this.getIntent().getBooleanExtra("came_from_cart", false));
        intent.putExtra("register_page", this.getIntent().getStringExtra("register_page"));
        // Request code 1 lets onActivityResult tell LoginActivity's result apart from
        // RegisterActivity's (2).
        this.startActivityForResult(intent, 1);
    }

    public void onNewUserClick(final View view) {
        this.openRegister(null, null, null);
    }

    /**
     * All three are null when the user taps "new user"; the Facebook flow passes the names and
     * token it already has.
     */
    private void openRegister(final String firstName, final String lastName, final String fbToken) {
        final Intent intent = new Intent(this, RegisterActivity.class);
        intent.putExtra("extra_session", this.session);
        intent.putExtra("first_name", firstName);
        intent.putExtra("last_name", lastName);
        intent.putExtra("fb_token", fbToken);
        intent.putExtra("register_page", this.getIntent().getStringExtra("register_page"));
        this.startActivityForResult(intent, 2);
    }

    /**
     * Facebook sign-in: a session is opened for the phone's Facebook user (a login that fails is
     * the user's cancel and leaves this screen as it was), Facebook is asked who the user is, and
     * the app logs in with the Facebook token and e-mail.
     */
    public void onFacebookLoginClick(final View view) {
        Session.openActiveSession(this, true, new Session.StatusCallback() {
            @Override
            public void call(final Session facebookSession, final SessionState state, final Exception exception) {
                // The status callback can run for any session state, but only OPENED sends the
                // "me" request.
                if (state == SessionState.OPENED) {
                    new RequestAsyncTask(new Request(facebookSession, "me", null, HttpMethod.GET, new Request.Callback() {
                        @Override
                        public void onCompleted(final Response response) {
                            LoginRegisterUserInterface.this.loginWithFacebook(facebookSession, response);
                        }
                    })).execute();
                }
            }
        });
    }

    private void loginWithFacebook(final Session facebookSession, final Response response) {
        // A Graph error or an empty answer shows the message dialog and no login call is made.
        if (response.getError() != null || response.getGraphObject() == null) {
            this.dialogMessage = this.getString(R.string.loginFacebookError);
            this.showDialog(60);
            return;
        }
        final JSONObject me = response.getGraphObject().getInnerJSONObject();
        // Facebook gives one full name: the first word is the first name, the rest the last name.
        final String name = me.optString("name", "").trim();
        // For "Ana Maria Lopez", space is 3, so the first name is "Ana" and the last name is
        // "Maria Lopez"; for "Ana", space is -1, so the last name is "".
        final int space = name.indexOf(' ');
        this.facebookFirstName = space > 0 ? name.substring(0, space) : name;
        this.facebookLastName = space > 0 ? name.substring(space + 1).trim() : "";
        this.facebookToken = facebookSession.getAccessToken();
        // Stays "" when the package lookup fails, and the login goes ahead anyway.
        String versionName = "";
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        }
        catch (final PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
        // A new call replaces the previous one, so onDestroy only cancels the latest.
        this.loginCall = new LoginUserCall(this, true);
        this.loginCall.setCallback(this.facebookLoginCallback);
        // The e-mail goes as null when Facebook sends none or a JSON null; the session must
        // already hold a city with a country.
        this.loginCall.execute(me.isNull("email") ? null : me.optString("email"), null, this.facebookToken, null, Boolean.valueOf(true), versionName, this.session.getCity().getCountry().getId());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Every result goes to the Facebook session first, which lets it finish a sign-in begun by
        // openActiveSession.
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, intent);
        }
        // Either child screen's RESULT_OK carries the updated session in its intent, and this
        // screen ends with it.
        if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2)) {
            this.session = (Order2)intent.getSerializableExtra("extra_session");
            this.finishWithSession();
        }
        // 24: LoginActivity's user is new and registers instead.
        else if (resultCode == 24) {
            this.onNewUserClick(null);
        }
        // 25: LoginActivity's account is a Facebook one, which signs in with Facebook.
        else if (resultCode == 25) {
            this.onFacebookLoginClick(null);
        }
        // 29: RegisterActivity's user already has an account and logs in.
        else if (resultCode == 29) {
            this.onLoginClick(null);
        }
    }

    /**
     * Used by the login, registration and Facebook paths alike, always with RESULT_OK.
     */
    public void finishWithSession() {
        final Intent intent = new Intent();
        intent.putExtra("extra_session", this.session);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back always ends with RESULT_CANCELED and an intent with no session.
        this.setResult(RESULT_CANCELED, new Intent());
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no Facebook login was started, in which case there is nothing to cancel.
        if (this.loginCall != null) {
            this.loginCall.dismissProgress();
            this.loginCall.cancel(true);
        }
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // showDialog reuses the dialog built once by onCreateDialog, so the text is set again on
        // every showing.
        if (60 == id) {
            ((TextView)dialog.findViewById(R.id.dialog_message_text)).setText(this.dialogMessage);
        }
    }

    /** 59 is the connection error dialog and 60 the message dialog, as LoginActivity has them. */
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Only ids 59 and 60 are built here; any other id goes to the superclass.
        if (60 != id && 59 != id) {
            return super.onCreateDialog(id);
        }
        final Dialog dialog = new Dialog(this);
        // Feature 1 is Window.FEATURE_NO_TITLE, so the dialog shows no title bar.
        dialog.requestWindowFeature(1);
        dialog.setContentView(60 == id ? R.layout.dialog_message : R.layout.dialog_connection_error);
        final View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
            }
        };
        // The message dialog closes on an outside touch or a tap on its body, while the connection
        // error dialog closes only through its OK button.
        if (60 == id) {
            dialog.setCanceledOnTouchOutside(true);
            ((RelativeLayout)dialog.findViewById(R.id.dialog_message_container)).setOnClickListener(dismiss);
        }
        else {
            dialog.setCancelable(false);
            ((Button)dialog.findViewById(R.id.dialog_ok_button)).setOnClickListener(dismiss);
        }
        return dialog;
    }
}
