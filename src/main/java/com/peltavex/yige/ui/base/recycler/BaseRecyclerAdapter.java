/*
 * Base RecyclerView adapter over a list the caller owns. The list is held by reference, so the
 * caller's changes show after a notify call.
 */
package com.peltavex.yige.ui.base.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * RecyclerView 适配器基类：数据为 data，子类只需创建和绑定 BaseViewHolder。
 */
public abstract class BaseRecyclerAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

	protected List<T> data;
	protected LayoutInflater inflater;

	public BaseRecyclerAdapter(Context context, List<T> data) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

	/**
	 * 回收时取消该行图片的加载，以免旧图片显示到复用的行上
	 */
	@Override
	public void onViewRecycled(VH holder) {
		super.onViewRecycled(holder);
		ImageLoader.getInstance().cancelDisplayTask(holder.getImageView());
	}
}
