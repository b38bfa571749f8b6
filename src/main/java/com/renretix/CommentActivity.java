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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renretix.analytics.EventLogger;
import com.renretix.model.Order;
import com.renretix.model.Order2;
import com.renretix.services.ServiceCallback;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.orders.SendCommentCall;
import com.renretix.services.orders.SendCommentResult;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.DateFormatter;
import com.renretix.utils.ScreenNames;
import com.tracking.lifecycle.ActivityTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Rates (one to five stars) and comments one order from MyOrdersActivity's "extra_order". A sent
 * review goes back in the order with RESULT_OK, so the orders list shows it without reloading.
 */
public class CommentActivity extends ActionBarActivity {

	private Order2 session;
	private Order order;
	/** 0 until a star is tapped. */
	private int rating = 0;

	private ActionBar actionBar;
	private ImageView[] stars = new ImageView[5];
	private EditText commentInput;
	private SendCommentCall sendTask;
	private LogService logTask;
	private boolean sending = false;
	String dialogMessage = "";
	Typeface mediumFont;
	Typeface regularFont;
	com.google.android.gms.analytics.Tracker tracker;
	String clientId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(true);
		mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		setCustomTitle(getString(R.string.comment_title));

		if (savedInstanceState != null) {
			session = (Order2) savedInstanceState.getSerializable("extra_session");
			order = (Order) savedInstanceState.getSerializable("extra_order");
			rating = savedInstanceState.getInt("rating", 0);
		} else {
			session = (Order2) getIntent().getSerializableExtra("extra_session");
			order = (Order) getIntent().getSerializableExtra("extra_order");
		}

		TextView nameView = (TextView) findViewById(R.id.comment_restaurant_name);
		nameView.setTypeface(mediumFont);
		nameView.setText(order.getRestaurantName());
		TextView dateView = (TextView) findViewById(R.id.comment_order_date);
		dateView.setTypeface(regularFont);
		// "2014-03-07T20:45:00" shows as "07 <month>, 2014 <at> 20:45"; another form is shown as is.
		try {
			String[] dateAndTime = order.getRegisteredDate().split("T");
			String[] date = dateAndTime[0].split("-");
			String[] time = dateAndTime[1].split(":");
			dateView.setText(date[2] + " " + DateFormatter.getMonthName(date[1]) + ", " + date[0] + getString(R.string._at_) + time[0] + ":" + time[1]);
		} catch (Exception e) {
			dateView.setText(order.getRegisteredDate());
		}

		stars[0] = (ImageView) findViewById(R.id.comment_star1);
		stars[1] = (ImageView) findViewById(R.id.comment_star2);
		stars[2] = (ImageView) findViewById(R.id.comment_star3);
		stars[3] = (ImageView) findViewById(R.id.comment_star4);
		stars[4] = (ImageView) findViewById(R.id.comment_star5);
		updateStars();

		commentInput = (EditText) findViewById(R.id.comment_text);
		commentInput.setTypeface(regularFont);
		((Button) findViewById(R.id.comment_send_button)).setTypeface(mediumFont);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.activityResumed();
		EventLogger.logEvent("CommentActivity", session, order.getRestaurant(), AppPreferences.getCoordinates(getApplicationContext()));
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.activityPaused();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sendTask != null) {
			sendTask.dismissProgress();
			sendTask.cancel(true);
		}
		if (logTask != null) {
			logTask.dismissProgress();
			logTask.cancel(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		removeDialog(60);
		outState.putSerializable("extra_session", session);
		outState.putSerializable("extra_order", order);
		outState.putInt("rating", rating);
		super.onSaveInstanceState(outState);
	}

	private void setCustomTitle(String title) {
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.home_action_bar, null);
		TextView titleView = (TextView) view.findViewById(R.id.home_action_bar_title);
		titleView.setText(title);
		titleView.setTypeface(mediumFont);
		actionBar.setCustomView(view);
	}

	/** Each star carries its value, 1 to 5, as its tag. */
	public void onStarClick(View view) {
		rating = Integer.parseInt(view.getTag().toString());
		updateStars();
	}

	private void updateStars() {
		for (int i = 0; i < stars.length; i++) {
			stars[i].setImageResource(i < rating ? R.drawable.star_icon_full : R.drawable.star_icon_empty);
		}
	}

	public void onSendCommentClick(View view) {
		if (rating == 0) {
			dialogMessage = getString(R.string.comment_choose_rating);
			showDialog(60);
		} else if (!sending) {
			sending = true;
			sendTask = new SendCommentCall(this, true);
			sendTask.setCallback(sendCallback);
			sendTask.execute(order.getId(), commentInput.getText().toString().trim(), Integer.valueOf(rating));
		}
	}

	private ServiceCallback<SendCommentResult> sendCallback = new ServiceCallback<SendCommentResult>() {
		@Override
		public void onResult(SendCommentResult result) {
			sending = false;
			if (result.message != null && result.message.equals("RVW_CANT_REVIEW")) {
				dialogMessage = getString(R.string.comment_cant_review);
				showDialog(60);
			} else if (result.statusCode == 0) {
				sendLog("SendComment");
			} else {
				// The review goes back in the order, dated now in the orders' own format.
				order.setReviewRating(rating);
				order.setReviewMessage(commentInput.getText().toString().trim());
				order.setReviewDate(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
				Toast.makeText(CommentActivity.this, getString(R.string.comment_sent), Toast.LENGTH_SHORT).show();
				Intent data = new Intent();
				data.putExtra("extra_session", session);
				data.putExtra("extra_order", order);
				setResult(RESULT_OK, data);
				finish();
			}
		}

		@Override
		public void onFailure() {
			try {
				sending = false;
				showDialog(59);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	};

	public void sendLog(String operation) {
		logTask = new LogService(this);
		logTask.setCallback(logCallback);
		logTask.execute(operation, session.getCity(), session.getFirstName());
	}

	private ServiceCallback<LogResult> logCallback = new ServiceCallback<LogResult>() {
		@Override
		public void onResult(LogResult result) {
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

	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		data.putExtra("extra_session", session);
		setResult(RESULT_CANCELED, data);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** 59 is the connection error dialog and 60 the message dialog. */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (59 == id || 60 == id) {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(59 == id ? R.layout.dialog_connection_error : R.layout.dialog_message);
			View okButton = dialog.findViewById(59 == id ? R.id.dialog_ok_button : R.id.message_ok_layout);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/** The message dialog takes its text on every showing. */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (60 == id) {
			((TextView) dialog.findViewById(R.id.message_text)).setText(dialogMessage);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			if (!AppPreferences.isDebug(getApplicationContext())) {
				tracker = ((RenreTix) getApplication()).getTracker();
				tracker.setScreenName(ScreenNames.toScreenName(getClass().getSimpleName()));
				clientId = AppPreferences.getReferrer(this);
				tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(clientId).build());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
