/*
 * Value object for a response status; the two factories set code to YigeConstants.CODE.SUCCESS or
 * FAIL and leave desc null.
 */
package com.peltavex.yige.data;

/**
 * 接口返回状态 bstatus：code 为 0 表示失败
 */
public class ResponseStatus extends Yige {
	int code;
	String desc;

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public static ResponseStatus getSuccessStatus() {
		ResponseStatus status = new ResponseStatus();
		status.code = YigeConstants.CODE.SUCCESS;
		return status;
	}

	public static ResponseStatus getFailStatus() {
		ResponseStatus status = new ResponseStatus();
		status.code = YigeConstants.CODE.FAIL;
		return status;
	}
}
