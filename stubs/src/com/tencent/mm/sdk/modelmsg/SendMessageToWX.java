// Stand-in for the WeChat SDK (old com.tencent.mm.sdk API): share request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    public static class Req extends BaseReq {
        /** The default scene 0 is a chat. */
        public static final int WXSceneTimeline = 1;

        public int scene;
        public WXMediaMessage message;
    }
}
