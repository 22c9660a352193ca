/*
 * Holds optional path and query parameters for REST calls, all as strings, and assembles them into
 * a relative request URL. Callers fill the fields through setters and then call joinRequestUrl,
 * which fills in defaults for a missing guid, selector and format. Subclasses read the same fields
 * through the getters to build their own paths and query strings. clearTemplateParam resets the
 * path group and clearFieldParam resets the query group, so one instance can be reused for another
 * request.
 */
package com.tellelio.gaia.android.sdk.restful;

import android.net.Uri;

/**
 * Restful query builder object
 */
public class Restful {

    /* user specify */
    private String Guid = null;
    private String Selector = null; //optional, default:@self
    private String Pid = null;
    private String Fid = null;
    private String Appid = null;
    private String Format = null; //optional
    private String Fields = null; //optional
    private String Count = null;
    private String StartIndex = null;
    private String FilterBy = null;
    private String FilterOp = null;
    private String FilterValue = null;

    /* for Activity */
    private boolean hasApp = false;


    /**
     * Puts the separator before every item except while the buffer is still empty:
     * {"status","likes"} with "," gives "status,likes". An empty array gives "" and a null array
     * gives null. A leading empty item adds no separator, so {"","a"} gives "a".
     */
    public static String join(String[] array, String with) {
        if (array != null) {
            StringBuffer tmp = new StringBuffer();
            for (String item : array) {
                if (tmp.length() > 0) {
                    tmp.append(with);
                }
                tmp.append(item);
            }
           return tmp.toString();
        } else {
            return null;
        }
    }

    /**
     * Resets Guid, Selector, Pid and Appid; Fid and hasApp keep their values.
     */
    public void clearTemplateParam() {
        Guid = null;
        Selector = null;
        Pid = null;
        Appid = null;
    }

    public void clearFieldParam() {
        Format = null;
        Fields = null;
        Count = null;
        StartIndex = null;
        FilterBy = null;
        FilterOp = null;
        FilterValue = null;
    }

    public String joinRequestUrl() {
        String tmp;
        String guid = getGuid();
        if (guid == null) {
             guid = "@me"; // set default
        }
        tmp = guid + "/";

        String selector = getSelector();
        if (selector == null) {
            // The default ends in "/", so a collection request reads "@me/@self/?...", and the pid
            // step below does not add a second slash.
            selector = "@self/"; // set default for collection GET
        }
        tmp += selector;

        String pid = getPid();
        if (pid != null) {
           // For entry; the default selector already ends with "/"
           tmp += (tmp.endsWith("/") ? "" : "/") + pid;
        }

        tmp += "?";

        String format = getFormat();
        if (format == null) { // set default
            format = "json";
        }
        tmp += "format=" + format;

        String fields = getFields();
        // Values other than filterValue are appended as given, without URL encoding, so callers
        // must pass them already encoded.
        if (fields != null) {
            tmp += "&fields=" + fields;
        }

        String count = getCount();
        if (count != null) {
            tmp += "&count=" + count;
        }

        String startIndex = getStartIndex();
        if (startIndex != null) {
            tmp += "&startIndex=" + startIndex;
        }

        String filterBy = getFilterBy();
        if (filterBy != null) {
            tmp += "&filterBy=" + filterBy;
        }

        String filterOp = getFilterOp();
        if (filterOp != null) {
            tmp += "&filterOp=" + filterOp;
        }

        String filterValue = getFilterValue();
        if (filterValue != null) {
            // Only filterValue is percent-encoded, for example "a b" becomes "a%20b".
            tmp += "&filterValue=" + Uri.encode(filterValue);
        }

        return tmp;
    }

    public void setGuid(String Guid) {
        this.Guid = Guid;
    }

    public String getGuid() {
        return this.Guid;
    }

    public void setSelector(String Selector) {
        this.Selector = Selector;
    }

    public String getSelector() {
        return this.Selector;
    }

    public void setPid(String Pid) {
        this.Pid = Pid;
    }
    public String getPid() {
        return this.Pid;
    }

    public String getFid() {
        return this.Fid;
    }

    public void setFid(String Fid) {
        this.Fid = Fid;
    }

    public void setAppid(String Appid) {
        this.Appid = Appid;
    }
    public String getAppid() {
        return this.Appid;
    }

    public void setFormat(String Format) {
        this.Format = Format;
    }
    public String getFormat() {
        return this.Format;
    }

    // "status,likes" of "status", "likes"
    public void setFields(String Fields) {
        this.Fields = Fields;
    }
    public void setFields(String[] Fields) {
        // Stores the joined form, so getFields returns a single comma-separated string; a null
        // array stores null, and joinRequestUrl then leaves out the fields parameter.
        this.Fields = join(Fields, ",");
    }
    public String getFields() {
        return this.Fields;
    }

    public void setCount(String Count) {
        this.Count = Count;
    }
    public String getCount() {
        return this.Count;
    }

    public void setStartIndex(String StartIndex) {
        this.StartIndex = StartIndex;
    }
    public String getStartIndex() {
        return this.StartIndex;
    }

    public void setFilterBy(String FilterBy) {
        this.FilterBy = FilterBy;
    }
    public String getFilterBy() {
        return this.FilterBy;
    }

    public void setFilterOp(String FilterOp) {
        this.FilterOp = FilterOp;
    }
    public String getFilterOp() {
        return this.FilterOp;
    }

    public void setFilterValue(String FilterValue) {
        this.FilterValue = FilterValue;
    }
    public String getFilterValue() {
        return this.FilterValue;
    }

    /* for ActivityObject */
    public void setHasApp(boolean hasApp) {
        // Only the subclasses' getQueryString methods read this flag; joinRequestUrl ignores it.
        this.hasApp = hasApp;
    }
    public boolean getHasApp() {
        return this.hasApp;
    }
}
