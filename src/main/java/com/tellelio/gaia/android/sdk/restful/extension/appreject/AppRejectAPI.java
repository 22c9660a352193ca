/*
 * Builds and sends a GET request for the app-reject endpoint. getAppReject joins the configured
 * base URL, the endpoint path, a path suffix from getTemplateString and a query from
 * getQueryString. It then passes the URL to a GaiaAsyncRequest built around the caller's Handler.
 * Both builder methods read request settings through getters inherited from Restful, so those
 * settings must be in place before getAppReject is called.
 */
package com.tellelio.gaia.android.sdk.restful.extension.appreject;

import android.net.Uri;
import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

public class AppRejectAPI extends Restful {

    public AppRejectAPI() {
    }
    
    /**
     * Returns true on every path; the request outcome reaches the caller only through act_cb, not
     * through this value.
     */
    public boolean getAppReject(Handler act_cb) {
        boolean ret = true;
        
        String base_url = GaiaResourceManager._getInstance()._getString("restful_api_url");
        String entry_point = GaiaResourceManager._getInstance()._getString("api_endpoint_appreject");
        String template_str = getTemplateString();
        String query_str = getQueryString();
      
        // No separator is added here, so the resource strings must carry any slashes needed
        // between base URL, endpoint and template.
        String request_url = base_url + entry_point + template_str + query_str;
        
        GaiaLogUtil.d("getAppReject request url = " + request_url);
        
        GaiaAsyncRequest req = new GaiaAsyncRequest(act_cb);
        req._apiRequestGet(request_url);
        
        return ret;
    }
    
    public String getTemplateString() {
        String str = "";
        
        String guid = getGuid();
        if (guid == null) {
            guid = "@me";
        }
        str = guid;
        
        String selector = getSelector();
        if (selector == null) {
            selector = "@self";
        }
        str += "/" + selector;
        
        String pid =  getPid();
        if (pid != null) {
            str += "/" + pid;
        }
        
        return str;
    }
    
    /**
     * Always starts with a format parameter, defaulting to json, then appends each option that is
     * set in a fixed order; count "10" alone gives "?format=json&count=10".
     */
    public String getQueryString() {
        String str = "";
        
        String format = getFormat();
        if (format == null) {
            format = "json";
            str = "?format=" + format;
        } else {
            str = "?format=" + format;
        }
        
        String fields = getFields();
        if (fields != null) {
            str += "&fields=" + fields;
        }
        
        String count = getCount();
        if (count != null) {
            str += "&count=" + count;
        }
        
        String startIndex = getStartIndex();
        if (startIndex != null) {
            str += "&startIndex=" + startIndex;
        }
        
        boolean hasApp = getHasApp();
        // hasApp is a primitive boolean, so it is only ever sent as "&hasApp=true"; false is left
        // out of the query.
        if (hasApp != false) {
            str += "&hasApp=" + hasApp;
        }
        
        String filterBy = getFilterBy();
        if (filterBy != null) {
            str += "&filterBy=" + filterBy;
        }
        
        String filterOp = getFilterOp();
        if (filterOp != null) {
            str += "&filterOp=" + filterOp;
        }
        
        String filterValue = getFilterValue();
        if (filterValue != null) {
            // Only filterValue is passed through Uri.encode; the other values are appended as they
            // are.
            str += "&filterValue=" + Uri.encode(filterValue);
        }
        
        return str;
    }
}
