/*
 * Builds leaderboard GET URLs and starts the request asynchronously through GaiaAsyncRequest. The
 * URL uses inherited Restful values plus the category and period held in this class.
 * getLeaderBoardInfo joins base URL, endpoint, template and query with no separators, so slashes
 * must come from the resource strings. Call setCategory and setPeriod before the request for them
 * to take effect.
 */
package com.tellelio.gaia.android.sdk.restful.game.leaderboard;

import android.net.Uri;
import android.os.Handler;

import com.tellelio.gaia.android.sdk.restful.Restful;
import com.tellelio.gaia.android.sdk.util.GaiaAsyncRequest;
import com.tellelio.gaia.android.sdk.util.GaiaResourceManager;

public class LeaderBoardAPI extends Restful {

    // Category
    private String category = null;

    // Period
    private String period = null;

    public LeaderBoardAPI () {
	super ();
    }

    public boolean getLeaderBoardInfo ( Handler handler ) {

	String           restful_url  = null;
        String           endpoint     = null;
	String           template_str = null;
	String           query_str    = null;

	restful_url  = GaiaResourceManager._getInstance()._getString( "restful_api_url" );
        endpoint     = GaiaResourceManager._getInstance()._getString( "api_endpoint_leaderboard" );
	template_str = getTemplateString();
	query_str    = getQueryString();

	restful_url = restful_url + endpoint + template_str + query_str;

	GaiaAsyncRequest asyncRequest = new GaiaAsyncRequest ( handler );
        asyncRequest._apiRequestGet( restful_url );

	// Always returns true; the result reaches the caller only through the handler.
	return true;
    }

    public String getTemplateString() {

	String str = null;

	//period
	str = getPeriod();
	if ( str == null ) {
	    str = "daily";
	}

	//guid
	String guid_str = getGuid();
	if ( guid_str == null ) {
	    str += "/" +  "@me";
	} else {
	    str += "/" +  guid_str;
	}

	// selector
	String selector_str = getSelector();
	if ( selector_str == null ) {
	    str += "/" +  "@self";
	} else {
	    str += "/" +  selector_str;
	}

	// appid
	String appid_str = getAppid();
	if ( appid_str == null ) {
	    str += "/" +  "@app";
	} else {
	    str += "/" +  appid_str;
	}

	// category
	String category_str = getCategory();
	if ( category_str == null ) {
	    str += "/" +  "default";
	} else {
	    str += "/" +  category_str;
	}

	return str;
    }

    /**
     * Same layout as the other query builders but without hasApp: format defaults to json, each
     * set value is appended with &, and only filterValue is URL-encoded.
     */
    public String getQueryString() {

	StringBuilder sb = new StringBuilder();

	// Format
	String format_str = getFormat();
	if ( format_str == null ) {
	    sb.append( "?" +  "format=json" );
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

    /* Getters and setters */
    public String getCategory ()           { return category;           }
    /**
     * Setting category or period back to null restores its default segment in getTemplateString.
     */
    public void   setCategory( String id ) { this.category = id;        }
    public void   setPeriod  ( String id ) { this.period   = id;        }
    public String getPeriod  ()            { return           period;   }
}
