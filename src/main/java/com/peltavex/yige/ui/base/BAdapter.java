/*
 * A ListView adapter base whose subclasses write RecyclerView-style view-holder code once and can
 * use it with either widget. getView creates a holder only when no recycled view is passed, stores
 * it in the view's tag and reads it back on reuse, then binds it. toRecyclerAdapter builds one
 * RecyclerView.Adapter that forwards its calls to this object, and notifyDataSetChanged refreshes
 * both, so one data source serves both kinds of list.
 */
package com.peltavex.yige.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;

public abstract class BAdapter  extends BaseAdapter{

    /**
     * Created lazily by toRecyclerAdapter and kept so that notifyDataSetChanged can reach it;
     * stays null until that method is first called.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> recyclerAdapter=null;

    public abstract int getItemCount();

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);


    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);


    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * A subclass that returns more than one type here must also raise getViewTypeCount, because
     * ListView only recycles views among as many types as that count allows.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final int getCount() {
        return getItemCount();
    }


    /**
     * A recycled convertView is assumed to carry the holder set in its tag on the first pass.
     * Binding runs on both paths, so onBindViewHolder must reset every field it shows.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RecyclerView.ViewHolder holder=null;
        int type = getItemViewType(position);
        if (convertView==null) {
            holder = onCreateViewHolder(parent, type);
            holder.itemView.setTag(holder);
        }else{
            holder= (RecyclerView.ViewHolder) convertView.getTag();
        }
        onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates layoutId without attaching it to parent and passes the view to clazz's public
     * constructor taking a single View. Any failure, such as a missing constructor or an inflation
     * error, is printed and null is returned. The result is cast unchecked to whatever T the
     * caller assigns it to.
     */
    public static final <T> T createViewHolder(ViewGroup parent,LayoutInflater inflater,int layoutId,Class<? extends RecyclerView.ViewHolder> clazz){
        Object obj=null;
        try {
            View view = inflater.inflate(layoutId, parent, false);
            Constructor<?> c = clazz.getConstructor(View.class);
            obj = c.newInstance(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (T)obj;
    }

    /**
     * Repeated calls return the same instance, so the cached adapter and the one
     * notifyDataSetChanged updates stay the same object.
     */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> toRecyclerAdapter(){
        if (recyclerAdapter != null) {
            return recyclerAdapter;
        }
        recyclerAdapter=new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return BAdapter.this.getItemCount();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                BAdapter.this.onBindViewHolder(holder, position);
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return BAdapter.this.onCreateViewHolder(parent,viewType);
            }

            @Override
            public long getItemId(int position) {
                return BAdapter.this.getItemId(position);
            }

            @Override
            public int getItemViewType(int position) {
                return BAdapter.this.getItemViewType(position);
            }
        };
        return recyclerAdapter;
    }






}
