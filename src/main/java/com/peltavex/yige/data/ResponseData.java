/*
 * Holds a response payload, parsed from JSON with the class given at construction. A true
 * placeholder flag skips parsing and leaves data as it was.
 */
package com.peltavex.yige.data;

import com.peltavex.yige.utils.GsonUtils;

import org.json.JSONObject;

public class ResponseData<T> extends YigeInfo {
    boolean placeholder = false;
    Object data;

    public ResponseData(Class cls) {
        super(cls);
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public void parse(JSONObject json) {
        placeholder = json.optBoolean("placeholder", false);

        if (!placeholder) {
            // A list array makes data a YigeList of cls. Otherwise the whole object maps to one
            // cls instance, which keeps the raw JSON when it extends Yige.
            if(json.optJSONArray("list") != null){
                data = new YigeList(cls);
                ((YigeList)data).parse(json);
            }else{
                data = GsonUtils.getData(json, cls);

                if (Yige.class.isInstance(data)) {
                    ((Yige)data).setJson(json);
                }
            }


        }
    }
}
