// Stand-in for the Sina Weibo SDK (3.x API): the fields shared by the objects of a Weibo message.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
}
