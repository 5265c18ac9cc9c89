// Stand-in for the Umeng update SDK: the newest release found by a check.
package com.umeng.update;

public class UpdateResponse {

    public String version;
    public String notes;
    public String url;

    public UpdateResponse(String version, String notes, String url) {
        this.version = version;
        this.notes = notes;
        this.url = url;
    }
}
