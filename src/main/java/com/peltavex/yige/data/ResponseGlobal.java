/*
 * A Yige data object holding one count, messageNo, with a getter and setter.
 */
package com.peltavex.yige.data;

public class ResponseGlobal extends Yige {
    private int messageNo;//新消息数

    public int getMessageNo() {
        return messageNo;
    }

    public void setMessageNo(int messageNo) {
        this.messageNo = messageNo;
    }
}
