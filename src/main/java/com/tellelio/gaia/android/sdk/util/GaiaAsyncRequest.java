/*
 * Runs each REST call on a new thread and reports to the caller's Handler through messages. The
 * four public methods only pick GET, POST, PUT or DELETE and whether a JSON body goes along; send
 * does the rest. Each call builds and then shuts down its own HTTP client, so calls share nothing
 * but the Handler.
 */
package com.tellelio.gaia.android.sdk.util;

import android.os.Handler;

import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends one REST request on a background thread, signed with the signed-in user's OAuth consumer
 * and sent with Gaia's user agent. The handler gets what 1 when the request starts, then what 2
 * with String[]{status code as text, body}, or what 3 with the Exception.
 */
public class GaiaAsyncRequest {

	public static final int REQUEST_START = 1;
	public static final int REQUEST_RESULT = 2;
	public static final int REQUEST_ERROR = 3;

	private final Handler handler;

	public GaiaAsyncRequest(Handler handler) {
		this.handler = handler;
	}

	public void _apiRequestGet(String url) {
		send(new HttpGet(url), null);
	}

	public void _apiRequestPost(String url, String json) {
		send(new HttpPost(url), json);
	}

	public void _apiRequestPut(String url, String json) {
		send(new HttpPut(url), json);
	}

	public void _apiRequestDelete(String url) {
		send(new HttpDelete(url), null);
	}

	/**
	 * json is null for GET and DELETE; only POST and PUT pass a body, which is why the cast to an
	 * entity-enclosing request below holds.
	 */
	private void send(final HttpUriRequest request, final String json) {
		new Thread(new Runnable() {
			public void run() {
				// Sent before any setup, so the Handler sees REQUEST_START even when the request
				// then fails with REQUEST_ERROR.
				handler.sendMessage(handler.obtainMessage(REQUEST_START));
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					Gaia gaia = GaiaFactory.getGaia();
					HttpConnectionParams.setConnectionTimeout(client.getParams(), Gaia.getTimeoutForInternalHTTPConnection());
					client.getParams().setParameter("http.useragent", gaia.getUserAgent());
					if (json != null) {
						StringEntity entity = new StringEntity(json, "UTF-8");
						entity.setContentType("application/json; charset=UTF-8");
						((HttpEntityEnclosingRequestBase) request).setEntity(entity);
					}
					// Signed last, once the user agent and body are in place; a failure in getGaia
					// or in signing lands in the catch below as REQUEST_ERROR.
					gaia.getmOAuthConsumer().sign(request);
					HttpResponse response = client.execute(request);
					// A response without an entity is reported as an empty body. Every status,
					// including 404 or 500, goes out as REQUEST_RESULT; only exceptions give
					// REQUEST_ERROR.
					String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
					String status = Integer.toString(response.getStatusLine().getStatusCode());
					handler.sendMessage(handler.obtainMessage(REQUEST_RESULT, new String[] { status, body }));
				} catch (Exception e) {
					GaiaLogUtil.e("GaiaAsyncRequest " + request.getMethod() + " " + request.getURI() + " failed: " + e);
					handler.sendMessage(handler.obtainMessage(REQUEST_ERROR, e));
				} finally {
					// Runs on success and on failure alike, so every call releases its client's
					// connections.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
}
