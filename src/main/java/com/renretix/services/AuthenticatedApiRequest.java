/*
 * Adds token recovery and a version check on top of ApiRequest. execute makes up to three
 * attempts, retrying only when an attempt throws. When a reply is 403 with message INVALID_TOKEN,
 * checkVersionAndToken calls ApplicationInitClient to get a new token and store it with other
 * settings in AppPreferences. It also compares the installed version with the server's minimum. If
 * the version passes, the same request is sent again with the parameters already built. If not, a
 * non-cancellable dialog is shown on the UI thread and the 403 reply is returned.
 */
package com.renretix.services;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renretix.model.Country;
import com.renretix.services.functions.ApplicationInitClient;
import com.renretix.services.functions.ApplicationInitResult;
import com.renretix.utils.Pair;
import com.renretix.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AuthenticatedApiRequest<R extends ServiceResponse> extends ApiRequest<R> {

    /**
     * Chosen from the init reply by locale before the dialog runnable reads it.
     */
    String updateMessage;
    private String appVersion;
    /**
     * Set by the dialog code from the running processes and used to build the store address.
     */
    private CharSequence processName;
    /**
     * The same Activity as the inherited activity field.
     */
    Activity activity2;
    /**
     * Reset at the start of every execute, so it counts failures for one call, not for the object.
     */
    private int retryCount;

    public AuthenticatedApiRequest(Activity activity, Class<R> responseClass) {
        super(activity, responseClass);
        this.activity2 = activity;
        this.retryCount = 0;
    }

    @Override
    public R execute(Object... params) throws Exception {
        retryCount = 0;
        Exception lastException = null;

        // Up to three attempts; the last exception is rethrown
        while (retryCount < 3) {
            // A reply with an error status does not throw, so it is returned at once without
            // another attempt.
            try {
                return performWithAuth(params);
            } catch (Exception e) {
                lastException = e;
                retryCount++;
            }
        }

        // Never null here, because the loop only runs out after three caught exceptions.
        throw lastException;
    }

    protected R performWithAuth(Object... params) throws Exception {
        // Goes through ApiRequest.execute, which clears and rebuilds the parameters first.
        R result = executeRaw(params);

        // The && short-circuits, so the init call only happens for an invalid token.
        if (isInvalidToken(result) && checkVersionAndToken(result)) {
            // sendRequest is called instead of execute, so the parameter lists from this attempt
            // are reused and the fresh token is read from preferences for the header.
            result = sendRequest();
        }

        return result;
    }

    /**
     * A hook over ApiRequest.execute that subclasses can override.
     */
    protected R executeRaw(Object... params) throws Exception {
        return super.execute(params);
    }

    /**
     * Calls ApplicationInit to obtain a new API token and to check whether the installed
     * version is still supported. When it is not, a blocking dialog is shown.
     *
     * @return true when the original request can be sent again
     * @throws Exception
     */
    protected boolean checkVersionAndToken(R text) throws Exception {

        boolean retry = false;

        // Sent with the stored user hash. The result is cast to ApplicationInitResult.
        final ApplicationInitResult result = (ApplicationInitResult) new ApplicationInitClient(activity2).execute(AppPreferences.getUserHash(activity2));


        // With any other init status, retry stays false and the caller returns the original 403
        // reply.
        if (result.statusCode == 200) {

            // trim runs before the replace, so "Bearer abc" is stored as " abc".
            String api_token = result.getLoginSystemResult().getAccessToken().trim().replace("Bearer", "");
            // Guardo el api_token en sesion
            AppPreferences.setApiToken(activity2.getApplicationContext(), api_token);

            String tokenType = result.getLoginSystemResult().getTokenType();
            AppPreferences.setTokenType(activity2.getApplicationContext(), tokenType);

            // Guardo la lista de países con monedas
            ArrayList currencies = new ArrayList<>();
            // Each country becomes a pair of its currency symbol and short name, kept in reply
            // order.
            for (int i = 0; i < result.getCountries().size(); i++) {
                currencies.add(new Pair(((Country) result.getCountries().get(i)).getCurrencySymbol(), ((Country) result.getCountries().get(i)).getShortName()));
            }
            AppPreferences.setCurrencies(activity2.getApplicationContext(), currencies);

            try {
                // If the lookup fails, appVersion keeps its previous value, null on the first run.
                // compareVersions treats null as having no segments, so it ranks below any minimum
                // with a non-zero segment.
                appVersion = activity2.getPackageManager().getPackageInfo(activity2.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.v("Error renovando token", e.getMessage());
            }

            // Versions are compared segment by segment, so "1.10" reads higher than "1.9".

            //Amplitude
            AppPreferences.setAmplitudeEnabled(activity2.getApplicationContext(), result.getLoginSystemResult().isAmplitudeEnabled());

            // validacion de version por minimo o por si no se puede usar
            if ((compareVersions(appVersion, result.getLoginSystemResult().getMinimumVersion()) < 0) || result.getLoginSystemResult().isUpdateRequired() || result.getLoginSystemResult().isBlocked()) {
                // Only a default language code of "br" gets the Brazil message. Every other
                // language gets the default one.
                if (Locale.getDefault().getLanguage().equals("br")) {

                    updateMessage = result.getLoginSystemResult().getBrazilMessage();
                } else

                    updateMessage = result.getLoginSystemResult().getDefaultMessage();

                // Posted to the UI thread because this method runs on whatever thread called
                // execute. retry stays false, so the 403 reply is returned without waiting for the
                // dialog.
                activity2.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            final Dialog dialogVersion = new Dialog(activity2);

                            dialogVersion.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialogVersion.setCancelable(false);
                            // Layout, view and string ids are looked up by name at run time. A
                            // renamed resource is not caught at compile time and ends in the catch
                            // below.
                            dialogVersion.setContentView(activity2.getResources().getIdentifier("connection_error", "layout", activity2.getPackageName()));
                            TextView msgTitulo = (TextView) dialogVersion.findViewById(activity2.getResources().getIdentifier("textView_ConectionError_Header", "id", activity2.getPackageName()));
                            msgTitulo.setPadding(0, 0, 0, 0);
                            msgTitulo.setGravity(Gravity.CENTER);
                            TextView msg = (TextView) dialogVersion.findViewById(activity2.getResources().getIdentifier("textViewConectionErrorWarning", "id", activity2.getPackageName()));
                            msg.setGravity(Gravity.CENTER);
                            Button btnAceptar = (Button) dialogVersion.findViewById(activity2.getResources().getIdentifier("buttonAceptarConectionError", "id", activity2.getPackageName()));

                            int stringId = activity2.getResources().getIdentifier("select_address_title", "string", activity2.getPackageName());
                            msgTitulo.setText(activity2.getString(stringId));

                            // A blocked app shows the server message and hides the only button, so
                            // the non-cancellable dialog stays open. Otherwise a fixed local
                            // message is shown, and the button opens the store page.
                            if (result.getLoginSystemResult().isBlocked()) {

                                msg.setText(updateMessage);
                                btnAceptar.setVisibility(View.GONE);

                            } else {
                                int idM = activity2.getResources().getIdentifier("version_oldVersionBlock_msg", "string", activity2.getPackageName());
                                msg.setText(activity2.getString(idM));

                            }

                            ActivityManager actvityManager = (ActivityManager) activity2.getSystemService(Context.ACTIVITY_SERVICE);
                            List<ActivityManager.RunningAppProcessInfo> procInfos = actvityManager.getRunningAppProcesses();
                            PackageManager m = activity2.getPackageManager();
                            // The first running process whose name contains "pedidos" supplies the
                            // package id for the store address. If none matches, processName keeps
                            // its earlier value.
                            for (ActivityManager.RunningAppProcessInfo runningProcessAndroid : procInfos) {
                                if (runningProcessAndroid.processName.contains("pedidos")) {
                                    processName = runningProcessAndroid.processName;
                                    break;
                                }
                            }

                            btnAceptar.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {

                                    if (!result.getLoginSystemResult().isBlocked()) {
                                        try {
                                            // The market scheme is tried first. If no activity
                                            // handles it, the same id is opened as a web page.
                                            activity2.startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + processName.toString())));
                                        } catch (ActivityNotFoundException anfe) {
                                            activity2.startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("http://play.google.com/store/apps/details?id=" + processName
                                                            .toString())));
                                        }
                                    }
                                }
                            });

                            dialogVersion.show();


                        } catch (Exception e) {
                            // Any failure while building or showing the dialog is only logged.
                            Log.v("Thread de Alert Dialog", "WindowTokenException");

                        }
                    }
                });

            } else {
                retry = true;

            }
        }

        return retry;
    }

    /**
     * Splits on dots and compares segments as numbers, padding the shorter version with zeros. For
     * example, "1.10" vs "1.9" compares 10 with 9 and returns 1, and "2.0" vs "2" returns 0. The
     * result is always -1, 0 or 1.
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            long va = i < pa.length ? versionPart(pa[i]) : 0;
            long vb = i < pb.length ? versionPart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Reads only the leading digits, so "3-beta" is 3 and a part starting with a non-digit is 0.
     */
    private static long versionPart(String s) {
        long v = 0;
        for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
            v = v * 10 + (s.charAt(i) - '0');
        }
        return v;
    }

    private boolean isInvalidToken(R result) {

        // Both the 403 status and the exact message must match, and message must be non-null
        // whenever the status is 403.
        return result.statusCode == 403 &&
                result.message.equals("INVALID_TOKEN");
    }

}
