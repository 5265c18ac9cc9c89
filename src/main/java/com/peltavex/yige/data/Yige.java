package com.peltavex.yige.data;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for data objects. setJson keeps the raw JSON alongside the mapped fields; Java
 * serialization writes it as its text, since JSONObject is not serializable.
 */
public class Yige implements Serializable {

    private static final ObjectStreamField[] serialPersistentFields = {new ObjectStreamField("json", String.class)};

    JSONObject json;

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.putFields().put("json", json == null ? null : json.toString());
        out.writeFields();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String text = (String) in.readFields().get("json", null);
        try {
            json = text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
