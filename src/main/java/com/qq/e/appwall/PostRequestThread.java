/*
 * Sends one form-encoded HTTP POST on its own thread. The response and any error are ignored.
 */
package com.qq.e.appwall;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public final class PostRequestThread extends Thread {
	private String body;
	private String url;

	public PostRequestThread(String url, String body) {
		this.url = url;
		this.body = body;
	}

	public final void run() {
		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpPost postRequest = new HttpPost(this.url);
		if (this.body != null) {
			List paramPairs = new ArrayList();
			// The body is read as key=value pairs joined by &. A pair without '=' is dropped, and
			// only the first '=' splits, so "a=1&b&c=x=y" yields a=1 and c=x=y.
			String[] params = body.split("&");
			for (String param : params) {
				int index = param.indexOf("=");
				if (index == -1)
					continue;
				String value = param.substring(index + 1);
				String key = param.substring(0, index);
				if (key != null && value != null) {
					paramPairs.add(new BasicNameValuePair(key, value));
				}
			}
			try {
				// UrlEncodedFormEntity encodes the pairs with the library's default charset. If
				// that fails, the request is sent without a body.
				HttpEntity entity = new UrlEncodedFormEntity(paramPairs);
				postRequest.setEntity(entity);
			} catch (UnsupportedEncodingException e) {
			}
		}
		try {
			httpClient.execute(postRequest);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		}
		// Every thread creates its own client, so its connection manager is shut down after each
		// attempt, whether it succeeded or not.
		httpClient.getConnectionManager().shutdown();

		super.run();
	}
}
