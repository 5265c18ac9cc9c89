// Stand-in for the WeChat SDK (old com.tencent.mm.sdk API): a shared video.
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
