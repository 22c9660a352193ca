/*
 * Creates and reads payment records through the payment endpoint. createPayment serialises a
 * PaymentData object with Gson and POSTs it to the base URL, endpoint and template path.
 * getPayment sends a GET to the same path plus the query from getQueryString. Requests run through
 * a GaiaAsyncRequest bound to the caller's Handler, and both methods return true regardless of
 * outcome. Path and query values come from getters inherited from Restful and must be set before a
 * call.
 */
package com.tellelio.gaia.android.sdk.restful.extension.payment;

import android.net.Uri;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

public class PaymentAPI extends Restful {

    public PaymentAPI() {
    }
    
    /**
     * pay_data must be non-null and hold at least one item, since the log line below reads element
     * 0 of getItem() and casts its "name" entry to String.
     */
    public boolean createPayment(PaymentData pay_data, Handler act_cb) {
        boolean ret = true;
        
        String base_url = GaiaResourceManager._getInstance()._getString("restful_api_url");
        String entry_point = GaiaResourceManager._getInstance()._getString("api_endpoint_payment");
        String template_str = getTemplateString();
        
        // No query string is appended for the POST, so format and filter settings do not affect
        // creation.
        String request_url = base_url + entry_point + template_str;
        
        GaiaLogUtil.d("Payment request url = " + request_url);
        GaiaLogUtil.d(pay_data.getNotifyPidUrl() + " " + pay_data.getCallbackUrl() + " " + (String) pay_data.getItem()[0].get("name"));
        
        Gson gson = new GsonBuilder().create();
        
        // Gson serialises PaymentData by its fields, so the keys of the JSON body follow that
        // class's field names.
        String str = gson.toJson(pay_data);
        
        GaiaLogUtil.d("Google str = " + str);
        
        GaiaAsyncRequest req = new GaiaAsyncRequest(act_cb);
        req._apiRequestPost(request_url, str);
        
        return ret;
    }
    
    /**
     * Unlike createPayment, this appends getQueryString, so format and filter settings shape the
     * GET request.
     */
    public boolean getPayment(Handler act_cb) {
        boolean ret = true;
        
        String base_url = GaiaResourceManager._getInstance()._getString("restful_api_url");
        String entry_point = GaiaResourceManager._getInstance()._getString("api_endpoint_payment");
        String template_str = getTemplateString();
        String query_str = getQueryString();
      
        String request_url = base_url + entry_point + template_str + query_str;
        
        GaiaLogUtil.d("Payment request url = " + request_url);
        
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
     * Always yields at least "?format=json"; optional parameters follow in a fixed order and only
     * filterValue is URL-encoded.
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
        // A false hasApp adds nothing to the query.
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
            str += "&filterValue=" + Uri.encode(filterValue);
        }
        
        return str;
    }
}
