/*
 * Lets the user change a password. onNewPasswordClick validates three fields, changePassword hands
 * the new and current passwords to ChangeUserPasswordService, and changePasswordListener reacts by
 * logging an event, showing an error or leaving. The session object moves in and out under the
 * "extra_session" key: through the launching intent, the saved instance state and the result
 * intent set by onBackPressed. Both background tasks are kept in fields so onDestroy can stop
 * them. A failure from either one brings up the popup dialog with id 59.
 */
package com.renretix;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tracking.lifecycle.ActivityTracker;
import com.renretix.analytics.EventLogger;
import com.renretix.model.City;
import com.renretix.model.Order2;
import com.renretix.services.ServiceCallback;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.user.ChangeUserPasswordResult;
import com.renretix.services.user.ChangeUserPasswordService;
import com.renretix.utils.AppPreferences;

public class ChangePasswordActivity extends ActionBarActivity
{
  /**
   * Holds the latest password task so onDestroy can dismiss its progress and cancel it. It is
   * replaced on every submit.
   */
  private ChangeUserPasswordService changePasswordTask;
  EditText confirmPasswordField;
  EditText currentPasswordField;
  TextView errorText;
  EditText newPasswordField;
  Dialog popupDialog;
  /**
   * Passed through from the caller and handed back in onBackPressed. It also supplies the city and
   * first name for the success event.
   */
  private Order2 session;
  Button submitButton;
  TextView titleText;
  Typeface typefaceLight;
  Typeface typefaceMedium;
  Typeface typefaceRegular;
  private LogService trackingTask;
  private ActionBar actionBar;

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(AppResources.LayoutIds.activity_change_password);
    // The three weights loaded here are applied to the views below and to the action bar title.
    this.typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
    this.typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
    this.typefaceLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
    AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));
    this.actionBar = getSupportActionBar();
    this.actionBar.setDisplayHomeAsUpEnabled(true);
    this.actionBar.setDisplayShowHomeEnabled(false);
    this.actionBar.setHomeButtonEnabled(true);
    // setupActionBar uses actionBar and typefaceMedium, so it must run after both are set.
    setupActionBar(getString(AppResources.StringIds.change_password_title));
    Intent localIntent = getIntent();
    // Saved state takes priority over the intent, so after recreation the session comes from
    // onSaveInstanceState rather than the original extra.
    if (paramBundle != null)
      this.session = ((Order2)paramBundle.getSerializable("extra_session"));
    else
      this.session = ((Order2)localIntent.getSerializableExtra("extra_session"));
    this.titleText = ((TextView)findViewById(AppResources.ViewIds.title_text));
    this.currentPasswordField = ((EditText)findViewById(AppResources.ViewIds.current_password));
    this.newPasswordField = ((EditText)findViewById(AppResources.ViewIds.new_password));
    this.confirmPasswordField = ((EditText)findViewById(AppResources.ViewIds.confirm_password));
    this.submitButton = ((Button)findViewById(AppResources.ViewIds.submit_button));
    this.errorText = ((TextView)findViewById(AppResources.ViewIds.error_text));
    this.titleText.setTypeface(this.typefaceLight);
    this.currentPasswordField.setTypeface(this.typefaceRegular);
    this.newPasswordField.setTypeface(this.typefaceRegular);
    this.confirmPasswordField.setTypeface(this.typefaceRegular);
    this.errorText.setTypeface(this.typefaceLight);
    this.submitButton.setTypeface(this.typefaceMedium);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    ActivityTracker.activityResumed();
    // Logs an event named after this screen, with the session and the stored coordinates, on every
    // resume.
    EventLogger.logEvent("ChangePasswordActivity", this.session, null, AppPreferences.getCoordinates(getApplicationContext()));
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    ActivityTracker.activityPaused();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Either task may still be running when the activity is destroyed. Each one has its progress
    // dismissed before it is cancelled.
    if (this.changePasswordTask != null)
    {
      this.changePasswordTask.dismissProgress();
      this.changePasswordTask.cancel(true);
    }
    if (this.trackingTask != null)
    {
      this.trackingTask.dismissProgress();
      this.trackingTask.cancel(true);
    }
  }

  /**
   * The checks run in order and stop at the first failure: current length, then new and confirm
   * length, then equality. For example, a current "abc12" (5 characters) fails the first check. A
   * new "secret1" with confirm "secret2" passes both length checks and fails the match.
   */
  public void onNewPasswordClick(View paramView)
  {
    // Padding is captured first because assigning a background resource can replace a view's
    // padding with the drawable's. After every background change, each field gets its left and
    // bottom padding back, with 0 on top and right.
    int i = this.currentPasswordField.getPaddingBottom();
    int j = this.currentPasswordField.getPaddingLeft();
    // All three fields go back to the normal background so highlights from an earlier attempt
    // don't linger.
    this.currentPasswordField.setBackgroundResource(AppResources.CountryIds.field_background);
    this.currentPasswordField.setPadding(j, 0, 0, i);
    this.newPasswordField.setBackgroundResource(AppResources.CountryIds.field_background);
    this.newPasswordField.setPadding(j, 0, 0, i);
    this.confirmPasswordField.setBackgroundResource(AppResources.CountryIds.field_background);
    this.confirmPasswordField.setPadding(j, 0, 0, i);
    // Every password must be at least 6 characters long
    if (this.currentPasswordField.getText().toString().length() < 6)
    {
      this.errorText.setText(getString(AppResources.StringIds.current_password_too_short));
      this.errorText.setVisibility(0);
      this.currentPasswordField.setBackgroundResource(AppResources.CountryIds.field_background_error);
      this.currentPasswordField.setPadding(j, 0, 0, i);
      this.currentPasswordField.requestFocus();
      return;
    }
    if ((this.newPasswordField.getText().toString().length() < 6) || (this.confirmPasswordField.getText().toString().length() < 6))
    {
      // Only one field is highlighted: the new field if it is short, otherwise the confirm field.
      // The message is the same for both.
      if (this.newPasswordField.getText().toString().length() < 6)
      {
        this.newPasswordField.setBackgroundResource(AppResources.CountryIds.field_background_error);
        this.newPasswordField.setPadding(j, 0, 0, i);
        this.newPasswordField.requestFocus();
      }
      else if (this.confirmPasswordField.getText().toString().length() < 6)
      {
        this.confirmPasswordField.setBackgroundResource(AppResources.CountryIds.field_background_error);
        this.confirmPasswordField.setPadding(j, 0, 0, i);
        this.confirmPasswordField.requestFocus();
      }
      this.errorText.setText(getString(AppResources.StringIds.new_password_too_short));
      this.errorText.setVisibility(0);
      return;
    }
    if (!this.newPasswordField.getText().toString().equals(this.confirmPasswordField.getText().toString()))
    {
      this.errorText.setText(getString(AppResources.StringIds.passwords_do_not_match));
      this.errorText.setVisibility(0);
      this.newPasswordField.setBackgroundResource(AppResources.CountryIds.field_background_error);
      this.newPasswordField.setPadding(j, 0, 0, i);
      this.newPasswordField.requestFocus();
      this.confirmPasswordField.setBackgroundResource(AppResources.CountryIds.field_background_error);
      this.confirmPasswordField.setPadding(j, 0, 0, i);
      // Focus ends on the confirm field, since it is requested last.
      this.confirmPasswordField.requestFocus();
      return;
    }
    // 4 is INVISIBLE, so the error line keeps its space in the layout. The 0 passed elsewhere is
    // VISIBLE.
    this.errorText.setVisibility(4);
    changePassword();
  }

  private void changePassword()
  {
    this.changePasswordTask = new ChangeUserPasswordService(this, true);
    this.changePasswordTask.setCallback(this.changePasswordListener);
    String str1 = this.newPasswordField.getText().toString();
    String str2 = this.currentPasswordField.getText().toString();
    // The array holds the new password first, then the current one.
    this.changePasswordTask.execute(new String[] { str1, str2 });
  }

  private ServiceCallback<ChangeUserPasswordResult> changePasswordListener = new ServiceCallback<ChangeUserPasswordResult>()
  {
    // Success only logs a tracking event and stays on this screen. A USR_INCORRECT_PASSWORD
    // message shows the error text, and any other outcome, including a null result, returns the
    // session through onBackPressed.
    @Override
    public void onResult(ChangeUserPasswordResult paramChangeUserPasswordResult)
    {
      // A result code of 0 means the password was changed
      if ((paramChangeUserPasswordResult != null) && (paramChangeUserPasswordResult.statusCode == 0))
        ChangePasswordActivity.this.trackEvent("ChangePassword", ChangePasswordActivity.this.session.getCity(), ChangePasswordActivity.this.session.getFirstName());
      else if ((paramChangeUserPasswordResult != null) && (paramChangeUserPasswordResult.message != null) && (paramChangeUserPasswordResult.message.equals("USR_INCORRECT_PASSWORD")))
      {
        // This overload takes a resource id, so the localized incorrect-password string is shown.
        ChangePasswordActivity.this.errorText.setText(AppResources.StringIds.incorrect_password);
        ChangePasswordActivity.this.errorText.setVisibility(0);
      }
      else
        ChangePasswordActivity.this.onBackPressed();
    }

    @Override
    public void onFailure()
    {
      try
      {
        // Any exception from showDialog is ignored, and no popup appears.
        ChangePasswordActivity.this.showDialog(59);
        return;
      }
      catch (Exception localException)
      {
      }
    }
  };

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean b = false;
    switch (paramMenuItem.getItemId())
    {
    // The keyboard is hidden through the new-password field's window token, then onBackPressed
    // returns the session.
    case android.R.id.home:
      ((InputMethodManager)getSystemService("input_method")).hideSoftInputFromWindow(this.newPasswordField.getWindowToken(), 0);
      onBackPressed();
      b = true;
      break;
    default:
      b = super.onOptionsItemSelected(paramMenuItem);
      break;
    }
    return b;
  }

  @Override
  public void onBackPressed()
  {
    Intent localIntent = new Intent();
    localIntent.putExtra("extra_session", this.session);
    // -1 is RESULT_OK, so the caller receives the session even when the user leaves without
    // changing anything.
    setResult(-1, localIntent);
    finish();
  }

  @Override
  protected void onSaveInstanceState(Bundle paramBundle)
  {
    paramBundle.putSerializable("extra_session", this.session);
    super.onSaveInstanceState(paramBundle);
  }

  @Override
  protected Dialog onCreateDialog(int paramInt)
  {
    Dialog localDialog;
    // 59 must match the id that both failure callbacks pass to showDialog.
    if (59 == paramInt)
    {
      this.popupDialog = new Dialog(this);
      // 1 is FEATURE_NO_TITLE. The dialog is not cancelable, so only its button closes it.
      this.popupDialog.requestWindowFeature(1);
      this.popupDialog.setCancelable(false);
      this.popupDialog.setContentView(AppResources.LayoutIds.dialog_popup);
      ((Button)this.popupDialog.findViewById(AppResources.ViewIds.popup_button)).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          ChangePasswordActivity.this.popupDialog.dismiss();
        }
      });
      localDialog = this.popupDialog;
    }
    else
      localDialog = super.onCreateDialog(paramInt);
    return localDialog;
  }

  private void setupActionBar(String paramString)
  {
    this.actionBar.setIcon(AppResources.CountryIds.action_bar_background);
    this.actionBar.setDisplayShowCustomEnabled(true);
    this.actionBar.setDisplayShowTitleEnabled(false);
    this.actionBar.setCustomView((View) null);
    // Clears the old custom view, inflates a fresh title layout without a parent, and hides its
    // secondary line (8 is GONE) so only the title text shows.
    View localView = ((LayoutInflater)getSystemService("layout_inflater")).inflate(AppResources.LayoutIds.action_bar_title, null);
    ((TextView)localView.findViewById(AppResources.ViewIds.action_bar_secondary_text)).setVisibility(8);
    TextView localTextView = (TextView)localView.findViewById(AppResources.ViewIds.action_bar_title_text);
    localTextView.setVisibility(0);
    localTextView.setText(paramString);
    localTextView.setTypeface(this.typefaceMedium);
    this.actionBar.setCustomView(localView);
  }

  public void trackEvent(String paramString1, City paramCity, String paramString2)
  {
    // Each call replaces trackingTask, so onDestroy stops only the most recent logging task.
    this.trackingTask = new LogService(this);
    this.trackingTask.setCallback(this.trackingListener);
    this.trackingTask.execute(new Object[] { paramString1, paramCity, paramString2 });
  }

  private ServiceCallback<LogResult> trackingListener = new ServiceCallback<LogResult>()
  {
    @Override
    public void onResult(LogResult paramLogResult)
    {
    }

    @Override
    public void onFailure()
    {
      try
      {
        // A failed logging call shows the same popup as a failed password change. Exceptions here
        // are printed rather than rethrown.
        ChangePasswordActivity.this.showDialog(59);
        return;
      }
      catch (Exception localException)
      {
        System.out.println(localException);
      }
    }
  };
}
