/*
 * Builds a GET request for the people endpoint and fetches it in one of two ways. The URL is the
 * configured base URL, then the configured endpoint path, then a path from getTemplateString
 * (guid, selector, pid), then a query from getQueryString (format, paging and filter values). All
 * of these come from getters this class inherits, so they must be set before either fetch method
 * is called. getPeople passes the URL and the caller's Handler to GaiaAsyncRequest.
 * getPeopleDirect instead signs the request with OAuth, runs it on the calling thread and parses a
 * 200 body into PeopleData with Gson.
 */
package com.tellelio.gaia.android.sdk.restful.core.people;

import android.net.Uri;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.tellelio.gaia.android.exception.GaiaSdkException;
import com.tellelio.gaia.android.sdk.base.Gaia;
import com.tellelio.gaia.android.sdk.base.GaiaFactory;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class PeopleAPI extends Restful {

	/**
	 * Always returns true once the request is handed off, so the return value says nothing about
	 * whether the request succeeded.
	 */
	public boolean getPeople(Handler handler) {
		String restful_url = GaiaResourceManager._getInstance()._getString("restful_api_url");
		String entryPoint = GaiaResourceManager._getInstance()._getString("api_endpoint_people");
		String template = getTemplateString();
		String query = getQueryString();
		// No separator is added between the parts, so any "/" between base URL, endpoint and
		// template must come from the configured strings.
		String request_url = restful_url+entryPoint+template+query;
		GaiaLogUtil.d("People request url = "+request_url);
		
		GaiaAsyncRequest gar = new GaiaAsyncRequest(handler);
		gar._apiRequestGet(request_url);
		return true;
	}
	
	/**
	 * Blocks the calling thread until the whole body is read. Any status other than 200 returns
	 * null rather than throwing, so callers must check for null.
	 */
	public PeopleData getPeopleDirect() throws GaiaSdkException {
		String restful_url = GaiaResourceManager._getInstance()._getString("restful_api_url");
		String entryPoint = GaiaResourceManager._getInstance()._getString("api_endpoint_people");
		String template = getTemplateString();
		String query = getQueryString();
		String request_url = restful_url+entryPoint+template+query;

		Gaia gaia = GaiaFactory.getGaia();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), Gaia.getTimeoutForInternalHTTPConnection());
		httpClient.getParams().setParameter("http.useragent", gaia.getUserAgent());

		HttpGet httpGet = new HttpGet(request_url);
		String result = "";
		try {
			// Signing must come after the URL is final and before execute, because the OAuth
			// signature covers this exact request.
			gaia.getmOAuthConsumer().sign(httpGet);
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	            String line = "";
	            while ((line = br.readLine()) != null) {
	            	// Lines are joined without their line breaks before the text is given to Gson.
	            	result += line;
	            }
				// Date fields in PeopleData are parsed with this pattern, e.g. "2000-01-02
				// 03:04:05".
				Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				PeopleData people = gson.fromJson(result, PeopleData.class);
	            return people;
			} else {
		        return null;
			}
		} catch (OAuthMessageSignerException oamsE) {
			throw new GaiaSdkException("E", 0, 0, 101, oamsE);
		} catch (OAuthExpectationFailedException oaefE) {
			throw new GaiaSdkException("E", 0, 0, 102, oaefE);
		} catch (OAuthCommunicationException oacE) {
			throw new GaiaSdkException("E", 0, 0, 103, oacE);
		} catch (JsonSyntaxException jsE) {
			throw new GaiaSdkException("E", 0, 0, 200, jsE);
		} catch (ClientProtocolException cpE) {
			throw new GaiaSdkException("E", 0, 0, 301, cpE);
		} catch (IOException ioE) {
			throw new GaiaSdkException("E", 0, 0, 90001, ioE);
		} finally {
			// Runs on every exit path, including the early returns, and shuts down this method's
			// own client.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public String getTemplateString() {
		String template = this.getGuid();
		if (template == null) {
			template = "@me";
		}
		String selector = this.getSelector();
		if (selector == null) {
			selector = "@self";
			template += "/"+selector;
		} else {
			template += "/"+selector;
		}
		String pid = this.getPid();
		if (pid != null) {
			template += "/"+pid;
		}
		return template;
	}
	
	/**
	 * Always starts with "?format=" (json by default). Values are appended exactly as given, in a
	 * fixed order, except filterValue, which is URL-encoded. For example, fields "id" and count
	 * "10" give "?format=json&fields=id&count=10".
	 */
	public String getQueryString() {
		String query = this.getFormat();
		if (query == null) {
			query = "?format=json";
		} else {
			query = "?format="+query;
		}
		String fields = this.getFields();
		if (fields != null) {
			query += "&fields="+fields;
		}
		String count = this.getCount();
		if (count != null) {
			query += "&count="+count;
		}
		String startIndex = this.getStartIndex();
		if (startIndex != null) {
			query += "&startIndex="+startIndex;
		}
		boolean hasApp = this.getHasApp();
		if (hasApp) {
			// Only a true value adds "&hasApp=true"; false adds nothing, so the server never
			// receives hasApp=false.
			query += "&hasApp="+hasApp;
		}
		String filterby = this.getFilterBy();
		if (filterby != null) {
			query += "&filterBy="+filterby;
		}
		String filterop = this.getFilterOp();
		if (filterop != null) {
			query += "&filterOp="+filterop;
		}
		String filtervalue = this.getFilterValue();
		if (filtervalue != null) {
			query += "&filterValue="+Uri.encode(filtervalue);
		}
		return query;
	}
}
