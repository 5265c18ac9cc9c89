// Shared by the SDK stand-ins: the outside accounts (a JSON file named by the system property
// stubs.accounts, default stubs/data/accounts.json) and whether an outside app is installed
// (system property stubs.<app>.installed, default true).
package com.stubs;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StubData {

    /** The account object stored under app ("weibo", "weixin", "qq"), or null if unreadable. */
    public static JSONObject account(String app) {
        try {
            String path = System.getProperty("stubs.accounts", "stubs/data/accounts.json");
            return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getJSONObject(app);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean installed(String app) {
        return Boolean.parseBoolean(System.getProperty("stubs." + app + ".installed", "true"));
    }
}
