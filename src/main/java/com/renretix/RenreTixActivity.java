/*
 * Runs the app's startup screen: it prepares stored settings and analytics, gets a push messaging
 * registration when a sender id is configured, then chains background requests that fill a shared
 * Order2 session before handing it to HomeActivity. The chain is initAppInit, whose callback
 * checks the returned versions and may stop at a blocking, forced-update or new-version dialog,
 * then onInitComplete, startAmplitudeTracking, onTrackingResult and, for a signed-in user with a
 * stored city, loadMyLocations, ending in openHome. Each of the three retryable requests writes
 * its name into slot 0 of pendingTasks before it runs, so the shared error dialog's button can
 * rerun the last one. onDestroy cancels whichever tasks were started.
 */
package com.renretix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mobileapptracker.MobileAppTracker;
import com.renretix.analytics.EventLogger;
import com.renretix.model.City;
import com.renretix.model.Country;
import com.renretix.model.Order2;
import com.renretix.services.ServiceCallback;
import com.renretix.services.functions.ApplicationInitResult;
import com.renretix.services.functions.LoginTask;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.AuthenticatedApiRequest;
import com.renretix.services.tracking.TrackingCall;
import com.renretix.services.tracking.TrackingResult;
import com.renretix.services.user.DataCall;
import com.renretix.services.user.LocationsResponse;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.ScreenNames;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RenreTixActivity extends Activity {

    /**
     * The one session object handed to every task in the chain and, at the end, to HomeActivity as
     * an extra.
     */
    private Order2 session;

    /**
     * Each field keeps the last task of its kind that was started, so onDestroy can cancel it.
     */
    private LoginTask initTask;
    private DataCall locationsTask;
    private LogService apiTask;
    private TrackingCall trackingTask;

    /**
     * Filled from the package info in onCreate and compared with the server's last and minimum
     * versions; it stays null if that lookup fails.
     */
    private String versionName;

    /**
     * Created in onCreate only outside debug builds with mobile app tracking enabled; onStart uses
     * it under the same test, after onCreate has set it.
     */
    public MobileAppTracker analyticsTracker = null;
    /**
     * Read from resources in onCreate; when it is empty, no Play Services check or registration
     * happens and init starts at once.
     */
    String senderId = "";

    /**
     * Server message that dialog 70 shows, chosen by the device language when the app is blocked
     * or outdated.
     */
    private String dialogMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppPreferences.isDebug(this)) {
            com.b.a.d.a(this);
        }
        // onResume and onPause open and close an Amplitude session around each visible period of
        // this screen.
        Amplitude.initialize(this, AppPreferences.getAmplitudeKey(this.getApplicationContext()));

        // In test builds, every launch marks the tutorials as seen and resets the search settings,
        // favorites, area (to -1) and navigation flags, so each run starts from the same stored
        // state.
        if (AppPreferences.isTest(this)) {
            AppPreferences.setHomeTutorialSeen(this.getApplicationContext(), true);
            AppPreferences.setMenuTutorialSeen(this.getApplicationContext(), true);
            AppPreferences.setSearchByAddressTutorialSeen(this.getApplicationContext(), true);
            AppPreferences.resetSearchSettings(this.getApplicationContext());
            AppPreferences.setFavorites(this.getApplicationContext(), null);
            AppPreferences.setWaitingNewIntent(this.getApplicationContext(), false);
            AppPreferences.setOnActivityCreatedHome(this.getApplicationContext(), false);
            AppPreferences.setArea(this.getApplicationContext(), -1L);
            AppPreferences.setCameFromSearchAux(this.getApplicationContext(), false);
        }

        // The registration task uses this from its worker thread for the GCM instance and for
        // preferences.
        context = this;
        senderId = getString(R.string.gcm_sender_id);

        // Init starts here only when there is no sender id, or when Play Services is available and
        // a registration id is already stored. When registration is needed, RegisterTask starts
        // init once it finishes, on both success and IOException. When Play Services is missing,
        // init does not start from this method; onActivityResult starts the screen again when the
        // error dialog's fix returns.
        boolean check = true;
        if (!senderId.equals("")) {
            check = checkPlayServices();
                if (check) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                    registrationId = loadRegistrationId(this);
                    if (registrationId.isEmpty()) {
                        registerInBackground();
                        check = false;
                    }
                } else {
                    check = false;
                    Log.i("RenreTix", "No valid Google Play Services APK found.");
                }
        }

        ((RenreTix) this.getApplication()).resetPreferences();

        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        // The launch time is stored in milliseconds since the epoch, taken from the current
        // Calendar time.
        AppPreferences.setMilisecondsInitApp(this.getApplicationContext(), now.getTime());

        if (!AppPreferences.isDebug(this.getApplicationContext()) && getResources().getBoolean(R.bool.mobile_app_tracking_enabled)) {
            MobileAppTracker.init(this.getApplicationContext(), "YOUR_ADVERTISER_ID", "YOUR_CONVERSION_KEY");
            this.analyticsTracker = MobileAppTracker.getInstance();
            // Marks the install as an existing user when preferences flag this launch as an
            // update.
            if (AppPreferences.getIsUpdate(this.getApplicationContext())) {
                this.analyticsTracker.setExistingUser(true);
            }

            // getAdvertisingIdInfo blocks and may not be called on the main thread, so the id is
            // fetched on a separate thread while onCreate goes on.
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(RenreTixActivity.this.getApplicationContext());
                        analyticsTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                    } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | NullPointerException e) {
                        // Any failure to read the advertising id, including a null result, falls
                        // back to the device's ANDROID_ID.
                        analyticsTracker.setAndroidId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    }
                }
            };
            Thread t = new Thread(run);
            t.start();

        }
        String language = Locale.getDefault().getDisplayLanguage();
        System.out.println("LANGUAGE: "+language);
        // A stored language is applied before the layout is set; on a first run only the default
        // language is stored, without being applied here.
        if(AppPreferences.getLanguage(getApplicationContext()) != null) {
            AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));
        }else {
            AppPreferences.setLanguage(getApplicationContext(), getString(R.string.default_language));
        }
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.loginscreen);
        String language2 = Locale.getDefault().getLanguage();
        System.out.println(language2);

        // Five placeholder objects give the list a slot 0, since pendingTasks.set(0, ...) on an
        // empty list would throw IndexOutOfBoundsException.
        for (int i = 0; i < 5; i++) {
            pendingTasks.add(new Object());
        }
        session = new Order2();
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.v("RenreTix", e.getMessage());
        }

        if (senderId.equals("")) {
            initAppInit();
        } else if (check) {
            initAppInit();
        }
    }

    /**
     * dialog holds whichever of dialogs 70, 71 and 72 was built last; errorDialog holds dialog 59,
     * which its own button dismisses.
     */
    Dialog dialog;

    Dialog errorDialog;
    /**
     * Set by initListener before onInitComplete runs, either directly or from dialog 71's button;
     * trackingListener later reads it to tell whether a user is signed in.
     */
    ApplicationInitResult initResult;
    Tracker tracker;
    String registrationId;

    GoogleCloudMessaging gcm;
    Context context;

    /**
     * Returns the stored id, or an empty string when none is stored; an empty result makes
     * onCreate start a new registration.
     */
    private String loadRegistrationId(Context context) {
        final String registrationId = AppPreferences.getGcmRegId(context);
        if (registrationId.isEmpty()) {

            Log.i("RenreTix", "Registration not found.");
            return "";
        }
        // A registration stored under another app version is discarded.
        int registeredVersion = AppPreferences.getAppVersion(this.getApplicationContext());

        if (registeredVersion != getAppVersion(context)) {
            Log.i("RenreTix", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Looks up this app's own package for its versionCode; a lookup failure is rethrown as an
     * unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Registers the application with GCM in the background.
     */
    private void registerInBackground() {
        // The array is built as Void[] so the cast in doInBackground succeeds; a plain Object[]
        // would fail that cast.
        new RegisterTask().execute(new Void[]{null, null, null});
    }

    /**
     * Its result is the message built by registerDevice, which onPostExecute only prints on the
     * main thread.
     */
    class RegisterTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // This runs on the AsyncTask worker thread; registerDevice hands initAppInit to the
            // main thread, where it runs after onCreate.
            return registerDevice((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            logResult((String) s);
        }

        protected void logResult(String msg) {
            System.out.println(msg);
        }

        protected String registerDevice(Void... params) {
            String msg;
            try {
                // gcm is normally set in onCreate before registration starts; the task creates the
                // instance itself if it is still null.
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(context);
                }
                registrationId = gcm.register(senderId);

                System.out.println("REGISTRATION ID: " + registrationId);
                msg = "Device registered, registration ID=" + registrationId;

                // Persist the registration ID - no need to register again.
                storeRegistrationId(context, registrationId);
            } catch (IOException ex) {
                // On a network failure only the versionCode is saved, not an id, so the next
                // launch finds no stored id and registers again, while this launch still goes on
                // to init.
                msg = "Error :" + ex.getMessage();
                int currentVersion = getAppVersion(context);
                Log.i("RenreTix", "Saving regId on app version " + currentVersion);
                AppPreferences.setAppVersion(context, currentVersion);
                startInitOnMainThread();
            }
            return msg;
        }

    }

    /**
     * Starts the app init on the main thread: the registration calls for it from its worker
     * thread, possibly before onCreate has made the session and the task slots.
     */
    private void startInitOnMainThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initAppInit();
            }
        });
    }

    /**
     * Stores the registration ID and the app versionCode, then starts the app init.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        AppPreferences.setGcmRegId(context, regId);
        int appVersion = getAppVersion(context);
        Log.i("RenreTix", "Saving regId on app version " + appVersion);
        AppPreferences.setAppVersion(context, appVersion);
        startInitOnMainThread();
    }

    /**
     * Checks that the device has Google Play Services. If not, shows the
     * recoverable error dialog or finishes the activity.
     */
    private boolean checkPlayServices() {
        // Request code 9000 is the one onActivityResult waits for; false comes back both when the
        // fix dialog is shown and when the activity is finishing.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
            } else {
                Log.i("RenreTix", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Back from the Play Services error dialog (request 9000): the screen starts again, so the
     * check, the registration and the init run again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9000) {
            // recreate runs whatever the result code, so onCreate checks Play Services again; a
            // service still missing shows the dialog again.
            recreate();
        }
    }

    // Slot 0 holds the last request, retried from the error dialog.
    private ArrayList<Object> pendingTasks = new ArrayList<Object>();

    protected void onResume() {
        super.onResume();
        Amplitude.startSession();
        // Every resume logs a screen event with the current session and the stored coordinates.
        EventLogger.logEvent("RenreTixActivity", session, null, AppPreferences.getCoordinates(getApplicationContext()));
    }

    protected void onPause() {
        super.onPause();
        Amplitude.endSession();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tasks are cancelled in the order they were declared; the locations, log and tracking
        // tasks also close their progress display first.
        if (initTask != null) {
            initTask.cancel(true);
        }

        if (locationsTask != null) {
            locationsTask.dismissProgress();
            locationsTask.cancel(true);
        }

        if (apiTask != null) {
            apiTask.dismissProgress();
            apiTask.cancel(true);
        }

        if (trackingTask != null) {
            trackingTask.dismissProgress();
            trackingTask.cancel(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    int dialogId;

    private CharSequence processName;

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog builds each id's dialog once and reuses it afterwards, so this holds the id
        // built most recently; the OK listener of dialogs 70 and 72 reads it at click time to
        // choose its action.
        dialogId = id;
        // Dialog 70 shows the server's blocking message and its button finishes this screen;
        // dialog 72 shows the forced-update text and its button opens the store listing.
        if (70 == id || 72 == id) {

            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_template);
            TextView tile = (TextView) dialog.findViewById(R.id.titleTextView);
            tile.setPadding(0, 0, 0, 0);
            tile.setGravity(Gravity.CENTER);
            tile.setText(getString(R.string.alert_title));
            TextView dialogText = (TextView) dialog.findViewById(R.id.messageTextView);
            dialogText.setGravity(Gravity.CENTER);
            Button okButton = (Button) dialog.findViewById(R.id.btnOk);
            String message = getString(R.string.force_update_message);

            if (70 == id) {
                dialogText.setText(dialogMessage);
            } else {
                dialogText.setText(message);
            }
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            PackageManager pm = this.getPackageManager();

            // The store link needs the package id, taken from the first running process whose name
            // contains this package name.
            for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                if (procInfo.processName.contains(getPackageName())) {
                    processName = procInfo.processName;

                    break;
                }
            }

            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogId == 72) {
                        try {
                            // The market: scheme opens the store app; with no app to handle it,
                            // ActivityNotFoundException falls back to the web page of the same
                            // listing.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + processName.toString())));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + processName.toString())));
                        }

                    } else {
                        finish();
                    }
                }
            };
            okButton.setOnClickListener(listener);
            return dialog;
        } else if (71 == id) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_template);
            TextView tile = (TextView) dialog.findViewById(R.id.titleTextView);
            tile.setPadding(0, 0, 0, 0);
            tile.setGravity(Gravity.CENTER);
            tile.setText(getString(R.string.new_version_title));
            TextView dialogText = (TextView) dialog.findViewById(R.id.messageTextView);
            dialogText.setText(getString(R.string.new_version_message));
            dialogText.setGravity(Gravity.CENTER);
            Button okButton = (Button) dialog.findViewById(R.id.btnOk);
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInitComplete();
                }
            };
            okButton.setOnClickListener(listener);
            return dialog;
        } else if (59 == id) {
            errorDialog = new Dialog(this);
            errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            errorDialog.setCancelable(false);
            errorDialog.setContentView(R.layout.dialog_template);

            Button okButton = (Button) errorDialog.findViewById(R.id.btnOk);
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Slot 0 is compared with the names written by initAppInit, loadMyLocations
                    // and startAmplitudeTracking; if it still holds a placeholder object, nothing
                    // matches and the dialog only closes.
                    if (pendingTasks.get(0).equals("invokeAPPInit")) {
                        initAppInit();
                    } else if (pendingTasks.get(0).equals("invokeGetMyLocations")) {
                        loadMyLocations();
                    } else if ((pendingTasks.get(0).equals("invokeAmplitudeTracking"))) {
                        startAmplitudeTracking();
                    }
                    errorDialog.dismiss();

                }
            };
            okButton.setOnClickListener(listener);
            return errorDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * A new task is built on every call, including retries from dialog 59, and slot 0 is set
     * before it executes so a failure can be retried.
     */
    private void initAppInit() {
        initTask = new LoginTask(this, session);
        initTask.setCallback(initListener);
        pendingTasks.set(0, "invokeAPPInit");
        initTask.execute(AppPreferences.getUserHash(this.getApplicationContext()));
    }

    private ServiceCallback<ApplicationInitResult> initListener = new ServiceCallback<ApplicationInitResult>() {
        @Override
        public void onResult(ApplicationInitResult result) {
            if (result != null && result.statusCode == 0) {
                RenreTixActivity.this.runApiCall("AppInit", session.getCity(), session.getFirstName());
            } else {
                Log.i("RenreTix", Locale.getDefault().getLanguage());
                // Versions are compared segment by segment, so "1.10" reads higher than "1.9". For
                // example, versionName "2.1" against a last version of "2.4" is lower, which shows
                // dialog 71 unless the app is blocked or a minimum or forced update applies.
                int versusAvailable = AuthenticatedApiRequest.compareVersions(RenreTixActivity.this.versionName, result.getLoginSystemResult().getLastVersion());
                int versusMin = AuthenticatedApiRequest.compareVersions(RenreTixActivity.this.versionName, result.getLoginSystemResult().getMinVersion());
                // A stored city is dropped when the returned countries include one with the same
                // short name as its country but a different id; for example, a stored short name
                // AR with id 7 against a returned AR with id 9 clears it, while AR with id 7 keeps
                // it.
                if (AppPreferences.getCity(RenreTixActivity.this.getApplicationContext()) != null) {
                    City currentCity = AppPreferences.getCity(RenreTixActivity.this.getApplicationContext());
                    Country selectedCountry = currentCity.getCountry();

                    for (int i = 0; i < result.getCountries().size(); i++) {
                        if (selectedCountry.getShortName().equals(result.getCountries().get(i).getShortName()) && !selectedCountry.getId().equals(result.getCountries().get(i).getId())) {
                            AppPreferences.setCity(RenreTixActivity.this.getApplicationContext(), null);
                        }
                    }
                }


                // Blocked takes precedence and shows dialog 70; otherwise a version below the
                // minimum or a forced update shows 72; otherwise 71. isForceUpdate is read only
                // inside this branch: a current versionName with forceUpdate true, not blocked and
                // not below the minimum skips every dialog and goes straight to onInitComplete.
                if (versusAvailable < 0 || result.getLoginSystemResult().isAppBlocked() || (versusMin < 0)) {
                    if(Locale.getDefault().getLanguage().equals("br")) {
                        dialogMessage = result.getLoginSystemResult().getMessagePortuguese();
                    }else {
                        dialogMessage = result.getLoginSystemResult().getMessage();
                    }
                    if (result.getLoginSystemResult().isAppBlocked()) {
                        showDialog(70);
                    } else if ((versusMin < 0) || result.getLoginSystemResult().isForceUpdate()) {
                        showDialog(72);
                    } else {
                        initResult = result;
                        showDialog(71);
                    }
                } else {
                    // Kept because onInitComplete and the tracking callback both read it.
                    initResult = result;
                    onInitComplete();
                }
            }
        }

        @Override
        public void onFailure() {
            // Any exception thrown by showDialog is printed and dropped, so a failure callback
            // never throws out of the listener.
            try {
                showDialog(59);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    };

    /**
     * Needs initResult to be set. When init returned a signed-in user, that user's fields are
     * copied into the session and the user is marked as not new; without one the session keeps
     * what it had, and tracking starts next either way.
     */
    private void onInitComplete() {
        if (initResult.getLoginUserResult() != null) {

            AppPreferences.setUserIsNew(this.getApplicationContext(), false);
            session.setCity(initResult.getLoginUserResult().getCity());
            session.setUserCountry(initResult.getLoginUserResult().getCountry());
            session.setMobile(initResult.getLoginUserResult().getMobile());
            session.setMobileValidated(initResult.getLoginUserResult().isReceivesSMS());
            session.setFirstName(initResult.getLoginUserResult().getName());
            session.setLastName(initResult.getLoginUserResult().getLastName());
            session.setNickname(initResult.getLoginUserResult().getNickname());
            session.setEmail(initResult.getLoginUserResult().getEmail());
            session.setIdentityCard(initResult.getLoginUserResult().getIdentityCard());
            session.setCancelled(initResult.getLoginUserResult().isReceivesReviewReminder());
            session.setPollCountries(initResult.getLoginUserResult().getExcludedCountries());
            session.setSubscribed(initResult.getLoginUserResult().isReceivesNewsletter());
            session.setAvatar(initResult.getLoginUserResult().getAvatar());
            session.setUserHash(initResult.getLoginUserResult().getHash());
        }
        startAmplitudeTracking();
    }


    private ServiceCallback<LocationsResponse> locationsListener = new ServiceCallback<LocationsResponse>() {
        @Override
        public void onResult(LocationsResponse response) {
            if (response != null && response.statusCode == 0) {
                RenreTixActivity.this.runApiCall("GetLocations", session.getCity(), session.getFirstName());
            } else if (response.getAddresses() != null && !response.getAddresses().isEmpty()) {
                // Addresses are copied into the session only when the list is non-empty; openHome
                // runs after either branch.
                session.setAddresses(response.getAddresses());
            }

            openHome();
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

    /**
     * Like initAppInit, it builds a fresh task on each call and names itself in slot 0 for the
     * retry dialog.
     */
    private void startAmplitudeTracking() {
        trackingTask = new TrackingCall(this, session);
        trackingTask.setCallback(trackingListener);
        pendingTasks.set(0, "invokeAmplitudeTracking");
        trackingTask.execute();

    }

    private ServiceCallback<TrackingResult> trackingListener = new ServiceCallback<TrackingResult>() {
        @Override
        public void onResult(TrackingResult result) {
            if (result != null && result.statusCode == 0) {
                RenreTixActivity.this.runApiCall("invokeAmplitudeTracking", session.getCity(), session.getFirstName());
            } else {
                // The stored tracking result is replaced when none is stored or when it differs
                // from the new one; an equal result leaves preferences untouched.
                TrackingResult currentTracking = (TrackingResult) AppPreferences.getAmplitude(RenreTixActivity.this.getApplicationContext());
                if (result != null && currentTracking != null && !currentTracking.equals(result)) {
                    AppPreferences.setAmplitude(RenreTixActivity.this.getApplicationContext(), result);
                } else if (currentTracking == null && result != null) {
                    AppPreferences.setAmplitude(RenreTixActivity.this.getApplicationContext(), result);
                }
                // A non-null login user result from init counts as signed in; this reads
                // initResult, so tracking has to follow init.
                if (RenreTixActivity.this.initResult.getLoginUserResult() != null) {
                    onTrackingResult(true);
                } else {
                    onTrackingResult(false);
                }
            }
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

    /**
     * A signed-in user with a stored city gets saved locations loaded before home opens, and one
     * without a stored city goes home directly. For a guest, the stored city, if there is one, is
     * set on the session and home opens without loading locations.
     */
    private void onTrackingResult(boolean login) {
        if (login) {
            // loadMyLocations reads the city's country id, so it is called only after a stored
            // city has been set as the session city.
            if (AppPreferences.getCity(this.getApplicationContext()) != null) {
                session.setCity(AppPreferences.getCity(this.getApplicationContext()));

                loadMyLocations();

            } else {
                openHome();
            }
        } else {
            if (AppPreferences.getCity(this.getApplicationContext()) != null) {
                session.setCity(AppPreferences.getCity(this.getApplicationContext()));
            }
            openHome();
        }
    }


    String clientId = "";

    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // The session travels as the extra_session extra; finish removes this screen, so Back from
        // the home screen does not return to it.
        intent.putExtra("extra_session", session);
        startActivity(intent);
        finish();
    }

    /**
     * Needs the session city and its country to be set, since their country id is the request
     * argument; slot 0 is set before it executes so dialog 59 can rerun it.
     */
    private void loadMyLocations() {
        locationsTask = new DataCall(this, false);
        locationsTask.setCallback(locationsListener);
        pendingTasks.set(0, "invokeGetMyLocations");
        locationsTask.execute(session.getCity().getCountry().getId());
    }

    /**
     * Sends the request name with the given city and first name to LogService; apiListener shows
     * dialog 59 after either outcome, and that dialog's button reruns whatever slot 0 names.
     */
    public void runApiCall(String request, City store, String refNumber) {
        apiTask = new LogService(this);
        apiTask.setCallback(apiListener);
        apiTask.execute(request, store, refNumber);
    }

    private ServiceCallback<LogResult> apiListener = new ServiceCallback<LogResult>() {
        @Override
        public void onResult(LogResult result) {
            showDialog(59);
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
    public void onStart() {
        super.onStart();
        try {
            // Outside debug builds, each start sends a screen view named after this class, with
            // campaign parameters parsed from the stored referrer.
            if (!AppPreferences.isDebug(this.getApplicationContext())) {
                tracker = ((RenreTix) this.getApplication()).getTracker();
                tracker.setScreenName(ScreenNames.toScreenName(this.getClass().getSimpleName()));
                clientId = AppPreferences.getReferrer(this);
                tracker.send(new com.google.android.gms.analytics.HitBuilders.AppViewBuilder().setCampaignParamsFromUrl(clientId).build());
            }

            if (!AppPreferences.isDebug(this.getApplicationContext()) && getResources().getBoolean(R.bool.mobile_app_tracking_enabled)) {
                // analyticsTracker was created in onCreate under this same condition, before
                // onStart runs.
                this.analyticsTracker.measureAction("open");
            }
        } catch (Exception e) {
            // Any exception from the analytics calls is printed and swallowed, so onStart still
            // completes.
            e.printStackTrace();
        }

    }

}
