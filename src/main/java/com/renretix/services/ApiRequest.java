/*
 * Base for service clients that turns a subclass's path, operation and parameters into one HTTP
 * call and a typed response. execute clears the parameter lists and lets buildParams fill them
 * through addParam. sendRequest then builds the URL, picks a request builder from getHttpMethod,
 * adds the stored API token and reads the body as text. The text goes to a parser chosen by
 * clientName, and the status code and any server message are then written onto the parsed object.
 * The URL, the request text and the response are saved in AppPreferences along the way, and
 * lastRequest is shared between the builders and the parser choice.
 */
package com.renretix.services;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.renretix.services.cities.AreasResultParser;
import com.renretix.services.orders.SendCommentResultParser;
import com.renretix.services.messages.ContactMessageParser;
import com.renretix.services.countries.CitiesResultParser;
import com.renretix.services.countries.DateResultParser;
import com.renretix.services.g.GeocodeResultParser;
import com.renretix.services.logs.LogResultParser;
import com.renretix.services.pollAnswers.InsertPollResultParser;
import com.renretix.services.pollOptions.PollOptionsResultParser;
import com.renretix.services.options.ProductOptionsResultParser;
import com.renretix.services.functions.ApplicationInitResultParser;
import com.renretix.services.functions.AddressInfoParser;
import com.renretix.services.functions.GetCoordinatesResultParser;
import com.renretix.services.brazil.BrCepResponseParser;
import com.renretix.services.brazil.BrPrefixesResponseParser;
import com.renretix.services.brazil.BrLocationResponseParser;
import com.renretix.services.brazil.BrAddressParser;
import com.renretix.services.brazil.BrAddressDetailsParser;
import com.renretix.services.restaurants.MenuSectionsResultParser;
import com.renretix.services.restaurants.RestaurantResultParser;
import com.renretix.services.restaurants.UserDiscountResultParser;
import com.renretix.services.restaurants.ReviewsResultParser;
import com.renretix.services.restaurants.RestaurantsResultParser;
import com.renretix.services.restaurants.ValidateCoordinatesResultParser;
import com.renretix.services.tracking.TrackingResultParser;
import com.renretix.services.user.DataResultParser;
import com.renretix.services.user.ExtraInfoResultParser;
import com.renretix.services.user.LoginUserResultParser;
import com.renretix.services.user.OrderResultParser;
import com.renretix.services.user.OrdersResultParser;
import com.renretix.services.user.RecoveryPasswordResultParser;
import com.renretix.services.user.RegisterOrderResultParser;
import com.renretix.services.user.RegisterUpdateUserResultParser;
import com.renretix.services.user.SaveAddressResultParser;
import com.renretix.services.user.UpdateFavoriteResultParser;
import com.renretix.services.user.UploadUserPhotoResultParser;
import com.renretix.services.user.ChangeUserEmailResultParser;
import com.renretix.services.user.ChangeUserPasswordResultParser;
import com.renretix.services.user.GetFavoriteRestaurantsResultParser;
import com.renretix.services.user.DeleteAddressResultParser;
import com.renretix.utils.AppPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest<R extends ServiceResponse> extends ServiceUrls<R>
{
	protected Activity activity;
	/**
	 * Holds the text of the last request built: the indented JSON body for POST and PUT, or the
	 * full URL with query string for GET. A DELETE leaves whatever an earlier call on this object
	 * stored. It is saved to preferences before sending and also selects the geocode parser.
	 */
	private String lastRequest = "";
	/**
	 * Set by subclasses to a fixed name. sendRequest compares it against known names to choose the
	 * v2 base URL and the response parser. With a name that matches none of them, no parser runs
	 * and r stays null.
	 */
	public String clientName = "";
	
	/**
	 * Parallel lists: the name at index i goes with the value at index i of paramValues. Only
	 * addParam adds to them, so both always keep the same length.
	 */
	private ArrayList<String> paramNames;
	private ArrayList<Object> paramValues;

	/**
	 * Kept so that a blank R can be created by reflection to carry the status when a reply is not
	 * 200.
	 */
	private final Class<R> responseClass;

	public ApiRequest(Activity activity, Class<R> responseClass)
	{
		this.responseClass = responseClass;
		this.activity = activity;
		paramNames = new ArrayList<String>();
		paramValues = new ArrayList<Object>();
	}

	/**
	 * A null name skips the pair entirely, but a null value is kept. POST and PUT send it as JSON
	 * null, while GET drops the pair.
	 */
	protected void addParam(String name, Object value)
	{
		if (name != null)
		{
			paramNames.add(name);
			paramValues.add(value);
		}
	}

	/**
	 * Called by execute with the caller's arguments after the lists are cleared. Implementations
	 * call addParam for each field to send, in the order it should appear.
	 */
	protected abstract void buildParams(Object... params);

	/**
	 * Joined with a base URL and the operation, for example path "orders" and operation "list"
	 * give apiV1Url + "orders/list".
	 */
	protected abstract String getServicePath();

	protected abstract String getOperation();

	/**
	 * Fresh lists on each call stop parameters from an earlier call on the same object from being
	 * sent again.
	 */
	public R execute(Object... params) throws Exception
	{
		paramNames = new ArrayList<String>();
		paramValues = new ArrayList<Object>();
		buildParams(params);
		return sendRequest();
	}

	protected R sendRequest() throws Exception
	{
		HttpParams httpParams;
		HttpClient client;
		
		// apiV1Url and apiV2Url come from ServiceUrls.
		String url = apiV1Url + getServicePath() + "/" + getOperation();

		// Only the client named GetCitiesClient switches to the v2 base.
		if (clientName.equals("GetCitiesClient")){
			url = apiV2Url + getServicePath() + "/" + getOperation();
		}
		
		if (AppPreferences.isShowRequests(activity))
		{
			Log.e("API", "URL CALL: " + url);  
		}

		// Stored before the call, so the URL is kept even if the request then fails.
		AppPreferences.setUrl(getContext(),url);
		
		// Platform SSL socket factory with the system trust store
		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		// Maps each scheme name to its socket factory and default port for the connection manager.
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", sslSocketFactory, 443));

		httpParams = new BasicHttpParams();
		httpParams.setParameter("http.protocol.content-charset", "UTF-8");
		// 30*1000 ms gives 30 seconds for connecting and 30 seconds of allowed silence while
		// reading.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30*1000);
		HttpConnectionParams.setSoTimeout(httpParams, 30*1000);

		// Create an HttpClient with the ThreadSafeClientConnManager.
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(httpParams, registry);
		// A new client and connection manager are created on each call, so no connection is reused
		// between requests.
		client = new DefaultHttpClient(cm, httpParams);

		try
		{
			// Each of the four enum values has its own branch. DELETE sends only the URL, so
			// parameters added by buildParams are not sent with it.
			HttpMethod2 method = getHttpMethod();
			HttpUriRequest httpRequest = null;
			
			if (method == HttpMethod2.POST)
				httpRequest = buildPostRequest(url);
			else if(method == HttpMethod2.GET)
			    httpRequest = buildGetRequest(url);
			else if(method == HttpMethod2.DELETE)
			    httpRequest = new HttpDelete(url);
			else if(method == HttpMethod2.PUT)
			    httpRequest = buildPutRequest(url);

			httpRequest.setHeader("Content-Type", "application/json; charset=utf-8");
			// Sends the token exactly as stored. AuthenticatedApiRequest replaces it after an
			// INVALID_TOKEN reply and then calls sendRequest again, which reads it here.
			httpRequest.setHeader("Authorization", AppPreferences.getApiToken(activity));

			AppPreferences.setRequest(getContext(), lastRequest);

	        HttpResponse httpResponse = client.execute(httpRequest);
	        
	        if (httpResponse == null)
	        	throw new Exception("Error in retrive webservice data");
	        
	        Integer statusCode = null;
	        R responseErrorService = null;

	        statusCode = httpResponse.getStatusLine().getStatusCode();
			if(statusCode != 200){
				// Needs R to have an accessible no-argument constructor. The blank object carries
				// the status and, further down, the server message.
				responseErrorService = responseClass.newInstance();
				responseErrorService.statusCode = statusCode;
			}

			Log.v("STATUS CODE: ", "" + httpResponse.getStatusLine().getStatusCode());
			
	        // The whole body is read as UTF-8, with a newline added after every line.
	        String responseText = readStream(httpResponse.getEntity().getContent());

			boolean difEmail = false;
			//TODO: poner en una misma clase, el message para todos los servicios de errores de sevidor
			if (responseText.contains("code") && responseText.contains("messages")) {
				String result[] = responseText.split(",");
				for(int i = 0; i < result.length; i++){
					result[i].replace("\"","").replace("{","");
					if (result[i].contains("code") && responseErrorService != null){
						// responseErrorService is only created for non-200 status, so on a 200
						// reply the message is not kept.
						responseErrorService.message = result[i].replace("\"","").replace("code:","").replace("{","").replace("}","").replace("\n","");
					}
				}
			}else if(responseText.contains("code") && responseText.contains("lastName") && responseText.contains("firstName")){
				String result[] = responseText.split(",");
				for(int i = 0; i < result.length; i++){
					if (result[i].contains("USR_FACEBOOK_NO_MAIL")){
						difEmail = true;
					}
				}
			}
	        
	        if (AppPreferences.isShowRequests(activity))
	        {
	        	Log.e("API RESULT", responseText.toString());
	        }
	        
	        // Stays null unless clientName matches one of the names below or the request text
	        // matches the geocode check.
	        R r = null;

			if (clientName.equals("ApplicationInitClient")){
				r = (R) ApplicationInitResultParser.parseInitJson(responseText);
			} else if (clientName.equals("CEPClient")){
			    r = (R) AddressInfoParser.parseAddressJson(responseText);
            } else if (clientName.equals("GetCoordinatesClient")){
			    r = (R) GetCoordinatesResultParser.parseCoordinatesJson(responseText);
            } else if (clientName.equals("InsertPollClient")){
			    r = (R) InsertPollResultParser.parseInsertPollJson(responseText);
            } else if (clientName.equals("GetConfirmationPollOptionsClient")){
			    r = (R) PollOptionsResultParser.parsePollOptionsJson(responseText);
            } else if(clientName.equals("GetCitiesClient")){
				r = (R) CitiesResultParser.parseCitiesJson(responseText);
			} else if(clientName.equals("GetDateClient")){
				r = (R) DateResultParser.parseDateJson(responseText);
			} else if (clientName.equals("ContactMessageClient")) {
				r = (R) ContactMessageParser.parseText(responseText);
			} else if (clientName.equals("GetAreasByCityIDClient")) {
				r = (R) AreasResultParser.parseText(responseText);
			} else if (lastRequest.contains("http://maps.googleapis.com/maps/api/geocode/json")) {
			    r = (R) GeocodeResultParser.parseFromString(responseText);
			} else if (clientName.equals("BrAddressClient")){
				r = (R) BrAddressParser.parse(responseText);
			} else if (clientName.equals("BrCepClient")){
				r = (R) BrCepResponseParser.parse(responseText);
			} else if (clientName.equals("BrPrefixesClient")){
				r = (R) BrPrefixesResponseParser.parse(responseText);
			} else if (clientName.equals("BrStatesClient")){
				r = (R) BrLocationResponseParser.parse(responseText);
			} else if (clientName.equals("BrCitiesClient")){
				r = (R) BrAddressDetailsParser.parse(responseText);
			} else if (clientName.equals("LogClient")){
				r = (R) LogResultParser.parseString(responseText);
			} else if (clientName.equals("SendCommentClient")){
				r = (R) SendCommentResultParser.parse(responseText);
			} else if (clientName.equals("GetProductOptionsByProductIDClient")){
				r = (R) ProductOptionsResultParser.parseString(responseText);
			} else if (clientName.equals("GetMenuByRestaurantIDClient")){
				r = (R) MenuSectionsResultParser.parseString(responseText);
			} else if (clientName.equals("GetRestaurantByIDClient")){
				r = (R) RestaurantResultParser.parseString(responseText);
			} else if (clientName.equals("GetRestaurantUserDiscountClient")){
				r = (R) UserDiscountResultParser.parseString(responseText);
			} else if (clientName.equals("GetReviewsByRestaurantIDClient")){
				r = (R) ReviewsResultParser.parseString(responseText);
			} else if (clientName.equals("SearchRestaurantsClient")){
				r = (R) RestaurantsResultParser.parseString(responseText);
			} else if (clientName.equals("ValidateCoordinatesClient")){
				r = (R) ValidateCoordinatesResultParser.parseString(responseText);
			} else if (clientName.equals("ChangeUserEmailClient")){
				r = (R) ChangeUserEmailResultParser.parse(responseText);
			} else if (clientName.equals("ChangeUserPasswordClient")){
				r = (R) ChangeUserPasswordResultParser.parse(responseText);
			} else if (clientName.equals("GetFavoriteRestaurantsClient")){
				r = (R) GetFavoriteRestaurantsResultParser.parse(responseText);
			} else if (clientName.equals("GetOrderByIDClient")){
				r = (R) OrderResultParser.parse(responseText);
			} else if (clientName.equals("GetOrdersClient")){
				r = (R) OrdersResultParser.parse(responseText);
			} else if (clientName.equals("GetSavedAddressClient")){
				r = (R) DataResultParser.parse(responseText);
			} else if (clientName.equals("GetUserExtraInfoClient")){
				r = (R) ExtraInfoResultParser.parse(responseText);
			} else if (clientName.equals("LoginUserClient")){
				r = (R) LoginUserResultParser.parse(responseText);
			} else if (clientName.equals("RecoveryPasswordClient")){
				r = (R) RecoveryPasswordResultParser.parse(responseText);
			} else if (clientName.equals("RegisterOrderClient")){
				r = (R) RegisterOrderResultParser.parse(responseText);
			} else if (clientName.equals("RegisterUpdateUserClient")){
				r = (R) RegisterUpdateUserResultParser.parse(responseText);
			} else if (clientName.equals("SaveAddressClient")){
				r = (R) SaveAddressResultParser.parse(responseText);
			} else if (clientName.equals("UpdateFavoriteClient")){
				r = (R) UpdateFavoriteResultParser.parse(responseText);
			} else if (clientName.equals("UploadUserPhotoClient")){
				r = (R) UploadUserPhotoResultParser.parse(responseText);
			} else if (clientName.equals("DeleteAddressClient")){
				r = (R) DeleteAddressResultParser.parse(responseText);
			} else if (clientName.equals("TrackingClient")){
				r = (R) TrackingResultParser.parse(responseText);
			}
			// The stored response is the raw text, including the newlines added by readStream.
			AppPreferences.setResponse(getContext(), responseText.toString());
			// With difEmail set on a 200 reply, responseErrorService is null, so this branch reads
			// the status from the response itself.
			if(responseErrorService == null && !difEmail){
				r.statusCode = 200;
			}else{
				r.statusCode = statusCode;
				if (difEmail){
					r.message = "USR_FACEBOOK_NO_MAIL";
				}else {
					r.message = responseErrorService.message;
				}
			}
	        return r;
			
        }
		catch(Exception e)
		{
			// Error contacting the server...
			Log.e("tag", "error", e);
			// Logged and rethrown unchanged, so a caller such as AuthenticatedApiRequest.execute
			// sees the original exception and can retry.
			throw e;
		}
	}

	/**
	 * Copies the parameter lists into one JSON object. A repeated name keeps only its last value,
	 * because put replaces the key. The body is indented by 4 spaces, sent as UTF-8, and the same
	 * text is kept in lastRequest.
	 */
	private HttpPost buildPostRequest(String url) throws JSONException, UnsupportedEncodingException
	{
		JSONObject postData = new JSONObject();
		
		for (int i = 0; i < paramNames.size(); i++) {

			String paramName = paramNames.get(i);
			Object paramValue = paramValues.get(i);
			
			if (paramValue == null)
				postData.put(paramName, JSONObject.NULL);
			else
				postData.put(paramName, paramValue);
			
		}
		
		if (AppPreferences.isShowRequests(activity))
		{
			System.out.println(postData.toString(4));
		}
		lastRequest = postData.toString(4);

		StringEntity se = new StringEntity(postData.toString(4), "UTF-8");
		
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(se);
		
		return httppost;
		
	}

    /**
     * Builds a PUT request with the parameters as a JSON body.
     *
     * @param url
     * @return
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    private HttpPut buildPutRequest(String url) throws JSONException, UnsupportedEncodingException
    {

        // Same steps as buildPostRequest: null values become JSON null and a repeated name keeps
        // its last value.
        JSONObject postData = new JSONObject();

        for (int i = 0; i < paramNames.size(); i++) {

            String paramName = paramNames.get(i);
            Object paramValue = paramValues.get(i);

            if (paramValue == null)
                postData.put(paramName, JSONObject.NULL);
            else
                postData.put(paramName, paramValue);

        }

        if (AppPreferences.isShowRequests(activity))
        {
            System.out.println(postData.toString(4));
        }
        lastRequest = postData.toString(4);

        StringEntity se = new StringEntity(postData.toString(4), "UTF-8");

        HttpPut httpPut = new HttpPut(url);
        httpPut.setEntity(se);

        return httpPut;

    }

	/**
	 * Values are URL-encoded as UTF-8, but names are not. A null value skips its pair but not its
	 * "&", so a=1, b=null, c=3 give "?a=1&&c=3". With no parameters, the URL ends in a bare "?".
	 */
	private HttpGet buildGetRequest(String baseUrl) throws UnsupportedEncodingException
	{
		
		String qs = "?";
		for (int i = 0; i < paramNames.size(); i++) {
			if (i != 0)
				qs += "&";
			String paramName = paramNames.get(i);
			Object paramValue = paramValues.get(i);
			if (paramValue != null)
				qs+= (paramName + "=" + URLEncoder.encode(paramValue.toString(), "utf-8"));
		}
		
		HttpGet httpGet = new HttpGet(baseUrl + qs);
		lastRequest = baseUrl + qs;

		if (AppPreferences.isShowRequests(activity))
        {
        	Log.e("API", "API QUERY: " + baseUrl + qs);  
        }
		
		return httpGet;
	}

	/**
	 * The reader uses a 10 KB buffer. A non-empty result always ends in a newline.
	 */
	public static String readStream(InputStream stream) throws IOException
	{
		String inputEncoding = "UTF-8";
		InputStreamReader is = new InputStreamReader(stream, inputEncoding);
		BufferedReader reader = new BufferedReader(is, 10*1024);
		StringBuilder sb = new StringBuilder();
		String read = null;
		try
		{
			while ((read = reader.readLine()) != null) {
				sb.append(read).append("\n");
			}
		}
		catch (IOException e)
		{
			// A read error is only printed, so the text read so far is returned as if complete.
			e.printStackTrace();
		}
		finally
		{
			try {
				// The stream is closed whether or not reading succeeded.
				stream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
		}
		return sb.toString();
	}

	/**
	 * POST unless a subclass overrides it. sendRequest uses the value to choose the request
	 * builder.
	 */
	protected HttpMethod2 getHttpMethod()
	{
		return HttpMethod2.POST;
	}

	/**
	 * The Activity given to the constructor, also used as the Context for preferences.
	 */
	public Context getContext()
	{
		return activity;
	}

}
