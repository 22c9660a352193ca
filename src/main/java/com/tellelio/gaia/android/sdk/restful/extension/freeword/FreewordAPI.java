/*
 * Reads, updates and deletes freeword resources over REST. Each of the three request methods
 * builds its URL from the configured base URL, the freeword endpoint and the path from
 * getTemplateString. The GET and DELETE calls also add getQueryString, while the POST sends no
 * query and carries the map as a JSON body instead. All work is handed to a new GaiaAsyncRequest
 * tied to the caller's Handler, and every method returns true without waiting for it. Path and
 * query parts come from getters inherited from Restful, so they must be set first.
 */
package com.tellelio.gaia.android.sdk.restful.extension.freeword;

import android.net.Uri;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.util.Map;

public class FreewordAPI extends Restful {

    public FreewordAPI() {
    }
    
    /**
     * Returns true on every path; the response is delivered only through act_cb.
     */
    public boolean getFreeword(Handler act_cb) {
        boolean ret = true;
        
        String base_url = GaiaResourceManager._getInstance()._getString("restful_api_url");
        String entry_point = GaiaResourceManager._getInstance()._getString("api_endpoint_freeword");
        String template_str = getTemplateString();
        String query_str = getQueryString();
      
        String request_url = base_url + entry_point + template_str + query_str;
        
        GaiaLogUtil.d("getFreeword request url = " + request_url);
        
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
        
        String fid = getFid();
        if (fid != null) {
            str += "/" + fid;
        }
        
        return str;
    }
    
    /**
     * Format comes first, defaulting to json, followed by fields, count, startIndex, hasApp,
     * filterBy, filterOp and filterValue, each only when set.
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
        // Only true is sent, so a false hasApp produces the same query as leaving it unset.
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
            // filterValue alone is URL-encoded here; the other values go in as given.
            str += "&filterValue=" + Uri.encode(filterValue);
        }
        
        return str;
    }

    /**
     * Serialises act_map to a JSON object with Gson, so a map holding word=x becomes {"word":"x"},
     * and POSTs it to the path without any query string.
     */
    public boolean updateFreeword(Map<String, String> act_map, Handler act_cb) {
        boolean ret = true;
        
        String base_url = GaiaResourceManager._getInstance()._getString("restful_api_url");
        String entry_point = GaiaResourceManager._getInstance()._getString("api_endpoint_freeword");
        String template_str = getTemplateString();
                
        String request_url = base_url + entry_point + template_str;
        
        GaiaLogUtil.d("Payment request url = " + request_url);
        
        Gson gson = new GsonBuilder().create();
        String str = gson.toJson(act_map);
        
        GaiaLogUtil.d("str = " + str);
        
        GaiaAsyncRequest req = new GaiaAsyncRequest(act_cb);
        req._apiRequestPost(request_url, str);
        
        return ret;
    }
    
    /**
     * Reuses getQueryString, so the DELETE URL carries the format and any filter settings
     * currently set on this object.
     */
    public boolean deleteFreeword(Handler act_cb) {
        boolean ret = true;
        
        String base_url = GaiaResourceManager._getInstance()._getString("restful_api_url");
        String entry_point = GaiaResourceManager._getInstance()._getString("api_endpoint_freeword");
        String template_str = getTemplateString();
        String query_str = getQueryString();
      
        String request_url = base_url + entry_point + template_str + query_str;
        
        GaiaLogUtil.d("Appdata request url = " + request_url);
        
        GaiaAsyncRequest req = new GaiaAsyncRequest(act_cb);
        req._apiRequestDelete(request_url);
        
        return ret;
    }
}
