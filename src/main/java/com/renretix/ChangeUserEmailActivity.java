/*
 * Lets a user change their account email. The form checks a password of at least six characters
 * and a valid address, then runs a ChangeUserEmailService task with the new email and old
 * password. The result callback does one of three things: it logs an event through a LogService
 * task, or it stores the new email on the session object and closes, or it shows an error message.
 * The session object comes from saved state or the launching intent under "extra_session" and goes
 * back to the caller in the result intent. Service failures show dialog 59, which onCreateDialog
 * builds.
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
import com.renretix.services.user.ChangeUserEmailResult;
import com.renretix.services.user.ChangeUserEmailService;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.EmailValidator;

public class ChangeUserEmailActivity extends ActionBarActivity {

	TextView emailLabel;
	EditText passwordField;
	EditText emailField;
	TextView messageText;
	Button submitButton;

	Dialog progressDialog;

	Typeface boldTypeface;
	Typeface regularTypeface;
	Typeface lightTypeface;

	/**
	 * Read in onCreate, stored in onSaveInstanceState and returned by onBackPressed, all under the
	 * same "extra_session" key.
	 */
	private Order2 session;
	private ActionBar actionBar;
	private ChangeUserEmailService changeEmailTask;
	private LogService verifyTask;

	private ServiceCallback<ChangeUserEmailResult> changeEmailCallback = new ServiceCallback<ChangeUserEmailResult>() {

		@Override
		public void onResult(ChangeUserEmailResult result) {

			// Branches are tested in order: a status code of 0 only starts the log task, so the
			// session email is not updated and the screen stays open.
			if (result != null && result.statusCode == 0) {
				logEvent("ChangeEmail", session.getCity(), session.getUserId());
			} else if (result != null && result.message == null) {
				session.setEmail(emailField.getText().toString());
				onBackPressed();
			} else {
				// A message other than the three known codes sets no new text, so whatever
				// messageText last held is made visible again at the end of this block.
				if ((result.message != null) && result.message.equals("USR_INVALID_EMAIL")) {
					messageText.setText(getString(R.string.invalid_email));
				}
				// Old password incorrect
				else if ((result.message != null) && result.message.equals("USR_INCORRECT_PASSWORD")) {
					messageText.setText(getString(R.string.incorrect_password));
				}
				// New email already exist
				else if ((result.message != null) && result.message.equals("USR_EXISTING_EMAIL")) {
					messageText.setText(getString(R.string.existing_email));
				}

				messageText.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFailure() {
			try {
				// Dialog id 59 is the error dialog built in onCreateDialog; any exception from
				// showing it is swallowed, so a failed request cannot crash the screen.
				showDialog(59);
			} catch (Exception ex) {
			}
		}

	};

	/**
	 * Results of the log task are ignored; only a failure reaches the user, as the same error
	 * dialog.
	 */
	private ServiceCallback<LogResult> verifyCallback = new ServiceCallback<LogResult>() {

		@Override
		public void onResult(LogResult result) {

		}

		@Override
		public void onFailure() {
			try {
				showDialog(59);
			} catch (Exception ex) {
				System.out.println(ex);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_email);

		boldTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		lightTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

		// The locale is applied before any getString call, so the title and messages use the
		// chosen language.
		AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		// setupActionBar uses boldTypeface, so the fonts must be loaded above before this call.
		setupActionBar(getString(R.string.change_email_title));

		emailLabel = (TextView) findViewById(R.id.changePassword_title);
		passwordField = (EditText) findViewById(R.id.changeEmail_password_editText);
		emailField = (EditText) findViewById(R.id.changeEmail_newEmail_editText);
		messageText = (TextView) findViewById(R.id.changePassword_status_textView);
		submitButton = (Button) findViewById(R.id.changePassword_save_button);

		emailLabel.setTypeface(lightTypeface);
		passwordField.setTypeface(regularTypeface);
		emailField.setTypeface(regularTypeface);
		messageText.setTypeface(lightTypeface);
		submitButton.setTypeface(regularTypeface);

		Intent intent = getIntent();

		// Saved state wins over the intent, so the session kept by onSaveInstanceState survives
		// recreation.
		if (savedInstanceState != null) {
			session = (Order2) savedInstanceState.getSerializable("extra_session");
		} else {
			session = (Order2) intent.getSerializableExtra("extra_session");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.activityResumed();
		EventLogger.logEvent("ChangeUserEmailActivity", session, null, AppPreferences.getCoordinates(getApplicationContext()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.activityPaused();
	}

	public void onNewEmailClick(View v) {
		messageText.setVisibility(View.INVISIBLE);

		// The checks stop at the first failure: a five-character password such as "abc12" shows
		// password_too_short, and the email is not checked. The request is sent only when both
		// checks pass.
		if (passwordField.getText().toString().length() < 6) {
			messageText.setText(getString(R.string.password_too_short));
			messageText.setVisibility(View.VISIBLE);
		} else if (!EmailValidator.isValid(emailField.getText().toString())) {
			messageText.setText(getString(R.string.invalid_email));
			messageText.setVisibility(View.VISIBLE);
		} else {
			messageText.setVisibility(View.INVISIBLE);
			submitChange();
		}
	}

	public void logEvent(String eventName, City city, String detail) {
		// A new LogService is built on each call, and verifyTask keeps only the latest one for
		// onDestroy to cancel.
		verifyTask = new LogService(this);
		verifyTask.setCallback(verifyCallback);
		verifyTask.execute(eventName, city, detail);
	}

	private void submitChange() {
		// A new task is built for each submission, and changeEmailTask holds only the most recent
		// one.
		changeEmailTask = new ChangeUserEmailService(this, true);
		changeEmailTask.setCallback(changeEmailCallback);

		String newEmail = emailField.getText().toString();
		String oldPassword = passwordField.getText().toString();
		changeEmailTask.execute(newEmail, oldPassword);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks cover a screen closed before any submission or log call. Each started
		// task has its progress dismissed and is then cancelled.
		if (changeEmailTask != null) {
			changeEmailTask.dismissProgress();
			changeEmailTask.cancel(true);
		}
		if (verifyTask != null) {
			verifyTask.dismissProgress();
			verifyTask.cancel(true);
		}
	}

	private void setupActionBar(String title) {

		actionBar.setIcon(R.drawable.actionbar_header);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// Any custom view already set is cleared before the new one is inflated and attached.
		actionBar.setCustomView((View) null);

		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_custom_view, null);

		TextView tvTitle = (TextView) v.findViewById(R.id.actionbar_title);
		// Only the subtitle view is shown, and it carries the screen title in bold.
		tvTitle.setVisibility(View.GONE);

		TextView tvSubtitle = (TextView) v.findViewById(R.id.actionbar_subtitle);
		tvSubtitle.setVisibility(View.VISIBLE);
		tvSubtitle.setText(title);
		tvSubtitle.setTypeface(boldTypeface);

		actionBar.setCustomView(v);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 59:
			progressDialog = new Dialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Back and outside touches cannot close it; only the error_options button dismisses
			// it.
			progressDialog.setCancelable(false);
			progressDialog.setContentView(R.layout.dialog_error);
			Button back = (Button) progressDialog.findViewById(R.id.error_options);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					progressDialog.dismiss();
				}
			});

			return progressDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	// remember session data
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The session is saved under the same key onCreate reads back.
		outState.putSerializable("extra_session", session);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Hide the keyboard
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					passwordField.getWindowToken(), 0);
			// Home (up) ends through onBackPressed, so the session is returned just as with the
			// Back key.
			onBackPressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("extra_session", session);
		// RESULT_OK is sent on every exit, and the caller always gets the session back. Its email
		// changes only after the success branch in changeEmailCallback.
		setResult(RESULT_OK, returnIntent);
		finish();
	}

}
