/*
 * Runs the "my account" screen: it shows the user's name, nickname, email, avatar and order,
 * favorite and address counts, and lets the user edit names, change the photo, open settings and
 * sub-screens, or log out. The Order2 session object arrives in the intent or saved state, is
 * passed to every launched activity under "extra_session", is replaced from their results, and
 * goes back to the caller in onBackPressed. Server work runs through service tasks whose callbacks
 * update the views, and a status code of 0 sends the action name to startUserRequest. Name editing
 * swaps namePanel and contentPanel with property animators on API 11 and above, and with view
 * animations below that.
 */
package com.renretix;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tracking.lifecycle.ActivityTracker;
import com.renretix.analytics.EventLogger;
import com.renretix.model.City;
import com.renretix.model.Order2;
import com.renretix.model.User;
import com.renretix.services.ServiceCallback;
import com.renretix.services.logs.LogResult;
import com.renretix.services.logs.LogService;
import com.renretix.services.user.ExtraInfoResult;
import com.renretix.services.user.GetUserExtraInfoCall;
import com.renretix.services.user.RegisterUpdateUserResult;
import com.renretix.services.user.RegisterUpdateUserService;
import com.renretix.services.user.UploadUserPhotoResult;
import com.renretix.services.user.UploadUserPhotoService;
import com.renretix.utils.AppPreferences;
import com.renretix.utils.InternalStorageContentProvider;
import com.renretix.utils.Pair;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyAccountActivity extends ActionBarActivity implements Animation.AnimationListener
{
    /**
     * Current session; every display field and outgoing User is read from it, and it is replaced
     * whenever a child activity or the settings screen returns one.
     */
    private Order2 userSession;
    private ActionBar actionBar;

    private ServiceCallback<ExtraInfoResult> extraInfoCallback;
    private ServiceCallback<RegisterUpdateUserResult> updateCallback;

    /**
     * Used only on the pre-API-11 path: true while the name panel is the visible one, flipped at
     * the end of each slide-in.
     */
    private boolean showingPanel = true;
    /**
     * Action name returned to the caller with the result; stays "" unless the addresses screen
     * returns result code -1, which sets "MyAddresses".
     */
    private String pendingAction = "";

    private ProgressDialog photoProgressDialog;

    Typeface mediumFont;
    Typeface regularFont;
    Typeface lightFont;

    Dialog loadingDialog;
    Dialog logoutDialog;

    ImageView avatarImage;
    TextView nicknameText;
    TextView fullNameText;
    TextView emailText;
    View overlayView;
    Button editButton;
    Button changeNameButton;

    /**
     * The service tasks are kept in fields so that onDestroy can dismiss their progress and cancel
     * the ones still running.
     */
    private GetUserExtraInfoCall loadUserExtraInfoTask;
    private RegisterUpdateUserService updateUserDataTask;
    private UploadUserPhotoService uploadPhotoTask;
    /**
     * Holds the latest LogService started by startUserRequest; each call replaces it, so onDestroy
     * cancels only the most recent one.
     */
    private LogService extraInfoTask;

    Button ordersButton;
    Button favoritesButton;
    Button addressesButton;
    View separatorView;

    TextView labelFirstName;
    TextView labelLastName;
    TextView labelNickname;
    TextView labelEmail;
    TextView labelPhone;

    /**
     * Set when a photo upload result arrives, so the update that follows does not animate the name
     * editor out, because that editor was never opened.
     */
    boolean photoChanged = false;
    /**
     * Set when settings return; tells updateCallback to close the name editor only if a name save
     * is also pending.
     */
    private boolean returnedFromSettings = false;

    /**
     * Closes both progress indicators before looking at the result, so the UI is released whether
     * the upload succeeded or not.
     */
    private ServiceCallback<UploadUserPhotoResult> photoCallback = new ServiceCallback<UploadUserPhotoResult>()
    {
        public void onResult(UploadUserPhotoResult result)
        {
            if (photoProgressDialog != null)
            {
                if (photoProgressDialog.isShowing())
                {
                    photoProgressDialog.dismiss();
                }
                photoProgressDialog = null;
            }
            photoProgressBar.setVisibility(View.GONE);
            // Must be set before sendUserUpdate below, because updateCallback checks it to skip
            // the editor-out animation.
            photoChanged = true;

            // A status code of 0 only reports "UploadUserPhoto" through startUserRequest; any
            // other status stores the returned photo URL as the avatar and saves the profile.
            if (result != null && result.statusCode == 0)
            {
                startUserRequest("UploadUserPhoto", userSession.getCity(), userSession.getFirstName());
            }
            else
            {
                userSession.setAvatar(result.getPhotoUrl());
                sendUserUpdate();
            }
        }

        public void onFailure()
        {
            photoProgressBar.setVisibility(View.GONE);
            if (photoProgressDialog != null)
            {
                if (photoProgressDialog.isShowing())
                {
                    photoProgressDialog.dismiss();
                }
                photoProgressDialog = null;
            }
            // The toast goes through runOnUiThread so that it is shown on the main thread whatever
            // thread calls onFailure.
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    showToast(getString(R2.StringIds.photo_upload_error));
                }
            });
        }
    };

    /**
     * Starts as 10 and is multiplied by the screen density in onCreate, giving 20 px at density
     * 2.0.
     */
    int avatarSizePx = 10;

    /**
     * Builds the service callbacks, binds views and fonts, restores the session, prepares the
     * animations for the running API level, loads the cached avatar and requests the account
     * counts. The session must be read before any of the text setters below, because they all
     * dereference it.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R2.LayoutIds.activity_my_account);

        // A status of 0 reports the action; any other non-null result fills the three count
        // buttons and stores the returned addresses in the session; a null result changes nothing.
        extraInfoCallback = new ServiceCallback<ExtraInfoResult>() {
            public void onResult(ExtraInfoResult result) {
                if (result != null && result.statusCode == 0) {
                    startUserRequest("GetUserExtraInfo", userSession.getCity(), userSession.getFirstName());
                } else if (result != null) {
                    ordersButton.setText("" + result.getOrdersCount());
                    favoritesButton.setText("" + result.getFavoritesCount());
                    addressesButton.setText("" + result.getAddressesCount());
                    userSession.setAddresses(result.getAddresses());
                }
            }

            public void onFailure() {
                try {
                    // Id 59 is the error dialog built in onCreateDialog; any exception from
                    // showing it is printed instead of propagating.
                    showDialog(59);
                } catch (Exception ex) {
                    System.out.println(ex);
                }
            }
        };

        // Applies a finished profile update: the fields shown are re-read from the session after
        // it is filled from the edit boxes, so every view agrees with what was sent.
        updateCallback = new ServiceCallback<RegisterUpdateUserResult>()
        {
            public void onResult(RegisterUpdateUserResult result)
            {
                // The overlay shown when editing began is hidden for every result, including the
                // null one.
                overlayView.setVisibility(View.GONE);

                if (result != null && result.statusCode == 0)
                {
                    startUserRequest("RegisterUpdateUserData", userSession.getCity(), userSession.getFirstName());
                }
                else if (result != null)
                {
                    // Copies the edit boxes into the session, because sendUserUpdate built the
                    // request from these boxes rather than from the session.
                    userSession.setFirstName(firstNameEdit.getText().toString());
                    userSession.setLastName(lastNameEdit.getText().toString());
                    userSession.setNickname(nicknameEdit.getText().toString());

                    firstNameEdit.setText(userSession.getFirstName());
                    lastNameEdit.setText(userSession.getLastName());
                    nicknameEdit.setText(userSession.getNickname());
                    fullNameText.setText(userSession.getFirstName() + " " + userSession.getLastName());
                    nicknameText.setText(userSession.getNickname());
                    setActionBarTitle(userSession.getFirstName() + " " + userSession.getLastName());

                    // The editor closes after an ordinary name save. After a photo upload it stays
                    // as it is, and photoChanged is cleared. After a settings return it closes
                    // only if pendingNameSave was also set.
                    if (!returnedFromSettings)
                    {
                        pendingNameSave = false;
                        if (!photoChanged)
                        {
                            animateNameEditorOut();
                        }
                        else
                        {
                            photoChanged = false;
                        }
                    }
                    else
                    {
                        returnedFromSettings = false;
                        if (pendingNameSave)
                        {
                            pendingNameSave = false;
                            animateNameEditorOut();
                        }
                    }
                }
                else
                {
                    System.out.println("Error al hacer update");
                }
            }

            public void onFailure()
            {
                try
                {
                    overlayView.setVisibility(View.GONE);
                    showDialog(59);
                }
                catch (Exception ex)
                {
                    System.out.println(ex);
                }
            }
        };

        // Applies the stored language to both contexts before the string resources used later in
        // this activity are read.
        AppPreferences.setAppLocale(getBaseContext(), getApplicationContext(), AppPreferences.getLanguage(getApplicationContext()));

        // The three typefaces are loaded once here and reused for every label, button, field and
        // the action bar title.
        mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        lightFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setHomeButtonEnabled(true);

        contentPanel = (RelativeLayout)findViewById(R2.ViewIds.content_panel);
        overlayView = (View)findViewById(R2.ViewIds.overlay);
        namePanel = (RelativeLayout)findViewById(R2.ViewIds.name_panel);

        // Recuperar otros componentes del panel de datos
        avatarImage = (ImageView)findViewById(R2.ViewIds.avatar_image);
        fullNameText = (TextView)findViewById(R2.ViewIds.full_name_text);
        nicknameText = (TextView)findViewById(R2.ViewIds.nickname_text);
        emailText = (TextView)findViewById(R2.ViewIds.email_text);

        editButton = (Button)findViewById(R2.ViewIds.edit_button);
        changeNameButton = (Button)findViewById(R2.ViewIds.change_name_button);

        contentLayout = (LinearLayout)findViewById(R2.ViewIds.content_layout);
        lastNameLayout = (RelativeLayout)findViewById(R2.ViewIds.last_name_layout);
        nicknameLayout = (RelativeLayout)findViewById(R2.ViewIds.nickname_layout);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts 25 dp to pixels by screen density; at density 3.0, dimension is 75 px and
        // avatarSizePx becomes 30.
        int dimension = (int) (25 * metrics.density);
        avatarSizePx = (int) (avatarSizePx * metrics.density);

        ordersButton = (Button)findViewById(R2.ViewIds.orders_button);
        favoritesButton = (Button)findViewById(R2.ViewIds.favorites_button);
        addressesButton = (Button)findViewById(R2.ViewIds.addresses_button);
        separatorView = (View)findViewById(R2.ViewIds.separator);

        // With favorites disabled, its button and separator vanish and the two remaining buttons
        // get a weight of 0.5 each, so they split the row equally.
        if (!getResources().getBoolean(R2.BoolRes.favorites_enabled))
        {
            favoritesButton.setVisibility(View.GONE);
            separatorView.setVisibility(View.GONE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
            ordersButton.setLayoutParams(layoutParams);
            addressesButton.setLayoutParams(layoutParams);
        }

        // Bounds are half the intrinsic size, so a 48×48 icon is drawn at 24×24.
        final Drawable oldBmp_orders = getResources().getDrawable(R2.CountryIds.ic_orders);
        oldBmp_orders.setBounds(0, 0, (int)(oldBmp_orders.getIntrinsicWidth() * 0.5),
                (int)(oldBmp_orders.getIntrinsicHeight() * 0.5));
        ScaleDrawable scaleDrawable = new ScaleDrawable(oldBmp_orders, 0,
                dimension, dimension);
        // getDrawable returns the wrapped drawable, so the button shows the icon with the
        // half-size bounds set just above.
        ordersButton.setCompoundDrawables(scaleDrawable.getDrawable(), null, null, null);

        final Drawable oldBmp_favorites = getResources().getDrawable(R2.CountryIds.ic_favorites);
        oldBmp_favorites.setBounds(0, 0, (int)(oldBmp_favorites.getIntrinsicWidth() * 0.5),
                (int)(oldBmp_favorites.getIntrinsicHeight() * 0.5));
        scaleDrawable = new ScaleDrawable(oldBmp_favorites, 0, dimension, dimension);
        favoritesButton.setCompoundDrawables(scaleDrawable.getDrawable(), null, null, null);

        final Drawable oldBmp_addresses = getResources().getDrawable(R2.CountryIds.ic_addresses);
        oldBmp_addresses.setBounds(0, 0, (int)(oldBmp_addresses.getIntrinsicWidth() * 0.5),
                (int)(oldBmp_addresses.getIntrinsicHeight() * 0.5));
        scaleDrawable = new ScaleDrawable(oldBmp_addresses, 0, dimension,
                dimension);
        addressesButton.setCompoundDrawables(scaleDrawable.getDrawable(), null, null, null);

        // Etiquetas y campos de nombre/apellido/apodo
        labelFirstName = (TextView)findViewById(R2.ViewIds.label_first_name);
        labelLastName = (TextView)findViewById(R2.ViewIds.label_last_name);
        labelNickname = (TextView)findViewById(R2.ViewIds.label_nickname);
        labelEmail = (TextView)findViewById(R2.ViewIds.label_email);
        labelPhone = (TextView)findViewById(R2.ViewIds.label_phone);
        firstNameEdit = (EditText)findViewById(R2.ViewIds.first_name_edit);
        lastNameEdit = (EditText)findViewById(R2.ViewIds.last_name_edit);
        nicknameEdit = (EditText)findViewById(R2.ViewIds.nickname_edit);

        // Both focus listeners move the cursor to the end of the existing text when the field
        // gains focus.
        lastNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    lastNameEdit.setSelection(lastNameEdit.getText().toString().length());
                }
            }
        });

        nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
                }
            }
        });

        photoProgressBar = (ProgressBar)findViewById(R2.ViewIds.photo_progress_bar);

        // Obtener sesión del estado guardado o del intent
        Intent callerIntent = getIntent();
        // Saved state wins over the intent, so after recreation the session written in
        // onSaveInstanceState is used, not the original extra.
        if (savedInstanceState != null)
        {
            this.userSession = (Order2)savedInstanceState.getSerializable("extra_session");
        }
        else
        {
            this.userSession = (Order2)callerIntent.getSerializableExtra("extra_session");
        }

        fullNameText.setText(userSession.getFirstName() + " " + userSession.getLastName());
        nicknameText.setText(userSession.getNickname());
        emailText.setText(userSession.getEmail());

        fullNameText.setTypeface(regularFont);
        nicknameText.setTypeface(lightFont);
        emailText.setTypeface(lightFont);

        ordersButton.setTypeface(lightFont);
        favoritesButton.setTypeface(lightFont);
        addressesButton.setTypeface(lightFont);

        labelFirstName.setTypeface(lightFont);
        labelLastName.setTypeface(lightFont);
        labelNickname.setTypeface(lightFont);
        labelEmail.setTypeface(lightFont);
        labelPhone.setTypeface(lightFont);

        firstNameEdit.setTypeface(regularFont);
        lastNameEdit.setTypeface(regularFont);
        nicknameEdit.setTypeface(regularFont);

        // Mostrar valores iniciales en los campos
        firstNameEdit.setText(userSession.getFirstName());
        lastNameEdit.setText(userSession.getLastName());
        nicknameEdit.setText(userSession.getNickname());

        setActionBarTitle(userSession.getFirstName() + " " + userSession.getLastName());
        // namePanel starts on top; resetNameFields later brings contentPanel forward while
        // editing.
        namePanel.bringToFront();

        // On API 11 and above, four animator sets are inflated: the "edit" ones move namePanel and
        // the "form" ones move contentPanel, each pair run in and out together.
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            nameEditInAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(this,
                    R2.AnimIds.name_edit_in);
            nameEditInAnimator.setInterpolator(new LinearInterpolator());
            nameEditInAnimator.setTarget(namePanel);

            nameFormInAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(this,
                    R2.AnimIds.name_form_in);
            nameFormInAnimator.setInterpolator(new LinearInterpolator());
            nameFormInAnimator.setTarget(contentPanel);

            nameEditOutAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(this,
                    R2.AnimIds.name_edit_out);
            nameEditOutAnimator.setInterpolator(new LinearInterpolator());
            nameEditOutAnimator.setTarget(namePanel);

            nameFormOutAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(this,
                    R2.AnimIds.name_form_out);
            nameFormOutAnimator.setInterpolator(new LinearInterpolator());
            nameFormOutAnimator.setTarget(contentPanel);

            // When namePanel has finished moving away, the edit fields are reloaded from the
            // session and contentPanel is brought to the front.
            nameEditInAnimator.addListener(new Animator.AnimatorListener()
            {
                public void onAnimationStart(Animator animator)
                {
                }

                public void onAnimationRepeat(Animator animator)
                {
                }

                public void onAnimationEnd(Animator animator)
                {
                    resetNameFields();
                }

                public void onAnimationCancel(Animator animator)
                {
                }
            });

            // Once the form is in place, the first-name field gets focus with the cursor at its
            // end and the soft keyboard is toggled.
            nameFormInAnimator.addListener(new Animator.AnimatorListener()
            {
                public void onAnimationStart(Animator animator)
                {
                }

                public void onAnimationRepeat(Animator animator)
                {
                }

                public void onAnimationEnd(Animator animator)
                {
                    firstNameEdit.requestFocus();
                    firstNameEdit.setSelection(firstNameEdit.getText().toString().length());

                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null)
                    {
                        imm.toggleSoftInput(2, 0);
                    }
                }

                public void onAnimationCancel(Animator animator)
                {
                }
            });

            // When closing ends, namePanel and its rows accept clicks again and return to the top
            // of the z-order.
            nameEditOutAnimator.addListener(new Animator.AnimatorListener()
            {
                public void onAnimationStart(Animator animator)
                {
                }

                public void onAnimationRepeat(Animator animator)
                {
                }

                public void onAnimationEnd(Animator animator)
                {
                    namePanel.setClickable(true);
                    lastNameLayout.setClickable(true);
                    nicknameLayout.setClickable(true);
                    namePanel.bringToFront();
                }

                public void onAnimationCancel(Animator animator)
                {
                }
            });

            // Hides the keyboard after the form has slid out.
            nameFormOutAnimator.addListener(new Animator.AnimatorListener()
            {
                public void onAnimationStart(Animator animator)
                {
                }

                public void onAnimationRepeat(Animator animator)
                {
                }

                public void onAnimationEnd(Animator animator)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(firstNameEdit.getWindowToken(), 0);
                }

                public void onAnimationCancel(Animator animator)
                {
                }
            });
        }
        else
        {
            // Si la version es menor a 3.0, se usan animaciones de vista y el panel de contenido
            // empieza invisible.
            contentPanel.setVisibility(View.INVISIBLE);

            // Both view animations report to this activity's onAnimationEnd, which tells them
            // apart by reference and drives the two-step panel swap.
            slideOutAnimation = AnimationUtils.loadAnimation(this, R2.AnimIds.slide_out);
            slideOutAnimation.setAnimationListener(this);
            slideInAnimation = AnimationUtils.loadAnimation(this, R2.AnimIds.slide_in);
            slideInAnimation.setAnimationListener(this);
        }

        // Obtener avatar pre-cargado
        Bitmap b = null;
        // Reads the cached avatar from app-private storage; if the file is missing or unreadable,
        // b stays null and the image view is cleared.
        try
        {
            FileInputStream fis = openFileInput("UserAvatar.png");
            b = BitmapFactory.decodeStream(fis);
            fis.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        avatarImage.setImageBitmap(b);

        // Obtener info del usuario
        loadUserExtraInfo();

        // Camera, gallery and crop all share this one temp file: external storage when it is
        // mounted, else the app's files directory.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            this.tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            this.tempPhotoFile = new File(getFilesDir(), "temp_photo.jpg");
        }
    }

    /**
     * Results of the reporting calls are ignored; only a failure shows the error dialog 59.
     */
    private ServiceCallback<LogResult> actionCallback = new ServiceCallback<LogResult>()
    {
        public void onResult(LogResult result)
        {

        }

        public void onFailure()
        {
            try
            {
                showDialog(59);
            }
            catch (Exception ex)
            {
                System.out.println(ex);
            }
        }
    };

    /**
     * Clearing settingsOpen here lets the settings button work again after returning from
     * SettingsActivity or any other screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.activityResumed();
        settingsOpen = false;

        EventLogger.logEvent("MyAccountActivity", this.userSession, null, AppPreferences.getCoordinates(getApplicationContext()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.activityPaused();
    }

    /**
     * Discards unsaved typing by reloading all three fields from the session. Left and top padding
     * are kept, while right and bottom are set to 0. The name panel then stops taking clicks and
     * contentPanel moves to the front.
     */
    private void resetNameFields()
    {
        int paddingTop = firstNameEdit.getPaddingTop();
        int paddingLeft = firstNameEdit.getPaddingLeft();

        firstNameEdit.setText(userSession.getFirstName());
        lastNameEdit.setText(userSession.getLastName());
        nicknameEdit.setText(userSession.getNickname());
        firstNameEdit.setPadding(paddingLeft, paddingTop, 0, 0);
        lastNameEdit.setPadding(paddingLeft, paddingTop, 0, 0);
        nicknameEdit.setPadding(paddingLeft, paddingTop, 0, 0);

        namePanel.setClickable(false);
        lastNameLayout.setClickable(false);
        nicknameLayout.setClickable(false);

        contentPanel.bringToFront();
    }

    /**
     * Opens the logout confirmation dialog, id 62.
     */
    public void onCloseSessionClick(View view)
    {
        showDialog(62);
    }

    /**
     * Requests the counts for the country of the session's city; the session's city and its
     * country must not be null here.
     */
    private void loadUserExtraInfo() {
        this.loadUserExtraInfoTask = new GetUserExtraInfoCall(this, true);
        this.loadUserExtraInfoTask.setCallback(this.extraInfoCallback);
        Long id = this.userSession.getCity().getCountry().getId();
        this.loadUserExtraInfoTask.execute(new Long[] { id });
    }

    /**
     * Builds the User from the three edit boxes plus the session's other profile fields, then
     * starts the update; updateCallback applies the result.
     */
    private void sendUserUpdate()
    {
        this.updateUserDataTask = new RegisterUpdateUserService(this, true, true);
        this.updateUserDataTask.setCallback(this.updateCallback);

        User user = new User();
        user.setName(firstNameEdit.getText().toString());
        user.setExternalId(userSession.getExternalId());
        user.setAvatar(userSession.getAvatar());
        user.setLastName(lastNameEdit.getText().toString());
        user.setNickname(nicknameEdit.getText().toString());
        user.setIdentityCard(userSession.getIdentityCard());
        user.setGender(userSession.getGender());
        user.setBirthDate(userSession.getBirthDate());

        // A non-null, non-empty external id marks the account as external; null or "" marks it as
        // not external.
        if ((this.userSession.getExternalId() != null) && (!this.userSession.getExternalId().equals("")))
        {
            user.setExternalAccount(true);
        } else {
            user.setExternalAccount(false);
        }

        if (userSession.isSubscribed())
            user.setReceivesNewsletter(true);
        else
            user.setReceivesNewsletter(false);

        this.updateUserDataTask.execute(new User[] { user });
    }

    /**
     * Closes the name editor after a successful save. On API 11 and above it runs the same
     * out-animators as cancelNameEditor; below that it slides contentPanel out, and onAnimationEnd
     * brings namePanel back.
     */
    @SuppressLint("NewApi")
    private void animateNameEditorOut()
    {
        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            nameAnimationRunning = false;

            nameEditOutAnimator.start();
            // A delay of 0 posts the second animator to the message queue, so it starts on a later
            // turn of the loop than the first.
            new Handler().postDelayed(new Runnable()
            {
                @SuppressLint("NewApi")
                public void run()
                {
                    nameFormOutAnimator.start();
                }
            }, 0L);
        }
        else
        {
            contentPanel.clearAnimation();
            contentPanel.setAnimation(slideOutAnimation);
            contentPanel.startAnimation(slideOutAnimation);
        }
    }

    /**
     * The Up button hides the keyboard before leaving through onBackPressed, so the session and
     * action are returned the same way as with Back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            case android.R.id.home:
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(firstNameEdit.getWindowToken(), 0);
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Always returns result code 0 with the current session and pendingAction; callers read both
     * extras for every exit, including logout.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        intent.putExtra("extra_session", userSession);
        intent.putExtra("my_account_action", pendingAction);
        this.setResult(0, intent);
        finish();
    }

    /**
     * Removes the managed logout dialog before saving, then stores the session under the key that
     * onCreate reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        removeDialog(62);
        savedInstanceState.putSerializable("extra_session", userSession);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Dismisses the progress UI and cancels each task that has been started, so no callback runs
     * against this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.loadUserExtraInfoTask != null)
        {
            this.loadUserExtraInfoTask.dismissProgress();
            this.loadUserExtraInfoTask.cancel(true);
        }

        if (this.updateUserDataTask != null)
        {
            this.updateUserDataTask.dismissProgress();
            this.updateUserDataTask.cancel(true);
        }

        if (this.uploadPhotoTask != null)
        {
            this.uploadPhotoTask.dismissProgress();
            this.uploadPhotoTask.cancel(true);
        }

        if (this.extraInfoTask != null)
        {
            this.extraInfoTask.dismissProgress();
            this.extraInfoTask.cancel(true);
        }
    }

    /**
     * Opens the name editor behind a visible overlay. On API 11 and above the in-animators start
     * only if none are marked running. Below that, namePanel slides out and onAnimationEnd
     * continues the swap.
     */
    @SuppressLint("NewApi")
    public void onChangeNameClick(View view)
    {
        editingName = true;

        overlayView.setVisibility(View.VISIBLE);

        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            // nameAnimationRunning blocks a second tap from restarting the in-animators; accept
            // and cancel reset it to false.
            if (!nameAnimationRunning)
            {
                nameEditInAnimator.start();
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        nameFormInAnimator.start();
                    }
                }, 0L);
            }
            nameAnimationRunning = true;
        }
        else
        {
            namePanel.clearAnimation();
            namePanel.setAnimation(slideOutAnimation);
            namePanel.startAnimation(slideOutAnimation);
        }
    }

    /**
     * Saves only when something changed and both names are non-blank; otherwise the editor just
     * closes. The overlay stays visible during a save until updateCallback hides it.
     */
    public void onAceptarChangeNameLastnameNickname(View view)
    {
        editingName = false;

        // Example: session "Ana"/"Gil", boxes "Ana"/"Gil Paz" → last name changed and both are
        // non-blank → save. Boxes "Ana"/"  " → last name blank after trim → cancel. A null session
        // nickname always counts as a change.
        if (((!userSession.getFirstName().equals(firstNameEdit.getText().toString())
        || !userSession.getLastName().equals(lastNameEdit.getText().toString()))
                || ((userSession.getNickname() == null)
                || (!userSession.getNickname().equals(nicknameEdit.getText().toString())))) &&
                (firstNameEdit.getText().toString().trim().length() != 0)
                && (lastNameEdit.getText().toString().trim().length() != 0))
        {
            pendingNameSave = true;
            sendUserUpdate();
        }
        else
        {
            cancelNameEditor();
        }
        nameAnimationRunning = false;
    }

    /**
     * Closes the editor without saving; the typed values are discarded the next time
     * resetNameFields runs.
     */
    @SuppressLint("NewApi")
    public void onCancelChangeNameLastnameNickname(View view)
    {
        editingName = false;
        cancelNameEditor();
    }

    /**
     * Hides the overlay, then runs the out-animators on API 11 and above, or hides namePanel and
     * slides contentPanel out below that.
     */
    @SuppressLint("NewApi")
    private void cancelNameEditor()
    {
        overlayView.setVisibility(View.GONE);

        if (android.os.Build.VERSION.SDK_INT >= 11)
        {
            nameAnimationRunning = false;

            nameEditOutAnimator.start();
            new Handler().postDelayed(new Runnable()
            {
                @SuppressLint("NewApi")
                public void run()
                {
                    nameFormOutAnimator.start();
                }
            }, 0L);
        }
        else
        {
            namePanel.setVisibility(View.INVISIBLE);
            contentPanel.clearAnimation();
            contentPanel.setAnimation(slideOutAnimation);
            contentPanel.startAnimation(slideOutAnimation);
        }
    }

    /**
     * Guards against a double tap opening two settings screens; cleared in onResume.
     */
    boolean settingsOpen = false;

    /**
     * Settings return through onActivityResult with request code 30.
     */
    public void onConfigurationClick(View view)
    {
        if (settingsOpen) {
            return;
        }
        settingsOpen = true;

        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("extra_session", userSession);
        startActivityForResult(intent, 30);
    }

    /**
     * True from the moment the in-animators start until the editor is accepted or closed.
     */
    private boolean nameAnimationRunning = false;
    /**
     * Read by the pre-API-11 slide-in handler: true means the editor has just opened and needs
     * focus and the keyboard.
     */
    private boolean editingName = false;

    /**
     * Pre-API-11 swap, step by step: when a slide-out ends and showingPanel is true, namePanel
     * hides and contentPanel slides in with the overlay; when it is false, contentPanel hides and
     * namePanel slides back in and takes clicks again.
     */
    public void onAnimationEnd(Animation animation)
    {
        if (animation == slideOutAnimation)
        {
            if (showingPanel)
            {
                namePanel.setVisibility(View.INVISIBLE);
                overlayView.setVisibility(View.VISIBLE);
                contentPanel.setVisibility(View.VISIBLE);
                contentPanel.clearAnimation();
                contentPanel.setAnimation(slideInAnimation);
                contentPanel.startAnimation(slideInAnimation);
            }
            else
            {
                contentPanel.setVisibility(View.INVISIBLE);
                namePanel.setVisibility(View.VISIBLE);

                namePanel.clearAnimation();
                namePanel.setAnimation(slideInAnimation);
                namePanel.startAnimation(slideInAnimation);

                namePanel.setClickable(true);
                lastNameLayout.setClickable(true);
                nicknameLayout.setClickable(true);
                namePanel.bringToFront();

                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(firstNameEdit.getWindowToken(), 0);
            }
        }
        else
        {
            // On the opening slide-in, editingName is true, so the fields are reset, focused and
            // given the keyboard; on the closing one it is false and nothing is done.
            if (editingName)
            {
                resetNameFields();
                firstNameEdit.requestFocus();
                firstNameEdit.setSelection(firstNameEdit.getText().toString().length());

                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    imm.toggleSoftInput(2, 0);
                }
            }

            // Every slide-in flips showingPanel, so opening leaves it false and closing leaves it
            // true again.
            showingPanel = !showingPanel;
        }
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }

    /**
     * Orders return with request code 16; onActivityResult does nothing for it.
     */
    public void onOrdersClick(View view)
    {
        Intent intent = new Intent(this, MyOrdersActivity.class);
        intent.putExtra("extra_session", userSession);
        startActivityForResult(intent, 16);
    }

    public void onFavoriteClick(View view)
    {
        Intent it = new Intent(this, FavoritesActivity.class);
        it.putExtra("extra_session", userSession);
        startActivityForResult(it, 17);
    }

    /**
     * The extra asks the addresses screen to open on its list; a result code of -1 there makes
     * this screen pass "MyAddresses" back to its own caller.
     */
    public void onAddressesClick(View view)
    {
        Intent intent = new Intent(this, MyAddressesActivity.class);
        intent.putExtra("extra_session", userSession);
        intent.putExtra("go_to_my_addresses", true);
        startActivityForResult(intent, 11);
    }

    /**
     * Opens the photo source chooser, id 63.
     */
    public void onUploadPhotoClick(View view)
    {
        showDialog(63);
    }

    /**
     * Replaces the action bar's custom view with a newly inflated title layout on each call: the
     * default title view is hidden and the other shows the given text in the medium font.
     */
    private void setActionBarTitle(String title)
    {
        actionBar.setIcon(R2.CountryIds.actionbar_icon);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(null);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View actionBarView = inflater.inflate(R2.LayoutIds.actionbar_title,null);
        TextView title_tv = (TextView)actionBarView.findViewById(R2.ViewIds.actionbar_default_title);
        title_tv.setVisibility(View.GONE);
        title_tv = (TextView)actionBarView.findViewById(R2.ViewIds.actionbar_title);
        title_tv.setVisibility(View.VISIBLE);
        title_tv.setText(title);
        title_tv.setTypeface(mediumFont);
        actionBar.setCustomView(actionBarView);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Result code -1 covers settings (30), gallery (44), camera (45), addresses (11) and crop
     * (46). Result code 0 only recounts favorites (17) or addresses (11). The photo flow runs in
     * order: 44 or 45, then crop, then 46, which uploads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == -1)
        {
            // Labels are re-read from resources, then the session from settings replaces the
            // current one; the profile is sent only when settings report a change.
            if (requestCode == 30)
            {
                refreshLabels();
                this.userSession = (Order2)data.getSerializableExtra("extra_session");
                boolean somethingHasChanged = data.getBooleanExtra("somethingHasChanged", false);
                returnedFromSettings = true;
                if (somethingHasChanged)
                    sendUserUpdate();
            }
            else if (requestCode == 44)
            {
                // Copies the picked image into the temp file so the cropper works on a local path;
                // any failure just prints and stops the flow.
                try {
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(tempPhotoFile);
                    copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    cropPhoto();
                } catch (Exception e) {
                    System.out.println("Error while creating temp file");
                }
            }
            else if (requestCode == 45)
            {
                // The camera has already written to the temp file through the output extra, so
                // cropping can start at once.
                cropPhoto();
            }
            else if (16 == requestCode && resultCode == 0)
            {
            }
            else if ((11 == requestCode) && (-1 == resultCode))
            {
                // Takes the returned session, records "MyAddresses" and closes this screen at
                // once, handing both to the caller.
                this.userSession = (Order2)data.getSerializableExtra("extra_session");
                this.pendingAction = "MyAddresses";
                onBackPressed();
            }
            else if ((11 == requestCode) && (resultCode == 0))
            {
                this.userSession = (Order2)data.getSerializableExtra("extra_session");
            }
            else if ((17 == requestCode) && (resultCode == 0))
            {
                this.userSession = (Order2)data.getSerializableExtra("extra_session");
            }
            else if (requestCode == 46)
            {
                // Only a non-null "image-path" extra counts as a finished crop: the temp file is
                // decoded, shown, uploaded, and both progress indicators appear until
                // photoCallback closes them.
                if (data.getStringExtra("image-path") != null)
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(tempPhotoFile.getPath());
                    avatarImage.setImageBitmap(bitmap);
                    uploadAvatar(bitmap);

                    photoProgressBar.setVisibility(View.VISIBLE);
                    // A non-cancelable indeterminate dialog with the app's own progress layout,
                    // set after show().
                    photoProgressDialog = new ProgressDialog(this);
                    photoProgressDialog.setMessage("");
                    photoProgressDialog.setIndeterminate(true);
                    photoProgressDialog.setCancelable(false);
                    photoProgressDialog.show();
                    photoProgressDialog.setContentView(R2.LayoutIds.dialog_progress);
                }
            }
        }
        else if (resultCode == 0)
        {
            // Counts stored favorites whose flag is true: [(5,true),(7,false),(9,true)] gives 2.
            if (17 == requestCode)
            {
                if (data.getBooleanExtra("hasToRefreshAccount", false))
                {
                    int favCount = 0;
                    for (Pair<Long, Boolean> fav : AppPreferences.getFavorites(this)) {
                        if (fav.getSecond().booleanValue()) {
                            favCount++;
                        }
                    }
                    favoritesButton.setText(String.valueOf(favCount));
                }
            }
            else if (11 == requestCode)
            {
                // The count shown is the size of the address list in the returned session.
                this.userSession = (Order2)data.getSerializableExtra("extra_session");
                addressesButton.setText(String.valueOf(userSession.getAddresses().size()));
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1: 2500 bytes are written as 1024, 1024 and
     * 452. Neither stream is closed here; callers close them.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException
    {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }

    ProgressBar photoProgressBar;

    LinearLayout contentLayout;

    /**
     * Set when accept sends an update; read and cleared by updateCallback to decide whether the
     * editor closes.
     */
    boolean pendingNameSave = false;

    RelativeLayout nicknameLayout;
    RelativeLayout lastNameLayout;
    /**
     * namePanel shows the read-only name; contentPanel holds the edit form. Their z-order and
     * visibility are swapped while editing.
     */
    RelativeLayout namePanel;
    RelativeLayout contentPanel;

    /**
     * Pre-API-11 view animations shared by both panels; onAnimationEnd identifies them by
     * reference.
     */
    private Animation slideOutAnimation;
    private Animation slideInAnimation;
    AnimatorSet nameEditInAnimator;
    AnimatorSet nameFormInAnimator;
    AnimatorSet nameEditOutAnimator;
    AnimatorSet nameFormOutAnimator;

    EditText firstNameEdit;
    EditText lastNameEdit;
    EditText nicknameEdit;

    private void showToast(String msg)
    {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the upload with photoCallback; the field lets onDestroy cancel it.
     */
    public void uploadAvatar(Bitmap bitmap)
    {
        this.uploadPhotoTask = new UploadUserPhotoService(this, true);
        this.uploadPhotoTask.setCallback(this.photoCallback);
        this.uploadPhotoTask.execute(new Bitmap[] { bitmap });
    }

    /**
     * Shared by camera output, gallery copy, crop input and the final decode.
     */
    private File tempPhotoFile;

    Dialog photoDialog;

    /**
     * Resets the three chooser button texts from string resources each time dialog 63 is shown.
     */
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (63 == id)
        {
            this.photoDialog = dialog;

            Button takePhotoBtn = (Button)this.photoDialog.findViewById(R2.ViewIds.take_photo_button);
            takePhotoBtn.setText(getString(R2.StringIds.take_photo));

            Button pickFromGalleryBtn = (Button)this.photoDialog.findViewById(R2.ViewIds.pick_photo_button);
            pickFromGalleryBtn.setText(getString(R2.StringIds.choose_photo));

            Button cancelBtn = (Button)this.photoDialog.findViewById(R2.ViewIds.cancel_photo_button);
            cancelBtn.setText(getString(R2.StringIds.cancel));
        }
    }

    /**
     * Builds the managed dialogs: 63 chooses the photo source, 59 is the error dialog, 62 confirms
     * logout. Any other id goes to the superclass.
     */
    protected Dialog onCreateDialog(int id)
    {
        if (63 == id)
        {
            this.photoDialog = new Dialog(this);
            this.photoDialog.requestWindowFeature(1);
            this.photoDialog.setCanceledOnTouchOutside(false);
            this.photoDialog.setContentView(R2.LayoutIds.dialog_upload_photo);
            Button takePhotoBtn = (Button)this.photoDialog.findViewById(R2.ViewIds.take_photo_button);
            takePhotoBtn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    launchCamera();
                    photoDialog.dismiss();
                }
            });

            Button pickFromGalleryBtn = (Button)this.photoDialog.findViewById(R2.ViewIds.pick_photo_button);
            pickFromGalleryBtn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    pickFromGallery();
                    photoDialog.dismiss();
                }
            });

            Button cancelBtn = (Button)this.photoDialog.findViewById(R2.ViewIds.cancel_photo_button);
            cancelBtn.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    photoDialog.dismiss();
                }
            });

            this.photoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {

                }
            });

            return this.photoDialog;
        }
        if (59 == id)
        {
            // The error dialog can't be cancelled by Back; it closes only through its close
            // button.
            this.loadingDialog = new Dialog(this);
            this.loadingDialog.requestWindowFeature(1);
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.setContentView(R2.LayoutIds.dialog_error);

            Button closeButton = (Button)this.loadingDialog.findViewById(R2.ViewIds.error_close_button);
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    loadingDialog.dismiss();
                }
            });
            return this.loadingDialog;
        }
        if (62 == id)
        {
            // Logout confirmation: the left button only closes it; the right one logs out.
            this.logoutDialog = new Dialog(this);
            this.logoutDialog.requestWindowFeature(1);
            this.logoutDialog.setContentView(R2.LayoutIds.dialog_confirm);
            TextView title = (TextView)this.logoutDialog.findViewById(R2.ViewIds.dialog_title);
            title.setText(getString(R2.StringIds.logout_title));

            TextView message = (TextView)this.logoutDialog.findViewById(R2.ViewIds.dialog_message);
            message.setText(getString(R2.StringIds.logout_message));

            Button leftButton = (Button)this.logoutDialog.findViewById(R2.ViewIds.dialog_cancel_button);
            leftButton.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    logoutDialog.dismiss();
                }
            });

            Button rightButton = (Button)this.logoutDialog.findViewById(R2.ViewIds.dialog_accept_button);
            rightButton.setOnClickListener(new View.OnClickListener()
            {
                // Logging out clears the user hash and returns to the caller through
                // onBackPressed. In test builds, the tutorials are also marked as seen.
                public void onClick(View v)
                {
                    if (AppPreferences.isTest(getApplicationContext())) {
                        AppPreferences.setHomeTutorialSeen(getApplicationContext(), true);
                        AppPreferences.setMenuTutorialSeen(getApplicationContext(), true);
                        AppPreferences.setSearchByAddressTutorialSeen(getApplicationContext(), true);
                    }
                    logoutDialog.dismiss();
                    userSession.setUserHash(null);
                    onBackPressed();
                }
            });
            return this.logoutDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Asks any camera app to write into the temp file, or into the internal content URI when
     * external storage isn't mounted; with no camera app the request is dropped with a printed
     * message.
     */
    private void launchCamera()
    {
        final Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        try
        {
            intent.putExtra("output", "mounted".equals(Environment.getExternalStorageState()) ?
                    Uri.fromFile(tempPhotoFile) : InternalStorageContentProvider.CONTENT_URI);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 45);
        }
        catch (ActivityNotFoundException e)
        {
            System.out.println("cannot take picture");
        }
    }

    /**
     * Any image type may be picked; the result comes back with request code 44.
     */
    private void pickFromGallery()
    {
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setType("image/*");
        startActivityForResult(intent, 44);
    }

    /**
     * Opens the cropper on the temp file with a 1:1 aspect and scaling on; the result comes back
     * as 46.
     */
    private void cropPhoto()
    {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", tempPhotoFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        startActivityForResult(intent, 46);
    }

    /**
     * Re-reads every label and both editor button texts from string resources, then rebuilds the
     * title from the session held at that moment.
     */
    private void refreshLabels()
    {
        labelFirstName.setText(R2.StringIds.first_name);
        labelLastName.setText(R2.StringIds.last_name);
        labelNickname.setText(R2.StringIds.nickname);
        labelEmail.setText(R2.StringIds.email);
        labelPhone.setText(R2.StringIds.phone);

        editButton.setText(R2.StringIds.cancel);
        changeNameButton.setText(R2.StringIds.accept);

        setActionBarTitle(this.userSession.getFirstName() + " " + this.userSession.getLastName());
    }

    /**
     * Sends the action name, the city and the given string to a new LogService; callers pass the
     * session's first name as the third value.
     */
    public void startUserRequest(String actionName, City city, String token)
    {
        extraInfoTask = new LogService(this);
        extraInfoTask.setCallback(actionCallback);
        extraInfoTask.execute(actionName, city, token);
    }
}
