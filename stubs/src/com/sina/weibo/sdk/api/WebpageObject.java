// Stand-in for the Sina Weibo SDK (3.x API): a web page of a Weibo message.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
