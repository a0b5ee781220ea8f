/*
 * Builds request URLs from the app's web-service address and a query string and sends them through
 * one shared asynchronous client. get and post both pass through getAbsoluteUrl, so every request
 * gets the same address form and the same line-break removal; the supplied handler receives the
 * response.
 */
package de.valmerel.tippspiel;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/*
 * Easy to use async. RESTclient
 * 
 * Benutzung:
 * GET Anfrage: HttpClient.get(app, domFunc, params, responseHandler);
 * POST Anfrage: HttpClient.post(app, domFunc, params, responseHandler);
 * Die URL wird aus dem Webservice der App und domFunc als Query zusammengesetzt.
 * 
 * onSuccess(int statusCode, Header[] headers, JSONObject response) 
 * +-> retuniert ein JSONObject
 * 
 * onSuccess(int statusCode, Header[] headers, JSONArray response) 
 * +-> retuniert ein JSONArray
 */

class HttpClient 
{
	/**
	 * One static client serves every request made through this class.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(AppTippspiel app, String domFunc, RequestParams params, AsyncHttpResponseHandler responseHandler) 
	{
		client.get(getAbsoluteUrl(app, domFunc), params,
				responseHandler);
	}

	public static void post(AppTippspiel app, String domFunc, RequestParams params, AsyncHttpResponseHandler responseHandler) 
	{
		client.post(getAbsoluteUrl(app, domFunc), params,
				responseHandler);
	}

	private static String getAbsoluteUrl(AppTippspiel app, String domFunc) 
	{
		// CR and LF are removed from the whole URL, so a query passed as "func=readMail" plus a
		// trailing line break is sent without the break.
		String url = (app.getWebservice() + "?" + domFunc).replaceAll ("(\\r|\\n)", "");

		Log.d("HttpClient", url);

		return url;
	}
}
