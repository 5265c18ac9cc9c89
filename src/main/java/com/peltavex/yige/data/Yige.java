package com.peltavex.yige.data;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Base for data objects. setJson keeps the raw JSON alongside the mapped fields.
 */
public class Yige implements Serializable {

    JSONObject json;

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
