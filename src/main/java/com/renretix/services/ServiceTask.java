/*
 * Runs a web service call off the main thread and routes its outcome to a ServiceCallback. On
 * execute, onPreExecute may show a progress dialog that the user cannot cancel. doInBackground
 * then calls runRequest, which wraps the subclass's invokeService and turns any exception into
 * null. onPostExecute passes the value to deliverResult on the UI thread, which closes the dialog,
 * sorts the response by status code and message, and calls the callback. The Activity reference is
 * cleared after delivery, so a task instance serves a single run.
 */
package com.renretix.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.renretix.AppResources;

public abstract class ServiceTask<C extends ServiceResponse> extends AsyncTask {
	/**
	 * Created only in onPreExecute when showProgress is true; null otherwise and after
	 * dismissProgress.
	 */
	private ProgressDialog progressDialog;
	protected boolean showProgress = false;
	/**
	 * Null unless setCallback was called; while null, deliverResult neither shows toasts nor calls
	 * anything.
	 */
	protected ServiceCallback<C> callback;
	/**
	 * Used for the dialog and for toasts; deliverResult sets it to null once it finishes.
	 */
	protected Activity activity;
	
	@Override
	protected Object doInBackground(Object[] params) {
		// Runs on the background thread; the value returned here reaches onPostExecute on the UI
		// thread.
		return runRequest(params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// The value is either the C from invokeService or null from runRequest when it caught an
		// exception.
		deliverResult((C) result);
	}
	
	public ServiceTask(Activity activity){
		this.activity = activity;
		callback = null;
	}
	
	public ServiceTask(Activity activity, boolean showProgressDialog){
		this.activity = activity;
		callback = null;
		showProgress = showProgressDialog;
	}
	
	@Override
	protected void onPreExecute() {
		if (showProgress) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so only dismissProgress, onCancelled or deliverResult close it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Set after show(), so the app's loading layout replaces the dialog's default content.
            progressDialog.setContentView(AppResources.LayoutIds.loadingDialog);
		}
	}
	
	
	protected C runRequest(Object... params) {
		try {
			return invokeService(params);
		} catch (Exception e) {
			// Any exception is logged and becomes null, which deliverResult reports through
			// onFailure.
			Log.e("DeliveryApp","Error in ws invocation",e);
			return null;
		}			
	}
	
	@Override
	protected void onCancelled() {
		// A cancelled task skips onPostExecute, so the dialog is closed here and no callback
		// method runs.
		dismissProgress();
	}
	
	public void dismissProgress() {
		if (progressDialog == null) return;
		try {
			if (progressDialog.isShowing()) progressDialog.dismiss();
			// The reference is cleared even when dismiss throws, so later calls return early.
			progressDialog = null;
		} catch (Exception e) {
			progressDialog = null;
		}
	}

	protected abstract C invokeService(Object... params) throws Exception;
	
