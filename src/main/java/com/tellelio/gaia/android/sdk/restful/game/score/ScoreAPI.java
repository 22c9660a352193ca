/*
 * Reads and posts scores for the score endpoint through asynchronous requests. getScore sends a
 * GET to base URL + endpoint + path template + query string. postScore sends a POST to the same
 * URL without the query string, with the map serialized by Gson as the JSON body. The path uses
 * the inherited guid, selector and pid values plus the category field held here, so set these
 * before calling either request method.
 */
package com.tellelio.gaia.android.sdk.restful.game.score;

import android.net.Uri;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaLogUtil;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

import java.util.Map;

public class ScoreAPI extends Restful {

    // Category
    private String category = null;

    /**
     * Category is the last, optional path segment; null leaves it out.
     */
    public String getCategory ()               { return  category;    }
    public void   setCategory ( String data )  { category = data;    }

    public ScoreAPI () {
	super ();
    }

    /**
     * Returns true once the request is started; success or failure is reported only through the
     * handler.
     */
    public boolean getScore ( Handler handler ) {

	String           restful_url  = null;
        String           endpoint     = null;
	String           template_str = null;
	String           query_str    = null;

	restful_url  = GaiaResourceManager._getInstance()._getString( "restful_api_url" );
	endpoint     = GaiaResourceManager._getInstance()._getString( "api_endpoint_score" );
	template_str = getTemplateString();
	query_str    = getQueryString();

	// No separator is inserted between the parts, so slashes must come from the resource strings.
	restful_url = restful_url + endpoint + template_str + query_str;
	GaiaLogUtil.d ( "getScore(): request url = " + restful_url );

	GaiaAsyncRequest asyncRequest = new GaiaAsyncRequest ( handler );
        asyncRequest._apiRequestGet( restful_url );

	return true;
    }

    public boolean postScore ( Map<String, String> app_map, Handler handler ) {

	String           restful_url  = null;
        String           endpoint     = null;
	String           template_str = null;

	restful_url  = GaiaResourceManager._getInstance()._getString( "restful_api_url" );
        endpoint     = GaiaResourceManager._getInstance()._getString( "api_endpoint_score" );
	template_str = getTemplateString();

	// The query string is omitted, so format, paging and filter settings do not apply to a posted
	// score.
	restful_url = restful_url + endpoint + template_str;
	GaiaLogUtil.d ( "Score request url = " + restful_url );

	// convert the Map<String, String> to a json string.
	Gson gson = new GsonBuilder().create();
	String str = gson.toJson(app_map);

	GaiaLogUtil.d ( "str = " + str );

	GaiaAsyncRequest asyncRequest = new GaiaAsyncRequest ( handler );
        asyncRequest._apiRequestPost( restful_url, str );

	return true;
    }

    public String getTemplateString () {

	String str = null;

	// guid
	str = getGuid();
	if ( str == null ) {
	    str = "@me";
	}

	// selector
	String selector_str = getSelector();
	if ( selector_str == null ) {
	    str += "/" +  "@self";
	} else {
	    str += "/" +  selector_str;
	}

	// pid
	String pid_str = getPid();
	if ( pid_str != null ) {
	    str += "/" +  pid_str;
	}

	// category
	String category_str = getCategory();
	if ( category_str != null ) {
	    str += "/" +  category_str;
	}

	return str;
    }

    /**
     * Starts with ?format= (json by default), then appends each set value with &. hasApp appears
     * only as hasApp=true, and only filterValue is passed through Uri.encode.
     */
    public String getQueryString() {

	StringBuilder sb = new StringBuilder();

	// Format
	String format_str = getFormat();
	if ( format_str == null ) {
	    sb.append( "?format=json" );
	} else {
	    sb.append( "?format=" + format_str );
	}

	// Fields
	String fields_str = getFields();
	if ( fields_str != null ) {
	    sb.append( "&fields=" +  fields_str );
	}

	// Count
	String count_str = getCount();
	if ( count_str != null ) {
	    sb.append( "&count=" +  count_str );
	}

	// StartIndex
	String startindex_str = getStartIndex();
	if ( startindex_str != null ) {
	    sb.append( "&startIndex=" +  startindex_str );
	}

	// HasApp
	boolean hasApp_bool = getHasApp();
	if ( hasApp_bool == true ) {
	    sb.append( "&hasApp=" +  hasApp_bool );
	}

	// FilterBy
	String filterby_str = getFilterBy();
	if ( filterby_str != null ) {
	    sb.append( "&filterBy=" +  filterby_str );
	}

	// FilterOp
	String filterop_str = getFilterOp();
	if ( filterop_str != null ) {
	    sb.append( "&filterOp=" +  filterop_str );
	}

	// FilterValue
	String filtervalue_str = getFilterValue();
	if ( filtervalue_str != null ) {
	    sb.append( "&filterValue=" +  Uri.encode(filtervalue_str) );
	}

	return new String( sb );
    }
}
