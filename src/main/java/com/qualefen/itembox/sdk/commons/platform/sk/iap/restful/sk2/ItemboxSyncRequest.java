/*
 * Builds one signed form POST to an Itembox endpoint and turns its outcome into a Message that the
 * caller reads synchronously. post wraps send in a FutureTask on a new thread, then waits for it.
 * send takes one AuthRequestVo, builds both form fields from it, adds the WebView cookies when
 * there are any, and executes the request.
 */
package com.qualefen.itembox.sdk.commons.platform.sk.iap.restful.sk2;

import android.os.Message;

import com.qualefen.itembox.sdk.auth.vo.AuthRequestVo;
import com.qualefen.itembox.sdk.commons.ItemboxSystemUtils;
import com.qualefen.itembox.sdk.commons.resources.ItemboxSdkProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * One signed Itembox API call, made on a worker thread while the caller waits. The form carries
 * the request parameter and its signature (under the property names request_key and
 * signature_key) and the WebView's session cookies go along. The answer is a Message: what 2 with
 * String[]{status code as text, body}, or what 3 with the Exception.
 */
public class ItemboxSyncRequest {

	public static Message post(final String url, final String appId, final boolean isDevelop,
			final String userAgent, final Object data) {
		FutureTask<Message> task = new FutureTask<Message>(new Callable<Message>() {
			public Message call() {
				return send(url, appId, isDevelop, userAgent, data);
			}
		});
		new Thread(task).start();
		try {
			// get blocks the calling thread until send has returned, so the call is synchronous
			// even though the HTTP work runs on another thread.
			return task.get();
		} catch (Exception e) {
			// Reached only if the wait itself fails, for example when it is interrupted; send
			// catches its own Exceptions and returns them as what 3.
			return Message.obtain(null, 3, e);
		}
	}

	private static Message send(String url, String appId, boolean isDevelop, String userAgent, Object data) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpConnectionParams.setConnectionTimeout(client.getParams(), ItemboxSdkProperty.getConnectionTimeoutShort());
			HttpConnectionParams.setSoTimeout(client.getParams(), ItemboxSdkProperty.getSoTimeoutShort());
			client.getParams().setParameter("http.useragent", userAgent);

			// One vo serves both fields, so the request parameter and its signature come from the
			// same applicationId, timestamp and nonce.
			AuthRequestVo vo = ItemboxSystemUtils.getAuthRequestData(appId);
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair(ItemboxSdkProperty.getRequestKey(), ItemboxSystemUtils.getAuthRequestParam(vo, data)));
			form.add(new BasicNameValuePair(ItemboxSdkProperty.getSignatureKey(), ItemboxSystemUtils.getAuthSignature(vo, data)));

			HttpPost post = new HttpPost(url);
			// The Cookie header is added only when a value comes back, so a request made before
			// any page has set cookies goes without one.
			String cookies = ItemboxSystemUtils.getWebViewAllCookieValue(isDevelop);
			if (cookies != null) {
				post.addHeader("Cookie", cookies);
			}
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			HttpResponse response = client.execute(post);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Every HTTP status, error statuses included, arrives as what 2; the caller has to
			// check the status text in element 0.
			return Message.obtain(null, 2, new String[] { Integer.toString(response.getStatusLine().getStatusCode()), body });
		} catch (Exception e) {
			return Message.obtain(null, 3, e);
		} finally {
			// Runs whether the call succeeded or threw, releasing the client's connections each
			// time.
			client.getConnectionManager().shutdown();
		}
	}
}
