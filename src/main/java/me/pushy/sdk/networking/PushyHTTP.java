package me.pushy.sdk.networking;

import me.pushy.sdk.exceptions.PushyNetworkException;

// Utility class for performing HTTP GET and POST requests
public class PushyHTTP
{
	/**
	 * A fresh client is built for every call. Any failure, including a bad URL, becomes a
	 * PushyNetworkException carrying only the exception's class name, not its message.
	 */
	public static String get(String url) throws PushyNetworkException
	{
		// Use apache HttpClient
		org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();

		// GET request
		org.apache.http.client.methods.HttpGet getRequest = new org.apache.http.client.methods.HttpGet(url);

		try {
			// Make HTTP request
            org.apache.http.HttpResponse response = httpClient.execute(getRequest, new org.apache.http.protocol.BasicHttpContext());

            // Return response body
			return org.apache.http.util.EntityUtils.toString(response.getEntity());
		} catch (Exception exc) {
			// Error occurred
			throw new PushyNetworkException(exc.getClass().toString());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Sends json as given with a JSON content type. Unlike get, a failure keeps the full
	 * exc.toString(), message included.
	 */
	public static String post(String url, String json) throws PushyNetworkException
	{
		// Use apache HttpClient
		org.apache.http.client.HttpClient httpClient = new org.apache.http.impl.client.DefaultHttpClient();

		// POST request
		org.apache.http.client.methods.HttpPost postRequest = new org.apache.http.client.methods.HttpPost(url);

		// POST JSON request body
		postRequest.addHeader("Content-Type", "application/json");

		try {
			// Set body
			postRequest.setEntity(new org.apache.http.entity.StringEntity(json, "UTF-8"));

			// Make HTTP request
			org.apache.http.HttpResponse response = httpClient.execute(postRequest, new org.apache.http.protocol.BasicHttpContext());

            // Return response body
            return org.apache.http.util.EntityUtils.toString(response.getEntity());
		} catch (Exception exc) {
			// Error occurred
			throw new PushyNetworkException(exc.toString());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
