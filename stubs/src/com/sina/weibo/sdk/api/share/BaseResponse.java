// Stand-in for the Sina Weibo SDK (3.x API): the Weibo app's answer to a request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public static final int ERR_OK = 0;

    public String transaction;
    public int errCode;
}
