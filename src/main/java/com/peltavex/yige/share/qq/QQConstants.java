/*
 * Holds the QQ app id and the scope string passed to login.
 */
package com.peltavex.yige.share.qq;

public interface QQConstants {
	public String APP_ID = "YOUR_QQ_APP_ID";
	public String SCOPE = "";
}
