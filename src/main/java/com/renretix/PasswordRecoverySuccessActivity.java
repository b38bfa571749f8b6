/*
 * Confirmation screen shown after a recovery request: it displays a fixed message and returns
 * RESULT_OK with the Order2 session it received, whether the user presses back or the up arrow.
 * The session and lastActiveTime come from the launching intent or from saved state.
 * checkSessionTimeout runs on recreation and on every resume, and closes the screen through the
 * same back path once the idle timeout passes with a cart. That RESULT_OK reply makes
 * PasswordRecoveryActivity close as well and pass the session to its own caller.
 */
package com.renretix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renretix.analytics.EventLogger;
import com.renretix.model.Order2;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.Constants;
import com.tracking.lifecycle.ActivityTracker;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class PasswordRecoverySuccessActivity extends ActionBarActivity {
    Typeface regularFont;
    Typeface mediumFont;
    Typeface lightFont;

    TextView messageText;

    Calendar lastActiveTime;
    private Order2 session;

    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);

        setupToolbar(getString(R.string.password_recovery_title));

        Intent intent = this.getIntent();

        // On recreation the session and leave time come from the bundle, and the screen may close
        // at once. On a first start the session comes from the intent and the clock starts now.
        if (bundle != null) {
            this.session = (Order2) bundle.getSerializable(
                    "extra_session");
            this.lastActiveTime = (Calendar) bundle.getSerializable("calendarLeave");
            checkSessionTimeout();
        } else {
            this.session = (Order2) intent
                    .getSerializableExtra("extra_session");
            this.lastActiveTime = Calendar.getInstance();
        }

        AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));
        setContentView(R.layout.activity_password_recovery_success);

        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        messageText = (TextView) findViewById(R.id.recovery_success_text);
        messageText.setTypeface(mediumFont);
    }

    /**
     * Same rule as the recovery screen: the idle time since lastActiveTime is compared with the
     * timeout converted to ms, for example 600,000 ms for 10 minutes. Only a session whose cart id
     * is above zero is closed; otherwise the clock restarts. session must be non-null.
     */
    public void checkSessionTimeout() {
        Calendar newCal = Calendar.getInstance();

        long expiredTime = TimeUnit.MILLISECONDS.convert(Constants.TIMEOUT_DEFAULT_MINUTES, TimeUnit.MINUTES);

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
        // Logs the screen view with no restaurant, then checks the timeout.
        EventLogger.logEvent("PasswordRecoverySuccessActivity", this.session, areaId, AppPreferences.getCoordinates(getApplicationContext()));

        checkSessionTimeout();
    }

    @Override
    protected void onPause() {
        super.onPause();

        ActivityTracker.activityPaused();
    }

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

    /**
     * Saves the session and the time the activity was left.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Unlike the recovery screen there is no dialog to remove; the leave time goes into both
        // the bundle and lastActiveTime.
        outState.putSerializable("extra_session",
                this.session);

        Calendar newCal = Calendar.getInstance();
        outState.putSerializable("calendarLeave", newCal);
        lastActiveTime = newCal;

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent();

        i.putExtra("extra_session", session);
        setResult(RESULT_OK, i);

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow follows the same path as back.
                this.onBackPressed();

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
