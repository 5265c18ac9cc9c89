// Stand-in for the Sina Weibo SDK (3.x API): a Weibo message holding one object.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
