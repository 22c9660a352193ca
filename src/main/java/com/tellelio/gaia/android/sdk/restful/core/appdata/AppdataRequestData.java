package com.tellelio.gaia.android.sdk.restful.core.appdata;

import java.util.Map;

/**
 * The body of an appdata update: {"data":{key: value, ...}}.
 */
public class AppdataRequestData {

    private Map<String, String> data;

    public void setData(Map<String, String> data) {
        this.data = data;
    }
}
