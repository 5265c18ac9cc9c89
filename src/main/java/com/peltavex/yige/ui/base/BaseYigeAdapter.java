/*
 * Holds the shown rows in one list. addDataTop replaces them and addDataLast appends, and each
 * then calls notifyDataSetChanged so the list redraws.
 */
package com.peltavex.yige.ui.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 适配器基类，数据放在 dataList 中；getCount 和 getView 由子类实现。
 */
public abstract class BaseYigeAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> dataList = new ArrayList<T>();

	public BaseYigeAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 刷新时用新数据替换全部旧数据
	 */
	public void addDataTop(List<T> list) {
		dataList.clear();
		dataList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * 加载更多时追加到末尾
	 */
	public void addDataLast(List<T> list) {
		dataList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so after addDataTop the same id can point to a
		// different item.
		return position;
	}
}
