/*
 * Abstract base for parseable models that keeps the element class cls for subclasses' parse
 * methods.
 */
package com.peltavex.yige.data;

public abstract class YigeInfo extends Yige implements IParse {

	protected Class cls;

	public YigeInfo(Class cls) {
		this.cls = cls;
	}
}
