/*
 * Reads items straight from the shared YigeList and keeps no copy. getItem indexes list.getList(),
 * so position must be below that list's size.
 */
package com.peltavex.yige.ui.base;

import android.content.Context;

import com.peltavex.yige.data.YigeList;

/**
 * 直接读取 YigeList 的适配器基类。每次都经 list.getList() 取数据，
 * 调用方在原列表上增删后 notifyDataSetChanged 即可。
 */
public abstract class BaseYigeAdapter2<T> extends BAdapter {

	protected Context context;
	protected YigeList<T> list;

	public BaseYigeAdapter2(Context context, YigeList<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public T getItem(int position) {
		return list.getList().get(position);
	}
}
