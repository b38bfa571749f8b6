/*
 * Shows a user's account settings and lets them edit notification check boxes, the phone number
 * and the app language before handing the session back to the caller. A four-slot list,
 * settingsValues, is filled from the session on first start and restored from the saved state
 * later. Row clicks and the phone dialog write into that list, never straight into the session. On
 * back or up, onBackPressed compares the list with the session, copies it into the session if they
 * differ and returns the session with a change flag. The phone and language dialogs use the
 * managed showDialog ids 52 and 77, built in onCreateDialog and refreshed in onPrepareDialog.
 */
package com.renretix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tracking.lifecycle.ActivityTracker;
import com.renretix.analytics.EventLogger;
import com.renretix.model.Order2;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.CodeValidator;

import java.util.ArrayList;

/**
 * Also the click listener for the check box rows, so onClick must tell rows apart by identity.
 */
public class SettingsActivity extends ActionBarActivity implements
		View.OnClickListener {

	/**
	 * Session passed in under "extra_session". The change-password and change-email screens can
	 * replace it, and it is returned to the caller when the screen closes.
	 */
	private Order2 session;

	private ActionBar actionBar;

	// UI References - ActionBar (Título de la página)
	private TextView titleView;
	// UI References - Account section
	private TextView accountLabel, passwordLabel, emailLabel;
	/**
	 * Password row for registered users. passwordRelative is the guest variant, and onCreate shows
	 * exactly one of the two pairs.
	 */
	private RelativeLayout passwordRow;
	private View passwordRowDivider;

	// UI References - Phone section
	private TextView notifyLabel, phoneTitle, phoneHint, phoneValue,
			phoneSubtitle, emailTitle, phoneNote;
	/**
	 * Shown only when session.isSmsEnabled() is true; otherwise it keeps its layout visibility.
	 */
	private RelativeLayout phoneRow;
	private View phoneRowDivider;

	// UI References - Preferences section
	private TextView languageLabel, countryLabel, languageValue;

	// UI References - Check boxes section
	private CheckBox newsBox, offersBox, pushBox, promoBox, marketingBox;
	/**
	 * Tapping one of these rows flips its check box through onClick, so the user need not hit the
	 * box itself.
	 */
	private View newsRow, offersRow, pushRow, promoRow;
	View marketingRow;

	Typeface boldFont, regularFont, lightFont;
	/**
	 * Positional snapshot: index 0 is isCancelled (marketing box), 1 is getMobile (phone
	 * text), 2 is isSubscribed (news box), 3 is isReceivesOffers (offers box). Reordering breaks
	 * onCreate, syncSettingsValues, the phone dialog and onBackPressed together.
	 */
	ArrayList<Object> settingsValues;
	/**
	 * Guest-only password area, shown when session.isRegistered() is false.
	 */
	RelativeLayout passwordRelative;
	View passwordDividerAlt;

	/**
	 * Kept so the listeners inside the dialogs can dismiss and query them. Each is built once by
	 * onCreateDialog and reused afterwards.
	 */
	Dialog phoneDialog, languageDialog;

	/**
	 * Last accepted phone number. onPrepareDialog puts it back into the input, so text typed and
	 * then dropped by Cancel is not shown the next time.
	 */
	String phoneText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// The fonts must load before showActionBarTitle, which applies boldFont. Otherwise the
		// title would get a null typeface and fall back to the default.
		boldFont = Typeface.createFromAsset(this.getAssets(),
				"fonts/Roboto-Medium.ttf");
		regularFont = Typeface.createFromAsset(this.getAssets(),
				"fonts/Roboto-Regular.ttf");
		lightFont = Typeface.createFromAsset(this.getAssets(),
				"fonts/Roboto-Light.ttf");

		// Configura y muestra el título del Actionbar.
		actionBar = getSupportActionBar();
		// Up navigation reaches onOptionsItemSelected as android.R.id.home and is routed to
		// onBackPressed.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		showActionBarTitle(getString(R.string.activity_settings_title));

		Intent i = getIntent();

		// Recupera los datos del intent.
		if (savedInstanceState != null) {
			// After recreation the list comes from the bundle and is not rebuilt, so edits not yet
			// applied to the session survive rotation.
			session = (Order2) savedInstanceState.getSerializable("extra_session");
			
			settingsValues = (ArrayList<Object>) savedInstanceState
					.getSerializable("settingsConfiguration");
		} else {

			session = (Order2) i.getSerializableExtra("extra_session");

			// First start: the snapshot begins equal to the session, so onBackPressed sees no
			// change until a control moves.
			settingsValues = new ArrayList<Object>();

			settingsValues.add(session.isCancelled());

			settingsValues.add(session.getMobile());

			settingsValues.add(session.isSubscribed());

			settingsValues.add(session.isReceivesOffers());

		}

		// Inicialización de variables y asignación de fuentes.
		titleView = (TextView) findViewById(R.id.title_texview);

		accountLabel = (TextView) findViewById(R.id.accountLabel);
		passwordLabel = (TextView) findViewById(R.id.passwordLabel);
		passwordRow = (RelativeLayout) findViewById(R.id.password_LinearLayout);
		passwordRowDivider = (View) findViewById(R.id.divider1);

		emailLabel = (TextView) findViewById(R.id.emailLabel);

		phoneTitle = (TextView) findViewById(R.id.phoneTitle);
		phoneSubtitle = (TextView) findViewById(R.id.phoneSubtitle);
		emailTitle = (TextView) findViewById(R.id.emailTitle);
		phoneHint = (TextView) findViewById(R.id.phoneHint);
		phoneNote = (TextView) findViewById(R.id.phoneNote);

		phoneRow = (RelativeLayout) findViewById(R.id.phone_RelativeLayout);
		phoneRowDivider = (View) findViewById(R.id.divider3);

		notifyLabel = (TextView) findViewById(R.id.notifyLabel);
		phoneValue = (TextView) findViewById(R.id.phoneValue);
		languageLabel = (TextView) findViewById(R.id.languageLabel);
		countryLabel = (TextView) findViewById(R.id.countryLabel);
		languageValue = (TextView) findViewById(R.id.languageValue);

		newsBox = (CheckBox) findViewById(R.id.newsCheckBox);
		offersBox = (CheckBox) findViewById(R.id.offersCheckBox);
		pushBox = (CheckBox) findViewById(R.id.pushCheckBox);
		promoBox = (CheckBox) findViewById(R.id.promoCheckBox);
		marketingBox = (CheckBox) findViewById(R.id.marketingCheckBox);

		newsRow = findViewById(R.id.news_LinearLayout);
		offersRow = findViewById(R.id.offers_LinearLayout);
		pushRow = findViewById(R.id.push_LinearLayout);
		promoRow = findViewById(R.id.promo_LinearLayout);
		marketingRow = findViewById(R.id.marketing_LinearLayout);

		titleView.setTypeface(regularFont);

		accountLabel.setTypeface(lightFont);
		passwordLabel.setTypeface(lightFont);
		emailLabel.setTypeface(regularFont);

		phoneTitle.setTypeface(lightFont);
		phoneSubtitle.setTypeface(lightFont);
		emailTitle.setTypeface(regularFont);
		phoneHint.setTypeface(lightFont);
		phoneNote.setTypeface(lightFont);

		notifyLabel.setTypeface(lightFont);
		phoneValue.setTypeface(lightFont);

		languageLabel.setTypeface(lightFont);
		countryLabel.setTypeface(lightFont);
		languageValue.setTypeface(lightFont);

		passwordRelative = (RelativeLayout) findViewById(R.id.passwordRelativeLayout);
		passwordDividerAlt = (View) findViewById(R.id.passwordDividerAlt);

		// Si el usuario está registrado, muestra el campo para ingresar la
		// password
		if (session.isRegistered()) {
			// Registered users get the change-password row. Their marketing row is hidden, and
			// onClick ignores it as well.
			passwordRow.setVisibility(View.VISIBLE);
			passwordRowDivider.setVisibility(View.VISIBLE);

			passwordRelative.setVisibility(View.GONE);
			passwordDividerAlt.setVisibility(View.GONE);

			marketingRow.setVisibility(View.GONE);

		} else {
			// Si el usuario es GuestUser
			passwordRelative.setVisibility(View.VISIBLE);
			passwordDividerAlt.setVisibility(View.VISIBLE);
			marketingRow.setVisibility(View.VISIBLE);
		}

		// Asigna a los checkboxes los valores guardados.

		if ((Boolean) settingsValues.get(0) == true) {
			// The boxes follow the list, not the session, so after a restore they show the user's
			// pending choices. Slots 0, 2 and 3 are unboxed here and must be non-null Booleans.
			marketingBox.setChecked(true);
		} else {
			marketingBox.setChecked(false);
		}

		if ((Boolean) settingsValues.get(2) == true) {
			newsBox.setChecked(true);
		} else {
			newsBox.setChecked(false);
		}

		if ((Boolean) settingsValues.get(3) == true) {
			offersBox.setChecked(true);
		} else {
			offersBox.setChecked(false);
		}

		/*
		 * ONCLICK simula un click del checkbox correspondiente si click fuera
		 * del checkbox.
		 */

		newsRow.setOnClickListener(this);
		// All row clicks go to this activity's onClick.
		offersRow.setOnClickListener(this);
		pushRow.setOnClickListener(this);
		promoRow.setOnClickListener(this);
		marketingRow.setOnClickListener(this);

		// This reads the session's mobile, not slot 1, so after a restore the label shows the
		// session value even if a new number was saved in the dialog before recreation.
		phoneValue.setText(session.getMobile());

		// set language label value.
		String lang = AppPreferences.getLanguage(getApplicationContext());
		// Only "es" and "pt" set a label; any other value leaves the layout's own text.
		if (lang.equals("es")) {
			languageValue.setText(R.string.dialogChangeLanguageSpanish);
		} else if (lang.equals("pt")) {
			languageValue.setText(R.string.dialogChangeLanguagePortuguese);
		}

		// Muestra la fila del teléfono si corresponde.
		if (session.isSmsEnabled()) {
			// No else branch, so the row stays hidden or shown as the layout declares when SMS is
			// disabled.
			phoneRow.setVisibility(View.VISIBLE);
			phoneRowDivider.setVisibility(View.VISIBLE);
		}

		// Bandera transparente para poder hacer click en los elementos.
		((RelativeLayout) findViewById(R.id.transparentRelativeLayout))
				.setVisibility(View.INVISIBLE);

		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with activityPaused in onPause, so the tracker sees every foreground period.
		ActivityTracker.activityResumed();
		// Logs a screen event on every resume, not only the first show.
		EventLogger.logEvent("SettingsActivity", session, null,
				AppPreferences.getCoordinates(getApplicationContext()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.activityPaused();
	}

	public void onChangePasswordClick(View view) {
		Intent intent = new Intent(this, ChangePasswordActivity.class);
		intent.putExtra("extra_session", session);
		// Request code 42 marks the password flow in onActivityResult.
		startActivityForResult(intent, 42);
	}

	public void onChangeEmailClick(View view) {
		Intent intent = new Intent(this, ChangeUserEmailActivity.class);
		intent.putExtra("extra_session", session);
		// Request code 41 marks the email flow in onActivityResult.
		startActivityForResult(intent, 41);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both flows swap in the returned session and leave settingsValues untouched.
		// onBackPressed then compares the old snapshot with the new session, and any slot that
		// differs is written back over the new session's value.
		if (resultCode == RESULT_OK) {
			if (requestCode == 41) {
				session = (Order2) data.getSerializableExtra("extra_session");
			}else if (requestCode == 42) {
				session = (Order2) data.getSerializableExtra("extra_session");
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Going through onBackPressed means the up button also sets the result and session
			// extras.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {

		// Boxed values are compared with equals. For example, if slot 3 holds true and
		// isReceivesOffers() is false, the change flag becomes true.
		boolean somethingHasChanged = false;

		// Boxed values are compared with equals. For index 1, a null list value never counts as
		// a change. Example: session mobile null and list value "123" counts as a change.
		if (!settingsValues.get(0).equals(session.isCancelled())
				|| (settingsValues.get(1) != null && !settingsValues.get(1)
						.equals(session.getMobile()))
				|| !settingsValues.get(2).equals(session.isSubscribed())
				|| !settingsValues.get(3).equals(session.isReceivesOffers())) {
			somethingHasChanged = true;
		} else {
			somethingHasChanged = false;
		}

		// All four slots are copied, not only the changed ones, so the session ends up exactly
		// matching the snapshot.
		if (somethingHasChanged) {

			session.setCancelled((Boolean) settingsValues.get(0));
			session.setMobile((String) settingsValues.get(1));
			session.setSubscribed((Boolean) settingsValues.get(2));
			session.setReceivesOffers((Boolean) settingsValues.get(3));

		}

		// Settea Intent respuesta.
		Intent intent = new Intent();
		// The result is always RESULT_OK. Callers use "somethingHasChanged" to decide whether the
		// returned session needs handling.
		intent.putExtra("extra_session", session);
		intent.putExtra("somethingHasChanged", somethingHasChanged);

		setResult(RESULT_OK, intent);

		finish();
	}

	private void showActionBarTitle(String title) {

		// Sets the icon drawable and then swaps in a custom title view inflated from
		// actionbar_title.
		actionBar.setIcon(R.drawable.checkout_actionbar_bg);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		// Clearing the old custom view first lets updateLabels call this method again and replace
		// the title instead of stacking views.
		actionBar.setCustomView((View) null);

		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View actionBarView = inflator.inflate(R.layout.actionbar_title, null);

		TextView logo = (TextView) actionBarView.findViewById(R.id.actionbarIcoTextView);
		logo.setVisibility(View.GONE);

		TextView customTitle = (TextView) actionBarView.findViewById(R.id.actionbarTextView);
		customTitle.setVisibility(View.VISIBLE);
		customTitle.setText(title);
		// Uses boldFont, so the fonts must already be loaded when this runs.
		customTitle.setTypeface(boldFont);

		actionBar.setCustomView(actionBarView);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys match the ones read in onCreate. The list is an ArrayList of Booleans and a
		// String, so it can go into the bundle as Serializable.
		outState.putSerializable("extra_session", session);
		outState.putSerializable("settingsConfiguration", settingsValues);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {

		// Each branch flips only its own box, then all click paths fall through to
		// syncSettingsValues.
		if (v == newsRow) {
			if (newsBox.isChecked()) {
				newsBox.setChecked(false);
			} else {
				newsBox.setChecked(true);
			}

		} else if (v == offersRow) {
			if (offersBox.isChecked()) {
				offersBox.setChecked(false);
			} else {
				offersBox.setChecked(true);
			}

		} else if (v == pushRow) {
			// The push and promo boxes flip on screen, but no slot in settingsValues holds them,
			// so they never reach the session.
			if (pushBox.isChecked()) {
				pushBox.setChecked(false);
			} else {
				pushBox.setChecked(true);
			}

		} else if (v == promoRow) {
			if (promoBox.isChecked()) {
				promoBox.setChecked(false);
			} else {
				promoBox.setChecked(true);
			}

		} else if (v == marketingRow && !session.isRegistered()) {
			// Registered users cannot flip the marketing box, even if the row were visible.
			if (marketingBox.isChecked()) {
				marketingBox.setChecked(false);
			} else {
				marketingBox.setChecked(true);
			}
		}
		syncSettingsValues();
	}

	/*
	 * Sincroniza las preferencias del usuario con los chequeboxes en el momento
	 * en el que se cambia activacion / negacion de alguno de los checkboxes
	 * dispuestos.
	 */
	private void syncSettingsValues() {
		// Slots 0, 2 and 3 are rewritten from the box states on every call; slot 1 is not touched.
		// Example: ticking the news box sets slot 2 to true.
		if (!marketingBox.isChecked()) {
			settingsValues.set(0, false);
		} else {
			settingsValues.set(0, true);
		}

		if (!newsBox.isChecked()) {
			settingsValues.set(2, false);
		} else {
			settingsValues.set(2, true);
		}

		if (offersBox.isChecked()) {
			settingsValues.set(3, true);
		} else {
			settingsValues.set(3, false);
		}

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 77 is the language picker; its button labels are reset each time it shows.
		if (77 == id) {

			// Stores the instance the framework passes in, which is the one onCreateDialog built.
			languageDialog = dialog;

			// Configura los botones en el idioma que corresponda.
			Button buttonSpanish = (Button) languageDialog
					.findViewById(R.id.btn_spanish);
			buttonSpanish.setText(getString(R.string.dialogChangeLanguageSpanish));

			Button buttonPortuguese = (Button) languageDialog
					.findViewById(R.id.btn_portuguese);
			buttonPortuguese
					.setText(getString(R.string.dialogChangeLanguagePortuguese));

		} else if (52 == id) {

			// Dialog 52 is the phone editor. Its texts are reapplied on every show, so strings
			// load again after a language change.
			phoneDialog = dialog;
			TextView title = (TextView) phoneDialog
					.findViewById(R.id.titleTextView);
			title.setText(getString(R.string.dialog_phone_number_title));

			TextView numberField = (TextView) phoneDialog
					.findViewById(R.id.phone_number_label);
			numberField.setText(getString(R.string.dialog_phone_number_number_message));

			final EditText phoneInput = ((EditText) phoneDialog
					.findViewById(R.id.phone_input));

			phoneInput.setHint(R.string.dialog_phone_number_hint_text);

			// Puts the last accepted number back. Example: if phoneText is "5551234", the input
			// shows it with the cursor at position 7.
			phoneInput.setText(phoneText);

			phoneInput.setSelection(phoneText.length());

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The soft keyboard is asked for on every show, not only at creation.
			if (imm != null) {
				imm.showSoftInput(phoneInput, 0);
			}

			// BOTON SAVE
			Button saveButton = (Button) phoneDialog.findViewById(R.id.save_btn);
			saveButton.setText(R.string.button_save);
			// BOTON CANCELAR
			Button cancelButton = (Button) phoneDialog.findViewById(R.id.cancel_btn);
			cancelButton.setText(R.string.button_cancel);

			TextView messageView = (TextView) phoneDialog
					.findViewById(R.id.checkout_invalid_phone_label);
			messageView.setText(getString(R.string.checkout_invalid_phone_label));

			// set pattern text.
			int resourceId = getResources().getIdentifier(
					"checkout_invalid_phone_example_"
							+ session.getCity().getCountry().getCode(), "string",
					getPackageName());
			// getIdentifier returns 0 when no string is named checkout_invalid_phone_example_ plus
			// the country code, and getString(0) then throws. Every country the session can hold
			// needs such a string.
			String identifier = getString(resourceId);
			messageView.setText(identifier);
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Built only once per id. Later shows skip this code and run only onPrepareDialog.
		if (52 == id) {
			// Create customized dialog object
			phoneDialog = new Dialog(this);
			// The title must be dropped before setContentView, because window features cannot be
			// requested after content is set.
			phoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			phoneDialog.setContentView(R.layout.phone_dialog_layout);
			// Asigna las fuentes
			TextView title = (TextView) phoneDialog
					.findViewById(R.id.titleTextView);
			title.setTypeface(regularFont);

			TextView numberField = (TextView) phoneDialog
					.findViewById(R.id.phone_number_label);
			numberField.setTypeface(lightFont);

			final EditText phoneInput = ((EditText) phoneDialog
					.findViewById(R.id.phone_input));
			phoneInput.setTypeface(regularFont);

			// The input starts from the session mobile only when it is non-empty; phoneText is
			// updated only then.
			if (session.getMobile() != null
					&& !session.getMobile().equals("")) {
				phoneInput.setText(session.getMobile());
				phoneText = phoneInput.getText().toString();
			}

			// Declared final so the button listeners below can hide the keyboard.
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(phoneInput, 0);
			}

			// ICONO DE ESTADO DEL CAMPO
			final ImageView fieldImage = (ImageView) phoneDialog
					.findViewById(R.id.phone_number_state_image);
			// LINEA GRIS
			final View field_gray_line = (View) phoneDialog
					.findViewById(R.id.divider4);
			// EJEMPLO DE TELEFONO
			final TextView messageView = (TextView) phoneDialog
					.findViewById(R.id.checkout_invalid_phone_label);
			messageView.setTypeface(lightFont);

			// set message text.
			int resourceId = getResources().getIdentifier(
					"checkout_invalid_phone_example_"
							+ session.getCity().getCountry().getCode(), "string",
					getPackageName());
			String identifier = getString(resourceId);
			messageView.setText(identifier);

			// EJEMPLO DE LINEA GRIS
			final LinearLayout horizontalLineLayout = (LinearLayout) phoneDialog
					.findViewById(R.id.lineLinearLayout);

			// The status icon and clear line start hidden when the input is empty, matching what
			// the text watcher does later.
			if (phoneInput.getText().toString().equals("")) {
				fieldImage.setVisibility(View.GONE);
				field_gray_line.setVisibility(View.GONE);
			} else {
				fieldImage.setVisibility(View.VISIBLE);
				field_gray_line.setVisibility(View.VISIBLE);
			}

			phoneInput.requestFocus();

			phoneInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					// Any text at all shows the icon and clear line, with no validation while
					// typing.
					if (s.length() >= 1) {
						fieldImage.setVisibility(View.VISIBLE);
						field_gray_line.setVisibility(View.VISIBLE);
					} else {
						fieldImage.setVisibility(View.GONE);
						field_gray_line.setVisibility(View.GONE);
					}

					// Emptying the field puts the neutral icon, the gray example text and the gray
					// dotted line back after an earlier red error.
					if (phoneInput.getText().toString().equals("")) {
						fieldImage.setImageDrawable(getResources().getDrawable(
								R.drawable.err_icon_big));

						// set message text.
						int resourceId = getResources().getIdentifier(
								"checkout_invalid_phone_example_"
										+ session.getCity().getCountry().getCode(), "string",
								getPackageName());
						String identifier = getString(resourceId);
						messageView.setText(identifier);
						messageView.setTextColor(getResources().getColor(
								R.color.gray_label));
						horizontalLineLayout
								.setBackgroundResource(R.drawable.dotted_line_gray);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

			});

			// Tapping the line clears the input. The watcher fires on that change too, so the view
			// ends up in the same neutral state either way.
			field_gray_line.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					phoneInput.setText("");
					fieldImage.setImageDrawable(getResources().getDrawable(
							R.drawable.err_icon_big));
					// set message text.
					int resourceId = getResources().getIdentifier(
							"checkout_invalid_phone_example_"
									+ session.getCity().getCountry().getCode(), "string",
							getPackageName());
					String identifier = getString(resourceId);
					messageView.setText(identifier);
					messageView.setTextColor(getResources().getColor(
							R.color.gray_label));
					horizontalLineLayout
							.setBackgroundResource(R.drawable.dotted_line_gray);
				}
			});

			// BOTON SAVE
			Button saveButton = (Button) phoneDialog.findViewById(R.id.cancel_btn);
			saveButton.setTypeface(regularFont);

			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This handler sits on the Cancel button (cancel_btn): it only closes the
					// dialog and keeps nothing. Values are stored by the Save button's handler.
					imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
					phoneDialog.dismiss();
				}
			});
			// BOTON CANCELAR
			Button cancelButton = (Button) phoneDialog.findViewById(R.id.save_btn);
			cancelButton.setTypeface(boldFont);

			// The Save button (save_btn) handles validation and storage. Empty input clears the phone
			// (index 1 becomes ""). Fewer than 3 characters marks an error. Anything longer goes
			// through CodeValidator.
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
					if (phoneInput.getText().toString().equals("")) {
						phoneText = "";
						phoneValue.setText("");
						// Clearing the number marks it as not validated and stores "" in slot 1.
						// If the session had "123", onBackPressed then sees a change and sets the
						// mobile to "".
						session.setMobileValidated(false);
						settingsValues.set(1, "");
						fieldImage.setImageDrawable(getResources().getDrawable(
								R.drawable.err_icon_big));
						// set message text.
						int resourceId = getResources().getIdentifier(
								"checkout_invalid_phone_example_"
										+ session.getCity().getCountry().getCode(), "string",
								getPackageName());
						String identifier = getString(resourceId);
						messageView.setText(identifier);
						messageView.setTextColor(getResources().getColor(
								R.color.gray_label));
						horizontalLineLayout
								.setBackgroundResource(R.drawable.dotted_line_gray);

						phoneDialog.dismiss();

						// Si tiene menos de tres caracteres, informa el
						// mensaje de error.
					} else if (phoneInput.getText().toString().length() < 3) {
						// MAL
						fieldImage.setImageDrawable(getResources().getDrawable(
								R.drawable.err_icon_red));
						// FIN MAL
						int resourceId = getResources().getIdentifier(
								"checkout_invalid_phone_example_"
										+ session.getCity().getCountry().getCode(), "string",
								getPackageName());
						String identifier = getString(resourceId);
						// Input of one or two characters stays in the dialog, which is not
						// dismissed. The message becomes the invalid label followed by the country
						// example, in red.
						messageView
								.setText(getString(R.string.checkout_invalid_phone_label)
										+ identifier);

						messageView.setTextColor(getResources().getColor(
								R.color.red_error));
						horizontalLineLayout
								.setBackgroundResource(R.drawable.dotted_line_red);
						
						
					} else
					// Si tiene tres caracteres o más, valida el número.
					{
						// The validator takes the text and the country code and returns a String.
						// Only the exact value "OK" is accepted; anything else shows the red
						// error.
						String pattern = CodeValidator.validate(phoneInput
								.getText().toString(), session.getCity().getCountry()
								.getCode());

						if (pattern.equals("OK"))

						{
							// On acceptance phoneText, slot 1, the validated flag and the
							// on-screen label are all updated before the dialog closes, so the
							// next show and onBackPressed both see the new number.
							phoneText = phoneInput.getText().toString();
							settingsValues.set(1, phoneInput.getText()
									.toString());
							session.setMobileValidated(true);

							phoneValue.setText(phoneInput.getText().toString());

							// BIEN
							fieldImage.setImageDrawable(getResources().getDrawable(
									R.drawable.err_icon_big));

							// set message text.
							int resourceId = getResources().getIdentifier(
									"checkout_invalid_phone_example_"
											+ session.getCity().getCountry().getCode(),
									"string", getPackageName());
							String identifier = getString(resourceId);
							messageView.setText(identifier);
							messageView.setTextColor(getResources().getColor(
									R.color.gray_label));
							horizontalLineLayout
									.setBackgroundResource(R.drawable.dotted_line_gray);
							// FIN BIEN

							phoneDialog.dismiss();

							// Caso contrario queda el campo mal.
						}

						else {

							// MAL
							fieldImage.setImageDrawable(getResources().getDrawable(
									R.drawable.err_icon_red));
							// FIN MAL
							int resourceId = getResources().getIdentifier(
									"checkout_invalid_phone_example_"
											+ session.getCity().getCountry().getCode(),
									"string", getPackageName());
							// A rejected number leaves the dialog open with the red error text and
							// line, so the user can correct it.
							String identifier = getString(resourceId);
							messageView
									.setText(getString(R.string.checkout_invalid_phone_label)
											+ identifier);

							messageView.setTextColor(getResources().getColor(
									R.color.red_error));
							horizontalLineLayout
									.setBackgroundResource(R.drawable.dotted_line_red);
						}
					}

				}
			});

			// The activity keeps the returned dialog for id 52 and passes it to onPrepareDialog on
			// later shows.
			return phoneDialog;
		}
		if (77 == id) {

			// Create customized dialog object
			languageDialog = new Dialog(this);
			languageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// With cancel, back and outside touches all disabled, only the three buttons can close
			// this dialog.
			languageDialog.setCancelable(false);
			languageDialog.setCanceledOnTouchOutside(false);
			// Reuses the activity_start_app_internet layout for the language choices.
			languageDialog.setContentView(R.layout.activity_start_app_internet);

			TextView textFirstSection = (TextView) languageDialog
					.findViewById(R.id.dialog_message_label);
			// Primero se asigna el titulo del bloque.
			textFirstSection.setText(getString(R.string.dialogChangeLanguageLine1)
					+ " "
					+ getString(R.string.dialogChangeLanguageLine2)
					+ " "
					+ getString(R.string.dialogChangeLanguageLine3));

			// The three joined lines are set and then hidden right away, together with info_label,
			// so only the buttons remain visible.
			textFirstSection.setVisibility(View.GONE);
			View textSecondSection = languageDialog
					.findViewById(R.id.info_label);
			// Ocultar el segundo.
			textSecondSection.setVisibility(View.GONE);

			// Configura los botones en el idioma que corresponda.
			Button buttonSpanish = (Button) languageDialog
					.findViewById(R.id.btn_spanish);
			buttonSpanish.setText(getString(R.string.dialogChangeLanguageSpanish));

			buttonSpanish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Sets the app locale and records the user's choice, then refreshes this
					// screen's labels without recreating the activity.
					AppPreferences.setAppLocale(getBaseContext(),
							getApplicationContext(), "es");
					AppPreferences.setUserSelectedLanguage(
							getApplicationContext(), "es");
					// The labels are read again from the resources after the locale change.
					updateLabels("es");
					languageDialog.dismiss();
				}
			});

			Button buttonPortuguese = (Button) languageDialog
					.findViewById(R.id.btn_portuguese);
			buttonPortuguese
					.setText(getString(R.string.dialogChangeLanguagePortuguese));

			buttonPortuguese.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same order as the Spanish button, with "pt".
					AppPreferences.setAppLocale(getBaseContext(),
							getApplicationContext(), "pt");
					AppPreferences.setUserSelectedLanguage(
							getApplicationContext(), "pt");
					updateLabels("pt");
					languageDialog.dismiss();
				}
			});

			Button cancelButton = (Button) languageDialog
					.findViewById(R.id.continue_button);

			// Cancel the dialog, no changes.
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes the dialog and keeps the current language.
					languageDialog.dismiss();
				}
			});

			return languageDialog;
		} else {
			// Any other id goes to the framework's default.
			return super.onCreateDialog(id);
		}
	}

	private void updateLabels(String lang) {

		// Reloads each static label from its string resource, so the texts follow the locale just
		// set by the language dialog.
		titleView.setText(R.string.settings_titleLabel);

		accountLabel.setText(R.string.settings_accountLabel);
		passwordLabel.setText(R.string.settings_passwordLabel);
		emailLabel.setText(R.string.settings_emailLabel);

		phoneTitle.setText(R.string.settings_phoneTitle);
		phoneSubtitle.setText(R.string.settings_phoneSubtitle);
		emailTitle.setText(R.string.settings_emailTitle);
		phoneHint.setText(R.string.settings_phoneTitle);
		phoneNote.setText(R.string.settings_phoneSubtitle);

		notifyLabel.setText(R.string.settings_notifyLabel);

		languageLabel.setText(R.string.settings_languageLabel);
		countryLabel.setText(R.string.settings_countryLabel);

		// Same mapping as in onCreate: only "es" and "pt" change the language label.
		if (lang.equals("es")) {
			languageValue.setText(R.string.dialogChangeLanguageSpanish);
		} else if (lang.equals("pt")) {
			languageValue.setText(R.string.dialogChangeLanguagePortuguese);
		}

		// Rebuilds the custom action bar title with the newly loaded string.
		showActionBarTitle((getString(R.string.activity_settings_title)));
	}

	// Abre el dialog para cambiar el numero telefonico.
	public void onChangeNumberClick(View view) {
		// The first call builds dialog 52 through onCreateDialog. Every call then runs
		// onPrepareDialog to refresh it.
		showDialog(52);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open as well, on top of the showSoftInput requests inside the
		// dialog code.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Opens the language dialog (77).
	 */
	public void onLanguageClick(View view) {
		showDialog(77);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
