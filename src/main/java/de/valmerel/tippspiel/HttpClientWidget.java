/*
 * Sends GET requests to a URL built from a domain, a directory and a query string, through one
 * static asynchronous client shared by all calls.
 */
package de.valmerel.tippspiel;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/*
 * Easy to use async. RESTclient
 * 
 * Benutzung:
 * GET Anfrage: HttpClientWidget.get(c, domain, dirws, domFunc, params, responseHandler);
 * Zeile im webclient:
 *			https://www.[domain]/[dirws]/appV52index.php?[domFunc]
 */

class HttpClientWidget 
{
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(Context c, String domain, String dirws, String domFunc, RequestParams params, AsyncHttpResponseHandler responseHandler) 
	{
		client.get(getAbsoluteUrl(c, domain, dirws, domFunc), params,
				responseHandler);
	}

	private static String getAbsoluteUrl(Context c, String domain, String dirws, String domFunc) 
	{
		String url = ("https://www." + domain + "/" + dirws + "/appV52index.php?" + domFunc).replaceAll ("(\\r|\\n)", "");

		Log.d("HttpClientWidget", url);

		return url;
	}
}
