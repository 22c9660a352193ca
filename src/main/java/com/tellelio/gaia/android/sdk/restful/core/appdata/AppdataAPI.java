/*
 * Reads, replaces and deletes app data on the appdata endpoint through GaiaAsyncRequest objects
 * built with the caller's Handler. Each request URL is the configured API base URL plus the
 * appdata endpoint plus getTemplateString. The GET and DELETE calls also append getQueryString.
 * The PUT instead sends an AppdataRequestData serialized by Gson as its body, with no query
 * string. Path and query values come from the inherited Restful setters, so they must be set
 * before any of these calls.
 */
package com.tellelio.gaia.android.sdk.restful.core.appdata;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

public class AppdataAPI extends Restful{

    public boolean getAppdata(Handler handler) {
        String restful_url = GaiaResourceManager._getInstance()._getString("restful_api_url");

        String entryPoint = GaiaResourceManager._getInstance()._getString("api_endpoint_appdata");
        String template = this.getTemplateString();
        String query_str = this.getQueryString();

        String request_url = restful_url + entryPoint + template + query_str;
        GaiaLogUtil.d("Appdata request url = " + request_url);

        GaiaAsyncRequest async_req = new GaiaAsyncRequest(handler);
        async_req._apiRequestGet(request_url);

        return true;
    }

    public String getTemplateString() {
        String t_str = null;

        String guid = this.getGuid();
        if (guid == null) {
            guid = "@me"; // set default
        }
        t_str = guid;

        String selector = this.getSelector();
        if (selector == null) {
            selector = "@self"; // set default
            t_str += "/" + selector;
        } else {
            t_str += "/" + selector;
        }

        String pid = this.getPid();
        if (pid != null) {
            t_str += "/" + pid;
        }

        return t_str;
    }

    /**
     * Query values other than the format default are appended exactly as set, without encoding. A
     * false hasApp is left out, so only "&hasApp=true" can appear.
     */
    public String getQueryString() {
        String q_str = null;

        String format = this.getFormat();
        if (format == null) {
            q_str = "?format=json"; // set default
        } else {
            q_str = "?format=" + format;
        }

        String fields = this.getFields();
        if (fields != null) {
            q_str += "&fields=" + fields;
        }

        String count = this.getCount();
        if (count != null) {
            q_str += "&count=" + count;
        }

        String startIndex = this.getStartIndex();
        if (startIndex != null) {
            q_str += "&startIndex=" + startIndex;
        }

        boolean hasApp = this.getHasApp();
        if (hasApp) {
            q_str += "&hasApp=" + hasApp;
        }

        return q_str;
    }

    public boolean updateAppdata(AppdataRequestData app_map, Handler handler) {
        String restful_url = GaiaResourceManager._getInstance()._getString("restful_api_url");

        String entryPoint = GaiaResourceManager._getInstance()._getString("api_endpoint_appdata");
        String template = this.getTemplateString();

        // No query string is appended here, so format, fields, count, startIndex and hasApp are
        // not sent with an update.
        String request_url = restful_url + entryPoint + template;
        GaiaLogUtil.d("AppdataAPI request url = " + request_url);

        // Map -> JSON
        Gson gson = new GsonBuilder().create();
        String str = gson.toJson(app_map);
        GaiaLogUtil.d("str = " + str);

        GaiaAsyncRequest async_req = new GaiaAsyncRequest(handler);
        async_req._apiRequestPut(request_url, str);

        return true;
    }

    public boolean deleteAppdata(Handler handler) {
        String restful_url = GaiaResourceManager._getInstance()._getString("restful_api_url");

        String entryPoint = GaiaResourceManager._getInstance()._getString("api_endpoint_appdata");
        String template = this.getTemplateString();
        String query_str = this.getQueryString();

        // Unlike the update, the delete URL carries the query string, so any fields, count or
        // startIndex that are set go to the server with it.
        String request_url = restful_url + entryPoint + template + query_str;
        GaiaLogUtil.d("Appdata request url = " + request_url);

        GaiaAsyncRequest async_req = new GaiaAsyncRequest(handler);
        async_req._apiRequestDelete(request_url);

        return true;
    }

}