	protected void deliverResult(C result) {
        try {
            // Closed before the callback runs, so a callback that opens new UI does not sit under
            // the dialog.
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            if (callback != null) {
                // A status of 200 goes to onResult unchanged.
                if (result != null && result.statusCode == 200)
                    callback.onResult(result);
                else if (result == null)
                    callback.onFailure();
                else {
                    // Every other status still reaches onResult. Known business codes keep their
                    // status so the screen can branch on the message; otherwise the status becomes
                    // 0, meaning the error is already dealt with.
                    switch (result.statusCode) {
                        case 400:
                            if (result.message != null) {
                                // Listed codes pass through with status 400 and no toast, e.g.
                                // status 400 with "RST_CLOSED" arrives as is.
                                if (result.message.equals("USR_EXISTING_EMAIL"))
                                    callback.onResult(result);
                                else if (result.message.equals("USR_INVALID_EMAIL"))
                                    callback.onResult(result);
                                else if (result.message.equals("USR_INCORRECT_PASSWORD"))
                                    callback.onResult(result);
                                else if (result.message.equals("USR_INVALID_IDENTITYCARD"))
                                    callback.onResult(result);
                                else if (result.message.equals("USR_INVALID_CREDENTIALS"))
                                    callback.onResult(result);
                                else if (result.message.equals("USR_INVALID_CREDENTIALS"))
                                    callback.onResult(result);
                                else if (result.message.equals("RVW_CANT_REVIEW"))
                                    callback.onResult(result);
                                else if (result.message.equals("RST_CLOSED"))
                                    callback.onResult(result);
                                else if (result.message.equals("RST_OPENS_LATER"))
                                    callback.onResult(result);
                                else if (result.message.equals("RST_NO_PREORDER"))
                                    callback.onResult(result);
                                else if (result.message.equals("RST_NOT_ONLINE"))
                                    callback.onResult(result);
                                else if (result.message.equals("ORD_INVALID_DELIVERY_DATE"))
                                    callback.onResult(result);
                                else if (result.message.equals("USR_INVALID_MOBILE"))
                                    callback.onResult(result);
                                else if (result.message.equals("CEP_NOT_EXISTS"))
                                    callback.onResult(result);
                                else if (result.message.equals("USR_NOT_EXISTS"))
                                    callback.onResult(result);
                                else if (result.message.equals("USR_FACEBOOK_NO_MAIL"))
                                    callback.onResult(result);
                                else if (result.message.equals("ORDER_INVALID_DATA"))
                                    callback.onResult(result);
                                else {
                                    // An unlisted 400 message is shown to the user as raw text,
                                    // then reported with status 0.
                                    Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
                                    result.statusCode = 0;
                                    callback.onResult(result);
                                }
                            } else {
                                // A 400 with no message shows the generic service error text.
                                Toast.makeText(activity, AppResources.StringIds.serviceError, Toast.LENGTH_SHORT).show();
                                result.statusCode = 0;
                                callback.onResult(result);
                            }
                            break;
                        case 401:
                            if (result.message != null) {
                                // USR_FACEBOOK and USR_INVALID_CREDENTIALS keep status 401 for the
                                // caller to handle.
                                if (result.message.equals("USR_FACEBOOK"))
                                    callback.onResult(result);
                                else if (result.message.equals("USR_INVALID_CREDENTIALS"))
                                    callback.onResult(result);
                                else {
                                    // Any other 401 message is reported with status 0 and no
                                    // toast.
                                    result.statusCode = 0;
                                    callback.onResult(result);
                                }
                            } else {
                                Toast.makeText(activity, AppResources.StringIds.serviceError, Toast.LENGTH_SHORT).show();
                                result.statusCode = 0;
                                callback.onResult(result);
                            }
                            break;
                        case 404:
                            if (result.message != null) {
                                // With a 404 and any message other than CEP_NOT_FOUND, the message
                                // is shown and status 0 is reported.
                                if (result.message.equals("CEP_NOT_FOUND"))
                                    callback.onResult(result);
                                else {
                                    Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
                                    result.statusCode = 0;
                                    callback.onResult(result);
                                }
                            } else {
                                Toast.makeText(activity, AppResources.StringIds.serviceError, Toast.LENGTH_SHORT).show();
                                result.statusCode = 0;
                                callback.onResult(result);
                            }
                            break;
                        case 500:
                            // For 500 the message is ignored and the generic service error text is
                            // shown.
                            Toast.makeText(activity, AppResources.StringIds.serviceError, Toast.LENGTH_SHORT).show();
                            result.statusCode = 0;
                            callback.onResult(result);
                            break;
                        default:
                            // Any other code, e.g. 403, shows the unexpected error text and is
                            // reported with status 0.
                            Toast.makeText(activity, AppResources.StringIds.unexpectedError, Toast.LENGTH_SHORT).show();
                            result.statusCode = 0;
                            callback.onResult(result);
                    }
                }
            }
            // Runs whether or not a callback was set, but is skipped when an earlier step throws.
            activity = null;
        }
        catch (Exception ex){
            // Exceptions from a toast or from the callback are printed and not rethrown.
            System.out.println(ex);
        }
	}

	/**
	 * Must be set before onPostExecute runs, or the result is dropped without any message.
	 */
	public void setCallback(ServiceCallback<C> callback) {
		this.callback = callback;
	}

	/**
	 * Drops the callback, so a task cancelled with its screen delivers nothing.
	 */
	public void cancelCallback() {
		this.callback = null;
	}

	/**
	 * Same effect as cancelCallback. The request still runs and the dialog is still dismissed on
	 * delivery.
	 */
	public void detachCallback() {
		this.callback = null;
	}
}
