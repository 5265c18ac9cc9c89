// Stand-in for the Sina Weibo SDK (3.x API): an image of a Weibo message.
package com.sina.weibo.sdk.api;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;

    /** True when there is image data to send. */
    public boolean checkArgs() {
        return imageData != null && imageData.length > 0;
    }
}
