// Stand-in for the Sina Weibo SDK (3.x API): a Weibo message holding text, an image and a media object.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
