// Stand-in for the Sina Weibo SDK (3.x API): a video of a Weibo message.
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
}
