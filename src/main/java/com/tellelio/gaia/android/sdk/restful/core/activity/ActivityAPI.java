/*
 * Sends an activity as JSON to the activity endpoint, using the path parameters inherited from
 * Restful. createActivity joins the configured API base URL, the activity endpoint and
 * getTemplateString. It then serializes the map with Gson and passes URL and body to a
 * GaiaAsyncRequest built with the caller's Handler. getQueryString builds format, fields, count,
 * startIndex and hasApp parameters, but createActivity does not append them.
 */
package com.tellelio.gaia.android.sdk.restful.core.activity;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.util.Map;

public class ActivityAPI extends Restful {

    /**
     * Always returns true once the POST has been started, so the return value says nothing about
     * whether the server accepts it.
     */
    public boolean createActivity(Map<?, ?> act_map, Handler handler) {
        String restful_url = GaiaResourceManager._getInstance()._getString("restful_api_url");

        String entryPoint = GaiaResourceManager._getInstance()._getString("api_endpoint_activity");
        String template = this.getTemplateString();

        String request_url = restful_url + entryPoint + template;
        GaiaLogUtil.d("ActivityAPI request url = " + request_url);

        // Map -> JSON
        Gson gson = new GsonBuilder().create();
        String str = gson.toJson(act_map);
        GaiaLogUtil.d("str = " + str);

        GaiaAsyncRequest async_req = new GaiaAsyncRequest(handler);
        async_req._apiRequestPost(request_url, str);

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
     * Values are appended without encoding. For example, no format, count "10" and hasApp true
     * give "?format=json&count=10&hasApp=true". A false hasApp is left out.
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
}
