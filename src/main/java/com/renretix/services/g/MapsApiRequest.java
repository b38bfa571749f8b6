package com.renretix.services.g;

import com.renretix.services.ServiceResponse;
import com.renretix.services.ServiceUrls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Base for Maps web-service GET requests. A subclass supplies the URL and parameters, and the
 * response is always parsed as a GeocodeResult.
 */
public abstract class MapsApiRequest<R extends ServiceResponse> extends ServiceUrls<R> {

	private final Class<R> resultClass;
	/**
	 * Parallel lists: the name at index i pairs with the value at index i, in insertion order.
	 */
	private ArrayList<String> paramNames;
	private ArrayList<Object> paramValues;

	/**
	 * Clients must provide the class of the result.
	 *
	 * @param resultClass The class of the result.
	 */
	public MapsApiRequest(Class<R> resultClass) {
		this.resultClass = resultClass;
		this.paramNames = new ArrayList<String>();
		this.paramValues = new ArrayList<Object>();
	}

	/**
	 * Allows defining the parameters that should be sent with this request.
	 * Parameters with a null name or value are ignored.
	 *
	 * @param paramName The name of the parameter.
	 * @param paramValue The value of the parameter.
	 */
	protected void addParam(String paramName, Object paramValue) {
		if (paramName != null && paramValue != null) {
			paramNames.add(paramName);
			paramValues.add(paramValue);
		}
	}

	/**
	 * Adds the parameters built from the given arguments and executes the
	 * request.
	 */
	public R execute(Object... f) throws Exception {
		// Parameters accumulate on the instance, so calling execute twice on one request sends
		// each parameter twice.
		addParameters(f);
		R result = executeRequest();
		return result;
	}

	/**
	 * Inner implementation that handles I/O during an execution.
	 *
	 * @return The result of the execution.
	 */
	private R executeRequest() throws Exception {

		try {

			//GET request

			String baseUrl = getUrl();
			// Only builds a readable form of the URL; it is not used for the request that is
			// actually sent.
			String descriptiveUrl = "HTTP GET to " + baseUrl;

			boolean hasParams = false;

			if (paramNames != null && paramValues != null) {
				// Make sure this does not break when parameters are set
				// improperly
				int size = Math.min(paramNames.size(), paramValues.size());
				for (int i = 0; i < size; i++) {
					String paramName = paramNames.get(i);
					// Values are sent as their toString form, so Boolean false becomes "false".
					String paramValue = paramValues.get(i).toString();
					if (!hasParams) {
						descriptiveUrl = descriptiveUrl + "?";
						hasParams = true;
					} else {
						descriptiveUrl = descriptiveUrl + "&";
					}
					// latlng is left unencoded so its comma stays literal; every other value is
					// URL-encoded as UTF-8.
					if (!paramName.equals("latlng"))
						descriptiveUrl = descriptiveUrl + paramName + "=" + URLEncoder.encode(paramValue, "UTF-8");
					else
						descriptiveUrl = descriptiveUrl + paramName + "=" + paramValue;
				}
			}

			HttpClient client=new DefaultHttpClient();
			// 30-second socket and connect timeouts are set on both the client and the request.
			client.getParams().setParameter("http.socket.timeout", 30000);
			client.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);

			StringBuilder sb= new StringBuilder();
			// Assumes both lists are the same length, which addParam guarantees by always adding
			// to both together.
			for (int index=0; index < paramNames.size(); index++) {
				final String paramName = paramNames.get(index);
				final String paramValue = paramValues.get(index).toString();

				if (index==0)
					sb.append("?");
				else
					sb.append("&");

				if (!paramName.equals("latlng"))
					sb.append(paramName + "=" + URLEncoder.encode(paramValue, "UTF-8"));
				else
					sb.append(paramName + "=" + paramValue);
			}

			String param=sb.toString();

			// getUrl must return a base without a query string, since "?" is added before the
			// first parameter.
			HttpGet httpGet = new HttpGet(baseUrl + param);
			httpGet.getParams().setParameter("http.socket.timeout", 30000);
			httpGet.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			HttpConnectionParams.setConnectionTimeout(httpGet.getParams(), 30000);

			System.out.println(httpGet.getURI());
			HttpResponse resp=client.execute(httpGet);
			HttpEntity entity = resp.getEntity();

			String serviceResponse = readStream(entity.getContent());

			//Call parser
			GeocodeResult result = GeocodeResultParser.parseFromString(serviceResponse);


			// The cast is unchecked; a subclass whose R is not GeocodeResult fails with
			// ClassCastException at the caller.
			return (R) result;

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it. A read error is printed and the text
	 * read so far is returned.
	 */
	public static String readStream(InputStream in) throws UnsupportedEncodingException {

		InputStreamReader isr = new InputStreamReader(in, "UTF-8");
		BufferedReader reader = new BufferedReader(isr, 10 * 1024);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Line breaks are normalised to "\n", with one added after the last line.
				sb.append(line + "\n");
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * @return The absolute URL of the service.
	 */
	protected abstract String getUrl();

	/**
	 * Adds the request parameters; called before the request is executed.
	 */
	protected abstract void addParameters(Object... f);

}
