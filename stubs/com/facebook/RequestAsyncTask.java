// Stand-in for the Facebook SDK's RequestAsyncTask (com.facebook.RequestAsyncTask): runs a Request
// off the main thread and hands its Response to the Request's callback on the main thread.
package com.facebook;

import android.os.AsyncTask;

public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {
    private final Request request;

    /**
     * Takes one Request, where the SDK's task takes several.
     */
    public RequestAsyncTask(Request request) {
        this.request = request;
    }

    @Override
    protected Response doInBackground(Void... params) {
        return request.executeAndWait();
    }

    @Override
    protected void onPostExecute(Response response) {
        if (request.getCallback() != null) {
            request.getCallback().onCompleted(response);
        }
    }
}
