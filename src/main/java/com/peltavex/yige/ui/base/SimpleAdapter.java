/*
 * RecyclerView adapter over the list passed in: every change edits dataList in place and calls
 * notifyDataSetChanged, so the caller's list and the adapter share one object. Binding casts each
 * holder to SimpleViewHolder and hands it the item at that position; subclasses supply the
 * holders.
 */
package com.peltavex.yige.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public abstract class SimpleAdapter<T> extends BAdapter{

	protected List<T> dataList;
	protected LayoutInflater inflater;
	protected Context context;

	public SimpleAdapter(Context context,List<T> list){
		this.context = context;
		dataList = list;
		inflater = LayoutInflater.from(context);
	}
	
	public void add(int position, T o){
		dataList.add(position,o);
		notifyDataSetChanged();
	}
	
	public void add(List<T> addList){
		dataList.addAll(addList);
		notifyDataSetChanged();
	}
	
	public void add(T o){
		dataList.add(o);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the whole contents with addList, notifying once through add.
	 */
	public void addToTop(List<T> addList){
		dataList.clear();
		add(addList);
	}
	
	public void addToTop(T o){
		dataList.clear();
		add(o);
	}
	
	public void remove(T o){
		// Matches by equals and removes only the first equal element; nothing is notified when it
		// is absent.
		if(dataList.contains(o)){
			dataList.remove(o);
			notifyDataSetChanged();
		}
	}

	public void remove(int location){
		// An index outside the list is ignored. Removal is by value, so with [a, b, a] remove(2)
		// takes out index 0.
		if(location>=0 && location<dataList.size()){
			remove(dataList.get(location));
		}
	}
	
	public void removeAll(){
		dataList.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public T getItem(int position){
		return dataList.get(position);
	}
	@Override
	public int getItemCount() {
		return dataList.size();
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		SimpleViewHolder vh = (SimpleViewHolder) viewHolder;
		vh.init(getItem(position));
	}
	
	public abstract class SimpleViewHolder<T> extends RecyclerView.ViewHolder{
		public T data;
		public Context context;
		public SimpleViewHolder(ViewGroup parent,int layoutRes){
			// Inflates with the adapter's inflater and attachToRoot false, since RecyclerView
			// attaches item views itself.
			super(inflater.inflate(layoutRes, parent, false));
			context = parent.getContext();
		}
		public void init(T data){
			this.data=data;
		}
		/**
		 * Unchecked cast to whatever type the caller assigns; a mismatch throws ClassCastException
		 * at that assignment.
		 */
		public <E> E find(int id){
			return (E) itemView.findViewById(id);
		}
	}
	
}
